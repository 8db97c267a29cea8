/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/** A chat-room message: an IM message of a room, with the extension the sender attached. */
public interface ChatRoomMessage extends IMMessage {
    void setRemoteExtension(Map<String, Object> extension);

    Map<String, Object> getRemoteExtension();
}
