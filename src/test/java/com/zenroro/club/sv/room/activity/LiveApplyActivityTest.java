/*
 * Follows the live-start button of a user who may not go live yet to the application steps screen,
 * and checks that each step's button follows the server's state and opens its own screen. The
 * state comes from /live/anchor/check, which the screen asks again on every resume, so the test
 * changes the Store (approve, verified, qq) and then pauses and resumes the controller to see the
 * new labels. waitForStart blocks for the next started intent, and each click is matched with the
 * intent it starts.
 */
package com.zenroro.club.sv.room.activity;

import static com.zenroro.club.sv.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.live.hall.LiveHomeFragment;
import com.zenroro.club.sv.live.hall.LiveTabHarness;
import com.zenroro.club.sv.my.activity.FillinWechatQqActivity;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * The application steps that the start button opens for a girl who may not go live yet.
 * Each step's button shows the server's state (去认证 / 去填写, 审核中, 已完成) and opens its screen:
 * the real-name check, video verification, or the WeChat/QQ form, which saves the number; back on
 * the steps, /live/anchor/check is asked again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveApplyActivityTest {

    /**
     * Runs after each test, because every test starts its own server.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Fails the test if no activity starts within 5000 ms, instead of handing null to the caller.
     */
    private static Intent waitForStart() {
        Intent next = AppHarness.awaitStarted(5000);
        assertNotNull(next);
        return next;
    }

    @Test
    public void stepsShowTheStatesAndOpenTheirScreens() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.newUser("13800001207");
        LiveHomeFragment live = LiveTabHarness.open(user, 2);
        // Granting camera, audio and storage up front keeps the start button from stopping at a
        // permission request.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Takes any intent already started, so the next waitForStart returns the one from the
        // click.
        AppHarness.nextStarted();
        live.getView().findViewById(R.id.home_open_live_img).performClick();
        // setup drives the activity through create, start and resume, which sends the first state
        // check.
        ActivityController<LiveApplyActivity> controller = Robolectric.buildActivity(LiveApplyActivity.class, waitForStart()).setup();
        LiveApplyActivity apply = controller.get();
        assertEquals("去认证", text(apply, R.id.live_apply_real_name_btn));
        assertEquals("去认证", text(apply, R.id.live_apply_video_auth_btn));
        assertEquals("去填写", text(apply, R.id.live_apply_wechat_qq_btn));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.live_apply_banner).getVisibility());

        apply.findViewById(R.id.live_apply_real_name_btn).performClick();
        assertEquals(NewRealNameActivity.class.getName(), waitForStart().getComponent().getClassName());
        apply.findViewById(R.id.live_apply_video_auth_btn).performClick();
        assertEquals(VideoAuthActivity.class.getName(), waitForStart().getComponent().getClassName());
        // With approve set to 0 the video step reads as pending once the screen checks again on
        // resume.
        user.approve = 0;
        controller.pause().resume();
        assertTrue(AppHarness.loopUntil(() -> "审核中".equals(text(apply, R.id.live_apply_video_auth_btn)), 5000));
        // A step under review has no click listener, so tapping it opens nothing.
        assertTrue(!apply.findViewById(R.id.live_apply_video_auth_btn).hasOnClickListeners());

        apply.findViewById(R.id.live_apply_wechat_qq_btn).performClick();
        FillinWechatQqActivity form = AppHarness.launch(FillinWechatQqActivity.class, waitForStart());
        // Submitting with both fields empty only shows a toast and leaves the form open.
        form.findViewById(R.id.fillin_submit).performClick();
        assertEquals("请填写微信号或QQ号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.fillin_qq)).setText("12345678");
        form.findViewById(R.id.fillin_submit).performClick();
        // A valid QQ number is saved to the server and the form finishes itself.
        assertTrue(AppHarness.loopUntil(form::isFinishing, 5000));
        assertEquals("12345678", user.qq);

        // Meanwhile the real name and the video passed: all three done, she may go live.
        AppServer.store().setVerified(user.uid, true);
        user.approve = 1;
        controller.pause().resume();
        assertTrue(AppHarness.loopUntil(() -> "恭喜你可以开播啦~".equals(ShadowToast.getTextOfLatestToast()), 5000));
        for (int id : new int[]{R.id.live_apply_real_name_btn, R.id.live_apply_video_auth_btn, R.id.live_apply_wechat_qq_btn}) {
            assertEquals("已完成", text(apply, id));
        }
    }
}
