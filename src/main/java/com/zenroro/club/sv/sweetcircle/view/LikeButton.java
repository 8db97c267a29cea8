package com.zenroro.club.sv.sweetcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The burst over a moment's heart: toggle flashes it out and fades it away. It keeps no checked
 * state, since its one caller resets it with setCheckedWithoutAnimator(false) before each toggle.
 */
public class LikeButton extends View {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
    }

    /** Stops a running burst and hides the view. */
    public void setCheckedWithoutAnimator(boolean checked) {
        animate().cancel();
        setAlpha(0f);
    }

    public void toggle() {
        setAlpha(1f);
        setScaleX(0.5f);
        setScaleY(0.5f);
        animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(700).start();
    }
}
