/*
 * Checks the wallet records screen of user 100001 against the test server. The all tab loads ten
 * records; scrolling to the end fetches page two for the eleventh. Each of the two filter tabs
 * loads its own first page, and the daily income tab shows its empty view. The helpers find a
 * tab's page by its left offset rather than by child index.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;

/**
 * The wallet records screen (nothing opens it: by its Intent) of the data file's 晴天 (11
 * records): all (10 a page, the next page at the bottom), what she got, what she spent, and her
 * income by day (none yet).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoveRecordGirlActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** The page of a tab: the pager lays page n out at n widths. */
    private static View page(LoveRecordGirlActivity records, int tab) {
        ViewPager pager = records.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A zero width means the pager is not laid out yet, so no page is returned until then.
            // With a 1080 px pager, tab 2 is the child at left 2160.
            if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == tab * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Null also covers a tab whose page the pager has not created yet.
        return null;
    }

    private static int rows(LoveRecordGirlActivity records, int tab) {
        View page = page(records, tab);
        ListView list = page == null ? null : page.findViewById(R.id.newrecord_lv);
        // Returns 0 for a missing page, list or adapter, so the polls can call it while loading is
        // still under way.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void tabsPageAndFilterTheRecords() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession(AppServer.store().user(100001));
        LoveRecordGirlActivity records = AppHarness.launch(LoveRecordGirlActivity.class,
                new Intent(AppHarness.startApp(), LoveRecordGirlActivity.class));
        // Ten rows make the first page; the eleventh record needs page two.
        assertTrue(AppHarness.loopUntil(() -> rows(records, 0) == 10, 5000));
        TextView footer = page(records, 0).findViewById(R.id.fotter_refresh_text);
        assertEquals("正在加载...", footer.getText().toString());

        ScrollView scroll = records.findViewById(R.id.myScrollView);
        // Scrolling far past the bottom reaches the end whatever the content height; the screen
        // answers by asking for the next page.
        scroll.scrollTo(0, 100000);
        assertTrue(AppHarness.loopUntil(() -> rows(records, 0) == 11, 5000));
        // The server's request log shows which query the scroll sent: type all, page 2.
        assertEquals("all", AppServer.store().lastRequest("/user/wallet_record").get("type"));
        assertEquals("2", AppServer.store().lastRequest("/user/wallet_record").get("page"));

        records.viewPager.setCurrentItem(1);
        assertTrue(AppHarness.loopUntil(() -> rows(records, 1) == 8, 5000));
        // Switching tabs starts that tab's query again at page 1.
        assertEquals("1", AppServer.store().lastRequest("/user/wallet_record").get("page"));
        records.viewPager.setCurrentItem(2);
        // The 8 and the 3 add up to the all tab's 11, so the two filters split the records between
        // them.
        assertTrue(AppHarness.loopUntil(() -> rows(records, 2) == 3, 5000));
        // She has had no income yet.
        records.viewPager.setCurrentItem(3);
        // The page must exist before its empty view is read, hence the null check inside the poll.
        assertTrue(AppHarness.loopUntil(() -> page(records, 3) != null
                && page(records, 3).findViewById(R.id.no_content_scrollview).getVisibility() == View.VISIBLE, 5000));
        assertEquals("暂无数据", ((TextView) page(records, 3).findViewById(R.id.no_content_text)).getText().toString());
    }
}
