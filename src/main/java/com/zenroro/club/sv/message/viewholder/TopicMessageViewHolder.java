/*
 * Renders a topic message as a title bubble, with an optional content line below it.
 * bindContentView first places every view on the left for received messages or on the right for
 * sent ones, and then fills in the title and content from the attachment. The bubble background is
 * set on the title text itself, and the holder's left and right backgrounds return 0.
 */
package com.zenroro.club.sv.message.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.message.custom.attachment.TopicAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

public class TopicMessageViewHolder extends MsgViewHolderBase {
    
    private TextView titleText;
    private View titleBarParent;
    private View contentLayout;
    private TextView contentText;
    /**
     * Re-read from the message on every bind, so it always matches the message currently shown.
     */
    private TopicAttachment attachment;

    private void bindTitle() {
        // When there is no topic attachment the method stops here. The side layout has already
        // been applied, but the texts keep whatever the previous bind left.
        attachment = (TopicAttachment) message.getAttachment();
        if(attachment == null){
            return;
        }
        titleText.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        // Turns emoticon codes in the title into bottom-aligned image spans, and the movement
        // method then makes links clickable.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), titleText,
                attachment.getTitle(), ImageSpan.ALIGN_BOTTOM);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        // The title needs the message long-click listener, because it takes touches on top of the
        // bubble.
        titleText.setOnLongClickListener(longClickListener);
        String content = attachment.getContent();
        // The content line appears only when the content is non-empty. A null or empty string
        // hides it.
        if(!TextUtils.isEmpty(content)){
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }else{
            contentText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void inflateContentView() {
        titleBarParent = findView(R.id.message_item_huati_parent);
        titleText = (TextView) findView(R.id.message_item_huati_title);
        contentLayout = findView(R.id.message_item_huati_content);
        contentText = (TextView) findView(R.id.message_item_huati_content_text);
    }

    /**
     * Sets the bubble selector, the padding and the gravity for the title, the content block and
     * their parent. Every margin and gravity is set in both branches, because a reused holder can
     * switch between sent and received.
     */
    private void layoutDirection() {
        if (isReceivedMessage()) {    // 收到的消息，靠左显示
            titleText.setBackgroundResource(
                    R.drawable.nim_message_item_left_selector);
            // The received bubble pads 20dp on the left and 10dp on the right. The sent bubble
            // pads 10dp on the left and 15dp on the right.
            titleText.setPadding(ScreenUtil.dip2px(20), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
            ((LinearLayout.LayoutParams)titleText.getLayoutParams()).gravity = Gravity.LEFT;
            LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            // Multiplying by density converts 10dp to pixels. At density 3 this gives 30px, which
            // is then truncated to an int.
            linearLayout.leftMargin = (int) (10 * ScreenUtil.density);
            linearLayout.rightMargin = 0;
            linearLayout.gravity = Gravity.LEFT;
            ((FrameLayout.LayoutParams)titleBarParent.getLayoutParams()).gravity = Gravity.LEFT;
        } else { // 发出的消息，靠右显示
            titleText.setBackgroundResource(
                    R.drawable.nim_message_item_right_selector);
            titleText.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
            ((LinearLayout.LayoutParams)titleText.getLayoutParams()).gravity = Gravity.RIGHT;
            LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            linearLayout.rightMargin = (int) (10 * ScreenUtil.density);
            linearLayout.leftMargin = 0;
            linearLayout.gravity = Gravity.RIGHT;
            ((FrameLayout.LayoutParams)titleBarParent.getLayoutParams()).gravity = Gravity.RIGHT;
        }
    }

    @Override
    protected void bindContentView() {
        // Layout runs before content, so the side alignment is applied even when bindTitle returns
        // early on a missing attachment.
        layoutDirection();
        bindTitle();
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_huati;
    }

    /**
     * Returns 0 so that no bubble background comes from here; the title's own selector background,
     * set in layoutDirection, is used instead.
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
