/* Stand-in for the Qiniu PLDroid RTC streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.rtcstreaming;

public enum RTCConferenceState {
    READY, RECONNECTING, RECONNECTED, AUDIO_PUBLISH_FAILED, AUDIO_PUBLISH_SUCCESS, RECONNECT_FAIL,
    USER_JOINED_AGAIN, USER_KICKOUT_BY_HOST, AUDIO_RECORDING_FAIL
}
