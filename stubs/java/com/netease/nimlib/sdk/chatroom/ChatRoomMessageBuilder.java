/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageImpl;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        String self = NIMClient.getService(AuthService.class).getAccount();
        ChatRoomMessage message = new ChatRoomMessageImpl(roomId, self, MsgDirectionEnum.Out, null);
        message.setAttachment(attachment);
        return message;
    }
}
