/*
 * Checks the path from a saved session to its expiry: StartActivity, launched as from the
 * launcher, first has to route to home with IM logged in; then the server marks the session
 * expired and home is launched with the very Intent that start produced, so that its requests come
 * back with -100. The asserts afterwards cover every part of the logout: the screen opened, the
 * home screen closing, the cached login flag, the saved login params and the IM status.
 */
package com.zenroro.club.sv.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * The server expires the session of a user on home; home's real-name check gets -100, which
 * logs out once and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionExpiredTest {
    /**
     * Stops the server after each test, pass or fail.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void expiredSessionLogsOutOnceAndOpensLogin() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800000141");

        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        Intent home = AppHarness.awaitStarted(5000);
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // The session expires only after start has reached home, so start's own requests still
        // succeed and only home's requests get the -100.
        AppServer.store().expireSession(user.uid);
        HomeActivity homeScreen = AppHarness.launch(HomeActivity.class, home);

        Intent next = AppHarness.awaitStarted(5000);
        assertNotNull(next);
        // The -100 answer opens the login screen as the next started activity.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // another home request's -100 may come back before this one is sent (each has its own thread)
        assertTrue(AppHarness.waitFor(() -> AppServer.store().lastRequest("/account/realname_need_verify") != null, 3000));
        // Home finishes, the cached logged-in flag is false, openid and im_token are gone from
        // login_params, and IM is no longer logged in.
        assertTrue(homeScreen.isFinishing());
        assertFalse(DeviceInfo.getInstance().getLoggedIn());
        Map<String, ?> saved = AppHarness.startApp().getSharedPreferences("login_params", Context.MODE_PRIVATE).getAll();
        assertNull(saved.get("openid"));
        assertNull(saved.get("im_token"));
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // After running the loop for another 1000 ms, no further activity has started: home sends
        // several requests that can each get -100, yet the logout opens login only once.
        AppHarness.run(1000);
        assertNull(AppHarness.nextStarted());
    }
}
