/*
 * Registers an ad image on the local server for a logged-in user, then launches the start screen
 * from the launcher Intent. The skip button must become visible, and a click on it must lead to
 * HomeActivity.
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

/** The start with a server ad: the ad shows with a skip button, which goes home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAdTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void skipButtonGoesHome() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000013");
        // The image is served by the same local server, so the splash can load it during the test.
        AppServer.store().setAdx(AppServer.baseUrl() + "/images/ad/1.png", 1, "web");
        Activity splash = AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        View skip = splash.findViewById(R.id.jump_start);
        // The skip button only appears once the ad is shown, so the test polls its visibility for
        // up to 5 s before clicking.
        assertTrue(AppHarness.waitFor(() -> skip.getVisibility() == View.VISIBLE, 5000));
        skip.performClick();
        // follow waits up to 1 s for the activity the skip click starts.
        assertTrue(AppHarness.follow(1000) instanceof HomeActivity);
    }
}
