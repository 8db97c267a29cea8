/*
 * Plays a room's live stream on a TextureView through the shared player held by
 * FloatWindowManager, and runs an RTC conference for speaking in the room. onViewCreated finds the
 * views and prepares RTCMediaStreamingManager. Once the TextureView's texture is available, a
 * Surface is built from it and startPlayer prepares the player and registers this fragment for its
 * callbacks, which size the video, hide the loading overlay and ask before playing on a non-Wi-Fi
 * network. joinRoom starts capture and the conference and stops playback; exitRoom and
 * stopLiveSession undo this.
 */
package com.zenroro.club.sv.room.fragment;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ksyun.media.player.IMediaPlayer;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.LiveRoomView;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCStreamStatsCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCSurfaceView;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

public class RoomPlayerFragment extends Fragment implements FloatWindowManager.PlayerCallback {
    private static final String TAG = RoomPlayerFragment.class.getSimpleName();

    private WeakReference<Activity> activityRef;
    private TextureView textureView = null;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * The TextureView's size when its texture first became available; fitVideoToScreen uses it as
     * the source rectangle of its transform.
     */
    private int videoWidth, videoHeight;
    private LiveRoomView roomListener;
    private ImageView loadingImage;
    private LinearLayout loadingAnimLayout;
    private ImageView loadingAnim;
    private Handler handler;
    /**
     * Set by the first transform fitVideoToScreen applies, so later prepare or resume calls keep
     * that first scale.
     */
    private boolean transformApplied;
    /**
     * Starts true, so a conference whose start succeeds before the first onResume is also stopped
     * as it comes up.
     */
    private boolean foreground = true;
    private View rootView;
    private RTCMediaStreamingManager streamingManager;
    private RTCSurfaceView anchorView;
    private String roomId;
    /**
     * When true, onSurfaceTextureDestroyed releases the Surface and drops the texture reference;
     * without it both are kept for showVideoSurface.
     */
    private boolean keepSurface;

    private volatile boolean conferenceActive = false;  // whether a conference has been started and not yet stopped
    private volatile boolean conferenceWanted = false;  // whether the room is joined and a conference should run

    /**
     * Start time of the current run of high stat values; together with statsHitCount it is reset
     * to 0 by any value of 120 or less.
     */
    private long statsWindowStart = 0;
    private int statsHitCount;

    // repeated high values for the own user raise a network warning, graded by how fast they came
    private RTCStreamStatsCallback statsCallback = new RTCStreamStatsCallback() {
        @Override
        public void onStreamStatsChanged(String userId, int statsType, int value) {
            // Only stats for the local user count, matched on the uid as a string.
            if(!userId.equals(DeviceInfo.getInstance().getUid() + ""))
                return;
            if(statsType == 4)
            {
                if(value > 120) {
                    LogUtil2.getInstance().debug(TAG, "userId = " + userId + ",statsType = " + statsType + ",value = " + value
                    );
                    statsHitCount++;
                    if (statsHitCount == 1) {
                        statsWindowStart = System.currentTimeMillis();
                    }
                    // Judged on the third high value of a run. Example: hits at 0 s, 2 s and 4 s
                    // are 4000 ms apart, which is 5000 or less, so level 3 is reported. Hits at 0
                    // s, 8 s and 15 s give 15000 ms, so level 2 is reported. A gap over 20000 ms
                    // reports level 0 and cancels any pending reset.
                    if(statsHitCount >= 3) {
                        if(System.currentTimeMillis() - statsWindowStart <= 5000) {
                            if(roomListener != null) {
                                roomListener.updateOnlineCount(3);
                                // Each raised level is dropped back to 0 by resetQualityRunnable 6
                                // s later, unless a newer report restarts that delay.
                                handler.removeCallbacks(resetQualityRunnable);
                                handler.postDelayed(resetQualityRunnable, 6000);
                            }
                        }
                        else if(System.currentTimeMillis() - statsWindowStart <= 20000)
                        {
                            if(roomListener != null) {
                                roomListener.updateOnlineCount(2);
                                handler.removeCallbacks(resetQualityRunnable);
                                handler.postDelayed(resetQualityRunnable, 6000);
                            }
                        }
                        else
                        {
                            if(roomListener != null) {
                                roomListener.updateOnlineCount(0);
                                handler.removeCallbacks(resetQualityRunnable);
                            }
                        }

                        // The third hit opens a new window with a count of 1, so each two further
                        // high values in a row are judged again against it.
                        statsWindowStart = System.currentTimeMillis();
                        statsHitCount = 1;
                    }
                }
                else
                {
                    statsWindowStart = 0;
                    statsHitCount = 0;
                }
            }
        }
    };

    /**
     * Posted on the fragment's handler by the stats callback; it lowers the reported level back to
     * 0.
     */
    private Runnable resetQualityRunnable = new Runnable() {
        @Override
        public void run() {
            if(roomListener != null) {
                roomListener.updateOnlineCount(0);
            }
        }
    };


    /**
     * Publish failure, the same user joining again and a kick by the host each finish the
     * activity. A failed microphone shows a toast, and the other states are only logged.
     */
    private RTCConferenceStateChangedListener conferenceStateListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState conferenceState, int i) {
            switch (conferenceState) {
                case READY:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:ready");
                    break;
                case RECONNECTING:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:reconnecting");
                    break;
                case RECONNECTED:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:reconnected");
                    break;
                case AUDIO_PUBLISH_FAILED:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:failed_to_publish_av_to_rtc" + i);
                    activityRef.get().finish();
                    break;
                case AUDIO_PUBLISH_SUCCESS:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:success_publish_audio_to_rtc");
                    break;
                case RECONNECT_FAIL:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:reconnect_failed");
                    break;
                case USER_JOINED_AGAIN:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:user_join_other_where");
                    activityRef.get().finish();
                    break;
                case USER_KICKOUT_BY_HOST:
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:user_kickout_by_host");
                    activityRef.get().finish();
                    break;
                case AUDIO_RECORDING_FAIL:
                    CommonUtil.showToast(activityRef.get(), "麦克风打开失败");
                    LogUtil2.getInstance().debug("mRTCStreamingStateChangedListener:failed_open_microphone");
                    break;
            }
        }
    };

    private RTCUserEventListener userEventListener = new RTCUserEventListener() {
        @Override
        public void onUserJoinConference(String s) {
            LogUtil2.getInstance().debug(TAG, "onUserJoinConference: " + s);
        }

        @Override
        public void onUserLeaveConference(String s) {
            LogUtil2.getInstance().debug(TAG, "onUserLeaveConference: " + s);
        }
    };

    /**
     * Called only while a conference is active, from handleStop to mute and from handleResume to
     * unmute.
     */
    private void setMicMuted(boolean muted)
    {
        if(muted)
        {
            streamingManager.mute(RTCAudioSource.MIC);
        }
        else
        {
            streamingManager.unMute(RTCAudioSource.MIC);
        }
    }

    public RoomPlayerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_player_view, container, false);

        return root;
    }

    @Override
    public void onDestroy() {
        // The shared player is released only when no floating window is showing, so a stream moved
        // into the floating window keeps playing after this fragment is destroyed.
        if(!RoomState.getInstance().isFloatWindowShown()) {
            FloatWindowManager.getInstance().releasePlayer();
        }
        if(streamingManager != null)
        {
            streamingManager.destroy();
        }

        super.onDestroy();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceTexture = null;
        textureView = null;
        // Unregisters this fragment so the shared player stops calling back into views that are
        // gone.
        FloatWindowManager.getInstance().setCallback(this, false);
        if(handler != null) {
            // A pending hide of the loading overlay is dropped before the handler is cleared;
            // startPlayer checks for a null handler before posting.
            handler.removeCallbacks(hideLoadingRunnable);
            handler = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created in onViewCreated on the main thread, so its runnables run on the UI thread.
        handler = new Handler();
        activityRef = new WeakReference<>(getActivity());
        // Must be set before initViews and initStreaming, since both find their views through
        // rootView.
        rootView = view;

        initViews();
        initStreaming();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        handleStop();
    }

    /**
     * Only screens taller than 16:9 are adjusted. The video size is scaled by the larger of the
     * two screen-to-video ratios so it covers the screen, and the overflow is cropped. Example: a
     * 1080x2340 screen with a 720x1280 video gives sx 1.5 and sy about 1.83, so the target
     * rectangle is about 1316x2340. The matrix maps the recorded TextureView size onto that
     * rectangle.
     */
    private void fitVideoToScreen(int videoWidth, int videoHeight) {
        if ((float) ScreenMetrics.pixelHeight / ScreenMetrics.pixelWidth > 16.0f/9.0f) {

            LogUtil2.getInstance().debug("ScreenUtils.pixelWidth:" + ScreenMetrics.pixelWidth + ",ScreenUtils.pixelHeight:" + ScreenMetrics.pixelHeight);
            // Skips a height of 0 or less, and does nothing once a transform has been applied.
            if (transformApplied || videoHeight <= 0) {
                return;
            }
            float sx = (float) ScreenMetrics.pixelWidth / videoWidth;
            float sy = (float) ScreenMetrics.pixelHeight / videoHeight;
            float mul = Math.max(sx, sy);
            RectF srcRect = new RectF(0, 0, this.videoWidth, this.videoHeight);
            RectF dstRect = new RectF(0, 0, videoWidth * mul, videoHeight * mul);
            Matrix m = new Matrix();
            m.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
            textureView.setTransform(m);
            transformApplied = true;
        }
    }

    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading(false);
        }
    };

    /**
     * Builds the manager once per fragment instance. It uses hardware audio coding and draws
     * remote video into the anchor view. prepare gets a microphone setting with the
     * voice-communication audio source. Capture and the conference are started later, by joinRoom.
     */
    private void initStreaming()
    {
        if(streamingManager == null) {
            streamingManager = new RTCMediaStreamingManager(activityRef.get().getApplicationContext(), AVCodecType.HW_AUDIO_CODEC);
            streamingManager.setConferenceStateListener(conferenceStateListener);
            streamingManager.setUserEventListener(userEventListener);
            streamingManager.setDebugLoggingEnabled(false);
            streamingManager.setRTCStreamStatsCallback(statsCallback);

            RTCConferenceOptions conferenceOptions = new RTCConferenceOptions();
            conferenceOptions.setHWCodecEnabled(true);
            streamingManager.setConferenceOptions(conferenceOptions);
            anchorView = (RTCSurfaceView) rootView.findViewById(R.id.room_player_anchor_view);
            RTCVideoWindow remoteRenderWindow = new RTCVideoWindow(anchorView);
            streamingManager.addRemoteWindow(remoteRenderWindow);
            MicrophoneStreamingSetting microphoneStreamingSetting = new MicrophoneStreamingSetting();
            microphoneStreamingSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            streamingManager.prepare(microphoneStreamingSetting);
        }
    }

    /**
     * Runs startConference on a new thread. Its result is always true and says nothing about
     * whether the conference started.
     */
    private boolean startConferenceAsync()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startConference();
            }
        }).start();
        return true;
    }

    /**
     * Passes the local uid as a string, RoomState's room id and the roomId set by joinRoom;
     * success or failure arrives later through the callback. Returns false only when no roomId has
     * been set.
     */
    private boolean startConference()
    {
        if(roomId != null)
        {
            streamingManager.startConference(DeviceInfo.getInstance().getUid() + "", RoomState.getInstance().getRoomId(), roomId, new RTCStartConferenceCallback() {
                @Override
                public void onStartConferenceSuccess() {
                    LogUtil2.getInstance().debug(TAG, "开始连麦");

                    // Holds the same lock as stopConference. If exitRoom clears conferenceWanted
                    // before this block, the check below stops the new conference. If it clears it
                    // after, its own stopConference sees conferenceActive and stops it.
                    synchronized (RoomPlayerFragment.this) {
                        conferenceActive = true;

                        // foreground is true after onStop and false after onResume. A conference that
                        // comes up while the fragment is stopped, or after the room was left, is
                        // therefore stopped at once.
                        if(foreground || !conferenceWanted)
                        {
                            stopConference();
                        }
                    }
                }

                @Override
                public void onStartConferenceFailed(int i) {
                    LogUtil2.getInstance().error(TAG, "无法成功开启连麦，错误码：" + i);
                }
            });
        }
        else
        {
            LogUtil2.getInstance().error(TAG, "无法获取房间信息 !");
            return false;
        }
        return true;
    }

    /**
     * Returns true at once when no conference is active, so the several callers can each call it
     * without checking first.
     */
    private synchronized boolean stopConference()
    {
        if(!conferenceActive){
            return true;
        }
        streamingManager.stopConference();
        conferenceActive = false;
        LogUtil2.getInstance().debug("结束连麦");
        return true;
    }

    /**
     * The activity's hasLastPosition decides whether the player is prepared to resume. In that
     * case the video is fitted from the player's known size right away, and the loading overlay is
     * hidden after 800 ms. If anything throws, for example the activity is not a
     * RoomPlayerActivity, the player is prepared fresh with no last position.
     */
    private void startPlayer() {
        try {
            boolean hasLastPosition=((RoomPlayerActivity)activityRef.get()).hasLastPosition();
            showLoading(true);
            FloatWindowManager.getInstance().preparePlayer(activityRef.get().getApplicationContext(), hasLastPosition);
            if (hasLastPosition) {
                fitVideoToScreen(FloatWindowManager.getInstance().getVideoWidth(), FloatWindowManager.getInstance().getVideoHeight());
                if(handler != null) {
                    handler.postDelayed(hideLoadingRunnable, 800);
                }
            }
            FloatWindowManager.getInstance().setCallback(this, true);
        } catch (Exception e) {
            showLoading(true);
            FloatWindowManager.getInstance().preparePlayer(activityRef.get().getApplicationContext(), false);
            FloatWindowManager.getInstance().setCallback(this, true);
        }
    }

    private void initViews() {
        loadingImage = (ImageView) rootView.findViewById(R.id.room_video_loading_img);
        loadingAnimLayout = (LinearLayout) rootView.findViewById(R.id.room_video_loading_img_anim_layout);
        loadingAnim = (ImageView) rootView.findViewById(R.id.room_video_loading_img_anim);
        textureView = (TextureView) rootView.findViewById(R.id.room_player_texture_view);
        // Playback starts only from this listener's callback, once the texture is available, so
        // the view must be looked up before anything else uses it.
        textureView.setSurfaceTextureListener(surfaceListener);
        textureView.setKeepScreenOn(true);
    }

    /**
     * While stopped, playback is paused and a running conference's microphone is muted;
     * handleResume undoes both.
     */
    private void handleStop() {
        FloatWindowManager.getInstance().pausePlayer();
        foreground = true;
        if(conferenceActive && streamingManager != null)
        {
            setMicMuted(true);
        }
    }

    private void handleResume() {
        FloatWindowManager.getInstance().resumePlayer();
        foreground = false;
        if(conferenceActive && streamingManager != null)
        {
            setMicMuted(false);
        }
    }

    /**
     * Requires initViews to have run; the animated image's drawable is cast to Animatable and
     * started or stopped along with the overlay.
     */
    public void showLoading(boolean show) {
        if (show) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimLayout.setVisibility(View.VISIBLE);
            Animatable animatable = (Animatable) loadingAnim.getDrawable();
            animatable.start();
        } else {
            loadingImage.setVisibility(View.GONE);
            loadingAnimLayout.setVisibility(View.GONE);
            Animatable animatable = (Animatable) loadingAnim.getDrawable();
            animatable.stop();
        }
    }

    public void setKeepSurface(boolean keepSurface)
    {
        this.keepSurface = keepSurface;
    }
    public void setRoomListener(LiveRoomView roomPresenter){
        this.roomListener=roomPresenter;
    }
    /**
     * Takes the shared player back from the floating window. It clears the float surface and sets
     * the player's output to null and then to this fragment's Surface. Nothing is rebound while no
     * Surface exists yet.
     */
    public void restoreSurface() {
        showLoading(true);
        FloatWindowManager.getInstance().setFloatSurface(null);
        if (surface != null) {
            FloatWindowManager.getInstance().getPlayer().setSurface(null);
            FloatWindowManager.getInstance().getPlayer().setSurface(surface);
        }
    }

    /**
     * Requires initStreaming to have run. conferenceWanted is set before the start thread is
     * launched, so the success callback keeps the conference unless the fragment is stopped by
     * then. Stream playback is stopped at the same time.
     */
    public void joinRoom(String roomId)
    {
        this.roomId = roomId;
        conferenceWanted = true;
        streamingManager.startCapture();
        startConferenceAsync();
        FloatWindowManager.getInstance().stopPlay();
    }
    /**
     * Clears conferenceWanted before stopConference, so a start still in flight is stopped by its
     * own callback. The player is then prepared fresh and this fragment registered for its
     * callbacks again.
     */
    public void exitRoom()
    {
        streamingManager.stopCapture();
        conferenceWanted = false;
        stopConference();
        FloatWindowManager.getInstance().preparePlayer(activityRef.get().getApplicationContext(), false);
        FloatWindowManager.getInstance().setCallback(this, true);
    }

    /**
     * Unlike exitRoom, capture is stopped only while a conference is active, and the player is
     * released rather than prepared again.
     */
    public void stopLiveSession()
    {
        conferenceWanted = false;
        FloatWindowManager.getInstance().releasePlayer();
        if(conferenceActive)
        {
            streamingManager.stopCapture();
            stopConference();
        }
    }

    public boolean isConferenceActive() {
        return conferenceActive;
    }

    /**
     * Pauses a playing player only when hide is false; the TextureView is made invisible in either
     * case.
     */
    @Override
    public void onHideVideo(boolean hide) {
        if (FloatWindowManager.getInstance().getPlayer()!= null && FloatWindowManager.getInstance().getPlayer().isPlaying()) {
            if (!hide) {
                FloatWindowManager.getInstance().getPlayer().pause();
            }
        }
        if (textureView != null) {
            textureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Rendering start shows the TextureView again, and a reload hides it until rendering starts;
     * every case returns false.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://播放器开始渲染
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                if (textureView != null) {
                    textureView.setVisibility(View.VISIBLE);
                }
                break;
            case IMediaPlayer.MEDIA_INFO_RELOADED:
                Log.d(TAG, "Succeed to mPlayerReload video.");
                if (textureView != null) {
                    textureView.setVisibility(View.INVISIBLE);
                }
                return false;
        }
        return false;
    }

    /**
     * Only receiver 999 is handled. Once RoomFlags.floatWindowShown is set, only a toast is shown.
     * Otherwise playback pauses and a dialog asks first: confirming sets the flag and runs
     * startPlayer again, and cancelling calls the listener's showLoading.
     */
    @Override
    public void onMobileDataCheck(int receiver) {
        if (receiver == 999) {
            if(RoomFlags.floatWindowShown){
                CommonUtil.showToast(activityRef.get(), "正在使用手机流量观看直播");
            } else {
                FloatWindowManager.getInstance().pausePlayer();
                roomListener.showDialog(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomFlags.floatWindowShown=true;
                        startPlayer();
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        roomListener.showLoading();
                    }
                });
            }
        }
    }

    /**
     * On an available network that is not Wi-Fi, the first time (flag unset) the player pauses and
     * a dialog asks first. Confirming sets the flag, starts the player, binds the Surface and
     * hides loading. Once the flag is set, only a toast is shown.
     */
    @Override
    public void onVideoRenderingStart() {
        Log.d(TAG, "onVideoRendingStart");
        if(NetworkUtil.isNetAvailable(activityRef.get()) && !NetworkUtil.isWifi(activityRef.get()))
        {
            if(!RoomFlags.floatWindowShown) {
                FloatWindowManager.getInstance().getPlayer().pause();
                roomListener.showDialog(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomFlags.floatWindowShown=true;
                        FloatWindowManager.getInstance().getPlayer().start();
                        if (surface != null) {
                            FloatWindowManager.getInstance().getPlayer().setSurface(surface);
                        }
                        showLoading(false);
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        roomListener.showLoading();
                    }
                });
                // Returns before binding the Surface and hiding the anchor view; the confirm
                // handler binds the Surface itself.
                return;
            }
            CommonUtil.showToast(activityRef.get(), "正在使用手机流量观看直播");
        }
        if (surface != null) {
            FloatWindowManager.getInstance().getPlayer().setSurface(surface);
        }
        showLoading(false);
        // The anchor view is hidden once the stream renders on the TextureView.
        if (anchorView != null) {
            anchorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reattaches the kept SurfaceTexture when the TextureView has none of its own available, then
     * makes the view visible.
     */
    @Override
    public void showVideoSurface() {
        if(textureView != null && !textureView.isAvailable() && surfaceTexture != null) {
            textureView.setSurfaceTexture(surfaceTexture);
        }
        if(textureView != null) {
            textureView.setVisibility(View.VISIBLE);
        }
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            LogUtil2.getInstance().debug(TAG, "onSurfaceTextureAvailable");
            RoomPlayerFragment.this.surfaceTexture = surfaceTexture;
            // A Surface is built only for the first available texture, and only that call starts
            // the player. Later calls just record the new texture, and the player keeps its
            // existing Surface.
            if (surface == null) {
                surface = new Surface(RoomPlayerFragment.this.surfaceTexture);
                videoWidth = width;
                videoHeight = height;
                startPlayer();
                LogUtil2.getInstance().debug(TAG, "onSurfaceTextureAvailable--" + FloatWindowManager.getInstance().getPlayer());
                // The player may still be null right after startPlayer; in that case it gets the
                // Surface later, from onVideoRenderingStart or restoreSurface.
                if (FloatWindowManager.getInstance().getPlayer()!= null) {
                    FloatWindowManager.getInstance().getPlayer().setSurface(surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtil2.getInstance().debug(TAG, "onSurfaceTextureDestroyed");
            // With keepSurface set, the Surface is released and the texture forgotten. Otherwise
            // both stay for showVideoSurface to reattach. The flag is also returned to the
            // TextureView.
            if(keepSurface)
            {
                if (surface != null) {
                    surface.release();
                    surface = null;
                }

                RoomPlayerFragment.this.surfaceTexture = null;
            }
            return keepSurface;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Fits the video once the player reports its real size; this has no effect after the first
        // transform has been applied.
        if (iMediaPlayer != null) {
            fitVideoToScreen(iMediaPlayer.getVideoWidth(), iMediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        long duration = FloatWindowManager.getInstance().getPlayer().getDuration() * percent / 100;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

    }


}
