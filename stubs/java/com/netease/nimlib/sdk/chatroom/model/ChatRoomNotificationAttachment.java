/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The attachment of a room notification (a member came in, left, was kicked or muted): who it is
 * about and the extension the member entered with.
 */
public class ChatRoomNotificationAttachment implements MsgAttachment {
    public enum Type {
        ChatRoomMemberIn, ChatRoomMemberExit, ChatRoomMemberKicked, ChatRoomMemberMuteAdd
    }

    private final Type type;
    private final ArrayList<String> targets = new ArrayList<>();
    private final ArrayList<String> targetNicks = new ArrayList<>();
    private final Map<String, Object> extension;

    public ChatRoomNotificationAttachment(Type type, ChatRoomMember member) {
        this.type = type;
        this.targets.add(member.getAccount());
        this.targetNicks.add(member.getNick());
        this.extension = member.getExtension();
    }

    public Type getType() {
        return type;
    }

    public List<String> getTargets() {
        return targets;
    }

    public List<String> getTargetNicks() {
        return targetNicks;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"type\":\"" + type + "\",\"target\":\"" + targets.get(0) + "\"}";
    }
}
