/*
 * Dialog in the LiveDialog style showing live_dialog_start_tips; its only button, start_tips_ok,
 * dismisses it, and nothing is saved, so it appears whenever shown.
 */
package com.zenroro.club.sv.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.wealove.chat.R;

/**
 * The rules an anchor reads before going live; "我知道了" closes it.
 */
public class StartLiveTipsDialog extends Dialog {

    public StartLiveTipsDialog(Context context) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_start_tips);
        findViewById(R.id.start_tips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
