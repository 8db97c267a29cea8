/*
 * Logs in as one user, opens the chat with user 100002, and taps the audio and video call buttons.
 * Between taps it changes the caller's coins and the peer's chatRule in the server's store, so
 * each avchat_check answer differs. Each tap is followed by 300 ms of main-thread work, and then
 * the started screen or the latest dialog is checked.
 */
package com.netease.nim.uikit.business.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.dialog.AVChatCallDialog;
import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/** Audio and video calls from the chat: the server's call check, then the call screen or what the answer asks for. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatCallTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * The 300 ms run lets the check request go out and its answer be handled before the caller
     * inspects the result.
     */
    private static void tap(P2PMessageActivity chat, int id) {
        chat.findViewById(id).performClick();
        AppHarness.run(300);
    }

    @Test
    public void callCheckLeadsToTheCallScreenOrItsAnswer() throws Exception {
        Activity home = ChatHarness.startAs("13800001431", 1, 100);
        Store.User me = AppServer.store().userByPhone("13800001431");
        Store.User peer = AppServer.store().user(100002);
        P2PMessageActivity chat = ChatHarness.open(home, 100002);

        tap(chat, R.id.input_video_call_btn);
        // With no blocking rule, the video button starts AVChatActivity for 100002 with call type
        // 2 and price 20, and sends type 2 to the check.
        Intent call = AppHarness.started(AVChatActivity.class);
        assertEquals("100002", call.getStringExtra("KEY_ACCOUNT"));
        assertEquals(2, call.getIntExtra("KEY_CALL_TYPE", 0));
        assertEquals(20, call.getIntExtra("key_price", 0));
        assertEquals("2", AppServer.store().lastRequest("/social/im/avchat_check").get("type"));
        // The loading indicator is gone once the answer is handled.
        assertFalse(AppHarness.loadingShows());

        // With 5 coins the short-balance prompt appears, and its positive button opens recharge;
        // with 0 coins recharge opens without the prompt.
        me.coins = 5;
        tap(chat, R.id.input_audio_call_btn);
        assertTrue(AppHarness.loopUntil(() -> AppHarness.describe(ShadowDialog.getLatestDialog()).contains("余额不足一分钟通话"), 3000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        assertNotNull(AppHarness.started(RechargeDialogActivity.class));

        me.coins = 0;
        tap(chat, R.id.input_audio_call_btn);
        assertNotNull(AppHarness.started(RechargeDialogActivity.class));

        me.coins = 100;
        // With the coins restored, the peer's chatRule picks the answer: sweet shows
        // AVChatCallDialog, verified shows RealNameAuthDialog, and video shows a prompt to go
        // through video verification.
        peer.chatRule = "sweet";
        tap(chat, R.id.input_audio_call_btn);
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof AVChatCallDialog, 3000));

        peer.chatRule = "verified";
        tap(chat, R.id.input_audio_call_btn);
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameAuthDialog, 3000));

        peer.chatRule = "video";
        tap(chat, R.id.input_video_call_btn);
        assertTrue(AppHarness.loopUntil(() -> AppHarness.describe(ShadowDialog.getLatestDialog()).contains("去视频认证"), 3000));
    }
}
