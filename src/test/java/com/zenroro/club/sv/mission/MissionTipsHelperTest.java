/*
 * Calls MissionTipsHelper.requestMission three times over one running home screen, using the same
 * WeakReference each time, and checks each outcome. The order matters: the first call runs with
 * the permissions not granted, so they are requested and then denied by hand; the second runs
 * after they are granted; the third runs after the stored user is frozen, so the server refuses.
 */
package com.zenroro.club.sv.mission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.mission.activity.MissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

import server.AppServer;
import server.Store;

/**
 * MissionTipsHelper.requestMission (nothing calls it in the code; called here over the home
 * screen): /social/mission/ gives the tips; refused camera and microphone bring the settings
 * dialog, granted ones open MissionActivity with the tips; result -3 shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionTipsHelperTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void tipsOpenMissionOnlyWithPermissionsAndRefusalShowsMessage() throws Exception {
        AppHarness.startServer();
        Store.User me = AppHarness.saveSession("13800000051");
        Activity home = AppHarness.launch(HomeActivity.class, new Intent());
        // Lets the home screen's startup work run for 500 ms, then forgets what it started, so
        // nextStarted below returns only launches caused by requestMission.
        AppHarness.run(500);
        AppHarness.clearStarted();
        // The helper takes only a weak reference; the local variable home keeps the activity
        // reachable for all three calls.
        WeakReference<Context> ref = new WeakReference<>(home);

        MissionTipsHelper.requestMission(ref);
        // The permission request comes after the server answers, so the test polls for it for up
        // to 5000 ms.
        assertTrue(AppHarness.waitFor(() -> shadowOf(home).getLastRequestedPermission() != null, 5000));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // Robolectric does not answer permission requests by itself, so a denial of both is
        // delivered to the activity here.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A condition that is never true makes waitFor simply run the loopers for 100 ms, letting
        // the denial be handled.
        AppHarness.waitFor(() -> false, 100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Drains every recorded start and requires none of them to name a component, so no
        // activity, MissionActivity included, was opened after the denial.
        for (Intent next; (next = AppHarness.nextStarted()) != null; ) assertNull(next.getComponent());

        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MissionTipsHelper.requestMission(ref);
        // A one-element array lets the lambda store the intent it found for the assertions that
        // follow.
        Intent[] mission = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> (mission[0] = AppHarness.nextStarted()) != null, 5000));
        assertEquals(MissionActivity.class.getName(), mission[0].getComponent().getClassName());
        // The tips served by the server arrive as a three-element string array extra.
        assertEquals(3, mission[0].getStringArrayExtra("tips_content").length);
        assertTrue(mission[0].getStringExtra("tips_chatting").contains("位蜜友在线"));

        // Changing the server-side user record makes the next request answer with a refusal; its
        // message shows in a CommonDialog, and nothing is started.
        me.frozen = true;
        MissionTipsHelper.requestMission(ref);
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 5000));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.describe(refused).contains("账号已被冻结"));
        assertNull(AppHarness.nextStarted());
    }
}
