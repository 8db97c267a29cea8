/*
 * Keeps a process-wide list of weakly held activities, oldest first, plus a separate reference to
 * the current activity. Pushing a class again moves it to the end, and finishing removes that
 * class. Lookups compare classes by their toString text and skip entries whose activity has been
 * collected.
 */
package com.zenroro.club.sv;

import android.app.Activity;

import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.home.activity.HomeActivity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public abstract class ActivityStack {
    private static Stack<WeakReference<Activity>> activityStack = new Stack<>();
    private static WeakReference<Activity> currentActivityRef;

    /**
     * Returns the oldest entry, or null when the stack is empty.
     */
    public static WeakReference<Activity> getBottomActivityRef() {
        if (activityStack.size() > 0) {
            return activityStack.firstElement();
        }
        return null;
    }


    /**
     * Walks from the oldest entry and remembers the last live entry of another class, stopping at
     * the first entry of current's class. With [A, B, C], C gives B and A gives null. If the class
     * is absent, the newest entry of another class is returned.
     */
    public static Activity findPreviousActivity(Activity current) {

        WeakReference<Activity> act = null;
        for (WeakReference<Activity> ref : activityStack) {
            if (ref == null || ref.get() == null) {
                continue;
            }
            if (!ref.get().getClass().toString().equals(current.getClass().toString())) {
                act = ref;
            } else {
                break;
            }
        }
        return act == null ? null : act.get();
    }

    public static Activity getCurrentActivity() {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    public static boolean isHomeActivityOpen(){
        if (ActivityStack.activityStack.size() > 0){
            for (int i = 0; i < ActivityStack.activityStack.size(); i++){
                //判空
                if (ActivityStack.activityStack.get(i) != null){
                    Activity activity = ActivityStack.activityStack.get(i).get();
                    if (activity != null && activity.getClass() != null &&
                            activity.getClass().toString() != null){
                        if (activity.getClass().toString().equals(HomeActivity.class.toString())){
                            return true;
                        }
                    }
                }

            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Removes every entry of the same class and every cleared entry, scanning from the end so
     * removals do not skip indexes, then calls finish. A null or cleared reference does nothing,
     * and any exception is logged instead of thrown.
     */
    static void finishActivity(WeakReference<Activity> activityRef) {
        try {
            if (activityRef == null || activityRef.get() == null ||
                    activityRef.getClass().toString() == null) {
                return;
            }

            for (int i = activityStack.size() - 1; i >= 0; i--) {
                if (activityStack.get(i) == null) {
                    continue;
                }
                if (activityStack.get(i).get() == null ||
                        activityStack.get(i).get().getClass().toString().equals(activityRef.get().getClass().toString())) {
                    activityStack.remove(i);
                }
            }
            activityRef.get().finish();
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    public static void finishAllActivities() {
        // The size is read once because nothing in the loop removes entries. The list is emptied
        // only after every live activity has been asked to finish.
        final int s = activityStack.size();
        for (int i = 0; i < s; i++) {
            if (activityStack.get(i) == null) {
                continue;
            }
            Activity activity = activityStack.get(i).get();
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Entries are taken from the oldest end. Each one is finished, or dropped if collected, until
     * the given activity is the oldest or the stack is empty, so an activity that is not in the
     * stack clears it all.
     */
    public static void finishActivitiesAbove(Activity activity) {
        while (true) {
            WeakReference<Activity> top = getBottomActivityRef();
            if (top == null || top.get() == activity) {
                break;
            }
            if (top.get() == null) {
                activityStack.remove(top);
                continue;
            }
            finishActivity(top);
        }
    }

    /**
     * Removing earlier entries of the same class before appending keeps one entry per class and
     * puts the newest at the end.
     */
    static void pushActivity(WeakReference<Activity> activityRef) {
        try {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                if (activityStack.get(i) == null) {
                    continue;
                }
                if (activityStack.get(i).get() == null ||
                        activityStack.get(i).get().getClass().toString().equals(activityRef.get().getClass().toString())) {
                    activityStack.remove(i);
                }
            }

            activityStack.add(activityRef);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    public static void setCurrentActivityRef(WeakReference<Activity> ref) {
        ActivityStack.currentActivityRef = ref;
    }
}
