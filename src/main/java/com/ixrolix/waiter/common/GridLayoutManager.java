package com.ixrolix.waiter.common;

import android.support.v7.widget.RecyclerView;

/**
 * A grid for a RecyclerView nested in another list: it measures to its content and leaves
 * vertical scrolling to the outer list.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(RecyclerView recyclerView, int spanCount) {
        super(recyclerView.getContext(), spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
