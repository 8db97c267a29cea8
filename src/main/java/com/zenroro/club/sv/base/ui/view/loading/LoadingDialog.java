package com.zenroro.club.sv.base.ui.view.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * A small blocking "loading" dialog: a spinner and an optional message.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.msDialogTheme);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.loading_message);
        setMessage(message);
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Shows the dialog unless its activity is finishing or it is showing already.
     */
    public void showLoading() {
        Context context = getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }
}
