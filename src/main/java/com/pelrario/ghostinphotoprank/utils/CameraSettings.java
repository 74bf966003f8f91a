package com.pelrario.ghostinphotoprank.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Camera state kept in the app's default shared preferences.
 */
public class CameraSettings {

    public static void setCameraError(Context context, boolean error) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("camera_error", error).apply();
    }
}
