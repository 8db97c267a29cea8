/*
 * A ViewPager that drops all touch input while noCanScroll is true; setCurrentItem and other calls
 * from code still change pages.
 */
package com.zenroro.club.sv.base.ui.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off (setNoCanScroll(true)); pages still change from code. */
public class HorizontalViewPager extends ViewPager {

    private boolean noCanScroll;

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoCanScroll(boolean noCanScroll) {
        this.noCanScroll = noCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means the pager neither takes nor handles
        // drags, so its children still get every touch.
        return !noCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noCanScroll && super.onTouchEvent(ev);
    }
}
