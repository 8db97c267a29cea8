/*
 * Stand-in for the CountTimeProgressView library (com.sfyc.ctpv, not served here): a round view
 * that counts down for real. A ValueAnimator runs the time out, the ring shrinks from the start
 * angle and the seconds left are drawn in the middle; a listener, if set, hears the end.
 */
package com.sfyc.ctpv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CountTimeProgressView extends View {

    public interface OnEndListener {
        void onAnimationEnd();
    }

    private static final long DEFAULT_COUNT_TIME = 30 * 1000L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private long countTime = DEFAULT_COUNT_TIME;
    private int startAngle = 0;
    /** Fraction of the time still left, from 1 down to 0. */
    private float remaining = 1f;
    private ValueAnimator animator;
    private OnEndListener onEndListener;

    public CountTimeProgressView(Context context) {
        this(context, null);
    }

    public CountTimeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTimeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke widths, colours and text size are fixed here, and attrs goes only to View, so the
        // styling attributes the library reads from layout XML have no effect in this stub.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#FF5676"));
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(3 * density);
        backPaint.setColor(Color.parseColor("#33FFFFFF"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }

    public void setOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    /** Starts counting down from the full time; a running count starts over. */
    public void startCountTimeAnimation() {
        cancelCountTimeAnimation();
        remaining = 1f;
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(countTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            remaining = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    remaining = 0f;
                    invalidate();
                    if (onEndListener != null) {
                        onEndListener.onAnimationEnd();
                    }
                }
            }
        });
        animator.start();
    }

    public void cancelCountTimeAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    /** Seconds left, rounded up. */
    public int getRemainingSeconds() {
        return (int) Math.ceil(remaining * countTime / 1000f);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelCountTimeAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ringRect, 0, 360, false, backPaint);
        canvas.drawArc(ringRect, startAngle - 90, 360 * remaining, false, ringPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getRemainingSeconds() + "s", getWidth() / 2f, baseline, textPaint);
    }
}
