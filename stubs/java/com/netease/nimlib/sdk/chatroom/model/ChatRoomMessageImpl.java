/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;

import java.util.Map;

/** A chat-room message as the stand-in keeps it; the session id is the room id. */
public class ChatRoomMessageImpl extends IMMessageImpl implements ChatRoomMessage {
    private Map<String, Object> remoteExtension;

    public ChatRoomMessageImpl(String roomId, String fromAccount, MsgDirectionEnum direct, String content) {
        super(roomId, SessionTypeEnum.ChatRoom, fromAccount, direct, content);
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        this.remoteExtension = extension;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }
}
