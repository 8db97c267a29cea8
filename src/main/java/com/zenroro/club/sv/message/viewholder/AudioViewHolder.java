/*
 * Renders a burn-after-reading voice message in the chat list, and drives its playback animation
 * and expiry countdown. bindContentView runs three steps in order. layoutDirection mirrors the
 * bubble, countdown label and animation for sent or received messages. refreshStatus works out the
 * seconds left from server-corrected time, then shows either the destroyed label or the audio
 * bubble with a running countdown. controlPlaying sizes the bubble and matches the animation to
 * the shared MessageAudioControl player, whose listener callbacks later start and stop the
 * animation after a click begins playback.
 */
package com.zenroro.club.sv.message.viewholder;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.message.custom.attachment.AudioAttachment2;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

/**
 * 音频 ViewHolder
 */

public class AudioViewHolder extends MsgViewHolderBase{
    /**
     * Player shared by every audio row; this holder attaches its listener when its own message is
     * the one playing, and detaches it otherwise or on reclaim.
     */
    private MessageAudioControl audioControl;
    /**
     * Set by refreshStatus and zeroed by the countdown's onFinish; setStatus shows the destroyed
     * label and onItemClick refuses playback when it is zero or below.
     */
    private int remainingSeconds;//秒

    private RelativeLayout audioLayout;
    private LinearLayout contentLayout;
    private View bubbleView;
    private TextView destroyedText;
    private TextView durationText;
    private ImageView playingAnimationImage;
    private TextView leftTimeText,rightTimeText;
    /**
     * Cached by refreshStatus on each bind; onItemClick, setStatus and the countdown callbacks
     * read it from here.
     */
    private AudioAttachment2 attachment;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bar_audio;
    }

    @Override
    protected void inflateContentView() {
        audioLayout = (RelativeLayout) findView(R.id.nim_message_item_bar_audio_layout);
        contentLayout = (LinearLayout) findView(R.id.nim_message_item_bar_audio_content);
        bubbleView = findViewById(R.id.message_item_bar_audio_container);
        durationText = (TextView) findViewById(R.id.message_item_bar_audio_duration);
        playingAnimationImage = (ImageView) findViewById(R.id.message_item_bar_audio_playing_animation);
        destroyedText = (TextView) findView(R.id.nim_message_item_bar_audio_destory);
        leftTimeText = (TextView) findView(R.id.nim_message_item_bar_left_time);
        rightTimeText = (TextView) findView(R.id.nim_message_item_bar_right_time);

        audioControl = MessageAudioControl.getInstance();
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        refreshStatus();
        controlPlaying();
    }

    /**
     * A missing attachment returns early, so the status views keep whatever the previous binding
     * left in them.
     */
    private void refreshStatus() {
        attachment = (AudioAttachment2) message.getAttachment();

        if (attachment == null) {
            return;
        }

        // Received messages count from the message's own time, sent ones from the send time stored
        // in the attachment. The elapsed part adds the device's elapsed-realtime delta since
        // AppConfig.serverTimeElapsed to AppConfig.serverTime, so changing the wall clock does not
        // move it. With a burn time of 30 and 12,500 ms elapsed, integer division gives 12 and
        // remainingSeconds becomes 18.
        long startTime = 0;
        if (isReceivedMessage()){
            startTime = message.getTime();
        }else {
            startTime = attachment.getSendTime();
        }
        // 剩余秒数 = 阅后即焚时长 - 已经过的秒数（按服务器时间计算）
        remainingSeconds = attachment.getBurnSeconds()  - (int)((AppConfig.serverTime + SystemClock.elapsedRealtime() - AppConfig.serverTimeElapsed - startTime)/1000);
        setStatus();
    }

    /**
     * The attachment is cast without a null check, so this relies on the bound message carrying an
     * AudioAttachment2; its duration is in milliseconds and feeds both the bubble width and the
     * seconds label.
     */
    private void controlPlaying() {
        final long duration = ((AudioAttachment2)message.getAttachment()).getDuration();
        setAudioBubbleWidth(duration);

        if (!isMessagePlaying(audioControl, message)) {
            // A recycled holder may still own the shared listener from the message it showed
            // before; dropping it keeps that message's callbacks from animating this row.
            if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(audioControlListener)) {
                audioControl.changeAudioControlListener(null);
            }
            updateTime(duration);
            // stop resets the animation to its first frame; the floating-window audio flag stays
            // set while another clip is playing.
            boolean otherAudioPlaying = audioControl.getPlayingAudio() != null;
            stop();
            if (otherAudioPlaying) {
                FloatWindowManager.getInstance().setAudioPlaying(true);
            }
        } else {
            audioControl.changeAudioControlListener(audioControlListener);
            play();
        }
    }

    /**
     * A received message gets the left bubble, black duration text and its countdown label on the
     * right; a sent one gets the right bubble, white text, a 12dp content margin and the countdown
     * on the left. This must run before play or stop, because it sets the animation-list
     * background they cast to AnimationDrawable.
     */
    private void layoutDirection() {
        if(isReceivedMessage()) {

            leftTimeText.setVisibility(View.GONE);
            rightTimeText.setVisibility(View.VISIBLE);

            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = 0;
            destroyedText.setBackgroundResource(R.drawable.im_bar_destory_left);
            setGravity(playingAnimationImage, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setGravity(durationText, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            bubbleView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            bubbleView.setPadding(ScreenUtil.dip2px(15),
                    ScreenUtil.dip2px(8),
                    ScreenUtil.dip2px(10),
                    ScreenUtil.dip2px(8));
            playingAnimationImage.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
            durationText.setTextColor(Color.BLACK);
        } else { // 发出的语音消息

            leftTimeText.setVisibility(View.VISIBLE);
            rightTimeText.setVisibility(View.GONE);

            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(12);
            destroyedText.setBackgroundResource(R.drawable.im_bar_destory_right);
            setGravity(playingAnimationImage, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setGravity(durationText, Gravity.LEFT | Gravity.CENTER_VERTICAL);

            bubbleView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            bubbleView.setPadding(ScreenUtil.dip2px(10),
                    ScreenUtil.dip2px(8),
                    ScreenUtil.dip2px(15),
                    ScreenUtil.dip2px(8));
            playingAnimationImage.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
            durationText.setTextColor(Color.WHITE);
        }

        setAvatarImageTopMargin();
    }

    /**
     * Shows the TimeUtil seconds value followed by a double-quote mark; a negative value blanks
     * the label.
     */
    private void updateTime(long milliseconds) {
        long seconds = TimeUtil.getSecondsByMilliseconds(milliseconds);
        if (seconds >= 0) {
            durationText.setText(seconds + "\"");
        } else {
            durationText.setText("");
        }
    }

    /**
     * setAudioBubbleWidth passes seconds here despite the parameter name. Zero or less gives the
     * minimum edge and anything above maxDuration gives the maximum. Values in between grow along
     * an arctangent curve scaled by 10, so short clips widen quickly and long ones level off. For
     * example, 10 s gives atan(1) ≈ 0.785, times 0.6366 ≈ 0.5, so the width lands about halfway
     * between the two edges. The final checks keep the result within [minEdge, maxEdge].
     */
    private int calculateBubbleWidth(long millisecond, int maxDuration) {
        int maxEdge = getAudioMaxEdge();
        int minEdge = getAudioMinEdge();
        int max = maxEdge;
        int width = minEdge;
        if (millisecond <= 0) {
            return minEdge;
        }
        if (millisecond > 0 && millisecond <= maxDuration) {
            width = minEdge + ((int) (((double)(maxEdge - minEdge)) * 0.6366197723675814d * Math.atan(((double) millisecond) / 10.0d)));
        } else if (millisecond > ((long) maxDuration)) {
            width = max;
        }
        if (width < minEdge) {
            return minEdge;
        }
        if (width > max) {
            return max;
        }
        return width;
    }


    /**
     * True only when the shared player holds audio and isTheSame matches it to this message.
     */
    protected boolean isMessagePlaying(MessageAudioControl audioControl, IMMessage message) {
        return audioControl.getPlayingAudio() != null && audioControl.getPlayingAudio().isTheSame(message);
    }

    /**
     * The duration is converted to seconds first, so MsgViewHolderAudio.MAX_AUDIO_TIME_SECOND is
     * compared in seconds.
     */
    private void setAudioBubbleWidth(long duration) {
        // reset bubble width
        int bubbleWidth = calculateBubbleWidth(TimeUtil.getSecondsByMilliseconds(duration), MsgViewHolderAudio.MAX_AUDIO_TIME_SECOND);

        ViewGroup.LayoutParams params = bubbleView.getLayoutParams();
        params.width = bubbleWidth;
        bubbleView.setLayoutParams(params);
    }

    /**
     * Widest bubble is 60% of ScreenUtil.screenMin, truncated; a value of 1080 gives 648 px.
     */
    public static int getAudioMaxEdge() {
        return (int) (ScreenUtil.screenMin * 0.60);
    }

    /**
     * Narrowest bubble is 18.75% of ScreenUtil.screenMin; a value of 1080 gives 202 px after
     * truncation.
     */
    public static int getAudioMinEdge() {
        return (int) (ScreenUtil.screenMin * 0.1875);
    }


    /**
     * Both sides return 0; the bubble background is set directly on bubbleView in layoutDirection.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /**
     * Playback is allowed only when the message succeeded, its burn timer is set and still
     * running, and its audio is local: the message is outgoing, or incoming with the attachment
     * transferred.
     */
    @Override
    protected void onItemClick() {
        // 没成功的不能点
        if (message.getStatus() != MsgStatusEnum.success) {
            return;
        }
        if(attachment==null || attachment.getBurnSeconds()==0 ){//如果时间到了 或者没有设置 阅后即焚 则不给点击
            return;
        }
        if (remainingSeconds <=0){//如果时间到了 或者没有设置 阅后即焚 则不给点击
            return;
        }
        if (audioControl == null) {
            return;
        }
        // 没下载完成的不能点
        if (!(message.getDirect() == MsgDirectionEnum.Out || message.getAttachStatus() == AttachStatusEnum.transferred)) {
            return;
        }
        // The event listener is told only when a clip starts fresh, not when the clip already
        // playing is clicked again.
        if (!isMessagePlaying(audioControl, message)) {
            getAdapter().getEventListener().onAudioPlay();
        }
        // Playback starts after a 500 ms delay with this holder's listener, whose
        // onAudioControllerReady starts the animation.
        audioControl.startPlayAudioDelay(500, message, audioControlListener);
        audioControl.setPlayNext(true, adapter, message); // 设置自动播放下一条
    }

    @Override
    public void reclaim() {
        // Releases the shared listener if this holder still owns it, so a recycled view is not
        // animated by callbacks meant for its old message.
        super.reclaim();
        if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(audioControlListener)) {
            audioControl.changeAudioControlListener(null);
        }
    }

    /**
     * Connects the shared player to this row: ready starts the frame animation, and end of play
     * stops it and rewinds to the first frame.
     */
    private BaseAudioControl.AudioControlListener audioControlListener = new BaseAudioControl.AudioControlListener() {

        @Override
        public void onAudioControllerReady(Playable playable) {
            AudioViewHolder.this.play();
        }

        @Override
        public void updatePlayingProgress(Playable playable, long currPosition) {
            if (currPosition > playable.getDuration()) {
            }
        }

        @Override
        public void onEndPlay(Playable playable) {
            AudioViewHolder.this.stop();
        }
    };

    /**
     * Sets the floating-window audio flag and starts the frame animation, which only runs if
     * layoutDirection has set an animation-list background.
     */
    private void play() {
        FloatWindowManager.getInstance().setAudioPlaying(true);
        if(playingAnimationImage.getBackground() instanceof AnimationDrawable){
            //获取Drawable动画表
            AnimationDrawable mAnimationDrawable = (AnimationDrawable)playingAnimationImage.getBackground();
            mAnimationDrawable.start();
        }
    }

    /**
     * Clears the floating-window audio flag even if a different clip is still playing, which is
     * why controlPlaying sets it again afterwards.
     */
    private void stop() {
        FloatWindowManager.getInstance().setAudioPlaying(false);
        if(playingAnimationImage.getBackground() instanceof AnimationDrawable){
            AnimationDrawable mAnimationDrawable=(AnimationDrawable)playingAnimationImage.getBackground();
            mAnimationDrawable.stop();
            //播放到第一帧
            mAnimationDrawable.selectDrawable(0);
        }
    }

    private void setStatus() {
        // A remaining count above burnSeconds means the computed elapsed time is negative, for
        // example a start time ahead of the corrected server time; like an unset or expired timer,
        // it shows the destroyed label.
        if(attachment==null || attachment.getBurnSeconds()==0  || remainingSeconds<=0 || remainingSeconds>attachment.getBurnSeconds() ){
            // 未设置阅后即焚或倒计时已结束，显示已销毁
            destroyedText.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
        }
        else {

            destroyedText.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
            MsgStatusEnum status = message.getStatus();
            AttachStatusEnum attachStatus = message.getAttachStatus();

            // With no local path, a failed message or transfer shows the retry alert; otherwise
            // the download starts and the alert is hidden.
            if (TextUtils.isEmpty(attachment.getPath())) {
                if ((attachStatus == AttachStatusEnum.fail) || (status == MsgStatusEnum.fail)) {
                    alertButton.setVisibility(View.VISIBLE);
                } else {
                    downloadAttachment();
                    alertButton.setVisibility(View.GONE);
                }
            }
            if (status == MsgStatusEnum.sending || (attachStatus == AttachStatusEnum.transferring)) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // The adapter supplies the timer keyed by the message UUID; it runs one second longer
            // than remainingSeconds, so 18 remaining gives a 19,000 ms timer ticking every 1,000
            // ms.
            CountDownTimer countDownTimer = getAdapter().getCountDownTimer(
                    message.getUuid(), (remainingSeconds + 1)*1000, 1000,
                    new MsgAdapter.CountDownTimerListener() {
                        @Override
                        public void onFinish() {
                            // Only the receiver marks the message burned: burnSeconds becomes 0
                            // and the updated attachment is written back through MsgService, so
                            // later binds also show it as destroyed.
                            if(isReceivedMessage()){
                                attachment.setBurnSeconds(0);
                                message.setAttachment(attachment);
                                //自己接收的消息，主动更新失效
                                NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                            }
                            // Zeroing remainingSeconds makes the following setStatus take the
                            // destroyed branch and blocks onItemClick; the local audio file is
                            // deleted afterwards.
                            remainingSeconds = 0;
                            setStatus();
                            if (attachment != null && attachment.getPath() != null) {
                                AttachmentStore.delete(attachment.getPath());
                            }

                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isReceivedMessage()){
                                rightTimeText.setText((millisUntilFinished)/1000+"s");
                            }else {
                                leftTimeText.setText((millisUntilFinished)/1000+"s");
                            }

                        }
                    });
            // The label is filled with the computed value right away, so it is correct before the
            // first tick arrives.
            if (isReceivedMessage()){
                rightTimeText.setText(remainingSeconds+"s");
                countDownTimer.start();
            }else {
                leftTimeText.setText(remainingSeconds+"s");
                countDownTimer.start();
            }
        }


    }


}
