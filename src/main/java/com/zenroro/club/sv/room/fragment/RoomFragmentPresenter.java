package com.zenroro.club.sv.room.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.room.view.LiveRoomView;

import face.beauty.render.BeautyRenderer;

import java.util.HashSet;
import java.util.Set;

/**
 * 主播推流: the anchor's camera preview and push, built on the RTC streaming manager. The anchor
 * screen creates it with the encoding size and bitrate range, sets the push address
 * (setStreamInfo), starts the preview (startRender), joins the RTC room that carries link mics
 * (joinChatRoom) and starts or pauses the push. When the camera cannot be opened the view is told
 * through onCameraState. A viewer who joins the RTC room is a link mic in progress.
 */
public class RoomFragmentPresenter extends Fragment {

    private static final String ARG_HIGH_PX = "high_px";
    private static final String ARG_BITRATE_MIN = "bitrate_min";
    private static final String ARG_BITRATE_MAX = "bitrate_max";

    private LiveRoomView roomView;
    private RTCMediaStreamingManager streamingManager;
    private CameraStreamingSetting cameraSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    private StreamingProfile profile;
    private GLSurfaceView previewView;
    private BeautyRenderer beautyRenderer;
    private String streamAddress;
    private String streamName;
    private String rtcRoomId;
    private String rtcRoomToken;
    private boolean rendering = false;
    private boolean streaming = false;
    private boolean micMuted = false;
    private final Set<String> linkedUsers = new HashSet<>();

    public static RoomFragmentPresenter newInstance(int highPx, int bitrateMin, int bitrateMax) {
        RoomFragmentPresenter fragment = new RoomFragmentPresenter();
        Bundle args = new Bundle();
        args.putInt(ARG_HIGH_PX, highPx);
        args.putInt(ARG_BITRATE_MIN, bitrateMin);
        args.putInt(ARG_BITRATE_MAX, bitrateMax);
        fragment.setArguments(args);
        return fragment;
    }

    public void attachView(LiveRoomView view) {
        this.roomView = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        previewView = new GLSurfaceView(inflater.getContext());
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        int highPx = args == null ? 0 : args.getInt(ARG_HIGH_PX);
        int bitrateMin = args == null ? 0 : args.getInt(ARG_BITRATE_MIN);
        int bitrateMax = args == null ? 0 : args.getInt(ARG_BITRATE_MAX);

        cameraSetting = new CameraStreamingSetting()
                .setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)
                .setContinuousFocusModeEnabled(true)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
        microphoneSetting = new MicrophoneStreamingSetting();
        profile = new StreamingProfile()
                .setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
        if (highPx > 0) {
            // 16:9 portrait: the height is the given size, the width follows from it.
            profile.setPreferredVideoEncodingSize(highPx * 9 / 16, highPx);
        }
        if (bitrateMin > 0 && bitrateMax >= bitrateMin) {
            profile.setVideoAdaptiveBitrateRange(bitrateMin, bitrateMax);
        }

        streamingManager = new RTCMediaStreamingManager(getContext(), previewView, AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC);
        streamingManager.setConferenceStateListener(new RTCConferenceStateChangedListener() {
            @Override
            public void onConferenceStateChanged(RTCConferenceState state, int extra) {
                if (state == RTCConferenceState.AUDIO_RECORDING_FAIL) {
                    reportCameraState("麦克风打开失败，请检查录音权限");
                } else if (state == RTCConferenceState.RECONNECT_FAIL) {
                    linkedUsers.clear();
                }
            }
        });
        streamingManager.setUserEventListener(new RTCUserEventListener() {
            @Override
            public void onUserJoinConference(String remoteUserId) {
                linkedUsers.add(remoteUserId);
            }

            @Override
            public void onUserLeaveConference(String remoteUserId) {
                linkedUsers.remove(remoteUserId);
            }
        });
        streamingManager.prepare(cameraSetting, microphoneSetting, profile);
    }

    /**
     * The push goes to address + name (address ends with the application path).
     */
    public void setStreamInfo(String address, String name) {
        this.streamAddress = address;
        this.streamName = name;
    }

    public String getPublishUrl() {
        if (TextUtils.isEmpty(streamAddress)) {
            return null;
        }
        if (TextUtils.isEmpty(streamName)) {
            return streamAddress;
        }
        return streamAddress.endsWith("/") ? streamAddress + streamName : streamAddress + "/" + streamName;
    }

    /**
     * Opens the camera preview. Without a camera the view is told and nothing renders.
     */
    public void startRender() {
        if (streamingManager == null) {
            return;
        }
        rendering = streamingManager.startCapture();
        if (!rendering) {
            reportCameraState("摄像头打开失败，请检查摄像头权限");
        }
    }

    /**
     * Starts pushing the preview to the stream address; the preview is opened first if needed.
     */
    public void startStreaming() {
        if (streamingManager == null) {
            return;
        }
        if (!rendering) {
            startRender();
        }
        streaming = rendering && getPublishUrl() != null;
        LogUtil2.getInstance().info("startStreaming " + streaming + " " + getPublishUrl());
    }

    public void pauseStreaming() {
        streaming = false;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * A null preview closes the camera preview (the anchor leaves); a view shows it again.
     */
    public void setPreview(View preview) {
        if (preview == null) {
            streaming = false;
            rendering = false;
            if (streamingManager != null) {
                streamingManager.stopCapture();
            }
            if (previewView != null) {
                previewView.setVisibility(View.GONE);
            }
        } else {
            if (previewView != null) {
                previewView.setVisibility(View.VISIBLE);
            }
            startRender();
        }
    }

    /**
     * Joins the RTC room (the chat room id) with its token so viewers can link mic.
     */
    public void joinChatRoom(String roomId, String roomToken) {
        this.rtcRoomId = roomId;
        this.rtcRoomToken = roomToken;
        startConference();
    }

    private void startConference() {
        if (streamingManager == null || TextUtils.isEmpty(rtcRoomId) || TextUtils.isEmpty(rtcRoomToken)) {
            return;
        }
        streamingManager.startConference(String.valueOf(DeviceInfo.getInstance().getUid()), rtcRoomId, rtcRoomToken,
                new RTCStartConferenceCallback() {
                    @Override
                    public void onStartConferenceSuccess() {
                        LogUtil2.getInstance().info("rtc conference started " + rtcRoomId);
                    }

                    @Override
                    public void onStartConferenceFailed(int errorCode) {
                        LogUtil2.getInstance().error("rtc conference failed " + errorCode);
                    }
                });
    }

    /**
     * After the anchor answered a link-mic request: joins the RTC room again if it is not joined.
     */
    public void refreshLinkMic() {
        if (streamingManager != null && !streamingManager.isConferenceStarted()) {
            startConference();
        }
    }

    /**
     * Back to the state before going live: no push, no RTC room, preview open again.
     */
    public void resetLive() {
        streaming = false;
        linkedUsers.clear();
        if (streamingManager != null) {
            streamingManager.stopConference();
        }
        startRender();
    }

    /**
     * True while a viewer is linked (in the RTC room with the anchor).
     */
    public boolean isLianmaiActive() {
        return !linkedUsers.isEmpty();
    }

    /**
     * True while the anchor's microphone is switched off.
     */
    public boolean isMicMuted() {
        return micMuted;
    }

    public void setMicMuted(boolean muted) {
        this.micMuted = muted;
        if (streamingManager != null) {
            if (muted) {
                streamingManager.mute(RTCAudioSource.MIC);
            } else {
                streamingManager.unMute(RTCAudioSource.MIC);
            }
        }
    }

    /**
     * Flips between the front and back camera and opens the preview again.
     */
    public void switchCamera() {
        if (cameraSetting == null || streamingManager == null) {
            return;
        }
        boolean front = cameraSetting.getCameraFacingId() == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        cameraSetting.setCameraFacingId(front ? CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                : CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        streamingManager.stopCapture();
        streamingManager.prepare(cameraSetting, microphoneSetting, profile);
        if (rendering) {
            startRender();
        }
    }

    /**
     * The face beauty renderer of the preview, made on first use.
     */
    public BeautyRenderer getBeautyParams() {
        if (beautyRenderer == null) {
            boolean front = cameraSetting == null
                    || cameraSetting.getCameraFacingId() == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            beautyRenderer = new BeautyRenderer.Builder(getContext())
                    .setCameraIndex(front ? 1 : 0)
                    .build();
        }
        return beautyRenderer;
    }

    public void release() {
        streaming = false;
        rendering = false;
        linkedUsers.clear();
        if (streamingManager != null) {
            streamingManager.stopConference();
            streamingManager.stopCapture();
            streamingManager.destroy();
            streamingManager = null;
        }
        if (beautyRenderer != null) {
            beautyRenderer.release();
            beautyRenderer = null;
        }
    }

    private void reportCameraState(String message) {
        if (roomView != null) {
            roomView.onCameraState(message);
        }
    }
}
