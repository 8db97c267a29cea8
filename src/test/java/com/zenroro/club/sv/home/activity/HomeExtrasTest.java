/*
 * Opens HomeActivity for a saved session with different Intent extras and checks two things: which
 * tab ends up selected, and which activity the home screen starts next. open() starts the app,
 * launches home and lets the loop run for a moment. assertTab checks every tab in the bar, so
 * exactly one must be selected. A single test runs all the cases in order against one server, and
 * each case reads the activity that its own open() caused to be started.
 */
package com.zenroro.club.sv.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A logged-in user's home screen shows its tab bar and opens what its callers' extras name:
 * "tab" (NimLoginCallback, a key or an index), and the "notification_extra_bundle" that a push
 * builds (GetuiIntentService, ChatRoomInfoCallback) for types 2, 3 and 4.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeExtrasTest {
    /**
     * The tab buttons in bar order, so a tab index counts from 0 within this array.
     */
    private static final int[] TABS = {R.id.home_tab_newlike, R.id.home_tab_live, R.id.home_tab_message, R.id.home_tab_my};

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * setClass only fills in the component and keeps any extras the caller already put on the
     * Intent; the 200 ms wait (its condition is never true) gives the screen time to apply them.
     */
    private static Activity open(Intent intent) {
        intent.setClass(AppHarness.startApp(), HomeActivity.class);
        Activity home = AppHarness.launch(HomeActivity.class, intent);
        AppHarness.waitFor(() -> false, 200);
        return home;
    }

    /**
     * Wraps a push-style bundle under the "notification_extra_bundle" extra, the key that home
     * reads it from.
     */
    private static Activity open(Bundle notification) {
        return open(new Intent().putExtra("notification_extra_bundle", notification));
    }

    /**
     * The resource entry name is the assertion message, so a failure shows which tab was wrong;
     * every tab other than the selected one has to be unselected.
     */
    private static void assertTab(Activity home, int selected) {
        for (int id : TABS) {
            assertEquals(home.getResources().getResourceEntryName(id), id == selected, home.findViewById(id).isSelected());
        }
    }

    @Test
    public void extrasOpenWhatTheyName() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000021");

        // With no extras, the bar is visible and the first tab (newlike) is selected.
        Activity home = open(new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_tab_bar).getVisibility());
        assertTab(home, R.id.home_tab_newlike);

        // "tab" accepts a key: "live" selects the live tab.
        assertTab(open(new Intent().putExtra("tab", "live")), R.id.home_tab_live);
        // "tab" also accepts an index: "3" is the fourth entry of TABS, the "my" tab.
        assertTab(open(new Intent().putExtra("tab", "3")), R.id.home_tab_my);

        // Type 2 as a push builds it for a chat: the message tab, and the chat over it.
        Bundle chat = new Bundle();
        chat.putInt("notification_type", 2);
        chat.putString("notification_im_nickname", "小红");
        chat.putString("notification_target", "100002");
        // Type 2 selects the message tab, then starts P2PMessageActivity with notification_target
        // as the "account" extra and the nickname as the "title" extra.
        assertTab(open(chat), R.id.home_tab_message);
        Intent chatIntent = AppHarness.nextStarted();
        assertEquals(P2PMessageActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals("100002", chatIntent.getStringExtra("account"));
        assertEquals("小红", chatIntent.getStringExtra("title"));

        // Type 3: the room that ChatRoomInfoCallback looked up.
        HallMasterData room = new HallMasterData();
        // Type 3 carries a HallMasterData inside "hall_master_bundle"; the player it opens
        // receives that same bundle key, holding room 100002 and chat room 38220002, and stays
        // open.
        room.setRoomid(100002);
        room.setChatRoomid("38220002");
        Bundle roomBundle = new Bundle();
        roomBundle.putSerializable("hall_master_data", room);
        Bundle live = new Bundle();
        live.putInt("notification_type", 3);
        live.putBundle("hall_master_bundle", roomBundle);
        open(live);
        Activity player = AppHarness.follow(1000);
        assertTrue(player instanceof RoomPlayerNewActivity);
        HallMasterData sent = (HallMasterData) player.getIntent().getBundleExtra("hall_master_bundle").getSerializable("hall_master_data");
        assertEquals(100002, sent.getRoomid());
        assertEquals("38220002", sent.getChatRoomid());
        assertFalse(player.isFinishing());

        // Type 4: a web page with its title.
        Bundle web = new Bundle();
        // Type 4 opens BannerWebViewActivity with the URL under the "hall_master_data" extra and
        // shows notification_webview_title as the top title.
        web.putInt("notification_type", 4);
        web.putString("notification_webview_title", "活动");
        web.putString("notification_target", "http://127.0.0.1/event");
        open(web);
        Activity page = AppHarness.follow(1000);
        assertTrue(page instanceof BannerWebViewActivity);
        assertEquals("http://127.0.0.1/event", page.getIntent().getStringExtra("hall_master_data"));
        assertEquals("活动", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
    }
}
