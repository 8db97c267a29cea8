/* Stand-in for the NetEase carrier quick-login SDK (not served here): listener of the number prefetch. */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener extends QuickLoginListener {
    @Override
    public abstract void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    @Override
    public abstract void onGetMobileNumberError(String YDToken, String msg);
}
