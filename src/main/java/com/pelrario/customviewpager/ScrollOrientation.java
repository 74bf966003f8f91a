package com.pelrario.customviewpager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Direction in which DiscreteScrollView lays out and scrolls its items.
 */
public enum ScrollOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL);

    final int value;

    ScrollOrientation(int value) {
        this.value = value;
    }
}
