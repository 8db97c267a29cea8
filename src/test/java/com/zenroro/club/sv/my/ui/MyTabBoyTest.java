/*
 * Opens the My tab from the home screen as a man and checks his wallet figures, his level, and the
 * seven-tile grid with its first tile's red dot. The wallet then opens the recharge screen
 * carrying his balances. Next, the server's record of his sex is flipped and the tab is shown
 * again. The expired-login dialog that appears must send him to the login screen, finish the home
 * screen and clear the logged-in flag.
 */
package com.zenroro.club.sv.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.settings.activity.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/**
 * The My tab for a man (the data file's 阿杰): his wallet and his grid with its red dot, the
 * wallet opening the recharge screen with his balances; a server that has him as the other sex
 * ends the session with the code's "登录已过期".
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyTabBoyTest {
    /**
     * Each test starts and stops its own server.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void manSeesHisWalletAndAnotherSexLogsHimOut() throws Exception {
        AppHarness.startServer();
        // This holds the server's record, so setting the sex later changes what the server returns
        // on the next refresh.
        Store.User user = AppHarness.saveSession(AppServer.store().user(100003));
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        home.findViewById(R.id.home_tab_my).performClick();
        TextView energy = home.findViewById(R.id.my_item_boy_wallet_energy);
        // The energy figure is the first value polled, as the sign that the tab's data has
        // arrived; the other fields are then read without waiting.
        assertTrue(AppHarness.waitFor(() -> "1000".contentEquals(energy.getText()), 5000));
        assertEquals("20", ((TextView) home.findViewById(R.id.my_item_boy_wallet_score)).getText().toString());
        assertEquals("5", ((TextView) home.findViewById(R.id.my_level)).getText().toString());
        // For a man, the woman's part of the tab stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.my_girl_parent).getVisibility());
        RecyclerView grid = home.findViewById(R.id.rv_my_modular);
        assertEquals(7, grid.getAdapter().getItemCount());
        // A view holder exists only after the grid has laid out that position, so it is checked
        // for null before the first tile's red dot is read.
        assertTrue(AppHarness.loopUntil(() -> grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_modular_oval).getVisibility() == View.VISIBLE, 5000));

        home.findViewById(R.id.ll_money).performClick();
        Intent wallet = shadowOf(home).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(1000, wallet.getIntExtra("coin", -1));
        // The recharge intent carries his coins as 1000 and love as 0.
        assertEquals(0, wallet.getIntExtra("love", -1));

        // The tab shown again, with the server now having him as a woman.
        user.sex = 2;
        // The latest dialog is kept so that a newly shown one can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        // Leaving the tab and coming back makes it reload from the server, which now reports the
        // other sex.
        home.findViewById(R.id.home_tab_newlike).performClick();
        home.findViewById(R.id.home_tab_my).performClick();
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != before, 5000));
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.describe(expired).contains("登录已过期"));
        expired.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Confirming the dialog both starts the login screen and finishes the home screen.
        assertTrue(home.isFinishing());
        assertFalse(DeviceInfo.getInstance().getLoggedIn());
    }
}
