/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/** A call's outcome, handed to its callback on the main thread as the SDK does. */
public class ResultFuture<T> implements InvocationFuture<T> {
    private final int code;
    private final T result;

    public ResultFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
