package com.zenroro.club.sv.login.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Registration by phone: the SMS code comes from /passport/phone_code (code_type 1), then
 * LoginManager.loginByPhoneWithCode sends phone, password and code to /passport/new_phone_reg.
 */
public class RegActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private EditText phoneInput, passwordInput, codeInput;
    private TextView codeButton;
    private boolean requesting;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        ((TextView) findViewById(R.id.top_title)).setText("手机号注册");
        findViewById(R.id.top_back).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.bind_phone);
        passwordInput = (EditText) findViewById(R.id.login_password);
        codeInput = (EditText) findViewById(R.id.bind_verification_code);
        codeButton = (TextView) findViewById(R.id.bind_verification_code_tips);
        codeButton.setOnClickListener(this);
        findViewById(R.id.bind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.bind_verification_code_tips) {
            if (!requesting && checkPhone()) {
                requestCode();
            }
        } else if (id == R.id.bind_btn) {
            if (!checkPhone()) {
                return;
            }
            String password = passwordInput.getText().toString();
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

    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            CommonUtil.showToastWithAppContext("请输入正确手机号");
            return false;
        }
        return true;
    }

    private void requestCode() {
        requesting = true;
        String phone = phoneInput.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code_type", "1");
        params.put("area_code", "+86");
        params.put("device_id", CommonUtil.sha1(phone + "YOUR_DEVICE_ID_SALT"));
        HttpRequestHelper.post(ServerConfig.getUrl("/passport/phone_code"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        requesting = false;
                        CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        requesting = false;
                        if (response.getResult() != 1) {
                            CommonUtil.showToast(getApplicationContext(), response.getMsg());
                            return;
                        }
                        codeButton.setClickable(false);
                        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                codeButton.setText(millisUntilFinished / 1000 + "秒");
                            }

                            @Override
                            public void onFinish() {
                                codeButton.setClickable(true);
                                codeButton.setText(R.string.reg_phone_code_tips_time);
                            }
                        }.start();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onLoginSucceeded() {
        ActivityStack.finishAllActivities();
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void hideLoading() {
        dismissProgerssDialog();
    }

    @Override
    public void dismissPage() {
        finish();
    }

    @Override
    public WeakReference<Context> getContext() {
        return new WeakReference<Context>(this);
    }
}
