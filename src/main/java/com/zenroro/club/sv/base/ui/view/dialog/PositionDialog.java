/*
 * Location prompt with confirm and close buttons that report to a PositionCallback. A click on
 * either button calls the matching callback method before dismissing. show makes the dialog
 * non-cancelable, so back presses and outside touches cannot close it.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wealove.chat.R;

/********************************************************************
 类描述：获取定位
 ********************************************************************/
public class PositionDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be non-null, because onClick calls it without checking.
     */
    private PositionCallback callback;

    public PositionDialog(Context context, final PositionCallback callback) {
        super(context, R.style.msDialogTheme);
        this.callback = callback;
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (window!=null) {
            window.setContentView(R.layout.dialog_position);

            WindowManager.LayoutParams lp = window.getAttributes();
            // The width wraps the layout instead of filling the screen.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            View ok = findViewById(R.id.dialog_position_ok_btn);
            View close = findViewById(R.id.dialog_position_close_btn);
            ok.setOnClickListener(this);
            close.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_position_ok_btn:
                callback.onConfirm();
                dismiss();
                break;
            case R.id.dialog_position_close_btn:
                callback.onCancel();
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, so the user can close the dialog only through one of the two
        // buttons, each of which notifies the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface PositionCallback {

        /**
         * 确定
         */
         void onConfirm();

        /**
         * 取消
         */
         void onCancel();
    }
}
