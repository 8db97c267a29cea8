/*
 * Starts a call from the chat, then sends the system broadcast for an incoming phone call and
 * checks that the app call plays the busy tone and then ends. The call screen is started with
 * AppHarness.launch on the start intent, not with CallHarness.
 */
package com.zenroro.club.sv.msg.avchat.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.avchat.CallRingtonePlayer;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The phone rings during a call from the chat: the call hears a busy tone, then ends. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncomingCallReceiverTest {
    @After
    public void stopServer() {
        // Stops the server after each test, pass or fail.
        AppHarness.stopServer();
    }

    @Test
    public void phoneCallEndsTheChatCall() throws Exception {
        Activity home = ChatHarness.startAs("13800001481", 1, 100);
        P2PMessageActivity chat = ChatHarness.open(home, 100002);
        chat.findViewById(R.id.input_audio_call_btn).performClick();
        Intent intent = AppHarness.started(AVChatActivity.class);
        // The call screen is launched from the intent the chat's click started.
        AVChatActivity call = AppHarness.launch(AVChatActivity.class, intent);

        chat.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // The result of the wait is ignored; the next line's assertEquals reports a failure with
        // the tone actually playing.
        AppHarness.loopUntil(() -> CallRingtonePlayer.getInstance().getPlaying() == CallRingtonePlayer.RingType.PEER_BUSY, 2000);
        assertEquals(CallRingtonePlayer.RingType.PEER_BUSY, CallRingtonePlayer.getInstance().getPlaying());
        // After the busy tone, the call screen finishes within 7 s.
        assertTrue(AppHarness.loopUntil(call::isFinishing, 7000));
    }
}
