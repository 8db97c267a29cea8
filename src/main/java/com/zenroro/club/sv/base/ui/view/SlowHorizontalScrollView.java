/*
 * Animates horizontal scrolling with a ValueAnimator whose fraction runs from 0 to 1 and
 * interpolates between the start offset and the target. Only one such animation runs at a time,
 * and detaching the view cancels it.
 */
package com.zenroro.club.sv.base.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that can slide to a position over a given time (slowScrollTo) instead of the
 * platform's fixed smooth-scroll speed.
 */
public class SlowHorizontalScrollView extends HorizontalScrollView {
    private ValueAnimator animator;

    public SlowHorizontalScrollView(Context context) {
        super(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Slides from the current position to (x, y) over durationMs milliseconds. */
    public void slowScrollTo(final int x, final int y, int durationMs) {
        // Cancelling the running animation keeps two animators from scrolling at once; the new one
        // starts from wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        // The start is captured once, so each frame is a point on a fixed line from here to (x,
        // y).
        final int startX = getScrollX();
        final int startY = getScrollY();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // From 0 to 300, fraction 0.5 scrolls to 150. The default interpolator eases in
                // and out, and HorizontalScrollView clamps each scrollTo to its content.
                scrollTo(startX + Math.round((x - startX) * f), startY + Math.round((y - startY) * f));
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frame updates to a view that has left its window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
