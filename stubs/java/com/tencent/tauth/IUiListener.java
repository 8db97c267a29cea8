/* Stand-in for the Tencent QQ open SDK (not served here): the result listener of a QQ share or login. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
