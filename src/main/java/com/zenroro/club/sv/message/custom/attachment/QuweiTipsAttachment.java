/*
 * A marker message with no data of its own; all it does is report custom_quwei_tips.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 会话中间的提示，点开输入框的趣味面板。
 */
public class QuweiTipsAttachment extends CustomAttachment {
    @Override
    public MessageType getMessageType() {
        return MessageType.custom_quwei_tips;
    }
}
