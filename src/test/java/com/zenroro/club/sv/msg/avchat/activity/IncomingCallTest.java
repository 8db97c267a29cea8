/*
 * Simulates calls coming in from peer 100002 to a man on his home screen and checks each way such
 * a call can end. callIn() pushes the call into the SDK test double and returns the call screen
 * built by CallHarness. Each case must close its screen through CallHarness.closes() before the
 * next call comes in, because the harness holds only one screen. The balance set by the last case
 * is written directly to the shared Store.User.
 */
package com.zenroro.club.sv.msg.avchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.avchat.CallRingtonePlayer;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * 小鹿 calls a man on his home screen: the call screen rings; he answers after the server's check,
 * refuses a video call, misses one she gives up (a missed-call notification), and without coins is sent to
 * recharge instead of answering.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncomingCallTest {
    @After
    public void stopServer() {
        // Stops the server after each test, pass or fail.
        AppHarness.stopServer();
    }

    private static AVChatActivity callIn(AVChatType type) {
        // The nanoTime suffix gives every incoming call its own rt_id, so the four calls in one
        // test are never taken for the same call.
        AVChatManager.getInstance().callIn("100002", type, "{\"type\":0,\"rt_id\":\"rt_100002_" + System.nanoTime() + "\"}");
        return CallHarness.screen();
    }

    @Test
    public void incomingCallRingsAndIsAnsweredOrRefused() throws Exception {
        ChatHarness.startAs("13800002902", 1, 100);
        // Both permissions are granted up front, before any call arrives.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Store.User me = AppServer.store().userByPhone("13800002902");

        AVChatActivity screen = callIn(AVChatType.AUDIO);
        assertTrue(CallHarness.shows().contains("邀请与你语音聊天"));
        // An incoming call plays the RING tone, not the CONNECTING one that an outgoing call
        // plays.
        assertEquals(CallRingtonePlayer.RingType.RING, CallRingtonePlayer.getInstance().getPlaying());
        screen.findViewById(R.id.chat_audio_bottom_recept_view_icon).performClick();
        assertTrue(AppHarness.loopUntil(() -> CallHarness.shows().contains("与小鹿语音通话中"), 5000));
        assertEquals("100002", AppServer.store().lastRequest("/social/im/avchat_receive").get("touid"));
        // Answering first passes the server's avchat_receive check for the caller, then a 10-coin
        // charge takes the balance from 100 to 90.
        assertTrue(AppHarness.loopUntil(() -> me.coins == 90, 5000));
        screen.findViewById(R.id.chatting_audio_hangup2).performClick();
        assertTrue(CallHarness.closes(1000));

        screen = callIn(AVChatType.VIDEO);
        screen.findViewById(R.id.video_bottom_hangup).performClick();
        assertTrue(CallHarness.closes(1000));
        // Refusing leaves no connected call behind.
        assertEquals(null, AVChatManager.getInstance().getConnectedCall());

        callIn(AVChatType.AUDIO);
        assertTrue(AVChatManager.getInstance().peerHangsUp());
        assertTrue(CallHarness.closes(1000));
        // The old screen serves only as a Context here; the notification service does not depend
        // on which call it came from.
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(notifications).getAllNotifications().get(0);
        // The first notification is taken as the missed call, because this is the first call of
        // the test that was not answered.
        assertEquals("未接来电", shadowOf(missed).getContentText().toString());

        // With no coins, answering opens the recharge screen instead of connecting, and the call
        // screen closes.
        me.coins = 0;
        screen = callIn(AVChatType.AUDIO);
        screen.findViewById(R.id.chat_audio_bottom_recept_view_icon).performClick();
        assertNotNull(AppHarness.started(RechargeDialogActivity.class));
        assertTrue(CallHarness.closes(1000));
    }
}
