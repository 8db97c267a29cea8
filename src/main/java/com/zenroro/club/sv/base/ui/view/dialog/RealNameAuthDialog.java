/*
 * Non-cancelable prompt whose confirm button dismisses the dialog and then opens a target screen.
 * The four-argument constructor loads dialog_realname_auth and can replace the body text and the
 * confirm label. It also sizes the window to the screen width and wires both buttons. The
 * one-argument form keeps the layout's texts and targets NewRealNameActivity.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.wealove.chat.R;

/********************************************************************
 类描述：未实名认证
 ********************************************************************/
public class RealNameAuthDialog extends Dialog {

    public RealNameAuthDialog(Context context) {
        this(context, null, null, NewRealNameActivity.class);
    }

    @Override
    public void show() {
        // Set before super.show, so back presses and outside touches never close it; only the two
        // buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }


    public RealNameAuthDialog(final Context context, String title, String body, final Class<?> target) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if (window!=null) {
            window.setContentView(R.layout.dialog_realname_auth);

            if (body != null) {
                TextView contentView = (TextView) findViewById(R.id.dialog_body);
                contentView.setText(body);
            }

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) ScreenMetrics.screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            TextView ok = (TextView) findViewById(R.id.dialog_ok);
            // The title argument becomes the text of the confirm button; null keeps the layout's
            // label.
            if (title != null) {
                ok.setText(title);
            }
            View close = findViewById(R.id.dialog_close);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // A null target makes the confirm button only dismiss. VideoAuthActivity is
                    // not started directly but through VerifyHelper.startVerify, and any other
                    // class is started with a plain Intent from the given context.
                    if (target != null) {
                        if (target == VideoAuthActivity.class) {
                            VerifyHelper.startVerify(getContext());
                        } else {
                            Intent intent = new Intent(context, target);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
