/*
 * Shows a call record carried by the app's CallAttachment and lets the user call back from it.
 * Binding picks the left or right type icon and the text colour by message direction, then shows
 * the attachment's text. A click is refused while a call overlay is showing. Otherwise the needed
 * permissions are requested (camera and microphone for video, microphone for voice), and once they
 * are granted the adapter's event listener is asked to start a call of that type.
 */
package com.zenroro.club.sv.message.viewholder;

import android.Manifest;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.message.custom.attachment.CallAttachment;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;

import java.util.List;

public class AvChatRequestViewHolder extends MsgViewHolderBase {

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
        // Binding stops when there is no attachment, since both later steps cast and read it.
        if (message.getAttachment() == null) {
            return;
        }
        layoutByDirection();
        refreshContent();
    }

    /**
     * A received message shows the left icon with grey text and a sent one the right icon with
     * white text; any type other than 3 is drawn as video.
     */
    private void layoutByDirection() {

        CallAttachment attachment = (CallAttachment)message.getAttachment();

        if(isReceivedMessage()) {
            switchTypeImage(false);
            // 类型 3 为语音通话
            if(attachment.getType() == 3){
                typeImage.setImageResource(R.drawable.avchat_left_type_audio);
            }
            else{
                typeImage.setImageResource(R.drawable.avchat_left_type_video);
            }

            stateText.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        } else {
            switchTypeImage(true);
            if(attachment.getType() == 3){
                rightTypeImage.setImageResource(R.drawable.avchat_right_type_audio);
            }
            else{
                rightTypeImage.setImageResource(R.drawable.avchat_right_type_video);
            }
            stateText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Passing false shows the left icon and hides the right one, and true does the reverse, so
     * exactly one of the two is visible after each call.
     */
    private void switchTypeImage(boolean receivedMessage) {
        typeImage.setVisibility(receivedMessage ? View.GONE : View.VISIBLE);
        rightTypeImage.setVisibility(receivedMessage ? View.VISIBLE : View.GONE);
    }

    /**
     * Falls back to an empty label when the attachment text is null or empty, so a recycled view
     * never keeps the previous message's text.
     */
    private void refreshContent() {
        String text = "";
        CallAttachment attachment = (CallAttachment)message.getAttachment();

        if(!TextUtils.isEmpty(attachment.getText())){
            text = attachment.getText();
        }
        stateText.setText(text);
    }

    @Override
    protected void onItemClick() {
        if (AvChatCache.getInstance().isOverlayShowing()) {
            CommonUtil.showToast(context,"正在通话中");
            return;
        }
        // Maps type 3 to an audio call and every other type to video, the same split
        // layoutByDirection uses.
        CallAttachment attachment = (CallAttachment)message.getAttachment();
        AVChatType type = null;
        if(attachment.getType() == 3){
            type = AVChatType.AUDIO;
        }
        else{
            type = AVChatType.VIDEO;
        }

        // Video needs camera and microphone under request code 100, voice only the microphone
        // under 200; both paths call the same event listener on success.
        if(type==AVChatType.VIDEO){
            final AVChatType chatType=type;
            AndPermissionCheck andPermissionCheck=new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List<String> grantPermissions) {
                    // On denial the permission library's settings dialog is offered; if showing it
                    // throws, a toast asks the user to enable permissions by hand.
                    try {
                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                    }
                    catch (Exception e){
                        CommonUtil.showToast(context,"请手动开启权限");
                    }
                }

                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(chatType);
                }
            });
            andPermissionCheck.checkPermission(context,100, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
        }
        else{
            final AVChatType chatType=type;
            AndPermissionCheck andPermissionCheck=new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List<String> grantPermissions) {
                    try {
                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                    }
                    catch (Exception e){
                        CommonUtil.showToast(context,"请手动开启权限");
                    }
                }

                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(chatType);
                }
            });
            andPermissionCheck.checkPermission(context,200, Manifest.permission.RECORD_AUDIO);
        }



    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }
}
