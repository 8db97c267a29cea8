/*
 * A vertical layout that puts a ViewPager above a page indicator. Both are public so callers can
 * attach an adapter and link the dots to the pager.
 */
package com.valnezo.store.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.valnezo.store.collection.PageIndicator;

/**
 * The recommend pager's layout: the pages, and the page dots under them.
 */
public class RecommendPagerLayout extends LinearLayout {
    public final ViewPager viewPager;
    public final PageIndicator indicator;

    public RecommendPagerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        viewPager = new ViewPager(context);
        // A generated id lets the pager's view state be saved and restored.
        viewPager.setId(View.generateViewId());
        // Zero height with weight 1 lets the pager fill the height the indicator leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        indicator = new PageIndicator(context);
        addView(indicator);
    }
}
