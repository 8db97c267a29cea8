/*
 * Data of a voice message. CustomAttachment.toJson serialises these fields through Gson, and parse
 * rebuilds them under custom_audio. burnSeconds is the only field with a setter.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 阅后即焚的语音：本地路径、时长（ms）、发出时间（服务器时间，ms）和可听的秒数，0 为已销毁。
 */
public class AudioAttachment2 extends CustomAttachment {
    private String path;
    private long duration;
    /**
     * duration and sendTime are in milliseconds, while burnSeconds counts seconds.
     */
    private long sendTime;
    private int burnSeconds;

    public AudioAttachment2(String path, long duration, long sendTime, int burnSeconds) {
        this.path = path;
        this.duration = duration;
        this.sendTime = sendTime;
        this.burnSeconds = burnSeconds;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_audio;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getBurnSeconds() {
        return burnSeconds;
    }

    public void setBurnSeconds(int burnSeconds) {
        this.burnSeconds = burnSeconds;
    }
}
