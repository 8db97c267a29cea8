/*
 * Shows the login screen with one-pass phone login, WeChat and Huawei login, registration, the
 * agreement links and customer service. onCreate registers the activity as the LoginManager
 * singleton's view, and onDestroy clears it. Through that view the manager drives the loading
 * state, onLoginSucceeded and dismissPage. The phone and WeChat buttons first need the privacy
 * dialog confirmed and the agreement checkbox ticked. The phone button asks for a one-pass carrier
 * token and falls back to the code login screen when the token fails or the pre-login state is 3.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.auth.LoginHandler;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.view.dialog.LoginTipDialog;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.wealove.chat.R;

import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private View loginButton, registerButton;
    private View wechatButton, huaweiButton;
    private ImageView agreementSelectImg;
    /**
     * 0 means idle, 1 means the phone button started one-pass, and 2 means a token arrived and
     * loginByFlash began. onResume hides loading only in state 1.
     */
    private int quickLoginState = 0;
    /**
     * Starts false. initViews forces it true when isYouyuePackage() holds; otherwise the checkbox
     * image toggles it.
     */
    private boolean agreementChecked = false;

    private LoginHandler loginHandler;
    private LoginTipDialog loginTipDialog;

    @Override
    public void onLoginSucceeded() {
        // Closes only the activities stacked above this one; this activity is closed through
        // dismissPage.
        ActivityStack.finishActivitiesAbove(this);
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void hideLoading() {
        dismissProgerssDialog();
    }

    public void initViews() {
        loginButton = findViewById(R.id.login_btn);
        registerButton = findViewById(R.id.login_reg);
        wechatButton = findViewById(R.id.login_wechat);
        huaweiButton = findViewById(R.id.login_huawei);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        huaweiButton.setOnClickListener(this);

        findViewById(R.id.agreementleft).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_customer).setOnClickListener(this);

        // The WeChat button is hidden only when isKuaishou and isYouyuePackage both hold.
        if (LoginManager.getInstance().isKuaishou() && LoginManager.getInstance().isYouyuePackage()) {
            wechatButton.setVisibility(View.GONE);
        }

        agreementSelectImg = findViewById(R.id.reg_select_img);
        agreementSelectImg.setOnClickListener(this);
        TextView tip = findViewById(R.id.tv_tip);
        // In that package, agreement is implied: the checkbox is hidden, agreementChecked is
        // forced true, and the tip reads that logging in means agreeing.
        if (LoginManager.getInstance().isYouyuePackage()) {
            agreementSelectImg.setVisibility(View.GONE);
            agreementChecked = true;
            tip.setText("登录即代表同意");
        } else {
            agreementSelectImg.setVisibility(View.VISIBLE);
        }
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    @Override
    public void onBackPressed() {
        // Back clears every stacked activity and then this one, so the user leaves the app instead
        // of returning to an earlier screen.
        ActivityStack.finishAllActivities();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_wechat:
                // 微信登录
                if (!LoginManager.getInstance().isPrivacyAccepted()) {
                    showLoginTipDialog();
                    return;
                }
                if (!agreementChecked) {
                    CommonUtil.showToastWithAppContext("请阅读并勾选隐私政策");
                    return;
                }
                LoginManager.getInstance().loginWithWechat(this);
                break;
            case R.id.login_huawei:
                // 华为登录
                LoginManager.getInstance().loginWithHuawei(this);
                break;
            case R.id.login_reg:
                startActivity(new Intent(this, RegActivity.class));
                break;
            case R.id.login_btn:
                if (!LoginManager.getInstance().isPrivacyAccepted()) {
                    showLoginTipDialog();
                    return;
                }

                if (!agreementChecked) {
                    CommonUtil.showToastWithAppContext("请阅读并勾选隐私政策");
                    return;
                }

                // A pre-login state of 3 skips one-pass: message 1 is posted to loginHandler and
                // code login opens directly.
                if (LoginManager.getInstance().getPreLoginState() == 3) {
                    loginHandler.sendEmptyMessage(1);
                    Intent intent = new Intent(this, CodeLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // The state is set to 1 before the spinner shows, so onResume can clear the
                // spinner if the user comes back here.
                quickLoginState = 1;
                showLoading();
                LoginManager.getInstance().preLogin();
                // On a token error, the code login screen opens with the state still 1. On
                // success, the state becomes 2 and the access code and token go to loginByFlash.
                LoginManager.getInstance().getQuickLogin().onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenError(String accessCode, String error) {
                        Intent intent = new Intent(LoginActivity.this, CodeLoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onGetTokenSuccess(String accessCode, String token) {
                        quickLoginState = 2;
                        showLoading();
                        LoginManager.getInstance().loginByFlash(LoginActivity.this, accessCode, token);
                    }
                });
                break;
            case R.id.agreementleft:  //用户注册协议
                Intent intent = new Intent(LoginActivity.this, BannerWebViewActivity.class);
                // Both agreement links open the web view, passing the URL under "hall_master_data"
                // and a screen title.
                intent.putExtra("hall_master_data", ServerConfig.getAboutUrl());
                intent.putExtra("title", "用户注册协议");
                startActivity(intent);
                break;

            case R.id.tv_privacy:
                Intent intent1 = new Intent(LoginActivity.this, BannerWebViewActivity.class);
                intent1.putExtra("hall_master_data", ServerConfig.getAgreementUrl());
                intent1.putExtra("title", "用户隐私政策");
                startActivity(intent1);
                break;

            case R.id.reg_select_img:
                // Toggles consent and redraws the checkbox image to match.
                agreementChecked = !agreementChecked;
                updateAgreementCheck();
                break;

            case R.id.tv_customer:
                LoginManager.getInstance().openCustomerService(this);
                break;
        }
    }

    private void updateAgreementCheck() {
        agreementSelectImg.setImageResource(agreementChecked ? R.drawable.choice_yes : R.drawable.choice_no);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("hui", "LoginActivity");
        setContentView(R.layout.activity_login);
        initViews();
        // An optional "msg_tips" extra from the launching intent is shown as a toast.
        String tips = getIntent().getStringExtra("msg_tips");
        if (!TextUtils.isEmpty(tips)) {
            CommonUtil.showToast(this, tips);
        }
        LoginManager.getInstance().setLoginView(this);
        // The privacy dialog appears on every creation until acceptance has been recorded.
        if (!LoginManager.getInstance().isPrivacyAccepted()) {
            showLoginTipDialog();
        }
        // The handler is created after the view is registered and immediately sent message 1;
        // onDestroy nulls it.
        loginHandler = new LoginHandler(this);
        loginHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        // Clearing the view and resetting pre-login before super.onDestroy leaves the manager with
        // no view pointing at this activity.
        LoginManager.getInstance().setLoginView(null);
        LoginManager.getInstance().resetPreLogin();
        loginHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a token error, the code login screen covers this one with the spinner still up;
        // returning here in state 1 clears it. State 2 leaves the spinner for the flash login to
        // end.
        if (quickLoginState == 1) {
            hideLoading();
        }
    }

    @Override
    public void dismissPage() {
        finish();
    }

    @Override
    public WeakReference<Context> getContext() {
        // A fresh weak reference is built on each call, so holding it does not keep the activity
        // alive.
        return new WeakReference<>(this);
    }

    private void showLoginTipDialog() {
        // A new dialog is built only when none is showing, so repeated clicks never stack dialogs.
        if (loginTipDialog == null || !loginTipDialog.isShowing()) {
            loginTipDialog = new LoginTipDialog(LoginActivity.this);
            // Outside touches and back cannot close it; only its own buttons can.
            loginTipDialog.setCanceledOnTouchOutside(false);
            loginTipDialog.setCancelable(false);
            loginTipDialog.setListener(new LoginTipDialog.LoginTipDialogListener() {
                @Override
                public void onConfirm() {
                    // Confirm records acceptance and then initializes the third-party SDKs. Only
                    // the cancel branch dismisses the dialog here.
                    LoginManager.getInstance().setPrivacyAccepted(true);
                    LoveClubApplication.getInstance().initThirdPartySdks();
                }

                @Override
                public void onCancel() {
                    loginTipDialog.dismiss();
                }
            });
            loginTipDialog.show();
        }
    }
}
