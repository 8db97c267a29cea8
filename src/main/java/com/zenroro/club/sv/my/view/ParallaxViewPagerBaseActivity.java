package com.zenroro.club.sv.my.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;

/**
 * Base of a screen whose header sits over a pager of list tabs. Scrolling the current tab's list
 * moves the header up (updateHeaderOffset); switching tabs lines the new tab's list up under the
 * header where it now stands (ScrollTabHolder.adjustScroll). The subclass sets headerView,
 * viewPager, pagerAdapter and the header sizes.
 */
public abstract class ParallaxViewPagerBaseActivity extends BaseActivity implements ScrollTabHolder {
    protected View headerView;
    protected ViewPager viewPager;
    protected BaseFragmentPagerAdapter pagerAdapter;
    protected int tabCount;
    /** Lowest header translation: the header's height less the part that stays visible (negative). */
    protected int minTranslationY;
    protected int headerMeasuredHeight;
    protected int headerBaseHeight;

    /** Moves the header for the current tab's scroll position, in pixels scrolled. */
    protected abstract void updateHeaderOffset(int scrollY);

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ParallaxPageChangeListener();
    }

    @Override
    public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagerPosition) {
        // Only the tab on screen moves the header.
        if (viewPager != null && viewPager.getCurrentItem() == pagerPosition) {
            updateHeaderOffset(getScrollY(view, firstVisibleItem));
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // The lists line themselves up; the host has nothing to adjust.
    }

    /**
     * Pixels the list has scrolled. Row 0 is the header placeholder, so once it has left the
     * screen the whole header height counts as scrolled.
     */
    protected int getScrollY(AbsListView view, int firstVisibleItem) {
        View first = view.getChildAt(0);
        if (first == null) {
            return 0;
        }
        if (firstVisibleItem >= 1) {
            return headerMeasuredHeight;
        }
        return -first.getTop();
    }

    /** Lines up the page at position under the header as it stands now. */
    protected void adjustPage(int position) {
        if (pagerAdapter == null || headerView == null) {
            return;
        }
        SparseArray<ScrollTabHolder> holders = pagerAdapter.getScrollTabHolders();
        ScrollTabHolder holder = holders.get(position);
        if (holder != null) {
            holder.adjustScroll((int) (headerView.getHeight() + headerView.getTranslationY()),
                    headerView.getHeight());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (headerView != null) {
            outState.putFloat("header_translation_y", headerView.getTranslationY());
        }
    }

    private class ParallaxPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While swiping, the page coming into view is lined up before it is seen.
            if (positionOffset > 0 && viewPager != null) {
                int incoming = viewPager.getCurrentItem() == position ? position + 1 : position;
                adjustPage(incoming);
            }
        }

        @Override
        public void onPageSelected(int position) {
            adjustPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
