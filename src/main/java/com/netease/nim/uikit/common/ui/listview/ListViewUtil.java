package com.netease.nim.uikit.common.ui.listview;

import android.widget.ListView;

/**
 * Reaches the row holders of a list.
 */
public class ListViewUtil {

    /** The holder (tag) of the shown row of item index, or null when that row is off screen. */
    public static Object getViewHolderByIndex(ListView listView, int index) {
        int child = index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (child < 0 || child >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(child).getTag();
    }
}
