/*
 * Checks what a viewer sees and pays for inside room 100002. RoomHarness opens the room, and the
 * server's Store supplies each setup and records each charge. RoomHarness.viewer creates the
 * viewer once per class, so all tests share one account and one server. Changes a test makes to
 * coins, phone or bans carry into later tests unless the test undoes them. Other members' actions
 * arrive through the chat-room service and system tips through ChatHarness on session 911. Every
 * result is awaited with loopUntil, because the choreographer is paused and work runs only as the
 * clock moves.
 */
package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.AppHarness.loopUntil;
import static com.zenroro.club.sv.room.RoomHarness.chatShows;
import static com.zenroro.club.sv.room.RoomHarness.dialog;
import static com.zenroro.club.sv.room.RoomHarness.member;
import static com.zenroro.club.sv.room.RoomHarness.say;
import static com.zenroro.club.sv.room.RoomHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.state.RoomState;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * In 小鹿's room: the viewer's chat lines and barrages (paid in coins), the voice
 * button, what other members do there (through the chat-room stand-in), the IM system tips (session
 * 911) and likes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomChatTest {

    @AfterClass
    public static void stopServer() {
        // The server started by the first RoomHarness.viewer call is stopped once, after every
        // test of the class.
        AppHarness.stopServer();
    }

    @Test
    public void chatLinesAndBarragesArePaidAndShown() throws Exception {
        Store.User user = RoomHarness.viewer("13800002511");
        // The line and the barrage together take 11 of these 12 coins, leaving 1.
        user.coins = 12;
        Store.User host = AppServer.store().user(100002);
        // The host's beans are recorded first, so the 11 coins spent can be matched by 11 beans
        // credited.
        int beans = host.beans;
        RoomPlayerNewActivity room = RoomHarness.open();
        // Input made only of spaces counts as empty and is refused with a prompt.
        say(room, "  ", false);
        assertTrue(RoomHarness.toast("请输入内容"));
        say(room, "大家好", false);
        assertTrue(chatShows(room, "大家好"));
        say(room, "弹幕来了", true);
        assertTrue(loopUntil(() -> AppHarness.describe(room.findViewById(R.id.room_barrage_layout)).contains("弹幕来了"), 5000));
        assertEquals(1, user.coins);
        // 12 - 11 = 1 coin is left, and the host gains the same 11 as beans.
        assertEquals(beans + 11, host.beans);
        say(room, "再来一条", true);
        // With 1 coin left, a second barrage is refused.
        assertTrue(RoomHarness.toast("余额不足"));
        say(room, "最后一句", false);
        // A plain line still goes through with 1 coin left, but the next line opens the recharge
        // screen.
        assertTrue(chatShows(room, "最后一句"));
        say(room, "没钱了", false);
        AppHarness.started(RechargeDialogActivity.class);
        // Signed in without a phone: a line goes with the offer to bind one.
        user.coins = 5;
        // An empty phone makes the next line bring up the bind-phone dialog, whose positive button
        // opens the bind screen.
        user.phone = "";
        say(room, "绑定手机", false);
        assertNotNull(dialog("请绑定手机号"));
        dialog("请绑定手机号").findViewById(R.id.dialog_positive_button).performClick();
        AppHarness.started(BindPhoneActivity.class);
        user.phone = "13800002511";
        // A server-side ban entry for the viewer produces the muted toast. It is removed
        // afterwards because the room and the user outlive this test.
        AppServer.store().room(100002).banned.put(user.uid, 0);
        say(room, "禁言了吗", false);
        assertTrue(RoomHarness.toast("你已被禁言"));
        AppServer.store().room(100002).banned.remove(user.uid);
    }

    @Test
    public void voiceInputAnswersWithTheSpeechError() throws Exception {
        RoomHarness.viewer("13800002511");
        RoomPlayerNewActivity room = RoomHarness.open();
        // Both permissions are granted before the press, which then shows the recording cover at
        // once.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View voice = room.findViewById(R.id.live_bottom_voice_input);
        View recording = room.findViewById(R.id.live_voice_input_layout);
        // A single ACTION_DOWN at (5, 5), with no up event, starts recording. Both the cover and
        // the float manager's recording flag turn on.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, recording.getVisibility());
        assertTrue(FloatWindowManager.getInstance().isVoiceRecording());
        // No microphone: the recognizer reports its error, the recording cover goes, the room's sound comes back.
        assertTrue(loopUntil(() -> recording.getVisibility() == View.GONE, 5000));
        // The recording flag clears together with the cover.
        assertTrue(!FloatWindowManager.getInstance().isVoiceRecording());
    }

    @Test
    public void otherMembersComeInSpeakGiveAndFollow() throws Exception {
        RoomHarness.viewer("13800002511");
        RoomPlayerNewActivity room = RoomHarness.open();
        // A member joins with uid, nickname, sex and level in his extension, and the room's entry
        // banner shows his nickname.
        NIMClient.getService(ChatRoomService.class).memberIn(new ChatRoomMember("38220002", "100003", "阿杰", "",
                Map.of("uid", "100003", "nickname", "阿杰", "sex", 1, "level", 5)));
        assertTrue(loopUntil(() -> "阿杰".contentEquals(((TextView) room.findViewById(R.id.room_in_nickname)).getText()), 5000));
        // member builds the extension from type, uid, nickname and the name-value pairs that
        // follow. Here it is a text line, shown as nickname：text.
        member("100003", "阿杰", ChatRoomManager.TYPE_TEXT, "msg", "主播晚上好");
        assertTrue(chatShows(room, "阿杰：主播晚上好"));
        // The gift's name and count appear in the gift strip and in chat. The room counter takes
        // historyBeanNum, 53314, straight from the message.
        member("100003", "阿杰", ChatRoomManager.TYPE_GIFT, "giftId", 50001, "giftNum", 1, "repeatNum", 1, "giftName", "跑车",
                "historyBeanNum", 53314, "score", 2628, "show", 1, "supergift", 1);
        assertTrue(loopUntil(() -> AppHarness.describe(room.findViewById(R.id.im_gift_layout1)).contains("送了1个跑车"), 5000));
        assertTrue(chatShows(room, "送出跑车 ×1"));
        // This gift message also brings up the big-gift layout.
        assertEquals(View.VISIBLE, room.findViewById(R.id.big_gift_layout).getVisibility());
        assertEquals("53314", ((TextView) room.findViewById(R.id.master_jqnumber)).getText().toString());
        // A follow message carries nothing beyond type, uid and nickname.
        member("100003", "阿杰", ChatRoomManager.TYPE_FOLLOW);
        assertTrue(chatShows(room, "阿杰关注了主播"));
    }

    @Test
    public void systemTipsInviteNotifyAndUpdateTheBalance() throws Exception {
        RoomHarness.viewer("13800002511");
        RoomPlayerNewActivity room = RoomHarness.open();
        CustomMsgAttachment invite = new CustomMsgAttachment();
        invite.setType(208);
        invite.setInviter("小鹿");
        invite.setGroupName("深夜电台");
        // An attachment with an inviter and a group name, delivered on session 911, brings up a
        // dialog naming the group.
        ChatHarness.receive("911", null, invite);
        assertNotNull(dialog("深夜电台"));
        CustomMsgAttachment notice = new CustomMsgAttachment();
        notice.setType(217);
        notice.setTitle("直播公告");
        notice.setContent("今晚十点有活动");
        ChatHarness.receive("911", null, notice);
        assertNotNull(dialog("今晚十点有活动"));
        // The gift panel open, the balance tip shows there.
        tap(room, R.id.live_bottom_send_gift);
        assertTrue(loopUntil(() -> AppHarness.describe(RoomHarness.popup()).contains("余额："), 5000));
        CustomMsgAttachment balance = new CustomMsgAttachment();
        balance.setType(201);
        balance.setSex(1);
        balance.setCoin(777);
        // A balance tip with coin 777 sets RoomState's coin, and the open panel's balance text
        // follows it.
        ChatHarness.receive("911", null, balance);
        assertEquals(777, RoomState.getInstance().getCoin());
        assertTrue(loopUntil(() -> AppHarness.describe(RoomHarness.popup()).contains("余额：777 能量"), 5000));
    }

    @Test
    public void tapsLightTheRoomOnceThenLikeThroughTheChatRoom() throws Exception {
        Store.User user = RoomHarness.viewer("13800002511");
        RoomPlayerNewActivity room = RoomHarness.open();
        // The first tap lights the room and posts a chat line.
        tap(room, R.id.room_touch_layout);
        assertTrue(chatShows(room, "点亮了爱心"));
        tap(room, R.id.room_touch_layout);
        // The second tap sends a like to the server's sendLike endpoint.
        assertTrue(loopUntil(() -> AppServer.store().lastRequest("/live/gift/sendLike") != null, 5000));
        // One simulated second passes before the third tap, which is then sent as a chat-room
        // message.
        AppHarness.run(1000);
        tap(room, R.id.room_touch_layout);
        // Polls the chat room's stored messages for one from the viewer whose extension has
        // realLike equal to Integer 0. Calling equals on the constant keeps a missing key a plain
        // false.
        assertTrue(loopUntil(() -> {
            for (ChatRoomMessage m : NIMClient.getService(ChatRoomService.class).getMessages("38220002")) {
                if (("" + user.uid).equals(m.getFromAccount()) && m.getRemoteExtension() != null
                        && Integer.valueOf(0).equals(m.getRemoteExtension().get("realLike"))) return true;
            }
            return false;
        }, 5000));
    }
}
