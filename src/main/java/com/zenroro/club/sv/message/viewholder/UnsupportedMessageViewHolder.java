/*
 * Shows a fixed upgrade notice as the text of messages carrying an UnsupportedAttachment, by
 * overriding getDisplayText of the text view holder.
 */
package com.zenroro.club.sv.message.viewholder;

import com.zenroro.club.sv.message.custom.attachment.UnsupportedAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;

public class UnsupportedMessageViewHolder extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        UnsupportedAttachment attachment = (UnsupportedAttachment) message.getAttachment();
        return "该版本不支持此类消息，请升级到最新版本";
    }
}
