/*
 * Used for custom messages whose type this build does not know; it carries no data and reports
 * unknown.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 本版本不认识的自定义消息。
 */
public class UnsupportedAttachment extends CustomAttachment {
    @Override
    public MessageType getMessageType() {
        return MessageType.unknown;
    }
}
