package com.zenroro.club.sv.mission.view;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.MissionGetResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;

/**
 * Banner at the top of the screen that shows an incoming mission (speed-match) invitation: the
 * inviter's avatar, nickname and text, with "忽略" and "接听". Accepting checks the call with the
 * server (/social/im/avchat_check) and, when allowed, calls the inviter back by voice or video.
 * The invitation lapses after 30 seconds; the countdown pauses while the screen is stopped.
 * One view per activity, driven by the activity's onResume (resume), onStop (stop) and onDestroy
 * (release).
 */
public class MissionIncomingView extends FrameLayout {
    private static final long VALID_MS = 30 * 1000;

    private final Activity activity;
    private final ImageView avatarView;
    private final TextView nicknameView;
    private final TextView contentView;

    private FrameLayout container;
    private MissionGetResponse.MissionUserInfo userInfo;
    private int missionId;
    private boolean pending;
    private long remainingMs;
    private CountDownTimer timer;

    public MissionIncomingView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.view_mission_incoming, this, true);
        avatarView = (ImageView) findViewById(R.id.mission_incoming_avatar);
        nicknameView = (TextView) findViewById(R.id.mission_incoming_nickname);
        contentView = (TextView) findViewById(R.id.mission_incoming_content);
        findViewById(R.id.mission_incoming_ignore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.mission_incoming_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
    }

    /** Shows the invitation id from userInfo at the top of content, replacing any earlier one. */
    public void show(FrameLayout content, MissionGetResponse.MissionUserInfo userInfo, int id) {
        if (userInfo == null || content == null) {
            return;
        }
        this.container = content;
        this.userInfo = userInfo;
        this.missionId = id;
        this.pending = true;
        this.remainingMs = VALID_MS;

        nicknameView.setText(userInfo.getNickname());
        String text = userInfo.getContent();
        if (text == null || text.length() == 0) {
            text = userInfo.getType() == 3 ? "邀请你语音速配" : "邀请你视频速配";
        }
        contentView.setText(text);
        CommonUtil.loadImageTransform(activity.getApplicationContext(), userInfo.getAppface(),
                R.drawable.default_newblogfaceico, avatarView);

        attach();
        startTimer();
    }

    /** The activity is back in front: a pending invitation shows again and its time runs on. */
    public void resume() {
        if (pending && container != null) {
            attach();
            startTimer();
        }
    }

    /** The activity is stopped: the invitation hides and its time stands still. */
    public void stop() {
        stopTimer();
        setVisibility(GONE);
    }

    /** The activity is destroyed: the invitation goes away for good. */
    public void release() {
        pending = false;
        stopTimer();
        detach();
        container = null;
    }

    /** The server withdrew invitation id; it goes away if it is the one shown. */
    public void cancel(int id) {
        if (pending && id == missionId) {
            dismiss();
        }
    }

    private void dismiss() {
        pending = false;
        stopTimer();
        detach();
    }

    private void accept() {
        if (userInfo == null) {
            return;
        }
        final String uid = userInfo.getUid();
        final AVChatType type = userInfo.getType() == 3 ? AVChatType.AUDIO : AVChatType.VIDEO;
        dismiss();
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response == null) {
                    CommonUtil.showToast(activity, activity.getString(R.string.fail_to_net));
                } else if (response.getResult() == 1) {
                    ImCheckResponse.ImCheck imCheck = response instanceof ImCheckResponse
                            ? ((ImCheckResponse) response).getData() : null;
                    CallLauncher.startCall(uid, type.getValue(), 1, imCheck, CallLauncher.FROM_MISSION);
                } else if (response.getResult() == -5) {
                    activity.startActivity(new Intent(activity, RechargeDialogActivity.class));
                    activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                } else {
                    CommonUtil.showToast(activity, response.getMsg());
                }
            }
        });
        LoadingDialog loadingDialog = new LoadingDialog(activity, "正在连接...");
        rechargeHelper.aVChatCheck(activity, loadingDialog, uid, type, CallLauncher.FROM_MISSION);
    }

    private void attach() {
        if (getParent() != container) {
            detach();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            container.addView(this, lp);
        }
        setVisibility(VISIBLE);
        bringToFront();
    }

    private void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void startTimer() {
        stopTimer();
        timer = new CountDownTimer(remainingMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMs = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                remainingMs = 0;
                dismiss();
            }
        };
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
