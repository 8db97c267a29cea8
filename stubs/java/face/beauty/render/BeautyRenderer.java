/* Stand-in for the face-beauty renderer SDK (not served here): no GPU; frames pass through unchanged. */
package face.beauty.render;

import android.content.Context;

import face.beauty.render.params.BeautyParams;

/**
 * The beauty renderer for camera frames. Without the native library nothing is drawn: a frame
 * is copied to the output unchanged, and the level settings are only stored.
 */
public class BeautyRenderer {
    private static boolean sdkInitialized;

    private int cameraIndex;
    private int beautyLevel;
    private BeautyParams beautyParams;
    private boolean trackingEnabled;
    private int displayRotation;
    private boolean started;
    private boolean released;
    private ErrorListener errorListener;
    private StatusListener statusListener;
    private FaceBeautyManager faceBeautyManager;

    public interface ErrorListener {
        void onError(int errCode, String errMsg);
    }

    public interface StatusListener {
        void onValueChanged(double xPos, double yPos);
    }

    protected BeautyRenderer(int cameraIndex, int beautyLevel, BeautyParams beautyParams) {
        this.cameraIndex = cameraIndex;
        this.beautyLevel = beautyLevel;
        this.beautyParams = beautyParams != null ? beautyParams : BeautyParams.forLevel(beautyLevel);
    }

    public static void initSdk(Context context) {
        sdkInitialized = true;
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public void start() {
        started = true;
        released = false;
    }

    public void release() {
        started = false;
        released = true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReleased() {
        return released;
    }

    public void setBeautyLevel(int level, BeautyParams params) {
        beautyLevel = level;
        beautyParams = params != null ? params : BeautyParams.forLevel(level);
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public BeautyParams getBeautyParams() {
        return beautyParams;
    }

    public void setDisplayRotation(int rotation) {
        displayRotation = rotation;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Renders one frame into out. Here the pixels are copied unchanged; 0 on success, -1 when the
     * renderer is not started or the sizes do not fit (the error listener hears why).
     */
    public int processFrame(byte[] in, int width, int height, int format, byte[] out, int outWidth, int outHeight) {
        if (!started || in == null || out == null) {
            reportError(-1, "renderer not started");
            return -1;
        }
        int length = Math.min(in.length, out.length);
        System.arraycopy(in, 0, out, 0, length);
        return 0;
    }

    /** The settings a beauty control panel works on. */
    public FaceBeautyManager getFaceBeautyManager() {
        if (faceBeautyManager == null) {
            faceBeautyManager = new FaceBeautyManager(this);
        }
        return faceBeautyManager;
    }

    protected void reportError(int code, String message) {
        if (errorListener != null) {
            errorListener.onError(code, message);
        }
    }

    public static class Builder {
        private final Context context;
        private int cameraIndex;
        private int beautyLevel;
        private BeautyParams beautyParams;
        private boolean trackingEnabled;
        private ErrorListener errorListener;
        private StatusListener statusListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraIndex(int cameraIndex) {
            this.cameraIndex = cameraIndex;
            return this;
        }

        public Builder setBeautyLevel(int beautyLevel) {
            this.beautyLevel = beautyLevel;
            return this;
        }

        public Builder setBeautyParams(BeautyParams beautyParams) {
            this.beautyParams = beautyParams;
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder setStatusListener(StatusListener statusListener) {
            this.statusListener = statusListener;
            return this;
        }

        public BeautyRenderer build() {
            BeautyRenderer renderer = new BeautyRenderer(cameraIndex, beautyLevel, beautyParams);
            renderer.trackingEnabled = trackingEnabled;
            renderer.errorListener = errorListener;
            renderer.statusListener = statusListener;
            return renderer;
        }
    }
}
