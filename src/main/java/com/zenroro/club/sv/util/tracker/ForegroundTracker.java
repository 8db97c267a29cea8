package com.zenroro.club.sv.util.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Which screen of the app is in front, fed by BaseActivity's onResume and onPause.
 */
public class ForegroundTracker {
    private static WeakReference<Activity> resumed;
    private static int resumedCount;

    public static void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
        resumedCount++;
    }

    public static void onPause(Activity activity) {
        if (resumedCount > 0) {
            resumedCount--;
        }
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }

    public static boolean isForeground() {
        return resumedCount > 0;
    }

    /** The screen in front, or null while the app is in the background. */
    public static Activity getResumedActivity() {
        return resumed == null ? null : resumed.get();
    }
}
