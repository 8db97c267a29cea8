/*
 * Draws its own background under TextView's text: in mode 1 a progress background with a
 * left-aligned bar of progress percent, in every mode a hairline border. setProgress puts the
 * rounded percent into the label as well.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A download button: mode 0 shows its label, mode 1 a progress bar (0 to 100) under its label.
 */
public class DownloadProgressButton extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float progress;
    private int borderColor = 0xFFBCBCBC;
    private int progressColor = 0xFF1AC6DF;
    private int progressBackgroundColor = 0xFFE6E6E6;

    public DownloadProgressButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void resetProgress() {
        progress = 0;
        invalidate();
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setProgress(String label, float percent) {
        progress = percent;
        // setText already redraws, so the new bar shows too; e.g. ("Loading", 42.6f) shows
        // "Loading 43%".
        setText(label + " " + Math.round(percent) + "%");
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(progressBackgroundColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(progressColor);
            // Bar width is width × progress / 100, e.g. 200 px at 42.6 gives 85.2 px.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        // The minus one keeps the right and bottom strokes inside the view.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        // Last, so the label is drawn over the bar and border.
        super.onDraw(canvas);
    }
}
