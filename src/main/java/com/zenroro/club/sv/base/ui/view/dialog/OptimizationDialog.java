/*
 * Prompt dialog with a button that opens a web page and a close button. initView loads
 * dialog_optimization, sizes the window to the screen width and routes both clicks to onClick,
 * which dismisses the dialog in either case.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.wealove.chat.R;

public class OptimizationDialog extends Dialog implements View.OnClickListener {
    private Window window;
    private TextView optimButton ;
    /**
     * Kept so onClick can start an activity from the context the dialog was created with.
     */
    private Context context;
    public OptimizationDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        window = getWindow();
        window.setContentView(R.layout.dialog_optimization);
        PreferenceHelper.getInstance(context, "file_settings");
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) ScreenMetrics.screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        optimButton = (TextView)findViewById(R.id.optim_btn);
        optimButton.setOnClickListener(this);
        // The close view uses the id dialog_intimacy_close inside this layout.
        findViewById(R.id.dialog_intimacy_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optim_btn:
                Intent intent = new Intent(context, BannerWebViewActivity.class);
                // The page address is built by ServerConfig from the path and passed under the
                // extra key hall_master_data.
                intent.putExtra("hall_master_data", ServerConfig.getUrl("/h5/notice/avatar"));
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.dialog_intimacy_close:
                dismiss();
                break;
        }
    }
}
