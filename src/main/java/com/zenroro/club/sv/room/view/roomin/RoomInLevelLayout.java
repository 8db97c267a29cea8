package com.zenroro.club.sv.room.view.roomin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * 进场横幅 for a user with an entry message: level badge, nickname and the message, for 3 s.
 */
public class RoomInLevelLayout extends LinearLayout {

    public static final long SHOW_MILLIS = 3000;

    private TextView levelText;
    private TextView nicknameText;
    private TextView msgText;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public RoomInLevelLayout(Context context) {
        super(context);
        init();
    }

    public RoomInLevelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.room_in_level, this, true);
        levelText = findViewById(R.id.room_in_level_badge);
        nicknameText = findViewById(R.id.room_in_level_nickname);
        msgText = findViewById(R.id.room_in_level_msg);
        setVisibility(INVISIBLE);
    }

    public void show(int level, int costlevel, String nickname, String enterMsg) {
        removeCallbacks(hide);
        levelText.setText("Lv." + Math.max(level, costlevel));
        nicknameText.setText(nickname);
        msgText.setText(enterMsg);
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in));
        postDelayed(hide, SHOW_MILLIS);
    }

    public void release() {
        removeCallbacks(hide);
        clearAnimation();
    }
}
