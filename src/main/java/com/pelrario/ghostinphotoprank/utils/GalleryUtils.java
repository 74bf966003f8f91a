package com.pelrario.ghostinphotoprank.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

/**
 * Picker choice and the "get started" flag kept in the app's default shared preferences.
 */
public class GalleryUtils {

    /**
     * True when the app already holds the storage permission, so any picker may serve the pick.
     */
    public static boolean preferSystemPicker(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setShowGetStarted(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_get_started", show).apply();
    }
}
