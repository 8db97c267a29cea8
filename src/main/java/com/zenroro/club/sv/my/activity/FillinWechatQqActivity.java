/*
 * Collects a WeChat ID and a QQ number and posts both with the login parameters. At least one of
 * the two must be filled. The submit button calls submit, which shows progress and posts the
 * request; each reply dismisses the progress and toasts a message. Only result 1 closes the
 * screen, so a rejected or failed request keeps the typed values for another try.
 */
package com.zenroro.club.sv.my.activity;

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
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * The contact step of the live application (LiveApplyActivity): the anchor's WeChat and/or QQ
 * number, sent to /live/anchor/qq; the application screen reads the step's new state when it
 * comes back.
 */
public class FillinWechatQqActivity extends BaseActivity implements View.OnClickListener {

    private EditText wechatInput;
    private EditText qqInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin_wechat_qq);
        ((TextView) findViewById(R.id.top_title)).setText("微信/QQ号");
        findViewById(R.id.top_back).setOnClickListener(this);
        wechatInput = (EditText) findViewById(R.id.fillin_wechat);
        qqInput = (EditText) findViewById(R.id.fillin_qq);
        findViewById(R.id.fillin_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        } else if (v.getId() == R.id.fillin_submit) {
            submit();
        }
    }

    private void submit() {
        String wechat = wechatInput.getText().toString().trim();
        String qq = qqInput.getText().toString().trim();
        // The values are checked after trimming, so a field holding only spaces counts as empty;
        // one filled field is enough to continue.
        if (TextUtils.isEmpty(wechat) && TextUtils.isEmpty(qq)) {
            CommonUtil.showToast(this, "请填写微信号或QQ号");
            return;
        }
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // An empty field is still sent, as an empty string, so both keys go to the server on every
        // submit.
        params.put("wechat", wechat);
        params.put("qq", qq);
        // loading is paired with dismissProgerssDialog, which both the success and the failure
        // callback call first.
        loading();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/anchor/qq"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                // The server message is shown whatever the result, so a rejected submit tells the
                // user why.
                CommonUtil.showToast(FillinWechatQqActivity.this, response.getMsg());
                if (response.getResult() == 1) {
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissProgerssDialog();
                CommonUtil.showToast(FillinWechatQqActivity.this, getString(R.string.fail_to_net));
            }
        });
    }
}
