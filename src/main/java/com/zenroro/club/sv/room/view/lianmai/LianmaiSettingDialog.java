/*
 * Sends each switch change to the server and makes the switch follow the answer. The initial state
 * comes from the constructor and is set before the listener is attached, so opening the dialog
 * sends nothing. setRoomId must be called before the user flips the switch, or the room is sent as
 * an empty string.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 连麦设置: whether viewers may apply for a link mic. A change is sent to /live/linkmic/setting
 * (state 1 on, 0 off); once the server accepts it the choice is stored as "setting_link_mis" in
 * the "file_settings" preferences, which the room reads when it opens this dialog and the menu.
 * A refused change flips the switch back.
 */
public class LianmaiSettingDialog extends Dialog {

    private final CheckBox switchBox;
    private String roomId;
    /**
     * True only while revert flips the switch back, so that flip doesn't send a request of its
     * own.
     */
    private boolean updating = false;

    public LianmaiSettingDialog(Context context, boolean enabled) {
        super(context, R.style.RoomBottomDialog);
        setContentView(R.layout.room_dialog_lianmai_setting);
        switchBox = findViewById(R.id.lianmai_setting_switch);
        switchBox.setChecked(enabled);
        switchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updating) {
                    sendSetting(isChecked);
                }
            }
        });
        findViewById(R.id.lianmai_setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Example: turning the switch on posts state 1. Result 1 stores true and shows the on message.
     * Any other result, or a network failure, sets the switch back to off.
     */
    private void sendSetting(final boolean enabled) {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", roomId == null ? "" : roomId);
        paramsMap.put("state", enabled ? "1" : "0");
        HttpRequestHelper.post(ServerConfig.getUrl("/live/linkmic/setting"), new RequestParams(paramsMap),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // The preference is written only after the server accepts, so a
                            // refused change is never stored.
                            PreferenceHelper.getInstance(getContext(), "file_settings").put("setting_link_mis", enabled);
                            CommonUtil.showToast(getContext(), getContext().getString(enabled ? R.string.lianmai_setting_on : R.string.lianmai_setting_off));
                        } else {
                            revert(enabled);
                            CommonUtil.showToast(getContext(), response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A failed request is treated like a refusal.
                        revert(enabled);
                        CommonUtil.showToast(getContext(), getContext().getString(R.string.fail_to_net));
                    }
                });
    }

    private void revert(boolean enabled) {
        updating = true;
        // Goes back to the value before the user's change. The listener sees updating as true and
        // returns without a request.
        switchBox.setChecked(!enabled);
        updating = false;
    }
}
