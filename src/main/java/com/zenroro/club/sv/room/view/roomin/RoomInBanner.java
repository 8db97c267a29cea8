package com.zenroro.club.sv.room.view.roomin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.wealove.chat.R;

/**
 * An entry banner of the room: a row inflated from its layout, hidden until shown. Each show slides
 * it in and hides it again after the banner's time.
 */
abstract class RoomInBanner extends LinearLayout {

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    RoomInBanner(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        setVisibility(INVISIBLE);
    }

    /** Shows the banner, already filled, for showMillis (a banner still shown starts its time again). */
    void slideIn(long showMillis) {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in));
        postDelayed(hide, showMillis);
    }

    public void release() {
        removeCallbacks(hide);
        clearAnimation();
    }
}
