/*
 * Seeds the privacy preference and a saved home tab, opens the code login for a number in the seed
 * data, requests a code, and submits a wrong code and then the right one. The wrong code must
 * leave the screen open, start nothing and keep the IM logged out. The right code must finish the
 * screen, open HomeActivity with the live tab in its extra and selected, and log the IM in as the
 * user's uid.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.AppServer;

/**
 * The login for a number the server knows (a user of data.json), privacy accepted earlier and a home
 * tab saved: a wrong code shows the server's message and stays; the right one logs in, the IM login
 * succeeds and HomeActivity opens on the saved tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CodeLoginExistingUserTest {
    /**
     * This number is present in the server's seed data, so the login takes the existing-user path.
     */
    private static final String PHONE = "13900000001";

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void wrongCodeStaysThenRightCodeGoesHomeOnSavedTab() throws Exception {
        AppHarness.startServer();
        // Written before launch, so the activity finds them when it starts.
        AppHarness.writePreferences("user_xy", Collections.singletonMap("user_privacy", true));
        AppHarness.writePreferences("file_settings", Collections.singletonMap("in_home_tab", HomeActivity.TAB_LIVE));
        Activity code = AppHarness.launch(CodeLoginActivity.class, new Intent());
        EditText codeField = code.findViewById(R.id.bind_verification_code);
        ((EditText) code.findViewById(R.id.bind_phone)).setText(PHONE);
        code.findViewById(R.id.reg_select_img).performClick();
        code.findViewById(R.id.bind_verification_code_tips).performClick();
        assertTrue(AppHarness.waitFor(() -> AppServer.store().lastCode(PHONE) != null, 5000));
        String right = AppServer.store().lastCode(PHONE);

        // Picks a code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        codeField.setText(right.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.bind_btn).performClick();
        assertTrue(AppHarness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // An extra 500 ms, so a start that follows the toast would still be caught by nextStarted.
        AppHarness.run(500);
        assertNull(AppHarness.nextStarted());
        assertFalse(code.isFinishing());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());

        codeField.setText(right);
        code.findViewById(R.id.bind_btn).performClick();
        Activity home = AppHarness.follow(5000);
        assertTrue(home instanceof HomeActivity);
        // The saved tab reaches HomeActivity as its tab extra, and that tab's button ends up
        // selected.
        assertEquals(HomeActivity.TAB_LIVE, home.getIntent().getStringExtra("tab"));
        assertTrue(home.findViewById(R.id.home_tab_live).isSelected());
        assertTrue(code.isFinishing());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // The IM account is the server uid written as a string.
        assertEquals("" + AppServer.store().userByPhone(PHONE).uid,
                NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).getAccount());
    }
}
