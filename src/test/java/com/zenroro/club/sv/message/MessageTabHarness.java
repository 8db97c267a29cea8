/*
 * Shared setup and readers for the 消息 tab tests. openTab starts the server, saves 100001's
 * session, starts the app, delivers four texts and opens the tab. The tests then act on the
 * returned HomeActivity and read its state back as strings. rows renders each list row as its name
 * plus any visible unread count, and rowIndex, tapRow and the tests' assertions all build on that
 * rendering.
 */
package com.zenroro.club.sv.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * What the 消息 tab tests share: 晴天 (the data file's 100001, a woman; 小鹿 100002 is her friend and
 * pinned chat, 月亮 100004 a stranger, 10000 the official account) on her 消息 tab, and its rows.
 */
final class MessageTabHarness {
    private MessageTabHarness() {
    }

    /** The app started with 晴天's saved session, messages arrived, and the 消息 tab tapped. */
    static HomeActivity openTab() throws Exception {
        AppHarness.startServer();
        // The session is saved before startLoggedIn, so the app comes up already logged in as
        // 100001.
        AppHarness.saveSession(AppServer.store().user(100001));
        HomeActivity home = AppHarness.startLoggedIn();
        // Two texts make 小鹿's count 2; 月亮 and the official account get one each, for a badge of 4.
        receive("100002", "小鹿", "在吗");
        receive("100002", "小鹿", "晚上好");
        receive("100004", "月亮", "你好");
        receive("10000", "官方消息", "欢迎");
        home.findViewById(R.id.home_tab_message).performClick();
        // Three rows are expected for four texts, since 月亮 100004 has no row of its own.
        assertTrue(AppHarness.loopUntil(() -> list(home).getCount() == 3, 5000));
        return home;
    }

    static void receive(String from, String nick, String text) {
        NIMClient.getService(MsgService.class).receiveText(from, nick, text);
        // Each arrival is followed by 100 ms of run time, so the list can update before the next
        // step.
        AppHarness.run(100);
    }

    static ListView list(Activity home) {
        return home.findViewById(R.id.lvMessages);
    }

    /** Each row as "name unread" (unread left out when none). */
    static List<String> rows(Activity home) {
        ListView list = list(home);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so the text read is its
            // current binding rather than a recycled view's.
            View row = adapter.getView(i, null, list);
            TextView unread = row.findViewById(R.id.recent_item_unread);
            rows.add(((TextView) row.findViewById(R.id.recent_item_name)).getText()
                    + (unread.getVisibility() == View.VISIBLE ? " " + unread.getText() : ""));
        }
        return rows;
    }

    static String badge(Activity home) {
        TextView badge = home.findViewById(R.id.home_tab_message_unread);
        // A hidden badge reads as the empty string.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    static void tapRow(Activity home, String name) {
        ListView list = list(home);
        int position = rowIndex(home, name);
        // The position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHarness.run(200);
    }

    static int rowIndex(Activity home, String name) {
        List<String> rows = rows(home);
        for (int i = 0; i < rows.size(); i++) {
            // The first row starting with the name wins, whether or not a count follows it.
            if (rows.get(i).startsWith(name)) {
                return i;
            }
        }
        // A missing name fails the test and lists the rows seen, instead of returning -1.
        throw new AssertionError(name + " not in " + rows);
    }
}
