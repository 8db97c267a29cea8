/*
 * Logs in as a user with 100 coins, opens the chat with 100002, taps the energy counter, then
 * opens the gift panel and sends gifts from three places of its grid. The server's store answers
 * each send. Position 2 is paid, position 4 leads to a confirm dialog and recharge, and position 6
 * leads to the noble-only prompt and a web page. The caller's coins on the server and in the chat
 * are checked along the way.
 */
package com.netease.nim.uikit.business.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.room.view.gift.GiftConfirmDialog;
import com.zenroro.club.sv.settings.activity.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * A gift from the input panel's gift panel: paid and shown in the balances; -5 recharge; -21 the
 * noble page. The counters of a user who has not set the sex yet open recharge.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatGiftTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** Picks the gift at this place of the panel's list and taps send. */
    private static void send(GiftDialog panel, int position) {
        // Waits until the grid holds more than 6 gifts, so that positions up to 6 exist.
        GridView grid = panel.findViewById(R.id.gift_dialog_grid);
        AppHarness.loopUntil(() -> grid.getAdapter().getCount() > 6, 3000);
        // Picks the gift by position, passing the position as its id too, and then taps send.
        grid.performItemClick(null, position, position);
        panel.findViewById(R.id.gift_dialog_send).performClick();
        AppHarness.run(300);
    }

    @Test
    public void giftIsPaidOrRefusedAsTheServerAnswers() throws Exception {
        Activity home = ChatHarness.startAs("13800001421", 0, 100);
        Store.User me = AppServer.store().userByPhone("13800001421");
        P2PMessageActivity chat = ChatHarness.open(home, 100002);
        chat.findViewById(R.id.p2p_chat_energy).performClick();
        assertTrue(AppHarness.started(RechargeActivity.class) != null);
        chat.findViewById(R.id.input_gift_btn).performClick();
        GiftDialog panel = (GiftDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, panel.getCoin());

        send(panel, 2);
        // The loop gives the send up to 3 s to bring the panel's coins from 100 to 90; the request
        // and balance checks below verify the outcome.
        AppHarness.loopUntil(() -> panel.getCoin() == 90, 3000);
        // The send carries the peer as touid, gift id 3 for position 2, a count of 1, and no from
        // field.
        Map<String, String> request = AppServer.store().lastRequest("/social/gift/send");
        assertEquals("100002", request.get("touid"));
        assertEquals("3", request.get("giftId"));
        assertEquals("1", request.get("giftNum"));
        assertNull(request.get("from"));
        assertEquals(90, me.coins);
        // The chat's energy bean and the server both show 90 afterwards, and the peer's beans read
        // 52010.
        assertEquals(90, ChatHarness.fragment(chat).getIMEnergyQMDBean().getCoin());
        assertEquals(52010, AppServer.store().user(100002).beans);

        // Position 4 brings up GiftConfirmDialog. Its OK opens RechargeDialogActivity, and the
        // coins stay at 90.
        send(panel, 4);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof GiftConfirmDialog);
        confirm.findViewById(R.id.gift_confirm_ok).performClick();
        Intent recharge = AppHarness.started(RechargeDialogActivity.class);
        assertTrue(recharge != null);
        assertEquals(90, me.coins);

        send(panel, 6);
        assertTrue(AppHarness.loopUntil(() -> AppHarness.describe(ShadowDialog.getLatestDialog()).contains("该礼物为贵族专属"), 3000));
        Dialog noble = ShadowDialog.getLatestDialog();
        // The negative button of the noble-only prompt opens BannerWebViewActivity on a url ending
        // in /event/royal, read from the hall_master_data extra.
        noble.findViewById(R.id.dialog_negative_button).performClick();
        Intent page = AppHarness.started(BannerWebViewActivity.class);
        assertTrue(page.getStringExtra("hall_master_data").endsWith("/event/royal"));
    }
}
