/*
 * Renders a gift message. bindContentView aligns and skins the bubble by direction, resolves the
 * gift's image URI and name, loads the icon through Fresco, and fills the name, count, bonus and
 * label texts. Name and URI come from the attachment when both are present. Otherwise the gift id
 * is searched first in GiftCache's gift list, then in its getOffGiftList list, and a match builds
 * the URI through ServerConfig. The attachment is kept in a field so onItemClick can pass the gift
 * id to the adapter's event listener.
 */
package com.zenroro.club.sv.message.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.custom.attachment.GiftAttachment;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.wealove.chat.R;


public class GiftMessageViewHolder extends MsgViewHolderBase {
    private RelativeLayout container;
    private SimpleDraweeView giftIcon;
    private TextView giftNameText;
    private TextView bonusText;
    private TextView giftLabelText;
    private GiftAttachment attachment;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_gift;
    }

    @Override
    protected void bindContentView() {
        // The cast requires the container to carry LinearLayout params; gravity pins the bubble
        // left for received and right for sent messages.
        if (isReceivedMessage()) {
            ((LinearLayout.LayoutParams) container.getLayoutParams()).gravity = Gravity.LEFT;
            container.setBackgroundResource(R.drawable.im_gift_receive);
        } else {
            ((LinearLayout.LayoutParams) container.getLayoutParams()).gravity = Gravity.RIGHT;
            container.setBackgroundResource(R.drawable.im_gift_send);
        }

        attachment = (GiftAttachment) message.getAttachment();
        String uri = null;
        String giftNameStr = "";
        // Both values must be non-empty to be used; if either is missing, both are resolved from
        // the cache instead.
        if (!TextUtils.isEmpty(attachment.getImageUrl()) && !TextUtils.isEmpty(attachment.getGiftName())) {
            uri = attachment.getImageUrl();
            giftNameStr = attachment.getGiftName();
        } else {
            IMGiftBean.IMGift gift = null;
            // Linear search by string equality of the ids; the first match wins and ends the loop.
            for (int i = 0; i < GiftCache.getInstance().getGiftList().size(); i++) {
                if (attachment.getGiftId().equals(GiftCache.getInstance().getGiftList().get(i).getGiftid())) {
                    gift = GiftCache.getInstance().getGiftList().get(i);
                    break;
                }
            }
            // The second list is searched only when the first gave no match and the list exists.
            // With no match in either list, uri stays null and the name stays empty.
            if (gift == null && GiftCache.getInstance().getOffGiftList() != null) {
                for (int j = 0; j < GiftCache.getInstance().getOffGiftList().size(); j++) {
                    if (attachment.getGiftId().equals(GiftCache.getInstance().getOffGiftList().get(j).getGiftid())) {
                        gift = GiftCache.getInstance().getOffGiftList().get(j);
                        break;
                    }
                }
            }
            if (gift != null) {
                uri = ServerConfig.getGiftUrl(gift.getGiftid());
                giftNameStr = gift.getName();
            }
        }
        // The icon's controller is replaced when there is a URI to load, and cleared otherwise.
        if (!TextUtils.isEmpty(uri)) {
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setAutoPlayAnimations(true);
            PipelineDraweeControllerBuilder uriBuilder = builder.setUri(uri);
            // Passing the current controller lets Fresco reuse it when the view is rebound instead
            // of starting from scratch.
            uriBuilder.setOldController(giftIcon.getController());
            AbstractDraweeController controller = uriBuilder.build();
            giftIcon.setController(controller);
        } else {
            // Clearing the controller and resetting the hierarchy keeps a reused view from showing
            // the previous message's gift image.
            giftIcon.setController(null);
            giftIcon.getHierarchy().reset();
        }
        // For example a gift named "Rose" with count 3 gives "Rose ×3"; with no resolved name the
        // text is just " ×3".
        giftNameText.setText(giftNameStr + " ×" + attachment.getGiftNum());
        if (isReceivedMessage()) {
            // Only received gifts show the bonus line with a "+" prefix; sent gifts hide it in the
            // else branch.
            bonusText.setText("+" + attachment.getBonus() + "蜜友豆");
            bonusText.setVisibility(View.VISIBLE);
            // Gift type 1 selects one label text and every other type the alternative.
            if (attachment.getGiftType() == 1) {
                if (DeviceInfo.getInstance().getSex() == 1) {
                    giftLabelText.setText("蜜友送的礼物");
                } else {
                    giftLabelText.setText("蜜友送的礼物");
                }
            } else {
                giftLabelText.setText("同学送的礼物");
            }
        } else {
            bonusText.setVisibility(View.GONE);
            if (attachment.getGiftType() == 1) {
                if (DeviceInfo.getInstance().getSex() == 1) {
                    giftLabelText.setText("送给蜜友的礼物");
                } else {
                    giftLabelText.setText("送给蜜友的礼物");
                }
            } else {
                giftLabelText.setText("送给同学的礼物");
            }
        }
    }

    @Override
    protected void inflateContentView() {
        container = (RelativeLayout) findView(R.id.im_gift_layout);
        giftIcon = (SimpleDraweeView) view.findViewById(R.id.im_gift_icon);
        bonusText = (TextView) view.findViewById(R.id.im_gift_b);
        giftNameText = (TextView) view.findViewById(R.id.im_gift_name);
        giftLabelText = (TextView) view.findViewById(R.id.im_gift_text_label);
    }

    @Override
    protected int leftBackground() {
        // No bubble background from the base class; bindContentView sets the gift background on
        // the container itself.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        String giftId = attachment.getGiftId();
        // The id string is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException here.
        getAdapter().getEventListener().onGiftItemClick(Integer.valueOf(giftId), 1);
    }
}
