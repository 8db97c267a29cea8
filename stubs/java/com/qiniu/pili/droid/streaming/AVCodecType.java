/* Stand-in for the Qiniu PLDroid camera streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC, HW_VIDEO_WITH_HW_AUDIO_CODEC, SW_AUDIO_CODEC, HW_AUDIO_CODEC
}
