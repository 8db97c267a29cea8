/*
 * Opens the live tab as a user of sex 2 whose approve is 0 and grants camera, audio and storage
 * permissions before any tap. The first tap must land on the application screen with the step
 * states and banner. After the user opens a room, a tap inside the guard window starts nothing,
 * and a later tap opens the start-live screen with its stream settings. A forced server failure
 * must then end in the network toast; each test starts its own server, and stopServer ends it.
 */
package com.zenroro.club.sv.live.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.live.hall.LiveHomeFragment;
import com.zenroro.club.sv.live.hall.LiveTabHarness;
import com.zenroro.club.sv.room.activity.LiveApplyActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * The live tab's start button asks /live/anchor/check: an applicant (state 0) goes to the
 * application steps with their states and the banner, an anchor to the start-live screen with the
 * stream settings; a failed request says so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveStartCheckerTest {

    /**
     * Runs after each test, pass or fail, so no server outlives the test that started it.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void startButtonOpensTheApplicationOrTheLiveScreen() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.newUser("13800001206");
        // approve 0 marks the user as an applicant, which the first tap needs in order to route to
        // the application screen.
        user.approve = 0;
        LiveHomeFragment live = LiveTabHarness.open(user, 2);
        // Granted on the application's shadow before the first click, so a permission check in the
        // start path finds them held.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View start = live.getView().findViewById(R.id.home_open_live_img);
        // Takes and discards anything started while the tab opened, so the waits below see only
        // what the taps start.
        AppHarness.nextStarted();

        start.performClick();
        Intent apply = waitForStart();
        assertEquals(LiveApplyActivity.class.getName(), apply.getComponent().getClassName());
        // Each extra is read with -1 as the default, so a missing extra fails instead of matching
        // 0 or 1.
        assertEquals(0, apply.getIntExtra("realname", -1));
        assertEquals(1, apply.getIntExtra("approve", -1));
        assertEquals(0, apply.getIntExtra("qq", -1));
        assertEquals("主播招募", ((Banner) apply.getSerializableExtra("banner")).getTitle());

        // A second tap within 2 s is dropped; later, as the host of a room, the start-live screen.
        AppServer.store().openRoom(user, "我的直播间");
        start.performClick();
        // Advancing 300 ms gives a request time to complete, so the null below means the tap was
        // ignored, not still pending.
        AppHarness.run(300);
        assertNull(AppHarness.nextStarted());
        AppHarness.run(2000);
        start.performClick();
        Intent startLive = waitForStart();
        assertEquals(RoomStartLiveNewActivity.class.getName(), startLive.getComponent().getClassName());
        // A default of 0 makes a missing extra fail; the expected values are room type 2, height
        // 960 and a bitrate range of 400 to 1000.
        assertEquals(2, startLive.getIntExtra("room_type", 0));
        assertEquals(960, startLive.getIntExtra("start_live_param_high_px", 0));
        assertEquals(400, startLive.getIntExtra("start_live_param_bitrate_min", 0));
        assertEquals(1000, startLive.getIntExtra("start_live_param_bitrate_max", 0));

        // The next request to this path fails; the 2100 ms that follow take the clock past the tap
        // guard again before the click.
        AppServer.store().failNext("/live/anchor/check");
        AppHarness.run(2100);
        start.performClick();
        assertTrue(AppHarness.loopUntil(() -> live.getString(R.string.fail_to_net).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Waits up to 5000 ms for the next started activity and fails the test on timeout instead of
     * returning null.
     */
    private static Intent waitForStart() {
        Intent next = AppHarness.awaitStarted(5000);
        assertNotNull(next);
        return next;
    }
}
