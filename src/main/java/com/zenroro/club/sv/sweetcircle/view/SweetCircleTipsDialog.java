/*
 * Sets the dialog_sweet_circle_tips layout under msDialogTheme. The button that dismisses it is
 * its only wiring, and the dialog holds no state.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.wealove.chat.R;

/**
 * How a moment gets the official recommendation; "知道了" closes it.
 */
public class SweetCircleTipsDialog extends Dialog {

    public SweetCircleTipsDialog(Activity activity) {
        super(activity, R.style.msDialogTheme);
        setContentView(R.layout.dialog_sweet_circle_tips);
        findViewById(R.id.dialog_sweet_circle_tips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
