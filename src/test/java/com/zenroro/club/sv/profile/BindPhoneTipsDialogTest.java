/*
 * Saves a session for a phone number, launches HomeActivity and gives it 300 ms, then shows
 * BindPhoneTipsDialog on top. Clearing the started intents first means the only intent read
 * afterwards is the one the dialog's button starts. That intent must open BindPhoneActivity, and
 * the dialog must already be dismissed.
 */
package com.zenroro.club.sv.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The bind-phone prompt (nothing shows it in the code; shown here over the home screen) opens BindPhoneActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BindPhoneTipsDialogTest {
    /**
     * Runs even after a failed assertion, so the server is always stopped.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void confirmOpensBindPhone() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000061");
        Activity home = AppHarness.launch(HomeActivity.class, new Intent());
        AppHarness.run(300);
        AppHarness.clearStarted();
        BindPhoneTipsDialog dialog = new BindPhoneTipsDialog(home);
        dialog.show();
        dialog.findViewById(R.id.dialog_bind_phone_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(BindPhoneActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }
}
