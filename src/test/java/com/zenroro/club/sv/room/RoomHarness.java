package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.AppHarness.loopUntil;
import static com.zenroro.club.sv.AppHarness.row;
import static com.zenroro.club.sv.AppHarness.rows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.live.hall.LiveHomeFragment;
import com.zenroro.club.sv.live.hall.LiveTabHarness;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.room.fragment.LiveRoomFragment;
import com.zenroro.club.sv.room.state.RoomState;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * What the room's tests share: a room opened the way a user does (saved session, home, the 直播
 * tab, a room of the hall), its overlay and chat list, and another member's message arriving.
 */
public final class RoomHarness {
    private RoomHarness() {
    }

    private static Store.User viewer;

    /**
     * The viewer of a test class, a man with this phone's new account, logged in once for all its
     * tests as in one run of the app (the server starts with him and stops after the class).
     */
    public static Store.User viewer(String phone) throws Exception {
        if (viewer == null) {
            AppHarness.startServer();
            viewer = AppHarness.newUser(phone);
            viewer.sex = 1;
            AppHarness.saveSession(viewer);
        }
        return viewer;
    }

    /**
     * The viewer opens 小鹿's room (100002), the hall's first while no room has more viewers: home,
     * the 直播 tab, its cell; the room once its overlay shows and the chat room is entered.
     */
    public static RoomPlayerNewActivity open() throws Exception {
        AppServer.store().leaveRooms(viewer.uid);
        // Robolectric's frames, when not paused, run a whole animation at once: here they run as the clock
        // moves, so the tests wait with loopUntil (a pending layout holds the posts back until a frame).
        ShadowChoreographer.setPaused(true);
        LiveHomeFragment live = LiveTabHarness.open();
        LRecyclerView hall = LiveTabHarness.page(live, 1).findViewById(R.id.live_hall_list);
        if (!loopUntil(() -> rows(hall).getItemCount() > 0, 5000)) {
            // (the shared HTTP client of one run now and then loses a pooled connection: pull to refresh)
            hall.forceToRefresh();
        }
        assertTrue(loopUntil(() -> rows(hall).getItemCount() > 0, 5000));
        row(hall, 0).findViewById(R.id.hall_list_item_img).performClick();
        RoomPlayerNewActivity room = (RoomPlayerNewActivity) AppHarness.follow(3000);
        // (the room's own answer is in when its number shows)
        boolean ok = loopUntil(() -> overlay(room) != null && room.isChatConnected() && "小鹿".contentEquals(
                ((TextView) room.findViewById(R.id.live_master_nickname)).getText())
                && room.findViewById(R.id.live_watermark).getVisibility() == View.VISIBLE, 10000);
        assertTrue("the room did not open: " + AppHarness.describe(room), ok);
        return room;
    }

    /** The room's overlay (LiveRoomFragment), or null before it is made. */
    public static LiveRoomFragment overlay(RoomPlayerNewActivity room) {
        Fragment main = room.getSupportFragmentManager().findFragmentByTag("roomMainFragment");
        if (main == null || !main.isAdded()) return null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveRoomFragment && f.getView() != null) return (LiveRoomFragment) f;
        }
        return null;
    }

    /** What the chat list shows, scrolled to its end. */
    public static String chat(RoomPlayerNewActivity room) {
        RecyclerView list = room.findViewById(R.id.room_msg_list_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return AppHarness.describe(list);
    }

    /** Whether the chat list shows this text within 8 s (its lines come in batches). */
    public static boolean chatShows(RoomPlayerNewActivity room, String text) {
        return loopUntil(() -> chat(room).contains(text), 8000);
    }

    /** The dialog shown last once it shows this text (within 5 s), or null. */
    public static Dialog dialog(String text) {
        Dialog[] shown = new Dialog[1];
        loopUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && AppHarness.describe(shown[0]).contains(text), 5000);
        return shown[0] != null && AppHarness.describe(shown[0]).contains(text) ? shown[0] : null;
    }

    /** Whether a toast says this text within 5 s. */
    public static boolean toast(String text) {
        return loopUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The popup the room showed last (the input, gift, menu, share or wheel panel). */
    public static View popup() {
        return shadowOf(AppHarness.startApp()).getLatestPopupWindow().getContentView();
    }

    /** Taps the chat input, types the text (a barrage with the box ticked) and sends it. */
    public static void say(RoomPlayerNewActivity room, String text, boolean barrage) {
        tap(room, R.id.live_bottom_msg_input);
        ((EditText) popup().findViewById(R.id.room_input_edit)).setText(text);
        ((CheckBox) popup().findViewById(R.id.room_input_barrage)).setChecked(barrage);
        popup().findViewById(R.id.room_input_send).performClick();
    }

    public static void tap(RoomPlayerNewActivity room, int id) {
        room.findViewById(id).performClick();
    }

    /** Another member (account, nick) says or does this in the room: the message's type and fields. */
    public static void member(String account, String nick, int type, Object... fields) {
        Map<String, Object> extension = new LinkedHashMap<>();
        extension.put("type", type);
        extension.put("uid", account);
        extension.put("nickname", nick);
        for (int i = 0; i + 1 < fields.length; i += 2) extension.put((String) fields[i], fields[i + 1]);
        NIMClient.getService(ChatRoomService.class).receive(RoomState.getInstance().getChatRoomId(), account, nick, extension);
    }
}
