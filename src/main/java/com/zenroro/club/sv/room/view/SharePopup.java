/*
 * Shows a bottom share sheet whose four channel buttons map to the SHARE_ constants. Every tap
 * closes the sheet first; cancel then stops, and a channel goes to share, which either passes the
 * type straight to the room view or, when a ShareListener is set, posts the listener's room id and
 * returns the server's share data to it, toasting on a bad result or a network failure.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 分享面板 with the four channels. In a room the choice goes to the room
 * (LiveRoomView.onShareRequest), which loads the share card itself. Outside a room a ShareListener
 * names the room; the card is loaded from /live/share/get and handed to the listener.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    /**
     * Channel codes passed on to onShareRequest and ShareListener.onShare; they follow the order
     * the buttons are wired in.
     */
    public static final int SHARE_WECHAT = 0;
    public static final int SHARE_WECHAT_MOMENTS = 1;
    public static final int SHARE_QQ = 2;
    public static final int SHARE_QZONE = 3;

    /**
     * When supplied it takes precedence over the presenter, which is then never called.
     */
    public interface ShareListener {
        String getRoomId();

        void onShare(int type, RoomShareResponse.RoomShare roomShare);
    }

    private final Activity activity;
    private final LiveRoomView presenter;
    private final ShareListener listener;

    public SharePopup(Activity activity, LiveRoomView presenter, ShareListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.room_popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.presenter = presenter;
        this.listener = listener;
        View root = getContentView();
        root.findViewById(R.id.share_wechat).setOnClickListener(this);
        root.findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        root.findViewById(R.id.share_qq).setOnClickListener(this);
        root.findViewById(R.id.share_qzone).setOnClickListener(this);
        root.findViewById(R.id.share_cancel).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissed before the id is checked, so cancel and any unknown view close the sheet too.
        dismiss();
        int type;
        if (id == R.id.share_wechat) {
            type = SHARE_WECHAT;
        } else if (id == R.id.share_wechat_moments) {
            type = SHARE_WECHAT_MOMENTS;
        } else if (id == R.id.share_qq) {
            type = SHARE_QQ;
        } else if (id == R.id.share_qzone) {
            type = SHARE_QZONE;
        } else {
            return;
        }
        share(type);
    }

    private void share(final int type) {
        if (listener == null) {
            // The presenter gets null as the share data and must load it itself; with neither a
            // listener nor a presenter the tap does nothing beyond closing.
            if (presenter != null) {
                presenter.onShareRequest(type, null);
            }
            return;
        }
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // A null room id is sent as an empty string.
        params.put("roomid", listener.getRoomId() == null ? "" : listener.getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/share/get"), new RequestParams(params),
                new JsonResponseHandler(RoomShareResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Any result other than 1 shows the server's message instead of calling
                        // the listener.
                        if (response.getResult() == 1) {
                            listener.onShare(type, ((RoomShareResponse) response).getData());
                        } else {
                            CommonUtil.showToast(activity, response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Transport failures get a fixed network error toast; the listener is not
                        // called.
                        CommonUtil.showToast(activity, activity.getString(R.string.fail_to_net));
                    }
                });
    }
}
