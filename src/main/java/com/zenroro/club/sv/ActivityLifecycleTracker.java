/*
 * Feeds activity lifecycle events into ActivityStack and keeps static counters shared by all
 * instances. A resumed activity is pushed and made current, a destroyed one is passed to
 * finishActivity, and creating the home screen triggers the real-name check.
 */
package com.zenroro.club.sv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.LoginManager;

import java.lang.ref.WeakReference;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static int resumeCount;
    private static int pauseCount;
    private static int startCount;
    private static int stopCount;
    private static int destroyCount;
    
    /**
     * Foreground means more resumes than pauses so far. Resuming A gives 1 to 0, so true; pausing
     * A gives 1 to 1, so false; resuming B gives 2 to 1, so true again.
     */
    public static boolean isAppInForeground() {
        return resumeCount > pauseCount;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof HomeActivity){
            //初始化实名
            LoginManager.getInstance().checkRealName();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityStack.pushActivity(new WeakReference<Activity>(activity));
        ActivityStack.setCurrentActivityRef(new WeakReference<Activity>(activity));
        resumeCount++;

    }

    @Override
    public void onActivityPaused(Activity activity) {
        pauseCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops every stack entry with this activity's class, along with any cleared references.
        ActivityStack.finishActivity(new WeakReference<>(activity));
        destroyCount++;
    }




}
