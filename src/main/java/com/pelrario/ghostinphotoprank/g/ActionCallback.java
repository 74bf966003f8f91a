package com.pelrario.ghostinphotoprank.g;

/**
 * Single-method callback with no arguments and no result.
 */
public interface ActionCallback {
    void perform();
}
