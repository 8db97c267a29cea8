/*
 * Shows a message's text with its emoji parsed by MoonUtil, in a TextView that is found once in
 * inflateContentView and filled on each bind. Tip messages count as middle items, so the base
 * centres them without avatar or bubble, and their text is gray. Received text is black and sent
 * text is white.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.wealove.chat.R;

/**
 * A text message in a bubble; a tip message is the same text in the middle of the list.
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView bodyText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyText = findView(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        bodyText.setTextColor(isMiddleItem() ? Color.GRAY : isReceivedMessage() ? Color.BLACK : Color.WHITE);
        MoonUtil.identifyFaceExpression(context, bodyText, getDisplayText(), 0);
    }

    @Override
    protected boolean isMiddleItem() {
        return message.getMsgType() == MsgTypeEnum.tip;
    }

    protected String getDisplayText() {
        return message.getContent();
    }
}
