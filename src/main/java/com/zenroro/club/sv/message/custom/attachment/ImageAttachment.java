/*
 * A burn-after-reading picture message that adds a local file path to the start and destroy times
 * passed to its parent, and reports custom_image.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 阅后即焚的图片：本地路径。
 */
public class ImageAttachment extends BurnAfterReadingAttachment {
    private String path;

    public ImageAttachment(String path, long startTime, int destroyTime) {
        super(startTime, destroyTime);
        this.path = path;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_image;
    }

    public String getPath() {
        return path;
    }
}
