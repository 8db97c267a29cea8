/* Stand-in for the emoji SDK base frame's logger (not served): writes to the Android log. */
package com.ixdetec.baseframe.log;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("BQMM", message);
    }
}
