/*
 * Holds process-wide static data for photo frames: the folder where cut-out images are kept, a
 * shared list of those cut-outs, background and frame image references, and per-frame size and
 * polygon tables. The static initializer fills everything on first use of the class, so the
 * application context must already be available then. The two lookup methods map a frame drawable
 * id to its row in the size and polygon tables by a fixed order.
 */
package com.pelrario.ghostinphotoprank.data;

import android.os.Environment;

import com.pelrario.ghostinphotoprank.ApplicationController;
import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.fragment.CutImage;

import java.io.File;
import java.util.ArrayList;

public class PhotoFrameConfig {
	/**
	 * Absolute path of the cut-out folder, three nested folders below the app's external Pictures
	 * directory.
	 */
	public static final String cutDirectory;
	/**
	 * Shared mutable list; CutImagesFragment clears and refills it on a background thread and then
	 * reads it on the UI thread.
	 */
	public static ArrayList<CutImage> cutImages = new ArrayList<CutImage>();
	public static String[] backgroundUris;
	public static String[] frameUris;
	public static Integer[] backgroundResIds;
	public static Integer[] frameResIds;

	/**
	 * One entry per frame, in the same order as frameResIds; each holds a single row of four
	 * floats.
	 */
	public static float[][][] frameSizes;
	/**
	 * One entry per frame; each holds one polygon of four x,y corners ordered top-left, top-right,
	 * bottom-right, bottom-left, forming an axis-aligned rectangle.
	 */
	public static float[][][][] framePolygons;

	static {
		StringBuilder sb = new StringBuilder();
		// Appending a File uses its toString, which is its path.
		sb.append(ApplicationController.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		sb.append(File.separator);
		sb.append("dexati");
		sb.append(File.separator);
		sb.append("PhotoCutPaste");
		sb.append(File.separator);
		sb.append("Cut");
		cutDirectory = sb.toString();
		backgroundUris = new String[]{
			"drawable://2131231035",
			"drawable://2131231036",
			"drawable://2131231037",
			"drawable://2131231038"
		};

		frameUris = new String[]{
			"drawable://2131231031",
			"drawable://2131231032",
			"drawable://2131231033",
			"drawable://2131231034",
		};
		backgroundResIds = new Integer[]{
			R.drawable.scarybackground_1,
			R.drawable.scarybackground_2,
			R.drawable.scarybackground_3,
			R.drawable.scarybackground_4
		};
		frameResIds = new Integer[]{
			R.drawable.scary_photo_frames_1,
			R.drawable.scary_photo_frames_2,
			R.drawable.scary_photo_frames_3,
			R.drawable.scary_photo_frames_3_1,
		};
		frameSizes = new float[][][]{{{406.0f, 640.0f, 0.0f, 0.0f}}, {{374.0f, 780.0f, 0.0f, 0.0f}}, {{346.0f, 680.0f, 0.0f, 0.0f}}, {{344.0f, 680.0f, 0.0f, 0.0f}}};
		// For example, the first frame's rectangle spans x from 212 to 602 and y from 396 to 886,
		// a region 390 by 490 units.
		framePolygons = new float[][][][]{{{{212.0f, 396.0f}, {602.0f, 396.0f}, {602.0f, 886.0f}, {212.0f, 886.0f}}}, {{{132.0f, 546.0f}, {620.0f, 546.0f}, {620.0f, 1048.0f}, {132.0f, 1048.0f}}},
			{{{76.0f, 520.0f}, {646.0f, 520.0f}, {646.0f, 874.0f}, {76.0f, 874.0f}}}, {{{76.0f, 524.0f}, {646.0f, 524.0f}, {646.0f, 868.0f}, {76.0f, 868.0f}}}};
	}

	/**
	 * Matches the id against the four frame drawables and returns that frame's size row; any other
	 * id yields null, so callers must check. For example, scary_photo_frames_2 gives
	 * frameSizes[1], whose row is 374, 780, 0, 0.
	 */
	public static float[][] getFrameSize(int frameResId) {
		float[][] frameSize = null;
		switch (frameResId) {
			case R.drawable.scary_photo_frames_1:
				frameSize = frameSizes[0];
				break;
			case R.drawable.scary_photo_frames_2:
				frameSize = frameSizes[1];
				break;
			case R.drawable.scary_photo_frames_3:
				frameSize = frameSizes[2];
				break;
			case R.drawable.scary_photo_frames_3_1:
				frameSize = frameSizes[3];
				break;
		}
		return frameSize;
	}

	/**
	 * Uses the same id-to-index mapping as getFrameSize but reads the polygon table; an unknown id
	 * likewise gives null.
	 */
	public static float[][][] getFramePolygons(int frameResId) {
		float[][][] polygons = null;
		switch (frameResId) {
			case R.drawable.scary_photo_frames_1:
				polygons = framePolygons[0];
				break;
			case R.drawable.scary_photo_frames_2:
				polygons = framePolygons[1];
				break;
			case R.drawable.scary_photo_frames_3:
				polygons = framePolygons[2];
				break;
			case R.drawable.scary_photo_frames_3_1:
				polygons = framePolygons[3];
				break;
		}
		return polygons;
	}
}
