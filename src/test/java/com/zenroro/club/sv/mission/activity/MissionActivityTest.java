/*
 * Runs MissionActivity's speed match against the harness server and the SDK's call fakes. open
 * creates a user with the given sex and coins and reaches the screen through the second home
 * banner; ask taps apply and returns any new dialog; matching reads the connecting overlay's
 * visibility. The static screen and mission fields are set by open and read by ask and matching,
 * and MissionVerifyTest uses these same helpers, so open must run before ask. The main test goes
 * in order through a low balance, a cancel, a timeout, an invitation count, an audio call and a
 * video call.
 */
package com.zenroro.club.sv.mission.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.msg.avchat.activity.CallHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.AppServer;
import server.Store;

/**
 * The home banner's speed match (MissionTipsHelper opens MissionActivity): a man asks for a
 * voice match: without coins for a minute recharge, then he leaves, lets it time out, and at last sees the
 * invitations count and goes into the matched user's call.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionActivityTest {
    /**
     * Static so that another test class can reuse open and ask; each call to open overwrites both
     * fields with the newest screen.
     */
    private static ActivityController<MissionActivity> screen;
    private static MissionActivity mission;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** Starts a user of this sex and coins, taps the 推荐 tab's task banner, follows to the speed match and picks voice. */
    static Store.User open(String phone, int sex, int coins) throws Exception {
        AppHarness.startServer();
        Store.User me = AppHarness.newUser(phone);
        me.sex = sex;
        me.coins = coins;
        AppHarness.saveSession(me);
        // Permissions are granted before the home screen starts, so the speed match is not stopped
        // by a permission request.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeActivity home = AppHarness.startLoggedIn();
        View tab = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_NEWLIKE).getView();
        ViewPager banners = (ViewPager) ((ViewGroup) tab.findViewById(R.id.new_like_top_banner_view)).getChildAt(0);
        // The banners are loaded from the server; waiting until there are exactly two makes sure
        // child 1 exists before it is tapped.
        assertTrue(AppHarness.loopUntil(() -> banners.getAdapter().getCount() == 2, 8000));
        // Clears earlier starts so that awaitStarted returns the intent produced by the banner
        // tap.
        AppHarness.clearStarted();
        banners.getChildAt(1).performClick();
        // Robolectric only records startActivity, so the recorded intent is built into a created,
        // started and resumed activity here.
        screen = Robolectric.buildActivity(MissionActivity.class, AppHarness.awaitStarted(5000)).setup();
        mission = screen.get();
        mission.findViewById(R.id.mission_menu_audio).performClick();
        return me;
    }

    /** Taps the call button (confirming the mobile-data question) and returns the dialog the answer shows, if any. */
    static Dialog ask() {
        // Remembers the dialog already showing, so that a new one can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        mission.findViewById(R.id.mission_apply_btn).performClick();
        // Stops waiting on either outcome of the tap: a new dialog or the connecting overlay.
        AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() != before || matching(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A mobile-data warning is confirmed, and the wait is repeated for what comes after it.
        if (dialog != before && AppHarness.describe(dialog).contains("非WIFI")) {
            dialog.findViewById(R.id.dialog_positive_button).performClick();
            AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() != dialog || matching(), 5000);
        }
        // Returns the new dialog only if one appeared and matching did not start; a recharge
        // prompt is returned, while a match that starts directly gives null.
        return ShadowDialog.getLatestDialog() != before && !matching() ? ShadowDialog.getLatestDialog() : null;
    }

    private static boolean matching() {
        return mission.findViewById(R.id.mission_connecting).getVisibility() == View.VISIBLE;
    }

    @Test
    public void manAsksLeavesAndGoesIntoTheMatchedCall() throws Exception {
        // 5 coins is below the cost of one minute, so the first ask gets the recharge prompt.
        Store.User me = open("13800002905", 1, 5);
        // The three tips passed in by the helper are each shown as a child of the tips layout.
        assertEquals(3, ((ViewGroup) mission.findViewById(R.id.mission_tips_content)).getChildCount());

        Dialog recharge = ask();
        assertTrue(AppHarness.describe(recharge).contains("余额不足一分钟通话"));
        recharge.findViewById(R.id.dialog_positive_button).performClick();
        assertNotNull(AppHarness.started(RechargeDialogActivity.class));

        // Raising the stored balance to 100 lets the next ask start matching, and the ask request
        // carries type "3".
        me.coins = 100;
        ask();
        assertTrue(matching());
        assertEquals("3", AppServer.store().lastRequest("/social/mission/ask").get("type"));
        mission.findViewById(R.id.mission_connecting_close).performClick();
        assertTrue(AppHarness.loopUntil(() -> !matching(), 5000));
        // After closing, the server no longer holds a match peer for this user.
        assertEquals(null, AppServer.store().missionPeer(me.uid));

        ask();
        assertTrue(matching());
        // Advances the main looper's clock by 60 s so that a match timeout due within that time
        // fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(AppHarness.loopUntil(() -> !matching(), 5000));
        assertTrue(AppHarness.toastSays("当前暂无合适的蜜友，请稍后再试"));

        ask();
        // A custom message of type 220 with num 3 updates the overlay's invitation count to "3".
        ChatHarness.receive("911", null, new Gson().fromJson("{\"type\":220,\"num\":3}", CustomMsgAttachment.class));
        assertEquals("3", ((TextView) mission.findViewById(R.id.mission_connecting_num)).getText().toString());
        Store.User peer = AppServer.store().missionPeer(me.uid);
        // The peer the server matched calls in; the extra JSON carries type 3 and a room id built
        // from the peer's uid.
        AVChatManager.getInstance().callIn("" + peer.uid, AVChatType.AUDIO, "{\"type\":3,\"rt_id\":\"rt_" + peer.uid + "_1\"}");
        CallHarness.screen();
        assertTrue(AppHarness.loopUntil(() -> CallHarness.shows().contains("与" + peer.nickname + "语音通话中"), 5000));
        // Answering reports chat_from "3" to the server, the same type the ask request used.
        assertEquals("3", AppServer.store().lastRequest("/social/im/avchat_receive").get("chat_from"));
        // the call screen covers the speed match, which leaves it; she hangs up and the speed match is back
        screen.pause().stop();
        assertTrue(AppHarness.loopUntil(() -> !matching(), 5000));
        AVChatManager.getInstance().peerHangsUp();
        // The call screen must close within 1000 ms of the peer hanging up.
        assertTrue(CallHarness.closes(1000));
        // Brings the speed match back to the foreground before the video part starts.
        screen.restart().resume();

        // a video match: the warning first, then the call is answered at once as well
        mission.findViewById(R.id.mission_menu_video).performClick();
        // For video, ask returns the warning dialog instead of null, and its OK button is what
        // starts matching.
        ask().findViewById(R.id.video_tip_ok).performClick();
        assertTrue(AppHarness.loopUntil(MissionActivityTest::matching, 5000));
        AVChatManager.getInstance().callIn("" + peer.uid, AVChatType.VIDEO, "{\"type\":3,\"rt_id\":\"rt_" + peer.uid + "_2\"}");
        CallHarness.screen();
        // No answer tap is made, so a connected call in the SDK shows that the video call was
        // taken automatically.
        assertTrue(AppHarness.loopUntil(() -> AVChatManager.getInstance().getConnectedCall() != null, 5000));
    }
}
