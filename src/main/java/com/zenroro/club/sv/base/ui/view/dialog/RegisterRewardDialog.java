/*
 * Registration reward popup that shows the gold amount. Its single button dismisses the dialog and
 * shows a success toast, and back presses and outside touches are disabled.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * 注册礼包
 */
public class RegisterRewardDialog extends Dialog {

    public RegisterRewardDialog(Context context, int gold) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_register_reword);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            View ok = findViewById(R.id.dialog_btn);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    CommonUtil.showToastWithAppContext("礼包领取成功");
                }
            });

            TextView tv = (TextView) findViewById(R.id.dialog_register_reword_gold);
            // The amount is put before the label, so a gold value of 50 shows as 50积分礼包.
            tv.setText(gold + "积分礼包");

            // These are set only when the window exists, in the same branch as the layout.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
