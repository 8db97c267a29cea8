/*
 * Extends the emoji content message with the sweet-circle post being commented on, and reports
 * custom_sweet_circle_comment instead of its parent's type.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.message.model.MessageType;

/**
 * 对一条甜蜜圈动态的评论：评论内容之外带上那条动态。
 */
public class SweetCircleCommentAttachment extends BqmmAttachment {
    private SweetCircleDynamic dynamic;

    public SweetCircleCommentAttachment(BQMMContent content, SweetCircleDynamic dynamic) {
        // The comment content goes to the parent; the post is stored exactly as passed in,
        // including null.
        super(content);
        this.dynamic = dynamic;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_sweet_circle_comment;
    }

    public SweetCircleDynamic getDynamic() {
        return dynamic;
    }
}
