/*
 * Opens the wallet from 我的's balance for user 100003 and places orders by tapping prices in the
 * grid. The orders are: an Alipay order that cannot complete on this host, an order whose request
 * the server fails, a tap that meets the missing-WeChat dialog, and a WeChat order handed off as
 * an Intent. Each order is checked by the total_fee posted and by the coin balance staying at
 * 1000. Choosing WeChat persists for the later taps, and installing WeChat between two taps of the
 * same price changes the outcome.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.wxapi.WechatLoginTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.AppServer;
import server.Store;

/**
 * Recharge: 我的's balance opens the wallet with the server's balances and price grid; a price
 * makes an order by Alipay or WeChat, whose SDKs cannot pay here: the code's unpaid path shows and no
 * coins come. Without WeChat the download dialog shows; an order the server does not answer gets the
 * network toast.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RechargeTest {
    /** What the code's Alipay handler says of a payment that did not go through. */
    private static final List<String> UNPAID = List.of("支付结果确认中", "订单支付失败", "取消支付", "网络连接出错", "支付失败");

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Calls the grid's item click with a freshly built row view, so the listener runs without the
     * grid being laid out; the position also serves as the id.
     */
    private static void tapPrice(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void ordersAreMadeAndStayUnpaid() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession(AppServer.store().user(100003));
        MyTab.open(user.nickname).findViewById(R.id.ll_money).performClick();
        Activity wallet = AppHarness.follow(3000);
        GridView grid = wallet.findViewById(R.id.recharge_grid);
        // Waits for all six prices and the gold balance of 20, both supplied by the server.
        assertTrue(AppHarness.waitFor(() -> grid.getAdapter().getCount() == 6 && "20".contentEquals(((TextView) wallet.findViewById(R.id.recharge_my_gold_num)).getText()), 5000));
        // The described text keeps the row's line breaks and spacing, so they are part of the
        // match.
        assertTrue(AppHarness.describe(grid.getAdapter().getView(3, null, grid)).contains("748能量\n  ¥68\n  送10%"));
        // Opening the wallet also requests the user's verification info.
        assertNotNull(AppServer.store().lastRequest("/account/verifyInfo_v2"));

        tapPrice(grid, 1);
        // Any of the unpaid messages passes. Concatenating with "" turns a missing toast into
        // "null", which matches none of them.
        assertTrue(AppHarness.loopUntil(() -> UNPAID.contains("" + ShadowToast.getTextOfLatestToast()), 15000));
        // Price 1 posts a total_fee of 6.
        assertEquals("6", AppServer.store().lastRequest("/pay/alipay_trade").get("total_fee"));
        // An unpaid order adds no coins, so both the store and the screen keep 1000.
        assertEquals(1000, user.coins);
        assertEquals("1000", ((TextView) wallet.findViewById(R.id.recharge_my_energy_num)).getText().toString());
        AppServer.store().failNext("/pay/alipay_trade");
        tapPrice(grid, 0);
        // The order placed right after failNext gets the network toast instead of a payment
        // attempt.
        assertTrue(AppHarness.toastSays(wallet.getString(R.string.fail_to_net)));

        // Selects WeChat as the method for the taps that follow.
        wallet.findViewById(R.id.recharge_wechat).performClick();
        tapPrice(grid, 2);
        Dialog noWechat = ShadowDialog.getLatestDialog();
        assertTrue(noWechat instanceof CommonDialog && AppHarness.describe(noWechat).contains("未安装微信"));
        noWechat.dismiss();
        // Makes WeChat appear installed, so the same price now starts the payment Intent.
        WechatLoginTest.installWechat();
        tapPrice(grid, 2);
        Intent pay = AppHarness.awaitStarted(5000);
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        // The Intent carries command type 5 and the prepay id taken from the server's order.
        assertEquals(5, pay.getIntExtra("_wxapi_command_type", 0));
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wxP"));
        // Price 2 posts a total_fee of 30.
        assertEquals("30", AppServer.store().lastRequest("/pay/newWxPay").get("total_fee"));
        // Handing the order off to WeChat adds no coins.
        assertEquals(1000, user.coins);
    }
}
