package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView framed by a rounded outline (skill and tag labels). The outline's width, corner radius
 * and colour are set in pixels and as a colour value; the inside stays transparent.
 */
public class CornerTextView extends TextView {
    private final GradientDrawable frame = new GradientDrawable();
    private int strokeWidth = 1;
    private int strokeColor = 0xFF999999;

    public CornerTextView(Context context) {
        this(context, null);
    }

    public CornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frame.setShape(GradientDrawable.RECTANGLE);
        frame.setColor(0x00000000);
        frame.setStroke(strokeWidth, strokeColor);
        setBackground(frame);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        frame.setStroke(strokeWidth, strokeColor);
    }

    public void setCornerRadius(int radius) {
        frame.setCornerRadius(radius);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        frame.setStroke(strokeWidth, strokeColor);
    }
}
