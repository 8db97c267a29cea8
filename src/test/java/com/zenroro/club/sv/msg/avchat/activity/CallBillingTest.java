/*
 * Drives one man's paid video call against the local test server, then a second call that the
 * server ends. He dials from the chat and the peer accepts; the test then follows his coin balance
 * as each minute is charged, the camera toggle, the anti-spam report the call uploads, and the
 * forced end with a recharge screen once he has no coins left. The same Store.User object is read
 * for the balance and later written to refill it, so the client and the assertions see one record.
 */
package com.zenroro.club.sv.msg.avchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * A man's video call with 小鹿 is paid a minute at a time while connected until his coins run out
 * (then recharge), the end toasts its cost; its anti-spam pictures are uploaded and reported, and a report
 * the server finds against the rules hangs up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallBillingTest {
    @After
    public void stopServer() {
        // Runs after every test, even a failed one, so the next test does not meet a server left
        // running.
        AppHarness.stopServer();
    }

    @Test
    public void videoCallIsPaidEachMinuteAndChecked() throws Exception {
        // The later checks (20 left after the first charge, 0 and a 40-coin toast after two
        // minutes) fit a 40-coin start charged at 20 a minute.
        P2PMessageActivity chat = ChatHarness.open(ChatHarness.startAs("13800002904", 1, 40), 100002);
        Store.User me = AppServer.store().userByPhone("13800002904");
        chat.findViewById(R.id.input_video_call_btn).performClick();
        // CallHarness.screen() picks up the call screen the click started and binds the billing
        // service before it is created.
        AVChatActivity screen = CallHarness.screen();
        AVChatManager.getInstance().peerAccepts();
        // The first charge comes within 5 s of connecting, so a minute is paid at its start: 40 →
        // 20.
        assertTrue(AppHarness.loopUntil(() -> me.coins == 20, 5000));
        assertEquals("liveMin", AppServer.store().lastRequest("/v1-1/im/realtime_spend").get("cat"));
        screen.findViewById(R.id.video_camera_toggle).performClick();
        // The man may turn his camera off, which mutes local video.
        assertTrue(AVChatManager.getInstance().isLocalVideoMuted());

        // The report arrives on the device clock the harness advances, so it gets up to 15 s.
        assertTrue(AppHarness.loopUntil(() -> !AppServer.store().illegalReports().isEmpty(), 15000));
        Map<String, Object> report = AppServer.store().illegalReports().get(0);
        assertEquals(100002, report.get("touid"));
        assertEquals("1", report.get("first"));
        assertTrue(report.get("file_key").toString().startsWith("/uploads/"));

        // The 125 s allow for the second charge at the one-minute mark, which takes the balance
        // from 20 to 0, and then the hang-up that follows.
        assertTrue(CallHarness.closes(125000));
        assertNotNull(AppHarness.started(RechargeDialogActivity.class));
        assertEquals(0, me.coins);
        assertTrue(AppHarness.toastSays("本次通话2分钟，花费40能量"));

        // The balance is refilled so the second call can start, and the report count is taken
        // before the call so that only its own report is counted.
        me.coins = 100;
        int reports = AppServer.store().illegalReports().size();
        // With the peer marked illegal on the server, the next report is judged against the rules
        // and the server's answer ends the call.
        AppServer.store().user(100002).illegal = true;
        chat.findViewById(R.id.input_video_call_btn).performClick();
        CallHarness.screen();
        AVChatManager.getInstance().peerAccepts();
        assertTrue(CallHarness.closes(15000));
        // Exactly one new report: the one the server rejected.
        assertEquals(reports + 1, AppServer.store().illegalReports().size());
    }
}
