/*
 * Keeps a one-to-one audio or video call running in the background while a client is bound. After
 * startCall it posts a billing heartbeat to the server every minute and listens for hang-up,
 * timeout and system-message notifications. For video calls it also snapshots the peer's video on
 * a schedule, uploads each image and reports the returned file key. Results go to a bound
 * RechargeListener when one is set; otherwise the service hangs up on its own and shows toasts or
 * a recharge screen. Timers share one Handler, and closeSession2 does the common teardown: it
 * hangs up, requests the session cost, removes the floating window, clears the shared call cache
 * and stops the service.
 */
package com.zenroro.club.sv.msg.avchat.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.bean.http.UploadFileResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.avchat.CallRingtonePlayer;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.avchat.mode.CallMode;
import com.zenroro.club.sv.message.state.CallState;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.msg.avchat.receiver.AvChatStateControl;
import com.zenroro.club.sv.msg.avchat.widgets.AVChatToast;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChatService extends Service implements AvChatStateControl.CallStateListener, UploadManager2.UploadListener {

    /**
     * Call id used by hangUp2 in onUserLeave and closeSession2; it is set only by the first
     * startCall.
     */
    private long chatId;
    private String peerAccount;
    private String uuid;
    /**
     * Sent with the spend report, the illegal-content report and the session-cost request at
     * teardown.
     */
    private String rtId;
    private String category;
    /**
     * Stops a second type-1 startAntiSpamCheck from scheduling another snapshot chain.
     */
    private boolean antiSpamStarted;
    private AVChatType chatType;
    /**
     * Becomes true in startHeartbeat; after that, startCall no longer overwrites the stored call
     * data, so the first call's values stay.
     */
    private boolean started;
    private int chatFrom;
    private RechargeListener listener;
    /**
     * -1 means no balance is known yet; the spend reply replaces it only with values above -1.
     */
    private int myCoin = -1;
    /**
     * Created lazily and then reused, so it stays bound to the activity it was first built with.
     */
    private CommonDialog rechargeDialog;
    /**
     * Despite its name, this acts as a run-once guard for closeSession2.
     */
    private boolean rechargeTipsShown = false;
    /**
     * Latest captured frame; cleared after an accepted upload and after an accepted illegal
     * report.
     */
    private File snapshotFile = null;
    /**
     * Number of snapshotTask runs since the check started, compared against maxCheckCount to pick
     * the interval.
     */
    private int snapshotCount;
    /**
     * True only during the first check, which lasts until the second snapshot run. While true,
     * uploads wait 3000 ms, reports carry first=1, and every failure calls
     * onUploadFinished(false).
     */
    private boolean antiSpamActive;
    Handler handler = new Handler();
    private int maxCheckCount;
    private int shortInterval;
    private int longInterval;

    /**
     * Returned by onBind; clients drive the call through it rather than through start intents.
     */
    public class LocalBinder extends Binder {

        /**
         * Stores call data only before the heartbeat has started, then unsubscribes the observers
         * and starts the heartbeat. Because of that unsubscribe, enableCallObservers must be
         * called after startCall for notifications to arrive.
         */
        public void startCall(long chatId, String peerAccount, String uuId, String category, int myCoin,
                              AVChatType chatType, int chatFrom, String rtId) {
            if (!started) {
                AVChatService.this.chatId = chatId;
                AVChatService.this.peerAccount = peerAccount;
                AVChatService.this.uuid = uuId;
                AVChatService.this.category = category;
                AVChatService.this.chatType = chatType;
                AVChatService.this.myCoin = myCoin;
                AVChatService.this.chatFrom = chatFrom;
                AVChatService.this.rtId = rtId;
            }

            observeNotifications(false);
            startHeartbeat();
        }

        public void enableCallObservers() {
            observeNotifications(true);
        }

        public AVChatService getService() {
            return AVChatService.this;
        }

        public void setMyCoin(int myCoin) {
            AVChatService.this.myCoin = myCoin;
        }

        public int getMyCoin() {
            LogUtil2.getInstance().debug("AVChatService", "_mycoin:" + myCoin);
            return myCoin;
        }

        /**
         * Passes the five values in order to startAntiSpamCheck, whose first parameter selects the
         * mode: 1 starts the snapshot schedule, and any other value only posts antiSpamTask.
         */
        public void startAntiSpam(int waitTime, int startTime, int maxCount, int shortInterval, int longInterval) {
            startAntiSpamCheck(waitTime, startTime, maxCount, shortInterval, longInterval);
        }
    }

    @Override
    public void onUploadStatus(int status) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = status;
        messageHandler.sendMessage(msg);
    }

    /**
     * Reports spend, then reposts itself 60 s later. startHeartbeat runs it at once, so a call
     * lasting 150 s sends reports at 0, 60 and 120 s.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            reportRealtimeSpend();
            handler.postDelayed(heartbeatTask, 60 * 1000);
        }
    };

    /**
     * Each run counts itself, takes a snapshot and reschedules. With maxCheckCount 3,
     * shortInterval 10000 and longInterval 60000: runs 1 and 2 (count below 3) wait 10 s, and from
     * run 3 each wait is 60 s. Runs therefore fall at w, w+10 s, w+20 s, w+80 s and so on.
     */
    private Runnable snapshotTask = new Runnable() {

        @Override
        public void run() {
            snapshotCount++;
            // From the second run onward, failures no longer notify the listener and uploads no
            // longer wait.
            if (snapshotCount > 1) {//已有一次机会
                antiSpamActive = false;
            }
            takeSnapshot2();
            if (snapshotCount < maxCheckCount) {
                handler.postDelayed(snapshotTask, shortInterval);
            } else {
                handler.postDelayed(snapshotTask, longInterval);
            }
        }
    };
    /**
     * Tells the listener the check ended without a violation. It is posted 4 s after a type-1
     * start, or at once for other types.
     */
    private Runnable antiSpamTask = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onUploadFinished(false);
            }
        }
    };

    /**
     * A hang-up from the other side ends the session here.
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent param) {
            LogUtil2.getInstance().debug("AVChatService", "AVChatService-----callHangupObserver:" + param);
            closeSession2();
        }
    };

    Observer<Long> timeoutObserver = new Observer<Long>() {
        @Override
        public void onEvent(Long userId) {
            LogUtil2.getInstance().debug("AVChatService", "smallWindow---timeoutObserver");
            closeSession2();
        }
    };

    /**
     * Only reacts to custom system-tip messages from session id "911". Attachment type 203 hangs
     * up and shows the tip; type 205 shows the recharge dialog over the current activity.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (IMMessage imMessage : messages) {
                if (imMessage.getSessionId() != null && imMessage.getSessionId().equals("911")) {
                    if (MessageType.typeOf(imMessage) == MessageType.custom_system_tips) {
                        // This cast relies on custom system-tip messages carrying a
                        // CustomMsgAttachment.
                        CustomMsgAttachment systemTipsAttachment = (CustomMsgAttachment) imMessage.getAttachment();
                        LogUtil2.getInstance().debug("AVChatService", "SystemTipsAttachment---msg:" + systemTipsAttachment.getContent());
                        LogUtil2.getInstance().debug("AVChatService", "SystemTipsAttachment---tUid:" + systemTipsAttachment.getUid());
                        int msg_id = systemTipsAttachment.getType();
                        String tips = systemTipsAttachment.getContent();
                        if (msg_id == 203) {
                            hangUp(2);
                            CommonUtil.showToast(AVChatService.this, tips);
                        } else if (msg_id == 205) {
                            try {
                                // If the current activity is not a BaseActivity, the cast throws
                                // and the catch below only logs it, so no dialog appears.
                                BaseActivity baseActivity = (BaseActivity) ActivityStack.getCurrentActivity();
                                showRechargeDialog(tips, new WeakReference<>(baseActivity));
                            } catch (Exception e) {
                                LogUtil2.getInstance().error("AVChatService", e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Moves work onto this handler's thread. What 1, posted after a successful snapshot, starts
     * the upload. What 2, posted by onUploadResult, parses the upload reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    uploadSnapshot();
                    break;
                case 2:
                    String responseInfo = "响应码：" + msg.arg1 + "\n"
                            + "响应信息：" + msg.obj + "\n"
                            + "耗时：" + UploadManager2.getInstance().getElapsedTime() + "毫秒";
                    String responseString = (String) msg.obj;
                    LogUtil2.getInstance().debug(responseString);
                    handleUploadResponse(responseString);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Sends the uploaded file key for review. Result 1 clears the snapshot and, during the first
     * check, reports no violation. Result 4 reports a violation to the listener, or hangs up when
     * no listener is bound. Any other result or a network failure reports no violation, but only
     * during the first check.
     */
    private void reportIllegal(String key) {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("rt_id", rtId);
        map.put("file_key", key);
        if (antiSpamActive) {
            map.put("first", "1");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/social/im/illegal"),
                new RequestParams(map),
                new JsonResponseHandler(RechargeSuccessResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse rspData) {
                        if (rspData.getResult() == 1) {
                            snapshotFile = null;
                            if (antiSpamActive) {
                                if (listener != null) {
                                    listener.onUploadFinished(false);
                                }
                            }
                        } else if (rspData.getResult() == 4) {
                            if (listener != null) {
                                listener.onUploadFinished(true);
                            } else {
                                hangUp(2);
                            }
                        } else {
                            if (antiSpamActive) {
                                if (listener != null) {
                                    listener.onUploadFinished(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (antiSpamActive) {
                            if (listener != null) {
                                listener.onUploadFinished(false);
                            }
                        }
                    }

                });
    }


    /**
     * Upload callbacks are relayed through messageHandler so that parsing and the follow-up
     * request run on its thread.
     */
    @Override
    public void onUploadResult(final int statusCode, final String responseString) {
        // 在UI线程中接收数据
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = statusCode;
        msg.obj = responseString;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onUploadProgress(int status) {
        // 在UI线程中接收数据
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = status;
        messageHandler.sendMessage(msg);
    }

    /**
     * Errors from the overlay toast are swallowed so they cannot break teardown.
     */
    private void showToast(String toast) {
        try {
            AVChatToast.makeText(toast, 1).show();
        } catch (Exception e) {

        }
    }

    /**
     * A reply with result 1 carries the stored file key in data, which goes straight to
     * reportIllegal. A rejected reply, a parse error or a null reply (caught as an exception) only
     * notifies the listener during the first check.
     */
    private void handleUploadResponse(String responseString) {
        try {
            Gson gson = new Gson();
            UploadFileResponse response = gson.fromJson(responseString, UploadFileResponse.class);
            if (response.getResult() == 1) {
                snapshotFile = null;
                reportIllegal(response.getData());
            } else {
                if (antiSpamActive) {
                    if (listener != null) {
                        listener.onUploadFinished(false);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.getInstance().error(responseString + "\n" + e);
            if (antiSpamActive) {
                if (listener != null) {
                    listener.onUploadFinished(false);
                }
            }
        }
    }

    /**
     * Source 2 also hangs up using the chat id in the shared cache. Every source then disables RTC
     * and runs closeSession2, which hangs up again with this service's own chatId and stops the
     * ringtone.
     */
    private void hangUp(int source) {
        // 视频通话状态下先关闭视频预览
        if (AvChatCache.getInstance().getCallState() == CallState.INCOMING_VIDEO_CALLING || AvChatCache.getInstance().getCallState() == CallState.VIDEO) {
            LogUtil2.getInstance().debug("AVChatService", "AVChatService--hangUp:stopVideoPreview");
            try {
                AVChatManager.getInstance().stopVideoPreview();
            } catch (Exception e) {
                LogUtil2.getInstance().error(e);
            }
        }
        if (source == 2) {
            if (AvChatCache.getInstance().getChatData() != null) {
                AVChatManager.getInstance().hangUp2(AvChatCache.getInstance().getChatData().getChatId(), new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }

                    @Override
                    public void onFailed(int i) {
                        LogUtil2.getInstance().error("AVChatService", "hangup onFailed->" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        LogUtil2.getInstance().error("AVChatService", "hangup onException->" + throwable);
                    }
                });
            }

        }
        AVChatManager.getInstance().disableRtc();
        closeSession2();
        CallRingtonePlayer.getInstance().stop();
    }

    // 按钮点击事件
    private void onRechargeClicked(WeakReference<Activity> activity, View view) {
        rechargeDialog.dismiss();
        Intent intent = new Intent(activity.get(), RechargeDialogActivity.class);
        activity.get().startActivity(intent);
        activity.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    private void onCancelClicked(View view) {
        rechargeDialog.dismiss();
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
        handleJoinResult(code);
    }

    /**
     * Only a leave by the current peer stops the ringtone, unsubscribes the observers and hangs
     * up; a leave by any account still closes the session. Exceptions, such as a null account, are
     * logged.
     */
    @Override
    public void onUserLeave(String account, int event) {
        try {
            if (account.equals(peerAccount)) {
                CallRingtonePlayer.getInstance().stop();
                observeNotifications(false);
                AVChatManager.getInstance().hangUp2(chatId, new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {

                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
            }
            closeSession2();
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    @Override
    public void onCallEstablished() {

    }

    @Override
    public void onUserJoined(String account) {

    }

    /**
     * Each bind gets a new LocalBinder; all of them refer to this same service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.getInstance().error("AVChatService", "AVChatService--onBind");
        return new LocalBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil2.getInstance().error("AVChatService", "AVChatService--onRebind");
        super.onRebind(intent);
    }

    /**
     * Clearing the listener makes later spend and review results fall back to the service's own
     * hang-up handling.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil2.getInstance().error("AVChatService", "AVChatService--onUnbind");
        setListener(null);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.getInstance().error("AVChatService", "AVChatService--onStartCommand");
        // The system will not recreate this service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels both timers and the observers before resetting the shared call-state control, so no
     * task fires after destroy.
     */
    @Override
    public void onDestroy() {
        stopAntiSpamCheck();
        stopHeartbeat();
        observeNotifications(false);
        peerAccount = null;
        AvChatStateControl.getInstance().reset();
        super.onDestroy();
    }

    /**
     * True sets this service as the call listener and subscribes the hang-up, timeout and
     * incoming-message observers. False only unsubscribes the three observers; the call listener
     * is left set.
     */
    private void observeNotifications(boolean isOpenLocal) {
        if (isOpenLocal) {
            AvChatStateControl.getInstance().setCallListener(this);
        }
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, isOpenLocal);
        AVChatManager.getInstance().observeTimeoutNotification(timeoutObserver, isOpenLocal);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, isOpenLocal);
    }

    /**
     * 通话结束，关闭界面
     */
    private void closeSession2() {
        // Runs its body once per service instance, even though hang-up and timeout observers,
        // onUserLeave, join failures and hangUp can all reach it.
        LogUtil2.getInstance().debug("AVChatService", "smallWindow---closeSession()---rechargeTipsFlag:" + rechargeTipsShown);
        if (rechargeTipsShown) {
            return;
        }
        // The guard is set before the hang-up, so any re-entry triggered by that hang-up returns
        // at once.
        rechargeTipsShown = true;
        // 视频通话状态下先关闭视频预览
        if (AvChatCache.getInstance().getCallState() == CallState.INCOMING_VIDEO_CALLING || AvChatCache.getInstance().getCallState() == CallState.VIDEO) {
            LogUtil2.getInstance().error("AVChatService", "AVChatService--closeSession:stopVideoPreview");
            try {
                AVChatManager.getInstance().stopVideoPreview();
            } catch (Exception e) {
                LogUtil2.getInstance().error(e);
            }
        }

        AVChatManager.getInstance().hangUp2(chatId, new AVChatCallback<Void>() {

            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
        AVChatManager.getInstance().disableRtc();

        // Asks for the cost of the session. A null reply means the request failed and shows a
        // network toast; result 1 shows the message as an overlay toast, and other results as an
        // app toast.
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse httpResponse) {
                if (httpResponse == null) {
                    // 服务器访问失败给个toast
                    CommonUtil.showToast(AVChatService.this.getApplicationContext(), AVChatService.this.getApplicationContext().getString(R.string.fail_to_net));
                    return;
                }
                ImCheckResponse response = (ImCheckResponse) httpResponse;
                if (response.getResult() == 1) {
                    showToast(response.getMsg());
                } else {
                    CommonUtil.showToast(AppContext.getContext(), httpResponse.getMsg());
                }
            }
        });
        rechargeHelper.getSessionCost(peerAccount, chatType, 0, chatFrom, rtId);

        CallRingtonePlayer.getInstance().stop();
        // The observers are dropped and the cache is cleared before stopSelf, so no late
        // notification acts on a finished call.
        observeNotifications(false);
        removeFloatingWindow();
        AvChatCache.getInstance().clearCache();
        stopSelf();
    }

    private void removeFloatingWindow() {
        // removeView throws when the container is not attached to the window manager, so that case
        // is caught and logged.
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(getApplication().WINDOW_SERVICE);
        if (AvChatCache.getInstance().getFloatContainer() != null && windowManager != null) {
            try {
                windowManager.removeView(AvChatCache.getInstance().getFloatContainer());
            } catch (Exception e) {
                LogUtil2.getInstance().error(e);
            }
        }
    }

    /**
     * Later calls reuse the first dialog and only replace its message and button handlers, so the
     * buttons always use the newest activity reference.
     */
    private void showRechargeDialog(String tips, WeakReference<Activity> activity) {
        LogUtil2.getInstance().debug("AVChatService", "showRechargeDialog-->" + String.valueOf(getClass()));
        if (rechargeDialog == null) {
            rechargeDialog = new CommonDialog(activity.get());
            rechargeDialog.setCanceledOnTouchOutside(true);
        }
        rechargeDialog.setMessage(tips);
        rechargeDialog.setPositiveButton("充值", view -> onRechargeClicked(activity, view));
        rechargeDialog.setNegativeButton("取消", view -> onCancelClicked(view));
        rechargeDialog.show();
    }

    private void reportRealtimeSpend() {
        // When no peer is set, "touid" is sent as an empty string.
        String tradeNo = peerAccount == null ? "" : peerAccount;
        // nochatting is 0 while the overlay is showing and 1 when it is hidden.
        int isShowing = AvChatCache.getInstance().isOverlayShowing() ? 0 : 1;
        Map<String, String> map = CommonUtil.getLoginParams();
        map.put("cat", category);
        map.put("touid", tradeNo);
        map.put("nochatting", isShowing + "");
        map.put("uuid", uuid);
        map.put("rt_id", rtId);
        CallMode mode = CallLauncher.getMode(chatFrom);
        if (mode == CallMode.Fast) {
            map.put("chat_from", "fast");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/im/realtime_spend"), new RequestParams(map),
                new JsonResponseHandler(RechargeSuccessResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse rspData) {
                        // With a bound listener, the listener decides what to do. Without one, -5
                        // hangs up and opens the recharge screen; NEW_TASK is needed because the
                        // context is a Service. -10007 and any other result except 1 hang up and
                        // show the server message.
                        if (listener != null) {
                            listener.onRealtimeSpendResult(rspData);
                        } else {
                            if (rspData.getResult() == -5) {
                                hangUp(2);
                                Intent intent = new Intent(AVChatService.this, RechargeDialogActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (rspData.getResult() == -10007) {
                                hangUp(2);
                                CommonUtil.showToast(AVChatService.this, rspData.getMsg());
                            } else if (rspData.getResult() != 1) {
                                hangUp(2);
                                CommonUtil.showToast(AVChatService.this, rspData.getMsg());
                            }
                        }
                        // The balance is updated whether or not a listener is bound. The cast
                        // holds because the handler was built for RechargeSuccessResponse.
                        RechargeSuccessResponse response = (RechargeSuccessResponse) rspData;
                        if (response != null && response.getData() != null) {
                            int remainder = response.getData().get_mycoin();
                            if (remainder > -1) {
                                myCoin = remainder;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) {
                            listener.onRealtimeSpendResult(null);
                        }
                    }

                });
    }

    /**
     * Adds the device and version fields to the login parameters before the upload.
     */
    private void uploadSnapshot() {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("deviceSystemName", "android");
        map.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        map.put("type", "pic");

        uploadFile(map);
    }

    private void takeSnapshot2() {
        // Replaces any previous snapshot listener on each run. Only the latest one gets results,
        // and a late result from an earlier request lands there too.
        AvChatStateControl.getInstance().setSnapshotListener(new AvChatStateControl.SnapshotListener() {

            @Override
            public void onTakeSnapshotResult(String account, boolean success, String file) {
                LogUtil2.getInstance().debug("onTakeSnapshotResult:" + account + "," + success + "," + file);
                if (success) {
                    try {
                        snapshotFile = new File(file);
                        // Hands the upload to messageHandler instead of starting it inside the SDK
                        // callback.
                        messageHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        LogUtil2.getInstance().error(e);
                    }
                } else {
                    if (antiSpamActive) {
                        if (listener != null) {
                            listener.onUploadFinished(false);
                        }
                    }
                }
            }
        });
        LogUtil2.getInstance().debug("onTakeSnapshotResult:takeSnapshot");
        AVChatManager.getInstance().takeSnapshot(peerAccount);
    }

    /**
     * The first check waits 3000 ms before uploading; later checks upload without delay. The
     * filename is the current milliseconds followed by the uid.
     */
    private void uploadFile(HashMap<String, String> map) {
        int delay = 0;
        if (antiSpamActive) {
            delay = 3000;
        }

        UploadManager2 manager = UploadManager2.getInstance();
        // UploadManager2 is a singleton, so this service receives results only while it is the
        // last listener set.
        manager.setUploadListener(this);
        String filename = String.valueOf(System.currentTimeMillis())
                + String.valueOf(DeviceInfo.getInstance().getUid());
        manager.upload(snapshotFile, filename, "file",
                ServerConfig.getUploadUrl(), map, "image/jpeg", delay);
    }

    /**
     * Every code other than 200, including 101, 401 and 417, ends the session.
     */
    protected void handleJoinResult(int code) {
        if (code != 200) {
            if (code == 101) {
                closeSession2();
            } else if (code == 401) {
                closeSession2();
            } else if (code == 417) {
                closeSession2();
            } else {
                closeSession2();
            }
        }
    }

    public void setListener(RechargeListener listener) {
        this.listener = listener;
    }

    /**
     * onRealtimeSpendResult receives null when the spend request fails. onUploadFinished(true)
     * means review result 4; false comes from antiSpamTask and from first-check failures.
     */
    public interface RechargeListener {
        void onRealtimeSpendResult(HttpBaseResponse resp);

        void onUploadFinished(boolean violateTips);
    }

    /**
     * The started flag keeps the heartbeat to a single chain per service instance.
     */
    private void startHeartbeat() {
        if (!started) {
            started = true;
            handler.post(heartbeatTask);
        }
    }

    /**
     * Drops the pending heartbeat and any what-0 messages on the shared handler.
     */
    public void stopHeartbeat() {
        handler.removeCallbacks(heartbeatTask);
        heartbeatTask = null;
        handler.removeMessages(0);
    }
    
    /**
     * Only video calls take part. Type 1 starts the schedule once and stores the limits that
     * snapshotTask reads; any other type posts antiSpamTask at once.
     */
    private void startAntiSpamCheck(int type, int waitTime, int maxCount, int shortInterval, int longInterval) {
        if (chatType == AVChatType.VIDEO) {
            if (type == 1) {
                if (!antiSpamStarted) {
                    antiSpamStarted = true;
                } else {
                    return;
                }

                antiSpamActive = true;
                snapshotCount = 0;
                LogUtil2.getInstance().debug("AVChatService", String.format
                        ("Anti-spam check start after %d, %d times every %d, then every %d", waitTime, maxCount, shortInterval, longInterval));
                this.maxCheckCount = maxCount;
                this.shortInterval = shortInterval;
                this.longInterval = longInterval;
                // The first snapshot waits waitTime ms, while the no-violation notice is due 4 s
                // after the start.
                handler.postDelayed(snapshotTask, waitTime);
                handler.postDelayed(antiSpamTask, 4000L);
            } else {
                handler.post(antiSpamTask);
            }
        }
    }
    
    /**
     * Cancels both pending tasks, but only when the call is a video call.
     */
    public void stopAntiSpamCheck() {
        if (chatType == AVChatType.VIDEO) {
            handler.removeCallbacks(snapshotTask);
            handler.removeCallbacks(antiSpamTask);
            snapshotTask = null;
            antiSpamTask = null;
        }
    }

}
