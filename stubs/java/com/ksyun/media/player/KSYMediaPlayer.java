/* Stand-in for the KSY media player SDK (not served here): no decoder and no network, so no stream ever plays. */
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.io.IOException;

/**
 * Keeps what it is given (source, surface, settings) and reports, as a player does for a stream
 * it cannot reach, an MEDIA_ERROR_IO error to the OnErrorListener once prepareAsync runs, when the
 * prepare timeout (setTimeout) is over; a reload replaces the open under way. It never prepares,
 * renders or plays. Callbacks come on the main thread.
 */
public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE, KSY_DECODE_MODE_HARDWARE, KSY_DECODE_MODE_AUTO
    }

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String dataSource;
    private Surface surface;
    private boolean released;
    private boolean looping;
    private boolean screenOnWhilePlaying;
    private int prepareTimeout;
    /** The failing open under way (prepareAsync or reload). */
    private Runnable pendingError;
    private int readTimeout;
    private float bufferTimeMax;
    private int bufferSize;
    private KSYDecodeMode decodeMode = KSYDecodeMode.KSY_DECODE_MODE_AUTO;
    private int videoScalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    private KSYMediaPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("empty data source");
        }
        this.dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    /** No decoder and no network: the stream cannot be opened. */
    @Override
    public void prepareAsync() {
        if (released) {
            throw new IllegalStateException("player released");
        }
        // In this stub prepareAsync never reaches OnPreparedListener and only schedules an IO
        // error, unlike the real player, which opens the source and reports when it is prepared.
        reportError(MEDIA_ERROR_IO, 0);
    }

    /** Reloads another source: it cannot be opened either. */
    public void reload(String path, boolean flushBuffer) {
        this.dataSource = path;
        reportError(MEDIA_ERROR_IO, 0);
    }

    private void reportError(final int what, final int extra) {
        if (pendingError != null) {
            handler.removeCallbacks(pendingError);
        }
        pendingError = new Runnable() {
            @Override
            public void run() {
                if (!released && onErrorListener != null) {
                    boolean handled = onErrorListener.onError(KSYMediaPlayer.this, what, extra);
                    if (!handled && onCompletionListener != null) {
                        onCompletionListener.onCompletion(KSYMediaPlayer.this);
                    }
                }
            }
        };
        // The error waits prepareTimeout seconds, which stay 0 until setTimeout is called, so by
        // default it arrives on the main thread's next turn; a later prepareAsync or reload
        // cancels the earlier one.
        handler.postDelayed(pendingError, prepareTimeout * 1000L);
    }

    /**
     * start, pause and stop do nothing here, where the real player starts, pauses and stops
     * playback.
     */
    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
        dataSource = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        released = true;
        surface = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Duration, position and video size are always 0 in this stub, unlike the real player's values
     * for an open stream.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setVolume(float left, float right) {
        this.leftVolume = left;
        this.rightVolume = right;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOnWhilePlaying = screenOn;
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    public void setBufferTimeMax(float seconds) {
        this.bufferTimeMax = seconds;
    }

    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    /**
     * Decode mode, buffer, scaling and similar settings are only stored here; the real player
     * applies them.
     */
    public void setDecodeMode(KSYDecodeMode mode) {
        this.decodeMode = mode;
    }

    public void setVideoScalingMode(int mode) {
        this.videoScalingMode = mode;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }
}
