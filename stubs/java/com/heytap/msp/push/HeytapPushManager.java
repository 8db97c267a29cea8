/* Stand-in for the Heytap (OPPO) push SDK (not served here): no push channel on this device. */
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    private static boolean initialized;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** No Heytap push service is on this device. */
    public static boolean isSupportPush() {
        return false;
    }
}
