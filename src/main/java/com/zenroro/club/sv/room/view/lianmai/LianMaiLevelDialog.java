/*
 * Builds its one message from needLevel in the constructor, and both the button and a tap outside
 * close it.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * Tells the user which level a link mic needs.
 */
public class LianMaiLevelDialog extends Dialog {

    /**
     * Kept only so callers can read it back through getNeedLevel; the text is already set.
     */
    private final int needLevel;

    public LianMaiLevelDialog(Context context, int needLevel) {
        super(context, R.style.RoomDialog);
        this.needLevel = needLevel;
        setContentView(R.layout.room_dialog_lianmai_level);
        TextView content = findViewById(R.id.lianmai_level_content);
        // The level fills the format string, e.g. needLevel 10 is placed as 10 in
        // lianmai_level_content.
        content.setText(context.getString(R.string.lianmai_level_content, needLevel));
        findViewById(R.id.lianmai_level_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public int getNeedLevel() {
        return needLevel;
    }
}
