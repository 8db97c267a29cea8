/*
 * Phone registration screen. One button asks PhoneCodeSender for an SMS code for the typed number.
 * The other checks that phone, password and code are all filled, then passes the three to
 * LoginManager.loginByPhoneWithCode with this activity as its LoginView. codeSender is built in
 * onCreate over the code button and cancelled in onDestroy.
 */
package com.zenroro.club.sv.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.login.PhoneCodeSender;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * Registration by phone: the SMS code comes from /passport/phone_code (code_type 1), then
 * LoginManager.loginByPhoneWithCode sends phone, password and code to /passport/new_phone_reg.
 */
public class RegActivity extends LoginViewActivity implements View.OnClickListener {
    private EditText phoneInput, passwordInput, codeInput;
    /**
     * Created in onCreate and used by onClick and onDestroy, so it is set before any click can
     * reach it.
     */
    private PhoneCodeSender codeSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        ((TextView) findViewById(R.id.top_title)).setText("手机号注册");
        findViewById(R.id.top_back).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.bind_phone);
        passwordInput = (EditText) findViewById(R.id.login_password);
        codeInput = (EditText) findViewById(R.id.bind_verification_code);
        TextView codeButton = (TextView) findViewById(R.id.bind_verification_code_tips);
        codeButton.setOnClickListener(this);
        // The sender gets the button it drives, code type "1", the "+86" prefix and a string
        // resource id.
        codeSender = new PhoneCodeSender(codeButton, "1", "+86", R.string.reg_phone_code_tips_time);
        findViewById(R.id.bind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.bind_verification_code_tips) {
            // A tap while a code request is still running is ignored. An empty phone shows a toast
            // and sends nothing. The empty map adds no extra parameters to the request.
            if (!codeSender.isRequesting() && checkPhone()) {
                codeSender.request(new HashMap<String, String>(), phoneInput.getText().toString().trim());
            }
        } else if (id == R.id.bind_btn) {
            // Checks run in the order phone, password, code; the first one that fails shows its
            // toast and stops the submit.
            if (!checkPhone()) {
                return;
            }
            String password = passwordInput.getText().toString();
            // The code is trimmed but the password is not, so spaces in a password are sent as
            // typed.
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                CommonUtil.showToastWithAppContext("请输入密码");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                CommonUtil.showToastWithAppContext("请输入验证码");
                return;
            }
            LoginManager.getInstance().loginByPhoneWithCode(this, phoneInput.getText().toString().trim(), password, code);
        }
    }

    /**
     * Both buttons use this check; it shows a toast and returns false when the trimmed phone is
     * empty.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            CommonUtil.showToastWithAppContext("请输入正确手机号");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so that work started by the sender ends with this screen.
        codeSender.cancel();
        super.onDestroy();
    }
}
