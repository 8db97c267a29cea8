/*
 * Singleton logger that forwards messages to android.util.Log at debug, info, warn and error
 * priority, each call gated first by the static enabled flag and then by the static minimum level.
 * Text messages get a prefix naming the current thread and the caller's file and line, found by
 * walking the current stack past this class's own frames. printJson reformats a JSON string with
 * indentation and sends it line by line through debug, framed by fixed opening and closing lines,
 * but only while jsonEnabled is set.
 */
package com.zenroro.club.sv.common.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志打印工具类，可以打印不同等级的日志信息
 */
public class LogUtil2 {

    /**
     * Used both to join msg to the formatted JSON and to split that text back into lines.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * A call logs only when level <= that call's priority; with DEBUG (3), debug, info (4), warn
     * (5) and error (6) all pass.
     */
    private static int level = android.util.Log.DEBUG;//默认的日志打印等级为DEBUG
    private static boolean enabled = true;//默认是否打印日志信息(默认为打印信息)
    /**
     * printJson returns at once while this is false, whatever enabled and level say.
     */
    private static boolean jsonEnabled = false;//默认是否打印json日志信息(默认不打印：请求参数和响应里有个人信息)
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static LogUtil2 instance = new LogUtil2();

    private LogUtil2() {
    }

    /**
     * Returns text such as "[ main: Foo.java:42 ]" for the first frame that is not native, not
     * Thread's own getStackTrace frame, and not a LogUtil2 method, so the file and line are those
     * of the code that called debug, info, warn or error; returns null if no frame qualifies.
     */
    private String getCallerInfo() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements == null) {
            return null;
        }
        for (StackTraceElement trace : traceElements) {
            if (trace.isNativeMethod()) {
                continue;
            }
            if (trace.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (trace.getClassName().equals(LogUtil2.class.getName())) {
                continue;
            }

            return "[ " + Thread.currentThread().getName() + ": "
                    + trace.getFileName() + ":" + trace.getLineNumber() + " ]";

        }
        return null;
    }

    public static LogUtil2 getInstance() {
        return instance;
    }

    /**
     * With caller info, a null msg prints as "null" through string concatenation; the fallback
     * branch calls msg.toString() and so needs a non-null msg.
     */
    public void debug(Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.DEBUG) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {
                android.util.Log.d("love_club", callerInfo + " - " + msg);
            } else {
                android.util.Log.d("love_club", msg.toString());
            }
        }
    }

    public void debug(String tag, Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.DEBUG) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {

                android.util.Log.d(tag, callerInfo + " - " + msg);
            } else {
                android.util.Log.d(tag, msg.toString());
            }
        }
    }

    /**
     * Logs the fixed text "error" with the exception's stack trace under the default tag, without
     * a caller prefix.
     */
    public void error(Exception e) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.ERROR) {
            android.util.Log.e("love_club", "error", e);
        }
    }

    public void error(Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.ERROR) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {
                android.util.Log.e("love_club", callerInfo + " - " + msg);
            } else {
                android.util.Log.e("love_club", msg.toString());
            }
        }
    }

    public void error(String tag, Exception e) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, "error", e);
        }
    }

    public void error(String tag, Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.ERROR) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {
                android.util.Log.e(tag, callerInfo + " - " + msg);
            } else {
                android.util.Log.e(tag, msg.toString());
            }
        }
    }

    /**
     * An Exception argument resolves to error(Exception); any other Throwable, such as an Error,
     * lands here with the same output.
     */
    public void error(Throwable e) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.ERROR) {
            android.util.Log.e("love_club", "error", e);
        }
    }

    public void info(Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.INFO) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {
                android.util.Log.i("love_club", callerInfo + " - " + msg);
            } else {
                android.util.Log.i("love_club", msg.toString());
            }
        }
    }

    public void info(String tag, Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.INFO) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {
                android.util.Log.i(tag, callerInfo + " - " + msg);
            } else {
                android.util.Log.i(tag, msg.toString());
            }
        }
    }

    /**
     * Same as printJson with the default tag.
     */
    public void json(String msg, String json) {
        printJson("love_club", msg, json);
    }

    /**
     * Picks the parser from the first character: "{" gives an object, "[" gives an array, anything
     * else is printed as given. Example: msg "resp" and json "{\"a\":1}" produce the body lines
     * "resp", "{", "    \"a\": 1" and "}". Each body line is a separate debug call, so each one
     * becomes its own log entry with its own caller prefix.
     */
    public void printJson(String tag, String msg, String json) {
        if (!jsonEnabled) {
            return;
        }

        String message = json;
        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                message = jsonObject.toString(4);//返回格式化的json字符串，其中的数字4是缩进字符数
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                message = jsonArray.toString(4);
            } else {
                message = json;
            }
        } catch (JSONException e) {
        }

        // The opening line goes out before the body and the matching closing line after it, so the
        // entries group visually in the log.
        debug(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        String[] lines = (msg + LINE_SEPARATOR + message).split(LINE_SEPARATOR);
        for (String line : lines) {
            debug(tag, "║ " + line);
        }
        debug(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

    }

    /**
     * Only a tagged variant exists for this level; it follows the same enabled, level and
     * caller-prefix rules as the other levels.
     */
    public void warn(String tag, Object msg) {
        if (!enabled) {
            return;
        }

        if (level <= android.util.Log.WARN) {
            final String callerInfo = getCallerInfo();
            if (callerInfo != null) {
                android.util.Log.w(tag, callerInfo + " - " + msg);
            } else {
                android.util.Log.w(tag, msg.toString());
            }
        }
    }

}
