package com.zenroro.club.sv.util.device;

import android.content.Context;
import android.hardware.Camera;

/**
 * Whether a camera can be opened now (before runtime permissions a refused or disabled camera
 * only shows when it is opened).
 */
public class CameraUtil {

    public static boolean isAvailable(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
