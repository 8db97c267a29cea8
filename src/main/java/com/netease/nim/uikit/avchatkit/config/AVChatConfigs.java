/*
 * Holds three recording settings fixed at construction and writes them into a new
 * AVChatParameters, under the SDK's server-recording keys, on each getAvChatParameters call.
 */
package com.netease.nim.uikit.avchatkit.config;

import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

/**
 * 一通音视频通话的参数：服务器端是否录制视频、音频，以及录制模式。
 */
public class AVChatConfigs {
    private final boolean videoRecord;
    private final boolean audioRecord;
    private final int recordMode;

    public AVChatConfigs() {
        // Default: no server video or audio recording, mode 0.
        this(false, false, 0);
    }

    public AVChatConfigs(boolean videoRecord, boolean audioRecord, int recordMode) {
        this.videoRecord = videoRecord;
        this.audioRecord = audioRecord;
        this.recordMode = recordMode;
    }

    public AVChatParameters getAvChatParameters() {
        // A new object each call, so a caller's changes never reach later calls.
        AVChatParameters parameters = new AVChatParameters();
        parameters.set(AVChatParameters.KEY_SERVER_VIDEO_RECORD, videoRecord);
        parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, audioRecord);
        parameters.set(AVChatParameters.KEY_SERVER_RECORD_MODE, recordMode);
        return parameters;
    }
}
