/*
 * Drives phone-number login by SMS code. The user picks an area code, requests a code, then
 * submits the phone and code to LoginManager. requestCode posts to the phone_code endpoint, and on
 * success a 60-second CountDownTimerHelper blocks the resend text until it finishes. Click
 * handling and the asynchronous response callbacks share the requesting flag, the agreed flag and
 * the timer. The activity also acts as LoginManager.LoginView, so loginByCaptcha reports back
 * through showLoading, hideLoading, onLoginSucceeded and dismissPage.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CodeLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {

    /**
     * Must be true before bind_btn logs in. It starts false unless initView takes the
     * isYouyuePackage branch, and after that only setAgreed changes it.
     */
    private boolean agreed = false;
    private View areaCodeView;
    private TextView areaCodeText;
    private EditText phoneInput, codeInput;
    private TextView codeTipsText;
    private TextView codeTipsTime;
    /**
     * True while a code request is in flight. onClick drops send-code taps while it is set and
     * both response callbacks clear it, so this screen has at most one code request outstanding.
     */
    private boolean requesting;
    /**
     * Created on the first successful code request and reused afterwards, so each later send
     * restarts the same 60-second timer.
     */
    private CountDownTimerHelper countDownTimer;
    private ImageView selectImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        initTopBar();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code passed when opening AreaCodeActivity. The chosen code
        // replaces the text that requestCode later sends as area_code.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            String title = data.getStringExtra("area_code");
            areaCodeText.setText(title);
        }
    }

    /**
     * Posts the phone, the area code shown on screen and a derived device_id. code_type is "3"
     * here, while the password reset screen sends "2" to the same endpoint.
     */
    private void requestCode() {
        requesting = true;
        String phone = phoneInput.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code_type", "3");
        params.put("area_code", areaCodeText.getText().toString());
        // device_id is CommonUtil.sha1 of the phone text with a fixed suffix appended, so it
        // depends only on the phone entered.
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
                        // A result of 1 counts as sent. Any other result only shows the server's
                        // message and leaves the send text untouched, so the user can tap again.
                        if (response.getResult() == 1) {
                            codeTipsText.setVisibility(View.INVISIBLE);
                            codeTipsTime.setVisibility(View.VISIBLE);
                            if(countDownTimer == null) {
                                String tipText=getResources().getString(R.string.reg_phone_code_tips_time);
                                countDownTimer = new CountDownTimerHelper(tipText,60 * 1000, 1 * 1000);
                            }
                            // Made unclickable so taps during the countdown do nothing.
                            // CountDownTimerHelper.onFinish makes it clickable again.
                            codeTipsTime.setClickable(false);
                            countDownTimer.start();
                        } else {
                            CommonUtil.showToast(getApplicationContext(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * The only check before requesting is that the phone field is not empty; there is no format
     * check.
     */
    private void onSendCodeClick() {
        if (!checkPhone()) {
            return;
        }
        requestCode();
    }

    private void initTopBar() {
        findViewById(R.id.top_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title)).setText("验证码登录");
    }

    private void initView() {
        areaCodeView = findViewById(R.id.area_code_view);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaCodeView.setOnClickListener(this);
        codeTipsText = (TextView) findViewById(R.id.bind_verification_code_tips);
        codeTipsTime = (TextView) findViewById(R.id.bind_verification_code_tips_time);
        codeTipsText.setOnClickListener(this);
        codeTipsTime.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.bind_phone);
        codeInput = (EditText) findViewById(R.id.bind_verification_code);
        findViewById(R.id.tv_to_pwd_login).setOnClickListener(this);
        findViewById(R.id.agreementleft).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_customer_service).setOnClickListener(this);
        findViewById(R.id.bind_btn).setOnClickListener(this);
        selectImage = (ImageView) findViewById(R.id.reg_select_img);
        selectImage.setOnClickListener(this);

        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        // When the agreement is accepted by default, the checkbox is hidden
        if(LoginManager.getInstance().isYouyuePackage()){
            selectImage.setVisibility(View.GONE);
            agreed = true;
            tvTip.setText("登录即代表同意");
        }else {
            selectImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_code_view:
                Intent intent1 = new Intent(this, AreaCodeActivity.class);
                startActivityForResult(intent1, 1001);
                break;
            case R.id.bind_verification_code_tips:
            case R.id.bind_verification_code_tips_time:
                // Ignored while a request is pending. The countdown text reaches this case only
                // after the timer has finished and made it clickable again.
                if (requesting) {
                    return;
                } else {
                    onSendCodeClick();
                }
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.reg_select_img:
                setAgreed(!agreed);
                break;
            // Opens password login and closes this screen, so the two login screens do not stack.
            case R.id.tv_to_pwd_login:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                finish();
                break;
            case R.id.bind_btn:
                // The checks short-circuit left to right: only the first failing check shows its
                // toast, and LoginManager is called only when phone, code and agreement all pass.
                if (checkPhone() && checkCode() && checkAgreement()) {
                    String phone = phoneInput.getText().toString();
                    String code = codeInput.getText().toString();
                    LoginManager.getInstance().loginByCaptcha(phone, code, this);
                }
                break;
            case R.id.agreementleft: {
                Intent intent = new Intent(this, BannerWebViewActivity.class);
                String url = ServerConfig.getAgreementUrl();
                // BannerWebViewActivity gets the page address under the hall_master_data extra and
                // the heading under title; the privacy case below uses the same keys.
                intent.putExtra("hall_master_data", url);
                intent.putExtra("title", "用户注册协议");
                startActivity(intent);
                break;
            }
            case R.id.tv_privacy: {
                Intent intent = new Intent(this, BannerWebViewActivity.class);
                String url = ServerConfig.getPrivacyUrl();
                intent.putExtra("hall_master_data", url);
                intent.putExtra("title", "用户隐私政策");
                startActivity(intent);
            }
            break;
            case R.id.tv_customer_service:
                LoginManager.getInstance().openCustomerService(this);
                break;
        }
    }

    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            CommonUtil.showToastWithAppContext("请输入正确手机号");
            return false;
        } else {
            return true;
        }
    }

    public boolean checkCode() {
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            CommonUtil.showToast(getApplicationContext(), "请输入验证码");
            return false;
        } else {
            return true;
        }
    }

    private boolean checkAgreement() {
        if (!agreed) {
            CommonUtil.showToastWithAppContext("请阅读并勾选隐私政策");
            return false;
        } else {
            return true;
        }
    }

    private void setAgreed(boolean agreed) {
        this.agreed = agreed;
        selectImage.setImageResource(agreed ? R.drawable.choice_yes : R.drawable.choice_no);
    }

    @Override
    public WeakReference<Context> getContext() {
        // Returns a new weak reference on each call, so LoginManager can hold the context without
        // keeping the activity reachable.
        return new WeakReference<Context>(this);
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onLoginSucceeded() {
        // Closing is left to ActivityStack.finishAllActivities rather than a plain finish() on
        // this screen.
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
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to codeTipsTime after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Writes the remaining whole seconds into the outer activity's codeTipsTime, then restores
     * tipText and clickability when time runs out.
     */
    class CountDownTimerHelper extends CountDownTimer{

        private String tipText;

        public CountDownTimerHelper(String tipText,long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.tipText = tipText;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59,400 ms left shows as "59秒".
            codeTipsTime.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            codeTipsTime.setClickable(true);
            codeTipsTime.setText(tipText);
        }
    }

}
