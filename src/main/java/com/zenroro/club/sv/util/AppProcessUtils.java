package com.zenroro.club.sv.util;

import android.app.ActivityManager;
import android.content.Context;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.message.AppContext;

import java.util.List;

/**
 * The app's name as sent to the server (the package name, which is also the main process name)
 * and whether the app's screens are alive.
 */
public class AppProcessUtils {

    public static String getAppName() {
        Context context = AppContext.getContext();
        return context == null ? "" : context.getPackageName();
    }

    /**
     * True when this process belongs to packageName and has a screen open, or when another
     * running process has that name.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        if (packageName.equals(context.getPackageName()) && ActivityStack.getBottomActivityRef() != null
                && ActivityStack.getBottomActivityRef().get() != null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
