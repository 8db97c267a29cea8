/*
 * Settings menu screen that routes taps on its items to other screens and handles logging out.
 * initViews looks up each item and makes this activity their click listener. onClick dispatches by
 * view id to start the matching activity, close the screen, or open a confirmation dialog.
 * Confirming the dialog runs onClickQuit, which logs out, finishes the activities above this one,
 * opens the login screen with an animation and closes this screen. A quitting flag lets that
 * sequence run at most once per instance.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.my.activity.PrivacyAcitivty;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.wealove.chat.R;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView;
    private LinearLayout callLayout;
    private RelativeLayout nobleLayout;
    private TextView exitView;
    private MyItemLayout accountSafetyItem;
    private MyItemLayout privacyItem;
    private MyItemLayout msgNotifyItem;
    private MyItemLayout commonItem;
    /**
     * Set on the first pass through onClickQuit and never cleared, so a repeated confirm does not
     * log out or start the login screen twice.
     */
    private boolean quitting;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getString(R.string.my_settings));
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        backLayout.setOnClickListener(this);
        accountSafetyItem = (MyItemLayout) findViewById(R.id.settings_account_safety);
        msgNotifyItem = (MyItemLayout) findViewById(R.id.settings_msg_notify);
        callLayout = (LinearLayout) findViewById(R.id.setting_call);
        privacyItem = (MyItemLayout) findViewById(R.id.settings_privacy);
        nobleLayout = (RelativeLayout) findViewById(R.id.settings_noble);
        commonItem = (MyItemLayout) findViewById(R.id.settings_common);
        exitView = (TextView) findViewById(R.id.settings_exit);
        accountSafetyItem.setOnClickListener(this);
        msgNotifyItem.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        nobleLayout.setOnClickListener(this);
        commonItem.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initViews; any other id reaches default and does
        // nothing.
        switch (v.getId()) {
            case R.id.setting_call:
                Intent intent = new Intent(this, ConversationActivity.class);
                startActivity(intent);
                break;
            case R.id.settings_account_safety:
                Intent accountSafetyIntent = new Intent(this, AccountSafetyActivity.class);
                startActivity(accountSafetyIntent);
                break;
            case R.id.settings_common:
                Intent commoIntent = new Intent(this, CommonSettingsActivity.class);
                startActivity(commoIntent);
                break;
            case R.id.settings_exit:
                showQuitDialog();
                break;
            case R.id.settings_msg_notify:
                Intent msgNotifyIntent = new Intent(this, PnSettingsActivity.class);
                startActivity(msgNotifyIntent);
                break;
            case R.id.settings_noble:
                Intent nobleIntent = new Intent(this, NobleSettingActivity.class);
                startActivity(nobleIntent);
                break;
            case R.id.settings_privacy:
                Intent privacyIntent = new Intent(this, PrivacyAcitivty.class);
                startActivity(privacyIntent);
                break;
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onClickQuit() {
        if (quitting)
            return;

        quitting = true;

        // Logout runs first, before any screen is finished or started.
        LoginManager.getInstance().logout();

        // Asks ActivityStack to finish the activities above this one, then starts the login screen
        // and finishes this screen itself.
        ActivityStack.finishActivitiesAbove(this);
        startActivity(new Intent(this, LoginActivity.class));
        // The transition applies to the startActivity call just above, so it has to come after it;
        // the login screen slides in from the bottom while this one fades.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
        finish();
    }

    /**
     * Builds a confirm dialog that also closes on an outside touch; the positive button runs
     * confirmQuit and the negative one only dismisses.
     */
    private void showQuitDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("确定要退出登录吗？");
        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), (v) ->
                confirmQuit(dialog, v));
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), (v) ->
                dialog.dismiss());
        dialog.show();
    }

    /**
     * Runs the logout path first and dismisses the dialog afterwards; the view argument is not
     * used.
     */
    private void confirmQuit(CommonDialog dialog, View v) {
        onClickQuit();
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Nothing is loaded here; every action starts from a tap on one of the wired views.
        initViews();
    }
}
