package com.zenroro.club.sv.gift.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Spreads incoming gifts over the small gift slots. A gift from the same sender as a slot's
 * current gift continues that slot's combo; otherwise it takes a free slot, or waits in order
 * until one frees up. Must be used on the main thread.
 */
public class GiftPanelManager implements GiftFrameLayout.OnSlotFreeListener {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GiftFrameLayout> layouts = new ArrayList<>();
    private final LinkedList<GiftDisplayItem> queue = new LinkedList<>();

    public GiftPanelManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setGiftLayouts(GiftFrameLayout... giftLayouts) {
        layouts.clear();
        for (GiftFrameLayout layout : giftLayouts) {
            if (layout != null) {
                layout.setOnSlotFreeListener(this);
                layouts.add(layout);
            }
        }
    }

    public void addGift(GiftDisplayItem item) {
        if (item == null) {
            return;
        }
        for (GiftFrameLayout layout : layouts) {
            if (item.sameCombo(layout.getCurrentGift())) {
                layout.showGift(item);
                return;
            }
        }
        // A waiting gift of the same combo is replaced by the newer count.
        for (int i = 0; i < queue.size(); i++) {
            if (item.sameCombo(queue.get(i))) {
                queue.set(i, item);
                return;
            }
        }
        queue.add(item);
        dispatch();
    }

    public int getWaitingCount() {
        return queue.size();
    }

    private void dispatch() {
        for (GiftFrameLayout layout : layouts) {
            if (queue.isEmpty()) {
                return;
            }
            if (layout.isFree()) {
                layout.showGift(queue.poll());
            }
        }
    }

    @Override
    public void onSlotFree(GiftFrameLayout layout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    public void release() {
        queue.clear();
        handler.removeCallbacksAndMessages(null);
        for (GiftFrameLayout layout : layouts) {
            layout.release();
        }
    }
}
