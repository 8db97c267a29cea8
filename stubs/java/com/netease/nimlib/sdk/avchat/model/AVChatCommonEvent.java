/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

/** A call event of the peer, e.g. its hang-up. */
public class AVChatCommonEvent implements Serializable {
    private final long chatId;
    private final String account;
    private final long timeTag;

    public AVChatCommonEvent(long chatId, String account, long timeTag) {
        this.chatId = chatId;
        this.account = account;
        this.timeTag = timeTag;
    }

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }

    public long getTimeTag() {
        return timeTag;
    }

    @Override
    public String toString() {
        return "AVChatCommonEvent{chatId=" + chatId + ", account=" + account + ", timeTag=" + timeTag + "}";
    }
}
