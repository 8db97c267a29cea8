/*
 * Stand-in for the NetEase NIS live-face check SDK (not served here). It needs a camera and the
 * vendor's engine, neither of which is present: without a front or back camera the detection
 * reports an error, and with one it cannot recognise a face, so it runs out of time. Detection
 * never passes. Callbacks arrive on the main thread.
 */
package com.netease.nis.alivedetected;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AliveDetector {
    /** Error code reported when no camera can be opened. */
    public static final int ERROR_CAMERA_UNAVAILABLE = 1001;
    /** Error code reported when startDetect runs before init. */
    public static final int ERROR_NOT_INITIALIZED = 1002;

    private static AliveDetector instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private NISCameraPreview preview;
    private String businessId;
    private DetectedListener listener;
    private int sensitivity;
    private long timeOut = 30 * 1000L;
    private boolean detecting;

    public static synchronized AliveDetector getInstance() {
        if (instance == null) {
            instance = new AliveDetector();
        }
        return instance;
    }

    public void init(Context context, NISCameraPreview preview, String businessId) {
        this.context = context.getApplicationContext();
        this.preview = preview;
        this.businessId = businessId;
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public void startDetect() {
        handler.removeCallbacksAndMessages(null);
        detecting = true;
        if (context == null || preview == null) {
            post(() -> {
                listener.onReady(false);
                detecting = false;
                listener.onError(ERROR_NOT_INITIALIZED, "检测引擎未初始化", "");
            });
            return;
        }
        PackageManager pm = context.getPackageManager();
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasCamera) {
            post(() -> {
                listener.onReady(false);
                detecting = false;
                listener.onError(ERROR_CAMERA_UNAVAILABLE, "无法打开摄像头", "");
            });
            return;
        }
        // A camera is there but no face engine: the user is asked to look ahead until time runs out.
        post(() -> {
            listener.onReady(true);
            listener.onActionCommands(new ActionType[]{ActionType.ACTION_STRAIGHT_AHEAD});
            listener.onStateTipChanged(ActionType.ACTION_STRAIGHT_AHEAD, ActionType.ACTION_STRAIGHT_AHEAD.getActionTip());
        });
        handler.postDelayed(() -> {
            if (detecting && listener != null) {
                detecting = false;
                listener.onOverTime();
            }
        }, timeOut);
    }

    public void stopDetect() {
        detecting = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final Runnable callback) {
        handler.post(() -> {
            if (detecting && listener != null) {
                callback.run();
            }
        });
    }
}
