/*
 * Renders a centred tips row in the chat list with no avatar; tapping it asks the adapter's event
 * listener to show the quwei layout.
 */
package com.zenroro.club.sv.message.viewholder;

import android.view.View;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.wealove.chat.R;

public class QuweiTipsViewHolder extends MsgViewHolderBase {

    private View quweiLayout;

    private void onTipsClick(View v) {
        getAdapter().getEventListener().showQuweiLayout();
    }

    @Override
    protected void bindContentView() {
        // Relies on inflateContentView having already looked up quweiLayout; the tap handler is
        // attached again on every bind.
        quweiLayout.setOnClickListener(this::onTipsClick);
    }

    @Override
    protected void inflateContentView() {
        quweiLayout = view.findViewById(R.id.im_msg_quwei_tips_layout);
    }

    @Override
    protected int getContentResId() {
        return R.layout.im_msg_quwei_tips_layout;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }
}
