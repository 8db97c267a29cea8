/*
 * Drives the audio-call screen: it binds the call layout's views, switches them through the
 * outgoing, incoming, connected and audio-to-video states, and turns button taps into calls on the
 * AVChatEventListener and AVChatSessionController it is given. onCallStateChanged is the entry
 * point. It binds the views lazily through initViews on the first audio-mode state, updates the
 * texts, and then applyCallState decides which panels show. The peer's name and avatar come from
 * the session account, the user-info cache or a user-tips request, whose answer is stored and
 * applied again. The call timer, mute and speaker state are shared with the floating window
 * through AvChatCache, so either view can carry on where the other stopped.
 */
package com.zenroro.club.sv.avchat;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.UserTipsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.avchat.mode.CallMode;
import com.zenroro.club.sv.message.dialog.TopicDialog;
import com.zenroro.club.sv.message.state.CallState;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nim.uikit.viewinterface.SmallerWindowListener;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Receives clicks from every button bound in initViews, and onClick is also called directly for
 * the Mission-mode auto-accept.
 */
public class AudioCallController implements View.OnClickListener {
    private Context context;
    private View rootView;
    private TextView selectTimeTips,receptCoinTips;
    private ImageView fastTipIcon;
    private ImageView topPhoto;
    private TextView topNickName,topTip,followButton;
    private View huatiView;
    private View chattingView,callingView,bottomView;
    private TextView coinTip,titleNickName;
    private Chronometer callTimer;
    private View audioContainer;
    private ImageView avatarView,speakerIcon,micIcon;
    private View hangupView,hangupIcon,receptView,receptIcon,speakerView,muteView,smallerView,sendGiftView,hangup2View;
    /**
     * Set once the views are bound, so a later initViews returns at once and never attaches the
     * listeners twice.
     */
    private boolean initialized = false;
    /**
     * Text for the countdown tip. Empty hides the tip, text containing "10秒" gives a 10-second
     * window, and any other text gives 60 seconds.
     */
    private String tipText;
    /**
     * Start of the call in elapsed-realtime ms, copied from the shared chronometer base when the
     * timer is shown. Before that it is 0, so the 30-second hang-up check sees the whole uptime as
     * elapsed.
     */
    private long startTime;
    private SmallerWindowListener listener;
    /**
     * Peer nickname from the user-tips answer. It stays null until that answer arrives, and while
     * it is null refreshUserInfo keeps asking for tips.
     */
    private String nickName;
    /**
     * Peer avatar from the user-tips answer. Once it is non-empty, refreshUserInfo loads it
     * instead of the cached avatar.
     */
    private String avatarUrl;
    private AVChatEventListener callController;
    private AVChatSessionController callInfo;
    private CommonDialog confirmDialog;
    private CountDownTimer tipTimer;

    public AudioCallController(Context context, View rootView, AVChatEventListener callController, SmallerWindowListener listener, AVChatSessionController callInfo, String tipText) {
        this.rootView = rootView;
        this.context = context;
        this.callController = callController;
        this.callInfo = callInfo;
        this.listener = listener;
        this.tipText = tipText;
    }

    private void initViews() {
        // Binding happens once and needs a root view; without one nothing is looked up or wired.
        if (initialized)
            return;
        if (rootView == null)
            return;
        topNickName = (TextView) rootView.findViewById(R.id.chat_audio_top_nick_name);
        topTip = (TextView) rootView.findViewById(R.id.chat_audio_top_tip);
        fastTipIcon = (ImageView) rootView.findViewById(R.id.chat_audio_bottom_fast_tips);
        topPhoto = (ImageView) rootView.findViewById(R.id.chating_audio_top_photo);
        followButton = (TextView) rootView.findViewById(R.id.chating_audio_top_follow);
        titleNickName = (TextView) rootView.findViewById(R.id.chating_audio_top_nickname);
        hangupView = rootView.findViewById(R.id.chat_audio_bottom_hangup_view);
        hangupIcon = rootView.findViewById(R.id.chat_audio_bottom_hangup_view_icon);
        receptView = rootView.findViewById(R.id.chat_audio_bottom_recept_view);
        receptIcon = rootView.findViewById(R.id.chat_audio_bottom_recept_view_icon);
        muteView = rootView.findViewById(R.id.chatting_audio_mkf);
        speakerView = rootView.findViewById(R.id.chatting_audio_ysq);
        smallerView = rootView.findViewById(R.id.chat_audio_smaller);
        hangup2View = rootView.findViewById(R.id.chatting_audio_hangup2);
        callTimer = (Chronometer) rootView.findViewById(R.id.chat_audio_top_time);
        chattingView = rootView.findViewById(R.id.inclu_chatting_audio);
        callingView = rootView.findViewById(R.id.inclu_cha_audio_calling);
        bottomView = rootView.findViewById(R.id.inclu_chat_audio_bottom);
        coinTip = (TextView) rootView.findViewById(R.id.common_bottom_coin_tip);
        audioContainer = rootView.findViewById(R.id.avchat_audio_container);
        speakerIcon = (ImageView) rootView.findViewById(R.id.cb_yangshengqi);
        micIcon = (ImageView) rootView.findViewById(R.id.cb_mic);
        sendGiftView = rootView.findViewById(R.id.avchat_audio_bottom_send_gift);
        avatarView = (ImageView) rootView.findViewById(R.id.appface);
        receptCoinTips = (TextView) rootView.findViewById(R.id.chat_audio_bottom_recept_coin_tips);
        huatiView = rootView.findViewById(R.id.chating_audio_bottom_huati);
        // Looked up before the auto-accept below, whose AUDIO state may start the tip countdown.
        selectTimeTips = rootView.findViewById(R.id.chatting_audio_select_time_tips);

        sendGiftView.setOnClickListener(this);
        hangupIcon.setOnClickListener(this);
        receptIcon.setOnClickListener(this);
        muteView.setOnClickListener(this);
        speakerView.setOnClickListener(this);
        smallerView.setOnClickListener(this);
        hangup2View.setOnClickListener(this);
        huatiView.setOnClickListener(this);
        initialized = true;

        // In Mission mode the answer and reject buttons are hidden and the call is accepted at
        // once by sending a tap on the accept icon. That tap goes through the same record check as
        // a real one.
        if(CallLauncher.getMode(callController.getChatSource())== CallMode.Mission){
            hangupView.setVisibility(View.INVISIBLE);
            receptView.setVisibility(View.INVISIBLE);
            onClick(receptIcon);
        }
    }

    public void onCallStateChanged(CallState callState) {
        // Views are bound only for audio-mode states; for any other state applyCallState just
        // hides the root.
        if (CallState.isAudioMode(callState))
            initViews();
        switch (callState) {
            case OUTGOING_AUDIO_CALLING:
                refreshUserInfo();
                setTipText("等待对方接听");
                break;
            case INCOMING_AUDIO_CALLING:
                refreshUserInfo();
                setTipText("邀请与你语音聊天");
                if(CallLauncher.getMode(callController.getChatSource())== CallMode.Fast){
                    fastTipIcon.setVisibility(View.VISIBLE);
                }else{
                    fastTipIcon.setVisibility(View.GONE);
                }
                break;
            case AUDIO:
                // Logs the cached and the SDK mute and speaker values side by side. The icons
                // below use the SDK values.
                LogUtil2.getInstance().error("sym", "mute:" + (AvChatCache.getInstance().isLocalMuted()) + "--" + (AVChatManager.getInstance().isLocalAudioMuted()));
                LogUtil2.getInstance().error("sym", "speeker:" + (AvChatCache.getInstance().isSpeakerOn() + "--" + AVChatManager.getInstance().speakerEnabled()));
                refreshUserInfo();
                setTimerVisible(true);
                // The server nickname wins when present; otherwise the display name of the session
                // account is used.
                if (!TextUtils.isEmpty(nickName)) {
                    setTipText("与" + nickName + "语音通话中");
                } else {
                    setTipText("与" + UserInfoHelper.getUserDisplayName(callInfo.getSessionAccount()) + "语音通话中");
                }
                // The icons follow the live mute and speaker state in the SDK, so they match
                // whatever the floating window last set.
                updateMicIcon(AVChatManager.getInstance().isLocalAudioMuted());
                updateSpeakerIcon(AVChatManager.getInstance().speakerEnabled());
                break;
            case INCOMING_AUDIO_TO_VIDEO:
                refreshUserInfo();
                setTipText("邀请你视频聊天");
                if(CallLauncher.getMode(callController.getChatSource())== CallMode.Fast){
                    fastTipIcon.setVisibility(View.VISIBLE);
                }else{
                    fastTipIcon.setVisibility(View.GONE);
                }
                break;
        }
        // The same isAudioMode result decides whether the root shows and whether the per-state
        // layout runs.
        applyCallState(CallState.isAudioMode(callState), callState);
    }

    /**
     * When showView is false the root is hidden and nothing else changes. Otherwise the four audio
     * states each get their own panel set, and any other state only makes the root visible.
     */
    private void applyCallState(boolean showView, CallState callState) {
        rootView.setVisibility(showView ? View.VISIBLE : View.GONE);
        if (!showView)
            return;
        if (callState == CallState.OUTGOING_AUDIO_CALLING) {
            // Mission calls show no calling panels, since initViews has already accepted them.
            if(CallLauncher.getMode(callController.getChatSource())==CallMode.Mission){
                audioContainer.setVisibility(View.GONE);
                callingView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }else{
                audioContainer.setVisibility(View.VISIBLE);
                callingView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
            // On an outgoing call the rate or income goes in coinTip. The incoming branch below
            // puts it in receptCoinTips instead.
            updateCoinTips(true);
        } else if (callState == CallState.INCOMING_AUDIO_CALLING) {
            if(CallLauncher.getMode(callController.getChatSource())==CallMode.Mission){
                hangupView.setVisibility(View.GONE);
                receptView.setVisibility(View.GONE);
                callingView.setVisibility(View.GONE);
                audioContainer.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }else{
                hangupView.setVisibility(View.VISIBLE);
                receptView.setVisibility(View.VISIBLE);
                callingView.setVisibility(View.VISIBLE);
                audioContainer.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
            coinTip.setVisibility(View.INVISIBLE);
            updateCoinTips(false);
        } else if (callState == CallState.INCOMING_AUDIO_TO_VIDEO) {
            audioContainer.setVisibility(View.GONE);
            coinTip.setVisibility(View.INVISIBLE);
        } else if (callState == CallState.AUDIO) {
            audioContainer.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            chattingView.setVisibility(View.VISIBLE);
            callingView.setVisibility(View.GONE);
            coinTip.setVisibility(View.INVISIBLE);
            // Once connected, the chatting panel replaces the calling panel and the accept button
            // is removed.
            receptView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_audio_mkf:
                toggleMic();
                break;
            case R.id.chatting_audio_ysq:
                toggleSpeaker();
                break;
            case R.id.chat_audio_bottom_hangup_view_icon:
                // A reject while still idle in Fast mode first asks for confirmation, because the
                // dialog warns that it may lower the recommendation score. In every other case the
                // refusal is sent at once. Both paths report through refuseFastIM before calling
                // onHangUp.
                if(callController.isIdle() && CallLauncher.getMode(callController.getChatSource())==CallMode.Fast){// 是秒聊则显示弹窗
                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setMessage("拒接可能影响你的推荐分，确定拒接吗？");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {//确定
                        @Override
                        public void onClick(View v) {
                            new RechargeHelper().refuseFastIM(callInfo.getSessionAccount(), AVChatType.AUDIO,
                                    callController.getChatSource(),
                                    callController.getCallStatus(),
                                    callController.getRtId());
                            dialog.dismiss();
                            callController.onHangUp();
                        }

                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() { //取消
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    new RechargeHelper().refuseFastIM(callInfo.getSessionAccount(), AVChatType.AUDIO,
                            callController.getChatSource(),
                            callController.getCallStatus(),
                            callController.getRtId());
                    callController.onHangUp();
                }
                break;
            case R.id.chat_audio_bottom_recept_view_icon://接收
                // Accepting needs isRecordAllowed from the session. Without it the call is
                // cancelled and the recharge screen opens. With it, the fast-chat tip is hidden
                // and onRechargeCheck carries on with the accept.
                if (!callInfo.isRecordAllowed()) {
                    callController.onCancelCall();
                    Intent intent2 = new Intent(context, RechargeDialogActivity.class);
                    context.startActivity(intent2);
                } else {
                    fastTipIcon.setVisibility(View.GONE);
                    callController.onRechargeCheck();
                }
                break;
            case R.id.avchat_audio_bottom_send_gift:
                callInfo.showGiftPanel(v);
                break;
            case R.id.chating_audio_bottom_huati:
                TopicDialog huatiDialog = new TopicDialog(context,callInfo.getSessionAccount(),false);
                huatiDialog.show();
                break;
            case R.id.chat_audio_smaller://小窗口功能
                // Shrinking to a floating window first checks the system-alert-window permission.
                // If it is denied, a dialog sends the user to the overlay setting.
                AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        SettingDialog dialog = AndPermission.defaultSettingDialog(context);
                        dialog.setTitle("友好提醒");
                        dialog.setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能");
                        dialog.setPositiveButton("好，去设置");
                        dialog.show();
                    }

                    @Override
                    public void onSucceed(int requestCode,List<String> grantedPermissions) {
                        // The floating window opens only while AvChatCache reports an overlay
                        // showing or started. Mute, speaker and the chronometer base are copied
                        // into the cache so the floating view can restore them, and then the
                        // listener is told to finish this screen.
                        if (AvChatCache.getInstance().isOverlayShowing()) {
                            View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.avchat_audio_windowmanager_layout, null);
                            callInfo.showFloatWindow(contentView, false);
                            AvChatCache.getInstance().setLocalMuted(AVChatManager.getInstance().isLocalAudioMuted());
                            AvChatCache.getInstance().setSpeakerOn(AVChatManager.getInstance().speakerEnabled());
                            AvChatCache.getInstance().setChronometerBase(callTimer.getBase());
                            if (listener != null) {
                                listener.currentFinish();
                            }
                        }
                    }
                });
                permissionCheck.checkSystemAlertWindowPermission(context, 100);
                break;
            case R.id.chatting_audio_hangup2:
                // When DeviceInfo reports sex 2 and fewer than 30000 ms have passed since
                // startTime, hanging up needs confirmation, and the dialog warns that ending
                // within 30 seconds earns nothing. For example, at 12 s into the call the dialog
                // shows, and at 45 s the call ends directly. The return stops the hang-up until
                // the positive button is pressed.
                if (DeviceInfo.getInstance().getSex() == 2 && SystemClock.elapsedRealtime() - startTime < 30 * 1000) {
                    confirmDialog = new CommonDialog(context);
                    confirmDialog.setMessage("30秒内挂断，没有任何收益，确定挂断？");
                    // Back and outside touches cannot close the dialog, so the user has to pick
                    // one of its buttons.
                    confirmDialog.setCancelable(false);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            callController.onHangUp();
                        }
                    });
                    confirmDialog.show();
                    return;
                }
                callController.onHangUp();
                break;
        }
    }

    /**
     * Shows tipText for a window measured from startTime and then hides it. If the window has
     * already run out, the tip is hidden at once; otherwise the remaining ms drive a countdown.
     */
    private void startTipCountdown() {
        long total;
        if (TextUtils.isEmpty(tipText)) {
            selectTimeTips.setVisibility(View.GONE);
            return;
        } else if (tipText.contains("10秒")) {
            total = 10;
        } else {
            total = 60;
        }
        final long dur = SystemClock.elapsedRealtime() - startTime;
        // Example: total 60 with 15000 ms since the start gives time 45000, so the timer below
        // runs for 46000 ms with one-second ticks.
        long time = total * 1000 - dur;
        if (dur >= total * 1000) {
            selectTimeTips.setVisibility(View.GONE);
        } else {
            // Cancels any earlier countdown, so a repeated AUDIO state does not leave two timers
            // hiding the tip.
            if (tipTimer != null) {
                tipTimer.cancel();
                tipTimer = null;
            }
            selectTimeTips.setVisibility(View.VISIBLE);
            selectTimeTips.setText(tipText);
            tipTimer = new CountDownTimer(time + 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick with less than 1000 ms left hides the tip, and onFinish hides it too
                    // in case no such tick comes.
                    if (millisUntilFinished / 1000 == 0) {
                        selectTimeTips.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    selectTimeTips.setVisibility(View.GONE);
                }
            };
            tipTimer.start();
        }
    }

    /**
     * Starts the call timer from the shared base, so a call reopened from the floating window
     * keeps counting from its real start instead of from zero.
     */
    private void setTimerVisible(boolean show) {
        callTimer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            callTimer.setBase(AvChatCache.getInstance().getChronometerBase());
            callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Each tick writes the base back to the cache, keeping the shared value in
                    // step with this chronometer.
                    AvChatCache.getInstance().setChronometerBase(chronometer.getBase());
                }
            });
            callTimer.start();
            // startTime takes the same base, so the tip countdown and the 30-second hang-up check
            // both measure from the moment the call timer began.
            startTime = AvChatCache.getInstance().getChronometerBase();
            startTipCountdown();
        }
    }

    private void setTipText(String text) {
        topTip.setText(text);
        topTip.setVisibility(View.VISIBLE);
    }

    /**
     * Only the empty-avatar branch asks the server for user tips, until they have answered. Once
     * avatarUrl is stored, later refreshes reuse it and send no request.
     */
    private void refreshUserInfo() {
        String account = callInfo.getSessionAccount();
        // The same name goes to both the top label and the title, with the nickname preferred over
        // the display name.
        if(!TextUtils.isEmpty(nickName)){
            topNickName.setText(nickName);
            titleNickName.setText(nickName);
        }else{
            topNickName.setText(UserInfoHelper.getUserDisplayName(account));
            titleNickName.setText(UserInfoHelper.getUserDisplayName(account));
        }

        if (!TextUtils.isEmpty(avatarUrl)){
            // Glide loads the avatar twice: with rounded corners of 25 into the large avatarView
            // and circle-cropped into the top photo. Placeholders show while the image loads. The
            // same url is passed to callController so other views can use it.
            Glide.with(context.getApplicationContext()).load(avatarUrl).apply(new RequestOptions()
                    .error(R.drawable.room_loading).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.room_loading).transform(new RoundedCorners(25))).into(avatarView);
            Glide.with(context.getApplicationContext()).load(avatarUrl).apply(new RequestOptions().transform(new CircleCrop()).placeholder(R.drawable.default_newblogfaceico).diskCacheStrategy(DiskCacheStrategy.ALL)).into(topPhoto);
            callController.updateAvatar(avatarUrl);
        }else{
            // Starts empty and takes the cached avatar only when the user-info cache has an entry
            // for the account.
            String url = "";
            if (NimUserInfoCache.getInstance().getUserInfo(account) != null) {
                url = NimUserInfoCache.getInstance().getUserInfo(account).getAvatar();
            }
            Glide.with(context.getApplicationContext()).load(url).apply(new RequestOptions().error(R.drawable.room_loading).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.room_loading).transform(new RoundedCorners(25))).into(avatarView);
            Glide.with(context.getApplicationContext()).load(url).apply(new RequestOptions().transform(new CircleCrop()).placeholder(R.drawable.default_newblogfaceico).diskCacheStrategy(DiskCacheStrategy.ALL)).into(topPhoto);
            callController.updateAvatar(url);
            // asked until the tips have answered once (nickName is then set), also for a peer without an avatar
            if (nickName == null) {
                loadUserTips();
            }
        }
    }

    /**
     * Posts the login parameters plus roomid (the own uid) and tuid (the peer account) to the
     * user-tips endpoint. The answer fills nickName and avatarUrl and sets up the follow button.
     */
    private void loadUserTips() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", DeviceInfo.getInstance().getUid() + "");
        params.put("tuid",callInfo.getSessionAccount());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_tips/v2"), new RequestParams(params), new JsonResponseHandler(UserTipsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 with non-null data and userinfo is used. Other answers and network
                // failures leave the screen unchanged.
                if(response.getResult()== 1){
                    UserTipsResponse responseData = (UserTipsResponse) response;
                    if(responseData.getData() == null || responseData.getData().getUserinfo() == null){
                        return;
                    }
                    nickName = responseData.getData().getUserinfo().getNickname();
                    avatarUrl = responseData.getData().getUserinfo().getAppface();
                    // Runs refreshUserInfo again with the new values. A non-empty avatar now takes
                    // the stored-avatar branch, and a non-null nickname stops further tip
                    // requests.
                    refreshUserInfo();
                    // a call connected before the card came shows the name it brings
                    if (callInfo.getCallState() == CallState.AUDIO && !TextUtils.isEmpty(nickName)) {
                        setTipText("与" + nickName + "语音通话中");
                    }
                    // A follow value of 1 hides the button, and any other value shows it wired to
                    // followUser. The null checks cover a follow view missing from the layout.
                    if(responseData.getData().getUserinfo().getFollow() == 1){//已经关注，隐藏
                        if(followButton!=null){
                            followButton.setVisibility(View.GONE);
                        }
                    }else{
                        if(followButton!=null){
                            followButton.setVisibility(View.VISIBLE);
                            followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    followUser();
                                }
                            });
                        }

                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Posts a follow for the peer account. On result 1 it shows the success toast and hides the
     * follow button; otherwise it shows the server's message.
     */
    private void followUser(){
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("follow_uid", callInfo.getSessionAccount());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/fans/follow"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1){
                    CommonUtil.showToast(context,context.getString(R.string.follow_success));
                    if(followButton!=null){
                        followButton.setVisibility(View.GONE);
                    }
                }else{
                    CommonUtil.showToast(context,response.getMsg());
                }
            }
        });
    }

    /**
     * mine chooses which label shows the rate: coinTip on the caller's own screen or
     * receptCoinTips on the incoming screen, with the other label hidden. Price wins over income.
     * For example, price 0 with income 5 shows "+5蜜友豆/分钟", and when both are 0 the label is
     * hidden.
     */
    private void updateCoinTips(boolean mine) {
        if (mine) {
            receptCoinTips.setVisibility(View.INVISIBLE);
            if (callInfo.getCallPrice() > 0) {
                coinTip.setText(callInfo.getCallPrice() + "能量/分钟");
                coinTip.setVisibility(View.VISIBLE);
            } else if(callInfo.getIncome() > 0){
                coinTip.setText("+" + callInfo.getIncome() + "蜜友豆/分钟");
                coinTip.setVisibility(View.VISIBLE);
            } else {
                coinTip.setVisibility(View.INVISIBLE);
            }
        } else {
            coinTip.setVisibility(View.INVISIBLE);
            if (callInfo.getCallPrice() > 0) {
                receptCoinTips.setText(callInfo.getCallPrice() + "能量/分钟");
                receptCoinTips.setVisibility(View.VISIBLE);
            } else if(callInfo.getIncome() > 0){
                receptCoinTips.setText("+" + callInfo.getIncome() + "蜜友豆/分钟");
                receptCoinTips.setVisibility(View.VISIBLE);
            } else {
                receptCoinTips.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the muted microphone drawable when isMute is true and the normal one otherwise.
     */
    private void updateMicIcon(boolean isMute) {
        if (isMute) {
            micIcon.setImageResource(R.drawable.chatting_mkf_mute);
        } else {
            micIcon.setImageResource(R.drawable.chatting_mkf);
        }
    }

    private void toggleMic() {
        // Inverts the SDK's current mute state, applies it and redraws the icon. For example, an
        // unmuted call becomes muted and gets the muted drawable.
        boolean isMute = !(AVChatManager.getInstance().isLocalAudioMuted());
        AVChatManager.getInstance().muteLocalAudio(isMute);
        updateMicIcon(isMute);
    }

    /**
     * Shows the speaker-on drawable in speaker mode and the muted speaker drawable otherwise.
     */
    private void updateSpeakerIcon(boolean speakerMode) {
        if (speakerMode) {
            speakerIcon.setImageResource(R.drawable.chatting_ysq);
        } else {
            speakerIcon.setImageResource(R.drawable.chatting_ysq_mute);
        }
    }

    private void toggleSpeaker() {
        // Inverts the SDK's current speaker state, applies it and redraws the icon, just as
        // toggleMic does for the microphone.
        boolean speakerMode = !AVChatManager.getInstance().speakerEnabled();
        AVChatManager.getInstance().setSpeaker(speakerMode);
        updateSpeakerIcon(speakerMode);
    }
}
