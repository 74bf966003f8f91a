package com.pelrario.textart;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * The fonts installed on the device, by the full name stored in each font file, and loading of a
 * typeface from an asset or file path.
 */
public class FontProvider {
	private static final String FONT_DIR = "/system/fonts";
	/**
	 * Name to path of the device fonts, read once per process.
	 */
	static HashMap<String, String> deviceFonts;

	/**
	 * Returns a new map of font name to file path that the caller may change.
	 */
	public static HashMap<String, String> getFontPaths() {
		if (deviceFonts == null) {
			deviceFonts = new HashMap<String, String>();
			File[] files = new File(FONT_DIR).listFiles();
			if (files != null) {
				for (File file : files) {
					String lowerName = file.getName().toLowerCase();
					if (lowerName.endsWith(".ttf") || lowerName.endsWith(".otf")) {
						String fontName = readFontName(file);
						if (fontName != null) {
							deviceFonts.put(fontName, file.getAbsolutePath());
						}
					}
				}
			}
		}
		return new HashMap<String, String>(deviceFonts);
	}

	/**
	 * Tries the path as an asset first, then as a file. Returns null when neither loads.
	 */
	public static Typeface getTypeface(Context context, String path) {
		try {
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException notAnAsset) {
		}
		try {
			return Typeface.createFromFile(path);
		} catch (RuntimeException notAFile) {
		}
		return null;
	}

	/**
	 * Reads the full font name (name id 4) from the "name" table of a TrueType/OpenType file, or
	 * null when the file has none or cannot be read.
	 */
	static String readFontName(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(4);
			int tableCount = in.readUnsignedShort();
			for (int i = 0; i < tableCount; i++) {
				in.seek(12 + i * 16);
				if (in.readInt() != 0x6E616D65) { // "name"
					continue;
				}
				in.skipBytes(4);
				long tableStart = in.readInt() & 0xFFFFFFFFL;
				in.seek(tableStart + 2);
				int recordCount = in.readUnsignedShort();
				long stringStart = tableStart + in.readUnsignedShort();
				for (int j = 0; j < recordCount; j++) {
					in.seek(tableStart + 6 + j * 12);
					int platform = in.readUnsignedShort();
					in.skipBytes(4);
					int nameId = in.readUnsignedShort();
					int length = in.readUnsignedShort();
					int offset = in.readUnsignedShort();
					if (nameId == 4) {
						byte[] bytes = new byte[length];
						in.seek(stringStart + offset);
						in.readFully(bytes);
						// Macintosh records are 8-bit, Unicode and Windows ones UTF-16BE.
						return new String(bytes, platform == 1 ? "ISO-8859-1" : "UTF-16BE");
					}
				}
			}
		} catch (IOException unreadable) {
		}
		return null;
	}
}
