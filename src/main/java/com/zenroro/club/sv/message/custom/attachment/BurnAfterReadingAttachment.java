/*
 * Holds a start time and a destroy time for subclasses. It does not implement getMessageType, so
 * each concrete subclass still names its own type. destroyTime is the only field with a setter.
 */
package com.zenroro.club.sv.message.custom.attachment;

/**
 * 阅后即焚的附件：发出时间（服务器时间，ms）和可看的秒数，0 为已销毁。
 */
public abstract class BurnAfterReadingAttachment extends CustomAttachment {
    private long startTime;
    private int destroyTime;

    protected BurnAfterReadingAttachment(long startTime, int destroyTime) {
        this.startTime = startTime;
        this.destroyTime = destroyTime;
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
