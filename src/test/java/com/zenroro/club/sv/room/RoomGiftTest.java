/*
 * Sends gifts, opens treasure boxes, grabs the red bag and turns the wheel in room 100002,
 * checking each payout or charge against the server's Store. send opens the gift panel popup,
 * waits until the requested grid cell is laid out, selects it and presses send, so the tests
 * choose gifts by grid position. The viewer comes from RoomHarness.viewer once per class, so each
 * test sets balance, bag, paid and noble flags itself before the step that needs them.
 */
package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.AppHarness.loopUntil;
import static com.zenroro.club.sv.room.RoomHarness.chatShows;
import static com.zenroro.club.sv.room.RoomHarness.dialog;
import static com.zenroro.club.sv.room.RoomHarness.popup;
import static com.zenroro.club.sv.room.RoomHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * In 小鹿's room: the gift panel (gifts, then the bag) sends gifts paid in coins or from
 * the bag, with combos, and the results for too few coins and a noble's gift; the treasure boxes,
 * the red bag and the wheel pay out once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomGiftTest {

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    /** Opens the gift panel, picks its entry at this position and sends it. */
    private static void send(RoomPlayerNewActivity room, int position) {
        tap(room, R.id.live_bottom_send_gift);
        RecyclerView grid = popup().findViewById(R.id.send_gift_grid);
        // Both conditions are needed because the adapter can hold the item before a view holder
        // exists, since layout happens only as the clock moves.
        assertTrue(loopUntil(() -> grid.getAdapter().getItemCount() > position
                && grid.findViewHolderForAdapterPosition(position) != null, 5000));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        popup().findViewById(R.id.send_gift_send).performClick();
    }

    @Test
    public void giftsArePaidOrTakenFromTheBagWithCombosAndTheirRefusals() throws Exception {
        Store.User user = RoomHarness.viewer("13800002521");
        user.coins = 200;
        // paid stays set, so the recharge-first dialog does not appear until it is cleared below.
        user.paid = true;
        user.bag.clear();
        // The bag holds item 1 with 3 pieces.
        user.bag.put(1, 3);
        Store.User host = AppServer.store().user(100002);
        int beans = host.beans;
        RoomPlayerNewActivity room = RoomHarness.open();
        send(room, 1);
        assertTrue(chatShows(room, "送出棒棒糖 ×1"));
        View combo = room.findViewById(R.id.gift_conn_progress_layout);
        assertTrue(loopUntil(() -> combo.getVisibility() == View.VISIBLE, 5000));
        combo.performClick();
        // The combo sends the gift a second time; the two sends cost 10 coins together, from 200
        // to 190, and the host gains the same 10 beans.
        assertTrue(loopUntil(() -> user.coins == 190, 5000));
        assertTrue(loopUntil(() -> AppHarness.describe(room.findViewById(R.id.im_gift_layout1)).contains("x2"), 5000));
        assertEquals(beans + 10, host.beans);
        // The room counter must match the server's historyBeans for the room after these gifts.
        assertEquals("" + AppServer.store().room(100002).historyBeans, ((TextView) room.findViewById(R.id.master_jqnumber)).getText().toString());
        // The bag comes after the eight gifts.
        send(room, 8);
        assertTrue(AppHarness.describe(popup()).contains("背包 ×3"));
        assertTrue(loopUntil(() -> user.bag.get(1) == 2, 5000));
        assertEquals(190, user.coins);

        // For a paid user, 3 coins are too few for the gift at position 3, so the recharge screen
        // opens.
        user.coins = 3;
        send(room, 3);
        AppHarness.started(RechargeDialogActivity.class);
        user.paid = false;
        // With paid cleared, the same shortfall brings the recharge-first dialog instead.
        send(room, 3);
        assertNotNull(dialog("充值后即可赠送礼物"));
        user.coins = 200;
        user.noble = false;
        // Position 6 is a nobles-only gift; the dialog's negative button leads to the web page.
        send(room, 6);
        Dialog royal = dialog("贵族专属");
        royal.findViewById(R.id.dialog_negative_button).performClick();
        AppHarness.started(BannerWebViewActivity.class);
    }

    @Test
    public void treasureBoxesOpenOnceEach() throws Exception {
        Store.User user = RoomHarness.viewer("13800002521");
        user.coins = 1314;
        user.noble = true;
        RoomPlayerNewActivity room = RoomHarness.open();
        View box = room.findViewById(R.id.room_gift_box_layout);
        assertTrue(loopUntil(() -> box.getVisibility() == View.VISIBLE, 5000));
        box.performClick();
        assertTrue(loopUntil(() -> "25".contentEquals(((TextView) room.findViewById(R.id.room_box_win_coin)).getText()), 5000));
        assertTrue(chatShows(room, "打开宝箱获得25能量"));
        // The first box pays 25, so 1314 + 25 = 1339.
        assertEquals(1339, user.coins);
        // A big gift drops a box of a tenth of its value, in five parts.
        send(room, 4);
        assertTrue(loopUntil(() -> user.coins == 25, 5000));
        // The dropped box appears later than the first one, hence the longer wait.
        assertTrue(loopUntil(() -> box.getVisibility() == View.VISIBLE, 8000));
        box.performClick();
        assertTrue(loopUntil(() -> user.coins == 51, 5000));
        // Back in the room, the boxes he opened are not offered again.
        RoomPlayerNewActivity again = RoomHarness.open();
        AppHarness.run(1000);
        assertEquals(View.GONE, again.findViewById(R.id.room_gift_box_layout).getVisibility());
    }

    @Test
    public void redBagAndWheelPayOutFromTheRoom() throws Exception {
        Store.User user = RoomHarness.viewer("13800002521");
        // 45 coins: the red bag adds 10 (55), and two wheel turns at 20 each leave 15, under the
        // 20 a third turn needs.
        user.coins = 45;
        RoomPlayerNewActivity room = RoomHarness.open();
        assertEquals("3", ((TextView) room.findViewById(R.id.room_red_bag_num)).getText().toString());
        tap(room, R.id.room_red_bag_layout);
        // An empty text matches whatever dialog shows last, here the red-bag dialog.
        dialog("").findViewById(R.id.red_bag_open).performClick();
        assertNotNull(dialog("抢到 10 能量"));
        assertEquals(55, user.coins);
        tap(room, R.id.room_red_bag_layout);
        dialog("").findViewById(R.id.red_bag_open).performClick();
        // A second grab of the same bag is refused and pays nothing, so coins stay at 55.
        assertNotNull(dialog("你已经抢过这个红包了"));

        // The wheel's treasure (香水) goes to the first turn, then its prizes in turn.
        tap(room, R.id.room_wheel_surf_bao_gift_layout);
        TextView result = popup().findViewById(R.id.wheel_surf_result);
        popup().findViewById(R.id.wheel_surf_draw).performClick();
        assertTrue(loopUntil(() -> "恭喜获得香水，已放入背包".contentEquals(result.getText()), 5000));
        popup().findViewById(R.id.wheel_surf_draw).performClick();
        assertTrue(loopUntil(() -> "恭喜获得玫瑰，已放入背包".contentEquals(result.getText()), 5000));
        // The second prize lands in the bag as one piece of item 4.
        assertEquals(1, (int) user.bag.get(4));
        popup().findViewById(R.id.wheel_surf_draw).performClick();
        assertTrue(loopUntil(() -> "余额不足，转一次需要20能量".contentEquals(result.getText()), 5000));
        assertEquals(15, user.coins);
    }
}
