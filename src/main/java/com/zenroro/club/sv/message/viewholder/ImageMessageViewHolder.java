/*
 * Renders a self-destructing image message. bindContentView stores the ImageAttachment, lays out
 * the bubble for its direction, and then refreshProgress computes how many seconds remain before
 * destruction. setStatus uses that count either to show a destroyed placeholder and delete the
 * local file, or to show the image with a per-second countdown driven by a timer from the adapter.
 * The timer listener keeps the shared remainSeconds field current, and onItemClick checks it
 * before opening a preview dialog with the remaining time. When the timer finishes on a received
 * message, the destroy time is saved as 0 through MsgService, so later binds take the destroyed
 * branch.
 */
package com.zenroro.club.sv.message.viewholder;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.message.custom.attachment.ImageAttachment;
import com.zenroro.club.sv.message.dialog.ImagePreviewDialog;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.wealove.chat.R;

public class ImageMessageViewHolder extends MsgViewHolderBase {
    /**
     * 图片内容显示控件
     */
    protected MsgThumbImageView thumbImage;
    protected View progressCover;

    private TextView progressText ;
    private RelativeLayout destroyLayout;
    private MsgThumbImageView destroyImage;
    private RelativeLayout lookLayout;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private ImageView recoverImage;
    private FrameLayout contentLayout;

    /**
     * Seconds left before destruction. refreshProgress, each timer tick and onFinish write it;
     * onItemClick reads it.
     */
    private int remainSeconds;
    private ImageAttachment attachment;

    private void refreshProgress() {
        if(attachment == null) return;
        // Received messages count from the message time, sent messages from the attachment's start
        // time.
        long startTime = isReceivedMessage()?message.getTime():attachment.getStartTime();
        // serverTime plus the elapsed-realtime since serverTimeElapsed estimates the current
        // server time, so delTime is the number of milliseconds since the start. For example, a
        // destroy time of 10 and a delTime of 3500 give 10 - 3 = 7 seconds left.
        long delTime = AppConfig.serverTime+SystemClock.elapsedRealtime()- AppConfig.serverTimeElapsed - startTime;
        remainSeconds = attachment.getDestroyTime() - (int) (delTime/1000);

        // setStatus branches on remainSeconds, so it must run after the value above is computed.
        setStatus();

        // Shows the cover and the progress bar while the message is still sending or its
        // attachment is still transferring.
        if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressCover.setVisibility(View.GONE);
        }
        progressText.setText(StringUtil.getPercentString(getAdapter().getProgress(message)));
        // The read receipt view is hidden for every bind of this message type.
        readReceiptTextView.setVisibility(View.GONE);
    }

    private void loadThumbnail() {
        // Starts a download when there is no local path and the attachment is idle or marked
        // transferred, but not while it is transferring or has failed.
        if (TextUtils.isEmpty(this.attachment.getPath()) && (message.getAttachStatus() == AttachStatusEnum.transferred||message.getAttachStatus() == AttachStatusEnum.def))
            downloadAttachment();

        RequestBuilder<Drawable> request;
        // The thumbnail view is filled with a fixed drawable resource and a cross-fade, not with
        // the attachment's image.
        request = Glide.with(context.getApplicationContext())
                .load(R.drawable.im_bar_picture_original);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.into(thumbImage);
    }

    private void layoutByDirection() {
        if (isReceivedMessage()) {
            leftTimeText.setVisibility(View.GONE);
            rightTimeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = 0;
            recoverImage.setImageResource(R.drawable.im_image_receiver);

            ((FrameLayout.LayoutParams) lookLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(10);
            ((FrameLayout.LayoutParams) destroyLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(10);
        } else {
            leftTimeText.setVisibility(View.VISIBLE);
            rightTimeText.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(12);
            recoverImage.setImageResource(R.drawable.im_image_sender);

            ((FrameLayout.LayoutParams) lookLayout.getLayoutParams()).leftMargin = -ScreenUtil.dip2px(10);
            ((FrameLayout.LayoutParams) destroyLayout.getLayoutParams()).leftMargin = -ScreenUtil.dip2px(10);
        }

        setAvatarImageTopMargin();
    }

    private void setStatus() {
        int countTime = attachment==null?0:attachment.getDestroyTime();
        // The image counts as destroyed when it has no destroy time, no time left, or more time
        // left than the full duration. More time arises when the start time is later than the
        // estimated server time: a destroy time of 10 and a delTime of -2500 give 10 + 2 = 12,
        // which is more than 10.
        if(countTime == 0 || remainSeconds<=0 || remainSeconds>countTime) {
            //destroy
            destroyImage.setVisibility(View.VISIBLE);
            destroyLayout.setVisibility(View.VISIBLE);
            lookLayout.setVisibility(View.GONE);
            leftTimeText.setVisibility(View.GONE);
            rightTimeText.setVisibility(View.GONE);
            // The local file is deleted each time this branch is shown, including every rebind of
            // an already destroyed message.
            if(attachment!=null && attachment.getPath()!=null)
                AttachmentStore.delete(attachment.getPath());
        }else{
            destroyImage.setVisibility(View.GONE);
            destroyLayout.setVisibility(View.GONE);
            lookLayout.setVisibility(View.VISIBLE);
            // Called only in the visible branch, so a destroyed image never triggers a download.
            loadThumbnail();
            MsgAdapter.CountDownTimerListener listener = new MsgAdapter.CountDownTimerListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Keeps the shared count in step with the timer so that a click opens the
                    // preview with the current remaining time.
                    remainSeconds = (int)(millisUntilFinished/1000);
                    if(isReceivedMessage()){
                        rightTimeText.setText(millisUntilFinished/1000+"s");
                    }else{
                        leftTimeText.setText(millisUntilFinished/1000+"s");
                    }
                }

                @Override
                public void onFinish() {
                    if(isReceivedMessage()){
                        // Only the receiver saves destroy time 0 through updateIMMessageStatus, so
                        // the message stays destroyed when it is bound again.
                        attachment.setDestroyTime(0);
                        message.setAttachment(attachment);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    }

                    remainSeconds = 0;
                    // Re-entering setStatus with remainSeconds 0 takes the destroyed branch, which
                    // also deletes the file.
                    setStatus();
                    if(attachment!=null && attachment.getPath()!=null)
                        AttachmentStore.delete(attachment.getPath());
                }
            };
            // The timer is requested from the adapter by message uuid. The extra second offsets
            // the truncating division in onTick; for example, 7 seconds remaining give an 8000 ms
            // timer ticking every 1000 ms.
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

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bar_image;
    }

    @Override
    protected void inflateContentView() {
        thumbImage = (MsgThumbImageView) view.findViewById(R.id.nim_message_item_bar_image);
        recoverImage = (ImageView) view.findViewById(R.id.nim_message_item_bar_image_recover);
        lookLayout = (RelativeLayout) view.findViewById(R.id.nim_message_item_bar_image_look);
        destroyLayout = (RelativeLayout) view.findViewById(R.id.nim_message_item_bar_image_destory_layout);
        contentLayout = findView(R.id.nim_message_item_bar_image_content_layout);
        progressBar = (ProgressBar) findViewById(R.id.message_item_thumb_progress_bar);
        progressCover = findViewById(R.id.message_item_thumb_progress_cover);
        progressText = (TextView) view.findViewById(R.id.message_item_thumb_progress_text);
        destroyImage = findView(R.id.nim_message_item_bar_image_destory);
        leftTimeText = (TextView) findView(R.id.nim_message_item_bar_left_time);
        rightTimeText = (TextView) findView(R.id.nim_message_item_bar_right_time);
    }

    @Override
    protected void bindContentView() {
        attachment = (ImageAttachment)message.getAttachment();
        layoutByDirection();
        refreshProgress();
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
        // Opens the preview only for a message with success status that still has a nonzero
        // destroy time and time left. Clicks on destroyed images or on messages still in flight do
        // nothing.
        if(message.getStatus() == MsgStatusEnum.success && attachment!=null && attachment.getDestroyTime()!=0 && remainSeconds > 0) {
            new ImagePreviewDialog(context, message, remainSeconds).show();
        }
    }

}
