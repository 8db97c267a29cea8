/* Stand-in for the card-swipe list library com.lin.cardlib (not served; its touchui part is in the app's tree). */
package com.lin.cardlib.touchui;

import android.graphics.Canvas;
import android.os.Build;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lin.cardlib.CardSetting;

import java.util.List;

/**
 * Lets the top card of a stack be swiped left or right. A swiped card leaves the list (and the
 * adapter); the setting's listener hears which card went which way, and when none is left.
 */
public class CardTouchHelper<T> extends ItemTouchHelper {

    public CardTouchHelper(final CardSetting<T> setting, final List<T> data, final RecyclerView.Adapter<?> adapter) {
        super(new Callback() {
            private final ItemTouchUi ui = Build.VERSION.SDK_INT >= 21 ? new ElevationTouchUi() : new DefaultItemTouchUi();

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                return makeMovementFlags(0, holder.getAdapterPosition() == 0 ? LEFT | RIGHT : 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= data.size()) {
                    return;
                }
                T item = data.remove(position);
                adapter.notifyDataSetChanged();
                if (setting.getSwipeListener() != null) {
                    setting.getSwipeListener().onSwipedOut(item, direction);
                    if (data.isEmpty()) {
                        setting.getSwipeListener().onSwipedClear();
                    }
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                if (holder != null) {
                    ui.onSelectedChanged(holder.itemView);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                ui.clearView(holder.itemView);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                ui.onDraw(c, recyclerView, holder.itemView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
                ui.onDrawOver(c, recyclerView, holder.itemView, dX, dY, actionState, isCurrentlyActive);
            }
        });
    }
}
