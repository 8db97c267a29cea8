/*
 * onClick dispatches on the view id: the code button hands the phone to a PhoneCodeSender, which
 * owns the request and the countdown, and submit checks both fields before bindPhone posts them.
 * The sender is created in onCreate and cancelled in onDestroy, and a successful bind hands
 * RESULT_OK back to the caller.
 */
package com.zenroro.club.sv.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.PhoneCodeSender;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * Binds a phone number to the logged-in account: the SMS code comes from /passport/phone_code
 * (code_type 3), then phone and code go to /account/bind_phone. Success closes the screen.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private PhoneCodeSender codeSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        phoneInput = findViewById(R.id.bind_phone_input);
        codeInput = findViewById(R.id.bind_phone_code_input);
        TextView codeButton = findViewById(R.id.bind_phone_code_button);
        codeButton.setOnClickListener(this);
        // Code type "3" and area code "+86" are fixed here; live_bind_phone_get_code is what the
        // button shows after the countdown.
        codeSender = new PhoneCodeSender(codeButton, "3", "+86", R.string.live_bind_phone_get_code);
        findViewById(R.id.bind_phone_back).setOnClickListener(this);
        findViewById(R.id.bind_phone_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_phone_back) {
            finish();
        } else if (id == R.id.bind_phone_code_button) {
            // No second request while one is in flight, and none for an empty phone.
            if (!codeSender.isRequesting() && checkPhone()) {
                // Login params go along so the code request carries the session.
                codeSender.request(CommonUtil.getLoginParams(), phoneInput.getText().toString().trim());
            }
        } else if (id == R.id.bind_phone_submit) {
            // Submit checks the phone again, since it may have changed after the code was sent.
            if (!checkPhone()) {
                return;
            }
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                CommonUtil.showToastWithAppContext("请输入验证码");
                return;
            }
            bindPhone(phoneInput.getText().toString().trim(), code);
        }
    }

    /**
     * Only checks that the trimmed number is non-empty; no format or length check is made.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            CommonUtil.showToastWithAppContext("请输入正确手机号");
            return false;
        }
        return true;
    }

    private void bindPhone(String phone, String code) {
        // Same login params as the code request, plus the phone and the typed code.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("phone", phone);
        params.put("code", code);
        HttpRequestHelper.post(ServerConfig.getUrl("/account/bind_phone"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // Shows the server message, or "绑定成功" when it is empty.
                            CommonUtil.showToast(getApplicationContext(), TextUtils.isEmpty(response.getMsg()) ? "绑定成功" : response.getMsg());
                            // RESULT_OK tells the opening screen the phone is now bound.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Other results keep the screen open so the user can retry.
                            CommonUtil.showToast(getApplicationContext(), response.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer writes to this screen's button after the screen is
        // gone.
        codeSender.cancel();
        super.onDestroy();
    }
}
