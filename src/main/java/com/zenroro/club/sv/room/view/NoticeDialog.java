/*
 * Shows a notice whose title, body and optional link come through setNotice after construction.
 * setNotice stores the title and target in fields that the open button's handler reads later, so
 * the button launches BannerWebViewActivity with whatever setNotice last set. Close only
 * dismisses.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.wealove.chat.R;

/**
 * A system notice in the room: its title and text; with a target link a second button opens it.
 */
public class NoticeDialog extends Dialog {

    private final TextView titleText;
    private final TextView contentText;
    private final TextView openButton;
    /**
     * Both stay null until setNotice is called, and both are passed to the web page as extras.
     */
    private String target;
    private String title;

    public NoticeDialog(final Context context) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_notice);
        titleText = findViewById(R.id.notice_title);
        contentText = findViewById(R.id.notice_content);
        openButton = findViewById(R.id.notice_open);
        findViewById(R.id.notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, BannerWebViewActivity.class);
                // The link goes under the hall_master_data key and the caller's raw title under
                // title, even when the shown title fell back to the default string.
                intent.putExtra("hall_master_data", target);
                intent.putExtra("title", title);
                // As in NoMoneyDialog, a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
                // start an activity.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    public void setNotice(String title, String content, String target) {
        this.title = title;
        this.target = target;
        // A null or empty title shows the live_notice_title string, but the field keeps the
        // caller's value.
        titleText.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.live_notice_title) : title);
        contentText.setText(content);
        // Without a target the open button is GONE, so its handler only runs after a non-empty
        // target was set; for example, a target of "" hides the button.
        openButton.setVisibility(TextUtils.isEmpty(target) ? View.GONE : View.VISIBLE);
    }
}
