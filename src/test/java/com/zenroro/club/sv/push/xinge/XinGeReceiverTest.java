/*
 * One test walks through a registration and then seven pass-through messages, each sent by push().
 * push() builds the message JSON with a title that no earlier call used, waits for the
 * notification with that title, fires its content intent and returns the next started activity, so
 * results can be checked one by one. Before the last two calls, the process list in the
 * ActivityManager shadow is replaced, and the later call checks the launcher intent. The static
 * counter sent ties the calls together.
 */
package com.zenroro.club.sv.push.xinge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.acitivity.EmptyActivity;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import server.AppServer;
import server.Store;

/**
 * The Tencent push service's broadcasts reach XinGeReceiver through the manifest. A
 * registration binds the logged-in account; a pass-through message of each type shows its
 * notification with the intent the code builds (type 3 after /live/room/user_chatroom_info), and
 * tapping it opens that, also while the process runs in the background; with the process gone
 * the launcher intent carries the push's bundle.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class XinGeReceiverTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void registrationBindsAndEachMessageTypeNotifies() throws Exception {
        AppHarness.startServer();
        // The saved user's uid, turned into a String, is the account the registration must bind.
        Store.User me = AppHarness.saveSession("13800000041");
        Application app = AppHarness.startApp();

        // setPackage keeps the broadcast to this app's receivers, as the manifest routes it.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_REGISTER).setPackage(AppHarness.PACKAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "xg-token"));
        assertTrue(AppHarness.waitFor(() -> ("" + me.uid).equals(XGPushManager.getAccount()), 2000));

        // Type 1 with an empty target opens EmptyActivity.
        assertEquals(EmptyActivity.class.getName(), push(app, 1, "").getComponent().getClassName());
        // Type 2 with a target opens the P2P chat with that account; with an empty target it opens
        // home with the message flag in its bundle.
        Intent chat = push(app, 2, "100002");
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100002", chat.getStringExtra("account"));
        Intent home = push(app, 2, "");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBundleExtra("notification_extra_bundle").getBoolean("notification_show_home_msg"));
        // Type 4 hands its target URL to the web screen under the "hall_master_data" extra.
        Intent web = push(app, 4, "http://127.0.0.1/act");
        assertEquals(BannerWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act", web.getStringExtra("hall_master_data"));

        // Type 3 treats its target as a room id, asks the server for that room and opens it with
        // the returned room name.
        Intent room = push(app, 3, "100002");
        assertEquals(RoomPlayerNewActivity.class.getName(), room.getComponent().getClassName());
        HallMasterData master = (HallMasterData) room.getBundleExtra("hall_master_bundle").getSerializable("hall_master_data");
        assertEquals("小鹿的深夜电台", master.getRoomname());
        assertEquals("100002", AppServer.store().lastRequest("/live/room/user_chatroom_info").get("roomid"));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A single process entry for this package with IMPORTANCE_CACHED makes the app count as
        // running in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = AppHarness.PACKAGE;
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(background));
        assertEquals(EmptyActivity.class.getName(), push(app, 1, "").getComponent().getClassName());

        // An empty process list stands for a process that is gone, so the tap goes to the launcher
        // with the push's bundle.
        shadowOf(am).setProcesses(Collections.emptyList());
        Intent launcher = push(app, 3, "100002");
        Bundle extra = launcher.getBundleExtra("notification_extra_bundle");
        assertEquals(AppHarness.launcherIntent().getComponent(), launcher.getComponent());
        assertEquals(3, extra.getInt("notification_type"));
        assertEquals(100002, ((HallMasterData) extra.getBundle("hall_master_bundle").getSerializable("hall_master_data")).getRoomid());
    }

    /**
     * Shared across calls so each notification title is new; with the pre-increment the first
     * title is "标题1", the second "标题2".
     */
    private static int sent;

    /** Sends a pass-through message, waits for its notification, taps it and returns what that starts. */
    private static Intent push(Application app, int type, String target) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = "标题" + ++sent;
        // Built by concatenation, so a target must not contain a quote or a backslash, or the JSON
        // breaks.
        String json = "{\"type\":" + type + ",\"title\":\"" + title + "\",\"content\":\"内容\",\"data\":{\"target\":\"" + target + "\"}}";
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_MESSAGE).setPackage(AppHarness.PACKAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, json));
        // A one-slot array because the lambda can only capture effectively final locals; it ends
        // up holding the notification with this title.
        Notification[] shown = new Notification[1];
        assertTrue(AppHarness.waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // Matching by title skips the notifications that earlier calls left in the
                // manager.
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) shown[0] = n;
            }
            return shown[0] != null;
        }, 5000));
        // Sending the PendingIntent does what a tap would.
        shown[0].contentIntent.send();
        // Used only as a 50 ms pause for the started activity to be recorded; its result is
        // ignored.
        AppHarness.waitFor(() -> false, 50);
        return AppHarness.nextStarted();
    }
}
