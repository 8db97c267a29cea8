/*
 * Requests a reset code for a seeded number and checks code_type 2 and the countdown. It then
 * submits three times through submit: mismatched passwords, a wrong code, and the right code. Each
 * submit dismisses the previous dialog and waits for a new CommonDialog, whose message is
 * compared. Only the last submit must change the stored password hash and send password1, and its
 * positive button finishes the screen.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * ForgetPasswordActivity (nothing opens it in the code; started by its Intent): the code
 * is asked with code_type 2 and the countdown runs; the form's own checks, then a wrong code, show
 * their messages in a dialog; the right one sets the new password, and the success dialog closes
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForgetPasswordTest {
    /**
     * This number is in the seed data, so the server has a password hash to replace.
     */
    private static final String PHONE = "13900000002";

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void codeThenNewPasswordResetsAndCloses() throws Exception {
        AppHarness.startServer();
        Activity screen = AppHarness.launch(ForgetPasswordActivity.class, new Intent());
        assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
        ((EditText) screen.findViewById(R.id.forget_pwd_phone)).setText(PHONE);
        screen.findViewById(R.id.forget_pwd_verification_code_tips).performClick();
        assertTrue(AppHarness.waitFor(() -> AppServer.store().lastCode(PHONE) != null, 5000));
        assertEquals("2", AppServer.store().lastRequest("/passport/phone_code").get("code_type"));
        TextView countdown = screen.findViewById(R.id.forget_pwd_verification_code_tips_time);
        assertTrue(AppHarness.waitFor(() -> countdown.getVisibility() == View.VISIBLE, 5000));
        // The request link becomes INVISIBLE, keeping its space, while the countdown shows.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.forget_pwd_verification_code_tips).getVisibility());
        // Any reading from 50 to 59 seconds passes, so the test does not depend on how many ticks
        // have run.
        assertTrue(AppHarness.loopUntil(() -> countdown.getText().toString().matches("5\\d秒"), 5000));

        String right = AppServer.store().lastCode(PHONE);
        ((EditText) screen.findViewById(R.id.forget_pwd_verification_code)).setText(right.equals("000000") ? "111111" : "000000");
        ((EditText) screen.findViewById(R.id.forget_pwd)).setText("xyz789");
        ((EditText) screen.findViewById(R.id.forget_pwd_two)).setText("xyz788");
        // xyz789 against xyz788: the mismatch is reported even though the code is also wrong.
        assertEquals("两次密码输入不相同", submit(screen));
        ((EditText) screen.findViewById(R.id.forget_pwd_two)).setText("xyz789");
        // Once the passwords match, the wrong code is what gets reported.
        assertEquals("验证码错误", submit(screen));
        assertFalse(screen.isFinishing());

        // Kept so the check below can show that the right code replaced the stored hash.
        String oldHash = AppServer.store().userByPhone(PHONE).passwordHash;
        ((EditText) screen.findViewById(R.id.forget_pwd_verification_code)).setText(right);
        assertEquals(screen.getString(R.string.update_pwd_success), submit(screen));
        assertNotEquals(oldHash, AppServer.store().userByPhone(PHONE).passwordHash);
        // The new password is sent in the find_password request as password1.
        assertEquals("xyz789", AppServer.store().lastRequest("/passport/find_password").get("password1"));
        // Confirming the success dialog closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Taps the reset button and returns the message of the dialog that answers it. */
    private static String submit(Activity screen) {
        // The previous dialog is dismissed and kept as before, so the wait accepts only a newly
        // shown dialog; on the first call, before may be null.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null) before.dismiss();
        screen.findViewById(R.id.forget_pwd_btn).performClick();
        // The new dialog must be a CommonDialog and showing; any other dialog keeps the wait going
        // for up to 5000 ms.
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // The message is the first child of the dialog's content container.
        return ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_main)).getChildAt(0)).getText().toString();
    }
}
