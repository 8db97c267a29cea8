/* Stand-in for the Xiaomi push SDK (not served here): registration is recorded, nothing is sent. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
    }

    /** The app id registered, or null. */
    public static String getRegisteredAppId() {
        return appId;
    }
}
