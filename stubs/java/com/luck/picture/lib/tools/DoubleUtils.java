/* Stand-in for the PictureSelector fork (com.luck.picture.lib, not served in the API the code calls): guards against double taps. */
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public final class DoubleUtils {
    private static final long TIME_SPAN = 800;
    private static long lastClickTime;

    private DoubleUtils() {
    }

    /** True when the previous tap came less than 800 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < TIME_SPAN) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
