/*
 * addBarrage builds a styled single-line TextView, places it on the next row by top margin, and
 * starts a linear TranslateAnimation whose listener removes the view afterwards. nextLane is the
 * only state shared between calls and rotates 0, 1, 2, 0. clear stops the running animations,
 * drops all views and resets the rotation.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenroro.club.sv.bean.RoomHonor;
import com.wealove.chat.R;

/**
 * 弹幕层: each barrage flies from the right edge to the left over 6 s on one of three lanes, taken
 * in turn, and is removed when it has passed. Mystery users show as 神秘人; a user with an honor
 * color gets that color on the nickname line, and normalStyle 1 marks a highlighted barrage.
 */
public class RoomBarrageLayout extends FrameLayout {

    private static final int LANES = 3;
    private static final long DURATION = 6000;
    /**
     * Stays within 0..LANES-1 because of the modulo step in addBarrage.
     */
    private int nextLane = 0;

    public RoomBarrageLayout(Context context) {
        super(context);
    }

    public RoomBarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomBarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addBarrage(int mystery, int normalStyle, RoomHonor honor, int sex, int level, int costlevel,
                           int rcostlevel, String nickname, String msg, View.OnClickListener listener) {
        final TextView barrage = new TextView(getContext());
        // Mystery users show the localized mystery name, but the tag set below still stores the
        // real nickname.
        String name = mystery > 0 ? getContext().getString(R.string.user_info_mystery) : nickname;
        // An empty name drops the prefix and its colon, and a null msg becomes empty; for example,
        // name "Ann" with msg null gives "Ann：".
        barrage.setText((TextUtils.isEmpty(name) ? "" : name + "：") + (msg == null ? "" : msg));
        barrage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        barrage.setSingleLine(true);
        barrage.setTextColor(Color.WHITE);
        // White is the default. If Color.parseColor rejects the honor color it throws
        // IllegalArgumentException, which is caught, so the text stays white.
        if (honor != null && !TextUtils.isEmpty(honor.getColor())) {
            try {
                barrage.setTextColor(Color.parseColor(honor.getColor()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        barrage.setBackgroundResource(normalStyle == 1 ? R.drawable.room_barrage_bg_super : R.drawable.room_barrage_bg);
        // Padding is 6 dp in pixels, applied as 12 dp horizontally and 3 dp vertically; at density
        // 2.0 that is 24 px and 6 px.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        barrage.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        barrage.setTag(R.id.room_msg_tag_nickname, nickname);
        barrage.setOnClickListener(listener);

        int laneHeight = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        // Rows are 36 dp apart; at density 2.0, rows 0, 1 and 2 get top margins of 0, 72 and 144
        // px.
        lp.topMargin = nextLane * laneHeight;
        nextLane = (nextLane + 1) % LANES;
        addView(barrage, lp);

        // Before the first layout the width is 0, so the screen width is used as the start offset.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Measured unconstrained so the end offset is the text's full negative width and the
        // barrage fully leaves the left edge; width 1080 with text 300 px moves from 1080 to -300.
        barrage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        TranslateAnimation anim = new TranslateAnimation(width, -barrage.getMeasuredWidth(), 0, 0);
        anim.setDuration(DURATION);
        anim.setInterpolator(new LinearInterpolator());
        // Fill-after holds the view at its end position until the posted removal runs.
        anim.setFillAfter(true);
        anim.setAnimationListener(new RemoveOnAnimationEnd(this, barrage));
        barrage.startAnimation(anim);
    }

    public void clear() {
        // Each child's animation is stopped before all children are removed.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
        // The next barrage after a clear starts again on the top row.
        nextLane = 0;
    }
}
