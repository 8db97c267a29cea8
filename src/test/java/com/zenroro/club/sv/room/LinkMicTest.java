/*
 * Drives a viewer's link-mic flow in room 100002 under Robolectric, using the app server's Store
 * both to set up each step and to check its result. openRoom starts the server and saves the
 * viewer's session only on its first call, so both tests share one login and one server, and the
 * class teardown stops it. tapLinkMic clicks the bottom button and waits for a dialog other than
 * the last one seen. state reads the server's link-mic entry for the viewer, so each step is
 * checked on the server as well as on screen. admins pushes a chat-room message into the NIM
 * service to play the room's admin broadcast.
 */
package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.room.AnchorHarness.dialog;
import static com.zenroro.club.sv.room.AnchorHarness.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.live.hall.LiveHomeFragment;
import com.zenroro.club.sv.live.hall.LiveTabHarness;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialogType;
import com.zenroro.club.sv.room.view.lianmai.LianMaiLevelDialog;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * A viewer's link mic in 小鹿's room (it needs level 3): the checks before applying and the wait,
 * the anchor's answers as IM tips, and the admin toasts. The viewer (晴天, level 3) logs in once
 * for the class.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LinkMicTest {
    /**
     * Set by the first openRoom call and kept for the whole class; the tests change its level in
     * place, so later reads see those changes.
     */
    private static Store.User viewer;

    @AfterClass
    public static void stopServer() {
        // openRoom starts the server lazily, and it is stopped once after all tests.
        AppHarness.stopServer();
    }

    /**
     * The tests read and set this room's present set, link-mic map and linkMicOn flag directly.
     */
    private static Store.Room room() {
        return AppServer.store().room(100002);
    }

    /** The live tab, then 小鹿's room from the hall. */
    private static Activity openRoom() throws Exception {
        // Only the first call starts the server and saves the session; later calls reuse both.
        if (viewer == null) {
            AppHarness.startServer();
            viewer = AppHarness.saveSession(AppServer.store().user(100001));
        }
        LiveHomeFragment live = LiveTabHarness.open();
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LRecyclerView hall = LiveTabHarness.page(live, 1).findViewById(R.id.live_hall_list);
        // The hall must list two rooms, and row 0 must lead to room 100002, as the presence check
        // below confirms.
        assertTrue(AppHarness.loopUntil(() -> AppHarness.rows(hall).getItemCount() == 2, 5000));
        AppHarness.clearStarted();
        AppHarness.row(hall, 0).findViewById(R.id.hall_list_item_img).performClick();
        Activity room = AppHarness.follow(5000);
        // The room counts as entered once the server lists the viewer as present, so later server
        // checks start from a joined member.
        assertTrue(AppHarness.loopUntil(() -> room().present.contains(viewer.uid), 5000));
        return room;
    }

    /** Taps the link-mic button; a new dialog of this type shows. */
    private static <T extends Dialog> T tapLinkMic(Activity room, Class<T> answer) {
        // Keeping the previous latest dialog lets the wait tell a newly shown dialog from one left
        // by an earlier step, such as the wait dialog after applying.
        Dialog before = ShadowDialog.getLatestDialog();
        room.findViewById(R.id.live_bottom_lianmai).performClick();
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() != before, 5000));
        return dialog(answer);
    }

    private static Integer state() {
        // null means no application on the server, 0 means waiting (set by applying), and 1 means
        // linked (set by the test through setLinkMic).
        return room().linkMic.get(viewer.uid);
    }

    @Test
    public void viewerAppliesAndWaitsOrIsTold() throws Exception {
        Activity room = openRoom();
        LianMaiDialog apply = tapLinkMic(room, LianMaiDialog.class);
        assertEquals(LianMaiDialogType.Apply, apply.getType());
        apply.findViewById(R.id.lianmai_dialog_button).performClick();
        assertEquals(LianMaiDialogType.Wait, dialog(LianMaiDialog.class).getType());
        assertEquals(Integer.valueOf(0), state());

        // waiting already: the wait dialog cancels the application
        LianMaiDialog wait = tapLinkMic(room, LianMaiDialog.class);
        assertEquals(LianMaiDialogType.Wait, wait.getType());
        wait.findViewById(R.id.lianmai_dialog_button).performClick();
        // The cancel reaches the server asynchronously, so the check polls until the entry is
        // gone.
        assertTrue(AppHarness.loopUntil(() -> state() == null, 5000));

        // linked: stopping hangs up
        AppServer.store().setLinkMic(100002, viewer.uid, 1);
        // With the server already at 1, the same button opens the confirm dialog instead of the
        // apply dialog.
        LianMaiConfirmDialog linked = tapLinkMic(room, LianMaiConfirmDialog.class);
        assertTrue(AppHarness.describe(linked).contains("当前正在连麦中..."));
        linked.findViewById(R.id.lianmai_confirm_negative).performClick();
        assertTrue(AppHarness.loopUntil(() -> state() == null, 5000));

        // Level 2 is below the required 3, so the level dialog shows and reports 3; the level is
        // set back to 3 right after.
        viewer.level = 2;
        assertEquals(3, tapLinkMic(room, LianMaiLevelDialog.class).getNeedLevel());
        viewer.level = 3;
        room().linkMicOn = false;
        // This is a plain click rather than tapLinkMic, because with link mic off only a toast
        // appears and tapLinkMic would wait for a dialog that never comes.
        room.findViewById(R.id.live_bottom_lianmai).performClick();
        assertTrue(AppHarness.toastSays("主播未开启连麦"));
        room().linkMicOn = true;

        // linked while the apply dialog was open: the application's answer stops the link too
        LianMaiDialog late = tapLinkMic(room, LianMaiDialog.class);
        // The server marks the viewer linked while the apply dialog is still open, so pressing its
        // button brings the linked confirm dialog.
        AppServer.store().setLinkMic(100002, viewer.uid, 1);
        late.findViewById(R.id.lianmai_dialog_button).performClick();
        LianMaiConfirmDialog told = dialog(LianMaiConfirmDialog.class);
        told.findViewById(R.id.lianmai_confirm_negative).performClick();
        // The negative button closes the dialog and also clears the server entry, as the poll
        // below shows.
        assertFalse(told.isShowing());
        assertTrue(AppHarness.loopUntil(() -> state() == null, 5000));
    }

    /** The room's chat room says that its admins are now these. */
    private static void admins(String... uids) {
        // The message arrives as if account 100002 sent it to chat room 38220002, the chat-room id
        // the room tests use. Its remote extension carries the type and the full new admin list.
        ChatRoomMessageImpl message = new ChatRoomMessageImpl("38220002", "100002", MsgDirectionEnum.In, null);
        Map<String, Object> extension = new HashMap<>();
        extension.put("type", ChatRoomManager.TYPE_ADMINS);
        // Each call sends the whole list, so leaving the viewer out of a later call revokes his
        // role.
        extension.put("admins", List.of(uids));
        message.setRemoteExtension(extension);
        NIMClient.getService(ChatRoomService.class).receive(message);
    }

    @Test
    public void viewerHearsTheAnchorsAnswersAndAdminChanges() throws Exception {
        Activity room = openRoom();
        tapLinkMic(room, LianMaiDialog.class).findViewById(R.id.lianmai_dialog_button).performClick();
        LianMaiDialog wait = dialog(LianMaiDialog.class);

        // the anchor refuses: the wait dialog goes
        AppServer.store().setLinkMic(100002, viewer.uid, -1);
        // After this tip the Refuse dialog must replace the wait dialog, and the wait dialog must
        // close.
        tip("{\"type\":224}");
        assertEquals(LianMaiDialogType.Refuse, dialog(LianMaiDialog.class).getType());
        assertFalse(wait.isShowing());

        // he agrees: the RTC room of the tip is joined (the stand-in reaches no RTC server), later he hangs up
        AppServer.store().setLinkMic(100002, viewer.uid, 1);
        // The tip carries the room's RTC token as lianMaiInfo. The Accept dialog shows, and the
        // join does not succeed here, so the failure toast is also expected.
        tip("{\"type\":225,\"lianMaiInfo\":\"" + room().rtcToken + "\"}");
        assertEquals(LianMaiDialogType.Accept, dialog(LianMaiDialog.class).getType());
        assertTrue(AppHarness.toastSays("连麦失败，请稍后再试"));
        AppServer.store().setLinkMic(100002, viewer.uid, -1);
        // The msg field becomes the toast text unchanged.
        tip("{\"type\":226,\"msg\":\"主播结束了连麦\"}");
        assertTrue(AppHarness.toastSays("主播结束了连麦"));

        // The viewer is in the first list and missing from the second, which gives the appointed
        // toast and then the removed toast.
        admins("100003", "" + viewer.uid);
        assertTrue(AppHarness.toastSays("你已被设为管理员"));
        admins("100003");
        assertTrue(AppHarness.toastSays("你已被解除管理员"));
    }
}
