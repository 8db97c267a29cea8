/*
 * A general-settings menu whose three rows open the password-change, inviter-entry and
 * app-settings screens. The password row's container is shown only when the cached bindphone flag
 * is 1. That flag is read once in initView, so a binding made while this screen stays open shows
 * only after the screen is created again.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.activity.UpdatePasswordActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.wealove.chat.R;

public class CommonSettingsActivity extends BaseActivity implements View.OnClickListener {
    private View passwordLayout;
    private MyItemLayout passwordItem;
    private MyItemLayout invitationItem;
    private MyItemLayout appItem;
    private TextView titleView;
    private RelativeLayout backLayout;

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        backLayout.setOnClickListener(this);
        passwordLayout = findViewById(R.id.settings_modify_password_layout);
        passwordItem = (MyItemLayout) findViewById(R.id.settings_modify_password);
        invitationItem = (MyItemLayout) findViewById(R.id.settings_invitation_friends);
        appItem = (MyItemLayout) findViewById(R.id.settings_app);
        titleView.setText("通用");
        passwordItem.setOnClickListener(this);
        invitationItem.setOnClickListener(this);
        appItem.setOnClickListener(this);

        // Uses the same "1 means bound" rule as the account-security screen. GONE makes the hidden
        // row take up no space.
        if(DeviceInfo.getInstance().getBindphone() == 1){
            passwordLayout.setVisibility(View.VISIBLE);
        }else{
            passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each row opens its screen with startActivity, so no result comes back here.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.top_back:
            finish();
            break;
        case R.id.settings_modify_password:
            Intent it = new Intent(CommonSettingsActivity.this, UpdatePasswordActivity.class);
            startActivity(it);
            break;
        case R.id.settings_invitation_friends:
            Intent it2 = new Intent(CommonSettingsActivity.this, InvitationFridensAcitivity.class);
            startActivity(it2);
            break;
        case R.id.settings_app:
            Intent it3 = new Intent(CommonSettingsActivity.this, AppSettingsActivity.class);
            startActivity(it3);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_settings);
        initView();
    }
}
