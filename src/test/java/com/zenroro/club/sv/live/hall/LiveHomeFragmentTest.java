/*
 * Opens the live tab for a user of sex 2 who follows room 100002, then walks its parts in order.
 * It checks the search and ranking buttons, the hall's first cell, and the follow page with its
 * guessed-room footer. It then visits the nearby page after accepting the position dialog, and
 * finally the new-rooms page. The field live is set once by the test and read by tap and grid, so
 * both helpers need the tab opened first.
 */
package com.zenroro.club.sv.live.hall;

import static com.zenroro.club.sv.AppHarness.row;
import static com.zenroro.club.sv.AppHarness.rows;
import static com.zenroro.club.sv.live.hall.LiveTabHarness.page;
import static com.zenroro.club.sv.live.hall.LiveTabHarness.pager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.PositionDialog;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshSmoothGridView;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothGridView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/**
 * The 直播 tab's tabs, search, ranking and start button (a girl's, on the hall only);
 * the follow, nearby and new pages; a room cell opens the room, an offline one the profile.
 * data.json: 小鹿 (100002) and 月亮 (100004) are live, 星星 (100005) is not.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveHomeFragmentTest {
    /**
     * Set by the test before tap or grid runs; both dereference it.
     */
    private LiveHomeFragment live;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Finds the id in the fragment's root view and clicks it; an id missing from that view throws
     * a NullPointerException.
     */
    private void tap(int id) {
        live.getView().findViewById(id).performClick();
    }

    /** The footer of a follow or nearby grid (the empty notice and the guessed rooms). */
    private static View footer(SmoothGridView grid) {
        // The footer is the adapter item at count minus 2, built fresh with no convertView; with a
        // count of 3, for example, that is item 1.
        return grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid);
    }

    private SmoothGridView grid(int page, int id) {
        // Unwraps the pull-to-refresh wrapper on the given pager page to the grid it holds.
        return ((PullToRefreshSmoothGridView) page(live, page).findViewById(id)).getRefreshableView();
    }

    @Test
    public void tabsPagesAndRoomCells() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.newUser("13800001202");
        // Following 100002 before the tab opens means the follow page's first load lists that
        // room.
        user.follows.add(100002);
        live = LiveTabHarness.open(user, 2);
        View startLive = live.getView().findViewById(R.id.home_open_live_img);
        // With sex 2 and the hall current, the start button is shown.
        assertEquals(View.VISIBLE, startLive.getVisibility());
        tap(R.id.home_search_btn);
        assertEquals(SearchUserActivity.class.getName(), AppHarness.nextStartedName());
        tap(R.id.home_ranking_btn);
        assertEquals(NewRankingListActivity.class.getName(), AppHarness.nextStartedName());

        LRecyclerView hall = page(live, 1).findViewById(R.id.live_hall_list);
        // The hall lists exactly the two live rooms, so the wait is for a count of 2.
        assertTrue(AppHarness.loopUntil(() -> rows(hall).getItemCount() == 2, 5000));
        row(hall, 0).findViewById(R.id.hall_list_item_img).performClick();
        Intent room = AppHarness.nextStarted();
        assertEquals(RoomPlayerNewActivity.class.getName(), room.getComponent().getClassName());
        // The room id travels in a bundle extra as a serialized HallMasterData; row 0 being 100002
        // fixes the hall's order for this data.
        assertEquals(100002, ((HallMasterData) room.getBundleExtra("hall_master_bundle").getSerializable("hall_master_data")).getRoomid());

        // Followed: 小鹿's room; guessed: 月亮's.
        tap(R.id.home_focus);
        assertEquals(0, pager(live).getCurrentItem());
        // Leaving the hall for the follow page hides the start button.
        assertEquals(View.GONE, startLive.getVisibility());
        SmoothGridView follow = grid(0, R.id.live_follow_grid);
        // One cell, the followed live room; the footer's recommend list then holds the single
        // other live room.
        assertTrue(AppHarness.loopUntil(() -> follow.getInnerAdapter().getCount() == 1, 5000));
        assertEquals(1, ((RecyclerView) footer(follow).findViewById(R.id.live_follow_bottom_recommend_list)).getAdapter().getItemCount());

        // The nearby page asked first with the position dialog; without a fix (and a city) the
        // empty notice and both live rooms as guesses.
        Dialog position = null;
        // The loop keeps the last PositionDialog shown. If none was shown, position stays null and
        // the click below throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PositionDialog) position = dialog;
        }
        position.findViewById(R.id.dialog_position_ok_btn).performClick();
        tap(R.id.home_nearby);
        SmoothGridView nearby = grid(2, R.id.live_nearby_grid);
        // footer builds a new view on every call, so each poll re-reads the current empty-notice
        // state.
        assertTrue(AppHarness.loopUntil(() -> footer(nearby).findViewById(R.id.live_follow_bottom_empty).getVisibility() == View.VISIBLE, 5000));
        assertEquals("你附近的主播尚未开播", ((TextView) footer(nearby).findViewById(R.id.live_follow_bottom_empty_tips)).getText().toString());
        // Both live rooms come back as guesses when no nearby room is found.
        assertEquals(2, ((RecyclerView) footer(nearby).findViewById(R.id.live_follow_bottom_recommend_list)).getAdapter().getItemCount());

        // New rooms, newest first: 星星's, not on air, opens her profile.
        tap(R.id.home_new);
        LRecyclerView newRooms = page(live, 3).findViewById(R.id.live_new_user_list);
        // Three rows: the two live rooms plus 100005's room, newest first, so row 0 is the room
        // not on air.
        assertTrue(AppHarness.loopUntil(() -> rows(newRooms).getItemCount() == 3, 5000));
        row(newRooms, 0).findViewById(R.id.live_new_item_img).performClick();
        Intent profile = AppHarness.nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The offline cell opens UserInfoActivity with touid set to the owner, 100005, instead of
        // the player.
        assertEquals(100005, profile.getIntExtra("touid", 0));
    }
}
