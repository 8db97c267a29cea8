/* Stand-in for the Qiniu PLDroid camera streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.streaming;

import android.media.MediaRecorder;

/** Which audio source the microphone records from. */
public class MicrophoneStreamingSetting {
    private int audioSource = MediaRecorder.AudioSource.MIC;

    public MicrophoneStreamingSetting setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }
}
