package com.zenroro.club.sv.sweetcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The burst over a moment's heart: turning it on flashes it out and fades it away.
 */
public class LikeButton extends View {
    private boolean checked;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
    }

    public void setCheckedWithoutAnimator(boolean checked) {
        this.checked = checked;
        animate().cancel();
        setAlpha(0f);
    }

    public void toggle() {
        checked = !checked;
        if (checked) {
            setAlpha(1f);
            setScaleX(0.5f);
            setScaleY(0.5f);
            animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(700).start();
        }
    }
}
