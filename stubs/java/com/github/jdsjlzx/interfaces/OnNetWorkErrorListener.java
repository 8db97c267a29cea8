/* Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served here): retry after a failed page. */
package com.github.jdsjlzx.interfaces;

/** Called when the user taps the footer that reports a failed page, to load it again. */
public interface OnNetWorkErrorListener {
    void reload();
}
