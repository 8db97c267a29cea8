/*
 * A profile-card message that carries only the uid of the user on the card, fixed at construction,
 * and reports custom_user_space.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 个人名片：名片上用户的 uid。
 */
public class UserSpaceAttachment extends CustomAttachment {
    private String uid;

    public UserSpaceAttachment(String uid) {
        this.uid = uid;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_user_space;
    }

    public String getUid() {
        return uid;
    }
}
