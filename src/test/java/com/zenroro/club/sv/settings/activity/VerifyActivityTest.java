/*
 * Opens the verification screen from 我的 for a user whose approve field is 1, and checks which
 * items read 未认证. A tap on the Zhima item must reach /account/aliLogin and end in a failure toast,
 * and a tap on the real-name item must start NewRealNameActivity.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * 我的认证 shows which verifications are still to do (/v1-1/user/verify); Zhima asks the server
 * for an Alipay authorisation, which Alipay cannot give here, so the app says it failed; 实名认证
 * opens the real-name screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VerifyActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * True when the described text of the given item contains 未认证, meaning that check is still to
     * be done.
     */
    private static boolean toDo(Activity verify, int item) {
        return AppHarness.describe(verify.findViewById(item)).contains("未认证");
    }

    @Test
    public void showsTheStatesAndAsksAlipay() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800002801");
        // With approve set to 1, the test expects the video item to be done while Zhima and real
        // name stay to-do.
        user.approve = 1;
        Activity verify = MyTab.module(user, "我的认证");
        assertTrue(verify instanceof VerifyActivity);
        // The states arrive after the screen opens, so the test polls for up to 5 s before reading
        // the other items.
        assertTrue(AppHarness.loopUntil(() -> toDo(verify, R.id.activity_verify_zhima), 5000));
        assertTrue(toDo(verify, R.id.activity_verify_realname));
        assertFalse(toDo(verify, R.id.activity_verify_video));

        verify.findViewById(R.id.activity_verify_zhima).performClick();
        // The failure arrives asynchronously, so the test polls the latest toast for up to 10 s.
        // String.valueOf keeps a missing toast from throwing.
        assertTrue(AppHarness.loopUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"), 10000));
        assertNotNull(AppServer.store().lastRequest("/account/aliLogin"));
        // The failed authorisation must leave the user's zhima field as it was.
        assertEquals("", user.zhima);

        verify.findViewById(R.id.activity_verify_realname).performClick();
        assertEquals(NewRealNameActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }
}
