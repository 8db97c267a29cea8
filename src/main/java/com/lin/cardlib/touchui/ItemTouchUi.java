/*
 * Callbacks to which item touch handling delegates how a selected, dragged or swiped item view is
 * hidden, drawn and reset.
 */
package com.lin.cardlib.touchui;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchUi {
    void clearView(View itemView);
    void onSelectedChanged(View itemView);
    void onDraw(Canvas c, RecyclerView recyclerView, View itemView,
                float dX, float dY, int actionState, boolean isCurrentlyActive);
    void onDrawOver(Canvas c, RecyclerView recyclerView, View itemView,
                    float dX, float dY, int actionState, boolean isCurrentlyActive);
}
