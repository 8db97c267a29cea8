/*
 * Receives the IM SDK's login result for one attempt started by LoginManager.loginNetease. On
 * success it records the IM account and token, saves the openid and session through the manager,
 * binds push, and opens the profile-completion screen for a registration or the home screen
 * otherwise. On failure or exception it reports the failure and, while the manager's retryCount is
 * below maxRetryCount, schedules a runnable that repeats the login with the fields kept here; once
 * the limit is reached it hides loading and shows a toast.
 */
package com.zenroro.club.sv.login;

import android.content.Intent;
import android.text.TextUtils;

import com.zenroro.club.sv.bean.http.login.LoginResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.helper.common.TaskScheduler;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.PerfectDataActivity;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.storage.prefs.ImSession;
import com.zenroro.club.sv.push.getui.GetuiPushHelper;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

class NimLoginCallback implements RequestCallback<LoginInfo> {
    /**
     * All fields are final and kept so the retry runnables can repeat the identical login.
     */
    final LoginManager loginManager;
    final LoginResponse.LoginData data;
    final String openId;
    final int loginMode;
    final LoginInfo loginInfo;

    NimLoginCallback(LoginManager loginManager, LoginResponse.LoginData loginData, String openid, int loginType, LoginInfo loginInfo) {
        this.loginManager = loginManager;
        this.data = loginData;
        this.openId = openid;
        this.loginMode = loginType;
        this.loginInfo = loginInfo;
    }

    @Override
    public void onSuccess(LoginInfo param) {
        LogUtil2.getInstance().info("IM登录成功");
        // The uid as text becomes the stored IM account, and the IM token is stored next to it.
        ImSession.setAccount(""+data.getUid());
        ImSession.setToken(data.getNetease_token());
        // The openid the session is cached under is saved, so init finds the session under the same
        // key on the next start.
        loginManager.saveOpenId(openId);
        loginManager.persistUserSession(data, openId);
        AppContext.bindImAccount("" + data.getUid());
        GetuiPushHelper.bindGetuiAlias(loginManager.context);
        GetuiPushHelper.bindXgAccount(loginManager.context);
        // 1=注册
        if (loginMode == 1) {
            // Without a bound view, a registration opens nothing.
            if (loginManager.loginView != null) {
                loginManager.loginView.hideLoading();
                loginManager.loginView.dismissPage();
                Intent intent = new Intent(loginManager.context, PerfectDataActivity.class);
                // reg_model 1 prefills avatar and nickname; fromThird follows the manager's
                // loginType at the time this callback runs.
                if (data.getReg_model() == 1) {
                    intent.putExtra("appface", data.getAppface());
                    intent.putExtra("nickname", data.getNickname());
                    // 3=微信登录
                    if (loginManager.loginType == 3) {
                        intent.putExtra("fromThird", true);
                    }
                }
                loginManager.loginView.startActivity(intent);
            }
        } else {
            // Any mode other than 1 goes to HomeActivity; the intent is built even with no bound
            // view but is started only through one.
            Intent intent = new Intent(loginManager.context, HomeActivity.class);
            PreferenceHelper fileSettingsStore = PreferenceHelper.getInstance(loginManager.context, "file_settings");
            // A non-empty in_home_tab setting chooses the opening tab.
            String inHomeTab = (String) fileSettingsStore.get("in_home_tab", "");
            if (!TextUtils.isEmpty(inHomeTab)) {
                intent.putExtra("tab", inHomeTab);
            }
            if (loginManager.loginView != null) {
                loginManager.loginView.startActivity(intent);
                loginManager.loginView.onLoginSucceeded();
            }
        }

    }

    @Override
    public void onException(Throwable e) {
        loginManager.reportNeteaseLoginFail("" + data.getUid(), data.getToken(), data.getNetease_token(), "onException:" + e.toString());
        // retryCount starts at 1 and the limit is 3, so this path retries twice after the first
        // failed attempt before giving up.
        if (loginManager.retryCount < loginManager.maxRetryCount) {
            Runnable task = new ImLoginRetryOnException(this);
            int delayMs = loginManager.retryDelayMillis;
            TaskScheduler.schedule(task, delayMs);
        } else {
            // After the last attempt the login view may already be unbound.
            if (loginManager.loginView != null) {
                loginManager.loginView.hideLoading();
            }
            CommonUtil.showToast(loginManager.context, "IM登录异常");
            LogUtil2.getInstance().error(e.toString());
        }
    }

    @Override
    public void onFailed(int code) {
        loginManager.reportNeteaseLoginFail("" + data.getUid(), data.getToken(), data.getNetease_token(), "onFailed:" + code);
        // Same limit as onException, and both paths share one retryCount, so mixed failures count
        // together.
        if (loginManager.retryCount < loginManager.maxRetryCount) {
            Runnable task = new ImLoginRetryOnFailed(this);
            int delayMs = loginManager.retryDelayMillis;
            TaskScheduler.schedule(task, delayMs);
        } else {
            if (loginManager.loginView != null) {
                loginManager.loginView.hideLoading();
            }
            CommonUtil.showToast(loginManager.context, "IM登录失败" + code);
        }
    }
}
