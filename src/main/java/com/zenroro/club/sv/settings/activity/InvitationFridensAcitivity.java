/*
 * Lets the user enter a phone number and submit it, together with the login params, to
 * /invite/regByInvitePhone. onClick checks that the input is non-empty before calling
 * inviteByPhone. The reply's message is toasted whatever the result, and a network failure shows
 * the shared fail_to_net string.
 */
package com.zenroro.club.sv.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class InvitationFridensAcitivity extends BaseActivity implements View.OnClickListener {
    private View inviteButton;
    private EditText inputEdit;

    /**
     * The phone text is sent exactly as typed; apart from the non-empty check in onClick, no
     * format check happens here.
     */
    private void inviteByPhone(String phone) {
        HashMap<String, String> param = CommonUtil.getLoginParams();
        param.put("phone", phone);
        HttpRequestHelper.post(ServerConfig.getUrl("/invite/regByInvitePhone"), new RequestParams(param),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(InvitationFridensAcitivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse hsr) {
                        // Both branches toast the server's message, so that text is the only
                        // difference the user sees between success and failure.
                        if (hsr.getResult() == 1) {
                            CommonUtil.showToast(InvitationFridensAcitivity.this, hsr.getMsg());
                        } else {
                            CommonUtil.showToast(InvitationFridensAcitivity.this, hsr.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incitationfridens);
        ((TextView) findViewById(R.id.top_title)).setText("邀请人信息");
        findViewById(R.id.top_back).setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.input);
        inviteButton = findViewById(R.id.incitation_btn);
        inviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        case R.id.incitation_btn:
            String value = inputEdit.getText().toString();
            // Only the exact empty string is rejected. Input such as a single space passes and is
            // sent.
            if (!"".equals(value)) {
                inviteByPhone(value);
            } else {
                CommonUtil.showToast(this, "输入不能为空");
            }
            break;
        }

    }
}
