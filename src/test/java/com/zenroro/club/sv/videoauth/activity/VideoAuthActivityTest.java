package com.zenroro.club.sv.videoauth.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.settings.activity.MyTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import server.AppServer;
import server.Store;

/**
 * From 我的认证's 视频认证, the user takes a picture with the camera (then crops it) and picks a
 * video; submit uploads the picture to the server, the video to the cloud store with the token the
 * server gave, and sends both keys: the verification is then under review.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoAuthActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** A new user on 我的 taps 我的认证, then 视频认证: nothing sent yet, so the submit screen opens. */
    static VideoAuthActivity open(Store.User user) throws Exception {
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyTab.tapModule(MyTab.open(user.nickname), "我的认证");
        Activity verify = AppHarness.follow(1000);
        verify.findViewById(R.id.activity_verify_video).performClick();
        return (VideoAuthActivity) AppHarness.follow(5000);
    }

    /** Taps the picture: the camera app writes its photo where it was asked to, then the crop screen keeps the middle. */
    static void takePicture(VideoAuthActivity auth) throws Exception {
        auth.findViewById(R.id.video_auth_upload_picture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = auth.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult clip = shadowOf(auth).getNextStartedActivityForResult();
        PhotoClipActivity clipper = AppHarness.launch(PhotoClipActivity.class, clip.intent);
        clipper.findViewById(R.id.photo_clip_confirm).performClick();
        shadowOf(auth).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
    }

    /** Taps the video and the picker hands back a video of this length; returns its content. */
    static byte[] pickVideo(VideoAuthActivity auth, String name, int millis) throws Exception {
        auth.findViewById(R.id.video_auth_upload_v).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File video = new File(auth.getCacheDir(), name);
        byte[] content = new byte[20000];
        new java.util.Random(millis).nextBytes(content);
        Files.write(video.toPath(), content);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return content;
    }

    @Test
    public void submitsPictureAndVideo() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800002804");
        VideoAuthActivity auth = open(user);
        takePicture(auth);
        byte[] video = pickVideo(auth, "me.mp4", 12000);
        auth.findViewById(R.id.video_auth_btn).performClick();
        assertTrue(AppHarness.loopUntil(() -> user.approve == 0, 10000));
        assertEquals(0, AppHarness.started(VideoAuthResultActivity.class).getIntExtra("state", -2));
        assertTrue(user.approveImg.startsWith("/uploads/"));
        assertEquals("/uploads/" + AppServer.store().lastRequest("/live/approve/upload").get("video_url"), user.approveVideo);
        try (InputStream kept = new URL(AppServer.baseUrl() + user.approveVideo).openStream()) {
            assertArrayEquals(video, kept.readAllBytes());
        }
    }
}
