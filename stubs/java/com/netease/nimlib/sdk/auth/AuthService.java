/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.ResultFuture;
import com.netease.nimlib.sdk.StatusCode;

/**
 * Logs in without a server: an account with a token is accepted, one without a token is
 * refused with 302 as the SDK refuses a wrong token.
 */
public class AuthService {
    private StatusCode status = StatusCode.UNLOGIN;
    private LoginInfo current;

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || !info.valid()) {
            setStatus(StatusCode.PWD_ERROR);
            return new ResultFuture<>(ResponseCode.RES_EUNAUTHORIZED, null);
        }
        current = info;
        setStatus(StatusCode.LOGINED);
        return new ResultFuture<>(ResponseCode.RES_SUCCESS, info);
    }

    public void logout() {
        current = null;
        setStatus(StatusCode.UNLOGIN);
    }

    public StatusCode getStatus() {
        return status;
    }

    /** The account logged in now, or null. */
    public String getAccount() {
        return current == null ? null : current.getAccount();
    }

    private void setStatus(StatusCode code) {
        status = code;
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(code);
    }
}
