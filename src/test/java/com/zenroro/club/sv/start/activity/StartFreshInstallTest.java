/*
 * Launches the start screen with no saved session. The splash image must be visible at once, and
 * the app must then move on to the login screen.
 */
package com.zenroro.club.sv.start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/** The start on a fresh install: the splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartFreshInstallTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void showsSplashThenLogin() throws Exception {
        AppHarness.startServer();
        // No saveSession call precedes the launch, which is what makes this a fresh install.
        Activity splash = AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.startimg).getVisibility());
        // follow allows up to 5 s for the splash to hand over to LoginActivity.
        assertTrue(AppHarness.follow(5000) instanceof LoginActivity);
    }
}
