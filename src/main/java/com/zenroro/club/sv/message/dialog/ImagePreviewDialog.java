/*
 * Shows a burn-after-reading picture full screen with a seconds counter. A one-second
 * CountDownTimer updates the label and closes the dialog at zero. A tap on the picture also closes
 * it, and dismiss stops the timer in both cases.
 */
package com.zenroro.club.sv.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;
import com.zenroro.club.sv.message.custom.attachment.ImageAttachment;

/**
 * A burn-after-reading picture on the whole screen with the seconds left; it closes at 0 or on a tap.
 */
public class ImagePreviewDialog extends Dialog {
    private final CountDownTimer timer;

    public ImagePreviewDialog(Context context, IMMessage message, int secondsLeft) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_image_preview);
        ImageView image = findViewById(R.id.image_preview);
        final TextView seconds = findViewById(R.id.image_preview_seconds);
        // The cast throws ClassCastException if the message's attachment is not an
        // ImageAttachment.
        Glide.with(context).load(((ImageAttachment) message.getAttachment()).getPath()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        seconds.setText(secondsLeft + "s");
        // Multiplying by 1000L keeps the product a long, so a large secondsLeft cannot overflow
        // int.
        timer = new CountDownTimer(secondsLeft * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so a partial second still counts: 2400 ms left gives (2400 + 999) /
                // 1000 = 3, shown as "3s".
                seconds.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    @Override
    public void dismiss() {
        // Cancelling first stops further ticks, and keeps onFinish from calling dismiss again
        // after a tap has already closed the dialog.
        timer.cancel();
        super.dismiss();
    }
}
