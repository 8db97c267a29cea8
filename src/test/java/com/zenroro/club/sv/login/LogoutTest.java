/*
 * Logs a saved session in through the start screen until HomeActivity is reached with the IM
 * logged in, then calls the logout held by the AV-call kit's options. Afterwards the device state
 * must show logged out with uid 0. The login_params preferences must have lost openid, im_account
 * and im_token, and the IM status must no longer be LOGINED.
 */
package com.zenroro.club.sv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.uikit.avchatkit.AVChatKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;


/**
 * The logout the program hands the AV-call kit at start (its logout option):
 * the session and the IM login end, and nothing of the session stays saved.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogoutTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void kitLogoutEndsSessionAndImLogin() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000131");
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        // Waits up to 5000 ms for the start screen to hand over and returns the activity it
        // opened.
        Activity home = AppHarness.follow(5000);
        assertTrue(home instanceof HomeActivity);
        assertTrue(DeviceInfo.getInstance().getLoggedIn());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());

        // Called directly on the kit's options with home as the context, not through any button.
        AVChatKit.getAvChatOptions().logout(home);

        // No looper time passes before these checks, so the logout must clear this state
        // synchronously.
        assertFalse(DeviceInfo.getInstance().getLoggedIn());
        assertEquals(0, DeviceInfo.getInstance().getUid());
        Map<String, ?> saved = AppHarness.startApp().getSharedPreferences("login_params", Context.MODE_PRIVATE).getAll();
        assertNull(saved.get("openid"));
        assertNull(saved.get("im_account"));
        assertNull(saved.get("im_token"));
        // Any status other than LOGINED passes.
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }
}
