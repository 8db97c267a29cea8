package com.zenroro.club.sv.room.view.roomin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenroro.club.sv.bean.RoomHonor;
import com.wealove.chat.R;

/**
 * 贵宾进场横幅 for 4 s. Type 0 is a ranked (mystery) user: the rank title and, since the user is
 * hidden, 神秘人. Type 1 is a user with a room honor: the honor room's title and the nickname in
 * the honor color.
 */
public class RoomInRankLayout extends RoomInBanner {

    public static final long SHOW_MILLIS = 4000;

    private final TextView titleText;
    private final TextView nicknameText;

    public RoomInRankLayout(Context context) {
        this(context, null);
    }

    public RoomInRankLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.room_in_rank);
        titleText = findViewById(R.id.room_in_rank_title);
        nicknameText = findViewById(R.id.room_in_rank_nickname);
    }

    public void show(int type, String uid, int sex, String signature, String nickname, int mystery, RoomHonor honor) {
        nicknameText.setTextColor(Color.WHITE);
        if (type == 0) {
            titleText.setText(signature);
            nicknameText.setText(mystery > 0 ? getContext().getString(R.string.user_info_mystery) : nickname);
        } else {
            titleText.setText(honor != null && honor.getRoom() != null ? honor.getRoom().getTitle() : "");
            nicknameText.setText(nickname);
            if (honor != null && !TextUtils.isEmpty(honor.getColor())) {
                try {
                    nicknameText.setTextColor(Color.parseColor(honor.getColor()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        slideIn(SHOW_MILLIS);
    }
}
