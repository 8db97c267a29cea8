/*
 * Checks the account safety screen for a user with no bound phone: the row reads unbound, and the
 * password row in common settings is hidden. Binding runs through BindPhoneActivity as an activity
 * for result; the test fills in the code the server generated and hands the result back, which
 * reloads /account/userinfo and shows the new number. Deleting the account then runs through
 * LogoutActivity's 30-second countdown, its checkbox and a confirm dialog, and ends at
 * LoginActivity with the session cleared and the user removed from the Store.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.AppServer;
import server.Store;

/**
 * From 我的's 设置, 账号安全: an account without a phone shows "未绑定" (and no password row); binding one (BindPhoneActivity's result)
 * reloads /account/userinfo and shows it. Deleting the account needs the 30 s wait and the tick,
 * then the confirm: /user/log_off, logged out at LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountSafetyTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void bindPhoneThenDeleteAccount() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001931");
        // An empty phone is what makes the account row read unbound and the password row hidden.
        user.phone = "";
        Activity safety = MyTab.settingsRow(user, R.id.settings_account_safety);
        TextView tip = safety.findViewById(R.id.activity_account).findViewById(R.id.my_item_right_tips);
        assertEquals("未绑定", tip.getText().toString());
        Activity common = AppHarness.launch(CommonSettingsActivity.class, new Intent());
        assertEquals(View.GONE, common.findViewById(R.id.settings_modify_password_layout).getVisibility());

        safety.findViewById(R.id.activity_account).performClick();
        // The account row starts BindPhoneActivity for a result; that result is what makes the
        // safety screen reload the user info later.
        ShadowActivity.IntentForResult forResult = shadowOf(safety).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), forResult.intent.getComponent().getClassName());
        Activity bind = AppHarness.launch(BindPhoneActivity.class, forResult.intent);
        ((EditText) bind.findViewById(R.id.bind_phone_input)).setText("13800001932");
        bind.findViewById(R.id.bind_phone_code_button).performClick();
        // The server makes up the SMS code when the button is tapped, so the Store is polled until
        // a code exists for the number.
        assertTrue(AppHarness.waitFor(() -> AppServer.store().lastCode("13800001932") != null, 5000));
        ((EditText) bind.findViewById(R.id.bind_phone_code_input)).setText(AppServer.store().lastCode("13800001932"));
        bind.findViewById(R.id.bind_phone_submit).performClick();
        assertTrue(AppHarness.waitFor(bind::isFinishing, 5000));
        // Robolectric does not pass results between activities launched separately, so bind's
        // result code is handed to the safety screen by hand.
        shadowOf(safety).receiveResult(forResult.intent, shadowOf(bind).getResultCode(), null);
        assertTrue(AppHarness.waitFor(() -> "13800001932".equals(tip.getText().toString()), 5000));
        // The cached device info marks the phone as bound after the reload.
        assertEquals(1, DeviceInfo.getInstance().getBindphone());

        safety.findViewById(R.id.activity_account_logout).performClick();
        Activity logout = AppHarness.follow(1000);
        assertTrue(logout instanceof LogoutActivity);
        TextView confirm = logout.findViewById(R.id.tv_logout);
        // The confirm button starts with a 30-second countdown in its label, and a tap during it
        // only shows a toast.
        assertEquals("确认注销（30）", confirm.getText().toString());
        confirm.performClick();
        assertTrue(AppHarness.toastSays("请认真阅读协议"));
        // Idling the main looper for 30 seconds runs the countdown out, and the label loses its
        // number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("确认注销", confirm.getText().toString());
        confirm.performClick();
        assertTrue(AppHarness.toastSays("请阅读并勾选协议"));
        // Ticking the agreement box is the last check; after that the button opens the confirm
        // dialog.
        logout.findViewById(R.id.iv_choice).performClick();
        confirm.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.follow(5000) instanceof LoginActivity);
        assertTrue(logout.isFinishing());
        // After /user/log_off the cached uid is 0 and the Store no longer has the user.
        assertEquals(0, DeviceInfo.getInstance().getUid());
        assertNull(AppServer.store().user(user.uid));
    }
}
