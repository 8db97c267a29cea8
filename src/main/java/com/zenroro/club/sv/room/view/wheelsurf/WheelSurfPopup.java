/*
 * Hosts the lucky-wheel popup: a tap on draw posts one turn for the current room and writes the
 * outcome into the result text. A drawing flag blocks further taps until the request's callback
 * runs, and both callbacks reset it. The room's calls to refreshBao and onBaoFinished switch the
 * treasure line between its on and off texts, independent of drawing. The popup fills the width,
 * takes focus, closes on outside touches and has a transparent background.
 */
package com.zenroro.club.sv.room.view.wheelsurf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.WheelSurfResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 幸运轮盘: "转一次" pays one turn through /live/wheel/draw and shows the prize. The room tells the
 * popup when a wheel treasure appears (refreshBao) and when its time is over (onBaoFinished).
 */
public class WheelSurfPopup extends PopupWindow {

    private final Activity activity;
    private final TextView resultText;
    private final TextView baoText;
    /**
     * Guards draw() against a second request while one is in flight; cleared in both onSuccess and
     * onFailure.
     */
    private boolean drawing = false;

    public WheelSurfPopup(Activity activity) {
        // Width MATCH_PARENT, height WRAP_CONTENT, and the final true makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.room_popup_wheel_surf, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View root = getContentView();
        resultText = root.findViewById(R.id.wheel_surf_result);
        baoText = root.findViewById(R.id.wheel_surf_bao);
        root.findViewById(R.id.wheel_surf_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draw();
            }
        });
        // Color 0 is fully transparent, so only the inflated layout itself is visible around the
        // content.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void refreshBao() {
        baoText.setText(R.string.wheel_surf_bao_on);
        // refreshBao makes the treasure line visible; onBaoFinished later changes only its text
        // and leaves it shown.
        baoText.setVisibility(View.VISIBLE);
    }

    public void onBaoFinished() {
        baoText.setText(R.string.wheel_surf_bao_off);
    }

    private void draw() {
        if (drawing) {
            return;
        }
        drawing = true;
        // Placeholder text shown until a callback replaces it with the prize, the server message
        // or the network error.
        resultText.setText(R.string.wheel_surf_drawing);
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", RoomState.getInstance().getRoomId() == null ? "" : RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/wheel/draw"), new RequestParams(paramsMap),
                new JsonResponseHandler(WheelSurfResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        drawing = false;
                        // Cast to WheelSurfResponse only when result is 1; any other result, or a
                        // missing prize, shows the server's msg instead.
                        WheelSurfResponse.WheelPrize prize = response.getResult() == 1 ? ((WheelSurfResponse) response).getData() : null;
                        if (prize != null) {
                            // The prize's own msg wins; without it the won-string is formatted
                            // with the gift name.
                            resultText.setText(prize.getMsg() != null ? prize.getMsg()
                                    : activity.getString(R.string.wheel_surf_won, prize.getGiftName()));
                        } else {
                            resultText.setText(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        drawing = false;
                        resultText.setText(R.string.fail_to_net);
                    }
                });
    }
}
