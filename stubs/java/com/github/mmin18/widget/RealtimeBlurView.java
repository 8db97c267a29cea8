/*
 * Stand-in for RealtimeBlurView (com.github.mmin18.widget, not served here): it cannot blur what
 * lies behind it, so it covers it with a translucent veil of the same extent.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#AA222222"));
    }
}
