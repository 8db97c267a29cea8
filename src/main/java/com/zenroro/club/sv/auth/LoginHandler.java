package com.zenroro.club.sv.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.login.activity.LoginActivity;

import java.lang.ref.WeakReference;

/**
 * Work the login screen posts to itself. Message 1 prefetches the carrier number for one-key
 * login, once the privacy terms are accepted (reading the number needs that consent).
 */
public class LoginHandler extends Handler {
    public static final int MSG_PRE_LOGIN = 1;

    private final WeakReference<LoginActivity> activityRef;

    public LoginHandler(LoginActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        LoginActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == MSG_PRE_LOGIN && LoginManager.getInstance().isPrivacyAccepted()) {
            LoginManager.getInstance().preLogin();
        }
    }
}
