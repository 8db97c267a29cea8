/*
 * Plays a woman's side of calls placed from the chat, first audio and then video, and drives each
 * control on the call screen through the window's decor view. Each step waits on what the test
 * server records (the gift's cost, its recipient) or on what the screen shows. The floating window
 * ends the screen while the call goes on: CallHarness.closes() tears the old screen down and
 * CallHarness.screen() builds the new one that tapping the float starts, so later taps must use
 * the refreshed decor view. Her balance is read from the shared Store.User.
 */
package com.zenroro.club.sv.msg.avchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.message.chat.ChatHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import server.AppServer;
import server.Store;

/**
 * A woman in a call with 阿杰: mute, speaker, a topic (its float on the call screen), a gift
 * (paid), the floating window and back into the call, hang-up within 30 s with its confirm; in a video call the
 * camera (she may not turn it off), its switch and the beauty panel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InCallTest {
    @After
    public void stopServer() {
        // Stops the server after each test, whether it passed or failed.
        AppHarness.stopServer();
    }

    private static void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        // Running the main looper for 300 ms lets the work a click posts finish before the next
        // assertion.
        AppHarness.run(300);
    }

    private static void touch(View view, int action) {
        // Sends a single event at (10, 10), with the down time and event time both set to now,
        // straight to the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void callControlsFloatingWindowAndHangUp() throws Exception {
        // The gift later takes the balance from 100 to 90, which fits a start of 100 coins.
        P2PMessageActivity chat = ChatHarness.open(ChatHarness.startAs("13800002903", 2, 100), 100003);
        Store.User me = AppServer.store().userByPhone("13800002903");
        chat.findViewById(R.id.input_audio_call_btn).performClick();
        View screen = CallHarness.screen().getWindow().getDecorView();
        AVChatManager.getInstance().peerAccepts();
        assertTrue(AppHarness.loopUntil(() -> CallHarness.shows().contains("与阿杰语音通话中"), 5000));

        tap(screen, R.id.chatting_audio_mkf);
        tap(screen, R.id.chatting_audio_ysq);
        // One tap each turns mute on and the speaker on.
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted() && AVChatManager.getInstance().speakerEnabled());

        tap(screen, R.id.chating_audio_bottom_huati);
        ListView topics = ShadowDialog.getLatestDialog().findViewById(R.id.avchat_topic_list);
        // Picks position 1, the second topic; its text must then float on the call screen.
        topics.performItemClick(null, 1, 1);
        assertTrue(AppHarness.loopUntil(() -> CallHarness.shows().contains("你平时喜欢去哪里玩？"), 2000));

        tap(screen, R.id.avchat_audio_bottom_send_gift);
        // The latest dialog is also checked for the gift grid, so an earlier dialog (the topic
        // list) is not taken for it.
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gift_dialog_grid) != null, 5000));
        Dialog gifts = ShadowDialog.getLatestDialog();
        GridView grid = gifts.findViewById(R.id.gift_dialog_grid);
        // Position 2 is tapped next, so the grid must hold at least three gifts first.
        assertTrue(AppHarness.loopUntil(() -> grid.getAdapter().getCount() > 2, 5000));
        grid.performItemClick(null, 2, 2);
        gifts.findViewById(R.id.gift_dialog_send).performClick();
        // This gift costs 10 coins (100 → 90), and the server records it as sent to 100003.
        assertTrue(AppHarness.loopUntil(() -> me.coins == 90, 5000));
        assertEquals("100003", AppServer.store().lastRequest("/social/gift/send").get("touid"));
        gifts.dismiss();

        // Overlay permission is granted so that shrinking the call can show the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        tap(screen, R.id.chat_audio_smaller);
        // Shrinking finishes the call screen within 1 s while the call goes on.
        assertTrue(CallHarness.closes(1000));
        View floating = AvChatCache.getInstance().getFloatContainer();
        touch(floating, MotionEvent.ACTION_DOWN);
        // A down followed by an up counts as a tap on the float, which starts the call screen
        // again; screen() then picks up that new start.
        touch(floating, MotionEvent.ACTION_UP);
        screen = CallHarness.screen().getWindow().getDecorView();
        assertTrue(CallHarness.shows().contains("与阿杰语音通话中"));

        tap(screen, R.id.chatting_audio_hangup2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A hang-up within 30 s asks first, with a warning that it earns nothing.
        assertTrue(AppHarness.describe(confirm).contains("30秒内挂断，没有任何收益"));
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(CallHarness.closes(1000));

        chat.findViewById(R.id.input_video_call_btn).performClick();
        screen = CallHarness.screen().getWindow().getDecorView();
        AVChatManager.getInstance().peerAccepts();
        AppHarness.run(500);
        tap(screen, R.id.video_camera_toggle);
        // In a video call she cannot turn her camera off; a toast says so.
        assertTrue(AppHarness.toastSays("蜜友不能关闭摄像头"));
        tap(screen, R.id.video_switch_camera);
        tap(screen, R.id.video_beauty);
        // The beauty panel is a PopupWindow, found through the application's shadow rather than
        // through a dialog.
        PopupWindow beauty = shadowOf(AppHarness.startApp()).getLatestPopupWindow();
        assertTrue(beauty.isShowing());
        beauty.dismiss();
        tap(screen, R.id.video_bottom_hangup);
        assertTrue(CallHarness.closes(1000));
    }
}
