/*
 * Walks one session through each case in which submit on the video verification screen refuses or
 * fails, reusing the open, picture and video helpers of the main video test. Each step starts from
 * the state the one before it left. Cancelling the camera or the picker, and picking a
 * three-second video, leave that part empty, and submit then names the missing part in a toast.
 * Finally one failed picture upload keeps the approve state at -2 until a second submit goes
 * through.
 */
package com.zenroro.club.sv.videoauth.activity;

import static com.zenroro.club.sv.videoauth.activity.VideoAuthActivityTest.open;
import static com.zenroro.club.sv.videoauth.activity.VideoAuthActivityTest.pickVideo;
import static com.zenroro.club.sv.videoauth.activity.VideoAuthActivityTest.takePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * The video verification's mistakes: a cancelled camera or picker and a too short video leave the part missing, which
 * submit asks for; a picture upload the server failed is sent again on the next submit.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoAuthMistakesTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Taps a part and answers its started request with RESULT_CANCELED and no data, as a user
     * backing out of the camera or picker would.
     */
    private static void cancel(VideoAuthActivity auth, int part) {
        auth.findViewById(part).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(auth).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * The toast is read right after the click, with no wait, so the missing-part check has to run
     * within the click itself.
     */
    private static void submitAsks(VideoAuthActivity auth, String toast) {
        auth.findViewById(R.id.video_auth_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPartsAndAFailedUpload() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800002805");
        VideoAuthActivity auth = open(user);
        cancel(auth, R.id.video_auth_upload_picture);
        submitAsks(auth, "请上传照片");
        takePicture(auth);
        cancel(auth, R.id.video_auth_upload_v);
        submitAsks(auth, "请上传视频");
        // 3000 ms falls below the five to eighteen seconds the toast names, so the pick is refused
        // and submit still asks for the video.
        pickVideo(auth, "short.mp4", 3000);
        assertEquals("请选择一段5~18秒的视频", ShadowToast.getTextOfLatestToast());
        submitAsks(auth, "请上传视频");

        pickVideo(auth, "me.mp4", 15000);
        // Only the next call to the photo upload path fails, so the second submit below reaches a
        // working server.
        AppServer.store().failNext("/photo/upload_photo");
        auth.findViewById(R.id.video_auth_btn).performClick();
        assertTrue(AppHarness.loopUntil(() -> "服务暂不可用".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(-2, user.approve);
        auth.findViewById(R.id.video_auth_btn).performClick();
        assertTrue(AppHarness.loopUntil(() -> user.approve == 0, 10000));
        assertNotNull(AppHarness.started(VideoAuthResultActivity.class));
    }
}
