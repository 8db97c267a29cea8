/*
 * Runs the publish flow without a real-name check. Server refusals must lead either to the check
 * screen or to an under-review dialog, and the tips dialog's automatic display must stop on the
 * third visit. The picking and publishing helpers of SweetCirclePublicActivityTest drive each
 * step. Both attempts reuse one Intent, and the server store holds the user's state between them.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenroro.club.sv.sweetcircle.activity.SweetCirclePublicActivityTest.dialogText;
import static com.zenroro.club.sv.sweetcircle.activity.SweetCirclePublicActivityTest.pick;
import static com.zenroro.club.sv.sweetcircle.activity.SweetCirclePublicActivityTest.pickPictures;
import static com.zenroro.club.sv.sweetcircle.activity.SweetCirclePublicActivityTest.publish;

import android.app.Dialog;
import android.content.Intent;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleTipsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/**
 * Without the real-name check: publishing is refused, -10009 leads to the check and -10050
 * (this time a trimmed video) says it is under review. The recommendation rules show by themselves on the first two visits only.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCircleRealNameGateTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void publishingNeedsTheRealNameCheck() throws Exception {
        // Unlike the publish test, this test does not mark the user verified.
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001803");
        AppHarness.installGallery("*/*");
        Intent intent = new Intent(AppHarness.startApp(), SweetCirclePublicActivity.class);
        SweetCirclePublicActivity screen = AppHarness.launch(SweetCirclePublicActivity.class, intent);
        // Closes the tips dialog that opens on the first visit, before any media is picked.
        ShadowDialog.getLatestDialog().dismiss();
        pickPictures(screen, "c.jpg");
        // No dialog may exist yet when the condition is first checked, so it tests for null before
        // reading the text.
        publish(screen, "你好", () -> ShadowDialog.getLatestDialog() != null && dialogText().contains("实名认证后"));
        // Confirming the prompt must start NewRealNameActivity and close the publish screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(NewRealNameActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Puts the real-name check into review, so the second attempt gets the under-review answer
        // instead of the prompt.
        AppServer.store().setRealnameReview(user.uid, true);
        // The second visit still shows the tips dialog by itself.
        SweetCirclePublicActivity second = AppHarness.launch(SweetCirclePublicActivity.class, intent);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof SweetCircleTipsDialog);
        tips.dismiss();
        // This time a video: it goes through the trimming screen first.
        pick(second, "video/mp4", "e.mp4");
        // A video pick starts the trimming screen for a result, and its result code and Intent are
        // handed back to the publish screen by hand.
        Intent trim = shadowOf(second).getNextStartedActivityForResult().intent;
        VideoTrimActivity trimmer = AppHarness.launch(VideoTrimActivity.class, trim);
        trimmer.findViewById(R.id.video_trim_ok).performClick();
        shadowOf(second).receiveResult(trim, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
        // The under-review dialog must leave the screen open. The request still reaches
        // /feed/dynamic/add with type video and an uploaded path.
        publish(second, "你好", () -> dialogText().contains("正在审核中"));
        assertFalse(second.isFinishing());
        assertEquals("video", AppServer.store().lastRequest("/feed/dynamic/add").get("type"));
        assertTrue(AppServer.store().lastRequest("/feed/dynamic/add").get("video").startsWith("/uploads/"));

        // From the third visit on, the rules no longer show by themselves.
        Dialog last = ShadowDialog.getLatestDialog();
        AppHarness.launch(SweetCirclePublicActivity.class, intent);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
