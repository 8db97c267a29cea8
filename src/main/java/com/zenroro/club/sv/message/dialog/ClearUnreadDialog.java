package com.zenroro.club.sv.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.wealove.chat.R;

/**
 * The "more" menu of a conversation list, at the bottom of the screen: mark all read
 * (dialog_clear_unread_btn) or clear the list (dialog_clear_list_btn); the listener gets the
 * tapped button. Cancel closes it.
 */
public class ClearUnreadDialog extends Dialog {

    public ClearUnreadDialog(Context context) {
        super(context, R.style.msDialogTheme);
        setContentView(R.layout.dialog_clear_unread);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_clear_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnClearClickListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_clear_unread_btn).setOnClickListener(listener);
        findViewById(R.id.dialog_clear_list_btn).setOnClickListener(listener);
    }
}
