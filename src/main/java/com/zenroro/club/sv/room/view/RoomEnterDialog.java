package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * Shown when the room can't go on (the anchor is off, the room can't be entered): the anchor's
 * avatar, nickname and room number, and a button that leaves the room.
 */
public class RoomEnterDialog extends Dialog {

    private LiveRoomView callback;

    public RoomEnterDialog(Context context, int roomId, String appface, String nickname) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_room_enter);
        ImageView avatar = findViewById(R.id.room_enter_avatar);
        TextView nicknameText = findViewById(R.id.room_enter_nickname);
        TextView roomIdText = findViewById(R.id.room_enter_room_id);
        if (!TextUtils.isEmpty(appface)) {
            CommonUtil.loadCenterCropImage(context, appface, 0, avatar);
        }
        nicknameText.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        roomIdText.setText(context.getString(R.string.live_room_id, roomId));
        findViewById(R.id.room_enter_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.exitRoom();
                }
            }
        });
    }

    /**
     * The room that the leave button closes.
     */
    public void setCallback(LiveRoomView callback) {
        this.callback = callback;
    }
}
