/*
 * Drives the real-name screen through the app's own start path. With the server requiring the
 * check, the start screen leads to Home, which opens the real-name screen. The static helpers are
 * shared with the mistakes test: openGate builds that state, faceCheckFails runs the live-face
 * screen to its camera error and hands back its result, type fills the form, and pickPhoto answers
 * a gallery request with a JPEG. The test submits a manual review, checks what the server stored,
 * then marks the review passed and checks that the screen shows the verified data locked.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;
import server.Store;

/**
 * The real-name check. The live-face check cannot pass on this device, so the user
 * takes the manual review: name, ID number and both sides of the ID card from the gallery go to the
 * server, the screen then says the review is under way, and shows the verified data once it passed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewRealNameActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Starts the server and the app itself, so a test calls it once, before anything else.
     */
    static NewRealNameActivity openGate(String phone) throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession(phone);
        AppServer.store().setRealnameRequired(true);
        // The permissions are granted before launch, so the screen finds them already held.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // follow returns each next activity started: first Home, then the real-name screen that
        // Home opened.
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        assertTrue(AppHarness.follow(5000) instanceof HomeActivity);
        NewRealNameActivity gate = (NewRealNameActivity) AppHarness.follow(5000);
        // Waits for the hint of the screen's first state, so the helpers begin on a loaded screen.
        assertTrue(AppHarness.loopUntil(() -> hint(gate).startsWith("3秒即可通过真人认证"), 5000));
        return gate;
    }

    static String hint(Activity gate) {
        View panel = gate.findViewById(R.id.ll_hint);
        // An empty string stands for a hidden panel, so startsWith checks on it simply fail while
        // the panel is hidden.
        return panel.getVisibility() == View.VISIBLE ? ((TextView) gate.findViewById(R.id.tv_hint)).getText().toString() : "";
    }

    /** Taps 立即认证 and the live-face screen it opens fails (no camera); the user picks manual review or retry. */
    static void faceCheckFails(NewRealNameActivity gate, boolean manual) {
        gate.findViewById(R.id.btn_to_auth).performClick();
        // The live-face screen is started for a result, so its outcome has to come back through
        // receiveResult below.
        ShadowActivity.IntentForResult face = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(AliveDetectorActivity.class.getName(), face.intent.getComponent().getClassName());
        AliveDetectorActivity detector = AppHarness.launch(AliveDetectorActivity.class, face.intent);
        // The camera cannot open in the test environment, so the detector shows its error dialog;
        // describe turns the dialog's views into text for the match.
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHarness.describe(ShadowDialog.getLatestDialog()).contains("无法打开摄像头"), 5000));
        Dialog failed = ShadowDialog.getLatestDialog();
        // The manual flag picks the button: negative for manual review, positive for retry.
        failed.findViewById(manual ? R.id.dialog_negative_button : R.id.dialog_positive_button).performClick();
        assertTrue(detector.isFinishing());
        // The detector was launched apart from the gate, so its result code and intent are handed
        // to the gate here.
        shadowOf(gate).receiveResult(face.intent, shadowOf(detector).getResultCode(), shadowOf(detector).getResultIntent());
    }

    /**
     * Sets all three fields on each call, so a test can blank one of them by passing an empty
     * string.
     */
    static void type(Activity gate, String phone, String name, String idNumber) {
        ((EditText) gate.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) gate.findViewById(R.id.et_name)).setText(name);
        ((EditText) gate.findViewById(R.id.et_code_id)).setText(idNumber);
    }

    /** Taps a side of the ID card and hands back a photo from the gallery. */
    static void pickPhoto(NewRealNameActivity gate, int side, String name) throws Exception {
        // side is the view id of the card side to tap.
        gate.findViewById(side).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The JPEG is written to the cache directory and returned as a file Uri, so the screen
        // reads a real 960 by 600 image.
        File photo = new File(gate.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gate).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void manualReviewFromTheGate() throws Exception {
        NewRealNameActivity gate = openGate("13800002802");
        Store.User user = AppServer.store().userByPhone("13800002802");
        // Manual review turns the form's button into the submit-for-review action.
        faceCheckFails(gate, true);
        assertEquals("提交审核", ((TextView) gate.findViewById(R.id.btn_realname_to_auth)).getText().toString());
        type(gate, "13800002802", "王小明", "11010519491231002X");
        // The gallery is installed before the picks, because pickPhoto expects the screen to start
        // a GET_CONTENT request.
        AppHarness.installGallery("image/*");
        pickPhoto(gate, R.id.iv_hold_img, "front.jpg");
        pickPhoto(gate, R.id.iv_hold_img_siz, "back.jpg");
        gate.findViewById(R.id.btn_realname_to_auth).performClick();
        assertTrue(AppHarness.loopUntil(() -> hint(gate).startsWith("实名认证已提交审核"), 10000));
        // The server's user record shows the submission: review flag set, name and number stored,
        // and both card images present.
        assertTrue(user.realnameReview);
        assertEquals("王小明", user.realname);
        assertEquals("11010519491231002X", user.cardNum);
        assertNotNull(user.idCards[0]);
        assertNotNull(user.idCards[1]);

        // The review passed: 查询审核结果 shows the verified data, and the screen may be left now.
        AppServer.store().setRealnameReview(user.uid, false);
        // The test plays the reviewer on the server side; no screen action is involved.
        AppServer.store().setVerified(user.uid, true);
        // The same button now queries the review result.
        gate.findViewById(R.id.btn_to_auth).performClick();
        assertTrue(AppHarness.loopUntil(() -> gate.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE, 5000));
        assertEquals("王小明", ((EditText) gate.findViewById(R.id.et_name)).getText().toString());
        // The verified ID number can no longer be edited, and the back button shows, so the user
        // may leave.
        assertFalse(gate.findViewById(R.id.et_code_id).isFocusable());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.top_back).getVisibility());
    }
}
