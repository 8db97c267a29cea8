/*
 * Call invitation message. Gson writes type and text under "data", and parse maps custom_call back
 * to this class. type is a plain int, and only 3 and 4 are described.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 通话邀请：type 3 语音、4 视频，text 为气泡里的文字。
 */
public class CallAttachment extends CustomAttachment {
    private int type;
    private String text;

    public CallAttachment(int type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_call;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
