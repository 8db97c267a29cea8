/*
 * Scroll callbacks from tab lists to the host, and the host's request for a tab to realign its
 * list.
 */
package com.zenroro.club.sv.my.view;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagerPosition);

    void adjustScroll(int scrollHeight, int headerHeight);
}
