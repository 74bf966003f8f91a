package com.pelrario.textart;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The last text and shadow colours picked in the colour picker, kept in the default preferences.
 * The text colour key "color_2" is also what TextArtLibActivity.onCreate reads.
 */
public class ColorPreferences {
	private static final String TEXT_COLOR = "color_2";
	private static final String SHADOW_COLOR = "text_art_shadow_color";

	public static int getTextColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(TEXT_COLOR, Color.WHITE);
	}

	public static void saveTextColor(Context context, int color) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(TEXT_COLOR, color).apply();
	}

	public static int getShadowColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SHADOW_COLOR, Color.GREEN);
	}

	public static void saveShadowColor(Context context, int color) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SHADOW_COLOR, color).apply();
	}
}
