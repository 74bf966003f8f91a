/*
 * Callback that receives a single int index through onIndex.
 */
package com.pelrario.ghostinphotoprank.callback;

public interface IndexCallback {
    void onIndex(int index);
}
