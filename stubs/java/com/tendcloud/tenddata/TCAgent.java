/* Stand-in for the TalkingData analytics SDK (not served here): nothing is collected or sent. */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static boolean LOG_ON = false;

    private static boolean initialized;
    private static boolean reportUncaughtExceptions;

    public static void init(Context context) {
        initialized = true;
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
