package com.zenroro.club.sv.sweetcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.sweetcircle.SweetCircleHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;

/**
 * SC-0: the feed lists the moments newest first, ten a page, each with its gift and comment lines;
 * an empty circle shows its empty row.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCircleListActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    static LRecyclerView openFeed(Intent intent, int rows) {
        SweetCircleListActivity feed = AppHarness.launch(SweetCircleListActivity.class, intent);
        LRecyclerView list = feed.findViewById(R.id.sweet_circle_list_recyclerview);
        assertTrue(AppHarness.waitFor(() -> SweetCircleHarness.rows(list).getItemCount() == rows, 5000));
        return list;
    }

    @Test
    public void feedPagesMomentsWithTheirLines() throws Exception {
        SweetCircleHarness.startLoggedIn("13800001801");
        for (int i = 1; i <= 10; i++) {
            AppServer.store().addMoment(100003, "第" + i + "条");
        }
        Intent intent = new Intent(AppHarness.startApp(), SweetCircleListActivity.class);
        LRecyclerView list = openFeed(intent, 10);
        String first = AppHarness.describe(SweetCircleHarness.row(list, 0));
        assertTrue(first, first.contains("阿杰") && first.contains("第10条"));

        list.scrollToPosition(SweetCircleHarness.rows(list).getItemCount() + 1);
        AppHarness.run(100);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.waitFor(() -> SweetCircleHarness.rows(list).getItemCount() == 13, 5000));
        assertEquals("2", AppServer.store().lastRequest("/feed/dynamic/list").get("page"));
        String oldest = AppHarness.describe(SweetCircleHarness.row(list, 12));
        assertTrue(oldest, oldest.contains("小鹿") && oldest.contains("今晚十点电台见～")
                && oldest.contains("阿杰:  送Ta“玫瑰”X2") && oldest.contains("阿杰:  来了来了"));
        assertEquals("已经全部为你加载完毕", ((android.widget.TextView) list.getFootView()).getText().toString());

        AppServer.store().clearMoments();
        LRecyclerView empty = openFeed(intent, 1);
        assertEquals(View.VISIBLE, SweetCircleHarness.row(empty, 0).getVisibility());
        assertTrue(AppHarness.describe(SweetCircleHarness.row(empty, 0)).contains("还没有动态，快去发布第一条吧～"));
    }
}
