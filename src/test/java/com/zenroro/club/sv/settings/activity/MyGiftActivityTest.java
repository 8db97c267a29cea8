/*
 * Seeds 25 gifts to the logged-in user, opens the gift screen by its Intent, and checks the
 * received tab's paging and the sent tab's empty message. The received list first shows 20 rows
 * with the last gift given at the top. It reaches 25 after a scroll to its bottom is reported,
 * which makes it request page 2. The send button then moves the pager to the second tab, which
 * shows its empty text.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.Store;

/**
 * My gifts (nothing in the app opens the screen: it is started by its Intent): the received
 * tab pages the gifts given to me, twenty a page; the sent tab, with none, says so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyGiftActivityTest {
    @After
    public void stopServer() {
        // Runs after each test, whether it passed or not.
        AppHarness.stopServer();
    }

    @Test
    public void receivedGiftsPageAndNoSentGiftsSaySo() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001807");
        for (int i = 0; i < 25; i++) {
            // The last argument runs from 1 to 25, so the last gift given carries 25, and the top
            // row must show that.
            AppServer.store().giveGift(100003, user.uid, 1, i + 1);
        }
        MyGiftActivity screen = AppHarness.launch(MyGiftActivity.class, new Intent(AppHarness.startApp(), MyGiftActivity.class));
        ViewPager pager = screen.findViewById(R.id.my_gift_list_viewpager);
        // Both tab pages must exist in the pager before the test looks inside the first one.
        assertTrue(AppHarness.loopUntil(() -> pager.getChildCount() == 2, 5000));
        View receivedPage = pager.getChildAt(0);
        ListView list = ((PullToRefreshListView) receivedPage.findViewById(R.id.my_gift_list)).getRefreshableView();
        // The first page stops at 20 of the 25 seeded gifts.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, 5000));
        String newest = AppHarness.describe(list.getAdapter().getView(0, null, list));
        assertTrue(newest, newest.contains("阿杰") && newest.contains("送你 玫瑰 x25"));

        // Scrolled to the bottom: the frame then reports the scroll to the list's observers.
        list.setSelection(19);
        AppHarness.run(100);
        // The observer's dispatch method is not public API, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 25, 5000));
        // The load-more request asks for page 2, which adds the remaining 5 rows: 20 + 5 = 25.
        assertEquals("2", AppServer.store().lastRequest("/account/charge_gift").get("page"));

        screen.findViewById(R.id.my_gift_send).performClick();
        // The send button switches the pager to its second tab.
        assertEquals(1, pager.getCurrentItem());
        TextView empty = pager.getChildAt(1).findViewById(R.id.no_content_text);
        // contentEquals compares the CharSequence directly, since getText need not return a
        // String.
        assertTrue(AppHarness.waitFor(() -> "还没有送出过礼物".contentEquals(empty.getText()), 5000));
    }
}
