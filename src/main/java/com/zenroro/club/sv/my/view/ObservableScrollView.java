/*
 * Turns ScrollView position changes into listener events. Each onScrollChanged reports a start if
 * no scroll is running, passes on the new and old y, reports crossing the bottom edge, and
 * reschedules endCheck. endCheck fires onScrollEnd only once y has held still for END_DELAY_MS;
 * otherwise it checks again. Without a listener nothing is tracked.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to a ScrollChangedListener: every position change, reaching
 * or leaving the bottom edge, and when a scroll starts and comes to rest.
 */
public class ObservableScrollView extends ScrollView {
    /** A scroll counts as ended once the position has not changed for this long. */
    private static final int END_DELAY_MS = 100;

    private ScrollChangedListener listener;
    private boolean scrolling;
    private boolean atBottom;
    private int lastScrollY;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                scrolling = false;
                if (listener != null) {
                    listener.onScrollEnd();
                }
            } else {
                // y moved since the last check: record it and look again after the delay.
                lastScrollY = getScrollY();
                postDelayed(this, END_DELAY_MS);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        if (!scrolling) {
            scrolling = true;
            listener.onScrollStart();
        }
        lastScrollY = t;
        // Removing first leaves at most one pending check, so the end is timed from the latest
        // change.
        removeCallbacks(endCheck);
        postDelayed(endCheck, END_DELAY_MS);

        listener.onScrollChanged(t, oldt);

        View child = getChildAt(0);
        // Bottom is reached when the visible window covers the content's end. Example: height 800
        // and content 2000, so t of 1200 or more counts. The listener hears only changes.
        boolean bottom = child != null && t + getHeight() >= child.getMeasuredHeight();
        if (bottom != atBottom) {
            atBottom = bottom;
            listener.onScrollToEdge(bottom);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending check so it cannot run after the view leaves the window.
        removeCallbacks(endCheck);
        super.onDetachedFromWindow();
    }
}
