/* Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served here): load-more callback. */
package com.github.jdsjlzx.interfaces;

/** Called when the list has been scrolled to its last row and more rows may exist. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
