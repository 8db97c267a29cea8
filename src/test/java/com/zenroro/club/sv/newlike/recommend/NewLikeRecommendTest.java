/*
 * Runs one HomeActivity through the recommend tab against the local AppServer. Preferences, a
 * failing first request and a saved session are set before launch, so the first row shown must
 * come from the cached JSON. Paging, the header rows, each click and the location upload are then
 * checked through the rows counted, the server's recorded requests and the intents started. The
 * steps share one store and the home field, and their order matters: later clicks read rows and
 * dialogs that earlier steps left on screen.
 */
package com.zenroro.club.sv.newlike.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.PositionDialog;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.AppServer;

/**
 * The 推荐 tab of a man's home screen (NewLikeFragment's NewLikeRecommendFragment):
 * the list, the header's banner, "my" row and skill grids, the ranking button and the location upload.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewLikeRecommendTest {
    /**
     * Holds the first launched home screen only; the later relaunches are not stored, so tab()
     * keeps reading this activity's fragment.
     */
    private HomeActivity home;

    /**
     * JUnit runs this even after a failed assertion, so the server started inside the test is
     * always stopped.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Looks the fragment up on each call instead of keeping its View, so every helper sees the tab
     * as it is now.
     */
    private View tab() {
        return home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_NEWLIKE).getView();
    }

    /**
     * Counts data rows only: the LRecyclerView wraps its adapter in an LRecyclerViewAdapter that
     * also holds header and footer views, so the wrapped adapter's count is used; the plain header
     * grids are counted directly.
     */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter instanceof LRecyclerViewAdapter ? ((LRecyclerViewAdapter) adapter).getInnerAdapter().getItemCount() : adapter.getItemCount();
    }

    /**
     * Scrolls first because a RecyclerView binds holders only near the visible range; the wait
     * fails the test if the holder never appears, so the lookup below never reads a null holder.
     */
    private static View cell(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        assertTrue(AppHarness.loopUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Scrolls two past the last data row, into the footer, runs 100 ms for layout, then reports
     * the scroll idle so the list's load-more check runs.
     */
    private static void loadMore(LRecyclerView list) {
        list.scrollToPosition(rows(list) + 2);
        AppHarness.run(100);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Fails if nothing starts within 10 s; callers then check the component and extras of what did
     * start.
     */
    private static Intent started() {
        Intent next = AppHarness.awaitStarted(10000);
        assertNotNull(next);
        return next;
    }

    @Test
    public void recommendTab() throws Exception {
        // The cached page at once (the server's first answer fails), then page 1, 2 and the end.
        AppHarness.startServer();
        // One cached user, so one row below shows the cache was used while the server's answer
        // failed.
        AppHarness.writePreferences("file_settings", Collections.singletonMap("home_recommend_data", "[{\"uid\":100009,\"nickname\":\"安安\"}]"));
        AppServer.store().failNext("/v1-1/match/skill");
        AppHarness.saveSession(AppServer.store().user(100003));
        home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        LRecyclerView list = tab().findViewById(R.id.new_like_recommend_recycler_view);
        assertTrue(AppHarness.loopUntil(() -> !list.isRefreshing(), 5000));
        // Exactly one row: the cached user alone, with no row from the failed request.
        assertEquals(1, rows(list));

        // Asks page 1 again, which now succeeds with 6 rows; the cache preference is rewritten
        // with that page, hence the check for "糖糖".
        list.forceToRefresh();
        assertTrue(AppHarness.loopUntil(() -> rows(list) == 6, 5000));
        assertTrue(String.valueOf(PreferenceHelper.getInstance(home, "file_settings").get("home_recommend_data", "")).contains("糖糖"));
        RecyclerView my = tab().findViewById(R.id.new_like_top_my_list);
        RecyclerView grid = tab().findViewById(R.id.new_like_top_skill_list);
        // The "my" row comes with /v1-1/match/my_list's answer, apart from the list's.
        assertTrue(AppHarness.waitFor(() -> rows(my) == 4, 5000));
        assertTrue(AppHarness.loopUntil(() -> rows(grid) == 8, 2000));
        // Page 2 adds two rows: 6 become 8.
        loadMore(list);
        assertTrue(AppHarness.loopUntil(() -> rows(list) == 8, 3000));
        // Page 3 brings nothing new, so the footer shows the end text; three pages were asked in
        // all, so the last page parameter is "3".
        loadMore(list);
        assertTrue(AppHarness.loopUntil(() -> "已经全部为你加载完毕".equals(((TextView) list.getFootView()).getText().toString()), 3000));
        assertEquals("3", AppServer.store().lastRequest("/v1-1/match/skill").get("page"));

        // A banner opens its page (BannerClickHelper); then the ranking button.
        list.scrollToPosition(0);
        // Scrolling back to the top lays out the header again, so its banner exists.
        AppHarness.run(100);
        // The banner view's first child is the ViewPager whose pages are counted and clicked.
        ViewPager banners = (ViewPager) ((ViewGroup) tab().findViewById(R.id.new_like_top_banner_view)).getChildAt(0);
        // The banners come with /live/home/banner's answer, asked after the list's answer.
        assertTrue(AppHarness.loopUntil(() -> banners.getAdapter().getCount() == 2, 5000));
        banners.getChildAt(0).performClick();
        Intent rank = started();
        assertEquals(NewRankingListActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("rank_rcost_day", rank.getStringExtra("page"));
        tab().findViewById(R.id.home_ranking_btn).performClick();
        assertEquals(NewRankingListActivity.class.getName(), started().getComponent().getClassName());

        // A skill from the header's grid: the list holds its users, both grids mark it.
        RecyclerView floating = tab().findViewById(R.id.new_like_top_skill_list2);
        // Choosing the first skill reloads the list with 4 rows and sends sid "1".
        cell(grid, 0, R.id.new_like_top_skill_item_layout).performClick();
        assertTrue(AppHarness.loopUntil(() -> rows(list) == 4, 3000));
        assertEquals("1", AppServer.store().lastRequest("/v1-1/match/skill").get("sid"));
        for (RecyclerView g : new RecyclerView[]{grid, floating}) {
            // Lets each grid rebind after the selection before its text colour is read.
            AppHarness.run(100);
            assertEquals(Color.WHITE, ((TextView) cell(g, 0, R.id.new_like_top_skill_item_text)).getCurrentTextColor());
            assertFalse(Color.WHITE == ((TextView) cell(g, 1, R.id.new_like_top_skill_item_text)).getCurrentTextColor());
        }

        // The "my" row: a live user's room, another's profile, the last tile the whole list.
        cell(my, 1, R.id.new_like_home_item_layout).performClick();
        Intent room = started();
        assertEquals(RoomPlayerNewActivity.class.getName(), room.getComponent().getClassName());
        HallMasterData data = (HallMasterData) room.getBundleExtra("hall_master_bundle").getSerializable("hall_master_data");
        assertEquals("38220004", data.getChatRoomid());
        // Position 0 is not live, so it opens the profile with touid 100001.
        cell(my, 0, R.id.new_like_home_item_layout).performClick();
        Intent profile = started();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(100001, profile.getIntExtra("touid", 0));
        // Position 3 is the last of the 4 tiles.
        cell(my, 3, R.id.new_like_home_item_layout).performClick();
        assertEquals(NewLikeMyActivity.class.getName(), started().getComponent().getClassName());

        // Asked once before the permission; with it the location (no fix here: 0, 0) goes up; a frozen account is logged out.
        PositionDialog ask = (PositionDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_position_close_btn).performClick();
        assertFalse(ask.isShowing());
        AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        assertEquals(ask, ShadowDialog.getLatestDialog());
        // Without the permission, no location is uploaded.
        assertNull(AppServer.store().lastRequest("/passport/location"));
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppServer.store().user(100003).frozen = true;
        // Drops the intents started so far, so started() returns the login screen and nothing
        // older.
        AppHarness.clearStarted();
        AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        Intent login = started();
        // With no fix, the upload sends latitude 0, read back as "0.0".
        assertEquals("0.0", AppServer.store().lastRequest("/passport/location").get("lat"));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("你的账号已被冻结，请联系客服", login.getStringExtra("msg_tips"));
    }
}
