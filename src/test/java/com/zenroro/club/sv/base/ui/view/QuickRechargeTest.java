/*
 * Drives RechargeDialogActivity against the test server (AppServer): open() launches it and waits
 * for the prices, then the single test buys the cheaper package and reads the order the server
 * recorded, reopens the dialog, fails the next order and follows the "more" button. The test
 * starts the server itself, and the @After hook stops it.
 */
package com.zenroro.club.sv.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.settings.activity.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * The quick recharge every -5 result opens (its callers' Intent): two prices from the
 * server's settings; one makes an Alipay order that stays unpaid and closes the dialog; a failed
 * order gets the network toast; "more" opens the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuickRechargeTest {
    /**
     * Runs after each test, even a failing one, so the server never outlives the test that started
     * it.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * The dialog is launched with the started Application as its context, and the wait of up to
     * 5000 ms for "748能量" on the right button makes sure the server's prices have arrived before
     * anything is tapped; a timeout fails the assert.
     */
    private static Activity open() {
        Activity quick = AppHarness.launch(RechargeDialogActivity.class, new Intent(AppHarness.startApp(), RechargeDialogActivity.class));
        assertTrue(AppHarness.waitFor(() -> "748能量".contentEquals(((TextView) quick.findViewById(R.id.right_btn_number)).getText()), 5000));
        return quick;
    }

    @Test
    public void pricesOrderUnpaidAndMore() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800002701");
        Activity quick = open();
        // Both packages appear in this order: the left one is 60能量 for 6元 and the right one is
        // 748能量 for 68元.
        assertTrue(AppHarness.describe(quick).contains("60能量\n  6元\n  748能量\n  68元"));

        quick.findViewById(R.id.left_btn_menu).performClick();
        // Any of these toasts counts as an order that ended unpaid, so waiting for any one of them
        // (up to 15000 ms) does not depend on which one the payment path shows.
        List<String> unpaid = List.of("支付结果确认中", "订单支付失败", "取消支付", "网络连接出错", "支付失败");
        assertTrue(AppHarness.loopUntil(() -> unpaid.contains("" + ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(quick.isFinishing());
        // The recorded parameters of the last Alipay order match the left package: total_fee 6 and
        // coin 60, while the user's coins stay at 0 because nothing was paid.
        Map<String, String> order = AppServer.store().lastRequest("/pay/alipay_trade");
        assertEquals("6", order.get("total_fee"));
        assertEquals("60", order.get("coin"));
        assertEquals(0, user.coins);

        Activity again = open();
        // Arming the failure before the tap makes the right button's order request fail, and a
        // failed order leaves the dialog open rather than finishing it.
        AppServer.store().failNext("/pay/alipay_trade");
        again.findViewById(R.id.right_btn_menu).performClick();
        assertTrue(AppHarness.toastSays(again.getString(R.string.fail_to_net)));
        assertFalse(again.isFinishing());
        again.findViewById(R.id.rechargemoney_menu).performClick();
        AppHarness.nextStarted(RechargeActivity.class);
    }
}
