/*
 * Shows a wrap-content dialog with two text buttons, wired up in the constructor so the dialog is
 * ready as soon as it is built. Cancel only dismisses it; upgrade dismisses it and then opens
 * BannerWebViewActivity, passing a title and a page URL that ServerConfig builds from a fixed
 * path.
 */
package com.zenroro.club.sv.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.wealove.chat.R;

public class MysteryDialog extends Dialog implements View.OnClickListener{

    private TextView cancelButton;
    private TextView upgradeButton;
    /**
     * Kept so onClick can start the web activity after the dialog itself is gone.
     */
    private Context context;

    public MysteryDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }


    private Window window;
    private void initView() {

        window = this.getWindow();
        window.setContentView(R.layout.dialog_mystery);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Both sides wrap the layout, so dialog_mystery sets the size instead of the theme's
        // default width.
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        cancelButton = (TextView) this.findViewById(R.id.dialog_mystery_cancel);
        upgradeButton = (TextView) this.findViewById(R.id.dialog_mystery_upgrade);
        cancelButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialog_mystery_cancel:
                dismiss();
                break;
            case R.id.dialog_mystery_upgrade:
                dismiss();
                Intent intent = new Intent(context, BannerWebViewActivity.class);
                intent.putExtra("title", "贵族中心");
                // The page URL goes under the key hall_master_data, not a url key, so whatever
                // reads this intent has to use that name.
                intent.putExtra("hall_master_data", ServerConfig
                        .getUrl("/event/royal"));
                context.startActivity(intent);
                break;
        }
    }
}
