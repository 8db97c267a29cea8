/* Stand-in for the NetEase carrier quick-login SDK (not served here): the common base of its listeners. */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginListener {
    public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
    }

    public void onGetMobileNumberError(String YDToken, String msg) {
    }

    public void onGetTokenSuccess(String YDToken, String accessCode) {
    }

    public void onGetTokenError(String YDToken, String msg) {
    }

    /** Extra information from the carrier; true when the listener handled it. */
    public boolean onExtendMsg(JSONObject extendMsg) {
        return false;
    }
}
