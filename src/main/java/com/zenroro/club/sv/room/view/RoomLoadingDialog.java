package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * A notice that ends the stay in the room (e.g. put out by an admin): its text and a button that
 * leaves the room.
 */
public class RoomLoadingDialog extends Dialog {

    private final TextView contentText;
    private LiveRoomView callback;

    public RoomLoadingDialog(Context context) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_room_notice);
        contentText = findViewById(R.id.room_notice_content);
        findViewById(R.id.room_notice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.exitRoom();
                }
            }
        });
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public CharSequence getContent() {
        return contentText.getText();
    }

    public void setCallback(LiveRoomView callback) {
        this.callback = callback;
    }
}
