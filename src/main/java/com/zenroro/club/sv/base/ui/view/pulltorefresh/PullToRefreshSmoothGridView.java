/*
 * Puts a SmoothGridView, which can hold header and footer rows, under PullToRefreshBase; both
 * constructors just pass their arguments on.
 */
package com.zenroro.club.sv.base.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.zenroro.club.sv.base.ui.view.scrollview.SmoothGridView;

/**
 * Pull-to-refresh around a SmoothGridView (a grid with header and footer rows).
 */
public class PullToRefreshSmoothGridView extends PullToRefreshBase<SmoothGridView> {

    public PullToRefreshSmoothGridView(Context context) {
        super(context);
    }

    public PullToRefreshSmoothGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SmoothGridView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not applied to the grid, so its columns and spacing must be set in
        // code.
        return new SmoothGridView(context);
    }
}
