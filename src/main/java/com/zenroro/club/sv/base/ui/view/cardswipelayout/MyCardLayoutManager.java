/*
 * Card layout manager that drops the given vertical position and centers each card in the list's
 * height, raised by a settable offset.
 */
package com.zenroro.club.sv.base.ui.view.cardswipelayout;

import android.view.View;

import com.lin.cardlib.CardLayoutManager;
import com.lin.cardlib.CardSetting;
import com.lin.cardlib.touchui.CardTouchHelper;

public class MyCardLayoutManager extends CardLayoutManager {

    private int verticalOffset = 0;

    public MyCardLayoutManager(CardTouchHelper cardTouchHelper, CardSetting cardAdapter) {
        super(cardTouchHelper, cardAdapter);
    }

    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        int itemHeight = getHeight() - getDecoratedMeasuredHeight(child);
        // For a height of 1000, a child of 600 and an offset of 50: (400 / 2) - 50 = 150, so the
        // card spans 150 to 750.
        int centerTop = (itemHeight / 2) - verticalOffset;
        super.layoutDecoratedWithMargins(child, left, centerTop,
                right, centerTop + getDecoratedMeasuredHeight(child));
    }
}
