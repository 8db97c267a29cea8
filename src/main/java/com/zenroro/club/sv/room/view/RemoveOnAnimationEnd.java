package com.zenroro.club.sv.room.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes a flying view (a barrage, a heart) out of its layout once its animation has ended; the
 * removal is posted, so it does not happen while the animation is still being drawn.
 */
class RemoveOnAnimationEnd implements Animation.AnimationListener {

    private final ViewGroup parent;
    private final View child;

    RemoveOnAnimationEnd(ViewGroup parent, View child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.removeView(child);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
