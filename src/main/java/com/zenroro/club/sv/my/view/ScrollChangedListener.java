package com.zenroro.club.sv.my.view;

/**
 * Scroll events of an ObservableScrollView.
 */
public interface ScrollChangedListener {
    /** The vertical scroll position changed from oldScrollY to scrollY. */
    void onScrollChanged(int scrollY, int oldScrollY);

    /** True when the view has scrolled to its bottom edge, false when it leaves it again. */
    void onScrollToEdge(boolean isBottom);

    /** A scroll (drag or fling) has begun. */
    void onScrollStart();

    /** The scroll has come to rest. */
    void onScrollEnd();
}
