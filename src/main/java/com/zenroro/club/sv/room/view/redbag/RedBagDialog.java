/*
 * Shows the room's red-bag dialog and sends one grab request per tap of the open button, with a
 * grabbing flag that stops a second request from starting while one is pending. The network
 * callback clears the flag and writes either the coin count or the server's message into the
 * result text. It then hides the open button, so any server answer ends grabbing in that dialog,
 * while a network failure only toasts and leaves the button for another try. A successful grab is
 * also echoed into the room chat through the RoomEventView given at construction, when there is
 * one.
 */
package com.zenroro.club.sv.room.view.redbag;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.RedBagResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.RoomEventView;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 人气红包: "开" grabs from the room's red bag through /live/redbag/grab. The result replaces the
 * text (coins grabbed, or the server's message when none was left) and a grab also adds a line
 * to the room chat.
 */
public class RedBagDialog extends Dialog {

    private final Activity activity;
    private final RoomEventView roomView;
    private final TextView resultText;
    private final TextView openButton;
    /**
     * True from the start of a grab request until either callback runs; grab() returns early while
     * it is set, so quick double taps send only one request.
     */
    private boolean grabbing = false;

    public RedBagDialog(Activity activity, RoomEventView roomView) {
        super(activity, R.style.RoomDialog);
        this.activity = activity;
        this.roomView = roomView;
        setContentView(R.layout.room_dialog_red_bag);
        resultText = findViewById(R.id.red_bag_result);
        openButton = findViewById(R.id.red_bag_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grab();
            }
        });
        findViewById(R.id.red_bag_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    private void grab() {
        if (grabbing) {
            return;
        }
        grabbing = true;
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        // RoomState may have no room id yet; an empty string is sent in that case rather than
        // putting null into the parameter map.
        paramsMap.put("roomid", RoomState.getInstance().getRoomId() == null ? "" : RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/redbag/grab"), new RequestParams(paramsMap),
                new JsonResponseHandler(RedBagResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        grabbing = false;
                        // The body is cast to RedBagResponse only when result is 1; any other
                        // result leaves prize null and falls through to the message branch.
                        RedBagResponse.RedBagPrize prize = response.getResult() == 1 ? ((RedBagResponse) response).getData() : null;
                        // A prize of 0 coins counts as nothing grabbed: coin 0 shows the server
                        // message or the empty text, while coin 5 formats the got-string with 5.
                        if (prize != null && prize.getCoin() > 0) {
                            String text = activity.getString(R.string.red_bag_got, prize.getCoin());
                            resultText.setText(text);
                            if (roomView != null) {
                                // The chat line prefers the prize's own msg and falls back to the
                                // same text just put into the dialog.
                                roomView.showSystemMessage(MessageType.RedBagSended, "0", null,
                                        prize.getMsg() != null ? prize.getMsg() : text);
                            }
                        } else {
                            resultText.setText(response.getMsg() != null ? response.getMsg() : activity.getString(R.string.red_bag_empty));
                        }
                        // Reached on every server answer, grabbed or not, so the button cannot be
                        // tapped again in this dialog; onFailure never gets here and leaves it
                        // visible.
                        openButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Cleared so the user can tap again after a network error.
                        grabbing = false;
                        CommonUtil.showToast(activity, activity.getString(R.string.fail_to_net));
                    }
                });
    }
}
