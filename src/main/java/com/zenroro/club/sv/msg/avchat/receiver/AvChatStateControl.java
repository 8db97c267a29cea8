/*
 * Keeps one shared controller for calls: the current call-state listener, a one-shot snapshot
 * listener, a window-mode flag and a beauty renderer with its level. The observer field is an
 * anonymous AvChatObserverAdapter. registerObserver attaches it to AVChatManager, and it then
 * relays call events to the listener and runs each captured video frame through the renderer. The
 * expected order is initBeauty, then registerObserver(true), and at the end
 * registerObserver(false) or reset. While windowMode is true, teardown through
 * registerObserver(false) and destroyBeauty is skipped, so the renderer and observer survive.
 * rotationCounter and buffersNeeded are shared between the public setters and the frame filter.
 */
package com.zenroro.club.sv.msg.avchat.receiver;

import android.content.Context;
import android.util.Log;

import com.zenroro.club.sv.common.utils.LogUtil2;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import face.beauty.render.BeautyRenderer;
import face.beauty.render.params.BeautyParams;

import java.util.Locale;

public class AvChatStateControl {

    public interface SnapshotListener {
        void onTakeSnapshotResult(String account, boolean success, String file);
    }

    public interface CallStateListener {
        //对方加入房间
        void onUserJoined(String account);

        //对方离开房间
        void onUserLeave(String account, int event);

        //自己加入房间
        void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

        //连接建立，开始通话 1v1
        void onCallEstablished();

    }

    private static AvChatStateControl instance;

    private CallStateListener listener;

    private SnapshotListener snapshotListener;

    private boolean windowMode = false;

    private BeautyRenderer renderer;

    private int beautyLevel = 1;

    private AvChatStateControl() {
    }

    /**
     * Lazy double-checked creation under the class lock. The same instance is returned for the
     * life of the process.
     */
    public static AvChatStateControl getInstance() {
        if (instance == null) {
            synchronized (AvChatStateControl.class) {
                if (instance == null) {
                    instance = new AvChatStateControl();
                }
            }
        }

        return instance;
    }

    public BeautyRenderer getRenderer() {
        return renderer;
    }

    public void initBeauty(Context context) {

        LogUtil2.getInstance().error("AVChatStateControl", "initBeauty-->isWindow:" + windowMode + ",mFURenderer:" + renderer);
        // In window mode an existing renderer is kept and reused. Otherwise a new renderer is
        // built and started from the stored beautyLevel, with camera index 1 and tracking enabled.
        // buffersNeeded is set so the next frame sizes its buffers again.
        if (!windowMode || renderer == null) {
            BeautyRenderer.initSdk(context);
            buffersNeeded = true;
            BeautyRenderer.Builder builder = new BeautyRenderer.Builder(context);
            builder.setCameraIndex(1);
            builder.setBeautyLevel(beautyLevel);
            builder.setBeautyParams(BeautyParams.forLevel(beautyLevel));
            builder.setTrackingEnabled(true);
            builder.setErrorListener(new BeautyRenderer.ErrorListener() {
                @Override
                public void onError(int errCode, String errMsg) {
                    Log.d("kai----code:", errCode + "   message:" + errMsg);
                }
            });
            builder.setStatusListener(new BeautyRenderer.StatusListener() {
                @Override
                public void onValueChanged(double xPos, double yPos) {
                    String.format(Locale.getDefault(), "%.2f", xPos);
                }
            });
            renderer = builder.build();
            renderer.start();
        }
    }

    /**
     * Stores the level for the next renderer and applies it to the current one, if any.
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;
        if (renderer != null) {
            renderer.setBeautyLevel(level, BeautyParams.forLevel(level));
            rotationCounter = 5;
        }
    }

    public void reset(){
        // windowMode is cleared first, because registerObserver(false) and destroyBeauty do
        // nothing while it is true. After registerObserver has destroyed the renderer, the second
        // destroyBeauty finds it null and does nothing.
        windowMode = false;
        setCallListener(null);
        registerObserver(false,null);
        destroyBeauty();
    }

    public void destroyBeauty() {
        LogUtil2.getInstance().error("AVChatStateControl", "onDestroyBeauty-->isWindow:" + windowMode + ",mFURenderer:" + renderer);
        if (!windowMode && renderer != null) {
            // The renderer's current level is saved before release, so the next initBeauty starts
            // at the same level.
            beautyLevel = renderer.getBeautyLevel();
            renderer.release();
            renderer = null;
        }
    }

    public void registerObserver(boolean register, CallStateListener listener) {
        LogUtil2.getInstance().error("AVChatStateControl", "registerObserver-->isWindow:" + windowMode + ",register:" + register + ",listener:" + listener);
        // Registering replaces the listener, which may be null. Unregistering in window mode is a
        // no-op, leaving the listener, observer and renderer in place.
        if (register) {
            setCallListener(listener);
            AVChatManager.getInstance().observeAVChatState(avChatObserver, true);
        } else {
            if (!windowMode) {
                setCallListener(null);
                AVChatManager.getInstance().observeAVChatState(avChatObserver, false);
                destroyBeauty();
            }
        }
    }

    public void setCallListener(CallStateListener listener) {
        this.listener = listener;
    }

    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    /**
     * After a camera switch (result 0) the next frames pass through unprocessed, as after a
     * rotation change, and the frame buffers are sized again for the other camera.
     */
    public void onCameraSwitched(int result) {
        if (result == 0) {
            rotationCounter = 5;
            buffersNeeded = true;
        }
    }

    public void setWindowMode(boolean windowMode) {
        this.windowMode = windowMode;
    }

    // Frames still passed through unprocessed after a rotation or beauty level change
    private int rotationCounter;

    /**
     * Starts true, so the first filtered frame always allocates buffers.
     */
    private boolean buffersNeeded = true;

    private AvChatObserverAdapter avChatObserver = new AvChatObserverAdapter() {
        // cameraIndex and channelReady are read and written only inside the lock in onDeviceEvent.
        private int cameraIndex = 1;
        // Starts at 90. A first frame with another frameRotation counts as a rotation change when
        // a renderer exists.
        private int lastFrameRotation = 90;

        private byte[] yuvBuffer;
        private byte[] outBuffer;


        private final Object lock = new Object();

        private boolean channelReady;

        @Override
        public void onUserJoined(String account) {
            if (listener != null) {
                listener.onUserJoined(account);
            }
        }

        @Override
        public void onUserLeave(String account, int event) {
            if (listener != null) {
                listener.onUserLeave(account, event);
            }
        }

        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
            if (listener != null) {
                listener.onJoinedChannel(code, audioFile, videoFile, elapsed);
            }
        }

        @Override
        public void onDeviceEvent(int code, String desc) {
            synchronized (lock) {
                // Code 1110 arms the flag. A later 1005 while armed flips cameraIndex between 1
                // and 0 and disarms, so repeated 1005 events without a new 1110 flip it only once.
                if (code == 1110) {
                    channelReady = true;
                } else if (code == 1005 && channelReady) {
                    channelReady = false;
                    cameraIndex = cameraIndex == 1 ? 0 : 1;
                }
            }
        }

        @Override
        public void onCallEstablished() {
            if (listener != null) {
                listener.onCallEstablished();
            }
        }

        @Override
        public void onTakeSnapshotResult(String account, boolean success, String file) {
            LogUtil2.getInstance().debug("AVChatStateControl", "onTakeSnapshotResult:" + account + "," + success + "," + file);
            if (snapshotListener != null) {
                snapshotListener.onTakeSnapshotResult(account, success, file);
                // The snapshot listener fires once and is then cleared, so each snapshot needs a
                // new setSnapshotListener call.
                snapshotListener = null;
            }
        }

        @Override
        public boolean onVideoFrameFilter(VideoFrame videoFrame, VideoFrame[] outFrames, VideoFilterParameter parameter) {
            Log.e("AVChatStateControl", "onVideoFrameFilter");
            VideoFrame.Buffer videoFrameBuffer = videoFrame.getBuffer();
            int width = videoFrameBuffer.getWidth();
            int height = videoFrameBuffer.getHeight();
            int rotation = videoFrame.getRotation();
            int frameFormat = videoFrameBuffer.getFormat();
            // The renderer field is read once, so the whole frame uses the same renderer even if
            // another thread replaces or clears the field meanwhile.
            BeautyRenderer beautyRenderer = renderer;

            boolean doProcessFrame = false;

            if (buffersNeeded || yuvBuffer == null || yuvBuffer.length != width * height * 3 / 2) {
                // Buffers hold width*height*3/2 bytes, for example 640x480 gives 460,800. They are
                // sized from the first frame after buffersNeeded is set or the frame size changes.
                yuvBuffer = new byte[width * height * 3 / 2];
                outBuffer = new byte[width * height * 3 / 2];
                buffersNeeded = false;
            }

            // Rotation tracking runs only while a renderer exists. A change updates the renderer's
            // display rotation and holds back processed output for the next 5 renderer frames.
            if (beautyRenderer != null && parameter.frameRotation != lastFrameRotation) {
                Log.e("AVChatStateControl", "onVideoFrameFilter----屏幕方向改变");
                beautyRenderer.setDisplayRotation(parameter.displayRotation);
                lastFrameRotation = parameter.frameRotation;
                rotationCounter = 5;
            }

            // Only format 1 frames go through the renderer, and only while one exists. Everything
            // else takes the raw path below.
            if (frameFormat == 1 && beautyRenderer != null) {
                Log.e("AVChatStateControl", "onVideoFrameFilter----美颜处理");
                videoFrameBuffer.toBytes(yuvBuffer);
                beautyRenderer.processFrame(
                        yuvBuffer, width, height, 13, outBuffer, width, height
                );

                // With the counter at 5, the next five frames are still processed but sent raw,
                // and the sixth sends processed output. The counter only counts down on frames
                // that reach the renderer.
                if (rotationCounter > 0) {
                    rotationCounter--;
                } else {
                    try {
                        // The processed bytes are wrapped, rotated by frameRotation and given the
                        // source rotation and timestamp. The unrotated wrapper is released once
                        // the rotated copy exists.
                        VideoFrame.Buffer buffer = VideoFrame.asBuffer(outBuffer, frameFormat, width, height);
                        VideoFrame.Buffer buffer1 = buffer.rotate(parameter.frameRotation);
                        outFrames[0] = new VideoFrame(buffer1, rotation, videoFrame.getTimestampMs());
                        buffer.release();
                        doProcessFrame = true;
                    } catch (IllegalAccessException e) {
                        Log.e("AVChatStateControl", "onVideoFrameFilter: ", e);
                    }
                }
            }

            if (!doProcessFrame) {
                Log.e("AVChatStateControl", "onVideoFrameFilter----原始数据回传");
                // The raw path also rotates by frameRotation. outFrames[0] is therefore always
                // filled and the method always returns true.
                VideoFrame.Buffer buffer = videoFrameBuffer.rotate(parameter.frameRotation);
                outFrames[0] = new VideoFrame(buffer, rotation, videoFrame.getTimestampMs());
            }

            return true;
        }
    };
}
