/*
 * Drives the live room of anchor 100002 under Robolectric against the in-process test server,
 * covering the follow button, the user card reached from the anchor's avatar or from a clickable
 * chat line, the share sheet's send intent, the contribution list with the first-recharge entry,
 * and the floating small window. Each test picks its viewer with RoomHarness.viewer before
 * RoomHarness.open, so the session exists when the room loads. The server and its Store live for
 * the whole class, so a follow or a room entry made in one test is still there in the next unless
 * a test resets it.
 */
package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.AppHarness.loopUntil;
import static com.zenroro.club.sv.room.RoomHarness.chatShows;
import static com.zenroro.club.sv.room.RoomHarness.dialog;
import static com.zenroro.club.sv.room.RoomHarness.member;
import static com.zenroro.club.sv.room.RoomHarness.popup;
import static com.zenroro.club.sv.room.RoomHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingWindowView;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.UserInfoDialog;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.live.activity.UserGoldCouponActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSettings;

import server.AppServer;
import server.Store;

/**
 * In 小鹿's room: following her, the user card from her
 * avatar or a chat line (and the profile from there), the share sheet, the contribution list and
 * first recharge, and the menu's small window and back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomMenuTest {

    /**
     * Runs once after every test, because the tests share one server and its Store instead of
     * starting a fresh one each.
     */
    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void followTheAnchor() throws Exception {
        Store.User user = RoomHarness.viewer("13800002531");
        // Earlier tests may already have left 100002 in the follow set, so the follow is removed
        // to make the follow button appear again.
        user.follows.remove(100002);
        RoomPlayerNewActivity room = RoomHarness.open();
        View follow = room.findViewById(R.id.livefollow);
        // The button's visibility is only set once the room data arrives, so the test polls for up
        // to 5000 ms instead of checking at once.
        assertTrue(loopUntil(() -> follow.getVisibility() == View.VISIBLE, 5000));
        follow.performClick();
        assertTrue(RoomHarness.toast("关注成功"));
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(user.follows.contains(100002));
        // A second open of the room reads the follow state back from the server, so the button
        // staying GONE proves the follow was stored, not just hidden locally.
        RoomPlayerNewActivity again = RoomHarness.open();
        AppHarness.run(500);
        assertEquals(View.GONE, again.findViewById(R.id.livefollow).getVisibility());
    }

    @Test
    public void userCardFromTheAvatarOrAChatLine() throws Exception {
        Store.User user = RoomHarness.viewer("13800002531");
        RoomPlayerNewActivity room = RoomHarness.open();
        tap(room, R.id.live_master_photo);
        Dialog card = dialog("ID：100002");
        assertTrue(AppHarness.describe(card).contains("小鹿"));
        card.dismiss();
        // Pushes a text chat message from account 100003 into the room, as if another viewer had
        // spoken.
        member("100003", "阿杰", ChatRoomManager.TYPE_TEXT, "msg", "点我看看");
        assertTrue(chatShows(room, "阿杰：点我看看"));
        RecyclerView list = room.findViewById(R.id.room_msg_list_view);
        TextView line = null;
        // Scans only the rows the RecyclerView has laid out; if several rows match, the last one
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.room_msg_content);
            if (row.getText().toString().contains("点我看看")) line = row;
        }
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        // Clicking the sender's span opens the same card dialog as the avatar, now for account
        // 100003.
        card = dialog("ID：100003");
        card.findViewById(R.id.user_info_follow).performClick();
        // The follow request is asynchronous, so the Store is polled until the follow set holds
        // 100003.
        assertTrue(loopUntil(() -> user.follows.contains(100003), 5000));
        card.findViewById(R.id.user_info_avatar).performClick();
        // The card's avatar starts the profile screen and passes the user id as the int extra
        // touid.
        assertEquals(100003, AppHarness.started(UserInfoActivity.class).getIntExtra("touid", 0));
    }

    @Test
    public void shareSheetSendsTheRoomsCard() throws Exception {
        // (QQ is installed: its share screen takes the card.)
        RoomHarness.viewer("13800002531");
        // Registers a fake activity under the share package so that the package manager reports it
        // as installed.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        shadowOf(AppHarness.startApp().getPackageManager()).addActivityIfNotPresent(qq);
        // Matching needs ACTION_SEND with text/plain plus the DEFAULT category, which implicit
        // intents always carry, or the share target would not resolve.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppHarness.startApp().getPackageManager()).addIntentFilterForActivity(qq, send);
        RoomPlayerNewActivity room = RoomHarness.open();
        tap(room, R.id.live_bottom_menu);
        popup().findViewById(R.id.room_menu_share).performClick();
        popup().findViewById(R.id.share_qq).performClick();
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] sent = new Intent[1];
        // Each nextStarted call takes one started intent, so intents that are not ACTION_SEND are
        // skipped until the send intent shows up.
        assertTrue(loopUntil(() -> (sent[0] = AppHarness.nextStarted()) != null && Intent.ACTION_SEND.equals(sent[0].getAction()), 5000));
        assertEquals("来和小鹿聊聊吧", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the link is checked, because its host comes from the test server's base
        // URL.
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).endsWith("/h5/share?uid=100002"));
    }

    @Test
    public void contributionListAndFirstRecharge() throws Exception {
        RoomHarness.viewer("13800002531");
        RoomPlayerNewActivity room = RoomHarness.open();
        tap(room, R.id.live_jq_layout);
        Intent contribution = AppHarness.started(UserGoldCouponActivity.class);
        assertEquals("100002", contribution.getStringExtra("roomid"));
        Activity page = AppHarness.launch(UserGoldCouponActivity.class, contribution);
        ListView rows = page.findViewById(R.id.gold_coupon_list);
        // The list fills from the server asynchronously; the seeded data gives exactly two
        // contribution rows.
        assertTrue(loopUntil(() -> rows.getAdapter().getCount() == 2, 5000));
        // A row reads as rank, a period, the name, four spaces and the bean count, for example
        // rank 1 with 1314 beans.
        assertEquals("1. 阿杰    1314", rows.getAdapter().getItem(0));
        // The room's historyBeans total from the Store must appear somewhere in the page's text.
        assertTrue(AppHarness.describe(page).contains("" + AppServer.store().room(100002).historyBeans));
        View firstRecharge = room.findViewById(R.id.room_first_recharge_layout);
        assertEquals(View.VISIBLE, firstRecharge.getVisibility());
        firstRecharge.performClick();
        AppHarness.started(RechargeActivity.class);
    }

    @Test
    public void smallWindowNeedsTheOverlayAndLeadsBack() throws Exception {
        RoomHarness.viewer("13800002531");
        RoomPlayerNewActivity room = RoomHarness.open();
        // With overlay permission denied, the small-window entry shows a permission dialog instead
        // of shrinking the room.
        ShadowSettings.setCanDrawOverlays(false);
        tap(room, R.id.live_bottom_menu);
        popup().findViewById(R.id.room_menu_float_window).performClick();
        assertNotNull(dialog("开启悬浮窗权限"));
        // Once the permission is granted, the same menu entry finishes the room and leaves the
        // floating window in RoomState.
        ShadowSettings.setCanDrawOverlays(true);
        tap(room, R.id.live_bottom_menu);
        popup().findViewById(R.id.room_menu_float_window).performClick();
        assertTrue(room.isFinishing());
        KSYFloatingWindowView window = RoomState.getInstance().getFloatWindow();
        assertNotNull(window);
        // Said while the room plays in the small window: kept for the room.
        member("100003", "阿杰", ChatRoomManager.TYPE_TEXT, "msg", "小窗里也能听到");
        // Gives the message 300 ms to arrive while the window is still showing, so the room has to
        // keep it for later.
        AppHarness.run(300);
        // A DOWN followed by an UP at the same point 10 ms later counts as a tap, which starts the
        // room again with fromWindow set.
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent back = AppHarness.started(RoomPlayerNewActivity.class);
        assertTrue(back.getBooleanExtra("fromWindow", false));
        RoomPlayerNewActivity again = AppHarness.launch(RoomPlayerNewActivity.class, back);
        // Waits until the reopened room has its overlay; the floating window must be closed by
        // then.
        assertTrue(loopUntil(() -> RoomHarness.overlay(again) != null, 5000));
        assertFalse(RoomState.getInstance().isFloatWindowShown());
        // Both the welcome line and the message received during the small window must show, and
        // the chat must still be connected.
        assertTrue(chatShows(again, "欢迎来到直播间"));
        assertTrue(chatShows(again, "阿杰：小窗里也能听到"));
        assertTrue(again.isChatConnected());
    }
}
