/*
 * Drives the feed for a logged-in session that holds ten coins. It sends gifts from a row's gift
 * panel and checks the toast, the row's new line, the sender's coins and the receiver's beans. It
 * then follows the two cases that refuse a gift: a start of the recharge screen, and a dialog
 * whose negative button opens a web page. Next it writes a comment through the comment screen,
 * which the feed starts for a result; the test hands that result back to the feed itself and then
 * checks the row. Last it taps the clickable pieces of another row's comment line. Every helper
 * reads the shared fields feed and list, so they work only after the feed is launched.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.sweetcircle.SweetCircleHarness;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleCommentActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * A gift to a moment (the wallet shown in the gift panel; too few coins opens the recharge,
 * a nobles' gift the noble page) and a comment (the chat's check, then the line shows); a
 * comment line opens its writer's profile or a chat with him.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCircleGiftCommentTest {
    /**
     * Kept so the comment screen's result can be delivered back to this activity; list is looked
     * up from it.
     */
    private SweetCircleListActivity feed;
    private LRecyclerView list;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Flattened text of a row, used both for the contains checks and as the assertion message, so
     * a failure prints what the row held.
     */
    private String row(int position) {
        return AppHarness.describe(AppHarness.row(list, position));
    }

    /** Taps the gift button of the row, picks the gift by name and sends one. */
    private void sendGift(int row, String name) {
        AppHarness.row(list, row).findViewById(R.id.sweet_circle_item_gift).performClick();
        // The panel is taken as the latest dialog, so it must be read right after the tap on the
        // gift button.
        GiftDialog panel = (GiftDialog) ShadowDialog.getLatestDialog();
        GridView grid = panel.findViewById(R.id.gift_dialog_grid);
        // The grid fills from the server; waiting for more than six entries keeps the name search
        // from running on a partial list.
        assertTrue(AppHarness.waitFor(() -> grid.getAdapter().getCount() > 6, 5000));
        // Every entry whose name matches is clicked; if none matches, no click happens before
        // send.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((IMGiftBean.IMGift) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        panel.findViewById(R.id.gift_dialog_send).performClick();
    }

    /** The comment line of the row that holds text. */
    private TextView line(int row, String text) {
        // Only the comment list's current child views are searched; when no line contains the
        // text, the error carries that text as its message.
        RecyclerView lines = AppHarness.row(list, row).findViewById(R.id.sweet_circle_item_comment_list);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView line = lines.getChildAt(i).findViewById(R.id.sweet_circle_comment_content);
            if (line.getText().toString().contains(text)) {
                return line;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Clicks the span at that index among all ClickableSpans over the whole text; the test relies
     * on the writer's name being first and the rest of the line second.
     */
    private static void tapPiece(TextView line, int piece) {
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[piece].onClick(line);
    }

    @Test
    public void giftsAndCommentsJoinTheirRow() throws Exception {
        Store.User user = SweetCircleHarness.startLoggedIn("13800001805");
        // Ten coins: the rose leaves nine (checked below), and the next gift is meant to find too
        // few coins, so it starts the recharge screen rather than sending.
        user.coins = 10;
        feed = SweetCircleHarness.launchFeed(new Intent(AppHarness.startApp(), SweetCircleListActivity.class), 3);
        list = feed.findViewById(R.id.sweet_circle_list_recyclerview);

        // 月亮's moment (row 1) gets a rose; the panel showed the coins the wallet has.
        sendGift(1, "玫瑰");
        assertTrue(AppHarness.waitFor(() -> "礼物已送出".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(row(1), row(1).contains(user.nickname + ":  送Ta“玫瑰”X1"));
        assertEquals(9, user.coins);
        assertEquals(8801, AppServer.store().user(100004).beans);
        sendGift(1, "香水");
        // Too few coins shows only as the recharge activity being the next one started, not as a
        // toast.
        assertTrue(AppHarness.loopUntil(() -> RechargeDialogActivity.class.getName().equals(AppHarness.nextStartedName()), 5000));
        sendGift(1, "皇冠");
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 5000));
        // This dialog's negative button leads to the noble page: a web activity whose URL extra
        // ends in the event path.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        Intent noble = AppHarness.nextStarted();
        assertEquals(BannerWebViewActivity.class.getName(), noble.getComponent().getClassName());
        assertTrue(noble.getStringExtra("hall_master_data").endsWith("/event/royal"));

        // A comment passes the chat's check, goes to 月亮 and shows on her row.
        AppHarness.row(list, 1).findViewById(R.id.sweet_circle_item_comment).performClick();
        // The feed starts the comment screen for a result with code 101. Robolectric only records
        // that start, so the test launches the screen from the recorded intent and later delivers
        // its result by hand.
        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        SweetCircleCommentActivity comment = AppHarness.launch(SweetCircleCommentActivity.class, request.intent);
        ((EditText) comment.findViewById(R.id.editTextMessage)).setText("风景真好");
        comment.findViewById(R.id.buttonSendMessage).performClick();
        // The screen finishes only after the send; by then the loading indicator must be gone, and
        // the chat check must have gone to the poster's uid.
        assertTrue(AppHarness.waitFor(comment::isFinishing, 5000));
        assertFalse(AppHarness.loadingShows());
        assertEquals("100004", AppServer.store().lastRequest("/social/im/check").get("touid"));
        // Without this hand-off the feed never learns of the new comment and the row stays
        // unchanged.
        shadowOf(feed).receiveResult(request.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        assertTrue(row(1), row(1).contains(user.nickname + ":  风景真好"));

        // On 小鹿's row, 阿杰's name opens his profile, the rest of his line a chat with him.
        tapPiece(line(2, "来了来了"), 0);
        Intent profile = AppHarness.nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(100003, profile.getIntExtra("touid", 0));
        tapPiece(line(2, "来了来了"), 1);
        assertEquals("100003", AppHarness.nextStarted().getStringExtra("account"));
    }
}
