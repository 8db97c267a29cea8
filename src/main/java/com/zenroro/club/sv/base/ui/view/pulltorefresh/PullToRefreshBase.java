/*
 * Stacks a header row, the subclass's list and a footer row in a vertical LinearLayout.
 * onInterceptTouchEvent takes a gesture from the list once a vertical drag past the touch slop
 * starts at its top or bottom edge. onTouchEvent then decides on release whether the drag went far
 * enough to start a refresh or a load, and scroll changes can start a load too. pullingDown and
 * pullingUp allow one request at a time until the matching complete method clears them, while
 * hasMoreData and footerGone decide what the footer shows.
 */
package com.zenroro.club.sv.base.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view (the refreshable view, made by the subclass) with a refresh row above it and a
 * load row below it. Pulling down at the top past 60dp asks the listener to refresh
 * (onPullDownToRefresh); pulling up at the bottom (pull load) or scrolling to the bottom (scroll
 * load) asks it for more (onPullUpToRefresh), as long as there is more data. The owner reports
 * the end of either with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public interface OnRefreshListener<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    /**
     * A released drag must go past this distance; 60dp is 180px at density 3.
     */
    private final int pullThreshold;

    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean footerGone;
    private boolean pullingDown;
    private boolean pullingUp;
    /**
     * -1 means no gesture is being tracked; a down sets it and a release or cancel resets it.
     */
    private float downY = -1;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = dp(60);

        headerView = makeRow(context);
        headerView.setText("正在刷新...");
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        // Runs from this constructor, so the subclass's own fields are not yet initialised when
        // createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.generateViewId());
        // Height 0 with weight 1 gives the list all the space the header and footer leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        footerView = makeRow(context);
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        // The observer reports scrolls from the whole window's view tree, so the bottom check is
        // what ties a load to this list; startPullUp ignores repeats while a request runs or no
        // data is left.
        refreshableView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollLoadEnabled && isReadyForPullUp()) {
                    startPullUp();
                }
            }
        });
    }

    /** Makes the view that scrolls (a list or a grid). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top. */
    protected boolean isReadyForPullDown() {
        return AbsListViews.isAtTop(refreshableView);
    }

    /** True when the refreshable view shows its last row at the bottom. */
    protected boolean isReadyForPullUp() {
        return AbsListViews.isAtBottom(refreshableView);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    /** With no more data, pulling up or reaching the bottom loads nothing more. */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // The no-more footer stays up after a load completes, since onPullUpRefreshComplete hides
        // it only while there is more data or the footer is gone. When more data returns, the
        // footer hides unless a load is showing its loading text.
        if (!hasMoreData && !footerGone) {
            footerView.setText("没有更多了");
            footerView.setVisibility(VISIBLE);
        } else if (!pullingUp) {
            footerView.setVisibility(GONE);
        }
    }

    /** The load row is never shown (loading still happens). */
    public void setFooterGone() {
        footerGone = true;
        footerView.setVisibility(GONE);
    }

    public boolean isPullRefreshing() {
        return pullingDown;
    }

    public boolean isPullLoading() {
        return pullingUp;
    }

    public void onPullDownRefreshComplete() {
        pullingDown = false;
        headerView.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        pullingUp = false;
        if (hasMoreData || footerGone) {
            footerView.setVisibility(GONE);
        }
    }

    private void startPullDown() {
        // Either request in progress blocks a new one, so a refresh and a load never overlap.
        if (pullingDown || pullingUp || refreshListener == null) {
            return;
        }
        pullingDown = true;
        headerView.setVisibility(VISIBLE);
        refreshListener.onPullDownToRefresh(this);
    }

    private void startPullUp() {
        if (pullingDown || pullingUp || !hasMoreData || refreshListener == null) {
            return;
        }
        pullingUp = true;
        // With the footer gone the listener is still called; only the row stays hidden.
        if (!footerGone) {
            footerView.setText("正在加载...");
            footerView.setVisibility(VISIBLE);
        }
        refreshListener.onPullUpToRefresh(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down, where downY is still -1, is ignored.
                if (downY < 0) {
                    break;
                }
                float dy = event.getY() - downY;
                // Returning true takes the rest of the gesture from the list, which gets
                // ACTION_CANCEL, so the following moves and the release arrive in onTouchEvent
                // here.
                if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                    return true;
                }
                if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming the down keeps the later events of a gesture that no child took coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release acts, while a cancel just clears downY. With a 180px
                // threshold, a drag from y=100 to y=300 (dy 200) starts a refresh, and one to
                // y=250 (dy 150) does nothing.
                if (downY >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float dy = event.getY() - downY;
                    if (dy > pullThreshold && pullRefreshEnabled) {
                        startPullDown();
                    } else if (-dy > pullThreshold && pullLoadEnabled) {
                        startPullUp();
                    }
                }
                downY = -1;
                return true;
            default:
                return true;
        }
    }

    private TextView makeRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.setTextColor(0xFF999999);
        return row;
    }

    private int dp(int value) {
        // The density scales the value and the cast truncates, so 60dp at density 1.5 gives 90px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
