package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * A one-button notice. setTips sets the text and what the button does; without a listener the
 * button only closes the dialog.
 */
public class TipsDialog extends Dialog {

    private final TextView tipsText;
    private final TextView button;

    public TipsDialog(Context context) {
        super(context, R.style.RoomDialog);
        setContentView(R.layout.room_dialog_tips);
        tipsText = findViewById(R.id.tips_dialog_text);
        button = findViewById(R.id.tips_dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTips(String tips, View.OnClickListener listener) {
        tipsText.setText(tips);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    public CharSequence getTips() {
        return tipsText.getText();
    }
}
