/*
 * Checks the settings screen of a logged-in user against the local test server. Each row in ROWS
 * is clicked in turn, and the Intent started next must name that row's class. The privacy page is
 * then followed for real to check its title. The exit row is tried twice: a cancel must keep the
 * session, and a confirm must clear it.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.my.activity.PrivacyAcitivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/**
 * From 我的's 设置: each settings row opens its page; log out asks first, then ends the
 * session and the IM login and shows LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsHubTest {
    /**
     * Each entry pairs a view id with the activity its click must start. The loop casts index 0 to
     * Integer and index 1 to Class, so a new entry must keep that order and those types.
     */
    private static final Object[][] ROWS = {
            {R.id.setting_call, ConversationActivity.class},
            {R.id.settings_account_safety, AccountSafetyActivity.class},
            {R.id.settings_msg_notify, PnSettingsActivity.class},
            {R.id.settings_noble, NobleSettingActivity.class},
            {R.id.settings_common, CommonSettingsActivity.class},
            {R.id.settings_privacy, PrivacyAcitivty.class},
    };

    /**
     * Runs after each test, even one that failed, so the server started inside the test is always
     * stopped.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void rowsOpenTheirPagesAndLogoutEndsTheSession() throws Exception {
        // The order matters: the server comes first, then the saved session that startLoggedIn
        // uses. The LOGINED check makes sure the later logout has an IM login to end.
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001911");
        AppHarness.startLoggedIn();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        Activity settings = MyTab.module(user, "设置");
        assertTrue(settings instanceof SettingsActivity);

        for (Object[] row : ROWS) {
            // Each click is matched against nextStarted before the next click, so every started
            // Intent is checked against its own row.
            settings.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), AppHarness.nextStarted().getComponent().getClassName());
        }
        // The loop only read the Intent, so the privacy row is clicked once more and follow brings
        // up the real page, whose title is then read.
        settings.findViewById(R.id.settings_privacy).performClick();
        Activity privacy = AppHarness.follow(1000);
        assertEquals("用户隐私政策", ((TextView) privacy.findViewById(R.id.top_title)).getText().toString());

        settings.findViewById(R.id.settings_exit).performClick();
        // Cancelling the confirm dialog first proves the logout waits for the answer: the session
        // must still be logged in afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertTrue(DeviceInfo.getInstance().getLoggedIn());
        settings.findViewById(R.id.settings_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.follow(1000) instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertFalse(DeviceInfo.getInstance().getLoggedIn());
        // The "openid" entry of the "login_params" preferences must be gone after logout, read
        // through the Context that startApp returns.
        assertNull(AppHarness.startApp().getSharedPreferences("login_params", Context.MODE_PRIVATE).getAll().get("openid"));
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }
}
