/*
 * Edits 晴天's conversation list, prepared by MessageTabHarness, in three steps that build on each
 * other. 小鹿 is deleted by long press and popup, then all are marked read through the top_right
 * menu, then the list is cleared after a confirm dialog. After each step the rows and the badge
 * are checked, and where history is removed, so are the messages the IM service keeps.
 */
package com.zenroro.club.sv.message;

import static com.zenroro.club.sv.message.MessageTabHarness.badge;
import static com.zenroro.club.sv.message.MessageTabHarness.list;
import static com.zenroro.club.sv.message.MessageTabHarness.openTab;
import static com.zenroro.club.sv.message.MessageTabHarness.receive;
import static com.zenroro.club.sv.message.MessageTabHarness.rowIndex;
import static com.zenroro.club.sv.message.MessageTabHarness.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A long press deletes a conversation and its history. The "more" menu marks the
 * list read (the official row and strangers keep their counts) and, after the confirm, clears it
 * (the official row stays).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageListEditTest {

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void deletesOneConversationMarksAllReadAndClearsTheList() throws Exception {
        HomeActivity home = openTab();
        ListView list = list(home);
        // The row is found by name because its position depends on the list's ordering.
        int position = rowIndex(home, "小鹿");
        // The long-click listener is called directly with a freshly built row view, standing in
        // for a long press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        // The delete action is in the latest popup window the application showed.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recent_popup_item).performClick();
        AppHarness.run(200);
        assertEquals(List.of("想认识你的人", "官方消息 1"), rows(home));
        // Deleting empties the stored history for 100002, not just the row.
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100002").isEmpty());
        // Removing 小鹿's 2 from the starting 4 leaves 官方消息's 1 plus 月亮's 1.
        assertEquals("2", badge(home));

        receive("100002", "小鹿", "还在吗");
        // A new text brings 小鹿's row back with a count of 1, raising the badge to 3.
        assertTrue(AppHarness.loopUntil(() -> rows(home).contains("小鹿 1"), 2000));
        home.findViewById(R.id.top_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_unread_btn).performClick();
        // Marking read clears 小鹿's number, but 官方消息 keeps 1 and the stranger count stays, so the
        // badge drops to 2.
        assertTrue(AppHarness.loopUntil(() -> rows(home).contains("小鹿"), 2000));
        assertTrue(rows(home).contains("官方消息 1"));
        assertEquals("2", badge(home));

        home.findViewById(R.id.top_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_list_btn).performClick();
        // The first tap only asks; the list is cleared only on the confirm dialog's positive
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        AppHarness.run(300);
        // Only 官方消息 1 remains: both 小鹿 and the stranger entry are gone.
        assertEquals(List.of("官方消息 1"), rows(home));
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100002").isEmpty());
    }
}
