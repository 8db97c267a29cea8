/*
 * Queues GiftWinMessages and hands them to two GiftWinFrameLayout strips. dispatch looks only at
 * the head of the queue and stops as soon as that notice finds no free strip, so notices are taken
 * strictly in arrival order. A strip that finishes calls onWinFree, which posts dispatch to the
 * main handler to place the next waiting notices. The layouts must be set with setGiftWinLayouts
 * before messages can be shown; with neither set, every message just waits.
 */
package com.zenroro.club.sv.gift.widget.giftwin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Shows win notices on two strips. A level-2 notice prefers the second strip, any other the
 * first; when the preferred strip is busy the other free one is used, else the notice waits in
 * order. Must be used on the main thread.
 */
public class GiftWinManager implements GiftWinFrameLayout.OnWinFreeListener {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<GiftWinMessage> queue = new LinkedList<>();
    private GiftWinFrameLayout first;
    private GiftWinFrameLayout second;

    public GiftWinManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setGiftWinLayouts(GiftWinFrameLayout first, GiftWinFrameLayout second) {
        this.first = first;
        this.second = second;
        if (first != null) {
            first.setOnWinFreeListener(this);
        }
        if (second != null) {
            second.setOnWinFreeListener(this);
        }
    }

    public void addMessage(GiftWinMessage message) {
        if (message == null) {
            return;
        }
        queue.add(message);
        dispatch();
    }

    public int getWaitingCount() {
        return queue.size();
    }

    private void dispatch() {
        while (!queue.isEmpty()) {
            GiftWinMessage next = queue.peek();
            // Example with both strips set: both free, level 2 goes to second and level 1 to
            // first; only first free, either level goes to first; neither free, the head waits.
            GiftWinFrameLayout preferred = next.getLevel() == 2 ? second : first;
            GiftWinFrameLayout other = next.getLevel() == 2 ? first : second;
            GiftWinFrameLayout target = null;
            if (preferred != null && preferred.isFree()) {
                target = preferred;
            } else if (other != null && other != preferred && other.isFree()) {
                target = other;
            }
            if (target == null) {
                return;
            }
            // Polled only once a strip is found, so an unplaced notice stays at the head for the
            // next dispatch.
            queue.poll();
            target.show(next);
        }
    }

    @Override
    public void onWinFree(GiftWinFrameLayout layout) {
        // Posted rather than called directly, so dispatch runs after the strip's hide runnable has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    public void release() {
        queue.clear();
        // Also drops pending dispatch posts, so a freed strip cannot pick up a notice after
        // release.
        handler.removeCallbacksAndMessages(null);
        if (first != null) {
            first.release();
        }
        if (second != null) {
            second.release();
        }
    }
}
