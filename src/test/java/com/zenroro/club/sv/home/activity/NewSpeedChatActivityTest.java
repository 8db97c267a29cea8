/*
 * Logs in as user 100003, opens the speed chat from the home screen's header animation and waits
 * for three pages, including the request for page 2. Each section then uses page() to bring one
 * user's page into view and taps its buttons; it checks each result through the next started
 * Intent, a toast or a request recorded by the server. The speed field holds the screen that
 * page() searches, so it has to be set before page() is called.
 */
package com.zenroro.club.sv.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.manager.share.ShareManager;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The speed chat a man opens from the 推荐 tab's header: the users with a verification
 * video, page after page, each page's status button (room, call, offline) and its chat, profile and
 * share buttons.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewSpeedChatActivityTest {
    /**
     * Assigned in the test, after the header tap opens the screen.
     */
    private NewSpeedChatActivity speed;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** The page of the user at this index, brought on screen. */
    private View page(int index) {
        ((ViewPager) speed.findViewById(R.id.new_speed_chat_view_pager)).setCurrentItem(index, false);
        // Each page view is found by an id equal to its index, so the loop keeps running until the
        // pager has built the page for that index, for up to 3000 ms.
        assertTrue(AppHarness.loopUntil(() -> speed.findViewById(index) != null, 3000));
        return speed.findViewById(index);
    }

    /**
     * Waits up to 5000 ms for the next started activity and fails the test if none arrives.
     */
    private static Intent started() {
        Intent next = AppHarness.awaitStarted(5000);
        assertNotNull(next);
        return next;
    }

    @Test
    public void speedChat() throws Exception {
        AppHarness.startServer();
        // Saves the session of user 100003 as the server holds it, so home opens already logged
        // in.
        AppHarness.saveSession(AppServer.store().user(100003));
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        home.findViewById(R.id.new_like_top_video_animation).performClick();
        speed = (NewSpeedChatActivity) AppHarness.follow(3000);
        ViewPager pager = speed.findViewById(R.id.new_speed_chat_view_pager);
        // The first answer fills the pager with 3 users; the wait for a request with page "2" then
        // shows that a further page was asked for.
        assertTrue(AppHarness.loopUntil(() -> pager.getAdapter().getCount() == 3, 3000));
        assertTrue(AppHarness.loopUntil(() -> "2".equals(AppServer.store().lastRequest("/v1-1/match/fast").get("page")), 3000));

        // Live: the room; online: the call after the permission and the server's check; offline: a toast.
        page(0).findViewById(R.id.new_speed_chat_item_status).performClick();
        // Page 0's status button opens the room player.
        assertEquals(RoomPlayerNewActivity.class.getName(), started().getComponent().getClassName());
        // Camera and microphone are granted before the call, so the online page's button can get
        // past the permission step.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View online = page(1);
        assertTrue(AppHarness.describe(online).contains("和她视频"));
        online.findViewById(R.id.new_speed_chat_item_status).performClick();
        assertEquals(AVChatActivity.class.getName(), started().getComponent().getClassName());
        // The online page is labelled "和她视频"; its call goes to AVChatActivity only after
        // /social/im/avchat_check, which is sent with type 2.
        assertEquals("2", AppServer.store().lastRequest("/social/im/avchat_check").get("type"));
        page(2).findViewById(R.id.new_speed_chat_item_status).performClick();
        // Page 2's user is offline, so the status button only shows a toast.
        assertEquals("该密友暂未在线", ShadowToast.getTextOfLatestToast());

        // Chat, profile, share (the day's share dot goes; no WeChat here).
        online = page(1);
        online.findViewById(R.id.new_speed_chat_item_p2p).performClick();
        // Both the chat and the profile are opened for user 100006, the user on page 1.
        assertEquals("100006", started().getStringExtra(ChatLauncher.EXTRA_ACCOUNT));
        online.findViewById(R.id.new_speed_chat_item_nickname).performClick();
        Intent profile = started();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(100006, profile.getIntExtra("touid", 0));
        // Before the tap the share dot is visible; tapping share hides it.
        assertEquals(View.VISIBLE, online.findViewById(R.id.new_speed_chat_item_share_point).getVisibility());
        online.findViewById(R.id.new_speed_chat_item_share).performClick();
        assertEquals(View.GONE, online.findViewById(R.id.new_speed_chat_item_share_point).getVisibility());
        // The share popup is the latest PopupWindow the app has shown.
        PopupWindow share = shadowOf(AppHarness.startApp()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_wechat).performClick();
        // With no WeChat installed, the WeChat button ends in the "未安装微信" toast, which can arrive
        // some time after the tap.
        assertTrue(AppHarness.loopUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // Even so, the share request was sent with roomid 100006, and ShareManager's status is
        // VideoShow.
        assertEquals("100006", AppServer.store().lastRequest("/live/share/get").get("roomid"));
        assertEquals(ShareManager.ShareStatus.VideoShow, ShareManager.getShareStatus());
    }
}
