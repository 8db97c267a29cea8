package com.zenroro.club.sv.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerActivity;
import com.zenroro.club.sv.msg.activity.OfficialMsgActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * MSG-1..5: the 消息 tab of 晴天 (the data file's 100001, a woman; 小鹿 100002 is her friend and
 * pinned chat, 月亮 100004 a stranger, 10000 the official account): its rows, what a row opens, the
 * long-press delete, the "more" menu and the top bar.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageFragmentTest {

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** The app started with 晴天's saved session, messages arrived, and the 消息 tab tapped. */
    private static HomeActivity openTab() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession(AppServer.store().user(100001));
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        HomeActivity home = (HomeActivity) AppHarness.follow(5000);
        forgetConversations();
        receive("100002", "小鹿", "在吗");
        receive("100002", "小鹿", "晚上好");
        receive("100004", "月亮", "你好");
        receive("10000", "官方消息", "欢迎");
        home.findViewById(R.id.home_tab_message).performClick();
        assertTrue(AppHarness.loopUntil(() -> list(home).getCount() == 3, 5000));
        return home;
    }

    /** The IM stand-in lives as long as the test JVM: conversations of the tests before go. */
    private static void forgetConversations() {
        MsgService service = NIMClient.getService(MsgService.class);
        service.queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                for (RecentContact recent : recents) {
                    service.deleteRecentContact(recent);
                    service.clearChattingHistory(recent.getContactId(), recent.getSessionType());
                }
            }
        });
        AppHarness.run(100);
    }

    private static void receive(String from, String nick, String text) {
        NIMClient.getService(MsgService.class).receiveText(from, nick, text);
        AppHarness.run(100);
    }

    private static ListView list(Activity home) {
        return home.findViewById(R.id.lvMessages);
    }

    /** Each row as "name unread" (unread left out when none). */
    private static List<String> rows(Activity home) {
        ListView list = list(home);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView unread = row.findViewById(R.id.recent_item_unread);
            rows.add(((TextView) row.findViewById(R.id.recent_item_name)).getText()
                    + (unread.getVisibility() == View.VISIBLE ? " " + unread.getText() : ""));
        }
        return rows;
    }

    private static String badge(Activity home) {
        TextView badge = home.findViewById(R.id.home_tab_message_unread);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static void tapRow(Activity home, String name) {
        ListView list = list(home);
        int position = rowIndex(home, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHarness.run(200);
    }

    private static int rowIndex(Activity home, String name) {
        List<String> rows = rows(home);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    private static Intent started(Activity home, Class<? extends Activity> type) {
        Intent intent;
        do {
            intent = shadowOf(home.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        assertTrue(type.getSimpleName() + " not started", intent != null);
        return intent;
    }

    @Test
    public void listsFriendsAndOfficialWithTheStrangersEntryFirstAndCountsUnread() throws Exception {
        HomeActivity home = openTab();
        assertEquals(List.of("想认识你的人", "小鹿 2", "官方消息 1"), rows(home));
        assertEquals("4", badge(home));

        receive("100002", "小鹿", "睡了吗");
        assertTrue(AppHarness.loopUntil(() -> rows(home).contains("小鹿 3"), 2000));
        assertEquals("5", badge(home));
        assertEquals(View.GONE, home.findViewById(R.id.emptyBg).getVisibility());
    }

    @Test
    public void rowsOpenTheirScreensAndClearTheirUnread() throws Exception {
        HomeActivity home = openTab();
        tapRow(home, "官方消息");
        started(home, OfficialMsgActivity.class);
        tapRow(home, "小鹿");
        Intent chat = started(home, P2PMessageActivity.class);
        assertEquals("100002", chat.getStringExtra("account"));
        assertTrue(AppHarness.loopUntil(() -> rows(home).equals(List.of("想认识你的人", "小鹿", "官方消息")), 2000));
        assertEquals("1", badge(home));
        tapRow(home, "想认识你的人");
        started(home, IMStrangerActivity.class);
    }

    @Test
    public void longPressDeletesTheConversationAndItsHistory() throws Exception {
        HomeActivity home = openTab();
        ListView list = list(home);
        int position = rowIndex(home, "小鹿");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.recent_popup_item).performClick();
        AppHarness.run(200);
        assertEquals(List.of("想认识你的人", "官方消息 1"), rows(home));
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100002").isEmpty());
        assertEquals("2", badge(home));
    }

    @Test
    public void moreMenuMarksAllReadAndClearsTheListAfterTheConfirm() throws Exception {
        HomeActivity home = openTab();
        home.findViewById(R.id.top_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_unread_btn).performClick();
        assertTrue(AppHarness.loopUntil(() -> rows(home).contains("小鹿"), 2000));
        // The official row keeps its count, and so does the stranger outside the list.
        assertTrue(rows(home).contains("官方消息 1"));
        assertEquals("2", badge(home));

        home.findViewById(R.id.top_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_list_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        AppHarness.run(200);
        assertEquals(List.of("官方消息 1"), rows(home));
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100002").isEmpty());
    }

    @Test
    public void topBarOpensFriendsAndFansAndTheOneTimeChatTip() throws Exception {
        HomeActivity home = openTab();
        home.findViewById(R.id.top_back).performClick();
        FollowAndFansListActivity lists = AppHarness.launch(FollowAndFansListActivity.class, started(home, FollowAndFansListActivity.class));
        ListView rows = ((PullToRefreshListView) lists.findViewById(R.id.follow_fans_list)).getRefreshableView();
        assertTrue(AppHarness.loopUntil(() -> rows.getAdapter().getCount() == 1, 3000));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent profile = started(lists, UserInfoActivity.class);
        assertEquals(Integer.valueOf(100002), profile.getSerializableExtra("touid"));

        lists.findViewById(R.id.follow_fans_tab_fans).performClick();
        assertTrue(AppHarness.loopUntil(() -> rows.getAdapter().getCount() == 1, 3000));
        View fan = rows.getAdapter().getView(0, null, rows);
        assertEquals("阿杰", ((TextView) fan.findViewById(R.id.im_fans_list_item_nickname)).getText().toString());
        fan.performClick();
        assertEquals(Integer.valueOf(100003), started(lists, UserInfoActivity.class).getSerializableExtra("touid"));

        View tip = home.findViewById(R.id.im_fast_chat_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        home.findViewById(R.id.top_right_text).performClick();
        started(home, P2PMessageActivity.class);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
