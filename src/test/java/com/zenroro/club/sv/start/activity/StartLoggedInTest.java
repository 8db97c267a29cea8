/*
 * Saves a session and launches from the launcher Intent. The app must reach HomeActivity, and the
 * last /cfg/initCfg request must carry the saved user's uid.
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

/** The start after a restart of a logged-in user: the saved session is restored, /cfg/initCfg asked, home opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartLoggedInTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void restoredSessionFetchesConfigAndGoesHome() throws Exception {
        AppHarness.startServer();
        // The saved session is what makes the start screen treat the user as logged in.
        Store.User user = AppHarness.saveSession("13800000011");
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        assertTrue(AppHarness.follow(5000) instanceof HomeActivity);
        // Request parameters are read back as strings, so the uid is turned into text before the
        // compare.
        assertEquals("" + user.uid, AppServer.store().lastRequest("/cfg/initCfg").get("uid"));
    }
}
