package com.talmeria.videouget.components.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtendedGridLayoutManager extends GridLayoutManager {


    @Override
    public boolean O1() {
        return false;
    }

    @Override
    public int l0(RecyclerView.w_2 recycler, RecyclerView.b0_2 state) {
        return state.b();
    }

    @Override
    public int O(RecyclerView.w_2 recycler, RecyclerView.b0_2 state) {
        return 1;
    }

    /**
     * Built only by subclasses or same-package code; the superclass gets a null context and 0.
     */
    protected ExtendedGridLayoutManager() {
        super(null, 0);
    }
}
