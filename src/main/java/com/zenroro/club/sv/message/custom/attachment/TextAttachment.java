package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 阅后即焚的文字：内容、发出时间（服务器时间，ms）和可看的秒数，0 为已销毁。
 */
public class TextAttachment extends CustomAttachment {
    private String content;
    private long startTime;
    private int destroyTime;

    public TextAttachment(String content, long startTime, int destroyTime) {
        this.content = content;
        this.startTime = startTime;
        this.destroyTime = destroyTime;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_text;
    }

    public String getContent() {
        return content;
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
