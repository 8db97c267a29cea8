package com.zenroro.club.sv.message.dialog;

import android.app.Activity;
import android.view.View;

import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;

/**
 * The verification the peer asks for before chatting (need_verify): the text and one button,
 * which the chat closes with. It cannot be cancelled otherwise.
 */
public class VerifyPromptDialog extends CommonDialog {

    public VerifyPromptDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setPositiveButton("知道了", listener);
    }
}
