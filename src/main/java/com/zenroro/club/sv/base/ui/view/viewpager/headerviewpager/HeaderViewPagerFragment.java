package com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager;

import android.view.View;

import com.zenroro.club.sv.base.ui.view.BaseFragment;

/**
 * A page of a pager that sits under a shared, collapsing header. The host asks each page for the
 * view that scrolls (a list or a scroll view) to tell whether it is at its top, so the header only
 * collapses and expands with the page's own scrolling. Lazy loading comes from BaseFragment.
 */
public abstract class HeaderViewPagerFragment extends BaseFragment {

    /** The view of this page that scrolls under the header. */
    public abstract View getScrollableView();

    /** True when the page's scrolling view shows its first row at the top (or has no view yet). */
    public boolean isScrolledToTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
