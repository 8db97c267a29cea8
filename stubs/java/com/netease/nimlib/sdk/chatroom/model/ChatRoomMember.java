/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

/** One member of a room, with the extension he entered with. */
public class ChatRoomMember implements Serializable {
    private final String roomId;
    private final String account;
    private final String nick;
    private final String avatar;
    private final Map<String, Object> extension;
    private final long enterTime = System.currentTimeMillis();

    public ChatRoomMember(String roomId, String account, String nick, String avatar, Map<String, Object> extension) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.avatar = avatar;
        this.extension = extension;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public long getEnterTime() {
        return enterTime;
    }
}
