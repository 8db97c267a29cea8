/*
 * Checks a room title typed by the user and posts it together with the room id. Only when the
 * server answers with result 1 is the title written to RoomState, a saved toast shown and the
 * dialog dismissed. Otherwise the server's message, or the network error text on failure, is
 * toasted and the dialog stays open with the typed text for another try. setRoomId has to be
 * called before saving, or an empty room id is sent.
 */
package com.zenroro.club.sv.room.view.setting;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 房间设置 for the anchor and admins: a new room title is sent to /live/anchor/change_roomname
 * and kept in RoomState once the server accepts it. fromAnchor marks the dialog opened by the
 * anchor before going live (the title field starts with the current title).
 */
public class RoomSettingDialog extends Dialog {

    private final Activity activity;
    private final boolean fromAnchor;
    private final EditText titleEdit;
    /**
     * Set from outside through setRoomId rather than read from RoomState; it stays null until
     * then, and null is sent as an empty string.
     */
    private String roomId;

    public RoomSettingDialog(Activity activity, boolean fromAnchor) {
        super(activity, R.style.RoomBottomDialog);
        this.activity = activity;
        this.fromAnchor = fromAnchor;
        setContentView(R.layout.room_dialog_setting);
        titleEdit = findViewById(R.id.room_setting_title);
        // Only the anchor's dialog is pre-filled with the current title, and only when RoomState
        // has one; otherwise the field is left as the layout has it.
        if (fromAnchor && RoomState.getInstance().getRoomTitle() != null) {
            titleEdit.setText(RoomState.getInstance().getRoomTitle());
        }
        findViewById(R.id.room_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.room_setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isFromAnchor() {
        return fromAnchor;
    }

    private void save() {
        // Trimmed first, so a title of only spaces counts as empty and is rejected with a toast
        // before any request is built.
        final String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            CommonUtil.showToast(activity, activity.getString(R.string.room_setting_title_empty));
            return;
        }
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", roomId == null ? "" : roomId);
        // title is final so that the callback stores exactly the string that was sent, not
        // whatever the field holds when the answer arrives.
        paramsMap.put("roomname", title);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/anchor/change_roomname"), new RequestParams(paramsMap),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // RoomState changes only after the server accepts, so a rejected or
                            // failed save leaves the stored title unchanged.
                            RoomState.getInstance().setRoomTitle(title);
                            CommonUtil.showToast(activity, activity.getString(R.string.room_setting_saved));
                            dismiss();
                        } else {
                            // On any result other than 1 the dialog stays open with the text as
                            // typed, so the user can edit and save again.
                            CommonUtil.showToast(activity, response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(activity, activity.getString(R.string.fail_to_net));
                    }
                });
    }
}
