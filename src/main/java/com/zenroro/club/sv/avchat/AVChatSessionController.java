/*
 * Runs one audio or video call session on the NIM AVChat SDK. It places outgoing calls through
 * startCall, and handles incoming ones through onIncomingCall and onRechargeCheck, which is the
 * only path into acceptCall. Teardown happens in closeSession. The callState field is the shared
 * state: setCallState pushes each change to the surface, audio and video views built by initViews,
 * so initViews must run before any state change. A Handler schedules ringtone and timeout
 * runnables that end in closeSession with a numeric exit code. A message observer turns the peer's
 * gift messages into gift displays, and showFloatWindow moves the call into a draggable system
 * overlay.
 */
package com.zenroro.club.sv.avchat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.bean.AVChatFrom;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.gift.widget.GiftDisplayItem;
import com.zenroro.club.sv.gift.widget.GiftPanelManager;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.custom.attachment.GiftAttachment;
import com.zenroro.club.sv.message.state.CallState;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.msg.avchat.receiver.AvChatStateControl;
import com.zenroro.club.sv.msg.avchat.widgets.AVChatToast;
import com.zenroro.club.sv.room.view.gift.BigGiftPanel;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.DeviceUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.avchatkit.config.AVChatConfigs;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.viewinterface.SmallerWindowListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.wealove.chat.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Several objects are set up once per instance and never again: closeSession unregisters the
 * message observer and drops the handler, and nothing else in this class registers or recreates
 * them.
 */
public class AVChatSessionController implements AVChatEventListener {
    private Context context;
    private View rootView;
    private final CallHost callHost;
    private SmallerWindowListener smallerWindowListener;
    private GiftPanelManager giftShowView;
    /**
     * price and myCoin are read only by showFloatWindow, which copies them into the ImCheck passed
     * to CallLauncher when the overlay is tapped.
     */
    private int price;
    private int myCoin;

    /**
     * Stores an opaque string that only getExtra reads back; nothing else in this class uses it.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 音视频窗口view声明
     */
    private CallSurfaceView surfaceView;

    // 音频界面展示
    private AudioCallController audioController;

    // 视频界面展示
    private VideoCallView videoController;

    /**
     * Created lazily by acceptCall or startCall, whichever runs first, and handed to the SDK once;
     * later calls reuse it, and switchCamera does nothing while it is null.
     */
    private AVChatCameraCapturer capturer;

    // state
    private CallState callState = CallState.INVALID;

    /**
     * Set by onIncomingCall, setChatData or the call2 success callback. acceptCall and rejectCall
     * dereference it, so it must be set before they run, while hangUpWithCode skips the SDK
     * hang-up when it is null.
     */
    private AVChatData chatData;
    private AVChatType chatType;
    /**
     * Null until onIncomingCall or startCall sets it; while it is null getSessionAccount falls
     * back to values in AvChatCache.
     */
    private String account; // 对方的account

    /**
     * Set true on accept success or on a successful outgoing video call2; nothing in this class
     * sets it back to false.
     */
    public boolean connected;
    public boolean mediaReady = false;
    /**
     * Seeded from the SDK in the constructor, flipped by toggleVideoMute and reset in
     * closeSession; refreshRecord reads it to choose the muted or unmuted overlay.
     */
    private boolean localVideoMuted = false;
    /**
     * Unlike connected, this flag is cleared in closeSession; it is set by accept success and by
     * reaching AUDIO or VIDEO, and onHangUp uses it to choose between exit codes 2 and 20.
     */
    public AtomicBoolean connectedFlag = new AtomicBoolean(false);


    /*************************     状态         ******************************/
    private boolean idle = true;                    // 呼叫方当前是不是空闲状态
    /**
     * Set only by startNoResponseTimer; together with idle it decides whether getCallStatus
     * reports 0 or 1.
     */
    private boolean waitingResponse = false;
    /**
     * Never reset in this class, so onRechargeCheck sends at most one check request per controller
     * and repeated answer taps are ignored.
     */
    private boolean rechargeChecking = false;   // 等待充值检查时
    /**
     * Created in the constructor, so that thread needs a Looper; dropTimers sets it to null, and
     * the runnables and callbacks that post more work test it for null first.
     */
    private Handler handler;
    private String extra;
    // 播放铃声
    private Runnable ringRunnable = new Runnable() {
        @Override
        public void run() {
            // Switches from the CONNECTING tone started in startCall to the RING tone 3 s later;
            // acceptCall and dropTimers remove it if it has not fired yet.
            CallRingtonePlayer.getInstance().play(CallRingtonePlayer.RingType.RING);
        }
    };
    private Runnable busyRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 5 s after showPeerBusy plays the busy tone; exit code 6, like 22, makes
            // closeSession report a refused call through refuseFastIM before the teardown.
            closeSession(6, 0);
        }
    };
    private Runnable permissionRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 2 s after call2 fails with code 403; closes with exit code 22 after the
            // toast.
            CommonUtil.showToast(context,
                    context.getString(R.string.avchat_no_permission));
            closeSession(22, 0);
        }
    };
    private Runnable noResponseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // First stage of the no-answer timeout: 10 s after startNoResponseTimer it plays the
            // no-response tone, then schedules the second stage 5 s later, so the caller gives up
            // about 15 s after the timer starts. The null check is needed because dropTimers may
            // have cleared the handler in between.
            CallRingtonePlayer.getInstance().play(CallRingtonePlayer.RingType.NO_RESPONSE);
            if (handler != null) {
                handler.postDelayed(callNoResponseRunnable, 5 * 1000);
            }
        }
    };
    private Runnable callNoResponseRunnable = new Runnable() {
        @Override
        public void run() {
            // Second stage of the no-answer timeout; closes with exit code 22, which also makes
            // closeSession call refuseFastIM.
            CommonUtil.showToast(context, context.getString(R.string.avchat_call_no_response));

            closeSession(22, 0);
        }
    };
    private Runnable callFailedRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 5 s after any call2 failure other than 403 or 11001, and after a call2
            // exception.
            CommonUtil.showToast(context, context.getString(R.string.avchat_call_failed));
            closeSession(22, 0);
        }
    };

    /**
     * Set by closeSession so the session-cost request for exit codes 2 and 19 is sent at most once
     * per controller.
     */
    private boolean rechargeTipsShown = false;

    /**
     * While registered it sees every received message batch; only messages whose session id equals
     * getSessionAccount are handled, and of those only custom_gift messages reach the gift
     * display.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages == null || imMessages.isEmpty()) {
                return;
            }
            for (IMMessage message : imMessages) {
                // Messages from other conversations are skipped, and a null session id is skipped
                // rather than compared.
                if (message.getSessionId() == null || !message.getSessionId().equals(getSessionAccount())) {
                    continue;
                }
                if (MessageType.typeOf(message) == MessageType.custom_gift) {
                    if (MessageType.typeOf(message) == MessageType.custom_gift || MessageType.typeOf(message) == MessageType.custom_sweet_circle_gift) {
                        // 礼物消息
                        GiftAttachment giftAttachment = (GiftAttachment) message.getAttachment();
                        // The sender's profile supplies name and avatar; a sender with no profile
                        // or no avatar has the gift skipped entirely.
                        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
                        if (userInfo == null || TextUtils.isEmpty(userInfo.getAvatar())) {
                            continue;
                        }
                        GiftDisplayItem giftDisplayItem = null;
                        // Gifts without an id are not shown; ServerConfig derives the image url
                        // from the id. The caption for 3 gifts named X reads 送了3个X.
                        if (giftAttachment.getGiftId() != null) {
                            giftDisplayItem = new GiftDisplayItem(giftAttachment.getGiftId(),
                                    "送了" + giftAttachment.getGiftNum() + "个" + giftAttachment.getGiftName(),
                                    giftAttachment.getGiftNum(), 0,
                                    ServerConfig.getGiftUrl(giftAttachment.getGiftId()),
                                    userInfo.getAccount(), userInfo.getName(), userInfo.getAvatar(), System.currentTimeMillis());
                            giftShowView.addGift(giftDisplayItem);
                            // A positive winGold is shown according to the sender: the local
                            // user's own gift goes to the banner on bigGiftPanel, while a peer's
                            // gift goes to callHost.showGiftEffect.
                            if (giftAttachment.getWinGold() > 0) {
                                // 自己送出的礼物
                                if (message.getFromAccount().equals(String.valueOf(DeviceInfo.getInstance()
                                        .getUid()))) {
                                    if (bigGiftPanel != null) {
                                        bigGiftPanel.showBanner(giftAttachment.getGiftName(), giftAttachment.getGiftNum(),
                                                giftAttachment.getWinGold());
                                    }
                                } else {
                                    callHost.showGiftEffect(message.getFromAccount(),
                                            userInfo.getName(),
                                            giftAttachment.getGiftNum(),
                                            giftAttachment.getGiftName(),
                                            giftAttachment.getWinGold(),
                                            userInfo.getAvatar(),
                                            giftAttachment.getGiftId());

                                }
                            }
                            if (bigGiftPanel != null) {
                                // The gift id must be a decimal integer here; a non-numeric id
                                // throws NumberFormatException out of onEvent.
                                bigGiftPanel.showGift(Integer.valueOf(giftAttachment.getGiftId()), giftAttachment.getGiftType(),
                                        giftAttachment.getGiftNum(), userInfo.getAvatar(), giftAttachment.getGiftEffect());
                            }
                        }
                    }
                }
            }
        }
    };
    private boolean videoMutedByUser = false;
    private boolean audioMutedByUser = false;
    /**
     * The call source goes into the notify option and the recharge requests. Value 3 suppresses
     * the incoming ring and the connecting tone, and the floating window restarts the call with
     * source 3.
     */
    private int chatFrom;
    /**
     * hangupMessage is passed to the audio and video controllers and into the ImCheck built when
     * the overlay is tapped.
     */
    private String hangupMessage;
    /**
     * rtId travels with the outgoing call, the recharge check, refuseFastIM and getSessionCost.
     */
    private String rtId;
    /**
     * Cached status bar height in pixels; 0 means it has not been read yet, or the read failed.
     */
    private int statusBarHeight;
    private BigGiftPanel bigGiftPanel;

    /**
     * Needs a thread with a Looper because of new Handler(). Registers the gift observer at once,
     * so closeSession is needed to unregister it; views are not created here, and initViews must
     * follow before any setCallState.
     */
    public AVChatSessionController(Context context, View rootView, CallHost baseActivity,
                                   SmallerWindowListener smallerWindowListener,
                                   GiftPanelManager giftShowView,
                                   int price,
                                   int myCoin,
                                   boolean acceptMode,
                                   int chatFrom,
                                   String hangupMessage,
                                   String rtId) {
        handler = new Handler();
        this.context = context;
        this.rootView = rootView;
        this.callHost = baseActivity;
        this.smallerWindowListener = smallerWindowListener;
        this.giftShowView = giftShowView;
        this.price = price;
        this.myCoin = myCoin;
        this.chatFrom = chatFrom;
        this.hangupMessage = hangupMessage;
        this.rtId = rtId;
        // May be null if the layout lacks the panel; every use below checks for null.
        bigGiftPanel = (BigGiftPanel) rootView.findViewById(R.id.big_gift_panel);
        registerMessageObserver(true);
        // Starts from the SDK's current local-video mute state so the first toggleVideoMute flips
        // in the right direction.
        localVideoMuted = AVChatManager.getInstance().isLocalVideoMuted();
    }

    /**
     * Shows a long AVChatToast and only logs any exception it throws; the session-cost callback in
     * closeSession uses it for result 1.
     */
    private void showToast(String text) {
        try {
            AVChatToast.makeText(text, Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            LogUtil2.getInstance().error(exception);
        }
    }

    /**
     * Hooks into the hosting screen. closeSession calls onCloseSession and then afterCloseSession,
     * the gift observer calls showGiftEffect, and onRechargeCheck calls startIllegalCheck with the
     * server's settings.
     */
    public interface CallHost {

        void onCloseSession();

        void afterCloseSession();

        boolean isRecordEnabled();

        int getIncome();

        void showBeautySettingsPW(View anchorView);

        //显示礼物
        void showGiftPopupWindow(View anchorView);


        void showGiftEffect(String userId, String nickName, int giftNum, String giftIntroduce, int giftCoin, String imgUrl, String presentId);

        int getCallPrice();

        void startIllegalCheck(int illegal, int checkStartAt, int checkStartCount, int checkStartInterval, int checkInterval);
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection and caches it. If
     * reflection fails the value stays 0, so the next call tries again, and drag positions are
     * then not offset by the status bar.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(obj);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    //挂断
    private void hangUpWithCode(final int code) {
        if (callState == CallState.INCOMING_VIDEO_CALLING ||
                callState == CallState.VIDEO) {
            try {
                LogUtil2.getInstance().debug("AVChatUI:---" + "hangUp" + ":stopVideoPreview");
                AVChatManager.getInstance().stopVideoPreview();
            } catch (Exception exception) {
                LogUtil2.getInstance().error(exception);
            }
        }
        if (code == 2 || code == 19 || code == 20) {
            if (chatData != null) {
                AVChatManager.getInstance().hangUp2(chatData.getChatId(), new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void t) {
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.d("AVChatUI", "hangup onFailed->" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.d("AVChatUI", "hangup onException->" + exception);
                    }
                });
            }
        }

        // closeSession does not stop the ringtone itself, so it is stopped here afterwards.
        closeSession(code, 1);
        CallRingtonePlayer.getInstance().stop();
    }

    // 接听来电
    private void acceptCall(final boolean videoRecord, final boolean audioRecord, final int recordMode) {
        try {
            // Any exception from disableRtc is only logged so the accept continues with a fresh
            // enableRtc.
            AVChatManager.getInstance().disableRtc();
        } catch (Exception exception) {
            LogUtil2.getInstance().error(exception);
        }
        // Every state other than INCOMING_AUDIO_CALLING is treated as a video call here.
        if (callState == CallState.INCOMING_AUDIO_CALLING) {
            setCallState(CallState.AUDIO_CONNECTING);
        } else {
            setCallState(CallState.VIDEO_CONNECTING);
        }
        AVChatManager.getInstance().enableRtc();
        if (handler != null) {
            handler.removeCallbacks(ringRunnable);
        }
        // 视频的设置
        if (capturer == null) {
            capturer = AVChatVideoCapturerFactory.createCameraCapturer(true);
            AVChatManager.getInstance().setupVideoCapturer(capturer);
        }
        // AVChatConfigs turns the two recording switches and the record mode from the recharge
        // check into SDK parameters.
        AVChatManager.getInstance().setParameters(new AVChatConfigs(videoRecord, audioRecord, recordMode).getAvChatParameters());
        // Only the video path enables video and starts the preview, which matches hangUpWithCode
        // and closeSession stopping the preview only in video states.
        if (callState == CallState.VIDEO_CONNECTING) {
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        }
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true);
        // 接听
        AVChatManager.getInstance().accept2(chatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.i("AVChatUI", "accept success");
                connectedFlag.set(true);
                connected = true;
            }

            @Override
            public void onFailed(int code) {
                // Code -1 gets the local-media toast and every other code gets the connection
                // toast; both close with exit code 20 and hangupState 0.
                if (code == -1) {
                    // 本地音视频启动失败
                    CommonUtil.showToast(context, "本地音视频启动失败");
                } else {
                    // 建立连接失败
                    CommonUtil.showToast(context, "建立连接失败");
                }
                LogUtil2.getInstance().error("AVChatUI", "accept onFailed->" + code);
                closeSession(20, 0);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil2.getInstance().error("AVChatUI", "accept exception->" + exception);

                closeSession(20, 0);
            }
        });
        // The ringtone is stopped as soon as accept2 is issued, before its result arrives.
        CallRingtonePlayer.getInstance().stop();
    }

    /**
     * true subscribes and false unsubscribes the same observer instance, so messageObserver must
     * not be replaced between the two calls.
     */
    private void registerMessageObserver(boolean on) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, on);
    }

    // 切换到音频
    private void switchToAudio() {
        setCallState(CallState.AUDIO);
    }

    // 拒绝来电
    private void rejectCall() {
        // 先去掉来电接听或者去电的铃声
        CallRingtonePlayer.getInstance().stop();
        // The session closes with code 5 once the SDK answers the hang-up, whether it succeeds,
        // fails or throws.
        AVChatManager.getInstance().hangUp2(chatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil2.getInstance().debug("AVChatUI", "reject onSuccess-");
                closeSession(5, 0);
            }

            @Override
            public void onFailed(int i) {
                LogUtil2.getInstance().error("AVChatUI", "reject onFailed->" + i);
                closeSession(5, 0);
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtil2.getInstance().error("AVChatUI", "reject onException");
                closeSession(5, 0);
            }
        });
    }

    // 关闭通话界面逻辑
    public void closeSession(final int exitCode, final int hangupState) {
        LogUtil2.getInstance().debug("closeSessions---exitCode:" + exitCode);
        if (exitCode == 22 || exitCode == 6) {
            RechargeHelper helper = new RechargeHelper();
            helper.refuseFastIM(getSessionAccount(), AVChatType.AUDIO, getChatSource(), getCallStatus(), getRtId());
        }

        try {
            // Errors while disabling RTC are only logged so the rest of the teardown still runs.
            AVChatManager.getInstance().disableRtc();
        } catch (Exception exception) {
            LogUtil2.getInstance().error(exception);
        }
        registerMessageObserver(false);

        // surfaceView comes from initViews; if it is missing, the NullPointerException is caught
        // and logged like any other error here.
        if (callState == CallState.INCOMING_VIDEO_CALLING ||
                callState == CallState.VIDEO) {
            try {
                LogUtil2.getInstance().debug("AVChatUI:---" + "closeSessions" + ":stopVideoPreview");
                AVChatManager.getInstance().stopVideoPreview();
                surfaceView.release();
            } catch (Exception exception) {
                LogUtil2.getInstance().error(exception);
            }
        }
        // After this reset a later onHangUp on the same controller uses code 20.
        connectedFlag.set(false);
        localVideoMuted = false;
        LogUtil2.getInstance().info("closeSession--AVChatExitCode:" + exitCode + ",rechargeTipsFlag:"
                + rechargeTipsShown + ", avChatData:" + chatData);
        // For example, a connected call ended through onHangUp arrives with code 2 and hangupState
        // 1, so getSessionCost is sent with hangupState 1. A later close with code 19 is skipped
        // because rechargeTipsShown is already true.
        if ((exitCode == 2 || exitCode == 19) && !rechargeTipsShown) {
            rechargeTipsShown = true;
            RechargeHelper helper = new RechargeHelper();
            helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    if (response == null) {
                        CommonUtil.showToast(context, context.getString(R.string.fail_to_net));
                        return;
                    }
                    // A non-null response is cast to ImCheckResponse; result 1 shows the server
                    // message in the call toast, and any other result shows it in a plain app
                    // toast.
                    ImCheckResponse result = (ImCheckResponse) response;
                    if (result.getResult() == 1) {
                        showToast(result.getMsg());
                    } else {
                        CommonUtil.showToast(AppContext.getContext(), response.getMsg());
                    }
                }
            });
            helper.getSessionCost(getSessionAccount(), chatType, hangupState, chatFrom, rtId);
        }
        AvChatCache.getInstance().clearCache();
        // The host's onCloseSession runs before afterCloseSession, and both run before the timers
        // are dropped below.
        callHost.onCloseSession();
        callHost.afterCloseSession();
        // Dropping the timers here makes every later null-guarded post a no-op, so no timeout can
        // call closeSession a second time.
        dropTimers();
    }

    /**
     * Removes the pending ring and timeout runnables and drops the handler, so every later guarded
     * postDelayed is skipped.
     */
    private void dropTimers() {
        if (handler != null) {
            handler.removeCallbacks(callNoResponseRunnable);
            handler.removeCallbacks(noResponseCheckRunnable);
            handler.removeCallbacks(callFailedRunnable);
            handler.removeCallbacks(permissionRunnable);
            handler.removeCallbacks(busyRunnable);
            handler.removeCallbacks(ringRunnable);
            handler = null;
        }
    }

    /**
     * Does nothing until initViews has created surfaceView.
     */
    public void resumeRenderer() {
        if (surfaceView != null) {
            surfaceView.resume();
        }
    }

    /**
     * Non-null once showFloatWindow has run, and nothing here resets it, so a controller makes at
     * most one attempt to show the floating window.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    FrameLayout floatLayout;
    View closeView;

    /**
     * Moves the given call view into a system overlay window near the top-right corner. Price,
     * income and coins are captured first because a tap later relaunches the full call screen
     * through CallLauncher with them. If adding the window fails, it logs and returns before any
     * listener or cache update.
     */
    public void showFloatWindow(View view, final boolean isVideo) {
        if (windowManager != null) {
            return;
        }
        final int priceValue = price;
        final int incomeValue = getIncome();
        final int myCoinValue = myCoin;
        //设置window type
        layoutParams = new WindowManager.LayoutParams();
        Context appContext = context.getApplicationContext();
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams para = layoutParams;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {//8.0新特性
            para.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (sdkInt == 25) { // 7.1.1
            para.type = WindowManager.LayoutParams.TYPE_PHONE;//7.1.1
        } else {// 7.1.1 以下版本
            para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        para.format = PixelFormat.RGBA_8888;
        // 不需要获取焦点，如果加了该属性导致button失去焦点，点击事件就不会响应了
        para.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        para.gravity = Gravity.TOP | Gravity.LEFT;
        if (isVideo) {

            // Sizes are raw pixels. On a 1080 px wide screen a video window gets x = 1080 - 205 =
            // 875, so the 200 px window ends 5 px from the right edge; the 230 px audio window
            // uses 235 for the same margin.
            para.width = 200;
            para.height = 300;
            para.x = (int) (ScreenMetrics.screenWidth - 205);
        } else {
            para.width = 230;
            para.height = 230;
            para.x = (int) (ScreenMetrics.screenWidth - 235);
        }
        para.y = 50;

        layoutParams = para;
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        floatLayout = (FrameLayout) inflater.inflate(R.layout.avchat_float_layout, null);
        // The passed view is added as a child here, outside the try, so a view that still has a
        // parent makes addView throw out of this method.
        floatLayout.addView(view);
        try {
            windowManager.addView(floatLayout, layoutParams);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
            return;
        }
        // Video overlays get a close button that only removes the window; audio overlays show a
        // running call timer instead.
        if (isVideo) {
            closeView = floatLayout.findViewById(R.id.windrowmanager_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    windowManager.removeView(floatLayout);
                }
            });
        } else {
            audioTimer = (Chronometer) floatLayout.findViewById(R.id.windowmanager_audio_time);
            // The timer continues from the base kept in AvChatCache, and each tick writes the base
            // back so the cache holds the base of the running timer.
            audioTimer.setBase(AvChatCache.getInstance().getChronometerBase());
            audioTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    AvChatCache.getInstance().setChronometerBase(chronometer.getBase());
                }
            });

            audioTimer.start();
        }

        // 拖动悬浮窗，轻点时回到通话界面
        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY() - getStatusBarHeight();
                        touchRawX = downRawX;
                        touchRawY = downRawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 更新浮动窗口位置参数 注意状态栏是不可见的。所以 y 的坐标要 - 状态栏高度
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY() - getStatusBarHeight();
                        // Example: grabbed at (40, 60) inside the window, with the finger at raw
                        // (500, 900) and a 75 px status bar, this gives x = 500 - 40 = 460 and y =
                        // 900 - 75 - 60 = 765.
                        layoutParams.x = (int) (touchRawX - downX);
                        layoutParams.y = (int) (touchRawY - downY);
                        windowManager.updateViewLayout(floatLayout, layoutParams); //刷新显示
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap relaunches the call screen for the same peer with source 3 and the
                        // captured values, stops the audio timer and removes the overlay; a drag
                        // ends with none of this.
                        if (Math.abs(downRawX - touchRawX) < 5 && Math.abs(downRawY - touchRawY) < 5) {
                            ImCheckResponse.ImCheck imCheck = new ImCheckResponse.ImCheck();
                            imCheck.set_hangup_msg(hangupMessage);
                            imCheck.set_mycoin(myCoinValue);
                            imCheck.setPrice(priceValue);
                            imCheck.setIncome(incomeValue);
                            imCheck.setRt_id(rtId);
                            CallLauncher.startCall(getSessionAccount(), isVideo ? AVChatType.VIDEO.getValue() : AVChatType.AUDIO.getValue(), 3, imCheck, 0);
                            if (audioTimer != null) {
                                audioTimer.stop();
                            }
                            windowManager.removeView(floatLayout);
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what keeps the move and up events
                // of the gesture coming to this listener.
                return true;
            }
        });
        AvChatCache.getInstance().setFloatContainer(floatLayout);
        AvChatCache.getInstance().setCallState(callState);
        AvChatStateControl.getInstance().setWindowMode(true);
    }

    /**
     * Shared by the drag handler; the raw y values are already reduced by the status bar height.
     */
    private float touchRawX;
    private float touchRawY;
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    /**
     * Set only for audio overlays; a tap stops it before the overlay is removed.
     */
    private Chronometer audioTimer;


    // 获取session的帐号
    public String getSessionAccount() {
        if (account != null) {
            return account;
        } else if (!TextUtils.isEmpty(AvChatCache.getInstance().getReceiverId())) {
            return AvChatCache.getInstance().getReceiverId();
        } else if (AvChatCache.getInstance().getChatData() != null &&
                !TextUtils.isEmpty(AvChatCache.getInstance().getChatData().getAccount())) {
            return AvChatCache.getInstance().getChatData().getAccount();
        } else {
            return "";
        }
    }

    // 获取收到的话单对象
    public AVChatData getChatData() {
        return chatData;
    }

    // 获取当前的通话状态
    public CallState getCallState() {
        return callState;
    }

    public boolean isRecordAllowed() {
        return callHost.isRecordEnabled();
    }

    public int getIncome() {
        return callHost.getIncome();
    }

    public int getCallPrice() {
        return callHost.getCallPrice();
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Records the call, plays the ring unless the source is 3 or the device ring setting is off,
     * and moves to the matching INCOMING state, which needs initViews to have run. Answering goes
     * through onRechargeCheck, the only caller of acceptCall.
     */
    public void onIncomingCall(AVChatData acd) {
        this.chatData = acd;
        this.chatType = acd.getChatType();
        this.account = acd.getAccount();
        if (chatFrom != 3 && DeviceUtils.isRingEnabled(context)) {
            CallRingtonePlayer.getInstance().play(CallRingtonePlayer.RingType.RING);
        }
        if (acd.getChatType() == AVChatType.AUDIO) {
            setCallState(CallState.INCOMING_AUDIO_CALLING);
        } else {
            setCallState(CallState.INCOMING_VIDEO_CALLING);
        }
    }

    /**
     * Uses code 2 once the call has connected (accept succeeded or the state reached AUDIO or
     * VIDEO) and 20 otherwise; both codes make hangUpWithCode ask the SDK to hang up.
     */
    @Override
    public void onHangUp() {
        if (connectedFlag.get()) {
            hangUpWithCode(2);
        } else {
            hangUpWithCode(20);
        }
    }

    /**
     * Needs surfaceView from initViews; startCall calls it on a successful video call2 with
     * AppContext's nickname.
     */
    public void setRemoteName(String remoteName) {
        surfaceView.setRemoteName(remoteName);
    }

    @Override
    public String getRtId() {
        return rtId;
    }


    /**
     * Redraws the surface's record label with AppContext's nickname and reapplies the mute overlay
     * from localVideoMuted; needs initViews.
     */
    public void refreshRecord() {
        surfaceView.refreshRecord(AppContext.getNickName());
        if (localVideoMuted) {
            surfaceView.showVideoMuted();
        } else {
            surfaceView.showVideoUnmuted();
        }
    }

    /**
     * Ringing or connecting calls are rejected through the SDK and close with code 5, and an
     * incoming audio-to-video switch falls back to audio. In any other state, including an
     * established call, nothing happens.
     */
    @Override
    public void onCancelCall() {
        switch (callState) {
            case INCOMING_AUDIO_CALLING:
            case AUDIO_CONNECTING:
                rejectCall();
                break;
            case INCOMING_AUDIO_TO_VIDEO:
                switchToAudio();
                break;
            case INCOMING_VIDEO_CALLING:
            case VIDEO_CONNECTING:
                rejectCall();
                break;
        }
    }

    /**
     * Creates the three view controllers that every later setCallState notifies; it returns true
     * in every case.
     */
    public boolean initViews() {
        // 部分变量初始化
        audioController = new AudioCallController(context, rootView.findViewById(R.id.avchat_audio_layout), this,
                smallerWindowListener, this, hangupMessage);
        videoController = new VideoCallView(context, rootView.findViewById(R.id.chat_video_container_layout), this,
                smallerWindowListener, this, hangupMessage);
        surfaceView = new CallSurfaceView(context, this,
                rootView.findViewById(R.id.avchat_surface_layout));
        return true;
    }

    /**
     * When video is live, users whose DeviceInfo sex is 2 get a toast and nothing changes, and the
     * video controller is not refreshed. Otherwise the SDK mute, the local flag and the surface
     * overlay flip together and the video controller is refreshed.
     */
    @Override
    public void toggleVideoMute() {
        if (!localVideoMuted) {
            int userType = DeviceInfo.getInstance().getSex();
            if (userType == 2) {
                CommonUtil.showToast(context, "蜜友不能关闭摄像头");
                return;
            }
            AVChatManager.getInstance().muteLocalVideo(true);
            localVideoMuted = true;
            surfaceView.showVideoMuted();
        } else {
            AVChatManager.getInstance().muteLocalVideo(false);
            localVideoMuted = false;
            surfaceView.showVideoUnmuted();
        }
        videoController.refreshVideoMuteState();
    }

    /**
     * Clears any big-gift animation; does nothing if the layout has no panel.
     */
    public void hideGiftPanel() {
        if (bigGiftPanel != null) {
            bigGiftPanel.clear();
        }
    }

    /**
     * call2's onFailed calls this for code 11001. The waiting flag makes getCallStatus report 0,
     * and the 10 s then 5 s no-answer sequence starts. If the handler was already dropped, only
     * the flag changes.
     */
    public void startNoResponseTimer() {
        waitingResponse = true;
        if (handler != null) {
            handler.postDelayed(noResponseCheckRunnable, 10 * 1000);
        }
    }

    /**
     * Loads the avatar center-cropped and blurred with radius 25 into iv_recover, using
     * room_loading as placeholder and error image; nothing happens if the layout lacks that view.
     */
    @Override
    public void updateAvatar(String avatar) {
        ImageView iv_recover = (ImageView) rootView.findViewById(R.id.iv_recover);
        if (iv_recover != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.room_loading)//访问失败使用的图片
                    .placeholder(R.drawable.room_loading)//占位图片
                    .centerCrop()
                    .dontAnimate()
                    .transform(new BlurTransformation(25));
            Glide.with(context.getApplicationContext())
                    .load(avatar).apply(requestOptions).into(iv_recover);
        }
    }

    /**
     * All three views are notified here, so initViews must have run or this throws a
     * NullPointerException. Reaching AUDIO or VIDEO cancels every pending timer and drops the
     * handler, stops the ringtone and marks the call connected.
     */
    public void setCallState(CallState callState) {
        this.callState = callState;
        surfaceView.onCallStateChanged(this.callState);
        audioController.onCallStateChanged(this.callState);
        videoController.onCallStateChanged(this.callState);
        if (this.callState == CallState.AUDIO ||
                this.callState == CallState.VIDEO) {
            // Once the call reaches AUDIO or VIDEO no ring or timeout is pending any more.
            dropTimers();
            CallRingtonePlayer.getInstance().stop();
            connectedFlag.set(true);
        }
    }

    /**
     * Reports 0 only when startCall has run (idle is false) and the no-response timer has started;
     * refuseFastIM sends this value. For example, a call that failed with 11001 and then timed out
     * reports 0, while a busy close with no such timer reports 1.
     */
    @Override
    public int getCallStatus() {
        if (idle) {
            return 1;
        } else if (!waitingResponse) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * idle turns false in startCall, and nothing in this class sets it back to true.
     */
    @Override
    public boolean isIdle() {
        return idle;
    }


    /**
     * Resets RTC, shows a progress dialog, starts the connecting tone and schedules the ring,
     * builds the notify option and sets up capture. It then issues call2 and sets the OUTGOING
     * state right away without waiting for the result. The handler is used here without a null
     * check, so it must not have been dropped yet.
     */
    public void startCall(final String account, final AVChatType callType,
                          final boolean videoRecord, final boolean audioRecord, final int recordMode) {
        try {
            AVChatManager.getInstance().disableRtc();
        } catch (Exception exception) {
            LogUtil2.getInstance().error(exception);
        }


        DialogMaker.showProgressDialog(this.context, null);
        if (chatFrom != 3) {
            CallRingtonePlayer.getInstance().play(CallRingtonePlayer.RingType.CONNECTING);
        }
        handler.postDelayed(ringRunnable, 3000);
        this.account = account;
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        AVChatFrom avChatFrom = new AVChatFrom();
        avChatFrom.setType(chatFrom);
        avChatFrom.setRt_id(rtId);
        // The call source and rtId travel to the callee as a Gson-serialized AVChatFrom in the
        // extend message.
        notifyOption.extendMessage = new Gson().toJson(avChatFrom);
        notifyOption.forceKeepCalling = false;
        notifyOption.pushSound = "im_push_ring.caf";
        AVChatManager.getInstance().enableRtc();
        // 初始化视频模块
        if (capturer == null) {
            capturer = AVChatVideoCapturerFactory.createCameraCapturer(true);
            AVChatManager.getInstance().setupVideoCapturer(capturer);
        }
        // Assigned directly rather than through setCallState, so no view is notified and no timer
        // is dropped; the OUTGOING state is set after call2 below.
        callState = callType == AVChatType.VIDEO ? CallState.VIDEO : CallState.AUDIO;
        AVChatManager.getInstance().setParameters(new AVChatConfigs(videoRecord, audioRecord, recordMode).getAvChatParameters());
        if (callType == AVChatType.VIDEO) {
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        }
        idle = false;
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true);
        AVChatManager.getInstance().call2(account, callType, notifyOption, new AVChatCallback<AVChatData>() {

            @Override
            public void onSuccess(AVChatData data) {
                chatData = data;
                chatType = chatData.getChatType();
                DialogMaker.dismissProgressDialog();
                // Audio calls only store chatData here; the video branch also fills the remote
                // label, marks the call connected and sets OUTGOING_VIDEO_CALLING a second time.
                if (callType == AVChatType.VIDEO) {
                    setRemoteName(AppContext.getNickName());
                    connected = true;
                    setCallState(CallState.OUTGOING_VIDEO_CALLING);
                }
            }

            @Override
            public void onFailed(int code) {
                LogUtil2.getInstance().error("AVChatUI", "avChat call failed code->" + code);
                DialogMaker.dismissProgressDialog();
                // Code 403 closes as "no permission" after 2 s, 11001 enters the no-answer
                // sequence with the tone still playing, and any other code closes as a failure
                // after 5 s.
                if (code == 403) {
                    CallRingtonePlayer.getInstance().stop();
                    if (handler != null) {
                        handler.postDelayed(permissionRunnable, 2000);
                    }
                } else if (code == 11001) {
                    startNoResponseTimer();
                } else {
                    CallRingtonePlayer.getInstance().stop();
                    if (handler != null) {
                        handler.postDelayed(callFailedRunnable, 5000);
                    }
                }
            }

            // On exception the tone stops and the session closes with the failure toast after 5 s.
            @Override
            public void onException(Throwable exception) {
                LogUtil2.getInstance().error("AVChatUI", "avChat call onException->" + exception);
                DialogMaker.dismissProgressDialog();
                CallRingtonePlayer.getInstance().stop();
                if (handler != null) {
                    handler.postDelayed(callFailedRunnable, 5000);
                }
            }

        });
        // Set right after call2 is issued, so the views switch to the outgoing screen before the
        // SDK answers.
        if (callType == AVChatType.AUDIO) {
            setCallState(CallState.OUTGOING_AUDIO_CALLING);
        } else {
            setCallState(CallState.OUTGOING_VIDEO_CALLING);
        }
    }

    @Override
    public int getChatSource() {
        return chatFrom;
    }

    /**
     * Plays the busy tone and closes with code 6 after 5 s; if the handler is already dropped,
     * only the tone plays.
     */
    public void showPeerBusy() {
        CallRingtonePlayer.getInstance().play(CallRingtonePlayer.RingType.PEER_BUSY);
        if (handler != null) {
            handler.postDelayed(busyRunnable, 5000);
        }
    }


    /**
     * Asks the server through receiveAVChat whether this user may take the call. Result 1 closes a
     * floating room window, applies the server's recording and illegal-check settings and accepts.
     * Results -5 and -10008 cancel and open the recharge dialog. A null or any other result
     * cancels with a toast.
     */
    @Override
    public void onRechargeCheck() {
        if (rechargeChecking) {
            return;
        }
        rechargeChecking = true;
        RechargeHelper helper = new RechargeHelper();
        helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response == null) {
                    onCancelCall();
                    CommonUtil.showToast(context, context.getString(R.string.fail_to_net));
                    return;
                }
                if (response.getResult() == 1) {
                    if (RoomState.getInstance().isFloatWindowShown()) {
                        RoomState.getInstance().closeRoom(context);
                    }
                    // Used when the response has no data: no recording, the default record mode
                    // and no illegal-check start.
                    int recordMode = AvChatFlags.defaultRecordMode;

                    boolean record = false;
                    boolean recordMy = false;
                    ImCheckResponse result = (ImCheckResponse) response;
                    ImCheckResponse.ImCheck data = result.getData();
                    if (data != null && callHost != null) {
                        ImCheckResponse.ImCheck imCheck = result.getData();
                        record = imCheck.isRecordVideo();
                        recordMy = imCheck.isRecordAudio();
                        recordMode = imCheck.getRecordMode();
                        callHost.startIllegalCheck(imCheck.getIllegal(), imCheck.getCheckStartAt(),
                                imCheck.getCheckStartCount(),
                                imCheck.getCheckStartInterval(),
                                imCheck.getCheckInterval());
                    }
                    // Only the two ringing states accept; in any other state a successful check is
                    // ignored.
                    switch (callState) {
                        case INCOMING_AUDIO_CALLING:
                            acceptCall(record, recordMy, recordMode);
                            setCallState(CallState.AUDIO_CONNECTING);
                            break;
                        case INCOMING_VIDEO_CALLING:
                            acceptCall(record, recordMy, recordMode);
                            setCallState(CallState.VIDEO_CONNECTING);
                            break;
                    }
                } else if (response.getResult() == -5) {
                    // onCancelCall rejects only in ringing or connecting states, so these branches
                    // end the session only then.
                    onCancelCall();
                    Intent intent = new Intent(context, RechargeDialogActivity.class);
                    context.startActivity(intent);
                } else if (response.getResult() == -10008) {
                    onCancelCall();
                    Intent intent = new Intent(context, RechargeDialogActivity.class);
                    context.startActivity(intent);
                } else {
                    onCancelCall();
                    CommonUtil.showToast(context, response.getMsg());
                }
            }
        });
        // chatType comes from onIncomingCall or setChatData, and is null if neither has run.
        helper.receiveAVChat(getSessionAccount(), chatType, chatFrom, rtId);
    }

    public void pauseVideoView() {
        surfaceView.pauseVideo();
    }

    public void resumeVideoView() {
        surfaceView.resumeVideo();
    }

    public void restoreMuteState() {
        if (videoMutedByUser) {
            AVChatManager.getInstance().muteLocalVideo(false);
            videoMutedByUser = false;
        }
        if (audioMutedByUser) {
            AVChatManager.getInstance().muteLocalAudio(false);
            audioMutedByUser = false;
        }
    }

    /**
     * A null argument clears chatData but leaves chatType unchanged.
     */
    public void setChatData(AVChatData chatData) {
        this.chatData = chatData;
        if (chatData != null) {
            this.chatType = chatData.getChatType();
        }
    }

    /**
     * The host shows its beauty popup first, then the surface view is told about it; needs
     * initViews.
     */
    public void showBeautySettings(View anchorView) {
        callHost.showBeautySettingsPW(anchorView);
        surfaceView.onShowBeautySettings();
    }

    public void showGiftPanel(View anchorView) {
        callHost.showGiftPopupWindow(anchorView);
    }

    /**
     * Does nothing until a capturer exists; the raw switch result is passed on to
     * AvChatStateControl.
     */
    @Override
    public void switchCamera() {
        if (capturer != null) {
            int switchResult = capturer.switchCamera();
            AvChatStateControl.getInstance().onCameraSwitched(switchResult);
        }
    }

}
