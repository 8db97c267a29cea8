/*
 * Walks the notification settings reached from 我的 through 设置, and then the noble settings screen
 * opened by its Intent, against the test server. For each switch it checks the request posted and
 * the pref written afterwards, waiting because the pref changes only after the server's answer.
 * The steps share one user and one prefs file and must run in order. The failed request relies on
 * setting_stranger already being true. The noble part first meets the refusal, then sets the
 * user's noble flag in place and tries again.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * From 我的's 设置 (the noble page by its Intent): each notification switch posts
 * /pushsetting/set (type, status 0 on / 1 off) and sticks in the prefs only once the server took it;
 * the live-start reminder lists the followed hosts while it is on; the noble switches need a noble
 * (result 23: the upgrade dialog to /event/royal).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotifySettingsTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Every settings row holds its switch image under the same id, so the click goes to that image
     * inside the given row.
     */
    private static void tapSwitch(Activity activity, int row) {
        activity.findViewById(row).findViewById(R.id.my_item_right_img).performClick();
    }

    /**
     * Polls the most recent /pushsetting/set request until both fields match. Null means no such
     * request has been made yet, and only the latest request counts.
     */
    private static boolean posted(String type, String status) {
        return AppHarness.waitFor(() -> {
            Map<String, String> last = AppServer.store().lastRequest("/pushsetting/set");
            return last != null && type.equals(last.get("type")) && status.equals(last.get("status"));
        }, 5000);
    }

    @Test
    public void switchesPostAndStickNobleOnesNeedANoble() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001901");
        // Following user 100002 gives the live-start reminder list a host to show, whose name 小鹿
        // is checked later.
        user.follows.add(100002);
        SharedPreferences prefs = AppHarness.startApp().getSharedPreferences("file_settings", Context.MODE_PRIVATE);
        Activity pn = MyTab.settingsRow(user, R.id.settings_msg_notify);
        assertTrue(pn instanceof PnSettingsActivity);

        tapSwitch(pn, R.id.settings_stranger);
        // Turning the stranger switch on posts type 2 with status 0; the pref turns true once the
        // answer arrives.
        assertTrue(posted("2", "0"));
        assertTrue(AppHarness.waitFor(() -> prefs.getBoolean("setting_stranger", false), 5000));
        tapSwitch(pn, R.id.chat_settings_black);
        // The preview switch posts type 1 with status 0 and stores setting_preview.
        assertTrue(posted("1", "0"));
        assertTrue(AppHarness.waitFor(() -> prefs.getBoolean("setting_preview", false), 5000));

        // A failed request leaves the stored value as it was.
        AppServer.store().failNext("/pushsetting/set");
        tapSwitch(pn, R.id.settings_stranger);
        // The failed post shows the network toast.
        assertTrue(AppHarness.waitFor(() -> pn.getString(R.string.fail_to_net).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The value is still true from the first tap.
        assertTrue(prefs.getBoolean("setting_stranger", false));

        // Personalised recommendation is local.
        tapSwitch(pn, R.id.settings_gexinghuatuij);
        // Read without waiting, because the value is written during the click itself.
        assertFalse(prefs.getBoolean("setting_gxh", true));

        pn.findViewById(R.id.settings_beginremind).performClick();
        Activity remind = AppHarness.follow(1000);
        assertTrue(remind instanceof BeginRemindActivity);
        ListView list = remind.findViewById(R.id.begin_list);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null, 5000));
        // With the reminder off, the list is hidden even though its adapter is already set.
        assertEquals(View.GONE, list.getVisibility());
        tapSwitch(remind, R.id.beginremind_set);
        // The list shows as soon as the switch is tapped, while the pref waits for the server's
        // answer below.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(AppHarness.describe(list.getAdapter().getView(0, null, list)).contains("小鹿"));
        assertTrue(AppHarness.waitFor(() -> prefs.getBoolean("setting_begin", false), 5000));
        // The reminder's switch posts type 6 with status 0.
        assertEquals("0", AppServer.store().lastRequest("/pushsetting/set").get("status"));
        assertEquals("6", AppServer.store().lastRequest("/pushsetting/set").get("type"));

        Activity noble = AppHarness.launch(NobleSettingActivity.class, new Intent());

        noble.findViewById(R.id.setting_Invisible).performClick();
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.describe(upgrade).contains("开通贵族后才能使用该功能"));
        // The refused switch writes nothing, so the flag stays at its default of false.
        assertFalse(prefs.getBoolean("showInvisible_Flag", false));
        // In the upgrade dialog it is the negative button that leads to the upgrade page.
        upgrade.findViewById(R.id.dialog_negative_button).performClick();
        Activity royal = AppHarness.follow(1000);
        assertTrue(royal instanceof BannerWebViewActivity);
        // The page's address travels in the hall_master_data extra.
        assertTrue(royal.getIntent().getStringExtra("hall_master_data").endsWith("/event/royal"));

        // Set in place, so the server treats the user as a noble for the next request.
        user.noble = true;
        noble.findViewById(R.id.setting_sterious).performClick();
        // The mysterious-visit switch posts type 16 with status 0 and then stores its flag.
        assertTrue(posted("16", "0"));
        assertTrue(AppHarness.waitFor(() -> prefs.getBoolean("showSterious_Flag", false), 5000));
        // A noble's switch starts no further screen.
        assertNull(AppHarness.nextStarted());
    }
}
