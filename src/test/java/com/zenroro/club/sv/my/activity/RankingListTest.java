/*
 * Runs the ranking screens against the test server as user 100003, after seeding two gifts. It
 * opens the ranks from Home's tab button and checks the hour's charm list and his unranked place.
 * It then switches to the wealth list, where his own place shows. Last, it opens the last-hour
 * list three times: empty, after a forced server failure, and after a further gift, whose row
 * opens that user's profile.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * A man's 排行 button opens the lists ranked from the gifts given: the hour's goddesses first,
 * today's rich on their tab with his own place; the top-of-hour block opens the last hour's list,
 * empty, failed or filled, whose row opens the profile.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankingListTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** What the tab shown lists (the pager's page of its current item). */
    private static String page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Page n sits n widths from the left: with a 1080 px pager, item 1 is the child at
            // left 1080. describe renders its views as text.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return AppHarness.describe(pager.getChildAt(i));
        }
        // Empty while no child sits at that offset, so the contains checks fail and the poll goes
        // on.
        return "";
    }

    private static Activity lastHour(Activity rank) throws Exception {
        // Each call opens a new last-hour screen and returns the activity the tap started.
        rank.findViewById(R.id.rank_hour_top_layout).performClick();
        return AppHarness.follow(3000);
    }

    @Test
    public void listsRankTheGiftsGiven() throws Exception {
        AppHarness.startServer();
        Store store = AppServer.store();
        // Both gifts are seeded before the app starts, so the first load already has rows.
        store.giveGift(100003, 100002, 50001, 1);
        store.giveGift(100001, 100004, 3, 2);
        AppHarness.saveSession(store.user(100003));
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        // The ranking button lives in the fragment under Home's TAB_NEWLIKE tag, so that
        // fragment's view is searched.
        home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_NEWLIKE).getView().findViewById(R.id.home_ranking_btn).performClick();
        Activity rank = AppHarness.follow(5000);
        ViewPager pager = rank.findViewById(R.id.merchant_view_pager);
        TextView myPlace = rank.findViewById(R.id.myuserstar);
        // The expected text is two rows, each with place, name and value, in describe's
        // line-and-indent layout.
        assertTrue(AppHarness.loopUntil(() -> page(pager).contains("1\n  小鹿\n  魅力值 1314\n  2\n  月亮\n  魅力值 20"), 5000));
        assertEquals("未上榜", myPlace.getText().toString());
        assertEquals("hour", store.lastRequest("/rank/getrank").get("daytype"));

        ((ViewGroup) rank.findViewById(R.id.titleContent)).getChildAt(5).performClick();
        assertTrue(AppHarness.loopUntil(() -> page(pager).contains("1\n  阿杰\n  财富值 1314\n  2\n  晴天\n  财富值 20"), 5000));
        assertEquals("cost", store.lastRequest("/rank/getrank").get("type"));
        // Here he holds first place, so the footer gives his rank and his value for the day.
        assertEquals("排 1 位", myPlace.getText().toString());
        assertEquals("今日富豪1314", ((TextView) rank.findViewById(R.id.myuserstarnumber)).getText().toString());

        // The top-of-hour block: nobody got a gift last hour; the server fails; then 星星's gift of an hour ago.
        TextView empty = lastHour(rank).findViewById(R.id.rank_last_hour_empty);
        assertTrue(AppHarness.waitFor(() -> "暂无数据".contentEquals(empty.getText()), 5000));
        assertEquals("lasthour", store.lastRequest("/rank/getrank").get("daytype"));
        // The third opening loads normally, so the forced failure covers a single request.
        store.failNext("/rank/getrank");
        TextView failed = lastHour(rank).findViewById(R.id.rank_last_hour_empty);
        assertTrue(AppHarness.waitFor(() -> rank.getString(R.string.fail_to_net).contentEquals(failed.getText()), 5000));
        // Unlike the two seeded gifts, this one makes the last-hour list non-empty.
        store.giveGift(100003, 100005, 4, 1, 60);
        ListView list = lastHour(rank).findViewById(R.id.rank_last_hour_list);
        // The adapter is set only once the answer arrives.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null, 5000));
        assertTrue(AppHarness.describe(list.getAdapter().getView(0, null, list)).contains("星星\n  魅力值 66"));
        list.getAdapter().getView(0, null, list).performClick();
        // The row's tap starts the profile screen with the user's id in the touid extra.
        assertEquals(100005, AppHarness.nextStarted(UserInfoActivity.class).getIntExtra("touid", 0));
    }
}
