/*
 * Runs with the swipe cards on, so the message tab's single entry opens MsgSwipeCardActivity,
 * whose RecyclerView holds one card per fan, with the top card as its last child. swipe sends a
 * synthetic drag (down, ten moves, up) across that top card. The test swipes right across the full
 * list width and checks the stored user's follows, then swipes left and checks passed, and ends
 * with the empty view shown.
 */
package com.zenroro.club.sv.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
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
 * A man (阿杰, 100003) with the swipe cards on opens the 消息 tab's "想认识你的人" entry: the
 * cards of his fans he does not follow (月亮 100004 with the message she sent, 星星 100005 with
 * none); a swipe right follows her back, a swipe left passes her.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MsgSwipeCardActivityTest {

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** A finger drags the top card across the screen (dx > 0: to the right) and lifts. */
    private static void swipe(RecyclerView cards, int dx) {
        // The last child is drawn above the others, so it is the top card.
        View top = cards.getChildAt(cards.getChildCount() - 1);
        float x = top.getLeft() + top.getWidth() / 2f;
        float y = top.getTop() + top.getHeight() / 2f;
        // Every event of the gesture uses this time as its down time.
        long down = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart spread dx evenly; with dx = 500 the finger goes to x + 50, x + 100
        // and so on up to x + 500.
        for (int step = 1; step <= 10; step++) {
            AppHarness.run(20);
            cards.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10f, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // Loops for a second so that whatever the release starts has finished before the caller
        // makes its assertions.
        AppHarness.run(1000);
    }

    @Test
    public void cardsOfFansAreSwipedRightToFollowAndLeftToPass() throws Exception {
        AppHarness.startServer();
        Store.User me = AppHarness.saveSession(AppServer.store().user(100003));
        HomeActivity home = AppHarness.startLoggedIn();
        // Only this fan sends a message, so her card can be told apart from the other fan's card
        // by its text.
        NIMClient.getService(MsgService.class).receiveText("100004", "月亮", "你好呀");
        home.findViewById(R.id.home_tab_message).performClick();
        ListView tab = home.findViewById(R.id.lvMessages);
        assertTrue(AppHarness.loopUntil(() -> tab.getCount() == 1, 5000));
        tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(MsgSwipeCardActivity.class.getName(), opened.getComponent().getClassName());

        MsgSwipeCardActivity screen = AppHarness.launch(MsgSwipeCardActivity.class, opened);
        RecyclerView cards = screen.findViewById(R.id.swipe_card_list);
        // One card per fan who is not followed back, so two cards.
        assertTrue(AppHarness.loopUntil(() -> cards.getChildCount() == 2, 5000));
        View top = cards.getChildAt(1);
        assertEquals("月亮", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("你好呀", ((TextView) top.findViewById(R.id.text)).getText().toString());

        swipe(cards, cards.getWidth());
        assertTrue(AppHarness.loopUntil(() -> me.follows.contains(100004), 3000));
        assertEquals(1, cards.getChildCount());
        // The remaining card, from a fan who sent nothing, shows the fixed text instead of a
        // message.
        assertEquals("没有啥要对你说的", ((TextView) cards.getChildAt(0).findViewById(R.id.text)).getText().toString());

        swipe(cards, -cards.getWidth());
        assertTrue(AppHarness.loopUntil(() -> me.passed.contains(100005), 3000));
        // Passing records the fan in passed and does not add her to follows.
        assertFalse(me.follows.contains(100005));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.swipe_card_empty).getVisibility());
    }
}
