/* Stand-in for the card-swipe list library com.lin.cardlib (not served; its touchui part is in the app's tree). */
package com.lin.cardlib;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lin.cardlib.touchui.CardTouchHelper;

/**
 * Lays the first cards of the list out as a stack: the first card on top, each one under it a
 * little smaller and lower. Only the top card can be swiped (CardTouchHelper).
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {
    private static final float SCALE_STEP = 0.05f;
    private static final int OFFSET_STEP_PX = 24;

    private final CardSetting<?> setting;

    public CardLayoutManager(CardTouchHelper cardTouchHelper, CardSetting<?> setting) {
        this.setting = setting;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(getItemCount(), setting.getShowCount());
        for (int position = count - 1; position >= 0; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            int width = getDecoratedMeasuredWidth(card);
            int left = (getWidth() - width) / 2;
            layoutDecoratedWithMargins(card, left, 0, left + width, getDecoratedMeasuredHeight(card));
            float scale = 1 - position * SCALE_STEP;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(position * OFFSET_STEP_PX);
        }
    }
}
