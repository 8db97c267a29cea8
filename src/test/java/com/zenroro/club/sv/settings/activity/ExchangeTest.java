/*
 * Drives the wallet's bean exchange end to end against the test server. A saved session for user
 * 100001 opens the wallet through the 我的 grid, and three taps of the exchange button run in order
 * on that one screen: an empty amount, an amount that is too large, and a valid one. Each tap is
 * checked against the toast, the store's recorded request and the user's stored balances.
 */
package com.zenroro.club.sv.settings.activity;

import static com.zenroro.club.sv.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * Exchange: the wallet's 蜜友豆兑换 turns beans into coins at the server's rate, on the server
 * and on the screen; an empty amount is not sent, more beans than she has are refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExchangeTest {
    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server is stopped whatever the outcome.
        AppHarness.stopServer();
    }

    @Test
    public void beansBecomeCoinsAtTheServersRate() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession(AppServer.store().user(100001));
        Activity wallet = MyTab.module(user, "我的钱包");
        // Waits until the shown bean count matches the 1200 held for this user, so the taps act on
        // a loaded wallet.
        assertTrue(AppHarness.waitFor(() -> "1200".equals(text(wallet, R.id.recharge_my_love_num)), 5000));
        wallet.findViewById(R.id.recharge_bean).performClick();
        EditText amount = wallet.findViewById(R.id.lovebean_price);

        wallet.findViewById(R.id.exchange_price_btn).performClick();
        assertTrue(AppHarness.toastSays("请输入要兑换的蜜友豆数量"));
        // The empty amount is stopped on the device, because no exchange request reaches the
        // store.
        assertNull(AppServer.store().lastRequest("/wallet/exchange"));

        amount.setText("5000");
        wallet.findViewById(R.id.exchange_price_btn).performClick();
        assertTrue(AppHarness.toastSays("蜜友豆不足"));
        // 5000 is more than the 1200 held, so the balance is left unchanged.
        assertEquals(1200, user.beans);

        amount.setText("500");
        // The preview updates as the amount is typed, before any tap: 500 beans show 50, which is
        // ten beans for each unit.
        assertEquals("可兑换50能量", text(wallet, R.id.exchangeLoveNumber));
        wallet.findViewById(R.id.exchange_price_btn).performClick();
        assertTrue(AppHarness.toastSays("兑换成功"));
        // Both balances refresh after success: beans are 1200 − 500 = 700, and 570 is the earlier
        // coin balance plus the 50 previewed.
        assertEquals("570", text(wallet, R.id.recharge_my_energy_num));
        assertEquals("700", text(wallet, R.id.recharge_my_love_num));
        assertEquals(570, user.coins);
        assertEquals(700, user.beans);
    }
}
