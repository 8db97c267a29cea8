/*
 * Binds swipe-card messages into a RecyclerView through BaseQuickAdapter, which inflates
 * item_msg_swipe_card and calls convert for each bound item. Each card shows nickname, avatar, age
 * with skills, online and verification markers, a video play icon, and a preview of the sender's
 * message picked by its message type. Clicks on three child views are registered here and
 * delivered through the adapter's child-click listener; the audio container's tag carries the
 * playing-animation ImageView.
 */
package com.zenroro.club.sv.friend.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.http.MsgSwipeCardResponse;
import com.zenroro.club.sv.message.custom.attachment.CallAttachment;
import com.zenroro.club.sv.message.custom.attachment.GiftAttachment;
import com.zenroro.club.sv.message.custom.attachment.TopicAttachment;
import com.zenroro.club.sv.message.custom.attachment.TruthAttachment;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.wealove.chat.R;

public class SwipeCardAdapter extends BaseQuickAdapter<MsgSwipeCardResponse.Msg, BaseViewHolder> {

    public SwipeCardAdapter() {
        super(R.layout.item_msg_swipe_card);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgSwipeCardResponse.Msg item) {
        helper.setText(R.id.tv_name, item.nickname);
        // With no message attached, the audio bar is hidden and a fixed text is shown instead.
        if (item.contact == null) {
            helper.getView(R.id.message_item_bar_audio_container).setVisibility(View.GONE);
            helper.getView(R.id.text).setVisibility(View.VISIBLE);
            helper.setText(R.id.text, "没有啥要对你说的");
        } else {
            // Both preview views are hidden first, and each case below re-shows only what it
            // needs, so a recycled holder never keeps the previous item's preview.
            helper.getView(R.id.message_item_bar_audio_container).setVisibility(View.GONE);
            helper.getView(R.id.text).setVisibility(View.GONE);
            switch (item.contact.getMsgType()) {
                case text:
                    helper.getView(R.id.text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.text, item.contact.getContent());
                    break;
                case audio:
                    // An audio message is cast to AudioAttachment; its duration is converted from
                    // milliseconds to seconds and shown as the number followed by a double-quote
                    // mark.
                    MsgAttachment attachment5 = item.contact.getAttachment();
                    // 长度
                    long duration = TimeUtil.getSecondsByMilliseconds(((AudioAttachment) attachment5)
                            .getDuration());
                    helper.getView(R.id.message_item_bar_audio_container).setVisibility(View.VISIBLE);
                    helper.setText(R.id.message_item_bar_audio_duration, duration + "\"");
                    ImageView imageView = (ImageView) helper.getView(R.id.message_item_bar_audio_playing_animation);
                    // The animation view is stored as the container's tag so a click handler can
                    // reach it from the clicked view.
                    helper.getView(R.id.message_item_bar_audio_container).setTag(imageView);
                    break;
                case custom:
                    helper.getView(R.id.text).setVisibility(View.VISIBLE);
                    // Custom attachments are matched by class; a CallAttachment of type 4 gets the
                    // video wording and any other type the voice wording, while unmatched classes
                    // fall back to the emoji text.
                    MsgAttachment attachment = item.contact.getAttachment();
                    if (attachment instanceof CallAttachment) {
                        helper.setText(R.id.text, "对方给你发起了" + (((CallAttachment) item.contact.getAttachment())
                                .getType() == 4 ? "视频" : "语音") + "通话");
                    } else if (attachment instanceof GiftAttachment) {
                        helper.setText(R.id.text, "对方给你发了一个礼物");
                    } else if (attachment instanceof TruthAttachment) {
                        helper.setText(R.id.text, "对方给你发了一个[私密真心话]");
                    } else if (attachment instanceof TopicAttachment) {
                        helper.setText(R.id.text, "对方给你发了一个[趣味话题]");
                    } else {
                        helper.setText(R.id.text, "对方给你发了一个表情");
                    }
                    break;
                // Any other message type gets a generic "sent you a message" line.
                default:
                    helper.getView(R.id.text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.text, "对方给你发了一个消息");

            }
        }
        if (TextUtils.isEmpty(item.verfy_video)) {
            helper.getView(R.id.iv_bofang_sp).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv_bofang_sp).setVisibility(View.GONE);
        }
        // mContext comes from BaseQuickAdapter; the default face image is used both while loading
        // and on error.
        RequestBuilder<Drawable> load = Glide.with(mContext)
                .load(item.appface);
        load.apply(new RequestOptions()
                .error(R.drawable.default_newblogface)
                .placeholder(R.drawable.default_newblogface));
        load.into((ImageView) helper.getView(R.id.iv_img));
        // Joins age and skills; for example, age 23 gives "23岁." followed by the skills text.
        helper.setText(R.id.tv_describe, item.age + "岁." + item.getSkills());
        // The online marker shows only when online_flg is 0, and the verification marker only when
        // isVerfy is 0.
        if (item.online_flg == 0) {
            helper.getView(R.id.iv_online).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_online).setVisibility(View.GONE);
        }
        if (item.isVerfy == 0) {
            helper.getView(R.id.iv_verfy).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_verfy).setVisibility(View.GONE);
        }
        // The play icon shows only when verfy_video is non-empty.
        if (TextUtils.isEmpty(item.verfy_video)) {
            helper.getView(R.id.iv_bofang_sp).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv_bofang_sp).setVisibility(View.VISIBLE);
        }
        // Registered on every bind; the adapter's item-child click listener receives clicks on
        // these three views.
        helper.addOnClickListener(R.id.ll_check);
        helper.addOnClickListener(R.id.iv_bofang_sp);
        helper.addOnClickListener(R.id.message_item_bar_audio_container);
    }
}
