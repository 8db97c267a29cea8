/*
 * Runs the screen for a one-to-one audio or video call. onCreate reads call settings from the
 * Intent, refuses to start while AvChatFlags.inCalling is set or the Intent can't be parsed,
 * builds the views, then hands them to an AVChatSessionController that reports back through the
 * CallHost methods here. Incoming calls, outgoing calls and returns from the floating window
 * (source 3, restored from AvChatCache) take separate setup branches. Once the call connects,
 * AVChatService is started and bound; its binder runs billing and anti-spam checks and feeds coin
 * balances to updateCoinCount. Call-event observers end the session on hang-up, rejection, timeout
 * or the peer leaving.
 */
package com.zenroro.club.sv.msg.avchat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.gift.widget.GiftFrameLayout;
import com.zenroro.club.sv.gift.widget.GiftPanelManager;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinManager;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinMessage;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.avchat.AVChatSessionController;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.avchat.AvChatFlags;
import com.zenroro.club.sv.avchat.CallNotificationHelper;
import com.zenroro.club.sv.avchat.CallRingtonePlayer;
import com.zenroro.club.sv.message.state.CallState;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.msg.avchat.receiver.AvChatStateControl;
import com.zenroro.club.sv.msg.avchat.receiver.AvChatStateControl.CallStateListener;
import com.zenroro.club.sv.msg.avchat.receiver.CallStateManager;
import com.zenroro.club.sv.msg.avchat.service.AVChatService;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.view.gift.GiftCacheCleaner;
import com.zenroro.club.sv.room.view.gift.GiftCacheCleaner.GiftCheckResult;
import com.zenroro.club.sv.room.view.gift.GiftConfirmDialog;
import com.zenroro.club.sv.room.view.gift.GiftConfirmDialog.GiftConfirmListener;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nim.uikit.viewinterface.SmallerWindowListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the controller's CallHost (price, income, record flag, connect and close callbacks), as
 * the CallStateListener that AvChatStateControl notifies of channel join and leave, and as the
 * gift dialog's click listener for sending gifts.
 */
public class AVChatActivity extends BaseActivity implements AVChatSessionController.CallHost, CallStateListener, SmallerWindowListener, GiftDialog.GiftItemClickListener{

    //source
    private int source = -1;
    /**
     * Price and income come from the Intent with -1 when absent; price goes into the controller's
     * constructor and both are returned unchanged through getCallPrice and getIncome.
     */
    private int price;
    private int income;
    /**
     * Last known coin balance. It starts from the Intent, is overwritten by every updateCoinCount
     * (wallet, gift and billing responses), is handed to binder.startCall, and is pushed back into
     * the service by unbindCallService.
     */
    private int myCoin;
    /**
     * Numeric AVChatType of this call, kept apart from callType: set from callData for incoming
     * calls and from KEY_CALL_TYPE for outgoing and floating-window launches. The service
     * connection reads it to pick the billing tag.
     */
    private int chatType;
    private int fromType;
    /**
     * These five anti-spam values start from the Intent, can be overwritten by startIllegalCheck,
     * and reach the service only as arguments to binder.startAntiSpam in onServiceConnected.
     */
    private int illegalLevel;// 检测等级
    private int checkStartAt;// 开始检测时间
    private int checkStartCount;// 开始检测次数
    private int checkStartInterval;// 开始检测间隔
    private int checkInterval;// 间隔检测间隔

    /**
     * Passed through to binder.startCall when the service connects.
     */
    private String configUuid;
    private String hangupMessage;
    private String rtId;

    /**
     * enableCallingNotification reads this, so an onStop that follows finish() does not post the
     * ongoing-call notification.
     */
    private boolean finishing = false;// set once finish() is called
    /**
     * onResume reads and resets this, so mute state is restored once per background trip rather
     * than on every resume.
     */
    private boolean paused = false; //记录通话时是否进入后台的rab记录
    /**
     * Defaults to true when the extra is missing; passed to the controller and also returned by
     * isRecordEnabled.
     */
    private boolean coinEnough;
    /**
     * True only when launched for an incoming call; it selects the permission checks and
     * prepareCallData in onCreate and whether hang-up or timeout posts a missed-call notification.
     */
    private boolean inCalling = false;
    /**
     * hangUpObserver picks its close path from this flag, and the missed-call notification is
     * raised only for incoming calls where it is still false.
     */
    private boolean callEstablished = false; // true 已接通 或者从悬浮窗进入

    // data
    private AVChatData callData; // config info for the chat
    /**
     * Stays null for source 0 until onCreate copies callData's account into it. hangUpObserver and
     * imMessageObserver compare incoming account ids against this value.
     */
    private String account = null; // 对方的account
    private boolean recordVideo;//录制视频
    private boolean recordAudio;//录制音频
    private int recordMode;//互动时好友录制默认
    /**
     * AVChatType value used to dial the outgoing call and, in onCallEstablished, to choose audio
     * or video state. parseCallIntent fills it from the Intent, from callData or from AvChatCache
     * depending on source.
     */
    private int callType;

    // views
    private GiftFrameLayout giftLayout1; /*礼物layout*/
    private GiftFrameLayout giftLayout2; /*礼物layout*/
    private GiftFrameLayout giftLayout3; /*礼物layout*/
    private GiftWinFrameLayout giftWinLayout; /*礼物layout*/
    /**
     * Created on the first showBeautySettingsPW and reused afterwards.
     */
    private BeautyPopupWindow beautyPopup;
    /**
     * Created once by imMessageObserver and reused; its message and buttons are reset on each
     * showing.
     */
    private CommonDialog rechargeDialog;
    /**
     * Rebuilt from scratch every time a gift send returns -21, after dismissing any instance still
     * showing.
     */
    private CommonDialog upgradeDialog;
    /**
     * Shows the peer's blurred avatar, loaded in initView.
     */
    private ImageView recoverView;
    private String avatarUrl;

    // call control
    private AVChatSessionController callController;  //管理所有AVChat Activity的控件和逻辑
    private CallNotificationHelper callNotification;
    /**
     * Set true before bindService returns, so it blocks a second bind and tells onDestroy whether
     * the service still needs stopping.
     */
    private boolean serviceBound = false;
    private AVChatServiceConnection serviceConnection;
    private GiftPanelManager giftLayoutManager;
    private GiftWinManager giftWinManager;

    /**
     * Main-thread Handler used by postGiftWinMessage; onDestroy nulls it, after which gift-win
     * posts are dropped.
     */
    private Handler handler = new Handler();

    /**
     * Built on the first successful wallet response in showGiftPopupWindow and reused for later
     * openings.
     */
    private GiftDialog giftDialog;

    /**
     * Connects the activity to AVChatService. On connect it starts server-side billing for the
     * call, syncs the coin balance, installs a listener for billing results and starts anti-spam
     * checks; the two helper methods forward to the binder only while it is non-null.
     */
    public class AVChatServiceConnection implements ServiceConnection {
        AVChatService.LocalBinder binder = null;
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on AVChatService returning its LocalBinder, which holds for a
            // same-process bind.
            binder = (AVChatService.LocalBinder)service;
            // Audio calls use the "voiceMin" tag; every other chat type, video included, uses
            // "liveMin".
            String bizTag = AVChatActivity.this.chatType == AVChatType.AUDIO.getValue() ? "voiceMin" : "liveMin";
            // chatId stays 0 when the controller has no chat data yet.
            long chatId = 0;
            if(callController.getChatData() != null){
                chatId = callController.getChatData().getChatId();
            }
            binder.startCall(chatId,account,configUuid,bizTag,myCoin,AVChatType.typeOfValue(AVChatActivity.this.chatType), fromType, rtId);
            // Only balances of 0 or more overwrite myCoin; a negative value from the binder leaves
            // it as it is.
            int coin = binder.getMyCoin();
            if(coin > -1){
                updateCoinCount(coin);
            }
            binder.getService().setListener(new AVChatService.RechargeListener() {
                @Override
                public void onUploadFinished(boolean uploadResult) {
                    if (callController != null) {
                        if (uploadResult) {
                            callController.onHangUp();
                        } else {
                            callController.resumeRenderer();
                        }
                    }
                }

                @Override
                public void onRealtimeSpendResult(HttpBaseResponse response) {
                    // A null response is treated as a network failure: toast only, balance
                    // untouched.
                    if (response == null) {
                        CommonUtil.showToast(AVChatActivity.this, AVChatActivity.this.getString(R.string.fail_to_net));
                        return;
                    }
                    // Result -5 hangs up and opens the recharge screen; -10007 hangs up and toasts
                    // the server message; any other non-1 result only falls through to the balance
                    // update below.
                    if (response.getResult() != 1) {
                        if (response.getResult() == -5) {
                            callController.onHangUp();
                            Intent intent = new Intent(AVChatActivity.this, RechargeDialogActivity.class);
                            AVChatActivity.this.startActivity(intent);
                        } else if (response.getResult() == -10007) {
                            callController.onHangUp();
                            CommonUtil.showToast(AVChatActivity.this, response.getMsg());
                        }
                    }
                    // The cast expects the handler to have produced a RechargeSuccessResponse;
                    // when its data is missing the method returns without touching the balance.
                    RechargeSuccessResponse tempresponse = (RechargeSuccessResponse) response;
                    if (tempresponse.getData() == null) {
                        return;
                    }
                    int coin = tempresponse.getData().get_mycoin();
                    if(coin > -1){
                        updateCoinCount(coin);
                    }
                }
            });
            // Uses whatever anti-spam values are stored when the connection comes up: intent
            // defaults, or values set through startIllegalCheck.
            binder.startAntiSpam(illegalLevel, checkStartAt, checkStartCount, checkStartInterval, checkInterval);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With binder cleared, endServiceCall and updateServiceCoin become no-ops until a new
            // connection.
            binder = null;
        }

        /**
         * Asks the binder to enable its call observers. saveCallCache calls this just before
         * unbindCallService, which is the step that clears serviceConnection.
         */
        void endServiceCall(){
            if(binder != null){
                binder.enableCallObservers();
            }
        }

        /**
         * unbindCallService calls this before unbinding so the service keeps the latest balance
         * once the activity lets go of it.
         */
        void updateServiceCoin(int myCoin){
            if(binder != null){
                binder.setMyCoin(myCoin);
            }
        }
    }

    /**
     * The service is started before it is bound. A started service is not destroyed when its last
     * client unbinds, so saveCallCache can unbind while the service keeps running; only
     * stopCallService ends it.
     */
    private void startCallService() {
        startService(new Intent(AVChatActivity.this, AVChatService.class));
        bindCallService();
    }

    /**
     * Unbinds first, then stops; both are needed because the service was started and bound.
     */
    private void stopCallService() {
        unbindCallService();
        stopService(new Intent(AVChatActivity.this, AVChatService.class));
    }

    /**
     * The serviceBound guard keeps repeated calls (close session, then onDestroy) from calling
     * unbindService twice, which Android rejects with IllegalArgumentException for an unregistered
     * connection.
     */
    private void unbindCallService(){
        if (serviceBound){
            if(serviceConnection != null){
                serviceConnection.updateServiceCoin(myCoin);
            }
            unbindService(serviceConnection);
            serviceConnection = null;
            serviceBound = false;
        }
    }

    /**
     * Raised from onStop. It is skipped once finish() has run, so leaving the screen for good does
     * not leave an ongoing-call notification behind.
     */
    private void enableCallingNotification() {
        if (callNotification != null && !finishing) {
            LogUtil2.getInstance().error("activeCallingNotification--true");
            callNotification.activeCallingNotification(true);
        }
    }

    /**
     * Posted from hang-up, timeout and user-leave paths when a call ends without being answered.
     */
    private void enableMissCallNotification() {
        if (callNotification != null) {
            LogUtil2.getInstance().error("activeMissCallNotification--true");
            callNotification.activeMissCallNotification(true);
        }
    }

    /**
     * Uses account when it is set, otherwise callData's account, to look up a cached avatar. When
     * no cached user info is found avatarUrl stays null; because placeholder and error both use
     * room_loading, that drawable shows in either case.
     */
    private void initView() {
        recoverView = (ImageView) findViewById(R.id.iv_recover);
        if(TextUtils.isEmpty(account)) {
            if(callData != null && NimUserInfoCache.getInstance().getUserInfo(callData.getAccount()) != null) {
                avatarUrl = NimUserInfoCache.getInstance().getUserInfo(callData.getAccount()).getAvatar();
            }
        } else {
            if(NimUserInfoCache.getInstance().getUserInfo(account) != null) {
                avatarUrl = NimUserInfoCache.getInstance().getUserInfo(account).getAvatar();
            }
        }

        RequestBuilder<Drawable> request = Glide.with(this).load(avatarUrl);
        request.apply(new RequestOptions()
                .error(R.drawable.room_loading)
                .placeholder(R.drawable.room_loading)
                .centerCrop()
                .dontAnimate()
                .transform(new jp.wasabeef.glide.transformations.BlurTransformation(25)));

        request.into(recoverView);
    }

    /**
     * serviceBound is set before bindService so a second call made before onServiceConnected does
     * not create a second connection.
     */
    private void bindCallService() {
        if (!serviceBound){
            serviceBound = true;
            serviceConnection = new AVChatServiceConnection();
            bindService(new Intent(this, AVChatService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Writes the call into AvChatCache so a later launch with source 3 can rebuild this screen.
     * The controller's chat data replaces the Intent copy, and its account overwrites the receiver
     * id set just above. It ends by unbinding without stopping the service.
     */
    private void saveCallCache(){
        if(!TextUtils.isEmpty(account)){
            AvChatCache.getInstance().setReceiverId(account);
        }
        AvChatCache.getInstance().setCallType(callType);
        // Always stored as true, since this only runs from currentFinish on a live call.
        AvChatCache.getInstance().setCallEstablished(true);
        if(callController.getChatData() != null){
            callData = callController.getChatData();
        }

        if(callData != null){
            AvChatCache.getInstance().setReceiverId(callData.getAccount());
            // The cached call type follows callData's chat type, overriding the callType stored a
            // few lines up.
            AvChatCache.getInstance().onCallTypeChanged(callData.getChatType().getValue());
            AvChatCache.getInstance().setChatData(callData);
        }

        // endServiceCall needs serviceConnection, so it must come before unbindCallService sets
        // that field to null.
        if(serviceConnection != null) {
            serviceConnection.endServiceCall();
        }
        unbindCallService();
        LogUtil2.getInstance().debug("buildCache----" + AvChatCache.getInstance().toString());
    }

    private void disableCallingNotification() {
        if (callNotification != null) {
            LogUtil2.getInstance().error("activeCallingNotification--false");
            callNotification.activeCallingNotification(false);
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar immersionBar =  ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.fitsSystemWindows(false);
        // Dark status bar icons are requested only where ImmersionBar reports support for them.
        immersionBar.statusBarDarkFont(ImmersionBar.isSupportStatusBarDarkFont());
        immersionBar.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        source = getIntent().getIntExtra("source", -1);
        inCalling = getIntent().getBooleanExtra("KEY_IN_CALLING", false);
        configUuid = getIntent().getStringExtra("key_config_uuid");
        price = getIntent().getIntExtra("key_price", -1);
        income = getIntent().getIntExtra("key_income", -1);
        coinEnough = getIntent().getBooleanExtra("key_coin_enough", true);
        myCoin = getIntent().getIntExtra("key_my_coin", -1);
        fromType = getIntent().getIntExtra("key_from_type", 0);
        hangupMessage = getIntent().getStringExtra("key_hangup_msg");
        rtId = getIntent().getStringExtra("rt_id");
        illegalLevel = getIntent().getIntExtra("key_illegal", 0);
        checkStartAt = getIntent().getIntExtra("key_check_start_at", 700);
        checkStartCount = getIntent().getIntExtra("key_check_start_count", 1);
        // Defaults: anti-spam start at 700, one start check, a start interval of 3 * 30 * 1000 =
        // 90,000 ms and a repeat interval of 60,000 ms.
        checkStartInterval = getIntent().getIntExtra("key_check_start_interval", 3 * 30 * 1000);
        checkInterval = getIntent().getIntExtra("key_check_interval", 60 * 1000);
        recordVideo = getIntent().getBooleanExtra("key_record_video", false);
        recordAudio = getIntent().getBooleanExtra("key_record_audio", false);
        recordMode = getIntent().getIntExtra("key_record_mode", AvChatFlags.defaultRecordMode);


		/*still in call state, should not enter AVChatActivity */
        if (AvChatFlags.inCalling || !parseCallIntent()) {
            // parseCallIntent also fills callType, callData or account as a side effect, so it
            // must run before anything below reads those fields.
            finish();
            return;
        }
        // Only incoming calls reach this, and they rely on source 0 having loaded callData. Video
        // asks for camera and microphone, audio for microphone alone; a grant needs no action, a
        // denial opens the permission settings dialog.
        if (inCalling) {
            chatType = this.callData.getChatType().getValue();
            if(chatType == AVChatType.VIDEO.getValue()){
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) { }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(AVChatActivity.this, requestCode).show();
                    }
                }).checkPermission(new WeakReference<Context>(this).get(), 100, Manifest.permission.CAMERA
                        , Manifest.permission.RECORD_AUDIO);
            }else{
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {

                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(new WeakReference<Activity>(AVChatActivity.this).get(), requestCode).show();
                    }
                }).checkPermission(this, 200, Manifest.permission.RECORD_AUDIO);
            }
        }

        // Return from a floating window that ran out of coins: after 250 ms it opens recharge,
        // clears the cache, stops the service and finishes. The return below skips all UI,
        // controller and observer setup.
        boolean windowCoinNotEnough = getIntent().getBooleanExtra("key_window_coin_not_enough" ,false);
        if(windowCoinNotEnough) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.e("sym", "-------windowCoinNotEnough");
                    Intent intent = new Intent(AVChatActivity.this, RechargeDialogActivity.class);
                    AVChatActivity.this.startActivity(intent);

                    AvChatCache.getInstance().clearCache();
                    stopCallService();
                    finish();
                }
            }, 250);
            return;
        }

		/* setup UI */
        View view = LayoutInflater.from(this).inflate(R.layout.avchat_activity, null);
        setContentView(view);
        // Both containers get extra top margin equal to the status bar height; for example a 16 px
        // top margin under a 24 px status bar becomes 40 px.
        View chat_video_container_layout = findViewById(R.id.chat_video_container_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chat_video_container_layout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + ImmersionBar.getStatusBarHeight(this), layoutParams.rightMargin, layoutParams.bottomMargin);
        chat_video_container_layout.setLayoutParams(layoutParams);
        View avchat_audio_layout = findViewById(R.id.avchat_audio_layout);
        RelativeLayout.LayoutParams audioLayoutParams = (RelativeLayout.LayoutParams) avchat_audio_layout.getLayoutParams();
        audioLayoutParams.setMargins(audioLayoutParams.leftMargin, audioLayoutParams.topMargin + ImmersionBar.getStatusBarHeight(this), audioLayoutParams.rightMargin, audioLayoutParams.bottomMargin);
        avchat_audio_layout.setLayoutParams(audioLayoutParams);

        // Must precede the controller, which takes the giftLayoutManager created here.
        initGiftViews();

        /* init call controller*/
        callController = new AVChatSessionController(this, view, this, this, giftLayoutManager, price, myCoin, coinEnough, fromType, hangupMessage, rtId);
        // When the controller cannot set up its views the activity finishes before any observer is
        // registered.
        if (!callController.initViews()) {
            finish();
            return;
        }

        /*
         * Step1:
         * listen all events
         */
        observeCallEvents(true);

        /*
         * Step2:
         * build call notification ui
         */
        callNotification = new CallNotificationHelper(this);

        /*
         * Step4:
         * whether returning from the floating window ?
         */
        boolean isFromWindowManager = source == 3;
        // Floating-window return: callEstablished comes from the cache, and account prefers the
        // cached receiver id, then the cached chat data's account, else an empty string. Only the
        // audio value of KEY_CALL_TYPE gives audio state; any other value, including the -1
        // default, gives video state with recording refreshed.
        if(isFromWindowManager) {
            Log.e("sym","isFromWindowManager----" + AvChatCache.getInstance().toString());
            callEstablished = AvChatCache.getInstance().isCallEstablished();
            if(TextUtils.isEmpty(AvChatCache.getInstance().getReceiverId())) {
                if(AvChatCache.getInstance().getChatData() != null) {
                    account = AvChatCache.getInstance().getChatData().getAccount();
                } else {
                    account = "";
                }
            } else {
                account = AvChatCache.getInstance().getReceiverId();
            }
            chatType = getIntent().getIntExtra("KEY_CALL_TYPE", -1);
            if(chatType == AVChatType.AUDIO.getValue()){
                callController.setCallState(CallState.AUDIO);
            }else{
                callController.refreshRecord();
                callController.setRemoteName(AvChatCache.getInstance().getReceiverId());
                callController.setCallState(CallState.VIDEO);
            }
            // Marks the controller connected at once, since the call was already up before the
            // floating window.
            callController.connectedFlag.set(true);
            callData = AvChatCache.getInstance().getChatData();
            callController.setChatData(callData);
            // Binds without starting; startCallService is called only from onCallEstablished.
            bindCallService();

        } else {
            if (inCalling) {
                /*
                 * step5:
                 * Is receiver from a incoming call event ?
                 * resolve call info and build ui
                 */
                prepareCallData();

            } else {
                /*
                 * step6:
                 * start outgoing call
                 */
                chatType = getIntent().getIntExtra("KEY_CALL_TYPE", -1);
                startOutgoingCall();
            }

            // inviting and waiting view
            String name = account;
            // Source 0 reads only callData, so an incoming call still has a null account here and
            // takes the peer from callData. Filling account now is what lets hangUpObserver and
            // imMessageObserver match the peer.
            if (name == null) {
                name = callData.getAccount();
            }
            account = name;
            callNotification.setAccount(name);
            // Stays false until onCallEstablished; hangUpObserver relies on this to handle an
            // unanswered call.
            callEstablished = false;
        }

        // Unregistered in onDestroy with the same observer instance.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginStatusObserver, true);

        // Runs after account is settled so the avatar lookup finds the right peer.
        initView();
        // 初始化美颜
        AvChatStateControl.getInstance().initBeauty(getApplicationContext());
    }

    /**
     * With no network it toasts and finishes; otherwise the controller dials account using
     * callType and the recording options read from the Intent.
     */
    private void startOutgoingCall() {
        if (!NetworkUtil.isNetAvailable(AVChatActivity.this)) {
            Toast.makeText(AVChatActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
		
		/*
		 * launch outgoing call，show call view.
		 */
        callController.startCall(account, AVChatType.typeOfValue(this.callType), recordVideo, recordAudio, recordMode);
    }

    /**
     * Source 0 launches must carry KEY_CALL_CONFIG, since the call type is read straight from that
     * AVChatData.
     */
    private void readCallDataFromIntent() {
        //get the call data
        callData = (AVChatData) getIntent().getSerializableExtra("KEY_CALL_CONFIG");
        this.callType = callData.getChatType().getValue();
    }

    /**
     * Returns whether the launch is usable. Sources 0 and 3 are always accepted; any other source
     * passes only when KEY_CALL_TYPE is the video or audio value, so a missing type (-1) rejects
     * the launch.
     */
    private boolean parseCallIntent() {
        switch (getIntent().getIntExtra("source", -1)) {
            case 0:
                readCallDataFromIntent();
                return true;
            case 3:
                this.callType = AvChatCache.getInstance().getCallType();
                return true;
            default:
                readAccountFromIntent();
                return callType == AVChatType.VIDEO.getValue() || callType == AVChatType.AUDIO.getValue();
        }
    }

    private void readAccountFromIntent() {
        Intent intent = getIntent();
        account = intent.getStringExtra("KEY_ACCOUNT");
        this.callType = intent.getIntExtra("KEY_CALL_TYPE", -1);
    }

    /**
     * 设置聊天对象，用于来消息时判断是否展示来消息的通知
     */
    private void updateChattingAccount(boolean running) {
        // Called with true from onPause and false from onResume, so the peer is registered as the
        // current P2P chat only while this screen is in the foreground.
        if (running) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
        }
    }

    /*
     * ******************************************* 通话事件观察者(AVChatObserver)*******************************************
     */

    /* 对方接听响应事件 */
    Observer<AVChatCalleeAckEvent> calleeAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            // Every ack stops the ringtone. Busy shows the busy view, reject closes the session
            // with code 5, and agree marks the controller connected through both its atomic flag
            // and its plain field.
            LogUtil2.getInstance().error("callAckObserver---ackInfo:" + ackInfo);
            CallRingtonePlayer.getInstance().stop();

            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                callController.showPeerBusy();
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                callController.closeSession(5, 0);
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                callController.connectedFlag.set(true);
                callController.connected = true;
            }
        }
    };

    /* 网络通话控制消息通知观察者 */
    Observer<AVChatControlEvent> controlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {
            LogUtil2.getInstance().error("callControlObserver---netCallControlNotification:" + netCallControlNotification);
            // Logs the event, then handleControlEvent maps its command to a view or toast action.
            handleControlEvent(netCallControlNotification);
        }
    };

    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent chatInfo) {
            // Ignores hang-ups with no account or from anyone but the current peer. An established
            // call closes with code 2; otherwise an idle controller closes with code 20 and a busy
            // one starts its no-response timer. It then clears the ongoing notification, posts a
            // missed call for an unanswered incoming call, and unregisters every observer.
            CallRingtonePlayer.getInstance().stop();
            LogUtil2.getInstance().error("callHangupObserver:" + chatInfo.getTimeTag());
            LogUtil2.getInstance().error("callHangupObserver:" + chatInfo);
            if (chatInfo.getAccount() == null || account == null) {
                return;
            }

            if (!account.equals(chatInfo.getAccount())) {
                return;
            }

            if (callEstablished) {
                callController.closeSession(2, 0);
            } else {
                if (callController.isIdle()) {
                    callController.closeSession(20, 0);
                } else {
                    callController.startNoResponseTimer();
                }
            }

            disableCallingNotification();

            if (inCalling && !callEstablished) {
                enableMissCallNotification();
            }

            observeCallEvents(false);
        }
    };

    /* 多端在线时其它端的接听/拒绝通知观察者 */
    Observer<AVChatOnlineAckEvent> onlineAckObserver = new Observer<AVChatOnlineAckEvent>() {
        @Override
        public void onEvent(AVChatOnlineAckEvent ackInfo) {
            // Another client of the same user answered or rejected. Client type 1 is ignored
            // outright. Types 4 and 16 get a toast naming Windows or Web and whether the call was
            // answered or rejected; every type other than 1 closes the session with -1, toast or
            // not.
            LogUtil2.getInstance().error("onlineAckObserver---ackInfo:" + ackInfo);
            CallRingtonePlayer.getInstance().stop();
            if (ackInfo.getClientType() == 1) {
                return;
            }

            String client = null;
            switch (ackInfo.getClientType()) {
                case 4:
                    client = "Windows";
                    break;
                case 16:
                    client = "Web";
                    break;
            }
            if (client != null) {
                String option = ackInfo.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE ? "接听" : "拒绝";
                CommonUtil.showToastWithAppContext("通话已在" + client + "端被" + option + "！");
            }
            callController.closeSession(-1, 0);
        }
    };

    Observer<Long> timeoutObserver = new Observer<Long>() {
        @Override
        public void onEvent(Long event) {
            // Observers are unregistered for any timeout. Only a timeout whose id equals the
            // controller's chat id closes the session with code 22 and, for incoming calls, posts
            // a missed call; the ringtone stops in every case.
            observeCallEvents(false);
            AVChatData info = callController.getChatData();
            Log.e("sym","timeoutObserver---info:" + info);
            LogUtil2.getInstance().error("timeoutObserver---info:" + info);
            if (info != null && info.getChatId() == event.longValue()) {
                Log.e("sym","timeoutObserver---getChatId:" + info.getChatId() + ",chatId:" + event);
                callController.closeSession(22, 0);
                if(inCalling){
                    enableMissCallNotification();
                }
            }
            CallRingtonePlayer.getInstance().stop();
        }
    };

    /**
     * 挂断时候本地话筒打断通话
     */
    Observer<Integer> localPhoneHangUpObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer closeCode) {
            // The local phone ending the call is shown to the user as the busy view.
            LogUtil2.getInstance().error("autoHangUpForLocalPhoneObserver---integer:" + closeCode);
            CallRingtonePlayer.getInstance().stop();
            callController.showPeerBusy();
        }
    };

    /**
     * Registers or unregisters eight listeners together. Unregistration matches by instance, which
     * is why each observer is a field rather than a new object per call. Several paths call this
     * with false before onDestroy does so again.
     */
    private void observeCallEvents(boolean register) {
        AvChatStateControl.getInstance().registerObserver(register, this);
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, register);
        AVChatManager.getInstance().observeTimeoutNotification(timeoutObserver, register);
        CallStateManager.getInstance().observeAutoHangUp(localPhoneHangUpObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(imMessageObserver, register);
    }

    /**
     * Command 3 resumes and 4 pauses the remote video view; 13 and 14 toast that the peer started
     * or stopped recording; any other command is ignored.
     */
    private void handleControlEvent(AVChatControlEvent netCallControlNotification) {

        switch (netCallControlNotification.getControlCommand()) {
            case 3:
                callController.resumeVideoView();
                break;
            case 4:
                callController.pauseVideoView();
                break;
            case 13:
                Toast.makeText(this, "对方开始了通话录制", Toast.LENGTH_SHORT).show();
                break;
            case 14:
                Toast.makeText(this, "对方结束了通话录制", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void startIllegalCheck(int illegalLevel, int checkStartAt, int checkStartCount, int checkStartInterval, int checkInterval) {
        this.illegalLevel = illegalLevel;
        this.checkStartAt = checkStartAt;
        this.checkStartCount = checkStartCount;
        this.checkStartInterval = checkStartInterval;
        this.checkInterval = checkInterval;
    }

    /**
     * Hands the incoming call data to the controller, then derives chatType from the same
     * AVChatData.
     */
    private void prepareCallData() {
        /* prepare call data */
        callController.onIncomingCall(callData);
        chatType = this.callData.getChatType().getValue();
    }

    @Override
    protected void onDestroy() {
        if (giftDialog != null) {
            if (giftDialog.isShowing()) {
                giftDialog.dismiss();
                giftDialog = null;
            }
        }
        AvChatStateControl.getInstance().destroyBeauty();
        if (handler != null) {
            // Nulling handler makes postGiftWinMessage drop any gift-win message that arrives
            // afterwards.
            handler = null;
        }
        if (callController != null) {
            callController.hideGiftPanel();
        }
        super.onDestroy();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginStatusObserver, false);
        observeCallEvents(false);
        // serviceBound is false after saveCallCache or a closed session has already unbound, so
        // the service is left alone then.
        if (serviceBound) {
            stopCallService();
        }
        disableCallingNotification();
        AvChatFlags.inCalling = true;
        if (giftLayoutManager != null) {
            giftLayoutManager.release();
        }
        if (giftWinManager != null) {
            giftWinManager.release();
        }
    }

    Observer<StatusCode> loginStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
        	// Any status other than LOGINED is reported; a status that will not log in again
        	// automatically finishes the call screen.
        	if (code != StatusCode.LOGINED) {
				LoginManager.getInstance().reportNeteaseFail();
        	}
            if (code.wontAutoLogin()) {
                AVChatActivity.this.finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        LogUtil2.getInstance().error("onPause");
        updateChattingAccount(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil2.getInstance().error("onResume");
        updateChattingAccount(false);
        disableCallingNotification();
        if (paused) { // 在待机情况下需重新开启本地静音状态
            callController.restoreMuteState();
            paused = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        enableCallingNotification();
    }

    /*
     * ************************** AVChatSessionController.CallHost ****************************
     */
    @Override
    public boolean isRecordEnabled() {
        return coinEnough;
    }

    @Override
    public int getIncome() {
        return income;
    }

    @Override
    public int getCallPrice() {
        return price;
    }

    @Override
    public void currentFinish() {
        saveCallCache();
        finish();
    }

    @Override
    public void showGiftPopupWindow(View giftsLayout) {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/user/wallet"), new RequestParams(map), new JsonResponseHandler(CoinResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CoinResponse tp = (CoinResponse) response;
                    if (tp.getData() != null) { // 将余额同步
                        if (giftDialog == null) {
                            giftDialog = new GiftDialog(AVChatActivity.this, account, false);
                            giftDialog.setListener(AVChatActivity.this);
                        }
                        giftDialog.updateCoin(tp.getData().getCoin());
                        giftDialog.show();
                        updateCoinCount(tp.getData().getCoin());
                    }
                }
            }
        });

    }

    @Override
    public void sendGift(final String giftId, final int count, final int price, final String giftName, final boolean fromBag) {
        GiftCheckResult giftCheckResult = GiftCacheCleaner.check(this, true, count * price);
        if(giftCheckResult.needConfirm()) {
            new GiftConfirmDialog(this, giftCheckResult.getContent(), giftName, count, new GiftConfirmListener() {

                @Override
                public void GiftOkClick(boolean bisNeverRemind) {
                    if(bisNeverRemind) {
                        GiftCacheCleaner.setNeverRemind(AVChatActivity.this, true);
                    }
                    sendGiftRequest(giftId, count, price, giftName, fromBag);

                }
            }).show();
        } else {
            sendGiftRequest(giftId, count, price, giftName, fromBag);
        }

    }


    /**
     * Opens the recharge screen sliding in from the bottom.
     */
    private void openRechargePage() {
        Intent intent = new Intent(AVChatActivity.this, RechargeDialogActivity.class);
        AVChatActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    /**
     * Sends the gift to account; "from=bag" is added only for backpack gifts, so coin purchases
     * omit the key.
     */
    private void sendGiftRequest(String giftId, final int count, final int price, final String giftName, final boolean fromBag) {
        Map<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", account);
        params.put("giftId", giftId);
        params.put("giftNum", count + "");
        if (fromBag) {
            params.put("from", "bag");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/social/gift/send"), new RequestParams(params), new JsonResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // On success a non-negative balance updates myCoin, and a backpack send also
                // updates that gift's remaining count in the dialog.
                if (response.getResult() == 1) {
                    IMSendGiftNewResponse sendGiftResponse = (IMSendGiftNewResponse) response;
                    if (sendGiftResponse.getData() != null) {
                        int coin = sendGiftResponse.getData().get_mycoin();
                        if (coin > -1) {
                            updateCoinCount(coin);
                        }
                        if (fromBag) {
                            if (giftDialog != null) {
                                giftDialog.updateBackpack(sendGiftResponse.getData().getId(), sendGiftResponse.getData().get_num());
                            }
                        }
                    }
                } else if (response.getResult() == -5) { //钱不够跳转充值
                    openRechargePage();
                } else if (response.getResult() == -21) {
                    // Any upgrade dialog still showing is dismissed and replaced by a fresh one
                    // that can't be cancelled by back or outside touch; one button just closes it,
                    // the other opens the /event/royal page in a web view.
                    if (upgradeDialog != null) {
                        if(upgradeDialog.isShowing()) {
                            upgradeDialog.dismiss();
                        }
                    }
                    upgradeDialog = null;
                    upgradeDialog = new CommonDialog(AVChatActivity.this);
                    upgradeDialog.setCancelable(false);
                    upgradeDialog.setCanceledOnTouchOutside(false);
                    upgradeDialog.setMessage(response.getMsg());
                    upgradeDialog.setPositiveButton("知道了", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            upgradeDialog.dismiss();
                        }
                    });

                    upgradeDialog.setNegativeButton("去升级", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            upgradeDialog.dismiss();
                            Intent intent = new Intent(AVChatActivity.this, BannerWebViewActivity.class);
                            intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                            intent.putExtra("title", "贵族中心");
                            startActivity(intent);
                        }
                    });
                    upgradeDialog.show();
                } else {
                    // Every other result code only shows the server's message.
                    CommonUtil.showToast(AVChatActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * 更新礼物余额
     */
    public void updateCoinCount(int coinCount) {
        myCoin = coinCount;
        if (giftDialog != null) {
            if (giftDialog.isShowing()) {
                giftDialog.updateCoin(coinCount);
            }
        }
    }

    @Override
    public void onCallEstablished() {
        AvChatCache.getInstance().clearCache();

        // 通话连接成功
        if (callType == AVChatType.AUDIO.getValue()) { // 音频不需要处理什么
            callController.setCallState(CallState.AUDIO);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            callController.refreshRecord();
            callController.setCallState(CallState.VIDEO);
        }

        callEstablished = true;
        AvChatCache.getInstance().setOverlayShowing(true);
        LogUtil2.getInstance().debug("onCallEstablished");

        startCallService();
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int element) {
        handleJoinError(code);
    }

    @Override
    public void onUserLeave(String account, int event) {
        if (event == -1) {
            LogUtil2.getInstance().debug("avChatUI--onUserLeave----account:" + account + ",getAccount():" + callController.getSessionAccount());
            if (account.equals(callController.getSessionAccount())) {
                try {
                    CallRingtonePlayer.getInstance().stop();
                    observeCallEvents(false);
                    enableMissCallNotification();
                    AVChatManager.getInstance().hangUp2(callController.getChatData().getChatId(), new AVChatCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {}

                        @Override
                        public void onException(Throwable throwable) {}

                        @Override
                        public void onFailed(int i) {}
                    });
                } catch (Exception e) {

                }
                callController.closeSession(19, 0);
            }
        }
    }

    @Override
    public void onUserJoined(String account) {
        callController.setExtra(account);
        callController.setRemoteName(callController.getExtra());
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCloseSession() {
        stopCallService();
    }

    @Override
    public void afterCloseSession() {
        finish();
    }

    /**
     * 200 is ignored; 101 closes with code 19, 417 with 14, and 401 or any unlisted code with 10.
     */
    protected void handleJoinError(int code) {
        switch (code) {
            case 200:
                break;
            case 101:
                callController.closeSession(19, 0);
                break;
            case 401:
                callController.closeSession(10, 0);
                break;
            case 417:
                callController.closeSession(14, 0);
                break;
            default:
                callController.closeSession(10, 0);
                break;
        }
    }

    /**
     * on beauty settings button clicked
     */
    @Override
    public void showBeautySettingsPW(View popupAnchor) {
        if (beautyPopup == null) {
            beautyPopup = new BeautyPopupWindow(AVChatActivity.this);
            beautyPopup.bindBeautyManager(AvChatStateControl.getInstance().getRenderer());
        }

        beautyPopup.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
    }

    Observer<List<IMMessage>> imMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Keeps only messages from session "911" that are custom system tips whose attachment
            // uid equals account. Type 203 hangs up and toasts the content; type 205 shows the
            // reusable recharge prompt; other types are skipped.
            if(messages == null || messages.isEmpty())
                return;

            for(IMMessage message : messages) {
                if(message.getSessionId() == null || !message.getSessionId().equals("911")) {
                    continue;
                }
                if(MessageType.typeOf(message) == MessageType.custom_system_tips) {
                    CustomMsgAttachment attachment = (CustomMsgAttachment) message.getAttachment();
                    // The uid is turned into a string by concatenation so it can be compared with
                    // account.
                    if(!account.equals("" + attachment.getUid())) {
                        continue;
                    }
                    if(attachment.getType() == 203) {
                        if (callController != null) {
                            callController.onHangUp();
                        }
                        CommonUtil.showToast(AVChatActivity.this, attachment.getContent());
                    } else if (attachment.getType() == 205) {
                        if (rechargeDialog == null) {
                            rechargeDialog = new CommonDialog(AVChatActivity.this);
                            rechargeDialog.setCanceledOnTouchOutside(true);
                        }
                        rechargeDialog.setMessage(attachment.getContent());
                        // Both buttons are set again on every showing, replacing the listeners of
                        // the reused dialog.
                        rechargeDialog.setPositiveButton("充值", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                rechargeDialog.dismiss();
                                Intent intent = new Intent(AVChatActivity.this, RechargeDialogActivity.class);
                                AVChatActivity.this.startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                            }
                        });
                        rechargeDialog.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                rechargeDialog.dismiss();
                            }
                        });
                        rechargeDialog.show();

                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showGiftEffect(String uid, String nickname, int count, String giftName, int energy, String sendGiftMemberName, String giftId) {
        buildGiftMessage(uid, nickname, count, giftName, energy, sendGiftMemberName, giftId);
    }

    /**
     * Builds three colored segments: the nickname in yellow, the count and gift name in white, and
     * the prize energy in green formatted by formatWanCount. They are posted with flag 1, and
     * giftId travels in the sendGiftName slot.
     */
    private void buildGiftMessage(String uid, String nickname, final int count, String giftName, final int energy, String sendGiftMemberName, String giftId) {

        List<RichMessage> msgList = new ArrayList<RichMessage>();

        RichMessage message = new RichMessage();
        message.setType("text");
        message.setContent(nickname);
        message.setColor("#f2ff1f");
        msgList.add(message);


        final RichMessage message2 = new RichMessage();
        message2.setType("text");
        message2.setContent(" 送的" + count + "个\"" + giftName + "\"");
        message2.setColor("#ffffff");
        msgList.add(message2);

        RichMessage message3 = new RichMessage();
        message3.setType("text");
        message3.setContent("喜中" + CommonUtil.formatWanCount(energy) + "能量！");
        message3.setColor("#19ffc1");
        msgList.add(message3);
        postGiftWinMessage(1, msgList, sendGiftMemberName, "" + giftId, uid);
    }

    /**
     * Three gift layouts go to GiftPanelManager for regular gift animations; the single win layout
     * is passed twice to GiftWinManager, so both of its slots use the same view.
     */
    private void initGiftViews() {
        giftLayout1 = (GiftFrameLayout) findViewById(R.id.im_gift_layout1);
        giftLayout2 = (GiftFrameLayout) findViewById(R.id.im_gift_layout2);
        giftLayout3 = (GiftFrameLayout) findViewById(R.id.im_gift_layout3);


        giftLayoutManager = new GiftPanelManager(this);
        giftLayoutManager.setGiftLayouts(giftLayout1, giftLayout2, giftLayout3);

        giftWinLayout = (GiftWinFrameLayout) findViewById(R.id.im_gift_win_layout);
        giftWinLayout.setGiftBg(1);
        giftWinManager = new GiftWinManager(this);
        giftWinManager.setGiftWinLayouts(giftWinLayout, giftWinLayout);
    }


    /**
     * Posts onto the main-thread handler and does nothing once onDestroy has nulled it.
     * sendGiftName carries the gift id: empty maps to image id 0, anything else goes through
     * Integer.valueOf, which throws NumberFormatException on non-numeric text.
     */
    private void postGiftWinMessage(final int flag, final List<RichMessage> message, final String sendGiftMemberName, final String sendGiftName, final String uid) {

        // A local copy guards the null check against the field being cleared mid-method.
        final Handler mHandler = handler;

        if (mHandler != null) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GiftWinMessage sendGiftWinMsg = new GiftWinMessage(flag, sendGiftName +"", "",
                            ServerConfig.getGiftImageUrl(TextUtils.isEmpty(sendGiftName) ? 0 :Integer.valueOf(sendGiftName)),
                            sendGiftMemberName,
                            System.currentTimeMillis(),
                            uid, message);
                    giftWinManager.addMessage(sendGiftWinMsg);
                }
            });
        }

    }
}
