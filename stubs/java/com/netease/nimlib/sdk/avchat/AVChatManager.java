/* Stand-in for the NetEase AV call SDK (not served here): no media; the peer is played through the peer* and callIn methods. */
package com.netease.nimlib.sdk.avchat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The call engine, without media. Nobody else is on the other end: a test or the start command plays
 * the peer (peerAccepts, peerRefuses, peerBusy, peerHangsUp, callIn), as MsgService.receiveText lets a
 * message arrive. A call that rings unanswered (placed here or coming in) ends after the SDK's call
 * timeout: the timeout observers get its chat id. Every callback and observer runs on the main thread,
 * as with the SDK.
 */
public class AVChatManager {
    /** How long an unanswered outgoing call rings before the timeout notification. */
    public static final long CALL_TIMEOUT_MS = 45 * 1000;
    /** Result code of a request made before enableRtc (local audio/video not started). */
    public static final int CODE_RTC_NOT_ENABLED = -1;
    /** Device event: the camera could not be opened. */
    public static final int DEVICE_EVENT_CAMERA_OPEN_ERROR = 1003;

    private static AVChatManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> calleeAckObservers = new ArrayList<>();
    private final List<Observer<AVChatControlEvent>> controlObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    private final List<Observer<AVChatOnlineAckEvent>> onlineAckObservers = new ArrayList<>();
    private final List<Observer<Long>> timeoutObservers = new ArrayList<>();
    private final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();

    private long nextChatId = System.currentTimeMillis();
    private AVChatData currentCall;
    private long currentChatId;
    private Runnable timeoutTask;
    /** the call the peer placed to this device, while it rings */
    private AVChatData incomingCall;
    /** the call both sides are in, or null */
    private AVChatData connectedCall;

    private boolean rtcEnabled;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean speaker;
    private int audioDevice = -1;
    private AVChatCameraCapturer capturer;
    private AVChatSurfaceViewRenderer localRender;
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();

    public static synchronized AVChatManager getInstance() {
        if (instance == null) {
            instance = new AVChatManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- engine

    public boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    /** Leaves the channel: a call still ringing here stops ringing, video and preview stop. */
    public boolean disableRtc() {
        if (incomingCall == null) {
            cancelTimeout();
        }
        currentCall = null;
        connectedCall = null;
        currentChatId = 0;
        rtcEnabled = false;
        videoEnabled = false;
        previewing = false;
        localRender = null;
        remoteRenders.clear();
        return true;
    }

    public boolean isRtcEnabled() {
        return rtcEnabled;
    }

    public boolean enableVideo() {
        videoEnabled = rtcEnabled;
        return videoEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /** Without a camera on the device the preview does not start and a device event reports it. */
    public boolean startVideoPreview() {
        if (!rtcEnabled || capturer == null || Camera.getNumberOfCameras() == 0) {
            notifyState(new StateEvent() {
                @Override
                public void deliver(AVChatStateObserver observer) {
                    observer.onDeviceEvent(DEVICE_EVENT_CAMERA_OPEN_ERROR, "camera open failed");
                }
            });
            return false;
        }
        previewing = true;
        return true;
    }

    public boolean stopVideoPreview() {
        previewing = false;
        return true;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setParameters(AVChatParameters params) {
        if (params != null) {
            parameters.putAll(params.toMap());
        }
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        if (render != null) {
            render.setMirror(mirror);
        }
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            render.setMirror(mirror);
            remoteRenders.put(account, render);
        }
        return true;
    }

    // ---------------------------------------------------------------- calls

    /** Places the call; nobody answers, so after CALL_TIMEOUT_MS the timeout observers fire. */
    public void call2(final String account, AVChatType callType, AVChatNotifyOption notifyOption,
                      final AVChatCallback<AVChatData> callback) {
        if (!rtcEnabled) {
            failLater(callback, CODE_RTC_NOT_ENABLED);
            return;
        }
        cancelTimeout();
        final AVChatData data = new AVChatData(nextChatId++, account, callType,
                notifyOption == null ? null : notifyOption.extendMessage);
        currentCall = data;
        currentChatId = data.getChatId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
        notifyJoined();
        ringUntilTimeout(data);
    }

    /** Answers an incoming call: the local side joins the channel, then the caller of a call that rings joins too. */
    public void accept2(long chatId, final AVChatCallback<Void> callback) {
        if (!rtcEnabled) {
            failLater(callback, CODE_RTC_NOT_ENABLED);
            return;
        }
        currentChatId = chatId;
        succeedLater(callback);
        notifyJoined();
        if (incomingCall != null && incomingCall.getChatId() == chatId) {
            cancelTimeout();
            connect(incomingCall);
            incomingCall = null;
        }
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (chatId == currentChatId || (incomingCall != null && incomingCall.getChatId() == chatId)) {
            cancelTimeout();
            currentCall = null;
            connectedCall = null;
            incomingCall = null;
            currentChatId = 0;
        }
        succeedLater(callback);
    }

    // ---------------------------------------------------------------- the peer (a test or the start command)

    /** The peer of the call placed here and still ringing answers it and joins; false when no call rings. */
    public boolean peerAccepts() {
        final AVChatData call = currentCall;
        if (!answer(AVChatEventType.CALLEE_ACK_AGREE)) {
            return false;
        }
        connect(call);
        return true;
    }

    /** The peer of the call placed here refuses it; false when no call rings. */
    public boolean peerRefuses() {
        return answer(AVChatEventType.CALLEE_ACK_REJECT);
    }

    /** The peer of the call placed here is in another call; false when no call rings. */
    public boolean peerBusy() {
        return answer(AVChatEventType.CALLEE_ACK_BUSY);
    }

    /** The peer hangs up the call it is in with this device, or cancels one ringing; false when there is none. */
    public boolean peerHangsUp() {
        final AVChatData call = connectedCall != null ? connectedCall : incomingCall != null ? incomingCall : currentCall;
        if (call == null) {
            return false;
        }
        cancelTimeout();
        currentCall = connectedCall = incomingCall = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AVChatCommonEvent event = new AVChatCommonEvent(call.getChatId(), call.getAccount(), System.currentTimeMillis());
                for (Observer<AVChatCommonEvent> observer : new ArrayList<>(hangUpObservers)) {
                    observer.onEvent(event);
                }
            }
        });
        return true;
    }

    /**
     * account calls this device (extendMessage: the caller's AVChatNotifyOption.extendMessage); the incoming-call
     * observers hear it, and it rings until accept2, hangUp2 or the call timeout.
     */
    public AVChatData callIn(String account, AVChatType callType, String extendMessage) {
        final AVChatData data = new AVChatData(nextChatId++, account, callType, extendMessage);
        incomingCall = data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<AVChatData> observer : new ArrayList<>(incomingObservers)) {
                    observer.onEvent(data);
                }
            }
        });
        ringUntilTimeout(data);
        return data;
    }

    /** The call both sides are in, or null. */
    public AVChatData getConnectedCall() {
        return connectedCall;
    }

    /** The call this device placed and that still rings, or null. */
    public AVChatData getCurrentCall() {
        return currentCall;
    }

    public long getCurrentChatId() {
        return currentChatId;
    }

    // ---------------------------------------------------------------- local media

    public boolean muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
        return true;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
        return true;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    public void selectAudioDevice(int device) {
        audioDevice = device;
    }

    public int getSelectedAudioDevice() {
        return audioDevice;
    }

    /**
     * A picture of the account's remote render as it is drawn (no frame ever arrives, so it shows the view
     * itself), written as a JPEG to the app's cache; it fails without a connected peer of that account and
     * its render.
     */
    public boolean takeSnapshot(final String account) {
        AVChatSurfaceViewRenderer render = account == null ? null : remoteRenders.get(account);
        final String file = connectedCall != null && account.equals(connectedCall.getAccount()) && render != null
                ? writeSnapshot(render) : null;
        notifyState(new StateEvent() {
            @Override
            public void deliver(AVChatStateObserver observer) {
                observer.onTakeSnapshotResult(account, file != null, file);
            }
        });
        return file != null;
    }

    private static String writeSnapshot(AVChatSurfaceViewRenderer render) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, render.getWidth()), Math.max(1, render.getHeight()), Bitmap.Config.ARGB_8888);
        render.draw(new Canvas(bitmap));
        File file = new File(render.getContext().getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- observers

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        toggle(stateObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        toggle(calleeAckObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        toggle(controlObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        toggle(hangUpObservers, observer, register);
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
        toggle(onlineAckObservers, observer, register);
    }

    public void observeTimeoutNotification(Observer<Long> observer, boolean register) {
        toggle(timeoutObservers, observer, register);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        toggle(incomingObservers, observer, register);
    }

    // ---------------------------------------------------------------- internals

    private interface StateEvent {
        void deliver(AVChatStateObserver observer);
    }

    private void notifyState(final StateEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                    event.deliver(observer);
                }
            }
        });
    }

    private void notifyJoined() {
        notifyState(new StateEvent() {
            @Override
            public void deliver(AVChatStateObserver observer) {
                observer.onJoinedChannel(200, null, null, 0);
            }
        });
    }

    /** The call rings until CALL_TIMEOUT_MS, then the timeout observers get its chat id. */
    private void ringUntilTimeout(final AVChatData data) {
        cancelTimeout();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                timeoutTask = null;
                if (currentCall == data) {
                    currentCall = null;
                    currentChatId = 0;
                }
                if (incomingCall == data) {
                    incomingCall = null;
                }
                for (Observer<Long> observer : new ArrayList<>(timeoutObservers)) {
                    observer.onEvent(data.getChatId());
                }
            }
        };
        handler.postDelayed(timeoutTask, CALL_TIMEOUT_MS);
    }

    /** The callee's answer to the call placed here and still ringing; false when none rings. */
    private boolean answer(final AVChatEventType event) {
        final AVChatData call = currentCall;
        if (call == null) {
            return false;
        }
        cancelTimeout();
        currentCall = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AVChatCalleeAckEvent ack = new AVChatCalleeAckEvent(call.getChatId(), call.getAccount(), event);
                for (Observer<AVChatCalleeAckEvent> observer : new ArrayList<>(calleeAckObservers)) {
                    observer.onEvent(ack);
                }
            }
        });
        return true;
    }

    /** Both sides are in the call: the peer joins, then the call is established. */
    private void connect(final AVChatData call) {
        connectedCall = call;
        notifyState(new StateEvent() {
            @Override
            public void deliver(AVChatStateObserver observer) {
                observer.onUserJoined(call.getAccount());
            }
        });
        notifyState(new StateEvent() {
            @Override
            public void deliver(AVChatStateObserver observer) {
                observer.onCallEstablished();
            }
        });
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private <T> void failLater(final AVChatCallback<T> callback, final int code) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code);
            }
        });
    }

    private void succeedLater(final AVChatCallback<Void> callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    private static <T> void toggle(List<T> list, T observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }
}
