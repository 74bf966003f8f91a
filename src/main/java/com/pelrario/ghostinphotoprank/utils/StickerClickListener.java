package com.pelrario.ghostinphotoprank.utils;

/**
 * Receives the drawable resource id of a sticker tapped in the sticker grid.
 */
public interface StickerClickListener {
    void onStickerClicked(int resource);
}
