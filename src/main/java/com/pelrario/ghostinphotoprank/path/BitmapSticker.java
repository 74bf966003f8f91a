package com.pelrario.ghostinphotoprank.path;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A gallery sticker or text art picture laid over the frame.
 */
public class BitmapSticker extends StickerItem {

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        super(bitmap);
    }

    public boolean isOnTop() {
        return true;
    }
}
