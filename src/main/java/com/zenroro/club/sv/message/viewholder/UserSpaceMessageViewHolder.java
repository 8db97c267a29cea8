/*
 * Renders a user-space card for another user. The bind reads the target uid from the attachment,
 * picks the sender or receiver frame image, and starts a POST request to the user space endpoint.
 * When the request succeeds and the holder still shows the same uid, the callback fills in the
 * avatar and a one-line info summary. The toUid field ties each response to the current bind, and
 * tapping the item opens that user's info screen.
 */
package com.zenroro.club.sv.message.viewholder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.imageview.RoundedImageView;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.custom.attachment.UserSpaceAttachment;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.wealove.chat.R;

import java.util.HashMap;

public class UserSpaceMessageViewHolder extends MsgViewHolderBase {

    private ImageView recoverImage;
    private RoundedImageView avatarImage;
    private TextView infoText;
    private UserSpaceAttachment attachment;
    /**
     * Target uid of the current bind; the network callback checks against it.
     */
    private String toUid;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_info;
    }

    @Override
    protected void inflateContentView() {
        avatarImage = (RoundedImageView) findView(R.id.msg_item_appface);
        infoText = (TextView) findView(R.id.msg_item_info);
        TextView tipsText = (TextView) findView(R.id.msg_item_tips);
        recoverImage = (ImageView) findViewById(R.id.msg_item_recover);
    }

    @Override
    protected void bindContentView() {
        // With a missing attachment the bind stops, and no request is made.
        attachment = (UserSpaceAttachment) message.getAttachment();
        if(attachment == null){
            return;
        }
        toUid = attachment.getUid();

        // Only the frame image changes with direction; the rest of the layout is the same for both
        // sides.
        if (isReceivedMessage()) {
            recoverImage.setImageResource(R.drawable.im_image_receiver);
        } else {
            recoverImage.setImageResource(R.drawable.im_image_sender);
        }

        loadUserInfo(toUid);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /**
     * Sends the login parameters plus touid. Failures show a network-error toast. A result other
     * than 1 shows the server's message.
     */
    public void loadUserInfo(final String uid){
        HashMap<String, String> data = CommonUtil.getLoginParams();
        data.put("touid",uid);
        HttpRequestHelper.post(ServerConfig.getUrl("/user/space"),new RequestParams(data),new JsonResponseHandler(ToUserRoomInfoResponse.class){
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(context.getApplicationContext(), context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult()  == 1) {
                    ToUserRoomInfoResponse result = (ToUserRoomInfoResponse) response;
                    // The holder may have been rebound to another message while the request was in
                    // flight, so the response is applied only if its uid still equals toUid.
                    if(result.getData() != null && TextUtils.equals(uid, toUid)){
                        userRoom = result.getData();
                        // Loads the avatar with the default face as placeholder and error image,
                        // and skips the disk cache.
                        RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext()).load(userRoom.getAppface());
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.drawable.default_newblogface)
                                .error(R.drawable.default_newblogface)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                        requestBuilder.apply(options);
                        requestBuilder.into(avatarImage);
                        // Turns the distance into km by dividing by 1000, so 2500 gives 2.5, shown
                        // as "2.5km".
                        float distance = userRoom.getDistance() / 1000.0f;
                        // Nickname, age, distance and trade name are joined with "、". A missing
                        // trade leaves an empty last part.
                        String infoString = userRoom.getNickname()
                                + "、" + userRoom.getAge()
                                + "、" +  distance + "km"
                                + "、" + (userRoom.getTrade() != null ? userRoom.getTrade().getName() : "");
                        // "\r\n" is removed before "\n"; the other order would leave stray "\r"
                        // characters.
                        infoString = infoString.replace("\r\n","");
                        infoString = infoString.replace("\n","");
                        infoText.setText(infoString);
                    }

                } else {
                    CommonUtil.showToast(context.getApplicationContext(), response.getMsg());
                }
            }
        });
    }

    /**
     * Holds the last user data applied to this holder. It is set only when the response uid
     * matches.
     */
    private ToUserRoomInfoResponse.ToUserRoom userRoom;

    @Override
    protected void onItemClick() {
        super.onItemClick();
        Intent intent = new Intent(context,UserInfoActivity.class);
        // The uid string is parsed to an Integer before it is put under touid.
        intent.putExtra("touid",Integer.valueOf(attachment.getUid()));
        context.startActivity(intent);
    }
}
