/*
 * Makes the next /cfg/initCfg request fail for a logged-in user, then launches the start screen.
 * The app must still reach HomeActivity, and the latest toast must be the fail_to_net string.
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

/** The start when /cfg/initCfg fails: a toast, then home all the same. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartConfigFailureTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void failedConfigRequestStillGoesHomeAfterToast() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000012");
        // Set before the launch, so the config request the start screen makes is the one that
        // fails.
        AppServer.store().failNext("/cfg/initCfg");
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        assertTrue(AppHarness.follow(5000) instanceof HomeActivity);
        // The expected text comes from the app's own resources through the Context returned by
        // startApp.
        assertEquals(AppHarness.startApp().getString(R.string.fail_to_net), ShadowToast.getTextOfLatestToast());
    }
}
