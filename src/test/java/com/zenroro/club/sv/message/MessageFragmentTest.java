/*
 * Walks 晴天's 消息 tab, prepared by MessageTabHarness, through one long test: the first rows and
 * badge, an arriving message, taps on each row, the friends and fans lists from top_back, and the
 * fast-chat entry from top_right_text. Counts carry over between steps, so each asserted badge
 * depends on everything done before it. Started screens are checked through AppHarness.started.
 * Only the lists screen is actually launched from its captured intent, so that its rows can be
 * tested.
 */
package com.zenroro.club.sv.message;

import static com.zenroro.club.sv.message.MessageTabHarness.badge;
import static com.zenroro.club.sv.message.MessageTabHarness.openTab;
import static com.zenroro.club.sv.message.MessageTabHarness.receive;
import static com.zenroro.club.sv.message.MessageTabHarness.rows;
import static com.zenroro.club.sv.message.MessageTabHarness.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerActivity;
import com.zenroro.club.sv.msg.activity.OfficialMsgActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * The 消息 tab lists the friends' and official conversations, the "想认识你的人" entry
 * first and the pinned chat next, and its unread count reaches the tab badge as messages arrive.
 * A row opens its screen and clears its count. The top bar opens the friends and
 * fans lists (a row: the profile) and the 畅聊 chat with its one-time tip.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageFragmentTest {

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void listsConversationsOpensThemAndTheTopBarsLists() throws Exception {
        HomeActivity home = openTab();
        // 小鹿 shows 2 for her two texts and 官方消息 shows 1. The badge of 4 also includes 月亮's 1,
        // carried by the stranger entry, which shows no number of its own.
        assertEquals(List.of("想认识你的人", "小鹿 2", "官方消息 1"), rows(home));
        assertEquals("4", badge(home));
        receive("100002", "小鹿", "睡了吗");
        // The third text raises 小鹿's count to 3 and the badge from 4 to 5.
        assertTrue(AppHarness.loopUntil(() -> rows(home).contains("小鹿 3"), 2000));
        assertEquals("5", badge(home));

        tapRow(home, "官方消息");
        AppHarness.started(OfficialMsgActivity.class);
        tapRow(home, "小鹿");
        // The chat gets the peer's account as the account extra.
        assertEquals("100002", AppHarness.started(P2PMessageActivity.class).getStringExtra("account"));
        // Opening both rows cleared their counts: 5 - 1 - 3 leaves 1, which is 月亮's unread held by
        // the stranger entry.
        assertTrue(AppHarness.loopUntil(() -> rows(home).equals(List.of("想认识你的人", "小鹿", "官方消息")), 2000));
        assertEquals("1", badge(home));
        tapRow(home, "想认识你的人");
        AppHarness.started(IMStrangerActivity.class);

        home.findViewById(R.id.top_back).performClick();
        // started yields the Intent the tab fired, and launching from it opens the lists as the
        // tab asked.
        FollowAndFansListActivity lists = AppHarness.launch(FollowAndFansListActivity.class, AppHarness.started(FollowAndFansListActivity.class));
        ListView people = ((PullToRefreshListView) lists.findViewById(R.id.follow_fans_list)).getRefreshableView();
        // The follow tab holds one person; the adapter fills asynchronously, hence the wait.
        assertTrue(AppHarness.loopUntil(() -> people.getAdapter().getCount() == 1, 3000));
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        // The profile receives touid as an Integer, so it is compared with Integer.valueOf rather
        // than a string.
        assertEquals(Integer.valueOf(100002), AppHarness.started(UserInfoActivity.class).getSerializableExtra("touid"));
        lists.findViewById(R.id.follow_fans_tab_fans).performClick();
        // Switching to the fans tab reloads the same list view with two entries.
        assertTrue(AppHarness.loopUntil(() -> people.getAdapter().getCount() == 2, 3000));
        View fan = people.getAdapter().getView(1, null, people);
        assertEquals("阿杰", ((TextView) fan.findViewById(R.id.im_fans_list_item_nickname)).getText().toString());
        // The fan row is clicked as a view, not through performItemClick, and it still opens
        // 100003's profile.
        fan.performClick();
        assertEquals(Integer.valueOf(100003), AppHarness.started(UserInfoActivity.class).getSerializableExtra("touid"));

        View tip = home.findViewById(R.id.im_fast_chat_tips);
        // The tip shows before the chat is first opened from the top bar, and is hidden
        // afterwards.
        assertEquals(View.VISIBLE, tip.getVisibility());
        home.findViewById(R.id.top_right_text).performClick();
        AppHarness.started(P2PMessageActivity.class);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
