/*
 * Resolves the name of the running process in three fallback steps. Each step runs only while the
 * name is still null or empty: first Application.getProcessName on API 28 and up, then the
 * running-process entry whose pid matches this process, then the application's declared process
 * name.
 */
package com.netease.nim.uikit.common.util.sys;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Facts about the running process.
 */
public class SystemUtil {

    /**
     * Name of this process. When the system does not tell, the application's own process name
     * (the main process) is taken.
     */
    public static String getProcessName(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing ActivityManager or a null process list leaves processes null, and the pid
            // scan is skipped.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        // The last resort reads the process name from the manifest's application info, not from
        // the live process.
        if (TextUtils.isEmpty(name)) {
            name = context.getApplicationInfo().processName;
        }
        return name;
    }
}
