package com.zenroro.club.sv.message.model;

import com.zenroro.club.sv.message.custom.attachment.CustomAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * IM 自定义消息的类型（附件 json 里的 type 值）。
 */
public enum MessageType {
    unknown(0),
    custom_system_tips(1),          // 系统提示（会话 911）
    custom_gift(2),                 // 礼物
    custom_sweet_circle_gift(3);    // 甜蜜圈动态的礼物

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageType valueOf(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return unknown;
    }

    /**
     * 消息的自定义类型，非自定义消息为 unknown
     */
    public static MessageType typeOf(IMMessage message) {
        if (message != null && message.getAttachment() instanceof CustomAttachment) {
            return ((CustomAttachment) message.getAttachment()).getMessageType();
        }
        return unknown;
    }
}
