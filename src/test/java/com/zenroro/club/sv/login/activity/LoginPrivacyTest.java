/*
 * Drives a fresh install from the launcher intent through StartActivity to LoginActivity under
 * Robolectric, against the local AppServer that the test starts and the @After method stops. The
 * single test checks the privacy dialog in two rounds. Declining it and then tapping login must
 * only bring up a new dialog. Accepting must store the flag and start the analytics, push and
 * buvid setup. The negative checks on started screens, requests and TCAgent must run before the
 * confirm click, since afterwards each of them becomes true.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.push.getui.GetuiPushService;
import com.zenroro.club.sv.start.activity.StartActivity;
import com.zenroro.club.sv.view.dialog.LoginTipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * On a fresh install, the privacy dialog shows on LoginActivity; declining it keeps the
 * login button from acting (it brings the dialog back and starts nothing); accepting stores the
 * flag and starts the third-party SDK setup.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginPrivacyTest {
    /**
     * JUnit runs this after the test even when an assertion fails, so the server the test started
     * is always stopped.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void declineBlocksLoginThenAcceptStoresFlagAndStartsSdks() throws Exception {
        AppHarness.startServer();
        // Nothing is written to user_xy before launch, unlike tests that preset user_privacy, so
        // the dialog is expected on arrival.
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        Activity login = AppHarness.follow(5000);
        assertTrue(login instanceof LoginActivity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof LoginTipDialog);
        assertTrue(first.isShowing());

        // Declining must close the dialog without leaving LoginActivity.
        first.findViewById(R.id.login_tip_cancel).performClick();
        assertFalse(first.isShowing());
        login.findViewById(R.id.reg_select_img).performClick();
        login.findViewById(R.id.login_btn).performClick();
        // Gives the login tap a second to act before the checks that it did nothing but reopen the
        // dialog.
        AppHarness.run(1000);
        Dialog again = ShadowDialog.getLatestDialog();
        // assertNotSame shows that a new dialog was built, rather than the declined one still
        // lingering.
        assertNotSame(first, again);
        assertTrue(again instanceof LoginTipDialog && again.isShowing());
        assertNull(AppHarness.nextStarted());
        // While privacy is declined, there is no getbuvid request and TCAgent is uninitialised, so
        // the SDK setup has not begun.
        assertNull(AppServer.store().lastRequest("/trace/getbuvid"));
        assertFalse(TCAgent.isInitialized());

        again.findViewById(R.id.login_tip_confirm).performClick();
        assertFalse(again.isShowing());
        // The default false means a missing user_privacy key fails the check, not just a stored
        // false.
        assertTrue(login.getSharedPreferences("user_xy", Context.MODE_PRIVATE).getBoolean("user_privacy", false));
        assertTrue(TCAgent.isInitialized());
        assertEquals(GetuiPushService.class, PushManager.getInstance().getPushService());
        // the SDK setup asks the server for a buvid and keeps it
        assertTrue(AppHarness.waitFor(() -> !login.getSharedPreferences("buvid_file", Context.MODE_PRIVATE)
                .getString("buvid_content", "").isEmpty(), 5000));
        assertNotNull(AppServer.store().lastRequest("/trace/getbuvid"));
        // Exactly one buvid was issued across both rounds, so the declined round requested none.
        assertEquals(1, AppServer.store().buvidsIssued());
    }
}
