/*
 * Picks the title, text and button label from the type once, in the constructor, so a dialog keeps
 * the notice it was built with and getType reports it. Accept and Refuse share the same
 * acknowledge label.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * 连麦提示框：申请、等待、已接通、被拒绝。The main button runs the listener given through
 * setOnButtonClickListener; without one it only closes the dialog. The close button always
 * closes.
 */
public class LianMaiDialog extends Dialog {

    private final LianMaiDialogType type;
    private final Button actionButton;

    public LianMaiDialog(Context context, LianMaiDialogType type) {
        super(context, R.style.RoomDialog);
        this.type = type;
        setContentView(R.layout.room_dialog_lianmai);
        TextView title = findViewById(R.id.lianmai_dialog_title);
        TextView content = findViewById(R.id.lianmai_dialog_content);
        actionButton = findViewById(R.id.lianmai_dialog_button);
        View close = findViewById(R.id.lianmai_dialog_close);
        // Anything other than Apply, Wait or Accept falls to default, which is the refused notice.
        switch (type) {
            case Apply:
                title.setText(R.string.lianmai_apply_title);
                content.setText(R.string.lianmai_apply_content);
                actionButton.setText(R.string.lianmai_apply_button);
                break;
            case Wait:
                title.setText(R.string.lianmai_wait_title);
                content.setText(R.string.lianmai_wait_content);
                actionButton.setText(R.string.lianmai_wait_button);
                break;
            case Accept:
                title.setText(R.string.lianmai_accept_title);
                content.setText(R.string.lianmai_accept_content);
                actionButton.setText(R.string.room_i_know);
                break;
            default:
                title.setText(R.string.lianmai_refuse_title);
                content.setText(R.string.lianmai_refuse_content);
                actionButton.setText(R.string.room_i_know);
                break;
        }
        // The default action only closes. setOnButtonClickListener replaces this listener, so a
        // given listener has to dismiss the dialog itself if it should close.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap outside also closes it, besides the close button.
        setCanceledOnTouchOutside(true);
    }

    public LianMaiDialogType getType() {
        return type;
    }

    /**
     * Replaces the dismiss-only listener set in the constructor; call it after construction and
     * before the user taps.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
