/*
 * Lifts the touched item above every sibling by raising its elevation, then lets the parent class
 * move it by translation. The original elevation is kept in a view tag during the gesture, and
 * clearView restores it and removes the tag.
 */
package com.lin.cardlib.touchui;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.RecyclerView;

class ElevationTouchUi extends ViewCompatTouchUi {

    /**
     * Returns the highest elevation among the other children, never below 0. With siblings at 2
     * and 4 the touched item later gets 5, and with no siblings it gets 1.
     */
    private float findMaxElevation(RecyclerView recyclerView, View itemView) {
        final int childCount = recyclerView.getChildCount();
        float max = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child == itemView) {
                continue;
            }
            final float elevation = ViewCompat.getElevation(child);
            if (elevation > max) {
                max = elevation;
            }
        }
        return max;
    }


    @Override
    public void clearView(View view) {
        final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag != null && tag instanceof Float) {
            ViewCompat.setElevation(view, (float) tag);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        super.clearView(view);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView,
                           View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (isCurrentlyActive) {
            Object originalElevation = itemView.getTag(R.id.item_touch_helper_previous_elevation);
            // The tag is null only on the first active frame after clearView, so the elevation is
            // raised and the original saved once per gesture rather than on every frame.
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(itemView);
                final float newElevation = findMaxElevation(recyclerView, itemView) + 1f;
                ViewCompat.setElevation(itemView, newElevation);
                itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }
        super.onDrawOver(canvas, recyclerView, itemView, dX, dY, actionState, isCurrentlyActive);
    }
}
