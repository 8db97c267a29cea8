/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/** The answer to a successful enter: the room and the member the user became in it. */
public class EnterChatRoomResultData implements Serializable {
    private final String roomId;
    private final ChatRoomMember member;

    public EnterChatRoomResultData(String roomId, ChatRoomMember member) {
        this.roomId = roomId;
        this.member = member;
    }

    public String getRoomId() {
        return roomId;
    }

    public ChatRoomMember getMember() {
        return member;
    }
}
