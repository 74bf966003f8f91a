package com.pelrario.ghostinphotoprank.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures from uris, down-sampled near a requested size.
 */
public class ImageDecoder {

    /**
     * Reads a content or file uri, or a plain path parsed as a uri. The sample size comes from
     * BitmapLoader.calculateInSampleSize. Returns null when the picture can't be read.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            read(context, uri, options);
            options.inSampleSize = BitmapLoader.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return read(context, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap read(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // A plain path has no scheme and is opened as a file.
        InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Returns a copy decoded afresh from the bitmap's PNG bytes (alpha kept), or null.
     */
    public static Bitmap decode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return null;
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
