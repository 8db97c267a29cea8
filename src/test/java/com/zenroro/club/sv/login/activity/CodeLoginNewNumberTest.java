/*
 * Launches from the start screen with no session, confirms the tip dialog and taps the agreement,
 * then follows the one-key login's fallback to the code screen. There it requests a code with
 * code_type 3 for an unknown number and checks the countdown at 60 and then 58 seconds before
 * submitting. The test then expects PerfectDataActivity, a finished code screen and a logged-in
 * IM. It also expects a server user for the number and a /cfg/initCfg request carrying its uid.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;


import server.AppServer;
import server.Store;

/**
 * The login for a number the server does not know: the one-key login finds no number and falls
 * back to CodeLoginActivity; the number gets its code (60 s countdown), logs in with it, the IM
 * login succeeds and the new user goes the "reg" way (PerfectDataActivity).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CodeLoginNewNumberTest {
    /**
     * This number is not in the seed data, so the server creates the user at login.
     */
    private static final String PHONE = "13800000021";

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void oneKeyFallsBackToCodeLoginAndNewNumberRegisters() throws Exception {
        AppHarness.startServer();
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        Activity login = AppHarness.follow(5000);
        assertTrue(login instanceof LoginActivity);
        // Confirms the tip dialog shown on the login screen before anything else is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_tip_confirm).performClick();
        login.findViewById(R.id.reg_select_img).performClick();
        login.findViewById(R.id.login_btn).performClick();
        Activity code = AppHarness.follow(5000);
        assertTrue(code instanceof CodeLoginActivity);

        ((EditText) code.findViewById(R.id.bind_phone)).setText(PHONE);
        code.findViewById(R.id.bind_verification_code_tips).performClick();
        TextView countdown = code.findViewById(R.id.bind_verification_code_tips_time);
        assertTrue(AppHarness.waitFor(() -> countdown.getVisibility() == View.VISIBLE, 5000));
        assertEquals("3", AppServer.store().lastRequest("/passport/phone_code").get("code_type"));
        // Read as soon as the countdown shows, so it still holds the full 60 seconds.
        assertEquals("60秒", countdown.getText().toString());
        // The loop's result is not asserted here; the equality check on the next line fails if 58
        // was never reached.
        AppHarness.loopUntil(() -> countdown.getText().toString().equals("58秒"), 5000);
        assertEquals("58秒", countdown.getText().toString());
        // While counting down, the text cannot be tapped to request another code.
        assertFalse(countdown.isClickable());

        ((EditText) code.findViewById(R.id.bind_verification_code)).setText(AppServer.store().lastCode(PHONE));
        code.findViewById(R.id.reg_select_img).performClick();
        code.findViewById(R.id.bind_btn).performClick();
        assertTrue(AppHarness.follow(5000) instanceof PerfectDataActivity);
        assertTrue(code.isFinishing());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        Store.User user = AppServer.store().userByPhone(PHONE);
        assertNotNull(user);
        // initCfg may be sent after the new screen opens, so the request is polled for instead of
        // read at once.
        assertTrue(AppHarness.waitFor(() -> AppServer.store().lastRequest("/cfg/initCfg") != null, 5000));
        assertEquals("" + user.uid, AppServer.store().lastRequest("/cfg/initCfg").get("uid"));
    }
}
