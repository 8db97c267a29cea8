package com.zenroro.club.sv.mission.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * Tells the user that a mission (speed match) has ended, with the server's message and one
 * button that closes the dialog.
 */
public class MissionCloseDialog extends Dialog {
    private final String message;

    public MissionCloseDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mission_close);
        ((TextView) findViewById(R.id.mission_close_msg)).setText(message);
        findViewById(R.id.mission_close_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
