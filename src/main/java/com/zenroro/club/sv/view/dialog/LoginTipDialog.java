/*
 * Builds the terms dialog from its layout, widens its window to a share of the screen, and turns
 * the two bracketed titles inside the tip string into tappable spans that open a web page screen.
 * Both buttons report to a listener that may be set at any time before a tap, because each click
 * reads the field when it happens. Confirm always dismisses first, while cancel dismisses only
 * when no listener is set.
 */
package com.zenroro.club.sv.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.wealove.chat.R;

/**
 * The privacy terms dialog shown before any login: "同意" stores nothing itself, it closes the
 * dialog and tells the listener's onConfirm; "不同意" tells onCancel and leaves closing to it.
 */
public class LoginTipDialog extends Dialog {

    public interface LoginTipDialogListener {
        void onConfirm();

        void onCancel();
    }

    private LoginTipDialogListener listener;

    public LoginTipDialog(final Context context) {
        super(context, R.style.msDialogTheme);
        setContentView(R.layout.dialog_login_tip);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 85% of the screen's pixel width, cut down to an int: a 1080-pixel screen
            // gives 918. Height follows the content.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        TextView content = (TextView) findViewById(R.id.login_tip_content);
        String text = context.getString(R.string.login_tip_content);
        SpannableString spannable = new SpannableString(text);
        // Each label is looked up in the localized text, so a translation without it keeps that
        // part as plain text.
        linkPage(context, spannable, text, "《用户协议》", ServerConfig.getAboutUrl(), "用户注册协议");
        linkPage(context, spannable, text, "《隐私政策》", ServerConfig.getPrivacyUrl(), "用户隐私政策");
        content.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans, and
        // the links would not respond.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.login_tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onConfirm runs, so the listener runs with the
                // dialog already gone.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findViewById(R.id.login_tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, closing the dialog is left to onCancel; the dialog stays up
                // if the listener does not dismiss it.
                if (listener != null) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Links only the first occurrence of the label, from start to start plus its length. A label
     * absent from the text returns with no span set.
     */
    private static void linkPage(final Context context, SpannableString spannable, String text, String label,
                                 final String url, final String title) {
        int start = text.indexOf(label);
        if (start < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, BannerWebViewActivity.class);
                // The page screen gets the url under "hall_master_data" and its title under
                // "title"; the gift test reads the same key when it checks a page opened from a
                // dialog.
                intent.putExtra("hall_master_data", url);
                intent.putExtra("title", title);
                context.startActivity(intent);
            }
        }, start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Replaces any earlier listener. With null, confirm just dismisses and cancel dismisses too.
     */
    public void setListener(LoginTipDialogListener listener) {
        this.listener = listener;
    }
}
