/*
 * Opens the code-login screen directly, switches to password login through its link, and submits
 * the same phone number twice against the test server. The wrong password must leave
 * PhoneLoginActivity open, with the server's toast and no new screen. The right one must lead to
 * HomeActivity.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Password login, reached from the code screen's "密码登录": a wrong password shows the server's
 * message and stays; the right one (a user of data.json with a password) goes home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneLoginTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void wrongPasswordStaysThenRightOneGoesHome() throws Exception {
        AppHarness.startServer();
        // A bare Intent is enough here, because no extras are given to CodeLoginActivity.
        Activity codeLogin = AppHarness.launch(CodeLoginActivity.class, new Intent());
        codeLogin.findViewById(R.id.tv_to_pwd_login).performClick();
        Activity login = AppHarness.follow(1000);
        assertTrue(login instanceof PhoneLoginActivity);
        ((EditText) login.findViewById(R.id.bind_phone)).setText("13900000002");
        // The password field is kept so both attempts reuse it, with the number set only once
        // above.
        EditText password = login.findViewById(R.id.login_password);

        password.setText("wrong1");
        login.findViewById(R.id.bind_btn).performClick();
        // Polls up to 5 s, since the error text arrives from the server asynchronously.
        assertTrue(AppHarness.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Together with isFinishing being false, this shows the failed login neither opened a
        // screen nor closed this one.
        assertNull(AppHarness.nextStarted());
        assertFalse(login.isFinishing());

        // Same number, new password: only the password differs between the two submissions.
        password.setText("abc123");
        login.findViewById(R.id.bind_btn).performClick();
        assertTrue(AppHarness.follow(5000) instanceof HomeActivity);
    }
}
