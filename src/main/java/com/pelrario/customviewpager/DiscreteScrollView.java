/*
 * A horizontal RecyclerView whose layout manager smooth-scrolls a target to the exact centre,
 * timing the scroll by item widths, while a LinearSnapHelper snaps after flings and drags. On the
 * first layout it scrolls the item nearest the middle to the centre and records it. On every
 * layout and scroll step it passes each child's offset from the centre, in item widths clamped to
 * [-1, 1], to the transformer. When scrolling goes idle, the snapped child becomes the current
 * item, and listeners are told only when that position changes.
 */
package com.pelrario.customviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrario.customviewpager.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel: items in one row, the current one centred, snapping to the nearest item after a
 * fling or drag. Listeners hear of each new current item; the transformer restyles the items as
 * they move.
 */
public class DiscreteScrollView extends RecyclerView {
    /**
     * Besides snapping, findSnapView picks the child closest to the centre, and that choice
     * decides the current item.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private ScaleTransformer transformer;
    /**
     * Milliseconds per item width of travel; it is read when each smooth scroll is timed, so a
     * change applies to the next scroll.
     */
    private int transitionMillis = 150;
    /**
     * Stays NO_POSITION until a layout finds a snap view; onLayout uses this to do the initial
     * centring only once.
     */
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(view.getContext()) {
                    // Example: box 0..1000 and target view 1200..1500 give 500 - 1350 = -850,
                    // which brings the view's centre onto 500.
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // centres the target instead of just bringing it into view
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // transitionMillis per item width
                        View item = DiscreteScrollView.this.getChildAt(0);
                        // A missing child or a zero width falls back to 1 px, so the division
                        // below never divides by zero.
                        int itemSize = item == null ? 1 : Math.max(1, item.getWidth());
                        // Example: 150 ms, items 300 px wide, dx -600 gives ceil(600 * 150 / 300)
                        // = 300 ms, two item widths.
                        return (int) Math.ceil(Math.abs(dx) * (double) transitionMillis / itemSize);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        });
        snapHelper.attachToRecyclerView(this);
    }

    public interface OnItemChangedListener {
        void onFrameSelected(RecyclerView.ViewHolder viewHolder, int adapterPosition);
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        // Listeners are called in the order they were added; duplicates are kept and each copy is
        // called.
        listeners.add(listener);
    }

    /**
     * The cast relies on the LinearLayoutManager set in the constructor.
     */
    public void setOrientation(ScrollOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation.value);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        // Restyles children that are already laid out; before the first layout there are none, so
        // this has no effect.
        transformItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (currentItem == NO_POSITION) {
            // first layout: centre the item nearest to the middle
            View view = snapHelper.findSnapView(getLayoutManager());
            if (view != null) {
                int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
                scrollBy(distance[0], distance[1]);
                // Records the centred item and notifies listeners right away, without waiting for
                // a scroll state change.
                updateCurrentItem();
            }
        }
        // Runs on every layout, so children added or rebound after a data change get restyled too.
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Called on each scroll step, so the scaling follows a drag continuously rather than only
        // at rest.
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        // While dragging or settling the current item is left alone, so listeners hear only where
        // a scroll ends.
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private void updateCurrentItem() {
        View view = snapHelper.findSnapView(getLayoutManager());
        int position = view == null ? NO_POSITION : getChildAdapterPosition(view);
        // A repeated idle on the same item, or a snap view that has no adapter position yet,
        // notifies nobody.
        if (position != NO_POSITION && position != currentItem) {
            currentItem = position;
            for (OnItemChangedListener listener : listeners) {
                listener.onFrameSelected(getChildViewHolder(view), position);
            }
        }
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: view width 1080 puts the centre at 540; a child spanning 740..1040 (width
            // 300) has its centre at 890, giving (890 - 540) / 300 ≈ 1.17, which the clamp makes
            // 1.
            float offset = ((child.getLeft() + child.getRight()) / 2f - center) / Math.max(1, child.getWidth());
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }
}
