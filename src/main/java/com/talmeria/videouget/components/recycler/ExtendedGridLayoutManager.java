/*
 * A grid layout manager that turns off predictive item animations and tells accessibility services
 * the list is one column, with one row for each adapter item.
 */
package com.talmeria.videouget.components.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtendedGridLayoutManager extends GridLayoutManager {


    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return state.getItemCount();
    }

    @Override
    public int getColumnCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return 1;
    }

    protected ExtendedGridLayoutManager() {
        super(null, 0);
    }
}
