/*
 * Holds the texts and listener from the constructor and builds its views only in onCreate, which
 * runs the first time the dialog is shown. Both buttons close it, but only confirm reports the
 * checkbox; the caller decides what to store and send.
 */
package com.zenroro.club.sv.room.view.gift;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * 贵重礼物赠送前的确认框：提示内容、礼物和数量，可勾选“不再提醒”。确定时把勾选状态交给
 * GiftConfirmListener，由调用方记住设置并发出送礼请求；取消则什么都不做。
 */
public class GiftConfirmDialog extends Dialog {

    public interface GiftConfirmListener {
        void GiftOkClick(boolean neverRemind);
    }

    private final String content;
    private final String giftName;
    private final int count;
    private final GiftConfirmListener listener;

    public GiftConfirmDialog(Context context, String content, String giftName, int count, GiftConfirmListener listener) {
        super(context);
        this.content = content;
        this.giftName = giftName;
        this.count = count;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift_confirm);
        // A tap outside won't close it, so the choice comes from one of the two buttons.
        setCanceledOnTouchOutside(false);
        TextView contentView = (TextView) findViewById(R.id.gift_confirm_content);
        TextView giftView = (TextView) findViewById(R.id.gift_confirm_gift);
        // Final so the confirm listener can read its state at the moment of the tap.
        final CheckBox neverRemindBox = (CheckBox) findViewById(R.id.gift_confirm_never_remind);
        contentView.setText(content);
        // Without a gift name the gift line is hidden, and the count isn't shown at all.
        if (TextUtils.isEmpty(giftName)) {
            giftView.setVisibility(View.GONE);
        } else {
            giftView.setText(getContext().getString(R.string.gift_confirm_gift, giftName, count));
        }
        findViewById(R.id.gift_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.gift_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before the listener runs. With a null listener, confirm acts like cancel.
                dismiss();
                if (listener != null) {
                    listener.GiftOkClick(neverRemindBox.isChecked());
                }
            }
        });
    }
}
