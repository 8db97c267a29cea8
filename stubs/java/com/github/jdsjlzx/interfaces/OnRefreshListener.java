/* Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served here): pull-to-refresh callback. */
package com.github.jdsjlzx.interfaces;

/** Called when the user pulls the list down past the threshold, or a refresh is forced. */
public interface OnRefreshListener {
    void onRefresh();
}
