/*
 * Renders a gift message linked to a sweet-circle dynamic. The gift part comes from
 * GiftMessageViewHolder, and a preview card of the dynamic is added on top. bindContentView binds
 * the parent first, then sets the gift parent's width and the card's side, then fills the card
 * from the attachment's dynamic, or hides it. Tapping the card opens the dynamic in the list
 * activity's detail mode.
 */
package com.zenroro.club.sv.message.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.custom.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

public class SweetCircleGiftViewHolder extends GiftMessageViewHolder {
    private View giftParent;
    private View giftLayout;
    private ImageView playIcon;
    private ImageView giftImage;
    private TextView giftContent;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_sweet_circle_gift;
    }

    @Override
    protected void inflateContentView() {
        // Looks up the card views only after the parent has inflated its own views from the same
        // layout.
        super.inflateContentView();
        giftParent = view.findViewById(R.id.msg_item_sweet_circle_gift_parent);
        playIcon = (ImageView) view.findViewById(R.id.message_item_sweet_circle_gift_top_play_img);
        giftLayout = view.findViewById(R.id.message_item_sweet_circle_gift_top);
        giftImage = (ImageView) view.findViewById(R.id.message_item_sweet_circle_gift_top_img);
        giftContent = (TextView) view.findViewById(R.id.message_item_sweet_circle_gift_top_content);
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        Resources resources = context.getResources();
        // The card width is fixed at 228dp.
        int giftWidth = ScreenUtil.dip2px(228);
        // The screen width less twice the sum of avatar size, bubble margin and 6dp. For example,
        // 1080 - (120 + 30 + 18) * 2 = 744px.
        int parentWidth = (int) (ScreenMetrics.screenWidth - (resources.getDimension(R.dimen.avatar_size_in_session) +
                resources.getDimension(R.dimen.bubble_head_margin_horizontal) + ScreenUtil.dip2px(6)) * 2);
        // Unlike the comment holder, the width goes on the gift parent view found in this class.
        giftParent.getLayoutParams().width = parentWidth;
        final FrameLayout.LayoutParams linearLayout2 = (FrameLayout.LayoutParams) giftLayout.getLayoutParams();
        linearLayout2.width = giftWidth;
        // The received side uses an 8dp left margin, and the sent side uses a 9dp right margin.
        // Each branch zeroes the other margin, because reused params keep old values.
        if (isReceivedMessage()) {    // 收到的消息，靠左显示
            linearLayout2.gravity = Gravity.LEFT;
            linearLayout2.leftMargin = ScreenUtil.dip2px(8);
            linearLayout2.rightMargin = 0;
        } else { // 发出的消息，靠右显示
            linearLayout2.gravity = Gravity.RIGHT;
            linearLayout2.rightMargin = ScreenUtil.dip2px(9);
            linearLayout2.leftMargin = 0;
        }
        SweetCircleGiftAttachment attachment = (SweetCircleGiftAttachment) message.getAttachment();
        if(attachment != null && attachment.getDynamic() != null){
            final SweetCircleDynamic dynamic = attachment.getDynamic();
            giftLayout.setVisibility(View.VISIBLE);
            String url = null;
            // The first image of a "pic" dynamic wins and the play icon is hidden. Failing that, a
            // video's poster is used and the play icon is shown. With neither, url is left null.
            if(dynamic.getType().equals("pic")
                    && dynamic.getImgs() != null && dynamic.getImgs().size() > 0){
                playIcon.setVisibility(View.GONE);
                url = ((SweetCircleImg) dynamic.getImgs().get(0)).getUrl();
            }else if(dynamic.getVideo() != null){
                playIcon.setVisibility(View.VISIBLE);
                url = dynamic.getVideo().getPost();
            }
            // Uses the cross-fade loader, with the default face drawable as the fallback image.
            CommonUtil.loadImageCrossFade(AppContext.getContext(), url, R.drawable.default_newblogface, giftImage);
            giftContent.setText(attachment.getDynamic().getContent());
            giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SweetCircleListActivity.class);
                    intent.putExtra("isDetail", true);
                    intent.putExtra("dynamic_id", dynamic.getDynamic_id());
                    context.startActivity(intent);
                }
            });
            // Shares the message long-click listener, so long-pressing the card behaves like
            // long-pressing the bubble.
            giftLayout.setOnLongClickListener(longClickListener);
        }else{
            // When the attachment or its dynamic is absent, the card is hidden.
            giftLayout.setVisibility(View.GONE);
        }
    }
}
