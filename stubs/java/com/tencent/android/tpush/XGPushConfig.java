/* Stand-in for the Tencent push SDK (not served here): there is no device token. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static String getToken(Context context) {
        return "";
    }
}
