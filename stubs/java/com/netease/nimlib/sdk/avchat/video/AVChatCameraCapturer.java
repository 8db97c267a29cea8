/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.video;

import android.hardware.Camera;

/** The camera capturer. It opens no camera; switching needs two cameras on the device. */
public class AVChatCameraCapturer {
    private boolean frontFacing;

    AVChatCameraCapturer(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    /** 0 when switched, -1 when the device has fewer than two cameras. */
    public int switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return -1;
        }
        frontFacing = !frontFacing;
        return 0;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }
}
