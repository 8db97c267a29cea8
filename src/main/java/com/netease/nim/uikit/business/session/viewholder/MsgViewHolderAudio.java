package com.netease.nim.uikit.business.session.viewholder;

/**
 * Voice messages: a bubble grows with the length of its clip up to this many seconds.
 */
public class MsgViewHolderAudio {
    public static final int MAX_AUDIO_TIME_SECOND = 120;
}
