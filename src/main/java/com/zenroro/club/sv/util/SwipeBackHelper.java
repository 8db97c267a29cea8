package com.zenroro.club.sv.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe back: a drag that starts at the left edge of the view and ends more than a third of its
 * width to the right closes the activity that shows it.
 */
public class SwipeBackHelper {

    private SwipeBackHelper() {
    }

    public static void attach(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startX = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX() < v.getWidth() / 10f ? event.getX() : -1;
                        return startX >= 0;
                    case MotionEvent.ACTION_UP:
                        if (startX >= 0 && event.getX() - startX > v.getWidth() / 3f) {
                            Activity activity = activityOf(v.getContext());
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                        startX = -1;
                        return true;
                    default:
                        return startX >= 0;
                }
            }
        });
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
