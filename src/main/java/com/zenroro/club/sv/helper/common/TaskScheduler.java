/*
 * Static helpers around one main-looper Handler: schedule posts a Runnable after delayMs, and
 * cancel removes it only when given the same Runnable instance.
 */
package com.zenroro.club.sv.helper.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks later on the main thread.
 */
public class TaskScheduler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void schedule(Runnable task, int delayMs) {
        handler.postDelayed(task, delayMs);
    }

    public static void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
