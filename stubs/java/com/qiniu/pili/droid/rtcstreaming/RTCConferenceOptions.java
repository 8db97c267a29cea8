/* Stand-in for the Qiniu PLDroid RTC streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.rtcstreaming;

/** Encoding options of a conference, kept as set; the encoding size follows ratio and level. */
public class RTCConferenceOptions {
    public enum VIDEO_ENCODING_SIZE_RATIO {
        RATIO_4_3, RATIO_16_9
    }

    public enum VIDEO_ENCODING_ORIENTATION {
        PORT, LAND
    }

    private static final int[] LEVEL_HEIGHTS = {240, 368, 480, 544, 720};

    private boolean hwCodecEnabled;
    private VIDEO_ENCODING_SIZE_RATIO sizeRatio = VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9;
    private int sizeLevel = 0;
    private int minBitrate;
    private int maxBitrate;
    private int fps = 20;
    private int statsInterval;
    private VIDEO_ENCODING_ORIENTATION orientation = VIDEO_ENCODING_ORIENTATION.PORT;

    public RTCConferenceOptions setHWCodecEnabled(boolean enabled) {
        this.hwCodecEnabled = enabled;
        return this;
    }

    public boolean isHWCodecEnabled() {
        return hwCodecEnabled;
    }

    public RTCConferenceOptions setVideoEncodingSizeRatio(VIDEO_ENCODING_SIZE_RATIO ratio) {
        this.sizeRatio = ratio;
        return this;
    }

    public RTCConferenceOptions setVideoEncodingSizeLevel(int level) {
        this.sizeLevel = Math.max(0, Math.min(level, LEVEL_HEIGHTS.length - 1));
        return this;
    }

    public RTCConferenceOptions setVideoBitrateRange(int min, int max) {
        this.minBitrate = min;
        this.maxBitrate = max;
        return this;
    }

    public RTCConferenceOptions setVideoEncodingFps(int fps) {
        this.fps = fps;
        return this;
    }

    public RTCConferenceOptions setStreamStatsInterval(int intervalMs) {
        this.statsInterval = intervalMs;
        return this;
    }

    public RTCConferenceOptions setVideoEncodingOrientation(VIDEO_ENCODING_ORIENTATION orientation) {
        this.orientation = orientation;
        return this;
    }

    /** The short side, e.g. 368 at level 1. */
    public int getVideoEncodingHeight() {
        return LEVEL_HEIGHTS[sizeLevel];
    }

    /** The long side: the short side times 16/9 or 4/3, rounded to a multiple of 16. */
    public int getVideoEncodingWidth() {
        int h = getVideoEncodingHeight();
        int w = sizeRatio == VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9 ? h * 16 / 9 : h * 4 / 3;
        return (w + 15) / 16 * 16;
    }
}
