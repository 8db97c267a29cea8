/* Stand-in for the NetEase carrier quick-login SDK (not served here): listener of the one-pass token request. */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener extends QuickLoginListener {
    @Override
    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    @Override
    public abstract void onGetTokenError(String YDToken, String msg);
}
