package com.zenroro.club.sv.base.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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
        SmoothGridView gridView = new SmoothGridView(context);
        gridView.setId(View.generateViewId());
        return gridView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return AbsListViews.isAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return AbsListViews.isAtBottom(getRefreshableView());
    }
}
