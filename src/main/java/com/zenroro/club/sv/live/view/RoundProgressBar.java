/*
 * The constructors set up two stroked paints 3 dp wide, and onDraw draws the faint full ring and
 * then the colored arc sized by progress/max. setMax and setProgress clamp their input and request
 * a redraw with postInvalidate.
 */
package com.zenroro.club.sv.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress out of max (3000 by default) as a sweep from the top, clockwise.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 3000;
    /**
     * volatile so a value set off the UI thread is seen by onDraw.
     */
    private volatile int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#FF4081"));
    }

    public int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Values of 0 or less become 1, keeping the division in onDraw away from zero.
        this.max = max > 0 ? max : 1;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max as max stands at the time of the call, e.g. 4000 with max 3000 stores
        // 3000.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring's outer edge stays inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90° (12 o'clock); 1500 of 3000 sweeps 180°.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
