/*
 * Renders a truth message: a text bubble followed by a list of tappable answer entries.
 * bindContentView aligns the bubble and the answer block to the message's side, and then fills
 * them from the attachment. The entries are rebuilt from the attachment's links on every bind.
 * Each entry with a title opens its URL in the banner web view activity. Tapping the bubble text
 * goes to the item-click handling, and long-pressing it uses the message long-click listener.
 */
package com.zenroro.club.sv.message.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.custom.attachment.TruthAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.List;

public class TruthMessageViewHolder extends MsgViewHolderBase {
    
    private TextView truthText;
    private LinearLayout parentLayout;
    private LinearLayout answerLayout;
    private LinearLayout answerContainer;
    private TextView tipsText;
    /**
     * Refreshed from the message on each bind.
     */
    private TruthAttachment attachment;

    private void bindTruthContent() {
        attachment = (TruthAttachment) message.getAttachment();
        // With no attachment the method returns before the answer list is cleared, so a reused
        // holder keeps the previous message's answers.
        if(attachment == null){
            return;
        }
        String content = attachment.getContent();
        if(!TextUtils.isEmpty(content)){
            truthText.setVisibility(View.VISIBLE);
            truthText.setText(content);
            // Black text on received bubbles, white on sent ones.
            truthText.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
            // The text view takes the touch itself, so taps are passed on to onItemClick by hand.
            truthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            });
            // Replaces emoticon codes with bottom-aligned image spans. The movement method set
            // next makes links in the text clickable.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), truthText,
                    content, ImageSpan.ALIGN_BOTTOM);
            truthText.setMovementMethod(LinkMovementMethod.getInstance());
            truthText.setOnLongClickListener(longClickListener);
        }else{
            truthText.setVisibility(View.GONE);
        }

        // Clears the old entries first; without this, each rebind of a reused holder would pile
        // more answers onto the list.
        answerContainer.removeAllViews();
        List<KefuLink> links = attachment.getLinks();
        if(links != null && links.size() > 0){
            // Links with an empty title are skipped. The index i still counts them when deciding
            // the spacing below.
            for(int i = 0; i < links.size(); i++){
                final KefuLink link = links.get(i);
                if(!TextUtils.isEmpty(link.getTitle())){
                    // Inflated with no parent, so the view has no layout params until it is added.
                    TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_truth_answer_text,null);
                    // Added before its params are touched, because adding it gives it default
                    // LinearLayout params, and the cast below needs them.
                    answerContainer.addView(text);
                    text.setText(link.getTitle());
                    // Every entry after the first link gets a 10dp top gap. For example, at
                    // density 2 that is 20px.
                    if(i > 0){
                        ((LinearLayout.LayoutParams)text.getLayoutParams()).topMargin = (int) (10 * ScreenUtil.density);
                    }
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link's URL is passed under the hall_master_data extra, and its
                            // title under title.
                            Intent intent = new Intent(context, BannerWebViewActivity.class);
                            intent.putExtra("title", link.getTitle());
                            intent.putExtra("hall_master_data", link.getUrl());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
        // The tips text is hidden on every bind that has an attachment.
        tipsText.setVisibility(View.GONE);
    }

    @Override
    protected void inflateContentView() {
        truthText = (TextView) findView(R.id.message_item_truth_text);
        parentLayout = (LinearLayout) findView(R.id.message_item_truth_parent);
        answerLayout = (LinearLayout) findView(R.id.message_item_truth_answer);
        answerContainer = (LinearLayout) findView(R.id.message_item_truth_answer_layout);
        tipsText = (TextView) findView(R.id.message_item_truth_tips);
    }

    /**
     * Sets the bubble selector, the padding and the gravity for the text, the answer block and the
     * parent. Each branch also resets the opposite margin, because holders are reused across
     * sides.
     */
    private void layoutDirection() {
        if (isReceivedMessage()) {    // 收到的消息，靠左显示
            truthText.setBackgroundResource(
                    R.drawable.nim_message_item_left_selector);
            // Received bubbles pad 20dp on the left and 10dp on the right, while sent ones pad
            // 10dp on the left and 15dp on the right.
            truthText.setPadding(ScreenUtil.dip2px(20), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
            ((LinearLayout.LayoutParams)truthText.getLayoutParams()).gravity = Gravity.LEFT;
            LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) answerLayout.getLayoutParams();
            linearLayout.leftMargin = (int) (10 * ScreenUtil.density);
            linearLayout.rightMargin = 0;
            linearLayout.gravity = Gravity.LEFT;
            ((FrameLayout.LayoutParams)parentLayout.getLayoutParams()).gravity = Gravity.LEFT;
        } else { // 发出的消息，靠右显示
            truthText.setBackgroundResource(
                    R.drawable.nim_message_item_right_selector);
            truthText.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
            ((LinearLayout.LayoutParams)truthText.getLayoutParams()).gravity = Gravity.RIGHT;
            LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) answerLayout.getLayoutParams();
            linearLayout.rightMargin = (int) (10 * ScreenUtil.density);
            linearLayout.leftMargin = 0;
            linearLayout.gravity = Gravity.RIGHT;
            ((FrameLayout.LayoutParams)parentLayout.getLayoutParams()).gravity = Gravity.RIGHT;
        }
    }

    @Override
    protected void bindContentView() {
        // Layout runs first, so alignment is set even when bindTruthContent returns early.
        layoutDirection();
        bindTruthContent();
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_truth;
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
    }

    /**
     * Returns 0 so no bubble background comes from here; the text view carries its own selector
     * background instead.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

}
