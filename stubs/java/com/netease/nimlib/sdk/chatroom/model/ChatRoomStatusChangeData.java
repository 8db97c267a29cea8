/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.StatusCode;

import java.io.Serializable;

/** A room's connection status changed. */
public class ChatRoomStatusChangeData implements Serializable {
    public String roomId;
    public StatusCode status;

    public ChatRoomStatusChangeData(String roomId, StatusCode status) {
        this.roomId = roomId;
        this.status = status;
    }
}
