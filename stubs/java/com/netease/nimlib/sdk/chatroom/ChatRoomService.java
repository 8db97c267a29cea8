/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.ResultFuture;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageImpl;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rooms in memory: who is in each room and what was said there. Entering needs a logged-in IM
 * account (1000 otherwise, as the SDK answers a call it cannot make) and a room id (404 for none).
 * The user receives only messages of rooms he is in, and never his own, as with the SDK.
 */
public class ChatRoomService {
    /** The SDK's code for "you are in the room's blacklist". */
    public static final int CODE_BLACKLISTED = 13003;

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Integer> enterErrors = new HashMap<>();

    private static class Room {
        final Map<String, ChatRoomMember> members = new LinkedHashMap<>();
        final List<ChatRoomMessage> messages = new ArrayList<>();
        final List<String> blacklist = new ArrayList<>();
        boolean entered;
    }

    public synchronized InvocationFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        String roomId = data == null ? null : data.getRoomId();
        String self = NIMClient.getService(AuthService.class).getAccount();
        int code = ResponseCode.RES_SUCCESS;
        if (TextUtils.isEmpty(roomId)) {
            code = 404;
        } else if (NIMClient.getStatus() != StatusCode.LOGINED || self == null) {
            code = ResponseCode.RES_EXCEPTION;
        } else if (room(roomId).blacklist.contains(self)) {
            code = CODE_BLACKLISTED;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            if (roomId != null) {
                enterErrors.put(roomId, code);
            }
            return new ResultFuture<>(code, null);
        }
        enterErrors.remove(roomId);
        Room room = room(roomId);
        ChatRoomMember member = new ChatRoomMember(roomId, self, data.getNick(), data.getAvatar(), data.getExtension());
        room.members.put(self, member);
        room.entered = true;
        observer().notifyStatus(new ChatRoomStatusChangeData(roomId, StatusCode.CONNECTING));
        observer().notifyStatus(new ChatRoomStatusChangeData(roomId, StatusCode.LOGINED));
        // Every member, the new one too, is told that he came in.
        deliver(roomId, notification(member, ChatRoomNotificationAttachment.Type.ChatRoomMemberIn));
        return new ResultFuture<>(ResponseCode.RES_SUCCESS, new EnterChatRoomResultData(roomId, member));
    }

    public synchronized void exitChatRoom(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.entered) {
            return;
        }
        room.entered = false;
        room.members.remove(NIMClient.getService(AuthService.class).getAccount());
    }

    public synchronized InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        Room room = message == null ? null : rooms.get(message.getSessionId());
        if (room == null || !room.entered) {
            if (message != null) {
                message.setStatus(MsgStatusEnum.fail);
            }
            return new ResultFuture<>(ResponseCode.RES_EXCEPTION, null);
        }
        message.setStatus(MsgStatusEnum.success);
        room.messages.add(message);
        return new ResultFuture<>(ResponseCode.RES_SUCCESS, null);
    }

    /** The code of the last failed enter into this room, 0 if it did not fail. */
    public synchronized int getEnterErrorCode(String roomId) {
        Integer code = roomId == null ? null : enterErrors.get(roomId);
        return code == null ? 0 : code;
    }

    /**
     * A message from another member arrives (what the server would push): it is kept and observed
     * if the user is in its room.
     */
    public synchronized void receive(ChatRoomMessage message) {
        Room room = rooms.get(message.getSessionId());
        if (room == null || !room.entered) {
            return;
        }
        deliver(message.getSessionId(), message);
    }

    /**
     * Stand-in only (for tests and the start command): another member (account, nick) of the room
     * says or does something there (speaks, sends a gift, follows the anchor ...). The room's
     * messages carry that in their remote extension, as the app's server fills it; the message
     * arrives if the user is in the room. memberIn is how another member comes in.
     */
    public ChatRoomMessage receive(String roomId, String account, String nick, Map<String, Object> extension) {
        ChatRoomMessageImpl message = new ChatRoomMessageImpl(roomId, account, MsgDirectionEnum.In, null);
        message.setFromNick(nick);
        message.setRemoteExtension(extension);
        receive(message);
        return message;
    }

    /** Another member comes in (his extension goes with the notification) or leaves. */
    public synchronized void memberIn(ChatRoomMember member) {
        room(member.getRoomId()).members.put(member.getAccount(), member);
        if (room(member.getRoomId()).entered) {
            deliver(member.getRoomId(), notification(member, ChatRoomNotificationAttachment.Type.ChatRoomMemberIn));
        }
    }

    public synchronized void memberOut(String roomId, String account) {
        ChatRoomMember member = room(roomId).members.remove(account);
        if (member != null && room(roomId).entered) {
            deliver(roomId, notification(member, ChatRoomNotificationAttachment.Type.ChatRoomMemberExit));
        }
    }

    /** The room's manager puts the user out; with blacklist he cannot come back. */
    public synchronized void kickOut(String roomId, boolean blacklist) {
        String self = NIMClient.getService(AuthService.class).getAccount();
        Room room = room(roomId);
        if (blacklist) {
            room.blacklist.add(self);
        }
        if (!room.entered) {
            return;
        }
        room.entered = false;
        room.members.remove(self);
        observer().notifyKickOut(new ChatRoomKickOutEvent(roomId, blacklist
                ? ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED
                : ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER));
    }

    public synchronized List<ChatRoomMember> getMembers(String roomId) {
        return new ArrayList<>(room(roomId).members.values());
    }

    public synchronized List<ChatRoomMessage> getMessages(String roomId) {
        return new ArrayList<>(room(roomId).messages);
    }

    private Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    private ChatRoomMessage notification(ChatRoomMember member, ChatRoomNotificationAttachment.Type type) {
        ChatRoomMessage message = new ChatRoomMessageImpl(member.getRoomId(), member.getAccount(), MsgDirectionEnum.In, null);
        message.setAttachment(new ChatRoomNotificationAttachment(type, member));
        return message;
    }

    private void deliver(String roomId, ChatRoomMessage message) {
        message.setStatus(MsgStatusEnum.success);
        room(roomId).messages.add(message);
        observer().notifyMessages(Collections.singletonList(message));
    }

    private static ChatRoomServiceObserver observer() {
        return NIMClient.getService(ChatRoomServiceObserver.class);
    }
}
