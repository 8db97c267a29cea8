/* Stand-in for the Qiniu PLDroid camera streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.streaming;

public interface StreamingPreviewCallback {
    boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long tsInNanoTime);
}
