package com.zenroro.club.sv.room.ksyfloat;

import android.content.Context;
import android.view.Surface;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.state.RoomState;

/**
 * The room's one player, shared by the room screen and the float window: it plays the pull stream
 * RoomState.getPullUrl() and renders into the room's surface or the float window's. Player
 * events go to the registered PlayerCallback (the room's player view).
 */
public class FloatWindowManager {

    /**
     * Network type handed to onMobileDataCheck when the player starts on mobile data.
     */
    public static final int NET_MOBILE = 999;

    /**
     * What the room's player view hears from the player.
     */
    public interface PlayerCallback {
        void onPrepared(IMediaPlayer mp);

        boolean onError(IMediaPlayer mp, int what, int extra);

        void onCompletion(IMediaPlayer mp);

        boolean onInfo(IMediaPlayer mp, int what, int extra);

        void onBufferingUpdate(IMediaPlayer mp, int percent);

        void onSeekComplete(IMediaPlayer mp);

        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

        /** The first frame is drawn. */
        void onVideoRenderingStart();

        /** The player starts on a network of this type (NET_MOBILE: mobile data). */
        void onMobileDataCheck(int netType);

        /** The room's video goes away (hide) or is paused behind a cover (!hide). */
        void onHideVideo(boolean hide);

        /** The room's own surface shows the video again. */
        void showVideoSurface();
    }

    private static FloatWindowManager instance;

    private KSYMediaPlayer player;
    private PlayerCallback callback;
    private Surface floatSurface;
    private String playingUrl;
    private boolean paused;
    private boolean voiceRecording;
    private boolean audioPlaying;
    private boolean muted;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Starts the room's stream. With resume, a player already on the same stream is kept as it is
     * (coming back from the float window); otherwise a new player opens RoomState's pull URL.
     */
    public void preparePlayer(Context context, boolean resume) {
        String url = RoomState.getInstance().getPullUrl();
        if (resume && player != null && url != null && url.equals(playingUrl)) {
            resumePlayer();
            return;
        }
        releasePlayer();
        paused = false;
        playingUrl = url;
        player = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
        player.setScreenOnWhilePlaying(true);
        player.setTimeout(5, 30);
        player.setBufferTimeMax(2.0f);
        player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        player.setVideoScalingMode(KSYMediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (!paused) {
                    mp.start();
                }
                if (callback != null) {
                    callback.onPrepared(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtil2.getInstance().error("player error what:" + what + ", extra:" + extra + ", url:" + playingUrl);
                return callback != null && callback.onError(mp, what, extra);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion(mp);
                }
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (callback == null) {
                    return false;
                }
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    callback.onVideoRenderingStart();
                }
                return callback.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (callback != null) {
                    callback.onBufferingUpdate(mp, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (callback != null) {
                    callback.onSeekComplete(mp);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                if (callback != null) {
                    callback.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        });
        applyVolume();
        if (floatSurface != null) {
            player.setSurface(floatSurface);
        }
        if (callback != null && NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_MOBILE) {
            callback.onMobileDataCheck(NET_MOBILE);
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
            if (callback != null) {
                callback.onError(player, IMediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    /**
     * register true makes callback the player's listener; false lets it go if it is the one
     * registered.
     */
    public void setCallback(PlayerCallback callback, boolean register) {
        if (register) {
            this.callback = callback;
        } else if (this.callback == callback) {
            this.callback = null;
        }
    }

    public IMediaPlayer getPlayer() {
        return player;
    }

    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    /**
     * The float window's surface (null when it goes away): the video is drawn there while it
     * exists.
     */
    public void setFloatSurface(Surface surface) {
        this.floatSurface = surface;
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Moves the video to the given surface, or with null back to the room's own surface.
     */
    public void showFloatWindow(Surface surface) {
        if (surface != null) {
            setFloatSurface(surface);
        } else if (callback != null) {
            callback.showVideoSurface();
        }
    }

    public void pausePlayer() {
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    public void resumePlayer() {
        paused = false;
        if (player != null) {
            player.start();
        }
    }

    /**
     * Stops watching (the viewer talks in a link mic instead): the player is let go and the
     * room's video hidden.
     */
    public void stopPlay() {
        if (player != null) {
            player.stop();
        }
        releasePlayer();
        if (callback != null) {
            callback.onHideVideo(true);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.setSurface(null);
            player.release();
            player = null;
        }
        playingUrl = null;
    }

    /**
     * The room is closed: its player is let go.
     */
    public void release() {
        releasePlayer();
    }

    /**
     * The room can't be watched any more: the player is let go and the float window, if it shows,
     * is taken away.
     */
    public void destroy() {
        releasePlayer();
        KSYFloatingWindowView floatWindow = RoomState.getInstance().getFloatWindow();
        if (floatWindow != null) {
            RoomState.getInstance().removeFloatWindow(floatWindow.getContext());
        }
    }

    /**
     * The user leaves (logout): the player, the float window and the chat room all go.
     */
    public void dismiss() {
        destroy();
        ChatRoomManager.getInstance().leaveRoom();
    }

    /**
     * The room screen stopped. If the float window took the room over, it keeps playing there.
     */
    public void onStopRoom() {
        if (RoomState.getInstance().isFloatWindowShown()) {
            resumePlayer();
        }
    }

    /**
     * While the user records a voice message, the room is silent.
     */
    public void setVoiceRecording(boolean recording) {
        this.voiceRecording = recording;
        applyVolume();
    }

    /**
     * While a voice message of a chat plays, the room is silent.
     */
    public void setAudioPlaying(boolean playing) {
        this.audioPlaying = playing;
        applyVolume();
    }

    public boolean isVoiceRecording() {
        return voiceRecording;
    }

    /**
     * The user turned the room's sound off (true) or on again.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public boolean isMuted() {
        return muted;
    }

    private void applyVolume() {
        if (player != null) {
            float volume = voiceRecording || audioPlaying || muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }
}
