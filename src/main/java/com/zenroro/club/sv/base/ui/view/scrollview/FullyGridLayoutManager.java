package com.zenroro.club.sv.base.ui.view.scrollview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid whose list, when wrap_content, takes the height of all its rows, so it can sit inside a
 * scrolling page (RecyclerView measures its rows itself when its layout manager allows it, as
 * GridLayoutManager does).
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
