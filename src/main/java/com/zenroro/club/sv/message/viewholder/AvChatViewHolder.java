/*
 * Shows a call record carried by the SDK's AVChatAttachment: a type icon, a colour that depends on
 * direction, and a status line such as the call duration. It takes the SDK call type directly and
 * starts a call on click without checking permissions, unless a call overlay is already showing.
 */
package com.zenroro.club.sv.message.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.wealove.chat.R;

public class AvChatViewHolder extends MsgViewHolderBase {

    private TextView stateText;
    private ImageView typeImage;//左边类型ICON
    private ImageView rightTypeImage;//右边类型ICON

    @Override
    protected void inflateContentView(){
        typeImage = (ImageView) findViewById(R.id.message_item_avchat_type_img);
        stateText = (TextView) findViewById(R.id.message_item_avchat_state);
        rightTypeImage=(ImageView) findView(R.id.message_item_avchat_type_in_img_right);
    }

    @Override
    protected void bindContentView() {
        // Nothing is bound without an attachment, because both steps cast and read it.
        if (message.getAttachment() == null) {
            return;
        }
        layoutByDirection();
        refreshState();
    }

    /**
     * Only an AUDIO-type attachment gets the audio icon; every other type shows the video icon.
     */
    private void layoutByDirection() {

        AVChatAttachment attachment = (AVChatAttachment)message.getAttachment();

        if(isReceivedMessage()) {
            switchTypeImage(false);
            if(attachment.getType()== AVChatType.AUDIO){
                typeImage.setImageResource(R.drawable.avchat_left_type_audio);
            }
            else{
                typeImage.setImageResource(R.drawable.avchat_left_type_video);
            }

            stateText.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        } else {
            switchTypeImage(true);
            if(attachment.getType()== AVChatType.AUDIO){
                rightTypeImage.setImageResource(R.drawable.avchat_right_type_audio);
            }
            else{
                rightTypeImage.setImageResource(R.drawable.avchat_right_type_video);
            }
            stateText.setTextColor(Color.WHITE);
        }
    }

    private void switchTypeImage(boolean receivedMessage) {
        typeImage.setVisibility(receivedMessage ? View.GONE : View.VISIBLE);
        rightTypeImage.setVisibility(receivedMessage ? View.VISIBLE : View.GONE);
    }

    /**
     * The label defaults to 已取消, which Canceled and a Missed call on a sent message both keep.
     * Success shows the duration through TimeUtil.secToTime, Rejected picks its text by direction,
     * and any other state clears the label.
     */
    private void refreshState() {
        AVChatAttachment attachment = (AVChatAttachment)message.getAttachment();
        String text = "已取消";
        switch (attachment.getState()) {
            case Success:
                text = context.getString(R.string.avchat_time) + TimeUtil.secToTime(attachment.getDuration());
                break;
            case Missed:
                if (isReceivedMessage()) {
                    text = "对方已取消";
                }
                break;
            case Rejected:
                if (isReceivedMessage()) {
                    text = context.getString(R.string.avchat_refuse);
                } else {
                    text = "对方已拒绝";
                }
                break;
            case Canceled:
                break;
            default:
                text = "";
        }
        stateText.setText(text);
    }

    @Override
    protected void onItemClick() {
        if (AvChatCache.getInstance().isOverlayShowing()) {
            CommonUtil.showToast(context,"正在通话中");
            return;
        }
        AVChatAttachment attachment = (AVChatAttachment)message.getAttachment();
        // The SDK call type goes to the event listener unchanged.
        getAdapter().getEventListener().onAVChatItemClick(attachment.getType());
    }


    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }
}
