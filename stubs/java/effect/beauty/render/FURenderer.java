/* Stand-in for the FaceUnity-style renderer SDK (not served here): no GPU; the same renderer role as face.beauty.render.BeautyRenderer. */
package effect.beauty.render;

import android.content.Context;

import effect.beauty.render.params.BeautyParams;
import face.beauty.render.BeautyRenderer;

/**
 * The texture-based form of the beauty renderer (for the streaming camera). Without the native
 * library it draws nothing: renderFrame hands back no texture (0).
 */
public class FURenderer extends BeautyRenderer {
    private static boolean libraryLoaded;

    private int inputMode;
    private int outputMode;
    private boolean faceDetection;
    private boolean surfaceReady;

    private FURenderer(int beautyLevel, BeautyParams params) {
        super(1, beautyLevel, params);
    }

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public static void initLibrary(Context context) {
        libraryLoaded = true;
    }

    public void onSurfaceCreated() {
        surfaceReady = true;
        start();
    }

    public void onSurfaceDestroyed() {
        surfaceReady = false;
        release();
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    /** Renders the NV21 frame into a texture; 0 (no texture) here, as no GL context exists. */
    public int renderFrame(byte[] frame, int width, int height, int rotation) {
        if (!surfaceReady) {
            reportError(-1, "surface not created");
        }
        return 0;
    }

    public int getInputMode() {
        return inputMode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public boolean isFaceDetection() {
        return faceDetection;
    }

    public static class Builder {
        private final Context context;
        private int inputMode;
        private int outputMode;
        private BeautyParams beautyParams;
        private boolean faceDetection;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInputMode(int inputMode) {
            this.inputMode = inputMode;
            return this;
        }

        public Builder setOutputMode(int outputMode) {
            this.outputMode = outputMode;
            return this;
        }

        public Builder setBeautyParams(BeautyParams beautyParams) {
            this.beautyParams = beautyParams;
            return this;
        }

        public Builder setFaceDetection(boolean faceDetection) {
            this.faceDetection = faceDetection;
            return this;
        }

        public FURenderer build() {
            BeautyParams params = beautyParams != null ? beautyParams : BeautyParams.create(1);
            FURenderer renderer = new FURenderer(params.getLevel(), params);
            renderer.inputMode = inputMode;
            renderer.outputMode = outputMode;
            renderer.faceDetection = faceDetection;
            return renderer;
        }
    }
}
