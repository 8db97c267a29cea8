package com.zenroro.club.sv.base.ui.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.ActivityStack;

/**
 * Target of a plain "new message" notification: brings the app to the front. With a screen of
 * the app still open it only closes itself; otherwise it starts the app from its launcher screen.
 */
public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean appOpen = ActivityStack.getBottomActivityRef() != null && ActivityStack.getBottomActivityRef().get() != null;
        if (!appOpen) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(launch);
            }
        }
        finish();
    }
}
