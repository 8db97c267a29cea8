package com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page of the profile's pager, under the profile's header (UserInfoActivity). A page sets
 * isViewCreated once its views are bound and may then call lazyLoad, which a page that loads on
 * demand overrides.
 */
public abstract class HeaderViewPagerFragment extends Fragment {
    protected boolean isViewCreated;

    /** The view of this page that scrolls under the header. */
    public abstract View getScrollableView();

    public void lazyLoad() {
    }
}
