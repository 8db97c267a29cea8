/* Stand-in for the Qiniu PLDroid RTC streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.rtcstreaming;

public enum RTCAudioSource {
    MIC
}
