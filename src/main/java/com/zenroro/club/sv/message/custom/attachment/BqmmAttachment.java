/*
 * Wraps one BQMMContent. toJson writes its fields under "data", and parse maps custom_bqmm back to
 * this class.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.message.model.MessageType;

/**
 * 表情消息：表情、GIF 或带表情的文字。
 */
public class BqmmAttachment extends CustomAttachment {
    private BQMMContent content;

    public BqmmAttachment(BQMMContent content) {
        this.content = content;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_bqmm;
    }

    public BQMMContent getContent() {
        return content;
    }
}
