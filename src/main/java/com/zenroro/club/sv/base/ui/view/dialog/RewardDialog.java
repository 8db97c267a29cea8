/*
 * Shows the earned cash and gold in the reward layout. Each line is formatted from a string
 * resource and hidden when its amount is not positive, and the OK button dismisses the dialog.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * What the user earned: cash and gold; a value of 0 or less is left out.
 */
public class RewardDialog extends Dialog {

    public RewardDialog(Context context, int cash, int gold) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_reward);
        TextView cashText = findViewById(R.id.reward_cash);
        TextView goldText = findViewById(R.id.reward_gold);
        // The text is set even for a line that gets hidden: with cash 0 and gold 20, only the gold
        // line shows.
        cashText.setText(context.getString(R.string.live_reward_cash, cash));
        cashText.setVisibility(cash > 0 ? View.VISIBLE : View.GONE);
        goldText.setText(context.getString(R.string.live_reward_gold, gold));
        goldText.setVisibility(gold > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.reward_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
