/* Stand-in for the Tencent push SDK (not served here): no network, no device token; the account is kept in memory. */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
    /** Error code the stand-in reports: no push channel on this device. */
    public static final int ERROR_NO_CHANNEL = -1;

    private static String account;

    public static void bindAccount(Context context, String account) {
        XGPushManager.account = account;
    }

    public static void delAccount(Context context, String account) {
        if (account != null && account.equals(XGPushManager.account)) {
            XGPushManager.account = null;
        }
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    /** No push channel here: the callback hears a failure on the main thread, as on a device without one. */
    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        if (account != null) {
            XGPushManager.account = account;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, ERROR_NO_CHANNEL, "no push channel");
            }
        });
    }

    /** The account bound now, or null. */
    public static String getAccount() {
        return account;
    }
}
