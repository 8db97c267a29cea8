/*
 * Plays the current room's watch stream into a TextureView through the shared FloatWindowManager
 * player, and swaps it for an RTC conference while a link mic is up. Nothing plays until
 * applyWindowState marks the page as requested. After that, startPlayer runs from there, from
 * refreshInfo, or from the surface callback when the TextureView's surface arrives later, and
 * playerStarted limits it to one start per stream. showNotice starts the conference and stops the
 * watch stream; onSwitch, also called when the conference fails to start, reverses that. Player
 * callbacks scale the video to cover the view, run the mobile-data confirm and show the error
 * note, while the conference's delay stats feed network warnings to the room view.
 */
package com.zenroro.club.sv.room.view.main;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ksyun.media.player.IMediaPlayer;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.LiveRoomView;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCStreamStatsCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCSurfaceView;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.wealove.chat.R;

/**
 * The viewer's video page of the room: the room cover, the anchor's stream (played by
 * FloatWindowManager) and, during a link mic, the RTC conference with the anchor. Events that
 * concern the whole room (mobile-data confirm, network warnings, leaving) go to the room view
 * set with setOnProxyListener.
 */
public class RoomPlayerLayout extends FrameLayout implements FloatWindowManager.PlayerCallback {

    private static final String TAG = "RoomPlayerLayout";

    /**
     * Main-thread handler: the conference answers, the 800 ms spinner hide and the warning reset
     * are all posted here, and a manual-exit detach removes every one of them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until setOnProxyListener is called; each use checks for null first, except the cancel
     * button, which only exists once the dialog was shown through it.
     */
    private LiveRoomView proxyListener;
    private ImageView coverImage;
    private TextureView textureView;
    private RTCSurfaceView anchorView;
    private View loadingLayout;
    private TextView loadingText;
    /**
     * Wraps the TextureView's SurfaceTexture; it is created once per texture and released when the
     * texture is destroyed, and the player is pointed at it whenever both exist.
     */
    private Surface surface;
    /**
     * Width and height come only from the surface callbacks, so they stay 0 until the first
     * texture is available, and fitVideoToView does nothing until then.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Set once the cover transform is applied, so later size or prepare callbacks keep it; only
     * reset clears it for the next stream.
     */
    private boolean transformApplied;

    /** The pager settled on this page and the room should play. */
    private boolean playRequested;
    /** The player of the current stream has been started for this page. */
    private boolean playerStarted;
    /**
     * Passed to preparePlayer and used by startPlayer to fit the video and hide the spinner on a
     * timer, since the float window's player is already running.
     */
    private boolean fromWindow;
    /**
     * Only when this is true does detaching release the player and the streaming manager.
     */
    private boolean manualExit;
    /**
     * Set by stopPlayer and cleared by resumePlayer; a conference that comes up while this is set
     * starts with its mic muted.
     */
    private boolean stopped;
    /** The mobile-data question is on screen. */
    private boolean mobileDataAsking;

    /**
     * Created lazily by initStreaming on the first link mic and reused for later ones; destroyed
     * and cleared only on a manual-exit detach.
     */
    private RTCMediaStreamingManager streamingManager;
    /** A link mic (RTC conference with the anchor) is up. */
    private boolean conferenceActive;
    /**
     * Non-null while a conference has been asked for. stopConference clears it, which is how a
     * late success answer knows to stop again.
     */
    private String conferenceToken;

    /** Start time and count of high delay readings in the current stats window. */
    private long statsWindowStart;
    private int statsHitCount;

    /**
     * Sends level 0 to the room view, which clears the warning.
     */
    private final Runnable resetQualityRunnable = new Runnable() {
        @Override
        public void run() {
            if (proxyListener != null) {
                // Level 0 is the same value the stats callback sends when three slow readings were
                // spread over more than 20 s.
                proxyListener.notifyFragment(0);
            }
        }
    };

    /**
     * Three delay readings above 120 for this user raise a network warning, graded by how fast
     * they came: within 5 s level 3, within 20 s level 2. A warning clears after 6 s.
     */
    private final RTCStreamStatsCallback statsCallback = new RTCStreamStatsCallback() {
        @Override
        public void onStreamStatsChanged(String userId, int statsType, int value) {
            // Only readings of type 4 that belong to this device's own uid count; every other
            // reading is ignored and leaves the window as it is.
            if (!userId.equals(DeviceInfo.getInstance().getUid() + "") || statsType != 4) {
                return;
            }
            // A reading of 120 or less clears the window, so the three slow readings must come in
            // a row.
            if (value <= 120) {
                statsWindowStart = 0;
                statsHitCount = 0;
                return;
            }
            statsHitCount++;
            if (statsHitCount == 1) {
                statsWindowStart = System.currentTimeMillis();
            }
            // Example: slow readings at 0 s, 2 s and 4 s give a span of 4000 ms and level 3; at 0,
            // 8 and 15 s level 2; at 0, 10 and 30 s level 0.
            if (statsHitCount >= 3) {
                long span = System.currentTimeMillis() - statsWindowStart;
                int level = span <= 5000 ? 3 : (span <= 20000 ? 2 : 0);
                if (proxyListener != null) {
                    proxyListener.notifyFragment(level);
                }
                // Any pending clear is dropped. A new warning restarts the 6 s timer, while level
                // 0 has already cleared the warning and needs no timer.
                handler.removeCallbacks(resetQualityRunnable);
                if (level != 0) {
                    handler.postDelayed(resetQualityRunnable, 6000);
                }
                // The window restarts with the third reading counted as the first of the next
                // three, so a steady run of slow readings warns on every second reading after
                // that.
                statsWindowStart = System.currentTimeMillis();
                statsHitCount = 1;
            }
        }
    };

    private final RTCConferenceStateChangedListener conferenceStateListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState state, int extra) {
            LogUtil2.getInstance().debug(TAG, "conference state:" + state + ", " + extra);
            switch (state) {
                // Failing to publish audio, the same user joining again, or being kicked by the
                // host all make the viewer leave the room.
                case AUDIO_PUBLISH_FAILED:
                case USER_JOINED_AGAIN:
                case USER_KICKOUT_BY_HOST:
                    if (proxyListener != null) {
                        proxyListener.exitRoom();
                    }
                    break;
                // A microphone that fails to open only shows a toast; the conference is left
                // running.
                case AUDIO_RECORDING_FAIL:
                    CommonUtil.showToast(getContext(), "麦克风打开失败");
                    break;
                default:
                    break;
            }
        }
    };

    public RoomPlayerLayout(Context context) {
        super(context);
        // Inflates into this layout itself, so the ids below are its direct content.
        LayoutInflater.from(context).inflate(R.layout.room_player_layout, this, true);
        coverImage = findViewById(R.id.room_player_cover);
        textureView = findViewById(R.id.room_player_texture_view);
        anchorView = findViewById(R.id.room_player_anchor_view);
        loadingLayout = findViewById(R.id.room_player_loading_layout);
        loadingText = findViewById(R.id.room_player_loading_text);
        // Keeps the screen on only while the texture view is shown.
        textureView.setKeepScreenOn(true);
        textureView.setSurfaceTextureListener(surfaceListener);
        refreshCover();
    }

    public void setOnProxyListener(LiveRoomView listener) {
        this.proxyListener = listener;
    }

    /**
     * The pager settled on the room: it plays. fromWindow means the room comes back from the
     * float window, whose player is taken over as it is.
     */
    public void applyWindowState(boolean fromWindow) {
        this.fromWindow = fromWindow;
        playRequested = true;
        // If refreshInfo or the surface callback already started the stream, it is not started
        // twice.
        if (!playerStarted) {
            startPlayer();
        }
    }

    /**
     * The room is about to change: its stream and any link mic stop, the cover and the spinner
     * show until refreshInfo brings the next room.
     */
    public void reset() {
        // Clearing the conference token here means a success answer that arrives after the room
        // changed stops the conference instead of showing it.
        stopConference();
        FloatWindowManager.getInstance().setCallback(this, false);
        // While the float window is shown, it keeps the player; otherwise the player is released
        // so the next room starts fresh.
        if (!RoomState.getInstance().isFloatWindowShown()) {
            FloatWindowManager.getInstance().releasePlayer();
        }
        playerStarted = false;
        fromWindow = false;
        // The next stream gets its own cover transform.
        transformApplied = false;
        textureView.setVisibility(View.INVISIBLE);
        showLoading(true, null);
    }

    /**
     * RoomState holds another room (or new data for this one): show its cover and play its stream.
     */
    public void refreshInfo() {
        refreshCover();
        playerStarted = false;
        // Before the pager settles on this page, only the cover changes; applyWindowState starts
        // playback later.
        if (playRequested) {
            startPlayer();
        }
    }

    public void hideLoading() {
        showLoading(false, null);
    }

    /**
     * The anchor accepted this viewer's link mic: info is the RTC room token. The conference
     * replaces the watch stream until onSwitch.
     */
    public void showNotice(String info) {
        conferenceToken = info;
        // initStreaming must run before startCapture, because it creates and prepares the manager
        // on the first link mic.
        initStreaming();
        streamingManager.startCapture();
        // The watch stream stops rather than pauses, and playerStarted is cleared so onSwitch can
        // start it again from the beginning.
        FloatWindowManager.getInstance().stopPlay();
        playerStarted = false;
        showLoading(true, "正在连麦...");
        // Joins with this device's uid as the user id, the current room id as the conference room
        // and the anchor's token. Both answers arrive off the main thread and are posted to the
        // handler.
        streamingManager.startConference(DeviceInfo.getInstance().getUid() + "", RoomState.getInstance().getRoomId(),
                conferenceToken, new RTCStartConferenceCallback() {
                    @Override
                    public void onStartConferenceSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The link mic ended or the room changed before the answer came.
                                if (conferenceToken == null) {
                                    streamingManager.stopConference();
                                    return;
                                }
                                conferenceActive = true;
                                anchorView.setVisibility(View.VISIBLE);
                                showLoading(false, null);
                                // The page was paused while the conference was starting, so the
                                // mic is muted to match stopPlayer.
                                if (stopped) {
                                    streamingManager.mute(RTCAudioSource.MIC);
                                }
                            }
                        });
                    }

                    @Override
                    public void onStartConferenceFailed(final int code) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil2.getInstance().error(TAG, "无法成功开启连麦，错误码：" + code);
                                CommonUtil.showToast(getContext(), "连麦失败，请稍后再试");
                                // On failure, onSwitch stops capture, clears the token and brings
                                // the watch stream back.
                                onSwitch();
                            }
                        });
                    }
                });
    }

    /**
     * The link mic ends: the conference stops and the watch stream plays again.
     */
    public void onSwitch() {
        // Stops capture and, if one is up, the conference; it also clears the token and any
        // pending warning reset before the watch stream restarts.
        stopConference();
        anchorView.setVisibility(View.INVISIBLE);
        playerStarted = false;
        startPlayer();
    }

    /**
     * True while the link mic is up.
     */
    public boolean isLoaded() {
        return conferenceActive;
    }

    /**
     * The user leaves the room himself: when the view goes, the player goes too, unless the float
     * window took it.
     */
    public void setManualExit(boolean manualExit) {
        this.manualExit = manualExit;
    }

    public void resumePlayer() {
        stopped = false;
        // During a link mic the watch stream is stopped, so resuming only unmutes the mic.
        if (!conferenceActive) {
            FloatWindowManager.getInstance().resumePlayer();
        } else if (streamingManager != null) {
            streamingManager.unMute(RTCAudioSource.MIC);
        }
    }

    public void stopPlayer() {
        stopped = true;
        FloatWindowManager.getInstance().pausePlayer();
        if (conferenceActive && streamingManager != null) {
            streamingManager.mute(RTCAudioSource.MIC);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without setManualExit(true), a detach leaves the player, the conference, the manager and
        // all pending posts as they are.
        if (!manualExit) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        FloatWindowManager.getInstance().setCallback(this, false);
        if (!RoomState.getInstance().isFloatWindowShown()) {
            FloatWindowManager.getInstance().releasePlayer();
        }
        stopConference();
        if (streamingManager != null) {
            // Destroyed and cleared so that a later showNotice would build and prepare a new
            // manager.
            streamingManager.destroy();
            streamingManager = null;
        }
    }

    private void refreshCover() {
        String cover = RoomState.getInstance().getCoverUrl();
        // With no cover URL the old image is cleared, so the previous room's cover does not stay
        // up.
        if (!TextUtils.isEmpty(cover)) {
            CommonUtil.loadCenterCropImage(getContext(), cover, 0, coverImage);
        } else {
            coverImage.setImageDrawable(null);
        }
    }

    private void startPlayer() {
        // Marked at once, so the surface callback and applyWindowState do not start the stream
        // again while it opens.
        playerStarted = true;
        showLoading(true, null);
        FloatWindowManager.getInstance().setCallback(this, true);
        FloatWindowManager.getInstance().setFloatSurface(null);
        // Passes fromWindow so the float window's player can be taken over. The player is fetched
        // afterwards because the prepare may create or replace it.
        FloatWindowManager.getInstance().preparePlayer(getContext(), fromWindow);
        IMediaPlayer player = FloatWindowManager.getInstance().getPlayer();
        // Without its surface yet the stream still opens; the video goes there when it comes.
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
        if (fromWindow) {
            // The float window's player is already running: no new first frame will come.
            fitVideoToView(FloatWindowManager.getInstance().getVideoWidth(), FloatWindowManager.getInstance().getVideoHeight());
            textureView.setVisibility(View.VISIBLE);
            // The float window's player is already running, so onVideoRenderingStart will not
            // fire; the spinner is hidden after 800 ms instead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading(false, null);
                }
            }, 800);
        }
    }

    private void initStreaming() {
        if (streamingManager != null) {
            return;
        }
        // The manager gets the application context rather than this view's context.
        streamingManager = new RTCMediaStreamingManager(getContext().getApplicationContext(), AVCodecType.HW_AUDIO_CODEC);
        streamingManager.setConferenceStateListener(conferenceStateListener);
        streamingManager.setDebugLoggingEnabled(false);
        streamingManager.setRTCStreamStatsCallback(statsCallback);
        RTCConferenceOptions options = new RTCConferenceOptions();
        options.setHWCodecEnabled(true);
        streamingManager.setConferenceOptions(options);
        // The anchor's remote video is drawn into anchorView, which stays invisible until the
        // conference start succeeds.
        streamingManager.addRemoteWindow(new RTCVideoWindow(anchorView));
        MicrophoneStreamingSetting microphoneSetting = new MicrophoneStreamingSetting();
        // Records from Android's voice-communication source, the one meant for calls.
        microphoneSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        streamingManager.prepare(microphoneSetting);
    }

    private void stopConference() {
        if (streamingManager != null) {
            streamingManager.stopCapture();
            // Capture stops whenever a manager exists, but the conference is stopped only once it
            // was reported up.
            if (conferenceActive) {
                streamingManager.stopConference();
            }
        }
        // The flags are cleared even when no manager was ever made, so reset and onSwitch can
        // always call this.
        conferenceActive = false;
        conferenceToken = null;
        handler.removeCallbacks(resetQualityRunnable);
    }

    private void showLoading(boolean show, String text) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingText.setText(text == null ? "" : text);
        // Null or empty text leaves only the spinner.
        loadingText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Scales the video to cover the view, cropping one axis; applied once per stream.
     */
    private void fitVideoToView(int videoWidth, int videoHeight) {
        if (transformApplied || videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The larger of the two ratios makes the video cover the view. Example: a 1080x1920 view
        // and a 1280x720 video give max(0.84, 2.67) = 2.67, so the video becomes 3413x1920 and is
        // shifted left by about 1167 px to stay centered.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        RectF src = new RectF(0, 0, viewWidth, viewHeight);
        RectF dst = new RectF(0, 0, videoWidth * scale, videoHeight * scale);
        dst.offset((viewWidth - dst.width()) / 2f, (viewHeight - dst.height()) / 2f);
        Matrix matrix = new Matrix();
        // The texture is drawn stretched to the view's bounds, so mapping the view's rect onto the
        // scaled, centered rect restores the video's aspect ratio and crops the overflow equally
        // on both sides.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        textureView.setTransform(matrix);
        transformApplied = true;
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            viewWidth = width;
            viewHeight = height;
            if (surface == null) {
                surface = new Surface(texture);
            }
            // A surface that arrives after applyWindowState starts the stream now. Otherwise an
            // existing player is simply pointed at the new surface, even during a link mic.
            if (playRequested && !playerStarted && !conferenceActive) {
                startPlayer();
            } else if (FloatWindowManager.getInstance().getPlayer() != null) {
                FloatWindowManager.getInstance().getPlayer().setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // While the float window is shown the player is left untouched; otherwise it is
            // detached from the surface before that surface is released.
            if (FloatWindowManager.getInstance().getPlayer() != null && !RoomState.getInstance().isFloatWindowShown()) {
                FloatWindowManager.getInstance().getPlayer().setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Cleared so that when the texture comes back, the surface callback starts the stream
            // again if the page is still requested.
            playerStarted = false;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Uses the size the player reports once prepared; onVideoSizeChanged covers streams whose
        // size becomes known later.
        fitVideoToView(mp.getVideoWidth(), mp.getVideoHeight());
    }

    /**
     * The stream can't be played (the anchor is away or the network is down): the cover stays
     * with a note.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returning true reports the error as handled by this note.
        textureView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("主播暂时不在，请稍后再来");
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // On a reload the video hides until the next rendering start shows it again; returning
        // false leaves other handling of the info to the player.
        if (what == IMediaPlayer.MEDIA_INFO_RELOADED) {
            textureView.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        fitVideoToView(width, height);
    }

    /**
     * The first frame is there. On mobile data the user is asked once (RoomFlags.floatWindowShown
     * keeps his yes); until he agrees the stream is paused.
     */
    @Override
    public void onVideoRenderingStart() {
        // Only a connection that is up and not Wi-Fi counts as mobile data; with no network at
        // all, the video shows as usual.
        if (NetworkUtil.isNetAvailable(getContext()) && !NetworkUtil.isWifi(getContext())) {
            // RoomFlags.floatWindowShown is the flag the confirm button sets, so once it is set,
            // later rendering starts only show a toast.
            if (!RoomFlags.floatWindowShown) {
                FloatWindowManager.getInstance().pausePlayer();
                askMobileData();
                return;
            }
            CommonUtil.showToast(getContext(), "正在使用手机流量观看直播");
        }
        textureView.setVisibility(View.VISIBLE);
        showLoading(false, null);
        anchorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMobileDataCheck(int netType) {
        // Only the mobile network type asks; any other type is ignored.
        if (netType != FloatWindowManager.NET_MOBILE) {
            return;
        }
        if (RoomFlags.floatWindowShown) {
            CommonUtil.showToast(getContext(), "正在使用手机流量观看直播");
        } else {
            FloatWindowManager.getInstance().pausePlayer();
            askMobileData();
        }
    }

    private void askMobileData() {
        // Rendering start and the network check can both ask; this flag keeps a second dialog from
        // opening while one is up.
        if (proxyListener == null || mobileDataAsking) {
            return;
        }
        mobileDataAsking = true;
        proxyListener.showConfirm(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileDataAsking = false;
                // Setting the flag makes every later mobile-data check in this process show only a
                // toast.
                RoomFlags.floatWindowShown = true;
                FloatWindowManager.getInstance().resumePlayer();
                textureView.setVisibility(View.VISIBLE);
                showLoading(false, null);
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileDataAsking = false;
                // Cancel leaves the room, and the stream stays paused until then.
                proxyListener.exitRoom();
            }
        });
    }

    @Override
    public void onHideVideo(boolean hide) {
        textureView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showVideoSurface() {
        textureView.setVisibility(View.VISIBLE);
        // The player is pointed back at this page's surface only when both exist; otherwise the
        // surface callback does it later.
        if (surface != null && FloatWindowManager.getInstance().getPlayer() != null) {
            FloatWindowManager.getInstance().getPlayer().setSurface(surface);
        }
    }
}
