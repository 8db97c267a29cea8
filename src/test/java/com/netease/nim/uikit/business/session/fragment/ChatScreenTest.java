package com.netease.nim.uikit.business.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.IntimacyDialog;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.dialog.VerifyPromptDialog;
import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/**
 * A chat opens with the balances, the sweet level, the tip, the event banner and week star;
 * need_verify blocks it. The sweet level opens the intimacy dialog with its calls.
 * The counters and banners open their pages.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatScreenTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * This returns null for a view that is GONE or INVISIBLE, so comparing it with a string also
     * proves the view is shown. A view with this id that is not a TextView throws
     * ClassCastException.
     */
    private static String text(Activity chat, int id) {
        TextView view = chat.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void chatOpensAndItsCountersBannersAndSweetLevelWork() throws Exception {
        Activity home = ChatHarness.startAs("13800001401", 2, 0);
        Store.User me = AppServer.store().userByPhone("13800001401");
        me.beans = 300;
        me.gold = 40;
        me.intimacy.put(100003, 250);
        // This applies to the next chat_room request. The checks that follow still expect that
        // request to have been sent with the peer's tuid, and expect the header to be filled.
        AppServer.store().failNext("/social/im/chat_room");

        P2PMessageActivity chat = ChatHarness.open(home, 100003);

        // lastRequest gives the parameters of the latest request to that path, so tuid carries the
        // peer's uid as the string "100003".
        assertEquals("100003", AppServer.store().lastRequest("/social/im/chat_room").get("tuid"));
        assertEquals("阿杰", text(chat, R.id.top_title));
        assertEquals("300", text(chat, R.id.p2p_chat_energy));
        assertEquals("40", text(chat, R.id.p2p_chat_gold));
        // The intimacy of 250 put in the store for this peer is what the label turns into Lv2.
        assertEquals("Lv2", text(chat, R.id.p2p_chat_qinmidu));
        assertEquals("聊天请文明用语，涉及转账借钱请谨慎", text(chat, R.id.message_top_tips_content));
        // The week star appears only after a later response, so the looper runs with the clock
        // moving for up to 2 s. The result is not asserted, so a timeout shows up as the text
        // check on the next line.
        AppHarness.loopUntil(() -> chat.findViewById(R.id.p2p_week_star).getVisibility() == View.VISIBLE, 2000);
        assertEquals("本周周星礼物：爱心", text(chat, R.id.p2p_week_star_text));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_banner).getVisibility());
        // the gift list comes from a request of its own
        assertTrue(AppHarness.waitFor(() -> GiftCache.getInstance().getGiftList() != null && GiftCache.getInstance().getGiftList().size() > 2, 3000));
        // Index 2 exists only because the wait above asked for more than two gifts.
        assertEquals("爱心", GiftCache.getInstance().getGiftList().get(2).getName());

        chat.findViewById(R.id.p2p_chat_energy).performClick();
        // started waits up to 3 s, passes over other activities the app started, and fails when
        // none of this type came. The page's URL is carried in the hall_master_data extra and ends
        // with the user's uid.
        assertTrue(AppHarness.started(BannerWebViewActivity.class).getStringExtra("hall_master_data").endsWith("/h5/make?uid=" + me.uid));
        chat.findViewById(R.id.p2p_week_star).performClick();
        assertTrue(AppHarness.started(BannerWebViewActivity.class).getStringExtra("hall_master_data").endsWith("/h5/week_star"));
        // The banner's first child is its pager, and the pager's first child is the first event
        // page, which gets the tap.
        ViewGroup pager = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.message_banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent event = AppHarness.started(BannerWebViewActivity.class);
        assertTrue(event.getStringExtra("hall_master_data").endsWith("/h5/event/love_week"));
        assertEquals("恋爱周榜", event.getStringExtra("title"));

        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        // The wait's result is not asserted; if another dialog is the latest one, the cast on the
        // next line throws ClassCastException.
        AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof IntimacyDialog, 3000);
        IntimacyDialog intimacy = (IntimacyDialog) ShadowDialog.getLatestDialog();
        String shown = AppHarness.describe(intimacy);
        // The dialog's whole visible text is passed as the message, so a failure prints what the
        // dialog showed.
        assertTrue(shown, shown.contains("恭喜你们达到蜜友2级") && shown.contains("(收益20蜜友豆/分钟)") && shown.contains("差50能量"));
        intimacy.findViewById(R.id.dialog_intimacy_audio_btn).performClick();
        Intent call = AppHarness.started(AVChatActivity.class);
        // The default of 0 tells an absent extra apart from the audio call type 1 set by this
        // button.
        assertEquals(1, call.getIntExtra("KEY_CALL_TYPE", 0));
        assertFalse(intimacy.isShowing());

        // This is set before the chat opens, so that opening it meets the block.
        AppServer.store().user(100002).needVerify = "小鹿只和完成认证的用户聊天";
        P2PMessageActivity blocked = ChatHarness.open(home, 100002);
        // The prompt is taken at once with no wait, so it must already be the latest dialog when
        // open returns.
        VerifyPromptDialog dialog = (VerifyPromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHarness.describe(dialog).contains("小鹿只和完成认证的用户聊天"));
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(blocked.isFinishing());
    }
}
