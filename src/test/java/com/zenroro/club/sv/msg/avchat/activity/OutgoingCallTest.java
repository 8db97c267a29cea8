/*
 * Places calls from the chat to peer 100002 and walks through each outcome in turn: answered and
 * billed, refused, busy, timed out, hung up by the peer, and no network. The chat field is set
 * once, and each call goes through call(), which taps a chat button and gets the screen from
 * CallHarness. Every case ends with CallHarness.closes(), so the harness's single screen is free
 * before the next call is placed.
 */
package com.zenroro.club.sv.msg.avchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.avchat.CallRingtonePlayer;
import com.zenroro.club.sv.message.chat.ChatHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;

/**
 * A man calls 小鹿 from the chat: the ring and the peer's header (nickname, follow), then
 * each end: she answers (and the call ends with its cost), refuses, is busy, does not answer, hangs up
 * unanswered; with no network the call fails at once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OutgoingCallTest {
    /**
     * Set at the start of the test and used by call(); it must be set before call() runs.
     */
    private P2PMessageActivity chat;

    @After
    public void stopServer() {
        // Stops the server after each test, pass or fail.
        AppHarness.stopServer();
    }

    private AVChatActivity call(int button) {
        chat.findViewById(button).performClick();
        return CallHarness.screen();
    }

    @Test
    public void callRingsThenEndsAsThePeerAnswers() throws Exception {
        chat = ChatHarness.open(ChatHarness.startAs("13800002901", 1, 100), 100002);
        AVChatActivity screen = call(R.id.input_audio_call_btn);
        // The header loads asynchronously, as the peer's nickname followed by a tappable follow
        // button, so the test waits for it.
        assertTrue(AppHarness.loopUntil(() -> CallHarness.shows().contains("小鹿\n  [tap] 关注"), 5000));
        assertTrue(CallHarness.shows().contains("等待对方接听"));
        assertEquals(CallRingtonePlayer.RingType.CONNECTING, CallRingtonePlayer.getInstance().getPlaying());
        AppHarness.run(3200);
        // CONNECTING plays first; after about 3.2 s of device time the tone switches to RING.
        assertEquals(CallRingtonePlayer.RingType.RING, CallRingtonePlayer.getInstance().getPlaying());

        assertTrue(AVChatManager.getInstance().peerAccepts());
        assertTrue(AppHarness.loopUntil(() -> CallHarness.shows().contains("与小鹿语音通话中"), 5000));
        screen.findViewById(R.id.chating_audio_top_follow).performClick();
        assertTrue(AppHarness.loopUntil(() -> !CallHarness.shows().contains("关注"), 5000));
        // Once she is followed, the follow button disappears from the header and the server
        // records the follow.
        assertTrue(AppServer.store().userByPhone("13800002901").follows.contains(100002));
        screen.findViewById(R.id.chatting_audio_hangup2).performClick();
        assertTrue(CallHarness.closes(1000));
        // The answered call lasted under a minute but is billed one minute: 10 coins.
        assertTrue(AppHarness.toastSays("本次通话1分钟，花费10能量"));

        call(R.id.input_video_call_btn);
        assertTrue(CallHarness.shows().contains("小鹿"));
        // The header shows the nickname and never the raw account id.
        assertFalse(CallHarness.shows().contains("100002"));
        assertTrue(AVChatManager.getInstance().peerRefuses());
        assertTrue(CallHarness.closes(1000));

        call(R.id.input_audio_call_btn);
        assertTrue(AVChatManager.getInstance().peerBusy());
        AppHarness.run(300);
        assertEquals(CallRingtonePlayer.RingType.PEER_BUSY, CallRingtonePlayer.getInstance().getPlaying());
        // The busy tone plays, and the screen closes within 6 s.
        assertTrue(CallHarness.closes(6000));

        call(R.id.input_audio_call_btn);
        // The call is still open 10 s before CALL_TIMEOUT_MS, and it closes within the following 6
        // s, so the timeout is measured on the device clock.
        assertFalse(CallHarness.closes(AVChatManager.CALL_TIMEOUT_MS - 10000));
        assertTrue(CallHarness.closes(6000));

        call(R.id.input_audio_call_btn);
        assertTrue(AVChatManager.getInstance().peerHangsUp());
        assertTrue(CallHarness.closes(16000));
        // When the peer hangs up an unanswered call, the screen closes with the no-response toast.
        assertTrue(AppHarness.toastSays(chat.getString(R.string.avchat_call_no_response)));

        // the network goes while the server checks the call: the call screen cannot place it
        chat.findViewById(R.id.input_audio_call_btn).performClick();
        // The network is removed after the click but before the call screen is built, so the call
        // screen finds no network when it tries to place the call.
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CallHarness.screen();
        assertTrue(CallHarness.closes(500));
        assertTrue(AppHarness.toastSays(chat.getString(R.string.network_is_not_available)));
    }
}
