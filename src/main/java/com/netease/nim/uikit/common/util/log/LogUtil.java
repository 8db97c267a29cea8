/*
 * Thin wrappers over android.util.Log at debug, info, warning and error level; String.valueOf
 * turns a null message into the text "null" before it is logged.
 */
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

/**
 * UI kit 的日志，写到 logcat。
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
