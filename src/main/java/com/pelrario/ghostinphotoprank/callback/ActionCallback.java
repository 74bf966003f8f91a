/*
 * Callback with no arguments or result, run by calling perform.
 */
package com.pelrario.ghostinphotoprank.callback;

public interface ActionCallback {
    void perform();
}
