/*
 * Runs one shared camera capture and conference streaming session whose frames pass through a
 * face-beauty renderer. init stores the context weakly, builds the renderer, then configures and
 * starts the streaming manager. stopPreview, closeCamera and startPreview pause and resume
 * capture, and release stops and destroys the manager. The preview and draw callbacks share
 * latestFrame and frameCopy under frameLock: the preview callback stores each camera frame and
 * writes frameCopy back into it. The draw callback copies the stored frame into frameCopy and
 * renders it into the texture that is drawn.
 */
package com.zenroro.club.sv.mission;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import effect.beauty.render.FURenderer;
import effect.beauty.render.params.BeautyParams;

import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

public class MissionStreamer {
    private String TAG = "MissionStreamer";
    private static MissionStreamer instance;
    private WeakReference<Context> contextRef;
    private WeakReference<GLSurfaceView> surfaceRef;
    private RTCMediaStreamingManager streamingManager;
    private FURenderer furRenderer;
    /**
     * Set only when a renderer is actually built; releaseBeautyRender clears it but leaves
     * furRenderer in place.
     */
    private boolean furInitialized = false;
    /**
     * Most recent camera preview frame, written by the preview callback and read by the draw
     * callback; null until the first frame and again after each surface creation.
     */
    private byte[] latestFrame;
    /**
     * Allocated once at the size of the first stored frame and reused afterwards, so later frames
     * are expected to have that same length.
     */
    private byte[] frameCopy;
    private final Object frameLock = new Object();

    private MissionStreamer() {
    }

    /**
     * Prefers the third camera facing, then front, and returns back without checking it, so a
     * device with neither of the first two always gets back.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID pickCameraFacing() {
        CameraStreamingSetting.CAMERA_FACING_ID id = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;

        if (!CameraStreamingSetting.hasCameraFacing(id)) {
            id = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            if (!CameraStreamingSetting.hasCameraFacing(id))
                id = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
        return id;
    }

    /**
     * The unlocked null test skips the lock once the instance exists, and the second test inside
     * the lock stops two first callers from each building one.
     */
    public static MissionStreamer getInstance(){
        if(instance==null){
            synchronized (MissionStreamer.class){
                if(instance==null){
                    instance=new MissionStreamer();
                }
            }
        }
        return instance;
    }

    /**
     * Runs at most once while furInitialized is set; it reads contextRef, so init must assign that
     * before calling it.
     */
    private void initBeautyRender() {
        if (furInitialized) {
            return;
        }

        Log.d(TAG, "initFURender");
        if(!FURenderer.isLibraryLoaded()){
            FURenderer.initLibrary(contextRef.get());
        }
        if(null==furRenderer){
            FURenderer.Builder builder = new FURenderer.Builder(contextRef.get());
            builder.setInputMode(1);
            builder.setOutputMode(1);
            builder.setBeautyParams(BeautyParams.create(1));
            builder.setFaceDetection(true);
            furRenderer = builder.build();
            furInitialized = true;
        }
    }

    /**
     * Each call builds a new manager from the camera setting, conference options and profile,
     * installs the frame callbacks and starts capture, replacing any manager stored before.
     */
    private void startStreaming(GLSurfaceView surface) {
        surfaceRef = new WeakReference<>(surface);
        CameraStreamingSetting.CAMERA_FACING_ID cameraFacing = pickCameraFacing();

        CameraStreamingSetting setting = new CameraStreamingSetting();
        setting.setCameraFacingId(cameraFacing)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setFocusMode("continuous-picture")
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setBuiltInFaceBeautyEnabled(false)
                .setPreviewAdaptToEncodingSize(false);

        streamingManager = new RTCMediaStreamingManager(contextRef.get(),
                surfaceRef.get(), AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        streamingManager.setDebugLoggingEnabled(false);

        RTCConferenceOptions options = new RTCConferenceOptions();
        options.setVideoEncodingSizeRatio(RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9);
        options.setVideoEncodingSizeLevel(1);
        // Bounds of 500*1024 and 800*1024, that is 512000 and 819200, the same range given to the
        // profile's adaptive bitrate below.
        options.setVideoBitrateRange(500 * 1024, 800 * 1024);
        options.setVideoEncodingFps(25);
        options.setHWCodecEnabled(true);
        options.setStreamStatsInterval(500);
        options.setVideoEncodingOrientation(RTCConferenceOptions.VIDEO_ENCODING_ORIENTATION.PORT);
        streamingManager.setConferenceOptions(options);

        StreamingProfile streamingProfile = new StreamingProfile();
        streamingProfile.setVideoQuality(11)
                .setAudioQuality(10)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                .setFpsControllerEnable(true)
                .setQuicEnable(false)
                .setYuvFilterMode(StreamingProfile.YuvFilterMode.Linear)
                .setPictureStreamingResourceId(R.drawable.room_loading)
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000))
                .setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto)
                .setVideoAdaptiveBitrateRange(500 * 1024, 800 * 1024);

        // Audio uses 44100 Hz and 48*1024 = 49152; video uses 25 fps, matching the conference
        // options, and 1024*1000 = 1024000.
        StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100,48 * 1024);
        StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(25,1024 * 1000, 75, StreamingProfile.H264Profile.MAIN);
        streamingProfile.setAVProfile(new StreamingProfile.AVProfile(vProfile, aProfile));

        streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
        // Sized from the conference options computed above, so both encoders work from the same
        // dimensions.
        streamingProfile.setPreferredVideoEncodingSize(options.getVideoEncodingHeight(), options.getVideoEncodingWidth());

        streamingManager.prepare(setting, null, streamingProfile);
        streamingManager.setSurfaceTextureCallback(new SurfaceTextureCallback() {
            @Override
            public void onSurfaceCreated() {
                if (furRenderer != null) {
                    furRenderer.onSurfaceCreated();
                }
                // Dropping the stored frame makes draws return the camera texture unchanged until
                // a fresh preview frame arrives, which is then allocated at its own length.
                synchronized (frameLock) {
                    latestFrame = null;
                }
            }

            @Override
            public void onSurfaceChanged(int i, int i1) {

            }

            @Override
            public void onSurfaceDestroyed() {
                if (furRenderer != null) {
                    furRenderer.onSurfaceDestroyed();
                }
            }

            @Override
            public int onDrawFrame(int texId, int texWidth, int texHeight, float[] floats) {
                // With no renderer, or no preview frame stored yet, the camera texture is returned
                // as it came in.
                if (furRenderer == null) {
                    return texId;
                }
                synchronized (frameLock) {
                    if (latestFrame == null) {
                        return texId;
                    }

                    // Allocated on the first render only; for example a first frame of 1382400
                    // bytes fixes frameCopy at that size for all later copies.
                    if (frameCopy == null) {
                        frameCopy = new byte[latestFrame.length];
                    }
                    System.nanoTime();
                    // The renderer works on a snapshot, so latestFrame itself is never handed
                    // to it.
                    System.arraycopy(latestFrame, 0, frameCopy, 0, latestFrame.length);

                    // Rendering inside the lock keeps the preview callback from reading frameCopy
                    // while the renderer is using it.
                    texId = furRenderer.renderFrame(frameCopy, texWidth, texHeight, 2);
                }
                System.nanoTime();



                return texId;
            }
        });

        streamingManager.setStreamingPreviewCallback(new StreamingPreviewCallback() {
            @Override
            public boolean onPreviewFrame(byte[] bytes, int width, int height, int rotatedWidth, int rotatedHeight, long tsInNanoTime) {
                if (furRenderer == null) {
                    return true;
                }
                synchronized (frameLock) {
                    if (latestFrame == null) {
                        latestFrame = new byte[bytes.length];
                    }
                    // Copies bytes.length bytes into the buffer sized by the first frame, so a
                    // frame longer than that one cannot fit.
                    System.arraycopy(bytes, 0, latestFrame, 0, bytes.length);

                    // Hand the processed frame back to the streamer
                    if (frameCopy != null) {
                        // Before the first draw, frameCopy is null and the camera bytes are left
                        // exactly as captured.
                        System.arraycopy(frameCopy, 0, bytes, 0, frameCopy.length);
                    }
                }


                return true;
            }

        });

        streamingManager.startCapture();

    }

    /**
     * Only resets the flag; the renderer object stays, so the next initBeautyRender finds it
     * non-null and reuses it instead of building another.
     */
    private void releaseBeautyRender() {
                Log.d(TAG, "onFURelease");
        furInitialized = false;
    }

    public FURenderer getBeautyManager() {
        return furRenderer;
    }

    /**
     * Must run before startPreview or release, which use the manager without checking it for null.
     */
    public void init(Context context, GLSurfaceView surfaceView) {
        contextRef=new WeakReference<Context>(context);
        initBeautyRender();
        startStreaming(surfaceView);
    }

    public void release() {
        streamingManager.stopCapture();
        streamingManager.destroy();
        releaseBeautyRender();

    }

    /**
     * Stops capture only and keeps the manager, so startPreview can restart it. closeCamera
     * does exactly the same.
     */
    public void stopPreview() {
        if (streamingManager != null) {
            streamingManager.stopCapture();
        }
    }

    public void closeCamera() {
        if (streamingManager != null) {
            streamingManager.stopCapture();
        }
    }

    /**
     * Resumes capture on the existing manager after stopPreview or closeCamera.
     */
    public void startPreview() {
        streamingManager.startCapture();
    }

}
