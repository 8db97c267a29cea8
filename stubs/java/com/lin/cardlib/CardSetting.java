/* Stand-in for the card-swipe list library com.lin.cardlib (not served; its touchui part is in the app's tree). */
package com.lin.cardlib;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * How a card stack behaves: how many cards show, and who hears that the top card was swiped out
 * (left or right) and that the stack ran empty.
 */
public class CardSetting<T> {
    public static final int SWIPED_LEFT = ItemTouchHelper.LEFT;
    public static final int SWIPED_RIGHT = ItemTouchHelper.RIGHT;

    public interface OnSwipeCardListener<T> {
        void onSwipedOut(T data, int direction);

        void onSwipedClear();
    }

    private OnSwipeCardListener<T> listener;

    /** The cards laid out at once (the top one and those peeking under it). */
    public int getShowCount() {
        return 3;
    }

    public void setSwipeListener(OnSwipeCardListener<T> listener) {
        this.listener = listener;
    }

    public OnSwipeCardListener<T> getSwipeListener() {
        return listener;
    }
}
