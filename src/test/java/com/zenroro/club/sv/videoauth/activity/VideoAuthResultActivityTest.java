/*
 * Sets the stored user's verification fields directly on the in-process server, then reopens the
 * result screen from the 我的认证 page once for each state: refused, passed and under review. Each
 * open reads the state again, so changing user.approve between opens is enough to move the screen
 * on. In the refused state the screen shows the stored reason, and its button finishes the screen
 * and starts the submit screen. In the passed state it shows its tip and a button; under review,
 * its play button hands the stored video to the play screen.
 */
package com.zenroro.club.sv.videoauth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.settings.activity.MyTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * 视频认证 on 我的认证 shows the server's state of the video verification: refused with its
 * reason (重新认证 opens the submit screen), passed, and under review, whose play button plays the
 * video sent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoAuthResultActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Taps 视频认证 on the same page each time; follow waits up to five seconds for the next started
     * activity, and the cast fails if the submit screen opened instead.
     */
    private static VideoAuthResultActivity result(Activity verify) throws Exception {
        verify.findViewById(R.id.activity_verify_video).performClick();
        return (VideoAuthResultActivity) AppHarness.follow(5000);
    }

    private static String tips(Activity result) {
        return ((TextView) result.findViewById(R.id.video_auth_result_tips)).getText().toString();
    }

    @Test
    public void showsEachStateAndPlaysTheVideo() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800002806");
        // -1 with a reason is the refused state shown first; the stored picture and video paths
        // serve the later states, the video path being the one the player must get.
        user.approve = -1;
        user.denyReason = "视频中未露出正脸";
        user.approveImg = "/images/approve_me.png";
        user.approveVideo = "/uploads/me.mp4";
        MyTab.tapModule(MyTab.open(user.nickname), "我的认证");
        Activity verify = AppHarness.follow(1000);

        VideoAuthResultActivity refused = result(verify);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.video_auth_result_fail).getVisibility());
        assertEquals("视频中未露出正脸", ((TextView) refused.findViewById(R.id.video_auth_result_fail_reason)).getText().toString());
        refused.findViewById(R.id.video_auth_result_btn).performClick();
        assertTrue(refused.isFinishing());
        // Looks up the start of the submit screen; the returned intent is not used.
        AppHarness.started(VideoAuthActivity.class);

        user.approve = 1;
        VideoAuthResultActivity passed = result(verify);
        assertEquals("恭喜你，视频认证已通过", tips(passed));
        assertEquals(View.VISIBLE, passed.findViewById(R.id.authentication_btn).getVisibility());

        user.approve = 0;
        VideoAuthResultActivity pending = result(verify);
        assertEquals("视频认证已提交，正在审核中，请耐心等待", tips(pending));
        // The player is expected to get the server's base URL joined with the stored path, not the
        // bare path.
        String video = AppServer.baseUrl() + "/uploads/me.mp4";
        pending.findViewById(R.id.video_auth_result_preview_v_play).performClick();
        VideoAuthPlayActivity player = (VideoAuthPlayActivity) AppHarness.follow(1000);
        assertEquals(video, player.getIntent().getStringExtra("path"));
        assertEquals("视频加载中…", ((TextView) player.findViewById(R.id.video_auth_play_state)).getText().toString());
    }
}
