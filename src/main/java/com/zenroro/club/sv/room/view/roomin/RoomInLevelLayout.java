/*
 * Fills the level entry banner's three texts and hands it to the shared slide-in, which shows it
 * for SHOW_MILLIS and then hides it.
 */
package com.zenroro.club.sv.room.view.roomin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * 进场横幅 for a user with an entry message: level badge, nickname and the message, for 3 s.
 */
public class RoomInLevelLayout extends RoomInBanner {

    public static final long SHOW_MILLIS = 3000;

    private final TextView levelText;
    private final TextView nicknameText;
    private final TextView msgText;

    public RoomInLevelLayout(Context context) {
        this(context, null);
    }

    public RoomInLevelLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.room_in_level);
        levelText = findViewById(R.id.room_in_level_badge);
        nicknameText = findViewById(R.id.room_in_level_nickname);
        msgText = findViewById(R.id.room_in_level_msg);
    }

    public void show(int level, int costlevel, String nickname, String enterMsg) {
        // The badge shows the higher of the two levels: level 3 with costlevel 7 gives "Lv.7", and
        // equal values show that value once.
        levelText.setText("Lv." + Math.max(level, costlevel));
        nicknameText.setText(nickname);
        msgText.setText(enterMsg);
        slideIn(SHOW_MILLIS);
    }
}
