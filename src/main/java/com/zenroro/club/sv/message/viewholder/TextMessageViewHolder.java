/*
 * Renders a self-destructing text message. bindContentView lays out the bubble for its direction,
 * then refreshTimer reads the TextAttachment and computes the seconds left from the estimated
 * server time. showCountdown either shows a destroyed placeholder, or shows the text with emoji
 * and clickable links together with a per-second countdown. The countdown runs on a timer the
 * adapter supplies for the message uuid. When that timer ends on a received message, the destroy
 * time is saved as 0 through MsgService, and the view switches to the destroyed state.
 */
package com.zenroro.club.sv.message.viewholder;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.message.custom.attachment.TextAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.wealove.chat.R;

public class TextMessageViewHolder extends MsgViewHolderBase {
    private RelativeLayout textLayout;
    private TextView bodyText;

    private TextView destroyText;
    private TextView leftTimeText;
    private TextView rightTimeText;

    private TextAttachment attachment;

    private void refreshTimer() {
        // The field is reassigned here on every bind, before showCountdown and the timer listener
        // read it.
        attachment = (TextAttachment) message.getAttachment();
        if(attachment == null) return;
        // Received messages count from the message time, sent messages from the attachment's start
        // time. For example, a destroy time of 30 and a delTime of 12900 ms give 30 - 12 = 18
        // seconds left.
        long startTime = isReceivedMessage()?message.getTime():attachment.getStartTime();
        long delTime = AppConfig.serverTime+SystemClock.elapsedRealtime()- AppConfig.serverTimeElapsed - startTime;
        int remainSeconds = attachment.getDestroyTime() - (int) (delTime/1000);

        showCountdown(remainSeconds);
    }

    private void showCountdown(final int remainSeconds) {
        int countTime = attachment==null?0:attachment.getDestroyTime();
        // A zero destroy time, no time left, or more time left than the full duration all hide the
        // text. For example, a destroy time of 30 with a start 4 s ahead of the server clock gives
        // 34, which is more than 30.
        if(countTime == 0 || remainSeconds<=0 || remainSeconds>countTime) {
            //destroy
            destroyText.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
        }else{
            destroyText.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            bodyText.setTextColor(isReceivedMessage()?Color.BLACK:Color.WHITE);
            // Routes clicks on the body to onItemClick, which in this class only calls the base
            // class.
            bodyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            });
            // Emoji codes in the content are replaced by image spans aligned to the bottom of the
            // text.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyText, this.attachment.getContent(),
                    ImageSpan.ALIGN_BOTTOM);
            // LinkMovementMethod makes link spans in the text clickable; the long-click listener
            // comes from the base class.
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            bodyText.setOnLongClickListener(longClickListener);

            // Unlike the image holder, the ticks only update the visible time text and keep no
            // count in a field.
            MsgAdapter.CountDownTimerListener listener = new MsgAdapter.CountDownTimerListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isReceivedMessage()) {
                        rightTimeText.setText(millisUntilFinished / 1000 + "s");
                    } else {
                        leftTimeText.setText(millisUntilFinished / 1000 + "s");
                    }
                }

                @Override
                public void onFinish() {
                    if (isReceivedMessage()) {
                        attachment.setDestroyTime(0);
                        message.setAttachment(attachment);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    }
                    // Calling back with 0 takes the destroyed branch, which hides the text layout.
                    showCountdown(0);
                }
            };

            // The extra second offsets the truncating division in onTick; for example, 18 seconds
            // remaining give a 19000 ms timer ticking every 1000 ms.
            CountDownTimer countDownTimer = getAdapter().getCountDownTimer(message.getUuid(), (remainSeconds+1)*1000, 1000, listener);

            if(isReceivedMessage()){
                rightTimeText.setText(remainSeconds + "s");
                countDownTimer.start();
            }else{
                leftTimeText.setText(remainSeconds + "s");
                countDownTimer.start();
            }
        }
    }

    private void layoutDirection() {
        if (isReceivedMessage()) {
            leftTimeText.setVisibility(View.GONE);
            rightTimeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) bodyText.getLayoutParams()).leftMargin = 0;
            bodyText.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            bodyText.setPadding(ScreenUtil.dip2px(20), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
            destroyText.setBackgroundResource(R.drawable.im_bar_destory_left);
        } else {
            leftTimeText.setVisibility(View.VISIBLE);
            rightTimeText.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) bodyText.getLayoutParams()).leftMargin = ScreenUtil.dip2px(12);
            bodyText.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            bodyText.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
            destroyText.setBackgroundResource(R.drawable.im_bar_destory_right);
        }

        setAvatarImageTopMargin();
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bar_text;
    }

    @Override
    protected void inflateContentView() {
        textLayout = findView(R.id.nim_message_item_bar_text_layout);
        bodyText = findView(R.id.nim_message_item_bar_text_body);
        destroyText = findView(R.id.nim_message_item_bar_text_destory);
        leftTimeText = findView(R.id.nim_message_item_bar_left_time);
        rightTimeText = findView(R.id.nim_message_item_bar_right_time);
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        refreshTimer();
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
    }

}
