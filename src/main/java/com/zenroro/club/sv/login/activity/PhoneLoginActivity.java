/*
 * Password sign-in screen. The submit button checks that the trimmed phone and the password are
 * not empty, then passes both to LoginManager.loginByPhone with this activity as the LoginView
 * that the request reports to. A link swaps to CodeLoginActivity and closes this screen.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * Login by phone number and password (/passport/phone_login through LoginManager.loginByPhone).
 */
public class PhoneLoginActivity extends LoginViewActivity implements View.OnClickListener {
    private EditText phoneInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ((TextView) findViewById(R.id.top_title)).setText("密码登录");
        findViewById(R.id.top_back).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.bind_phone);
        passwordInput = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.bind_btn).setOnClickListener(this);
        findViewById(R.id.tv_to_code_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.tv_to_code_login) {
            startActivity(new Intent(this, CodeLoginActivity.class));
            finish();
        } else if (id == R.id.bind_btn) {
            String phone = phoneInput.getText().toString().trim();
            // The password is not trimmed, so spaces are sent as typed; only a fully empty field
            // is refused.
            String password = passwordInput.getText().toString();
            // Only emptiness is checked here, not length or format.
            if (TextUtils.isEmpty(phone)) {
                CommonUtil.showToastWithAppContext("请输入正确手机号");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                CommonUtil.showToastWithAppContext("请输入密码");
                return;
            }
            // Loading, success and closing are handled through the LoginViewActivity methods this
            // screen inherits.
            LoginManager.getInstance().loginByPhone(this, phone, password);
        }
    }
}
