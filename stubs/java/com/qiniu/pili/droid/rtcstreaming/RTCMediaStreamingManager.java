/* Stand-in for the Qiniu PLDroid RTC streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.rtcstreaming;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture and conference without a server: prepare keeps the settings, startCapture opens a camera
 * only when the device lists one and the camera permission is granted (returns false otherwise),
 * finds no microphone for an audio-only capture (AUDIO_RECORDING_FAIL), and startConference fails
 * with ERROR_CONNECT as when the RTC server cannot be reached. Callbacks come on the main
 * thread.
 */
public class RTCMediaStreamingManager {
    /** The conference server could not be reached. */
    public static final int ERROR_CONNECT = -1;

    private static boolean initialized;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final GLSurfaceView previewView;
    private final AVCodecType codecType;
    private final List<RTCVideoWindow> remoteWindows = new ArrayList<>();
    private RTCConferenceStateChangedListener conferenceStateListener;
    private RTCUserEventListener userEventListener;
    private RTCStreamStatsCallback statsCallback;
    private RTCConferenceOptions conferenceOptions;
    private SurfaceTextureCallback surfaceTextureCallback;
    private StreamingPreviewCallback previewCallback;
    private CameraStreamingSetting cameraSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    private StreamingProfile profile;
    private boolean debugLogging;
    private boolean prepared;
    private boolean capturing;
    private boolean conferenceStarted;
    private boolean muted;
    private boolean destroyed;

    /** Loads the SDK once per process; logLevel is kept by the real SDK only. */
    public static void init(Context context, int logLevel) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public RTCMediaStreamingManager(Context context, AVCodecType codecType) {
        this(context, null, codecType);
    }

    public RTCMediaStreamingManager(Context context, GLSurfaceView previewView, AVCodecType codecType) {
        this.context = context;
        this.previewView = previewView;
        this.codecType = codecType;
    }

    public void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        this.conferenceStateListener = listener;
    }

    public void setUserEventListener(RTCUserEventListener listener) {
        this.userEventListener = listener;
    }

    public void setDebugLoggingEnabled(boolean enabled) {
        this.debugLogging = enabled;
    }

    public void setRTCStreamStatsCallback(RTCStreamStatsCallback callback) {
        this.statsCallback = callback;
    }

    public void setConferenceOptions(RTCConferenceOptions options) {
        this.conferenceOptions = options;
    }

    public void addRemoteWindow(RTCVideoWindow window) {
        remoteWindows.add(window);
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        this.surfaceTextureCallback = callback;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        this.previewCallback = callback;
    }

    /** Audio only (a viewer's link mic). */
    public boolean prepare(MicrophoneStreamingSetting microphoneSetting) {
        this.microphoneSetting = microphoneSetting;
        prepared = true;
        return true;
    }

    /** Camera and microphone (an anchor's push). */
    public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting, StreamingProfile profile) {
        this.cameraSetting = cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.profile = profile;
        prepared = true;
        return true;
    }

    /**
     * A camera capture starts when the device has a camera the app may open (frames go nowhere).
     * There is no microphone: an audio-only capture tells the conference listener that recording
     * failed, as the SDK does when the microphone won't open.
     */
    public boolean startCapture() {
        capturing = false;
        if (!prepared || destroyed) {
            return false;
        }
        if (cameraSetting == null) {
            notifyState(RTCConferenceState.AUDIO_RECORDING_FAIL, 0);
            return false;
        }
        capturing = Camera.getNumberOfCameras() > 0 && context != null
                && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        return capturing;
    }

    public void stopCapture() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }

    /** No RTC server answers: the callback hears that the conference could not start. */
    public boolean startConference(String userId, String roomName, String roomToken, final RTCStartConferenceCallback callback) {
        conferenceStarted = false;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStartConferenceFailed(ERROR_CONNECT);
                }
            });
        }
        return true;
    }

    public void stopConference() {
        conferenceStarted = false;
    }

    public boolean isConferenceStarted() {
        return conferenceStarted;
    }

    public boolean mute(RTCAudioSource source) {
        muted = true;
        return true;
    }

    public boolean unMute(RTCAudioSource source) {
        muted = false;
        return true;
    }

    public boolean isMuted() {
        return muted;
    }

    public void destroy() {
        destroyed = true;
        capturing = false;
        conferenceStarted = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyState(final RTCConferenceState state, final int extra) {
        final RTCConferenceStateChangedListener listener = conferenceStateListener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConferenceStateChanged(state, extra);
            }
        });
    }
}
