/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

import java.io.Serializable;

/** Another client of the same account answered the call (client type 1 Android, 4 Windows, 16 Web). */
public class AVChatOnlineAckEvent implements Serializable {
    private final long chatId;
    private final int clientType;
    private final AVChatEventType event;

    public AVChatOnlineAckEvent(long chatId, int clientType, AVChatEventType event) {
        this.chatId = chatId;
        this.clientType = clientType;
        this.event = event;
    }

    public long getChatId() {
        return chatId;
    }

    public int getClientType() {
        return clientType;
    }

    public AVChatEventType getEvent() {
        return event;
    }
}
