package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.OptimizationDialog;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.my.view.DraggableSquareView;
import com.zenroro.club.sv.settings.activity.MyTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * The My tab's edit button opens the album editor. A slot
 * asks for the camera permission, takes the camera's picture, clips it, uploads it and shows it;
 * save sends the keys in slot order. The photo advice dialog shows on the first visit only.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditUserAlbumTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** The My tab's edit button opens the profile editor. */
    public static EditUserAlbumActivity tapEdit(HomeActivity home) {
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.my_edit) != null, 5000));
        home.findViewById(R.id.my_edit).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditUserAlbumActivity.class.getName(), intent.getComponent().getClassName());
        return AppHarness.launch(EditUserAlbumActivity.class, intent);
    }

    /** The My tab's edit button opens the profile editor, which shows the user's nickname once it has read his profile. */
    public static EditUserAlbumActivity openEdit(HomeActivity home, Store.User user) {
        EditUserAlbumActivity edit = tapEdit(home);
        TextView nickname = edit.findViewById(R.id.activity_userinfo_edit_nickname);
        assertTrue(AppHarness.waitFor(() -> user.nickname.contentEquals(nickname.getText()), 5000));
        return edit;
    }

    /** Whether the slot shows a photo rather than the empty slot's "add" image. */
    private static boolean showsPhoto(DraggableSquareView square, int slot) {
        ImageView image = (ImageView) square.getChildAt(slot);
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.album_slot_add;
    }

    @Test
    public void slotTakesPhotoFromCameraAndSaveKeepsSlotOrder() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001701");
        user.photos.add("/images/album_1.png");
        Application app = AppHarness.startApp();
        HomeActivity home = MyTab.open();
        EditUserAlbumActivity edit = tapEdit(home);

        Dialog advice = ShadowDialog.getLatestDialog();
        assertTrue(advice instanceof OptimizationDialog);
        advice.findViewById(R.id.dialog_intimacy_close).performClick();
        assertFalse(advice.isShowing());
        TextView nickname = edit.findViewById(R.id.activity_userinfo_edit_nickname);
        assertTrue(AppHarness.waitFor(() -> user.nickname.contentEquals(nickname.getText()), 5000));

        // The empty second slot: the camera, after the permission is asked and given.
        DraggableSquareView square = edit.findViewById(R.id.drag_square);
        square.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppHarness.waitFor(() -> false, 100);

        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        Intent clipIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        PhotoClipActivity clip = AppHarness.launch(PhotoClipActivity.class, clipIntent);
        clip.findViewById(R.id.photo_clip_confirm).performClick();
        shadowOf(edit).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertTrue(showsPhoto(square, 1));
        // the slot holds the server's key once the upload's answer is handled
        Map<Integer, String> keys = ReflectionHelpers.getField(edit, "photoKeys");
        assertTrue(AppHarness.waitFor(() -> keys.get(1) != null, 5000));

        edit.findViewById(R.id.yesbtn).performClick();
        assertTrue(AppHarness.waitFor(edit::isFinishing, 5000));
        assertEquals(2, user.photos.size());
        assertEquals("/images/album_1.png", user.photos.get(0));
        assertTrue(user.photos.get(1).startsWith("/uploads/"));

        // A second visit: no advice dialog, and the saved album fills the slots again.
        Dialog before = ShadowDialog.getLatestDialog();
        EditUserAlbumActivity again = tapEdit(home);
        assertTrue(before == ShadowDialog.getLatestDialog());
        DraggableSquareView slots = again.findViewById(R.id.drag_square);
        assertTrue(AppHarness.waitFor(() -> showsPhoto(slots, 1), 5000));
        assertTrue(showsPhoto(slots, 0));
        assertFalse(showsPhoto(slots, 2));
    }
}
