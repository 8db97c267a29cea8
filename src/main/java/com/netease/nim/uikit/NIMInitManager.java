package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

/**
 * Registers the kit's IM observers once the SDK is up: it follows the online status. It also
 * tells the user when the session is over (showKickOutDialog).
 */
public class NIMInitManager {
    private static NIMInitManager instance;

    private StatusCode status = StatusCode.UNLOGIN;

    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            status = code;
            LogUtil2.getInstance().debug("NIMInitManager", "IM status: " + code);
        }
    };

    public static synchronized NIMInitManager getInstance() {
        if (instance == null) {
            instance = new NIMInitManager();
        }
        return instance;
    }

    public void init(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    /**
     * A dialog that only its button closes: the user is logged out and the login screen replaces
     * the activity.
     */
    public void showKickOutDialog(String msg, WeakReference<Activity> activityRef) {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.setPositiveButton(activity.getString(R.string.btn_ok), v -> {
            dialog.dismiss();
            LoginManager.getInstance().logout();
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        });
        dialog.show();
    }

    /** The IM status last observed. */
    public StatusCode getStatus() {
        return status;
    }
}
