package com.pelrario.customviewpager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Repeats the wrapped adapter's items over a very long range, so a DiscreteScrollView showing it
 * loops. Adapter positions map to wrapped ones by modulo; the view starts on a position whose
 * real position is 0, far from both ends.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView scrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    public int getRealPosition(int position) {
        return position % wrapped.getItemCount();
    }

    /**
     * The adapter position nearest to the current item whose real position is realPosition.
     * With 4 items and the current one at real 3, real 0 is one step forward.
     */
    public int getClosestPosition(int realPosition) {
        int count = wrapped.getItemCount();
        int current = scrollView.getCurrentItem();
        if (current == RecyclerView.NO_POSITION) {
            current = startPosition();
        }
        int steps = ((realPosition - getRealPosition(current)) % count + count) % count;
        if (steps > count / 2) {
            steps -= count;
        }
        return current + steps;
    }

    private int startPosition() {
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % wrapped.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        scrollView = (DiscreteScrollView) recyclerView;
        if (wrapped.getItemCount() > 0) {
            recyclerView.scrollToPosition(startPosition());
        }
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
