/*
 * Opens anchor 100002's room under Robolectric and checks what loads with it: the anchor name, the
 * online count and top viewers, the welcome line, the player's stream URL and the user's chat room
 * membership. It then covers vertical swipes between the live rooms of the server's data, a tap on
 * a gift marquee that moves to another room, the once-only mobile-data prompt, and a push into a
 * room that is off air. swipe and inChatRoom are the shared checks: swipe flips the pager and
 * waits for the new anchor with a connected chat, and inChatRoom reads membership from the NIM
 * chat room service. The server is stopped only after the whole class, so room presence and flags
 * can carry over between tests.
 */
package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.AppHarness.loopUntil;
import static com.zenroro.club.sv.AppHarness.text;
import static com.zenroro.club.sv.room.RoomHarness.chatShows;
import static com.zenroro.club.sv.room.RoomHarness.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ksyun.media.player.KSYMediaPlayer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.RoomEnterDialog;
import com.zenroro.club.sv.room.view.main.RoomVerticalViewPager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * A hall cell opens 小鹿's room (100002): anchor, viewers, welcome line, her stream and
 * her chat room; swipes go to the next and previous live rooms of the data file (月亮's 100004,
 * 星星's is not on air) and past the end the room can't go on; a gift marquee's tap enters its
 * room; on mobile data (Robolectric's network) the player asks once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomWatchTest {

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Lists the chat room's members through the NIM ChatRoomService and compares each account
     * string with the user's uid; it returns false when the list is empty.
     */
    private static boolean inChatRoom(String chatRoomId, Store.User user) {
        for (ChatRoomMember m : NIMClient.getService(ChatRoomService.class).getMembers(chatRoomId)) {
            if (m.getAccount().equals("" + user.uid)) return true;
        }
        return false;
    }

    /** The room the user is in after a swipe up (next) or down (previous): the pager settles there and snaps back. */
    private static boolean swipe(RoomPlayerNewActivity room, boolean next, String anchor) {
        RoomVerticalViewPager pager = room.findViewById(R.id.room_player_view_pager);
        // The pager holds three pages with the current room in the middle, so jumping to page 2
        // (next) or 0 (previous) and back to 1 without animation triggers one room change.
        pager.setCurrentItem(next ? 2 : 0, false);
        pager.setCurrentItem(1, false);
        // With a null anchor nothing is awaited and the method returns true at once, which lets a
        // caller watch for a dialog instead.
        return anchor == null || loopUntil(() -> anchor.equals(text(room, R.id.live_master_nickname)) && room.isChatConnected(), 5000);
    }

    @Test
    public void roomOpensWithAnchorViewersWelcomeStreamAndChatRoom() throws Exception {
        Store.User user = RoomHarness.viewer("13800002501");
        // Seats user 100003 in the room before it opens, so the online count reads "1 人" and the
        // top-viewer list expects two items.
        AppServer.store().enter(AppServer.store().room(100002), AppServer.store().user(100003));
        RoomPlayerNewActivity room = RoomHarness.open();
        assertEquals("小鹿", text(room, R.id.live_master_nickname));
        assertTrue(loopUntil(() -> "1 人".equals(text(room, R.id.live_online_num)), 5000));
        RecyclerView top = room.findViewById(R.id.live_top_user_layout);
        assertTrue(loopUntil(() -> top.getAdapter().getItemCount() == 2, 5000));
        assertTrue(chatShows(room, "欢迎来到直播间"));
        // The stream URL reuses the server's host and port after the base URL's first seven
        // characters, with the room's stream name appended.
        assertEquals("rtmp://" + AppServer.baseUrl().substring(7) + "/live/room_100002",
                ((KSYMediaPlayer) FloatWindowManager.getInstance().getPlayer()).getDataSource());
        // Chat room 38220002 belongs to room 100002, just as 38220004 belongs to 100004 below.
        assertTrue(inChatRoom("38220002", user));
    }

    @Test
    public void swipesGoToTheNextAndPreviousLiveRoomsUntilTheEnd() throws Exception {
        Store.User user = RoomHarness.viewer("13800002501");
        RoomPlayerNewActivity room = RoomHarness.open();
        assertTrue(swipe(room, true, "月亮"));
        assertEquals("100004", RoomState.getInstance().getRoomId());
        // Moving to the next room must join its chat room, leave the old one and record the user
        // in the new room's present set.
        assertTrue(inChatRoom("38220004", user));
        assertFalse(inChatRoom("38220002", user));
        assertTrue(AppServer.store().room(100004).present.contains(user.uid));
        assertTrue(swipe(room, false, "小鹿"));
        // Before the first live room: the room can't go on, its dialog leads out.
        swipe(room, false, null);
        assertTrue(loopUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomEnterDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.room_enter_leave).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void giftMarqueeLeadsToItsRoom() throws Exception {
        RoomHarness.viewer("13800002501");
        RoomPlayerNewActivity room = RoomHarness.open();
        // A marquee message in group 1 points at room 100004 and carries rich-text spans, each a
        // map of type, content and color.
        RoomHarness.member("100003", "阿杰", ChatRoomManager.TYPE_MARQUEE, "group", 1, "roomid", "100004", "giftId", "50001",
                "sendUid", "100003", "richText", List.of(Map.of("type", "text", "content", "阿杰送给月亮跑车", "color", "#ffffff")));
        assertTrue(loopUntil(() -> AppHarness.describe(room.findViewById(R.id.room_marquee_send_gift_layout)).contains("阿杰送给月亮跑车"), 5000));
        RoomHarness.tap(room, R.id.room_marquee_send_gift_layout);
        assertTrue(loopUntil(() -> "月亮".equals(text(room, R.id.live_master_nickname)) && room.isChatConnected(), 5000));
        assertEquals("100004", RoomState.getInstance().getRoomId());
    }

    @Test
    public void mobileDataIsConfirmedOnce() throws Exception {
        RoomHarness.viewer("13800002501");
        RoomPlayerNewActivity room = RoomHarness.open();
        // Robolectric's default network is mobile data, so the player asks before it plays.
        Dialog ask = dialog("您目前处于非WIFI环境，是否继续？");
        assertNotNull(ask);
        ask.findViewById(R.id.dialog_positive_button).performClick();
        // Confirming the prompt sets the flag, so the next room only shows a toast and does not
        // ask again.
        assertTrue(RoomFlags.floatWindowShown);
        assertTrue(swipe(room, true, "月亮"));
        assertTrue(RoomHarness.toast("正在使用手机流量观看直播"));
    }

    @Test
    public void roomOffAirCannotBeWatched() throws Exception {
        RoomHarness.viewer("13800002501");
        // A push opens 星星's room, which is not on air.
        HallMasterData off = new HallMasterData();
        // A hand-built HallMasterData for room 100005, whose anchor is not on air in the server's
        // data, is passed as a Serializable in the bundle under hall_master_data.
        off.setRoomid(100005);
        off.setNickname("星星");
        off.setChatRoomid("38220005");
        Bundle bundle = new Bundle();
        bundle.putSerializable("hall_master_data", off);
        AppHarness.launch(RoomPlayerNewActivity.class, new Intent(AppHarness.startApp(), RoomPlayerNewActivity.class)
                .putExtra("hall_master_bundle", bundle));
        // The off-air dialog must show both the nickname and the room id.
        assertTrue(AppHarness.describe(dialog("星星")).contains("100005"));
    }
}
