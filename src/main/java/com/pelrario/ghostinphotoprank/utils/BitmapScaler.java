package com.pelrario.ghostinphotoprank.utils;

import android.graphics.Bitmap;

/**
 * Resizes bitmaps to a box.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /** The largest size that fits inside the box, keeping the ratio. */
        FIT
    }

    /**
     * Example: 400x200 into a 100x100 box gives 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
