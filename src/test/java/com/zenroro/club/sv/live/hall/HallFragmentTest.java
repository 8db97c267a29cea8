package com.zenroro.club.sv.live.hall;

import static com.zenroro.club.sv.AppHarness.row;
import static com.zenroro.club.sv.AppHarness.rows;
import static com.zenroro.club.sv.live.hall.LiveTabHarness.page;
import static com.zenroro.club.sv.live.hall.LiveTabHarness.pager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.Store;

/**
 * The hall page (the 直播 tab's default) lists the banners and the live rooms; with 18 or
 * more rooms the three newest come as a row at 6 (/live/home/nearest from=index). Pull to refresh
 * asks again: nobody on air shows the empty notice, a failed request the network notice.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HallFragmentTest {

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** The view with this id in the list's header, when it is laid out and shown. */
    private static View shown(LRecyclerView hall, int id) {
        View view = hall.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }

    private static boolean notice(LRecyclerView hall, String text) {
        hall.scrollToPosition(0);
        View notice = shown(hall, R.id.no_content);
        return notice != null && text.contentEquals(((TextView) notice.findViewById(R.id.no_content_text)).getText());
    }

    @Test
    public void hallListsBannersRoomsAndTheNewRoomsRow() throws Exception {
        AppHarness.startServer();
        Store store = AppServer.store();
        List<Store.Room> extra = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            extra.add(store.openRoom(store.createUser("138000013" + (10 + i), "1001"), "房间" + i));
        }
        LiveHomeFragment live = LiveTabHarness.open(AppHarness.newUser("13800001201"), 1);
        assertEquals(1, pager(live).getCurrentItem());
        LRecyclerView hall = page(live, 1).findViewById(R.id.live_hall_list);
        assertTrue(AppHarness.loopUntil(() -> rows(hall).getItemCount() == 20, 5000));
        assertEquals("index", store.lastRequest("/live/home/nearest").get("from"));
        // (Robolectric is not in touch mode: the list's focus may sit on a later row, so go to the top.)
        hall.scrollToPosition(0);
        assertTrue(AppHarness.loopUntil(() -> shown(hall, R.id.live_hall_top_banner_view) != null, 2000));
        row(hall, 6).findViewById(R.id.live_hall_top_recommend_all).performClick();
        assertEquals(3, pager(live).getCurrentItem());

        for (Store.Room room : extra) {
            room.live = false;
        }
        hall.forceToRefresh();
        assertTrue(AppHarness.loopUntil(() -> rows(hall).getItemCount() == 2, 5000));

        store.setLive(100002, false);
        store.setLive(100004, false);
        hall.forceToRefresh();
        assertTrue(AppHarness.loopUntil(() -> notice(hall, "暂时没有正在进行的直播"), 5000));
        assertEquals(0, rows(hall).getItemCount());
        store.failNext("/live/home/livelist");
        hall.forceToRefresh();
        assertTrue(AppHarness.loopUntil(() -> notice(hall, "你的网络不好，请稍候重试"), 5000));
    }
}
