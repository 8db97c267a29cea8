/*
 * Builds a read-only info sheet: the constructor fills four text rows from its arguments through
 * formatted string resources, stretches the window to full width and lets the cancel button close
 * it.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * The room's settings sheet at the bottom of the screen: the room and chat room it is about and
 * the room's state (robot viewers, goddess room, mode) as the room passed them.
 */
public class RoomBottomDialog extends Dialog {

    /**
     * noRobot wins over isRobot: when noRobot is true the robot row shows the no-robot text
     * whatever isRobot holds. roomId and chatRoomId fill the room row in that order, and mode goes
     * into its row as an integer.
     */
    public RoomBottomDialog(Context context, String chatRoomId, boolean isRobot, boolean isGod, boolean noRobot,
                            String roomId, int mode) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_room_bottom);
        Window window = getWindow();
        if (window != null) {
            // Set after setContentView; if getWindow gives null the sheet keeps the size its style
            // gives it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.room_bottom_room)).setText(context.getString(R.string.live_room_setting_room, roomId, chatRoomId));
        ((TextView) findViewById(R.id.room_bottom_robot)).setText(noRobot ? context.getString(R.string.live_room_setting_no_robot)
                : context.getString(isRobot ? R.string.live_room_setting_robot_on : R.string.live_room_setting_robot_off));
        ((TextView) findViewById(R.id.room_bottom_god)).setText(context.getString(isGod ? R.string.live_room_setting_god_on : R.string.live_room_setting_god_off));
        ((TextView) findViewById(R.id.room_bottom_mode)).setText(context.getString(R.string.live_room_setting_mode, mode));
        findViewById(R.id.room_bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
