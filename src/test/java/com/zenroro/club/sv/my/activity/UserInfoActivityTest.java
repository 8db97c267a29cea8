/*
 * Opens a user's profile by uid and checks what each of its controls starts. openProfile logs the
 * viewer in only on its first call and keeps the static viewer and the server up until
 * @AfterClass. Because of that, server state that one test changes (follows, blocks, reports,
 * remarks) remains for the tests that follow. Each test launches a fresh profile and waits until
 * it has loaded. Started screens are read from Robolectric's record, and where the next screen
 * matters, that intent is launched by hand. chooseFromMenu picks an item by index from the
 * overflow menu's dialog.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.live.activity.UserGoldCouponActivity;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.zenroro.club.sv.videoauth.activity.VideoAuthPlayActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * A user's profile as its callers open it (FansListAdapter: touid Integer, appface), and
 * what it opens: follow, chat, the fans' coupon page, report and remark from
 * its menu, the medals and the verification video. The viewer is the data file's
 * 阿杰 (a man, no video verification), logged in once for all the tests, as in one run of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoActivityTest {
    /**
     * Also serves as the logged-in flag: it is null until the first openProfile, which starts the
     * server and saves the session exactly once.
     */
    private static Store.User viewer;

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * The wait needs both the expected nickname in the name view and the number view present; both
     * appear only after the profile's data has arrived, within five seconds.
     */
    private UserInfoActivity openProfile(int uid, String nickname) throws Exception {
        if (viewer == null) {
            AppHarness.startServer();
            // The viewer is the server's own record, so its follows, blocks, reports and remarks
            // show directly what later requests stored.
            viewer = AppHarness.saveSession(AppServer.store().user(100003));
        }
        Application app = AppHarness.startApp();
        Intent intent = new Intent(app, UserInfoActivity.class);
        intent.putExtra("touid", Integer.valueOf(uid));
        intent.putExtra("appface", "");
        UserInfoActivity profile = AppHarness.launch(UserInfoActivity.class, intent);
        TextView name = profile.findViewById(R.id.userinfo_nickname);
        assertTrue(AppHarness.loopUntil(() -> nickname.contentEquals(name.getText())
                && profile.findViewById(R.id.activity_userinfo_numid) != null, 5000));
        return profile;
    }

    /**
     * The index is the item's position in the menu's list: as the tests use it, 0 opens the remark
     * screen and 1 opens the report screen.
     */
    private static void chooseFromMenu(Activity profile, int item) {
        profile.findViewById(R.id.userinfo_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
    }

    @Test
    public void anchorProfileFollowsChatsAndOpensItsPages() throws Exception {
        UserInfoActivity profile = openProfile(100002, "小鹿");
        // The number shown is the user's display number, which differs from the uid used to open
        // the profile.
        assertEquals("2345678", ((TextView) profile.findViewById(R.id.activity_userinfo_numid)).getText().toString());
        // The two who gave in her room, the most first; the third slot stays empty.
        assertTrue(AppHarness.loopUntil(() -> profile.findViewById(R.id.activity_userinfo_fans_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_userinfo_fans_rank2).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.activity_userinfo_fans_rank3).getVisibility());

        TextView follow = profile.findViewById(R.id.userinfo_follow);
        follow.performClick();
        // The button is disabled once the server has answered the follow, so that is the signal to
        // wait for; the label and the viewer's follows are checked only after it.
        assertTrue(AppHarness.waitFor(() -> !follow.isEnabled(), 5000));
        assertEquals("已关注", follow.getText().toString());
        assertTrue(viewer.follows.contains(100002));

        profile.findViewById(R.id.userinfo_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        // Only the component is compared, so the extras that the profile puts on the chat intent
        // are not checked against the launcher's.
        assertEquals(ChatLauncher.buildChatIntent(profile, "100002", null, "小鹿").getComponent(), chat.getComponent());

        profile.findViewById(R.id.activity_userinfo_fans_layout).performClick();
        // The fans' coupon page gets the anchor's uid as its roomid.
        assertEquals("100002", AppHarness.nextStarted(UserGoldCouponActivity.class).getStringExtra("roomid"));

        // She hosts a room: the report is an anchor's.
        chooseFromMenu(profile, 1);
        Intent report = AppHarness.nextStarted(ReportActivity.class);
        assertEquals("100002", report.getStringExtra("touid"));
        assertTrue(report.getBooleanExtra("isMaster", false));
    }

    @Test
    public void reportNeedsReasonAndKeepsBlockChoice() throws Exception {
        UserInfoActivity profile = openProfile(100001, "晴天");
        chooseFromMenu(profile, 1);
        Intent intent = AppHarness.nextStarted(ReportActivity.class);
        // The default passed is true, so a missing extra would fail here just as a true value
        // would.
        assertFalse(intent.getBooleanExtra("isMaster", true));
        ReportActivity report = AppHarness.launch(ReportActivity.class, intent);
        ListView reasons = report.findViewById(R.id.report_list);
        // The five reasons come from the server, so the list is polled until the adapter holds all
        // of them.
        assertTrue(AppHarness.waitFor(() -> reasons.getAdapter().getCount() == 5, 5000));

        report.findViewById(R.id.report_btn).performClick();
        // With no reason chosen, tapping send only shows this toast; the toast is read without
        // waiting.
        assertEquals("请选择举报理由", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_black_choice).performClick();
        // The block choice is stored in the file_settings preference as soon as it is tapped,
        // before any report is sent.
        assertEquals(true, PreferenceHelper.getInstance(report, "file_settings").get("report_black", false));

        // Clicks position 1, the second reason; the server then records it as rid "2".
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        report.findViewById(R.id.report_btn).performClick();
        // Sending asks for confirmation in a dialog, and the report goes out only after its
        // positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.waitFor(report::isFinishing, 5000));
        assertEquals("2", viewer.reports.get(0).get("rid"));
        // Because the block choice was switched on, the same report also put the user into the
        // viewer's blocks.
        assertTrue(viewer.blocks.contains(100001));
    }

    @Test
    public void remarkNameIsSavedAndShown() throws Exception {
        UserInfoActivity profile = openProfile(100004, "月亮");
        chooseFromMenu(profile, 0);
        // The remark screen is started for a result and receives the nickname currently shown on
        // the profile.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("月亮", intent.getStringExtra("nickname"));
        SetRemarkNameActivity remark = AppHarness.launch(SetRemarkNameActivity.class, intent);
        ((TextView) remark.findViewById(R.id.remarkname_text)).setText("唱歌的月亮");
        remark.findViewById(R.id.top_right_text).performClick();
        assertTrue(AppHarness.waitFor(remark::isFinishing, 5000));
        assertEquals("唱歌的月亮", viewer.remarks.get(100004));
        // The remark is kept in two places: on the server and in the local remark_name_file
        // preference, keyed by the uid as a string.
        assertEquals("唱歌的月亮", PreferenceHelper.getInstance(remark, "remark_name_file").get("100004", ""));

        // The result is passed back by hand; the profile then shows the remark in place of the
        // nickname.
        shadowOf(profile).receiveResult(intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("唱歌的月亮", ((TextView) profile.findViewById(R.id.userinfo_nickname)).getText().toString());
    }

    @Test
    public void medalsListTheirTitlesAndNobleLink() throws Exception {
        UserInfoActivity profile = openProfile(100001, "晴天");
        // The count in the summary matches the user's two medals.
        assertEquals("共2项荣誉", ((TextView) profile.findViewById(R.id.activity_userinfo_medal_info)).getText().toString());
        profile.findViewById(R.id.activity_userinfo_medal_layout).performClick();
        MedalActivity medals = AppHarness.launch(MedalActivity.class, AppHarness.nextStarted(MedalActivity.class));
        ListView list = medals.findViewById(R.id.activity_medal_list);
        // Child views are counted here rather than adapter items, so both rows must actually be
        // laid out.
        assertTrue(AppHarness.loopUntil(() -> list.getChildCount() == 2, 5000));
        assertEquals("Ta的荣誉", ((TextView) medals.findViewById(R.id.top_title)).getText().toString());
        TextView noble = list.getChildAt(0).findViewById(R.id.medal_item_honor_jump);
        assertEquals("我也想成为贵族 >", noble.getText().toString());
        // Only the first medal carries the noble link; the second hides it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.medal_item_honor_jump).getVisibility());
        noble.performClick();
        // The link opens a web page whose address ends in /event/royal.
        assertTrue(AppHarness.nextStarted(BannerWebViewActivity.class).getStringExtra("hall_master_data").endsWith("/event/royal"));
    }

    @Test
    public void verificationVideoPlaysAndOffersOwnVerification() throws Exception {
        UserInfoActivity profile = openProfile(100002, "小鹿");
        profile.findViewById(R.id.activity_userinfo_verify_video_layout).performClick();
        Intent intent = AppHarness.nextStarted(VideoVerifyAcitivty.class);
        // -1 as the default tells a missing extra apart from the 0 that the profile sends.
        assertEquals(0, intent.getIntExtra("isver", -1));
        VideoVerifyAcitivty video = AppHarness.launch(VideoVerifyAcitivty.class, intent);
        video.findViewById(R.id.user_start_video).performClick();
        // The play screen receives the path of the profile owner's own verification video.
        assertTrue(AppHarness.nextStarted(VideoAuthPlayActivity.class).getStringExtra("path").endsWith("/videos/approve_100002.mp4"));

        // The viewer has sent no verification yet: the submit screen.
        View start = video.findViewById(R.id.starVerfy_btn);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The next screen is started asynchronously after the tap, so the test waits for any start
        // and then takes it as the video auth screen.
        assertTrue(AppHarness.waitFor(() -> shadowOf(video).peekNextStartedActivity() != null, 5000));
        AppHarness.nextStarted(VideoAuthActivity.class);
    }
}
