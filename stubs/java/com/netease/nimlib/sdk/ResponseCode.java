/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EXCEPTION = 1000;
    /** The account or its token is not accepted. */
    int RES_EUNAUTHORIZED = 302;
}
