/*
 * Tracks a ViewPager and draws the tab line under the right tab. The strip's own page listener
 * stores the pager's position and scroll fraction on each scroll step and redraws. onDraw places
 * the line between the current tab and the next using those two values. onPageSelected recolours
 * the titles. Tabs are built once, in setViewPager, from the adapter's count and titles at that
 * moment, so the pager needs its adapter before that call, and adapter changes show only after
 * calling it again.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one title per page (from the adapter's getPageTitle), the tabs share
 * the width, and a line under the current tab follows the pager while it scrolls. Tapping a tab
 * selects its page. The pager's page events are passed on to the listener set here.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Text colour of the selected tab and also the colour of the line; every other title uses
     * NORMAL_COLOR.
     */
    private static final int SELECTED_COLOR = 0xFFFF5676;
    private static final int NORMAL_COLOR = 0xFF666666;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean smoothScroll;
    /**
     * scrollPosition and scrollOffset mirror onPageScrolled's position and positionOffset: the
     * line lies between tab scrollPosition and the next one at that fraction, and 0 puts it
     * exactly under scrollPosition.
     */
    private int scrollPosition;
    private float scrollOffset;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One listener instance for the strip's life, so setViewPager can remove exactly this object
     * from the previous pager before joining a new one.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();
    private final int indicatorHeight;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and the line is painted only in
        // onDraw.
        setWillNotDraw(false);
        // 2dp in pixels, cut to an int: 2 px at density 1, 6 px at density 3.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** Receives the pager's page events after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter and follows the pager from now on. smoothScroll
     * decides whether a tapped tab slides to its page or jumps there.
     */
    public void setViewPager(ViewPager viewPager, boolean smoothScroll) {
        // Detach first, or the old pager would keep moving this strip's line after the switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        this.smoothScroll = smoothScroll;
        // The old tabs go even when the new pager is null, so passing null leaves an empty strip
        // that draws nothing.
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(internalPageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                // A null title still gets a tab, so child index i always matches page i.
                addView(createTab(i, title == null ? "" : title));
            }
        }
        // Start under the pager's current page with no offset, so the line is right before any
        // scroll event arrives.
        scrollPosition = viewPager.getCurrentItem();
        scrollOffset = 0;
        updateSelection(scrollPosition);
    }

    private TextView createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 shares the width evenly: 4 tabs on a 1080 px strip are 270 px
        // each.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    // The tap goes through the pager, and the strip then updates from the pager's
                    // own events like any swipe.
                    viewPager.setCurrentItem(position, smoothScroll);
                }
            }
        });
        return tab;
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            }
            // setSelected applies to every child, while only TextViews are recoloured.
            child.setSelected(i == selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skip drawing when there are no tabs, or when the pager's position is past the tabs
        // built.
        if (getChildCount() == 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Interpolate towards the next tab. With tab 1 at 270–540, tab 2 at 540–810 and offset
        // 0.5, the span is 405–675. The last tab has no next tab and keeps its own bounds.
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left = left + (next.getLeft() - left) * scrollOffset;
            right = right + (next.getRight() - right) * scrollOffset;
        }
        // The line is half the tab wide, centred under it.
        float inset = (right - left) / 4;
        // A band indicatorHeight tall along the bottom edge. For the span 405–675 the inset is
        // 67.5, so the line runs from 472.5 to 607.5.
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }

    /**
     * Each callback updates the strip first and only then forwards to the outside listener.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // invalidate on every scroll step, so the line follows the finger frame by frame.
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            // Mid-swipe, a page is selected while the offset is still above 0, and onPageScrolled
            // keeps moving the line. Only when nothing is scrolling is the line moved here at
            // once.
            if (scrollOffset == 0) {
                scrollPosition = position;
                invalidate();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The strip needs nothing from state changes and only forwards them.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
