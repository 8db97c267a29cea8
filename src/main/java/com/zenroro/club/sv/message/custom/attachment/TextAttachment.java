/*
 * A burn-after-reading text message: the text, plus the start time and destroy time handed to the
 * parent, reported as custom_text.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 阅后即焚的文字：内容。
 */
public class TextAttachment extends BurnAfterReadingAttachment {
    private String content;

    public TextAttachment(String content, long startTime, int destroyTime) {
        super(startTime, destroyTime);
        this.content = content;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_text;
    }

    public String getContent() {
        return content;
    }
}
