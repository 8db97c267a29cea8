/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
