/*
 * Moves the real item view during a gesture by setting its translation to the drag offset on each
 * onDrawOver, and puts it back at zero translation in clearView. onDraw and selection changes do
 * nothing.
 */
package com.lin.cardlib.touchui;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

class ViewCompatTouchUi implements ItemTouchUi {

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {

    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ViewCompat.setTranslationX(view, dX);
        ViewCompat.setTranslationY(view, dY);
    }

    @Override
    public void clearView(View view) {
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setTranslationY(view, 0f);
    }

    @Override
    public void onSelectedChanged(View itemView) {

    }
}
