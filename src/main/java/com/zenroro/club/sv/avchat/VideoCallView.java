/*
 * Drives the video call's controls from CallState and forwards the user's taps. onCallStateChanged
 * records the state and, for video states, sets the tip, buttons and timer for outgoing, incoming,
 * connecting or connected calls; non-video states hide the root. Taps go to the
 * AVChatEventListener for call control, to AVChatSessionController for beauty, gifts and the float
 * window, and straight to AVChatManager for the microphone. The call timer and the tip shown after
 * connecting both count from a base kept in AvChatCache, so reopening the screen continues them
 * rather than restarting them.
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
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.avchat.mode.CallMode;
import com.zenroro.club.sv.message.dialog.TopicDialog;
import com.zenroro.club.sv.message.state.CallState;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nim.uikit.viewinterface.SmallerWindowListener;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 视频通话界面上的控件（画面本身由 CallSurfaceView 负责）：对方名字和状态、通话计时、
 * 接听/挂断、摄像头开关、切换摄像头、静音、美颜、礼物、话题、缩小为悬浮窗。
 */
public class VideoCallView implements View.OnClickListener {
    private final Context context;
    private final View root;
    private final AVChatEventListener listener;
    private final SmallerWindowListener smallerWindowListener;
    private final AVChatSessionController callInfo;
    /**
     * Text shown for a while after connecting; if it contains "10秒" it lasts 10 seconds, otherwise
     * 60.
     */
    private final String tipText;

    private TextView nickNameView;
    private TextView tipView;
    private TextView coinTipView;
    private TextView selectTimeTipsView;
    private Chronometer timer;
    private View acceptView;
    private View hangupView;
    private View controlsView;
    private TextView cameraView;
    private TextView micView;
    private CountDownTimer tipTimer;
    /**
     * Starts as INVALID and is updated on every state change, even when there is no root view.
     */
    private CallState callState = CallState.INVALID;

    public VideoCallView(Context context, View root, AVChatEventListener listener, SmallerWindowListener smallerWindowListener,
                         AVChatSessionController callInfo, String tipText) {
        this.context = context;
        this.root = root;
        this.listener = listener;
        this.smallerWindowListener = smallerWindowListener;
        this.callInfo = callInfo;
        this.tipText = tipText;
        // With a null root no views are looked up, and onCallStateChanged only records the state.
        if (root != null) {
            initViews();
        }
    }

    private void initViews() {
        nickNameView = (TextView) root.findViewById(R.id.video_top_nick_name);
        tipView = (TextView) root.findViewById(R.id.video_top_tip);
        coinTipView = (TextView) root.findViewById(R.id.video_coin_tip);
        selectTimeTipsView = (TextView) root.findViewById(R.id.video_select_time_tips);
        timer = (Chronometer) root.findViewById(R.id.video_top_time);
        acceptView = root.findViewById(R.id.video_bottom_accept);
        hangupView = root.findViewById(R.id.video_bottom_hangup);
        controlsView = root.findViewById(R.id.video_controls);
        cameraView = (TextView) root.findViewById(R.id.video_camera_toggle);
        micView = (TextView) root.findViewById(R.id.video_mic);
        acceptView.setOnClickListener(this);
        hangupView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        micView.setOnClickListener(this);
        root.findViewById(R.id.video_switch_camera).setOnClickListener(this);
        root.findViewById(R.id.video_beauty).setOnClickListener(this);
        root.findViewById(R.id.video_gift).setOnClickListener(this);
        root.findViewById(R.id.video_huati).setOnClickListener(this);
        root.findViewById(R.id.video_smaller).setOnClickListener(this);
    }

    public void onCallStateChanged(CallState state) {
        callState = state;
        if (root == null) {
            return;
        }
        if (!CallState.isVideoMode(state)) {
            root.setVisibility(View.GONE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        String account = callInfo.getSessionAccount();
        // The peer's name is set again on every video state, from the session account read at that
        // moment.
        nickNameView.setText(UserInfoHelper.getUserDisplayName(account));
        switch (state) {
            case OUTGOING_VIDEO_CALLING:
                setTip(context.getString(R.string.avchat_video_wait_answer));
                acceptView.setVisibility(View.GONE);
                controlsView.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                updateCoinTip();
                break;
            case INCOMING_VIDEO_CALLING:
                setTip(context.getString(R.string.avchat_video_invite));
                acceptView.setVisibility(View.VISIBLE);
                controlsView.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                updateCoinTip();
                // a speed match's call is answered at once, as AudioCallController does
                if (CallLauncher.getMode(listener.getChatSource()) == CallMode.Mission) {
                    onClick(acceptView);
                }
                break;
            // VIDEO_CONNECTING leaves the timer and coin tip as the previous state left them.
            case VIDEO_CONNECTING:
                setTip(context.getString(R.string.avchat_connecting));
                acceptView.setVisibility(View.GONE);
                controlsView.setVisibility(View.GONE);
                break;
            case VIDEO:
                tipView.setVisibility(View.GONE);
                coinTipView.setVisibility(View.GONE);
                acceptView.setVisibility(View.GONE);
                controlsView.setVisibility(View.VISIBLE);
                startTimer();
                // The camera and mic labels are read back from the SDK, as this view stores
                // neither state.
                refreshVideoMuteState();
                refreshMic();
                break;
            default:
                break;
        }
    }

    private void setTip(String text) {
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * 主叫显示每分钟价格，被叫显示每分钟收益，都没有时不显示
     */
    private void updateCoinTip() {
        // The price is checked first, so a call with both a price and an income shows only the
        // price; e.g. price 30 gives "30能量/分钟", while price 0 and income 12 gives "+12蜜友豆/分钟".
        if (callInfo.getCallPrice() > 0) {
            coinTipView.setText(callInfo.getCallPrice() + "能量/分钟");
            coinTipView.setVisibility(View.VISIBLE);
        } else if (callInfo.getIncome() > 0) {
            coinTipView.setText("+" + callInfo.getIncome() + "蜜友豆/分钟");
            coinTipView.setVisibility(View.VISIBLE);
        } else {
            coinTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 计时从 AvChatCache 的基准开始，从悬浮窗回来时接着计
     */
    private void startTimer() {
        timer.setVisibility(View.VISIBLE);
        timer.setBase(AvChatCache.getInstance().getChronometerBase());
        // Each tick copies the timer's current base back into AvChatCache.
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                AvChatCache.getInstance().setChronometerBase(chronometer.getBase());
            }
        });
        timer.start();
        // The tip countdown uses the same base, so the tip's display time counts from the start of
        // the call, not from this screen opening.
        startTipCountdown(AvChatCache.getInstance().getChronometerBase());
    }

    /**
     * 通话开始后的提示语显示 10 秒（提示语含“10秒”）或 60 秒
     */
    private void startTipCountdown(long startTime) {
        if (TextUtils.isEmpty(tipText)) {
            selectTimeTipsView.setVisibility(View.GONE);
            return;
        }
        long total = tipText.contains("10秒") ? 10 * 1000 : 60 * 1000;
        // A Chronometer base is on the elapsedRealtime clock, so both times agree; e.g. a
        // 10-second tip with a base 4000 ms ago leaves 6000 ms, while a 60-second tip with a base
        // 70 s ago leaves a negative value and is not shown.
        long left = total - (SystemClock.elapsedRealtime() - startTime);
        if (left <= 0) {
            selectTimeTipsView.setVisibility(View.GONE);
            return;
        }
        // A previous countdown is cancelled so its onFinish cannot hide the tip early.
        if (tipTimer != null) {
            tipTimer.cancel();
        }
        selectTimeTipsView.setText(tipText);
        selectTimeTipsView.setVisibility(View.VISIBLE);
        // Only onFinish matters; the one-second ticks do nothing.
        tipTimer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                selectTimeTipsView.setVisibility(View.GONE);
            }
        };
        tipTimer.start();
    }

    /**
     * 摄像头开关按钮跟随 SDK 的本地视频状态
     */
    public void refreshVideoMuteState() {
        // cameraView is null when the view was built without a root, and then this returns at
        // once.
        if (cameraView == null) {
            return;
        }
        boolean muted = AVChatManager.getInstance().isLocalVideoMuted();
        // Selected marks a muted camera, and the text names what the button will do next; e.g. a
        // muted camera shows the camera-on label.
        cameraView.setSelected(muted);
        cameraView.setText(muted ? R.string.avchat_camera_on : R.string.avchat_camera_off);
    }

    private void refreshMic() {
        boolean muted = AVChatManager.getInstance().isLocalAudioMuted();
        micView.setSelected(muted);
        micView.setText(muted ? R.string.avchat_mic_on : R.string.avchat_mic_off);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.video_bottom_hangup) {
            listener.onHangUp();
        } else if (id == R.id.video_bottom_accept) {
            // 没有录制权限（余额不足）时不接听，拒接后去充值
            if (!callInfo.isRecordAllowed()) {
                listener.onCancelCall();
                context.startActivity(new Intent(context, RechargeDialogActivity.class));
            } else {
                listener.onRechargeCheck();
            }
        } else if (id == R.id.video_camera_toggle) {
            listener.toggleVideoMute();
        } else if (id == R.id.video_switch_camera) {
            listener.switchCamera();
        } else if (id == R.id.video_mic) {
            // The mic is toggled directly on the SDK rather than through the listener, and then
            // its label is read back.
            AVChatManager.getInstance().muteLocalAudio(!AVChatManager.getInstance().isLocalAudioMuted());
            refreshMic();
        } else if (id == R.id.video_beauty) {
            callInfo.showBeautySettings(v);
        } else if (id == R.id.video_gift) {
            callInfo.showGiftPanel(v);
        } else if (id == R.id.video_huati) {
            new TopicDialog(context, callInfo.getSessionAccount(), true).show();
        } else if (id == R.id.video_smaller) {
            // Shrinking needs the overlay permission. On success the float window is shown, the
            // current mute and speaker states are stored in AvChatCache, and this screen is asked
            // to finish; on refusal a dialog points to the system setting.
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    // The float window layout is inflated with the tapped view's context and
                    // handed to the session controller.
                    View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.avchat_video_windowmanager_layout, null);
                    callInfo.showFloatWindow(contentView, true);
                    AvChatCache.getInstance().setLocalMuted(AVChatManager.getInstance().isLocalAudioMuted());
                    AvChatCache.getInstance().setSpeakerOn(AVChatManager.getInstance().speakerEnabled());
                    if (smallerWindowListener != null) {
                        smallerWindowListener.currentFinish();
                    }
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    AndPermission.defaultSettingDialog(context)
                            .setTitle("友好提醒")
                            .setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能")
                            .setPositiveButton("好，去设置")
                            .show();
                }
            }).checkSystemAlertWindowPermission(context, 100);
        }
    }

    public CallState getCallState() {
        // The last state passed to onCallStateChanged, non-video states included.
        return callState;
    }
}
