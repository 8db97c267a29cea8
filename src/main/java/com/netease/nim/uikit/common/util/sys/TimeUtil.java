package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts.
 */
public class TimeUtil {

    /** True when the time (ms) falls on today's local date. */
    public static boolean isToday(long when) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** "yyyy-MM-dd" of the time (ms). */
    public static String getDateString(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(milliseconds));
    }

    /** "HH:mm:ss" of the time (ms). */
    public static String getTimeString(long milliseconds) {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(milliseconds));
    }

    /** Whole seconds, rounded: 1499 -> 1, 1500 -> 2. */
    public static long getSecondsByMilliseconds(long milliseconds) {
        return Math.round(milliseconds / 1000.0);
    }

    /** A duration in seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String secToTime(int seconds) {
        return formatTime(seconds * 1000L);
    }

    /** A duration (ms) as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * When a message or an event was, as a list shows it: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "M月d日 HH:mm" earlier this year, else "yyyy-MM-dd"; abbreviate leaves the hour off the
     * earlier days.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String hour = abbreviate ? "" : " HH:mm";
        String pattern;
        if (isToday(milliseconds)) {
            pattern = "HH:mm";
        } else if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            pattern = "昨天" + hour;
        } else if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            pattern = "M月d日" + hour;
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(milliseconds));
    }
}
