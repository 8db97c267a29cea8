/*
 * Builds the end-of-live summary from the live_dialog_end_live layout and keeps its five text
 * views so the setters can fill them with ready-made strings after construction. The OK handler
 * only finishes an activity if setActivity has been given one before the tap.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * The anchor's summary when the live ends: how long it ran, cash and gold earned, new fans and
 * viewers. Its button closes the live screen.
 */
public class EndLiveDialog extends Dialog {

    private final TextView liveTimeText;
    private final TextView cashText;
    private final TextView goldText;
    private final TextView fansText;
    private final TextView viewText;
    /**
     * Not final because it arrives after construction; while it is null, OK only dismisses and the
     * live screen stays open.
     */
    private Activity activity;

    public EndLiveDialog(Context context) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_end_live);
        // The views are looked up once here, so the setters can be called before or after show().
        liveTimeText = findViewById(R.id.end_live_time);
        cashText = findViewById(R.id.end_live_cash);
        goldText = findViewById(R.id.end_live_gold);
        fansText = findViewById(R.id.end_live_fans);
        viewText = findViewById(R.id.end_live_view);
        findViewById(R.id.end_live_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity that hosts it is finished.
                dismiss();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * The screen that closes with the summary.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLiveTime(String liveTime) {
        liveTimeText.setText(liveTime);
    }

    public void setCashNum(String cash) {
        cashText.setText(cash);
    }

    public void setGoldNum(String gold) {
        goldText.setText(gold);
    }

    public void setFansNum(String fans) {
        fansText.setText(fans);
    }

    public void setViewNum(String views) {
        viewText.setText(views);
    }
}
