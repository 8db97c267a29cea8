package com.zenroro.club.sv.my.view;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Fragment pager with a fixed page count. It keeps the pages that act as ScrollTabHolder by
 * position, so the host can line up a page's list under its shared header. Pages are told through
 * setUserVisibleHint which one is current (BaseFragment loads lazily from it).
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<ScrollTabHolder> scrollTabHolders = new SparseArray<>();
    private final int count;

    @SuppressWarnings("deprecation")
    public BaseFragmentPagerAdapter(FragmentManager fm, int count) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.count = count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof ScrollTabHolder) {
            scrollTabHolders.put(position, (ScrollTabHolder) item);
        }
        return item;
    }

    /** The pages created so far that are ScrollTabHolders, keyed by position. */
    public SparseArray<ScrollTabHolder> getScrollTabHolders() {
        return scrollTabHolders;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public abstract Fragment getItem(int position);
}
