/* Stand-in for the NetEase AV call SDK (not served here): places no real call and connects no peer. */
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
