/* Stand-in for the Tencent QQ open SDK (not served here): QQ is not installed, so no share or login reaches it; results handed back are answered as cancelled. */
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /**
     * Routes an activity result of a QQ request to the listener. Without QQ there is no result
     * data, so a QQ request code is answered with onCancel; other codes are not QQ's (false).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE
                && requestCode != 10100) {
            return false;
        }
        handleResultData(data, listener);
        return true;
    }

    /**
     * Reads a QQ result from the intent; with no QQ result in it the listener gets onCancel.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        String result = data == null ? null : data.getStringExtra("key_response");
        if (result == null) {
            listener.onCancel();
        } else {
            listener.onComplete(result);
        }
    }
}
