package com.zenroro.club.sv.room.view.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The page above or below the room in the player pager: shown while the next or the previous
 * room slides in, a dark page with a spinner until the pager is back on the room.
 */
public class RoomPlayerCacheLayout extends FrameLayout {

    public RoomPlayerCacheLayout(Context context) {
        this(context, null);
    }

    public RoomPlayerCacheLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x22, 0x1E, 0x2E));
        ProgressBar progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
