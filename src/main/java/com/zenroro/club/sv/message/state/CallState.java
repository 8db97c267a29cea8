/*
 * The states a call moves through, from ringing to connecting to talking. The two helpers sort
 * every state into the audio screen, the video screen, or neither.
 */
package com.zenroro.club.sv.message.state;

/**
 * 一通音视频通话所处的状态，通话界面、控制器、悬浮窗缓存和通话服务共用这一个类型。
 */
public enum CallState {
    INVALID,                    // 无通话
    OUTGOING_AUDIO_CALLING,     // 语音去电，等待对方接听
    INCOMING_AUDIO_CALLING,     // 语音来电
    OUTGOING_VIDEO_CALLING,     // 视频去电，等待对方接听
    INCOMING_VIDEO_CALLING,     // 视频来电
    AUDIO_CONNECTING,           // 已接听语音，正在连接
    VIDEO_CONNECTING,           // 已接听视频，正在连接
    AUDIO,                      // 语音通话中
    VIDEO,                      // 视频通话中
    INCOMING_AUDIO_TO_VIDEO;    // 语音通话中对方邀请切换到视频

    /**
     * 由语音界面展示的状态
     */
    public static boolean isAudioMode(CallState state) {
        // INCOMING_AUDIO_TO_VIDEO counts as audio, because the call is still on the audio screen
        // while the switch request waits.
        return state == OUTGOING_AUDIO_CALLING || state == INCOMING_AUDIO_CALLING
                || state == AUDIO_CONNECTING || state == AUDIO || state == INCOMING_AUDIO_TO_VIDEO;
    }

    /**
     * 由视频界面展示的状态
     */
    public static boolean isVideoMode(CallState state) {
        // INVALID and INCOMING_AUDIO_TO_VIDEO return false here; INVALID is also false in
        // isAudioMode.
        return state == OUTGOING_VIDEO_CALLING || state == INCOMING_VIDEO_CALLING
                || state == VIDEO_CONNECTING || state == VIDEO;
    }
}
