package com.zenroro.club.sv.push.xinge;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.HashMap;

class ChatRoomInfoTask implements Runnable {
    final boolean appAlive;
    final int type;
    final XinGeReceiver receiver;
    final String roomId;
    final Context context;
    final String title;
    final String content;

    ChatRoomInfoTask(XinGeReceiver receiver, String roomId, boolean appAlive, Context context, String title, String content, int type) {
        this.receiver = receiver;
        this.roomId = roomId;
        this.appAlive = appAlive;
        this.context = context;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    @Override
    public void run() {
        HashMap<String, String> loginParams = CommonUtil.getLoginParams();
        loginParams.put("roomid", roomId);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"), new RequestParams(loginParams), new ChatRoomInfoCallback(this, ChatRoomUserInfoResponse.class));
    }
}
