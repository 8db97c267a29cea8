/* Stand-in for the Qiniu PLDroid RTC streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.rtcstreaming;

/** Binds a remote member's video to a view. */
public class RTCVideoWindow {
    private final RTCSurfaceView surfaceView;

    public RTCVideoWindow(RTCSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public RTCSurfaceView getSurfaceView() {
        return surfaceView;
    }
}
