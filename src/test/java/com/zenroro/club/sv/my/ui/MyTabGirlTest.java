/*
 * Opens the My tab as the anchor and checks what it shows and what each entry starts. The user is
 * logged in once in openMyTab and kept in a static field, with the server up until @AfterClass.
 * Each test still reopens the home screen. tap clicks a view and returns the started intent, while
 * started waits for a start, because some entries open only after a server reply. showAgain
 * reloads the tab and waits for the fragment's real-name and video states, read by reflection. The
 * income test changes those states on the server step by step, each step building on the one
 * before.
 */
package com.zenroro.club.sv.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.my.activity.LiveRoomManagerActivity;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.settings.activity.MyTab;
import com.zenroro.club.sv.settings.activity.NewUserGuideActivity;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.settings.activity.SettingsActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.zenroro.club.sv.videoauth.activity.VideoAuthResultActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.Store;

/**
 * The data file's anchor 小鹿 opens 我的 on the home screen: her counts,
 * charm level, today's income and the red dots; what her avatar, counts, auth badge and each
 * module open; the income page behind its real-name and video checks. She logs in once for the
 * tests, as in one run of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyTabGirlTest {
    /**
     * Null until the first openMyTab logs in; being static, the session and the server survive
     * from test to test.
     */
    private static Store.User user;
    /**
     * Set afresh by openMyTab in each test; every helper reads it.
     */
    private HomeActivity home;

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Intent tap(int id, Class<? extends Activity> opens) {
        home.findViewById(id).performClick();
        return started(opens);
    }

    /**
     * Waits until any start is recorded, because some entries open their screen only after a
     * server answer, and then takes that start.
     */
    private Intent started(Class<? extends Activity> type) {
        assertTrue(AppHarness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        return AppHarness.nextStarted(type);
    }

    private void openMyTab() throws Exception {
        if (user == null) {
            AppHarness.startServer();
            user = AppHarness.saveSession(AppServer.store().user(100002));
        }
        home = MyTab.open("小鹿");
    }

    /** Taps the grid's module with this title. */
    private void module(String title) {
        MyTab.tapModule(home, title);
    }

    /**
     * Another tab and back: the tab refreshes, its silent real-name and video checks included, whose
     * answers the income entry acts on: waits for them (real-name state 1 verified, 2 not, 3 in review;
     * the video state is the server's approve).
     */
    private void showAgain(int realNameState) {
        home.findViewById(R.id.home_tab_newlike).performClick();
        home.findViewById(R.id.home_tab_my).performClick();
        Fragment my = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_MY);
        // Both fields must match at once: the real-name state that was passed in, and the video
        // state equal to the server's current approve value for this user.
        assertTrue(AppHarness.waitFor(() -> ReflectionHelpers.<Integer>getField(my, "realNameState") == realNameState
                && ReflectionHelpers.<Integer>getField(my, "authState") == user.approve, 5000));
    }

    /** Taps the income entry; its dialog says this, and its button is tapped. */
    private void tapIncomeExpecting(String message) {
        // The previous latest dialog is kept so the wait ends only when a different dialog object
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.ll_my_girl_money).performClick();
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != before, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.describe(dialog).contains(message));
        dialog.findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void womanSeesHerTabAndItsEntriesOpenTheirPages() throws Exception {
        openMyTab();
        // Today's income is filled in from the server, so it is polled as the sign that the tab's
        // data has loaded.
        assertTrue(AppHarness.waitFor(() -> text(R.id.my_item_girl_income_today2).length() > 0, 5000));
        // The follow count shown equals the size of the server's follows list for her.
        assertEquals("" + user.follows.size(), text(R.id.my_follow_text));
        assertEquals("8", text(R.id.my_level));
        assertEquals(View.GONE, home.findViewById(R.id.my_boy_parent).getVisibility());
        assertEquals("30积分", text(R.id.my_item_girl_income_today1));
        assertEquals("120蜜友豆", text(R.id.my_item_girl_income_today2));
        // the red dot comes with the answer of /task/light_v2
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.iv_my_girl_money_oval).getVisibility() == View.VISIBLE, 5000));

        // Her avatar opens her own profile, with her uid as touid.
        assertEquals(100002, tap(R.id.my_photo, UserInfoActivity.class).getIntExtra("touid", 0));
        // The three count views open the same list screen, and only the fans extra differs: "1",
        // "2" and "3" in this order.
        assertEquals("1", tap(R.id.my_friend_menu, FollowAndFansListActivity.class).getStringExtra("fans"));
        assertEquals("2", tap(R.id.my_follow_menu, FollowAndFansListActivity.class).getStringExtra("fans"));
        assertEquals("3", tap(R.id.my_fans_menu, FollowAndFansListActivity.class).getStringExtra("fans"));
        // The auth badge opens the result screen with state 1.
        assertEquals(1, tap(R.id.my_auth, VideoAuthResultActivity.class).getIntExtra("state", 0));

        // An anchor's grid keeps 直播管理; no invite page is set yet.
        module("我的钱包");
        Intent wallet = started(RechargeActivity.class);
        assertEquals(0, wallet.getIntExtra("coin", -1));
        // The wallet opens recharge with coin 0 and isVerify 1.
        assertEquals(1, wallet.getIntExtra("isVerify", -1));
        module("直播管理");
        started(LiveRoomManagerActivity.class);
        module("视频聊价");
        assertTrue(started(BannerWebViewActivity.class).getStringExtra("hall_master_data").endsWith("/event/jump/vprice"));
        module("我的等级");
        assertTrue(started(BannerWebViewActivity.class).getStringExtra("hall_master_data").endsWith("/event/jump/mylevel"));
        module("贵族中心");
        assertTrue(started(BannerWebViewActivity.class).getStringExtra("hall_master_data").endsWith("/event/royal"));
        module("我的认证");
        started(VerifyActivity.class);
        module("帮助与咨询");
        started(NewUserGuideActivity.class);
        module("设置");
        started(SettingsActivity.class);
        module("邀请有礼");
        // The invite module opens nothing; it only shows this toast.
        assertEquals("模块异常，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomePageNeedsRealNameThenVideoVerification() throws Exception {
        openMyTab();
        // Marking her not verified makes the tab's real-name state 2 on the next reload.
        AppServer.store().setVerified(user.uid, false);
        showAgain(2);

        // The dialog's button leads to the real-name screen.
        tapIncomeExpecting("通过实名认证后，才可查看，快去认证吧~");
        started(NewRealNameActivity.class);

        // With her review pending, the state becomes 3, and the dialog only tells her to wait; no
        // screen is checked afterwards.
        AppServer.store().setRealnameReview(user.uid, true);
        showAgain(3);
        tapIncomeExpecting("你的实名认证正在审核中，通过后即可查看。");

        AppServer.store().setRealnameReview(user.uid, false);
        AppServer.store().setVerified(user.uid, true);
        // With her real name verified and approve set to -2, the check falls through to video
        // verification.
        user.approve = -2;
        showAgain(1);
        tapIncomeExpecting("通过视频认证后，才可查看，快去认证吧~");
        started(VideoAuthActivity.class);

        // With approve set to 1, both checks pass, and the tap opens the income web page directly
        // with no dialog.
        user.approve = 1;
        showAgain(1);
        Intent income = tap(R.id.ll_my_girl_money, BannerWebViewActivity.class);
        // The page title comes from the my_income string resource.
        assertEquals(home.getString(R.string.my_income), income.getStringExtra("title"));
        assertTrue(income.getStringExtra("hall_master_data").endsWith("/event/make"));
    }
}
