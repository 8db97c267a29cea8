package com.netease.nim.uikit.business.session.audio;

/**
 * Playback of audio messages: whether they go to the earpiece or the speaker.
 */
public class MessageAudioControl {
    private static MessageAudioControl instance;

    private boolean earPhoneModeEnable;

    public static synchronized MessageAudioControl getInstance() {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneModeEnable = enable;
    }

    public boolean isEarPhoneModeEnable() {
        return earPhoneModeEnable;
    }
}
