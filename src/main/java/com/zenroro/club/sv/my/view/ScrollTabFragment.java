/*
 * Base for tabs that load data lazily and pass list scrolling to their host activity, which must
 * implement ScrollTabHolder. loadData runs through lazyLoad only when the view exists and the tab
 * is visible.
 */
package com.zenroro.club.sv.my.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.zenroro.club.sv.base.ui.view.BaseFragment;

public class ScrollTabFragment extends BaseFragment implements ScrollTabHolder {
    protected ScrollTabHolder scrollTabHolder;
    protected int position;

    @Override
    public void lazyLoad() {
        if (isViewCreated && isVisibleToUser) {
            loadData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a message naming the activity, if the activity lacks the
            // interface.
            scrollTabHolder = (ScrollTabHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ScrollTabHolder");
        }
    }

    @Override
    public void onDetach() {
        // The list tabs check for null before forwarding, so scroll events after detach go
        // nowhere.
        scrollTabHolder = null;
        super.onDetach();
    }

    /**
     * Empty hook; subclasses put their first request here.
     */
    protected void loadData() {
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if(hidden){
    		isVisibleToUser = false;
    		onHidden();
    	}else{
    		isVisibleToUser = true;
    		onShown();
    	}
    }

    @Override
    public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagerPosition) {
    }

    /** Tabs with a scrolling list override this to line it up under the shared header. */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // Loads here in case the tab was already visible before its view existed.
        lazyLoad();
    }
}
