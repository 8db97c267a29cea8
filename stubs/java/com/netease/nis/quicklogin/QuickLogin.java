/*
 * Stand-in for the NetEase carrier quick-login SDK (not served here): there is no carrier and no SIM,
 * so the prefetch and the one-pass request answer with their error callbacks on the main thread
 * (no number can be had), as the SDK does on a device without mobile data.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    /** Message the error callbacks carry. */
    public static final String NO_NUMBER = "no mobile number: no carrier network";

    private static QuickLogin instance;

    private final String businessId;
    private UnifyUiConfig unifyUiConfig;

    private QuickLogin(String businessId) {
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) {
            instance = new QuickLogin(businessId);
        }
        return instance;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.unifyUiConfig = config;
    }

    public UnifyUiConfig getUnifyUiConfig() {
        return unifyUiConfig;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetMobileNumberError("", NO_NUMBER);
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenError("", NO_NUMBER);
            }
        });
    }
}
