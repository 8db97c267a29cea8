/*
 * Checks the moments page of a profile for a friend, a non-friend and the user himself, in one
 * test against a logged-in user built by SweetCircleHarness. A friend's moments load with the
 * friend's uid as tuid, and more comments opens the detail view. A live poster's avatar opens the
 * room. A non-friend shows the friends-only panel until the viewer becomes a sweet friend. The
 * user's own page shows the empty text, then pages its moments ten at a time. openMoments launches
 * the profile and switches to its moments tab; loaded waits until the list is visible with a given
 * row count.
 */
package com.zenroro.club.sv.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.sweetcircle.SweetCircleHarness;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;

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
 * A profile's moments page lists a friend's moments (/feed/dynamic/fuserlist); its
 * "more comments" opens the moment with all its lines, and a live poster's avatar his room. A user
 * who is no friend shows the friends-only panel until the viewer becomes his sweet friend; one's own
 * page without moments asks for the first, and with more than a page adds the next below.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCircleFragmentTest {
    /**
     * Each test starts its own server, so it is stopped after every test.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** A profile as the feed's avatar opens it, on its moments page. */
    private static Activity openMoments(int uid) {
        Intent intent = new Intent(AppHarness.startApp(), UserInfoActivity.class).putExtra("touid", uid);
        UserInfoActivity profile = AppHarness.launch(UserInfoActivity.class, intent);
        View tab = profile.findViewById(R.id.userinfo_tab_dynamic);
        // The tab is tapped only once the profile's scroll view exists, that is, once the profile
        // has loaded; the 200 ms run lets the tab switch take place.
        assertTrue(AppHarness.waitFor(() -> profile.findViewById(R.id.activity_userinfo_scrollview) != null, 5000));
        tab.performClick();
        AppHarness.run(200);
        return profile;
    }

    private static LRecyclerView loaded(Activity profile, int rows) {
        LRecyclerView list = profile.findViewById(R.id.activity_userinfo_recyclerview);
        // Waiting for both visibility and count means the list is returned only after its request
        // was answered with exactly that many rows.
        assertTrue(AppHarness.waitFor(() -> list.getVisibility() == View.VISIBLE && AppHarness.rows(list).getItemCount() == rows, 5000));
        return list;
    }

    @Test
    public void profileMomentsPageForFriendsOthersAndSelf() throws Exception {
        Store.User user = SweetCircleHarness.startLoggedIn("13800001806");
        // The coins and the follows are set on the server's records before any screen loads, so
        // the first request already sees them.
        user.coins = 100;
        user.follows.add(100002);
        // Follows in both directions make 100002 a friend whose moments are listed.
        AppServer.store().user(100002).follows.add(user.uid);

        LRecyclerView list = loaded(openMoments(100002), 1);
        // The list request carries the profile owner's uid as tuid.
        assertEquals("100002", AppServer.store().lastRequest("/feed/dynamic/fuserlist").get("tuid"));
        View row = AppHarness.row(list, 0);
        assertTrue(AppHarness.describe(row).contains("今晚十点电台见～"));
        row.findViewById(R.id.sweet_circle_item_more_comment).performClick();
        Intent more = AppHarness.nextStarted();
        // More comments opens the list screen in detail mode.
        assertTrue(more.getBooleanExtra("isDetail", false));
        SweetCircleListActivity detail = AppHarness.launch(SweetCircleListActivity.class, more);
        LRecyclerView one = detail.findViewById(R.id.sweet_circle_list_recyclerview);
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(one).getItemCount() == 1, 5000));
        String all = AppHarness.describe(AppHarness.row(one, 0));
        // The row's text is passed as the failure message, so a failing check prints what the row
        // actually held.
        assertTrue(all, all.contains("阿杰:  送Ta“玫瑰”X2") && all.contains("晴天:  送Ta“爱心”X1"));
        // In the detail view, every comment line is shown and the more comments link is hidden.
        assertEquals(View.GONE, AppHarness.row(one, 0).findViewById(R.id.sweet_circle_item_more_comment).getVisibility());

        // 小鹿 is live: her avatar enters her room.
        AppHarness.row(list, 0).findViewById(R.id.sweet_circle_item_avatar).performClick();
        Intent room = AppHarness.awaitStarted(5000);
        assertNotNull(room);
        assertEquals(RoomPlayerNewActivity.class.getName(), room.getComponent().getClassName());
        // The room data travels in the hall_master_bundle bundle under hall_master_data, and its
        // room id is the poster's uid.
        HallMasterData data = (HallMasterData) room.getBundleExtra("hall_master_bundle").getSerializable("hall_master_data");
        assertEquals(100002, data.getRoomid());

        // 月亮 is no friend: her moments show once the viewer is her sweet friend.
        Activity other = openMoments(100004);
        assertTrue(AppHarness.waitFor(() -> other.findViewById(R.id.activity_userinfo_forbidden_layout).getVisibility() == View.VISIBLE, 5000));
        other.findViewById(R.id.activity_userinfo_sweet_btn).performClick();
        // The dialog's confirm button makes the viewer a sweet friend, and the success toast
        // follows a server reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_text).performClick();
        assertTrue(AppHarness.waitFor(() -> "恭喜你成为Ta的蜜友".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Once she is a sweet friend, the same page loads her one moment in place of the panel.
        assertTrue(AppHarness.describe(AppHarness.row(loaded(other, 1), 0)).contains("周末去爬山，风景真好"));

        Activity own = openMoments(user.uid);
        TextView empty = own.findViewById(R.id.activity_userinfo_empty_text);
        // With no moments of his own, the empty text is shown instead of the list.
        assertTrue(AppHarness.waitFor(() -> empty.isShown(), 5000));
        assertEquals("发布你的第一条动态，让大家快速认识你吧～", empty.getText().toString());

        // eleven of his own: the second page's moment is added below the first ten
        for (int i = 1; i <= 11; i++) {
            AppServer.store().addMoment(user.uid, "第" + i + "条");
        }
        LRecyclerView mine = loaded(openMoments(user.uid), 10);
        // The counter is held in a one-element array so the anonymous observer can add to it.
        int[] inserted = {0};
        mine.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only inserts that start at adapter position 11 are counted, so the check below
                // demands exactly one item added after the first page.
                inserted[0] += positionStart == 11 ? itemCount : 0;
            }
        });
        // Scrolling past the end and then reporting an idle state by hand is what starts the load
        // of the next page.
        mine.scrollToPosition(AppHarness.rows(mine).getItemCount() + 1);
        AppHarness.run(100);
        mine.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(mine).getItemCount() == 11, 5000));
        assertEquals(1, inserted[0]);
        // Moments come newest first, so the first one added ends up last, on the second page.
        assertTrue(AppHarness.describe(AppHarness.row(mine, 10)).contains("第1条"));
    }
}
