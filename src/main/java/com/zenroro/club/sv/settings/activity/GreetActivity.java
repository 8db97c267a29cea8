/*
 * Runs the auto-greeting settings screen: it fetches the user's greeting replies from the server
 * into replies, shows them in a RecyclerView, and lets the user add one reply as typed text or as
 * a voice clip. A voice clip is made while the bottom button is held down. The iFlytek
 * SpeechRecognizer both transcribes the speech and writes a wav file into the cache directory, and
 * the last recognition result moves the input panel into its play/save state. Saving posts to
 * messageHandler, which uploads the file through UploadManager2, and the upload callbacks come
 * back through the same handler. After a successful add or delete the list is reloaded from the
 * server. A separate on/off button is sent to the push-setting endpoint and rolled back if that
 * request fails.
 */
package com.zenroro.club.sv.settings.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.base.ui.view.lrecyclerview.ScrollSpeedLinearLayoutManger;
import com.zenroro.club.sv.bean.http.AutoReplyResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.IatResultParser;
import com.zenroro.club.sv.util.UploadManager2;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.gyf.immersionbar.ImmersionBar;
import com.yanzhenjie.permission.AndPermission;
import com.wealove.chat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired in initViews. It is also the UploadManager2
 * listener, and it re-posts each upload callback as a message to messageHandler.
 */
public class GreetActivity extends BaseActivity implements View.OnClickListener, UploadManager2.UploadListener {
    private TextView titleText;
    private RelativeLayout backLayout;

    private RecyclerView greetList;
    private AutoReplyAdapter adapter;

    private ViewGroup successTips;
    private TextView addButton;
    private RelativeLayout addLayout;
    private View addEmptyView;
    private LinearLayout addContentLayout;
    private TextView inputTips;
    private EditText inputEdit;
    private RelativeLayout voiceLayout;
    private ImageView voiceIcon;
    private TextView voiceDuration;
    private LinearLayout inputBottomLayout;
    private ImageView inputBottomIcon;
    private TextView inputBottomText;
    private LinearLayout inputSaveLayout;
    private TextView inputCancelBtn;
    private TextView inputSaveBtn;

    private LinearLayout recordingContainer;
    private ImageView recordingAnimView;
    private TextView recordingTip;
    private AnimationDrawable recordingAnimation;

    private MediaPlayer mediaPlayer;

    /**
     * Natural height of the add panel content, measured once on the first showAddPanel. Zero means
     * it has not been measured yet. Both the slide-in and hideAddPanel use it as the slide
     * distance.
     */
    private int addLayoutHeight;

    /**
     * True while the panel is in voice mode (type 0). switchToInputMode keeps it in step with the
     * mode, and the bottom icon flips it before choosing the next mode.
     */
    private boolean isVoiceMode;

    /**
     * The recognizer's wav output, set only when a non-empty final transcription arrives. Save,
     * play and cancel each check that it exists before using it.
     */
    private File audioFile;

    /**
     * Icon whose animation belongs to the clip now playing, or null. Comparing it with a tapped
     * icon decides whether the tap stops or starts playback.
     */
    private ImageView playingVoiceIcon;

    /**
     * Backing list for the adapter, replaced in full by setReplies. Its size also enforces the
     * one-reply limit in onClick.
     */
    private List<AutoReplyResponse.AutoReply> replies = new ArrayList<>();

    /**
     * Mirrors the on/off button. initViews reads it from the "setting_popularize" preference, and
     * onClick flips it before the server confirms.
     */
    private boolean popularizeEnabled = true;

    private PreferenceHelper prefs;

    private LayoutInflater inflater;

    private ImageView openButton;
    protected View recordingLayout;

    private SpeechRecognizer speechRecognizer;

    /**
     * Set on touch down and cleared on move or release. startRecording refuses to listen unless it
     * is still true.
     */
    private boolean isRecording = false;
    /**
     * Set only by a release that is not a cancel. Only then is the last recognizer result turned
     * into a clip.
     */
    private boolean hasPendingResult = false;
    /**
     * Current cancel look of the recording overlay, so updateCancelState redraws only when the
     * finger crosses the cancel boundary.
     */
    private boolean isCancelling = false;

    /**
     * Milliseconds between touch down and touch up of the last press. It is shown as whole seconds
     * and sent as the upload's duration.
     */
    private long recordDuration = 0L;

    private String voiceText;

    /**
     * Passed as engine_type in configureRecognizer.
     */
    private String engineType = "cloud";

    /**
     * Recognized fragments keyed by each result's "sn" field. The LinkedHashMap keeps arrival
     * order, so concatenating its values rebuilds the sentence, and a repeated key replaces its
     * text without moving it.
     */
    private HashMap<String, String> recognizedTexts = new LinkedHashMap<>();

    /**
     * Both configureRecognizer (asr_audio_path) and onResult (audioFile) build this path under the
     * cache directory, so the file played and uploaded is the one the recognizer wrote. new
     * File(parent, child) joins the leading-slash child onto the parent, giving the same path as
     * the string concatenation.
     */
    private String audioFileName = "/msc/greet_iat.wav";

    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press: mark the press as recording, make sure a recognizer exists through the
            // permission check, then start listening. If the recognizer has not been created yet,
            // startRecording returns without listening on this press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isRecording=true;
                requestRecordPermission();
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // Release or system cancel: a finger outside the boundary discards the speech,
                // otherwise the recognizer is stopped so the final result can arrive. The duration
                // comes from the event's own timestamps, e.g. down at 10 000 ms and up at 13 500
                // ms gives 3 500 ms.
                isRecording=false;
                boolean cancel = isTouchOutside(v, event);
                finishRecording(cancel);
                recordDuration=(event.getEventTime() - event.getDownTime());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move only updates the overlay while the finger drags in or out of the cancel
                // boundary.
                isRecording=false;
                boolean cancel = isTouchOutside(v, event);
                updateCancelState(cancel);
            }
            // Returning false leaves the event to the view's own handling as well.
            return false;
        }
    };

    private InitListener speechInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero code means the recognizer could not initialise, and the code is shown as
            // is.
            if (code != 0) {
                CommonUtil.showToast(GreetActivity.this, "初始化失败，错误码：" + code);
            }
        }
    };

    private RecognizerListener speechListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            // Puts the button back to the idle outline that startRecording replaced with the
            // pressed shape.
            inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLastResult) {
            final RecognizerResult result = recognizerResult;
            // Every partial result is stored first, so earlier fragments are still there when the
            // last one arrives.
            collectRecognizedText(result);

            // Only a last result that follows a normal release builds a clip. After a cancel,
            // hasPendingResult stays false (it was cleared on the press), so the results are
            // ignored.
            if (isLastResult && hasPendingResult) {
                StringBuffer text = new StringBuffer();
                for (String key : recognizedTexts.keySet()) {
                    text.append(recognizedTexts.get(key));
                }
                // An empty transcription leaves the panel unchanged and keeps hasPendingResult
                // set.
                if(!TextUtils.isEmpty(text.toString())){
                    voiceText =text.toString();
                    audioFile = new File(getCacheDir(), audioFileName);
                    hasPendingResult = false;
                    // Integer division shows whole seconds, so 3 500 ms becomes 3''.
                    voiceDuration.setText((recordDuration /1000)+"''");
                    stopVoiceAnimation(voiceIcon);
                    // Mode 2 shows the clip so the user can play it, save it or redo it.
                    switchToInputMode(2);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Error 10118 is shown with getPlainDescription(false), and every other error with
            // true. In both cases the button then returns to its idle outline.
            if (error.getErrorCode() == 10118) {
                CommonUtil.showToast(GreetActivity.this, error.getPlainDescription(false));
            } else {
                CommonUtil.showToast(GreetActivity.this, error.getPlainDescription(true));
            }
            inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs and inflater must exist before initViews, which reads the saved toggle and builds
        // the adapter that inflates rows with inflater. loadReplies then fills the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet_layout);
        prefs = PreferenceHelper.getInstance(this, "file_settings");
        inflater = LayoutInflater.from(this);
        initViews();
        loadReplies();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and stops any playing animation, then cancels any session in
        // progress and destroys the recognizer.
        stopPlayback();
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open add panel, and the activity finishes only when the panel is
        // hidden.
        if (addLayout.getVisibility() == View.VISIBLE) {
            hideAddPanel(addContentLayout);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.greet_open_btn:
                // The value flips before the request is sent; syncPushSetting reverts it if the
                // server rejects it or the request fails.
                popularizeEnabled = !popularizeEnabled;
                updateOpenButton();
                syncPushSetting();
                break;
            case R.id.greet_add_btn:
                // Only one reply is allowed, so with one already listed the panel does not open.
                if (replies.size() >= 1) {
                    CommonUtil.showToast(this, "最多添加1条哦~");
                    return;
                }
                // The panel always opens in voice mode.
                switchToInputMode(0);
                showAddPanel(addContentLayout);
                break;
            case R.id.greet_add_empty_view:
                // A tap on the dim area closes the panel. showAddPanel keeps this view hidden
                // while the panel slides in.
                if (addLayout.getVisibility() == View.VISIBLE) {
                    hideAddPanel(addContentLayout);
                }
                break;
            case R.id.greet_input_cancel_btn:
                // Redo deletes the recorded wav and returns to voice mode, so save and play report
                // failure until a new clip exists.
                if (audioFile != null && audioFile.exists()) {
                    audioFile.delete();
                }
                switchToInputMode(0);
                break;
            case R.id.greet_input_save_btn:
                // Save goes through messageHandler, which starts the upload.
                if (audioFile != null && audioFile.exists()) {
                    requestSaveVoice();
                    loading();
                } else {
                    CommonUtil.showToast(this, "录音失败");
                }
                break;
            case R.id.greet_input_bottom_icon:
                // From voice mode (true) the flip gives false and mode 1 (text). From text mode it
                // gives true and mode 0. switchToInputMode then sets isVoiceMode again from the
                // chosen mode.
                isVoiceMode = !isVoiceMode;
                switchToInputMode(!isVoiceMode ? 1 : 0);
                break;
            case R.id.greet_input_bottom_text:
                // Reached only in text mode, where switchToInputMode gives the bottom text a click
                // listener.
                String text = inputEdit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    CommonUtil.showToast(this, "请输入内容");
                } else {
                    addTextReply(text);
                }
                break;
            case R.id.greet_input_voice:
                if (audioFile != null && audioFile.exists()) {
                    // A tap on the icon already playing stops playback. Otherwise playVoice runs
                    // first and the animation starts afterwards, so the stopPlayback inside
                    // playVoice cannot clear the newly tracked icon.
                    if (playingVoiceIcon != null && playingVoiceIcon == voiceIcon) {
                        stopPlayback();
                    } else {
                        playVoice(audioFile.getAbsolutePath());
                        startVoiceAnimation(voiceIcon);
                    }
                } else {
                    CommonUtil.showToast(this, "录音失败");
                }
                break;
        }
    }

    private void initViews() {
        // Looks up every view once and wires clicks to onClick. greet_input_bottom_text is not
        // wired here, because switchToInputMode chooses click or touch handling for it.
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("自动打招呼");
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        backLayout.setOnClickListener(this);

        openButton = (ImageView) findViewById(R.id.greet_open_btn);
        // The stored toggle defaults to true, matching the field's initial value.
        popularizeEnabled = (Boolean) prefs.get("setting_popularize", Boolean.TRUE);
        updateOpenButton();

        successTips = (ViewGroup) findViewById(R.id.greet_success_tips);
        addButton = (TextView) findViewById(R.id.greet_add_btn);

        greetList = (RecyclerView) findViewById(R.id.greet_list);
        ScrollSpeedLinearLayoutManger linearLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        greetList.setLayoutManager(linearLayoutManager);
        adapter = new AutoReplyAdapter();
        greetList.setAdapter(adapter);

        addLayout = (RelativeLayout) findViewById(R.id.greet_add_layout);
        addEmptyView = findViewById(R.id.greet_add_empty_view);
        addContentLayout = (LinearLayout) findViewById(R.id.greet_add_content_layout);
        inputTips = (TextView) findViewById(R.id.greet_input_tips);
        inputEdit = (EditText) findViewById(R.id.greet_input_edit);
        voiceLayout = (RelativeLayout) findViewById(R.id.greet_input_voice);
        voiceIcon = (ImageView) findViewById(R.id.greet_input_voice_icon);
        voiceDuration = (TextView) findViewById(R.id.greet_input_voice_duration);
        inputBottomLayout = (LinearLayout) findViewById(R.id.greet_input_bottom);
        inputBottomIcon = (ImageView) findViewById(R.id.greet_input_bottom_icon);
        inputBottomText = (TextView) findViewById(R.id.greet_input_bottom_text);
        inputSaveLayout = (LinearLayout) findViewById(R.id.greet_input_bottom_save);
        inputCancelBtn = (TextView) findViewById(R.id.greet_input_cancel_btn);
        inputSaveBtn = (TextView) findViewById(R.id.greet_input_save_btn);

        openButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addEmptyView.setOnClickListener(this);
        inputBottomIcon.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        inputCancelBtn.setOnClickListener(this);
        inputSaveBtn.setOnClickListener(this);

        // Recording overlay, shown by startRecordAnimation and hidden by resetRecordingView.
        recordingLayout = findViewById(R.id.greed_recording_layout);
        recordingContainer = (LinearLayout) findViewById(R.id.greed_recording_container);
        recordingTip = (TextView) findViewById(R.id.greed_recording_tip);
        recordingAnimView = (ImageView) findViewById(R.id.greed_recording_anim_view);
    }

    private void showAddPanel(View view) {
        addLayout.setVisibility(View.VISIBLE);
        // Measuring with unspecified specs gives the content's natural height. It is measured only
        // once and reused for both slide directions.
        if (addLayoutHeight == 0) {
            view.measure(ViewGroup.MeasureSpec.UNSPECIFIED, ViewGroup.MeasureSpec.UNSPECIFIED);
            addLayoutHeight = view.getMeasuredHeight();
        }
        // Slides from one panel height below its rest position up to zero over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{addLayoutHeight, 0.0f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The dim area is hidden during the slide so a tap cannot start hiding the panel
                // mid-animation, and it is shown again when the slide ends.
                addEmptyView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                addEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void hideAddPanel(View view) {
        // The keyboard is hidden first because the panel may be in text mode.
        CommonUtil.toggleSoftInput(false, this, inputEdit);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, addLayoutHeight});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                addEmptyView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The whole overlay is removed only after the slide-out ends. addEmptyView stays
                // GONE until the next showAddPanel restores it.
                addLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    // 0: voice (hold the bottom button to record), 1: text, 2: a recorded clip to play, save or redo.
    private void switchToInputMode(int type) {
        // Mode 0 shows the hold-to-talk tip and mode 1 the editor. Mode 2 shows the clip with save
        // and cancel and hides the bottom bar, which modes 0 and 1 keep visible.
        inputTips.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        inputEdit.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        voiceLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        inputSaveLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        inputBottomLayout.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        inputBottomIcon.setImageResource(R.drawable.greet_voice_icon);
        isVoiceMode = type == 0;
        inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
        // In text mode the bottom text is a plain confirm button. In the other modes the touch
        // listener replaces the click listener, so press, move and release drive recording.
        if (type == 1) {
            inputEdit.requestFocus();
            CommonUtil.toggleSoftInput(true, this, inputEdit);
            inputBottomText.setText("确认添加");
            inputBottomText.setOnTouchListener(null);
            inputBottomText.setOnClickListener(this);
        } else {
            inputBottomText.setText("按住 说话");
            inputBottomText.setOnClickListener(null);
            inputBottomText.setOnTouchListener(recordTouchListener);
        }
    }

    /**
     * Plays through a new MediaPlayer each time: stopPlayback releases the old one and nulls the
     * field, so initMediaPlayer builds a fresh one. The same path serves the local wav path and a
     * saved reply's msg, both parsed as a Uri. An empty string only stops playback.
     */
    private void playVoice(String playVoiceURL) {
        LogUtil2.getInstance().debug("playVoiceURL:" + playVoiceURL);
        stopPlayback();
        initMediaPlayer();
        if (!TextUtils.isEmpty(playVoiceURL)) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setDataSource(AppContext.getContext(), Uri.parse(playVoiceURL));
                    // Preparation is asynchronous, and playback starts in onPrepared.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    LogUtil2.getInstance().error(e);
                }
            }
        }
    }

    private void initMediaPlayer() {
        // Listeners are attached only to a newly created player, which after stopPlayback is every
        // call.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil2.getInstance().debug("onPrepared1");
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The end of playback stops whichever icon is tracked. The finished player
                    // stays until the next stopPlayback releases it.
                    stopVoiceAnimation(playingVoiceIcon);
                    LogUtil2.getInstance().debug("onCompletion");
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    LogUtil2.getInstance().error("OnErrorListener:" + what + " " + extra);
                    CommonUtil.showToastWithAppContext("播放失败");
                    // Returning false marks the error as unhandled, so MediaPlayer then calls the
                    // completion listener, which stops the animation.
                    return false;
                }
            });
        }
    }

    private void startVoiceAnimation(ImageView icon) {
        if(icon ==null){
            return;
        }
        if (icon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) icon.getBackground();
            drawable.start();
            // The icon is tracked only when its background is an AnimationDrawable.
            // stopVoiceAnimation on that same icon clears it again.
            playingVoiceIcon = icon;
        }
    }

    private void stopVoiceAnimation(ImageView icon) {
        if (icon == null) return;
        // Untracks the icon only if it is the tracked one, then stops its animation and leaves it
        // showing frame index 2.
        if (icon.getBackground() instanceof AnimationDrawable) {
            if (icon == playingVoiceIcon) {
                playingVoiceIcon = null;
            }
            AnimationDrawable drawable = (AnimationDrawable) icon.getBackground();
            drawable.stop();
            drawable.selectDrawable(2);
        }
    }

    private void stopPlayback() {
        // Releases the player if there is one and always nulls the field, so the next playVoice
        // creates a new player. The tracked icon's animation is stopped too.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        stopVoiceAnimation(playingVoiceIcon);
    }

    /**
     * Binds replies to rows. Type 1 shows the text. Other types show a voice bubble whose tap
     * toggles playback of the reply's msg. Every row offers delete on long-press.
     */
    private class AutoReplyAdapter extends RecyclerView.Adapter<AutoReplyViewHolder> {

        @Override
        public void onBindViewHolder(final AutoReplyViewHolder holder, int position) {
            try{
                final AutoReplyResponse.AutoReply reply = replies.get(position);
                if (reply.getType() == 1) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.voiceLayout.setVisibility(View.GONE);
                    holder.titleText.setText(reply.getMsg());
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    // The duration is divided by 1000 into whole seconds, the same as for the
                    // local clip, e.g. 12 000 shows as 12''.
                    holder.durationText.setText((reply.getDuration() /1000)+"''");
                    // Holders are recycled, so the icon is reset on each bind. If it was the
                    // tracked icon, tracking is cleared and a later tap starts playback again
                    // instead of stopping it.
                    stopVoiceAnimation(holder.voiceIcon);
                    holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same toggle as the panel's own clip: the tracked icon stops
                            // playback, and any other icon starts it.
                            if (playingVoiceIcon != null && playingVoiceIcon == holder.voiceIcon) {
                                stopPlayback();
                            } else {
                                playVoice(reply.getMsg());
                                startVoiceAnimation(holder.voiceIcon);
                            }
                        }
                    });
                }

                // State 1 shows 已通过 (approved) and state 0 shows 审核中 (under review), each in its
                // own colour. Any other value hides the label.
                if (reply.getState() == 1) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("已通过");
                    holder.statusText.setTextColor(getResources().getColor(R.color.color_1ece10));
                } else if (reply.getState() == 0) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("审核中");
                    holder.statusText.setTextColor(getResources().getColor(R.color.color_ff3333));
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }

                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The confirm dialog deletes by the reply's id. Returning false leaves the
                        // long-click unconsumed.
                        final CommonDialog dialog = new CommonDialog(GreetActivity.this);
                        dialog.setMessage("确定删除？");
                        dialog.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteReply("" + reply.getId());
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return false;
                    }
                });
            }catch (Exception e){

            }
        }

        @Override
        public AutoReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching them to the parent, and each child view is
            // looked up once here for reuse on every bind.
            View view = inflater.inflate(R.layout.greet_list_item_layout, parent, false);
            AutoReplyViewHolder holder = new AutoReplyViewHolder(view);
            holder.rootView = view;
            holder.titleText = (TextView) view.findViewById(R.id.greet_list_item_title);
            holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.greet_list_item_voice_layout);
            holder.voiceIcon = (ImageView) view.findViewById(R.id.greet_list_item_voice_icon);
            holder.durationText = (TextView) view.findViewById(R.id.greet_list_item_duration);
            holder.statusText = (TextView) view.findViewById(R.id.greet_list_item_status);
            return holder;
        }

        @Override
        public int getItemCount() {
            return replies.size();
        }
    }

    /**
     * Plain view cache filled by onCreateViewHolder.
     */
    private static class AutoReplyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleText;
        RelativeLayout voiceLayout;
        ImageView voiceIcon;
        TextView durationText;
        TextView statusText;

        public AutoReplyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void addTextReply(String text) {
        // Sends the text as type 1 with the login parameters. Result 1 clears the input, reloads
        // the list and closes the panel. Result -10015 opens RealNameAuthDialog leading to
        // VideoAuthActivity. Any other result shows the server message.
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("type", "1");
        map.put("msg", text);
        HttpRequestHelper.post(ServerConfig.getUrl("/social/autoreply/add"), new RequestParams(map), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtil.showToast(GreetActivity.this, "添加成功");
                    inputEdit.setText("");
                    loadReplies();
                    CommonUtil.toggleSoftInput(false, GreetActivity.this, inputEdit);
                    hideAddPanel(addContentLayout);
                } else if (response.getResult() == -10015) {
                    new RealNameAuthDialog(GreetActivity.this, "去视频认证", response.getMsg(),VideoAuthActivity.class).show();
                } else {
                    CommonUtil.showToast(GreetActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        });
    }

    private void deleteReply(String id) {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("id", id);
        HttpRequestHelper.post(ServerConfig.getUrl("/social/autoreply/del"), new RequestParams(map), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // On success the list is reloaded from the server rather than edited locally, so
                // it matches the server's state.
                if (response.getResult() == 1) {
                    CommonUtil.showToast(GreetActivity.this, "删除成功");
                    loadReplies();
                } else {
                    CommonUtil.showToast(GreetActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        });
    }

    private void setReplies(List<AutoReplyResponse.AutoReply> list) {
        replies.clear();
        // The list and success tips appear only for a non-empty list. A null or empty list hides
        // both and leaves replies empty.
        if (list != null && list.size() > 0) {
            greetList.setVisibility(View.VISIBLE);
            replies.addAll(list);
            successTips.setVisibility(View.VISIBLE);
        } else {
            greetList.setVisibility(View.GONE);
            successTips.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadReplies() {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        // The handler is built with AutoReplyResponse, so the response can be cast to that class
        // to reach the data.
        HttpRequestHelper.post(ServerConfig.getUrl("/social/autoreply/get"), new RequestParams(map), new JsonResponseHandler(AutoReplyResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                AutoReplyResponse res = (AutoReplyResponse) response;
                if (response.getResult() == 1) {
                    setReplies(res.getData());
                } else {
                    CommonUtil.showToast(GreetActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        });
    }

    public void syncPushSetting() {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("type", "5");
        // Status 0 is sent when the toggle is enabled and 1 when it is disabled.
        if (popularizeEnabled) {
            map.put("status", "0");
        } else {
            map.put("status", "1");
        }
        // The requested value is captured so that a late failure reverts only this request.
        final boolean requested = popularizeEnabled;
        HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/set"), new RequestParams(map), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // On success the current value is stored, which can be newer than the
                    // requested one if the user tapped again in the meantime.
                    prefs.put("setting_popularize", popularizeEnabled);
                } else {
                    CommonUtil.showToast(GreetActivity.this, response.getMsg());
                    revertPushSetting(requested);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(GreetActivity.this, getResources().getString(R.string.fail_to_net));
                revertPushSetting(requested);
            }
        });

    }

    private void revertPushSetting(boolean requested) {
        // Flips back only if the toggle still holds the failed request's value. Example: true is
        // tapped to false (request A) and then back to true (request B). If A fails, the toggle is
        // true, not false, so it is left alone.
        if (popularizeEnabled == requested) {
            popularizeEnabled = !requested;
            updateOpenButton();
        }
    }

    private void updateOpenButton() {
        if (popularizeEnabled) {
            openButton.setImageDrawable(this.getResources().getDrawable(R.drawable.on));
        } else {
            openButton.setImageDrawable(this.getResources().getDrawable(R.drawable.off));
        }
    }

    private boolean isTouchOutside(View view, MotionEvent motionEvent) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        // Compares raw screen coordinates with the view's on-screen box. Left of it, right of it,
        // or more than 40 px above its top counts as outside, and any point below the top edge
        // never does. For a view whose top is at y=1000, a finger at y=950 is outside (950 < 960)
        // and one at y=970 is not.
        return motionEvent.getRawX() < x
                || motionEvent.getRawX() > x + view.getWidth()
                || motionEvent.getRawY() < (y - 40);
    }

    private void updateRecordingUi(boolean isCancel) {
        // The cancel state swaps in the cancel image and red container background. Otherwise both
        // are cleared and the record animation restarts.
        if (isCancel) {
            recordingTip.setText(R.string.recording_cancel_tip);
            recordingAnimView.setBackgroundResource(R.drawable.im_record_cancel);
            recordingContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            recordingContainer.setBackgroundResource(0);
            recordingTip.setText(R.string.recording_cancel);
            recordingAnimView.setBackgroundResource(0);
            startRecordAnimation();
        }
    }

    private void startRecordAnimation() {
        // Shows the overlay and restarts the frame animation from anim_record_audio. The drawable
        // is kept so resetRecordingView can stop it.
        recordingLayout.setVisibility(View.VISIBLE);
        recordingAnimView.setBackgroundResource(R.drawable.anim_record_audio);
        recordingAnimation = (AnimationDrawable) recordingAnimView.getBackground();
        if (recordingAnimation != null) {
            recordingAnimation.start();
        }
    }

    private void resetRecordingView() {
        // Hides the overlay and returns it to its non-cancel look, so the next press starts from a
        // clean state.
        recordingLayout.setVisibility(View.GONE);
        recordingAnimView.setBackgroundResource(R.drawable.im_record_cancel);
        isCancelling = false;
        recordingContainer.setBackgroundResource(0);
        recordingTip.setText(R.string.recording_cancel);

        if (recordingAnimation != null && recordingAnimation.isRunning()) {
            recordingAnimation.stop();
        }
    }

    private void updateCancelState(boolean isCancel) {
        // Ignored until a recognizer exists. Past that check, it redraws only when the state
        // actually changes, not on every move event.
        if (speechRecognizer == null) {
            return;
        }
        if (isCancelling == isCancel) {
            return;
        }
        isCancelling = isCancel;
        updateRecordingUi(isCancel);
    }

    private void requestRecordPermission() {
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // The recognizer is created and configured only on the first granted check. A
                // denial shows the settings dialog and resets the button outline.
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createRecognizer(GreetActivity.this, speechInitListener);
                    configureRecognizer();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                AndPermission.defaultSettingDialog(GreetActivity.this, requestCode).show();
                inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);

            }

        }).checkPermission(this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Clearing these on every press makes each session start with no stored fragments and no
        // pending result.
        hasPendingResult = false;
        recognizedTexts.clear();
    }

    private void startRecording() {
        // Without a recognizer nothing is heard on this press, and the button keeps its idle
        // outline.
        if (speechRecognizer == null) {
            inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
            return;
        }
        if(!isRecording){
            return;
        }
        int ret = speechRecognizer.startListening(speechListener);
        // A return code of 0 shows the overlay and the pressed button shape. Any other code is
        // shown in a toast and the outline is reset.
        if (ret == 0) {
            startRecordAnimation();
            inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_cccccc);

        } else {
            CommonUtil.showToast(GreetActivity.this, "录音失败,错误码：" + ret);
            inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
        }
    }

    private void finishRecording(boolean isCancel) {
        if (speechRecognizer == null) {
            inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);

            return;
        }
        inputBottomText.setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);

        // A cancel discards the session. A normal stop sets hasPendingResult so onResult turns the
        // last result into a clip. Both paths reset the overlay.
        if (isCancel) {
            speechRecognizer.cancel();
        } else {
            speechRecognizer.stopListening();
            hasPendingResult = true;
        }
        resetRecordingView();
    }

    private void collectRecognizedText(RecognizerResult result) {
        // The text comes from IatResultParser and the key from the same JSON's "sn" field. If the
        // JSON cannot be parsed the key is null, which LinkedHashMap accepts, so such results
        // share one entry.
        String text = IatResultParser.parseIatResult(result.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(result.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recognizedTexts.put(sn, text);
    }

    public void configureRecognizer() {
        // Must run after createRecognizer. Passing null for "params" clears earlier settings
        // before the rest are applied.
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("engine_type", engineType);
        speechRecognizer.setParameter("result_type", "json");
        speechRecognizer.setParameter("language", "zh_cn");
        speechRecognizer.setParameter("accent", "mandarin");
        speechRecognizer.setParameter("vad_bos", "6000");
        speechRecognizer.setParameter("vad_eos", "10000");
        speechRecognizer.setParameter("asr_ptt", "1");
        speechRecognizer.setParameter("audio_format", "wav");
        // Makes the recognizer save its audio as wav at the same cache path that onResult later
        // wraps as audioFile.
        speechRecognizer.setParameter("asr_audio_path", getCacheDir() + audioFileName);
    }

    // 1: start the voice upload, 2: handle the upload response
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 3 and 4, from onUploadProgress and onUploadStatus, match no case here.
            switch (msg.what) {
                case 1:
                    uploadVoiceReply();
                    break;
                case 2:
                    String response = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadManager2.getInstance().getElapsedTime() + "毫秒";
                    // obj carries the upload's response body as a string.
                    String result = (String) msg.obj;
                    handleUploadResponse(result);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void requestSaveVoice() {
        // Posting the message instead of calling directly makes the upload start from
        // messageHandler.
        messageHandler.sendEmptyMessage(1);
    }

    private void uploadVoiceReply() {
        // Reads audioFile, recordDuration and voiceText, so it relies on a finished recording. The
        // recognized text goes in "remark", the type is 2, the duration is in milliseconds and the
        // size in bytes.
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("deviceSystemName", "android");
        map.put("version_code", "" + LoginManager.getInstance().getVersionCode());
        map.put("duration", "" + recordDuration);
        map.put("size", "" + audioFile.length());
        map.put("remark", voiceText);
        map.put("type", "2");
        submitVoiceReply(map);
    }

    private void submitVoiceReply(HashMap<String, String> params) {
        // The activity registers itself as the upload listener before the upload starts, so
        // progress, status and result come back through its onUpload callbacks.
        loading();
        UploadManager2 uploadManager = UploadManager2.getInstance();
        uploadManager.setUploadListener(this);
        // The file name is the current millis plus the uid plus ".wav", so repeated uploads
        // get distinct names. The file goes in the "msg" field as audio/wav, matching the wav
        // format set on the recognizer.
        uploadManager.upload(audioFile, System.currentTimeMillis() + DeviceInfo.getInstance().getUid() + ".wav", "msg", ServerConfig.getUrl("/social/autoreply/add"), params, "audio/wav", 0);
    }

    protected void handleUploadResponse(String str) {
        // Parses the body with Gson. An empty body parses to null and shows the network failure
        // text. Result 1 clears the clip state, deletes the wav, reloads the list and closes the
        // panel. Other results show the server message, and a body that is not valid JSON shows a
        // retry toast.
        dismissProgerssDialog();
        try {
            Gson gson = new Gson();
            HttpBaseResponse response = gson.fromJson(str, HttpBaseResponse.class);
            if (response == null) {
                CommonUtil.showToast(this,getResources().getString(R.string.fail_to_net));
                return;
            }
            if (response.getResult() == 1) {
                CommonUtil.showToast(this, "添加成功");
                recordDuration = 0L;
                if (audioFile != null && audioFile.exists()) {
                    audioFile.delete();
                }
                voiceText=null;
                loadReplies();
                hideAddPanel(addContentLayout);
            } else {
                CommonUtil.showToast(this, response.getMsg());
            }

        } catch (JsonSyntaxException e) {
            CommonUtil.showToast(this, "更换失败，请重试");
        }
    }

    @Override 
    public void onUploadProgress(int progress) {
        // Progress is forwarded to messageHandler as message 3.
        Message msg = Message.obtain(); 
        msg.what = 3; 
        msg.arg1 = progress; 
        messageHandler.sendMessage(msg);


    }
 
    @Override
    public void onUploadResult(int responseCode, String response) {
        // The progress dialog is dismissed before the body is forwarded as message 2, which
        // messageHandler passes to handleUploadResponse.
        dismissProgerssDialog();
        Message msg = Message.obtain(); 
        msg.what = 2; 
        msg.arg1 = responseCode; 
        msg.obj = response;
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void initImmersionBar() {
        // Status bar with dark text where supported, the title bar's colour, and a layout that
        // adjusts for the keyboard.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(true);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarDarkFont(ImmersionBar.isSupportStatusBarDarkFont());
        immersionBar.statusBarColor(R.color.main_title_bg);
        immersionBar.init();
    }

    @Override 
    public void onUploadStatus(int responseCode) {
        // Status codes are forwarded to messageHandler as message 4.
        Message msg = Message.obtain(); 
        msg.what = 4; 
        msg.arg1 = responseCode; 
        messageHandler.sendMessage(msg);
    }
}
