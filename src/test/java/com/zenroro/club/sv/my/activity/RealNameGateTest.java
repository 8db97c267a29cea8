/*
 * Starts the app from its launcher intent with a saved session and the server requiring the
 * real-name check, then follows the activities it opens: Home first, then the real-name screen. It
 * checks that Home sent the user's uid to the check, that the screen got isBack set to false and
 * hides its back button, and that a single Back press only warns.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/** Home asks the real-name check; when the server needs it, the real-name screen opens with no way back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RealNameGateTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void requiredCheckOpensRealNameScreenWithoutBack() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800000151");
        AppServer.store().setRealnameRequired(true);
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        assertTrue(AppHarness.follow(5000) instanceof HomeActivity);

        Activity gate = AppHarness.follow(5000);
        assertTrue(gate instanceof NewRealNameActivity);
        // The uid is compared as text, the form in which the request log holds it.
        assertEquals("" + user.uid, AppServer.store().lastRequest("/account/realname_need_verify").get("uid"));
        Intent intent = gate.getIntent();
        assertTrue(intent.hasExtra("isBack"));
        // With a default of true, this passes only because the extra was set to false.
        assertFalse(intent.getBooleanExtra("isBack", true));
        assertEquals(View.GONE, gate.findViewById(R.id.top_back).getVisibility());
        // One Back press only (a second one within 2 s ends the process): it warns and stays.
        gate.onBackPressed();
        assertFalse(gate.isFinishing());
        // The screen stays open and shows the exit warning toast.
        assertEquals(gate.getString(R.string.exit_app_toast), ShadowToast.getTextOfLatestToast());
    }
}
