/*
 * Both buttons dismiss the dialog first. Only the recharge button then starts RechargeActivity,
 * from the context the dialog was built with.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.wealove.chat.R;

/**
 * 余额不足: shown when a gift cannot be paid. "去充值" opens the recharge page, "取消" closes.
 */
public class NoMoneyDialog extends Dialog {

    public NoMoneyDialog(final Context context) {
        super(context, R.style.RoomDialog);
        setContentView(R.layout.room_dialog_no_money);
        findViewById(R.id.no_money_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, RechargeActivity.class);
                // Starting an activity from a context that is not an Activity, such as the
                // application context, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws. An
                // Activity context opens the recharge page in the current task.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        findViewById(R.id.no_money_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
