package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A user's voice introduction: where the clip is served and how long it plays, in milliseconds.
 */
public class VoiceShowInfo implements Serializable {
    private String url;
    private int duration;

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}
