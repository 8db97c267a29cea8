/*
 * Covers several list screens opened by their Intents against the test server. First the block
 * list, with single, last and overlapping removals. Then the paged recharge records with a failed
 * next page, the exchange records' empty view, and the record details tab that reloads after a
 * failed first page. The user's blocks and payRecords are filled before the screens open and
 * checked afterwards, so they stand for the server's data. The parts share one user and run in
 * order, and each failNext is set just before the request it is meant to hit.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.my.activity.LoveRecordActivity;
import com.zenroro.club.sv.my.view.AllRecordFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * Screens nothing opens (started by their Intent): the block list (remove one by a long
 * press and a confirm, the empty view once none is left, two removals at once) and the recharge and
 * exchange records, ten a page, the next page when the list stops at its last row (again after a
 * failure), and the details' tab that asks again when shown after a failed first page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordsTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Runs the remove flow without touch input. It calls the list's long-click listener directly
     * with a null view and id 0, taps the item in the popup the app shows, and then confirms in
     * the dialog.
     */
    private static void removeAt(Activity black, ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        // The popup is found through the application's shadow, which tracks the latest popup
        // window shown.
        PopupWindow menu = shadowOf(AppHarness.startApp()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.recent_popup_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void blockListAndPagedRecords() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001911");
        user.blocks.add(100002);
        user.blocks.add(100004);
        for (int i = 1; i <= 12; i++) {
            // Twelve records are built, with money i and coin i × 10; at ten a page, the second
            // page holds the last two.
            user.payRecords.add(Map.of("time", "2024-05-" + (10 + i), "money", "" + i, "coin", i * 10));
        }

        Activity black = AppHarness.launch(BlackListActivity.class, new Intent());
        ListView blocked = black.findViewById(R.id.my_black_list);
        // Both blocked users are listed, 100002 (小鹿) first.
        assertTrue(AppHarness.waitFor(() -> blocked.getAdapter().getCount() == 2, 5000));
        assertTrue(AppHarness.describe(blocked.getAdapter().getView(0, null, blocked)).contains("小鹿"));
        removeAt(black, blocked, 0);
        assertTrue(AppHarness.waitFor(() -> blocked.getAdapter().getCount() == 1, 5000));
        // The remaining row is 月亮, which shows the first removal hit the right user.
        assertTrue(AppHarness.describe(blocked.getAdapter().getView(0, null, blocked)).contains("月亮"));
        removeAt(black, blocked, 0);
        assertTrue(AppHarness.waitFor(() -> black.findViewById(R.id.no_content).getVisibility() == View.VISIBLE, 5000));
        // With no rows left, the list is hidden in favour of the empty view.
        assertEquals(View.GONE, blocked.getVisibility());
        assertTrue(user.blocks.isEmpty());

        // two rows removed before either answer comes: each answer takes away its own row
        user.blocks.add(100002);
        user.blocks.add(100004);
        Activity again = AppHarness.launch(BlackListActivity.class, new Intent());
        ListView list = again.findViewById(R.id.my_black_list);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        removeAt(again, list, 0);
        // Position 1 still refers to the second row because the first removal's answer has not yet
        // taken its row away.
        removeAt(again, list, 1);
        assertTrue(AppHarness.waitFor(() -> again.findViewById(R.id.no_content).getVisibility() == View.VISIBLE, 5000));
        assertTrue(user.blocks.isEmpty());

        Activity recharge = AppHarness.launch(RechargeDetailActivity.class, new Intent());
        ListView records = recharge.findViewById(R.id.recharge_detail_list);
        // The first page holds ten of the twelve records, and the title is shown.
        assertTrue(AppHarness.waitFor(() -> records.getAdapter().getCount() == 10, 5000));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.recharge_detail_title).getVisibility());
        // The top row is the record built for i = 1.
        assertTrue(AppHarness.describe(records.getAdapter().getView(0, null, records)).contains("2024-05-11"));
        // Laid out at a height of 4000, so all ten rows, including the last, are on screen when
        // the stop is reported.
        records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 480, 4000);
        // The scroll listener is read from AbsListView's private field so the test can report a
        // scroll stop directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(records, "mOnScrollListener");
        // a failed next page is asked again at the next stop
        AppServer.store().failNext("/account/paydata_list");
        // The first stop asks for page 2 and gets the failure toast.
        scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.toastSays(recharge.getString(R.string.fail_to_net)));
        // The second stop asks again and adds the last two rows: 10 + 2 = 12.
        scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.waitFor(() -> records.getAdapter().getCount() == 12, 5000));

        Activity exchange = AppHarness.launch(PresentDetailActivity.class, new Intent());
        // This user has no exchange records, so the empty view shows and the list is hidden.
        assertTrue(AppHarness.waitFor(() -> exchange.findViewById(R.id.no_content).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, exchange.findViewById(R.id.present_detail_list).getVisibility());

        // the details' first page fails: shown again, the tab asks again
        AppServer.store().failNext("/user/wallet_record");
        LoveRecordActivity details = AppHarness.launch(LoveRecordActivity.class, new Intent());
        // Picks the AllRecordFragment among the fragments the activity added and takes its view.
        View all = details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == AllRecordFragment.class).findFirst().get().getView();
        TextView state = all.findViewById(R.id.no_content_text);
        // The failed first page leaves the tab showing the network message.
        assertTrue(AppHarness.loopUntil(() -> "你的网络不好，请稍候重试".equals(state.getText().toString()), 5000));
        ViewPager pager = details.findViewById(R.id.view_pager);
        // Moving away and back shows the tab again, which asks again; the new answer has no
        // records, so the empty text follows.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertTrue(AppHarness.loopUntil(() -> "暂无数据".equals(state.getText().toString()), 5000));
    }
}
