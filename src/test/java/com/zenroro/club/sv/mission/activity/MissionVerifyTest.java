/*
 * Reuses MissionActivityTest's open and ask for a user with sex 2 and no coins, then checks that
 * the server's refusal dialog asks for video verification and that its positive button starts
 * VideoAuthActivity.
 */
package com.zenroro.club.sv.mission.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The speed match's -21001: a woman without video verification asks for a speed match and is sent to the verification. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionVerifyTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void womanWithoutVideoVerificationIsSentToIt() throws Exception {
        MissionActivityTest.open("13800002906", 2, 0);
        // ask returns this dialog because matching never started.
        Dialog verify = MissionActivityTest.ask();
        assertTrue(AppHarness.describe(verify).contains("完成视频认证后才能使用速配"));
        verify.findViewById(R.id.dialog_positive_button).performClick();
        assertNotNull(AppHarness.started(VideoAuthActivity.class));
    }
}
