/*
 * Animates one short-lived heart view per addHeart call: it adds an ImageView at the bottom
 * centre, then one AnimationSet moves it up and sideways while fading it, with a listener attached
 * for the end of the set.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wealove.chat.R;

import java.util.Random;

/**
 * 点赞爱心: each addHeart floats a heart up from the bottom of the layout, drifting sideways and
 * fading out over 2.5 s, then removes it.
 */
public class RoomHeartLayout extends FrameLayout {

    private static final long DURATION = 2500;
    private final Random random = new Random();

    public RoomHeartLayout(Context context) {
        super(context);
    }

    public RoomHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.room_heart);
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        addView(heart, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Before the first layout getHeight is 0, so the rise falls back to eight heart sizes.
        int height = getHeight() > 0 ? getHeight() : size * 8;
        // nextFloat is in [0, 1), so drift spans about ±1.5 heart sizes; e.g. 0.9 with an 84 px
        // heart gives 0.4 × 84 × 3 ≈ 101 px to the right.
        float drift = (random.nextFloat() - 0.5f) * size * 3;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, drift, 0, -(height - size)));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        // Holds the faded end state instead of snapping the heart back to the bottom.
        set.setFillAfter(true);
        set.setAnimationListener(new RemoveOnAnimationEnd(this, heart));
        heart.startAnimation(set);
    }
}
