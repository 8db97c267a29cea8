package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.login.PhoneCodeSender;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import server.AppServer;

/**
 * Sign-up from the login screen's "手机号注册": a code for the number, a password, and the new
 * account goes on to the profile screen; signing up a number the server knows shows its message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    private static void signUp(Activity reg, String phone) {
        ((EditText) reg.findViewById(R.id.bind_phone)).setText(phone);
        reg.findViewById(R.id.bind_verification_code_tips).performClick();
        // the code's answer must be in too: until then the screen sends no new code (the next sign-up's)
        PhoneCodeSender codeSender = ReflectionHelpers.getField(reg, "codeSender");
        assertTrue(AppHarness.waitFor(() -> AppServer.store().lastCode(phone) != null && !codeSender.isRequesting(), 5000));
        ((EditText) reg.findViewById(R.id.login_password)).setText("pass88");
        ((EditText) reg.findViewById(R.id.bind_verification_code)).setText(AppServer.store().lastCode(phone));
        reg.findViewById(R.id.bind_btn).performClick();
    }

    @Test
    public void newNumberSignsUpWithPasswordAndKnownNumberIsRefused() throws Exception {
        AppHarness.startServer();
        AppHarness.writePreferences("user_xy", Collections.singletonMap("user_privacy", true));
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        Activity login = AppHarness.follow(5000);
        login.findViewById(R.id.login_reg).performClick();
        Activity reg = AppHarness.follow(1000);
        assertTrue(reg instanceof RegActivity);

        signUp(reg, "13900000001");
        assertTrue(AppHarness.waitFor(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()), 5000));

        signUp(reg, "13800000051");
        assertTrue(AppHarness.follow(5000) instanceof PerfectDataActivity);
        assertEquals("13800000051", AppServer.store().lastRequest("/passport/new_phone_reg").get("phone"));
    }
}
