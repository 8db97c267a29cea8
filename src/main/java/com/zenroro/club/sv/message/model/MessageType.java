/*
 * The custom message types, each paired with the int used as its type value. valueOf(int) maps an
 * int back to a constant, and typeOf reads the type from an IM message's attachment. Both fall
 * back to unknown rather than returning null.
 */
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
    custom_sweet_circle_gift(3),    // 甜蜜圈动态的礼物
    custom_text(4),                 // 阅后即焚文字
    custom_image(5),                // 阅后即焚图片
    custom_audio(6),                // 阅后即焚语音
    custom_call(7),                 // 通话邀请
    custom_bqmm(8),                 // 表情
    custom_topic(9),                // 趣味话题
    custom_truth(10),               // 真心话
    custom_user_space(11),          // 个人名片
    custom_sweet_circle_comment(12),// 甜蜜圈动态的评论
    custom_quwei_tips(13);          // 打开趣味面板的提示

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A linear search over all the constants. Any value with no match, such as 14 or -1, gives
     * unknown. This overloads the enum's built-in valueOf(String).
     */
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
        // A null message, or one whose attachment is not a CustomAttachment (for example a plain
        // text message), gives unknown, the same result as UnsupportedAttachment.
        if (message != null && message.getAttachment() instanceof CustomAttachment) {
            return ((CustomAttachment) message.getAttachment()).getMessageType();
        }
        return unknown;
    }
}
