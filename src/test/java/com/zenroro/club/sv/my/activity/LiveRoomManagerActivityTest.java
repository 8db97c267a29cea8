/*
 * Drives the room manager screen against the test server as user 100002, whose room record the
 * test reads back. It waits until both lists are loaded, removes the only admin, and unbans the
 * first chatter. It then clears the room's banned set on the server and unbans the next row again,
 * to check that a refused unban keeps the row on screen and shows the server's message. Every
 * action goes through act, which taps the row's action and then confirms it.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * The anchor 小鹿 manages her room: removes her admin, and lets a banned chatter speak
 * again; one who is no longer banned gets the server's answer and stays listed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveRoomManagerActivityTest {
    /**
     * Runs after each test, so each test starts its own server.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * The adapter may be null until the screen has loaded that list, which is why the launch wait
     * checks it for null.
     */
    private static ListAdapter rows(LiveRoomManagerActivity manager, int list) {
        return ((PullToRefreshListView) manager.findViewById(list)).getRefreshableView().getAdapter();
    }

    /** Taps a row's action and confirms it. */
    private static void act(LiveRoomManagerActivity manager, int list, int row) {
        // The row view comes from the adapter rather than from the screen, so the tap works even
        // if the list has not been laid out.
        View view = rows(manager, list).getView(row, null, null);
        view.findViewById(R.id.live_manage_item_action).performClick();
        // The action runs only after the positive button, so the latest dialog is taken to be the
        // one the tap just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void removesAdminAndUnbansChatter() throws Exception {
        AppHarness.startServer();
        // The session user has the same id as the room read next, so the screen manages that room
        // and the test can watch its collections change.
        AppHarness.saveSession(AppServer.store().user(100002));
        Store.Room room = AppServer.store().room(100002);
        LiveRoomManagerActivity manager = AppHarness.launch(LiveRoomManagerActivity.class,
                new Intent(AppHarness.startApp(), LiveRoomManagerActivity.class));
        // The chat list view is checked first because rows() dereferences the view it finds.
        assertTrue(AppHarness.loopUntil(() -> manager.findViewById(R.id.live_room_chat_listview) != null
                && rows(manager, R.id.live_room_manage_listview) != null && rows(manager, R.id.live_room_chat_listview) != null, 5000));
        // The first figure in the counter matches the single admin row checked on the next line.
        assertEquals("(1/5)", ((TextView) manager.findViewById(R.id.live_room_manager_list_num)).getText().toString());
        assertEquals(1, rows(manager, R.id.live_room_manage_listview).getCount());

        act(manager, R.id.live_room_manage_listview, 0);
        // Removal ends only after the server answers, so the count is polled before the room's
        // admins are checked.
        assertTrue(AppHarness.waitFor(() -> rows(manager, R.id.live_room_manage_listview).getCount() == 0, 5000));
        assertTrue(room.admins.isEmpty());
        // The empty view is looked up in the list's parent, so it is the manage page's own empty
        // view and not the chat page's.
        View managePage = (View) manager.findViewById(R.id.live_room_manage_listview).getParent();
        assertEquals(View.VISIBLE, managePage.findViewById(R.id.no_content_scrollview).getVisibility());

        // The later waits poll this same adapter, so they rely on the screen updating it in place.
        ListAdapter chat = rows(manager, R.id.live_room_chat_listview);
        assertEquals(2, chat.getCount());
        assertEquals("神秘人", ((TextView) chat.getView(1, null, null).findViewById(R.id.live_manage_item_name)).getText().toString());
        act(manager, R.id.live_room_chat_listview, 0);
        assertTrue(AppHarness.waitFor(() -> chat.getCount() == 1, 5000));
        assertEquals(1, room.banned.size());

        // The row stays on screen while the server no longer holds the user as banned, so the next
        // unban is refused.
        room.banned.clear();
        act(manager, R.id.live_room_chat_listview, 0);
        assertTrue(AppHarness.waitFor(() -> "该用户未被禁言".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused unban leaves the row in the list.
        assertEquals(1, chat.getCount());
    }
}
