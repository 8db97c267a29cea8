/*
 * Carries one room push message from the service to its HTTP callback. run adds the room id to the
 * login parameters and posts them to the room-info endpoint. When the response arrives,
 * ChatRoomInfoCallback reads the stored fields back to build the intent and text, then calls
 * service.showNotification.
 */
package com.zenroro.club.sv.push.getui;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.HashMap;

/**
 * 在主线程请求直播间信息，成功后弹出进入直播间的通知
 */
public class ChatRoomInfoTask implements Runnable {

    /**
     * The push service or receiver that got the message; it shows the room's notification.
     */
    public interface Notifier {
        void showNotification(Context context, String title, String content, String ticker, Intent intent);
    }

    /**
     * Kept so the callback can post through its showNotification.
     */
    final Notifier service;
    final String roomId;
    /**
     * Set from the service's process check; the callback uses it to choose between a direct room
     * intent and the launch intent.
     */
    final boolean appAlive;
    final Context context;
    final String title;
    final String content;
    final int type;

    public ChatRoomInfoTask(Notifier service, String roomId, boolean appAlive, Context context, String title, String content, int type) {
        this.service = service;
        this.roomId = roomId;
        this.appAlive = appAlive;
        this.context = context;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    @Override
    public void run() {
        // The login parameters come first, and roomid is added to the same map, so the request
        // carries both.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", roomId);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"),
                new RequestParams(params), new ChatRoomInfoCallback(this, ChatRoomUserInfoResponse.class));
    }
}
