/*
 * Runs with the server's swipe cards off, so the message tab's entry leads to IMStrangerActivity
 * and not to the swipe-card screen. Ten texts from different accounts arrive before the tab opens;
 * together they make one entry in the tab and ten rows in the strangers' list, and they bring up
 * the anti-harassment dialog. The test then follows the dialog's button, checks the preference it
 * stores, and launches the screen again to show the dialog does not come back.
 */
package com.zenroro.club.sv.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.settings.activity.PnSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * A man (阿杰, 100003, spending level 5) with the swipe cards off opens the strangers' list
 * from the 消息 tab's "想认识你的人" entry: the strangers' conversations, and once ten of them are
 * unread the anti-harassment prompt (once), whose 去设置 opens the push settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IMStrangerActivityTest {

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void strangersListShowsTheirConversationsAndTheAntiHarassmentPromptOnce() throws Exception {
        AppHarness.startServer();
        AppServer.store().setSwipeCard(false);
        AppHarness.saveSession(AppServer.store().user(100003));
        HomeActivity home = AppHarness.startLoggedIn();
        // "20000" + i gives the accounts 200001 to 200009, and 2000010 for i = 10, so all ten
        // senders are distinct.
        for (int i = 1; i <= 10; i++) {
            NIMClient.getService(MsgService.class).receiveText("20000" + i, "路人" + i, "你好");
        }
        home.findViewById(R.id.home_tab_message).performClick();
        ListView tab = home.findViewById(R.id.lvMessages);
        // All ten strangers are grouped into the single entry the tab shows.
        assertTrue(AppHarness.loopUntil(() -> tab.getCount() == 1, 5000));
        tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
        // Robolectric only records the start, so the intent is launched by hand below.
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(IMStrangerActivity.class.getName(), opened.getComponent().getClassName());

        IMStrangerActivity strangers = AppHarness.launch(IMStrangerActivity.class, opened);
        ListView list = strangers.findViewById(R.id.lvMessages);
        // The list and the prompt are polled together, so the test does not depend on which of the
        // two appears first.
        assertTrue(AppHarness.loopUntil(() -> list.getCount() == 10 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_top_title) != null, 5000));
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.recent_item_name);
        assertTrue(name.getText().toString().startsWith("路人"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("防骚扰设置", ((TextView) prompt.findViewById(R.id.dialog_top_title)).getText().toString());
        prompt.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(PnSettingsActivity.class.getName(),
                shadowOf(strangers).getNextStartedActivity().getComponent().getClassName());
        // Pressing the button also stores boy_anti_infest = true in the file_settings preferences.
        assertEquals(Boolean.TRUE, PreferenceHelper.getInstance(strangers, "file_settings").get("boy_anti_infest", false));

        IMStrangerActivity again = AppHarness.launch(IMStrangerActivity.class, opened);
        AppHarness.run(1000);
        // After a second launch and 1000 ms of looping, the latest dialog is still the first
        // prompt, so no new one was shown, while the list still has ten rows.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(10, ((ListView) again.findViewById(R.id.lvMessages)).getCount());
    }
}
