/*
 * Runs a face liveness check with the AliveDetector SDK and reports the outcome to the activity
 * that started it. onCreate inflates the layout and looks up the views. initData then registers a
 * DetectedListener, sets sensitivity and a 30-second timeout, and starts detection together with a
 * countdown animation. The SDK first delivers the action sequence, which sizes the step indicator.
 * Later state callbacks may advance currentStep through actionTypes, updating the indicator, the
 * demo GIF and the voice prompt, and may update the tip text; view updates from these callbacks go
 * through runOnUiThread. A pass finishes with RESULT_OK and the token, while errors, timeouts and
 * failed checks open a dialog offering retry or manual review.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mmin18.widget.RealtimeBlurView;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;
import com.sfyc.ctpv.CountTimeProgressView;
import com.wealove.chat.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class AliveDetectorActivity extends BaseActivity {
    // 请替换为申请的业务 ID
    private static String BUSINESS_ID = "YOUR_BUSINESS_ID";

    private NISCameraPreview cameraPreview;
    private TextView tipText;
    private TextView errorTipText;
    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;
    private TextView stepFourText;
    private ViewStub stepTwoStub;
    private ViewStub stepThreeStub;
    private ViewStub stepFourStub;
    private ImageButton backButton;
    private ImageView voiceButton;
    private GifImageView actionGif;
    private CountTimeProgressView countTimeView;
    private RelativeLayout tipBackground;
    private RealtimeBlurView blurView;

    /**
     * Singleton from AliveDetector.getInstance(), assigned in initData; onDestroy and the back
     * button check it for null before stopping detection.
     */
    private AliveDetector aliveDetector;
    // 为 true 时使用本地映射的动作提示文字
    private boolean useLocalTips = true;
    // 放置 actionType 对应的文字提示
    private Map<String, String> tipMap = new HashMap<>();

    // 当前位于第几步
    private int currentStep = 0;
    // 当前需要完成的动作
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
    // 动作序列
    private ActionType[] actionTypes;
    // 是否播放语音提示
    private boolean voiceEnabled = true;

    /**
     * One player is reused for every voice prompt: playSound resets it before each clip, and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Kept so showResultDialog can skip opening a second dialog while one is showing, and so the
     * button handlers can dismiss it.
     */
    private CommonDialog resultDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alive_detector);
        initView();
        // Forces full brightness while the activity is open; onDestroy passes -1f as the
        // counterpart.
        CommonUtil.setScreenBrightness(AliveDetectorActivity.this, 1f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtil.setScreenBrightness(AliveDetectorActivity.this, -1f);
        if (aliveDetector != null) {
            aliveDetector.stopDetect();
        }
        // After release the shared player can no longer play, so playSound must not run past this
        // point.
        mediaPlayer.release();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        cameraPreview = (NISCameraPreview) findViewById(R.id.surface_view);
        cameraPreview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        tipText = (TextView) findViewById(R.id.tv_tip);
        errorTipText = (TextView) findViewById(R.id.tv_error_tip);
        stepOneText = (TextView) findViewById(R.id.tv_step_1);
        // Steps two to four are ViewStubs, so their TextViews exist only after inflateStepViews
        // makes the stubs visible; stepTwoText and the others stay null until onActionCommands has
        // run.
        stepTwoStub = (ViewStub) findViewById(R.id.vs_step_2);
        stepThreeStub = (ViewStub) findViewById(R.id.vs_step_3);
        stepFourStub = (ViewStub) findViewById(R.id.vs_step_4);
        actionGif = (GifImageView) findViewById(R.id.gif_action);
        backButton = (ImageButton) findViewById(R.id.img_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here without setResult means the caller receives RESULT_CANCELED.
                if (aliveDetector != null) {
                    aliveDetector.stopDetect();
                }
                finish();
            }
        });
        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only prompts played on later step changes are affected; a clip that is already
                // playing continues.
                voiceEnabled = !voiceEnabled;
                if (voiceEnabled) {
                    voiceButton.setImageResource(R.drawable.ico_voice_open_2x);
                } else {
                    voiceButton.setImageResource(R.drawable.ico_voice_close_2x);
                }
            }
        });
        countTimeView = (CountTimeProgressView) findViewById(R.id.pv_count_time);
        tipBackground = (RelativeLayout) findViewById(R.id.view_tip_background);
        blurView = (RealtimeBlurView) findViewById(R.id.blur_view);
        initData();
    }

    private void initData() {
        // 关联 actionType 与提示文字
        tipMap.put("straight_ahead", "请正对手机屏幕\n将面部移入框内");
        tipMap.put("turn_head_to_left", "慢慢左转头");
        tipMap.put("turn_head_to_right", "慢慢右转头");
        tipMap.put("open_mouth", "张张嘴");
        tipMap.put("blink_eyes", "眨眨眼");
        aliveDetector = AliveDetector.getInstance();
        // init ties the SDK to the preview surface; the listener, sensitivity and timeout are set
        // afterwards, and startDetect is called last.
        aliveDetector.init(this, cameraPreview, BUSINESS_ID);
        aliveDetector.setDetectedListener(new DetectedListener() {
            @Override
            public void onActionCommands(ActionType[] types) {
                // Stored for onStateTipChanged, playActionSound and showActionGif, which index it
                // by currentStep.
                actionTypes = types;
                String action = getActionSequence(types);
                // stepCount is the length of the concatenated ID string minus one. A 4-character
                // sequence gives 3, which inflates the step 2 and 3 indicators; an empty sequence
                // gives -1 and inflates nothing.
                initStepViews(action.length() - 1);
                Log.e("AliveDetector", "活体检测动作序列为:" + action);
            }

            @Override
            public void onError(int code, final String message, final String token) {
                Log.e("AliveDetector", "listener [onError] 活体检测出错,原因:" + message + " token:" + token);
                String msg = message;
                // A message of exactly "{}" is replaced by a network-error hint; any other message
                // is shown as given.
                if (msg.equals("{}")) {
                    msg = "网络异常，请检测网络";
                }
                final String errorMessage = msg;
                // The dialog is built on the UI thread, with code, token and message joined into
                // its text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResultDialog("code:" + code + ";token:" + token + ";msg:" + errorMessage);
                    }
                });
            }

            @Override
            public void onOverTime() {
                // 检测超时
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResultDialog("检测超时,请在规定时间内完成动作");
                    }
                });
            }

            @Override
            public void onPassed(final boolean success, final String token) {
                // 处理检测结果
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success returns the token to the caller as an Intent extra named "token"
                        // with RESULT_OK and closes the screen. Failure keeps the screen open
                        // behind the retry/manual-review dialog.
                        if (success) {
                            Log.d("AliveDetector", "活体检测通过,token is:" + token);
                            Intent intent = new Intent();
                            intent.putExtra("token", token);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Log.e("AliveDetector", "活体检测不通过,token is:" + token);
                            showResultDialog("活体检测不通过");
                        }
                    }
                });
            }

            @Override
            public void onReady(boolean isSuccess) {
                // Only logs; initData starts detection regardless of this result.
                if (isSuccess) {
                    Log.d("AliveDetector", "活体检测引擎初始化完成");
                } else {
                    Log.e("AliveDetector", "活体检测引擎初始化失败");
                }
            }

            @Override
            public void onStateTipChanged(final ActionType actionType, final String stateTip) {
                Log.d("AliveDetector", "actionType:" + actionType.getActionTip() + " stateTip:" + actionType + " CurrentCheckStepIndex:" + currentStep);
                // 当完成某个 ActionType 后, 更改 UI 与播放对应语音提示.去除 ActionType 相同时的干扰
                if (actionType == ActionType.ACTION_PASSED && actionType.getActionID() != currentAction.getActionID()) {
                    // The step advances only on ACTION_PASSED, and only when ACTION_PASSED's ID
                    // differs from currentAction's. Example: with three actions, the first pass
                    // moves currentStep from 0 to 1, updates the UI for actionTypes[1] and makes
                    // it currentAction. Once currentStep reaches 3, the bounds check skips all UI
                    // work while the counter keeps growing.
                    currentStep++;
                    if (currentStep < actionTypes.length) {
                        updateStep(currentStep);
                        if (voiceEnabled) {
                            // playActionSound has clips only for mouth, left, right and blink, so
                            // any other action at this step stays silent.
                            playActionSound(currentStep);
                        }
                        // currentAction is updated after the UI and sound for the new step, and is
                        // used by the ID comparison on the next callback.
                        currentAction = actionTypes[currentStep];
                    }
                }

                // 使用本地提示文字
                if (useLocalTips) {
                    // 根据 ActionType 显示对应提示文字
                    switch (actionType) {
                        // Straight-ahead clears the normal tip and ACTION_ERROR puts stateTip into
                        // the error overlay. Any other type, such as ACTION_PASSED, leaves the
                        // current tip unchanged.
                        case ACTION_STRAIGHT_AHEAD:
                            showTip("", false);
                            break;
                        case ACTION_OPEN_MOUTH:
                            showTip(tipMap.get("open_mouth"), false);
                            break;
                        case ACTION_TURN_HEAD_TO_LEFT:
                            showTip(tipMap.get("turn_head_to_left"), false);
                            break;
                        case ACTION_TURN_HEAD_TO_RIGHT:
                            showTip(tipMap.get("turn_head_to_right"), false);
                            break;
                        case ACTION_BLINK_EYES:
                            showTip(tipMap.get("blink_eyes"), false);
                            break;
                        case ACTION_ERROR:
                            showTip(stateTip, true);
                            break;
                        default:
                            break;
                    }
                } else {
                    // 直接显示 SDK 返回的状态提示
                    if (actionType == ActionType.ACTION_ERROR) {
                        // Without local tips the SDK's stateTip is shown directly, in the error
                        // overlay only for ACTION_ERROR.
                        showTip(stateTip, true);
                    } else {
                        showTip(stateTip, false);
                    }
                }

            }
        });
        // 检测灵敏度
        aliveDetector.setSensitivity(1);
        // 超时时间，单位：毫秒
        aliveDetector.setTimeOut(30 * 1000);
        // 开始活体检测
        aliveDetector.startDetect();
        // The countdown ring is started right after startDetect.
        startCountdown();
    }

    // 开始倒计时动画
    private void startCountdown() {
        // Resets the ring to angle 0 before animating.
        countTimeView.setStartAngle(0);
        countTimeView.startCountTimeAnimation();
    }

    /**
     * Plays one asset clip on the shared player. reset returns it to idle so a new source can be
     * set even while a previous clip plays; prepare then loads synchronously and start plays. An
     * IOException is only logged, and the descriptor is closed in finally whether or not playback
     * started.
     */
    private void playSound(AssetFileDescriptor assetFileDescriptor) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AliveDetector", "playSound error" + e.toString());
        } finally {
            try {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                Log.e("AliveDetector", "playSound close error" + e.toString());
            }
        }
    }

    private void playActionSound(int currentCheckStepIndex) {
        // Picks the clip for the action at the given index; ACTION_STRAIGHT_AHEAD and types
        // without a case play nothing.
        switch (actionTypes[currentCheckStepIndex]) {
            case ACTION_OPEN_MOUTH:
                playSound(getAssetFileDescriptor("open_mouth.wav"));
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                playSound(getAssetFileDescriptor("turn_head_to_left.wav"));
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                playSound(getAssetFileDescriptor("turn_head_to_right.wav"));
                break;
            case ACTION_BLINK_EYES:
                playSound(getAssetFileDescriptor("blink_eyes.wav"));
                break;
        }
    }

    private void setStepFocus(TextView textView) {
        // Swaps the circle background to the focused drawable; no code here sets it back.
        textView.setBackgroundDrawable(ContextCompat.getDrawable(getApplication(), R.drawable.circle_tv_focus));
    }

    /**
     * Posts to the UI thread so SDK callbacks can call it. Error mode fills errorTipText and shows
     * the tip background and blur; normal mode hides both, sets tipText and clears errorTipText.
     */
    private void showTip(final String content, final boolean isShowErrorUI) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowErrorUI) {
                    // 将引擎的居中提示替换为本地提示
                    if ("请移动人脸到摄像头视野中间".equals(content)) {
                        errorTipText.setText("请正对手机屏幕\n将面部移入框内");
                    } else {
                        errorTipText.setText(content);
                    }
                    tipBackground.setVisibility(View.VISIBLE);
                    blurView.setVisibility(View.VISIBLE);
                } else {
                    tipBackground.setVisibility(View.INVISIBLE);
                    blurView.setVisibility(View.INVISIBLE);

                    tipText.setText(content);
                    errorTipText.setText("");
                }
            }
        });
    }

    private void showResultDialog(String content) {
        // Returns early while a dialog is showing, so an error and a timeout that arrive together
        // produce a single dialog.
        if (resultDialog != null && resultDialog.isShowing())
            return;
        resultDialog = new CommonDialog(this);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setMessage(content);
        // Retry finishes without setResult, so the caller receives RESULT_CANCELED.
        resultDialog.setPositiveButton("返回重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                finish();
            }
        });
        resultDialog.setNegativeButton("人工审批", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                // Manual review reports RESULT_OK with no Intent, unlike a pass, which carries the
                // token extra; the caller can tell them apart by the missing data.
                AliveDetectorActivity.this.setResult(RESULT_OK, null);
                finish();
            }
        });
        resultDialog.show();
    }

    /**
     * Must run after inflateStepViews with the same count, because it dereferences the TextViews
     * that inflation assigns; counts outside 2–4 do nothing.
     */
    private void showStepViews(int stepCount) {
        switch (stepCount) {
            case 2:
                stepTwoStub.setVisibility(View.VISIBLE);
                stepTwoText.setVisibility(View.VISIBLE);
                break;
            case 3:
                stepTwoText.setVisibility(View.VISIBLE);
                stepThreeText.setVisibility(View.VISIBLE);
                break;
            case 4:
                stepTwoText.setVisibility(View.VISIBLE);
                stepThreeText.setVisibility(View.VISIBLE);
                stepFourText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Inflation and visibility run in one UI-thread task, so the TextViews exist before they are
     * shown.
     */
    private void initStepViews(final int stepCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inflateStepViews(stepCount);
                showStepViews(stepCount);
            }
        });
    }

    /**
     * Making a ViewStub visible inflates it, so each case inflates every stub up to the count and
     * then looks up its TextView. For example, count 3 inflates stubs 2 and 3 and leaves
     * stepFourText null.
     */
    private void inflateStepViews(int stepCount) {
        switch (stepCount) {
            case 2:
                stepTwoStub.setVisibility(View.VISIBLE);
                stepTwoText = (TextView) findViewById(R.id.tv_step_2);
                break;
            case 3:
                stepTwoStub.setVisibility(View.VISIBLE);
                stepTwoText = (TextView) findViewById(R.id.tv_step_2);
                stepThreeStub.setVisibility(View.VISIBLE);
                stepThreeText = (TextView) findViewById(R.id.tv_step_3);
                break;
            case 4:
                stepTwoStub.setVisibility(View.VISIBLE);
                stepTwoText = (TextView) findViewById(R.id.tv_step_2);
                stepThreeStub.setVisibility(View.VISIBLE);
                stepThreeText = (TextView) findViewById(R.id.tv_step_3);
                stepFourStub.setVisibility(View.VISIBLE);
                stepFourText = (TextView) findViewById(R.id.tv_step_4);
                break;
        }
    }

    /**
     * Shows the demo animation for actionTypes[index]; types without a case keep the previous
     * image.
     */
    private void showActionGif(int index) {
        switch (actionTypes[index]) {
            case ACTION_OPEN_MOUTH:
                actionGif.setImageResource(R.drawable.open_mouth);
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                actionGif.setImageResource(R.drawable.turn_left);
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                actionGif.setImageResource(R.drawable.turn_right);
                break;
            case ACTION_BLINK_EYES:
                actionGif.setImageResource(R.drawable.open_eyes);
                break;
        }
    }

    /**
     * Marks every indicator up to step as reached: earlier circles lose their number and get the
     * focus background, and the current one shows its number. Values other than 2, 3 and 4 change
     * nothing, so reaching index 1 leaves the indicator as it was.
     */
    private void updateStepIndicator(int step) {
        switch (step) {
            case 2:
                stepOneText.setText("");
                stepTwoText.setText("2");
                setStepFocus(stepTwoText);
                break;
            case 3:
                stepOneText.setText("");
                stepTwoText.setText("");
                setStepFocus(stepTwoText);
                stepThreeText.setText("3");
                setStepFocus(stepThreeText);
                break;
            case 4:
                stepOneText.setText("");
                stepTwoText.setText("");
                setStepFocus(stepTwoText);
                stepThreeText.setText("");
                setStepFocus(stepThreeText);
                stepFourText.setText("4");
                setStepFocus(stepFourText);
                break;
        }
    }

    /**
     * checkStepIndex serves both as the indicator number and as the index into actionTypes.
     */
    private void updateStep(final int checkStepIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStepIndicator(checkStepIndex);
                showActionGif(checkStepIndex);
            }
        });
    }

    /**
     * Concatenates getActionID values in order; onActionCommands uses the result for logging and
     * for the step count. An empty array yields an empty string.
     */
    public static String getActionSequence(ActionType[] actionTypes) {
        StringBuilder res = new StringBuilder();
        for (ActionType actionType : actionTypes) {
            res.append(actionType.getActionID());
        }
        return res.toString();
    }

    /**
     * Opens a file from the application's assets; on IOException it logs and returns null.
     */
    private AssetFileDescriptor getAssetFileDescriptor(String fileName) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = getApplication().getAssets().openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AliveDetector", "getAssetFileDescriptor error" + e.toString());
        }
        return fileDescriptor;
    }
}
