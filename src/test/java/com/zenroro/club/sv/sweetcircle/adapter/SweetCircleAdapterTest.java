package com.zenroro.club.sv.sweetcircle.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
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
 * The buttons of a moment's row in the feed: like and unlike, follow the poster (the button goes
 * from all his rows), "more": report and block another's moment, delete one's own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCircleAdapterTest {
    private LRecyclerView list;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    private void openFeed(int rows) {
        list = SweetCircleHarness.openFeed(new Intent(AppHarness.startApp(), SweetCircleListActivity.class), rows);
    }

    private View button(int row, int id) {
        return AppHarness.row(list, row).findViewById(id);
    }

    private int likeIcon(int row) {
        return shadowOf(((ImageView) button(row, R.id.sweet_circle_item_like_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Taps an option of the row's "more" menu. */
    private void more(int row, int option) {
        button(row, R.id.sweet_circle_item_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.findViewById(option).getVisibility() == View.VISIBLE);
        menu.findViewById(option).performClick();
    }

    @Test
    public void rowButtonsLikeFollowReportBlockAndDelete() throws Exception {
        Store.User user = SweetCircleHarness.startLoggedIn("13800001804");
        AppServer.store().addMoment(100003, "阿杰的第一条");
        AppServer.store().addMoment(100003, "阿杰的第二条");
        int mine = AppServer.store().addMoment(user.uid, "我的动态");
        openFeed(6);

        // A like sticks and is taken back; one's own moment takes none.
        button(1, R.id.sweet_circle_item_like_icon).performClick();
        // The heart turns at the tap; the moment is liked (and its row taps unlike) once the answer came.
        assertTrue(AppHarness.waitFor(() -> likeIcon(1) == R.drawable.sweet_circle_icon_love_click
                && ((SweetCircleDynamic) ((SweetCircleAdapter) AppHarness.rows(list)).items.get(1)).getZanflg() == 1, 5000));
        assertEquals("" + (mine - 1), AppServer.store().lastRequest("/feed/social/zan").get("dynamic_id"));
        button(1, R.id.sweet_circle_item_like_icon).performClick();
        assertTrue(AppHarness.waitFor(() -> likeIcon(1) == R.drawable.sweet_circle_icon_love, 5000));
        assertEquals("" + (mine - 1), AppServer.store().lastRequest("/feed/social/unzan").get("dynamic_id"));
        button(0, R.id.sweet_circle_item_like_icon).performClick();
        assertEquals("不支持对自己点赞", ShadowToast.getTextOfLatestToast());

        // Following 阿杰 from one row takes the button off both of his.
        assertEquals(View.VISIBLE, button(2, R.id.sweet_circle_item_follow).getVisibility());
        button(1, R.id.sweet_circle_item_follow).performClick();
        assertTrue(AppHarness.waitFor(() -> button(2, R.id.sweet_circle_item_follow).getVisibility() == View.GONE, 5000));
        assertEquals(View.GONE, button(1, R.id.sweet_circle_item_follow).getVisibility());
        assertTrue(user.follows.contains(100003));

        // Report, then block 阿杰: his moments leave the feed.
        more(1, R.id.dialog_sweet_circle_item_options_report);
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_report_reasons);
        reasons.getChildAt(1).performClick();
        assertTrue(AppHarness.waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("广告骚扰", AppServer.store().lastRequest("/feed/dynamic/report").get("reason"));
        more(1, R.id.dialog_sweet_circle_item_options_noun);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.waitFor(() -> "以后不会再看到TA的动态".equals(ShadowToast.getTextOfLatestToast()), 5000));
        openFeed(4);

        // One's own moment offers delete only: the row goes, on the server too.
        assertEquals(View.GONE, button(0, R.id.sweet_circle_item_follow).getVisibility());
        button(0, R.id.sweet_circle_item_more).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_item_options_report).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_item_options_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(list).getItemCount() == 3, 5000));
        assertFalse(AppHarness.describe(AppHarness.row(list, 0)).contains("我的动态"));
        openFeed(3);
    }
}
