package com.zenroro.club.sv.base.ui.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment base with lazy loading. loadData runs through lazyLoad once the view exists and the
 * fragment is shown to the user: its pager page is the current one (setUserVisibleHint) or it is
 * no longer hidden. onShown and onHidden report the visibility changes.
 */
public class BaseFragment extends Fragment {
    /** Set by the subclass (or here) once onViewCreated has run; cleared with the view. */
    protected boolean isViewCreated;
    /** True while the fragment is the page the user sees. */
    protected boolean isVisibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pager adapter sets the hint before onCreate; a fragment outside a pager keeps the
        // default hint (true) and counts as visible unless hidden.
        isVisibleToUser = getUserVisibleHint() && !isHidden();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            onShown();
        } else {
            onHidden();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isVisibleToUser = !hidden && getUserVisibleHint();
        if (this.isVisibleToUser) {
            onShown();
        } else {
            onHidden();
        }
    }

    /**
     * Loads only when the view exists and the fragment is visible, whichever happens last.
     */
    public void lazyLoad() {
        if (isViewCreated && isVisibleToUser) {
            loadData();
        }
    }

    /** The fragment's data request; subclasses override it. */
    protected void loadData() {
    }

    /** The fragment became visible to the user. */
    protected void onShown() {
        lazyLoad();
    }

    /** The fragment is no longer visible to the user. */
    protected void onHidden() {
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        super.onDestroyView();
    }
}
