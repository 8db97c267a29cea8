/* Stand-in for the NetEase RTC SDK (not served here): plain in-memory video frames, no device. */
package com.netease.nrtc.sdk.common;

/** The rotations that come with a frame handed to a video frame filter. */
public class VideoFilterParameter {
    public int frameRotation;
    public int displayRotation;

    public VideoFilterParameter(int frameRotation, int displayRotation) {
        this.frameRotation = frameRotation;
        this.displayRotation = displayRotation;
    }
}
