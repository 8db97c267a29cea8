/*
 * Renders a dragged or swiped card by hiding the real item view and painting it onto the
 * RecyclerView canvas at the touch offset instead. Selection hides the view and clearing shows it
 * again. Drags are painted in onDraw, beneath the other children, and every other state is painted
 * in onDrawOver, above them.
 */
package com.lin.cardlib.touchui;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class DefaultItemTouchUi implements ItemTouchUi {


    @Override
    public void clearView(View itemView) {
        itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectedChanged(View itemView) {
        itemView.setVisibility(View.INVISIBLE);
    }

    private void drawChildView(Canvas c, RecyclerView recyclerView, View itemView,
                               float dX, float dY) {
        // Saving and restoring around the translate keeps the offset from shifting anything the
        // RecyclerView draws afterwards.
        c.save();
        c.translate(dX, dY);
        recyclerView.drawChild(c, itemView, 0);
        c.restore();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, View itemView,
                       float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            drawChildView(c, parent, itemView, dX, dY);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, View itemView,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            drawChildView(c, recyclerView, itemView, dX, dY);
        }
    }
}
