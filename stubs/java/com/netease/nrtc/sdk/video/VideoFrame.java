/* Stand-in for the NetEase RTC SDK (not served here): plain in-memory video frames, no device. */
package com.netease.nrtc.sdk.video;

/** A video frame: a pixel buffer, its rotation and its time stamp. */
public class VideoFrame {
    /** Planar YUV 4:2:0 (Y plane, then U, then V), the only format the buffers here rotate. */
    public static final int FORMAT_I420 = 1;

    private final Buffer buffer;
    private final int rotation;
    private final long timestampMs;

    public VideoFrame(Buffer buffer, int rotation, long timestampMs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampMs = timestampMs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    /** Wraps a copy of the bytes; throws when they are fewer than the frame size needs. */
    public static Buffer asBuffer(byte[] data, int format, int width, int height) throws IllegalAccessException {
        if (data == null || width <= 0 || height <= 0 || data.length < frameSize(width, height)) {
            throw new IllegalAccessException("buffer too small for " + width + "x" + height);
        }
        byte[] copy = new byte[frameSize(width, height)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        return new Buffer(copy, format, width, height);
    }

    static int frameSize(int width, int height) {
        return width * height + 2 * (((width + 1) / 2) * ((height + 1) / 2));
    }

    public static class Buffer {
        private byte[] data;
        private final int format;
        private final int width;
        private final int height;

        Buffer(byte[] data, int format, int width, int height) {
            this.data = data;
            this.format = format;
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFormat() {
            return format;
        }

        /** Copies the pixels into out, which must hold at least the frame size. */
        public void toBytes(byte[] out) {
            checkReleased();
            System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
        }

        /** A new buffer turned clockwise by 0, 90, 180 or 270 degrees. */
        public Buffer rotate(int degrees) {
            checkReleased();
            int turn = ((degrees % 360) + 360) % 360;
            if (turn == 0 || format != FORMAT_I420) {
                return new Buffer(data.clone(), format, width, height);
            }
            boolean swap = turn == 90 || turn == 270;
            int outWidth = swap ? height : width;
            int outHeight = swap ? width : height;
            byte[] out = new byte[frameSize(outWidth, outHeight)];
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            int lumaSize = width * height;
            int chromaSize = chromaWidth * chromaHeight;
            rotatePlane(data, 0, width, height, out, 0, turn);
            rotatePlane(data, lumaSize, chromaWidth, chromaHeight, out, outWidth * outHeight, turn);
            rotatePlane(data, lumaSize + chromaSize, chromaWidth, chromaHeight, out,
                    outWidth * outHeight + chromaSize, turn);
            return new Buffer(out, format, outWidth, outHeight);
        }

        private static void rotatePlane(byte[] src, int srcOffset, int w, int h, byte[] dst, int dstOffset, int turn) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int index;
                    if (turn == 90) {
                        index = x * h + (h - 1 - y);
                    } else if (turn == 180) {
                        index = (h - 1 - y) * w + (w - 1 - x);
                    } else {
                        index = (w - 1 - x) * h + y;
                    }
                    dst[dstOffset + index] = src[srcOffset + y * w + x];
                }
            }
        }

        public void release() {
            data = null;
        }

        private void checkReleased() {
            if (data == null) {
                throw new IllegalStateException("buffer released");
            }
        }
    }
}
