/*
 * Renders a comment message that points at a sweet-circle dynamic. The message text comes from the
 * BQMM parent and is drawn with emoticons through showImage. A card above the text previews the
 * dynamic's first image or video poster, together with its text. bindContentView runs the parent
 * binding first, then sizes the outer layout and the card for the sent or received side, then
 * fills the card from the attachment, or hides it when no dynamic is attached. Tapping the card
 * opens the list activity in detail mode for that dynamic id.
 */
package com.zenroro.club.sv.message.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.custom.attachment.SweetCircleCommentAttachment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

public class SweetCircleCommentViewHolder extends BqmmViewHolder {
    private TextView contentText;
    private ImageView playIcon;
    private View giftLayout;
    private ImageView giftImage;
    private TextView giftContent;

    @Override
    protected void showImage(BQMMContent bqmmContent) {
        // Masks sensitive words before emoticon codes are turned into image spans, so the masking
        // works on the raw text. LinkMovementMethod then makes any link spans in the result
        // clickable.
        String content = maskSensitiveWords(bqmmContent.getContent());
        MoonUtil.identifyFaceExpression(AppContext.getContext(), contentText, content, ImageSpan.ALIGN_BOTTOM);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Black text sits on received bubbles and white text on sent bubbles.
        contentText.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
    }

    @Override
    protected void inflateContentView() {
        // Runs the parent inflation first, then finds the card views in the same item view.
        super.inflateContentView();
        contentText = (TextView) view.findViewById(R.id.message_item_bqmm_text2);
        playIcon = (ImageView) view.findViewById(R.id.message_item_sweet_circle_gift_top_play_img);
        giftLayout = view.findViewById(R.id.message_item_sweet_circle_gift_top);
        giftImage = (ImageView) view.findViewById(R.id.message_item_sweet_circle_gift_top_img);
        giftContent = (TextView) view.findViewById(R.id.message_item_sweet_circle_gift_top_content);
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_sweet_circle_comment;
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        Resources resources = context.getResources();
        // The card has a fixed 228dp width, whatever the screen size.
        int giftWidth = ScreenUtil.dip2px(228);
        // Takes away the avatar size, the bubble margin and 6dp once for each side. For example,
        // with a 1080px screen, a 120px avatar, a 30px margin and 6dp = 18px, the result is 1080 -
        // 168*2 = 744px. The cast to int happens after the float arithmetic.
        int parentWidth = (int) (ScreenMetrics.screenWidth - (resources.getDimension(R.dimen.avatar_size_in_session) +
                resources.getDimension(R.dimen.bubble_head_margin_horizontal) + ScreenUtil.dip2px(6)) * 2);
        parentLayout.getLayoutParams().width = parentWidth;
        FrameLayout.LayoutParams linearLayout2 = (FrameLayout.LayoutParams) giftLayout.getLayoutParams();
        linearLayout2.width = giftWidth;
        // Each branch also clears the opposite margin, because a reused holder keeps the layout
        // params from its last message.
        if (isReceivedMessage()) {    // 收到的消息，靠左显示
            linearLayout2.leftMargin = ScreenUtil.dip2px(10);
            linearLayout2.rightMargin = 0;
            linearLayout2.gravity = Gravity.LEFT;
        } else { // 发出的消息，靠右显示
            linearLayout2.rightMargin = ScreenUtil.dip2px(9);
            linearLayout2.leftMargin = 0;
            linearLayout2.gravity = Gravity.RIGHT;
        }
        SweetCircleCommentAttachment attachment = (SweetCircleCommentAttachment) message.getAttachment();
        if(attachment != null && attachment.getDynamic() != null){
            final SweetCircleDynamic dynamic = attachment.getDynamic();
            giftLayout.setVisibility(View.VISIBLE);
            String url = null;
            // A "pic" dynamic with at least one image uses the first image's URL and hides the
            // play icon. Otherwise a dynamic with a video shows the play icon and uses the poster
            // URL. If neither case matches, url stays null and the play icon keeps the visibility
            // from the previous bind.
            if(dynamic.getType().equals("pic")
                    && dynamic.getImgs() != null && dynamic.getImgs().size() > 0){
                playIcon.setVisibility(View.GONE);
                url = ((SweetCircleImg) dynamic.getImgs().get(0)).getUrl();
            }else if(dynamic.getVideo() != null){
                playIcon.setVisibility(View.VISIBLE);
                url = dynamic.getVideo().getPost();
            }
            // Loads the image centre-cropped, with the default face drawable as the fallback
            // image.
            CommonUtil.loadCenterCropImage(AppContext.getContext(), url, R.drawable.default_newblogface, giftImage);
            giftContent.setText(attachment.getDynamic().getContent());
            giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the list activity with isDetail set, so it shows the single dynamic
                    // named by dynamic_id.
                    Intent intent = new Intent(context, SweetCircleListActivity.class);
                    intent.putExtra("isDetail", true);
                    intent.putExtra("dynamic_id", dynamic.getDynamic_id());
                    context.startActivity(intent);
                }
            });
            // Gives the card the message's own long-click listener, so a long press on the card
            // acts like one on the bubble.
            giftLayout.setOnLongClickListener(longClickListener);
        }else{
            // Hidden when the attachment or its dynamic is missing, so a reused holder shows no
            // stale card.
            giftLayout.setVisibility(View.GONE);
        }
    }
}
