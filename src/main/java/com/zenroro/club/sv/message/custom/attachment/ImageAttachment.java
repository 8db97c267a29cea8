package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 阅后即焚的图片：本地路径、发出时间（服务器时间，ms）和可看的秒数，0 为已销毁。
 */
public class ImageAttachment extends CustomAttachment {
    private String path;
    private long startTime;
    private int destroyTime;

    public ImageAttachment(String path, long startTime, int destroyTime) {
        this.path = path;
        this.startTime = startTime;
        this.destroyTime = destroyTime;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_image;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDestroyTime() {
        return destroyTime;
    }

    public void setDestroyTime(int destroyTime) {
        this.destroyTime = destroyTime;
    }
}
