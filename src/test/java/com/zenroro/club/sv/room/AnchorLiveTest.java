/*
 * Every test starts from AnchorHarness's single anchor and server, usually through open() and then
 * goLive(). It reads its results from the pre-live screen, the overlay fragment, the push
 * fragment, the dialogs shown and the server's store. The store lives for the whole class and is
 * stopped only once, so fields one test changes stay changed for the tests after it, such as the
 * room name, the link-mic switch, the live flag and the cover. Each test's first steps and
 * assertions still depend only on what that test sets or what open() and goLive() guarantee.
 */
package com.zenroro.club.sv.room;

import static com.zenroro.club.sv.AppHarness.text;
import static com.zenroro.club.sv.room.AnchorHarness.dialog;
import static com.zenroro.club.sv.room.AnchorHarness.goLive;
import static com.zenroro.club.sv.room.AnchorHarness.network;
import static com.zenroro.club.sv.room.AnchorHarness.push;
import static com.zenroro.club.sv.room.AnchorHarness.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RewardDialog;
import com.zenroro.club.sv.live.activity.ReplaceLiveCoverActivity;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveNewActivity;
import com.zenroro.club.sv.room.fragment.RoomMainDialogFragment;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.view.EndLiveDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianmaiSettingDialog;
import com.zenroro.club.sv.room.view.setting.RoomSettingDialog;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.io.FileOutputStream;

import server.AppServer;
import server.Store;

/**
 * The anchor's show, from the live tab's start button: the pre-live screen, the cover, going live,
 * the network changing while live, the room and link-mic settings, link-mic applications and the
 * end with the show's figures.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnchorLiveTest {

    /**
     * Static and run once after all tests, because AnchorHarness keeps one server and anchor for
     * the whole class.
     */
    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void preLiveScreenShowsTheRoomAndOpensTheBeautyPanel() throws Exception {
        RoomStartLiveNewActivity screen = AnchorHarness.open();
        // The location button shows the anchor's region once the screen has loaded it from the
        // store.
        assertTrue(AppHarness.waitFor(() -> "上海".equals(text(screen, R.id.tolive_btn2)), 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tolive_postionimg).getVisibility());

        // The panel hides the pre-live content; a level goes to the preview's renderer.
        screen.findViewById(R.id.tolive_beauty_btn).performClick();
        // The beauty panel is the latest popup window opened on the application.
        PopupWindow beauty = shadowOf(AppHarness.startApp()).getLatestPopupWindow();
        assertTrue(beauty.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.tolive_content_layout).getVisibility());
        // fu_view's first child holds the level buttons; the button at index 3 sets level 3.
        ViewGroup levels = (ViewGroup) ((ViewGroup) beauty.getContentView().findViewById(R.id.fu_view)).getChildAt(0);
        levels.getChildAt(3).performClick();
        assertEquals(3, push(screen).getBeautyParams().getFaceBeautyManager().getBeautyLevel());
        beauty.dismiss();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tolive_content_layout).getVisibility());

        // the cover the server holds goes to the cover screen
        screen.findViewById(R.id.toliveimg).performClick();
        // The cover screen is started for a result; it gets the room's stored background path with
        // the server's base URL in front.
        Intent cover = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AppServer.baseUrl() + "/images/roombg_100004.png", cover.getStringExtra("live_replace"));
    }

    @Test
    public void coverIsPickedClippedAndUploaded() throws Exception {
        // A cover in review can't be changed.
        AnchorHarness.anchor();
        room().coverInReview = true;
        RoomStartLiveNewActivity screen = AnchorHarness.open();
        // Lets the screen load the room, including the review flag, before the cover is tapped.
        AppHarness.run(500);
        screen.findViewById(R.id.toliveimg).performClick();
        // The requested activity is only recorded, so the test launches it itself from the
        // recorded intent.
        ReplaceLiveCoverActivity replace = AppHarness.launch(ReplaceLiveCoverActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent);
        // While the cover is in review, the choose button reads "审核中" and the confirm button stays
        // hidden.
        assertEquals("审核中", text(replace, R.id.choice_img));
        assertEquals(View.GONE, replace.findViewById(R.id.yes_btn).getVisibility());

        room().coverInReview = false;
        screen = AnchorHarness.open();
        AppHarness.run(500);
        screen.findViewById(R.id.toliveimg).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        replace = AppHarness.launch(ReplaceLiveCoverActivity.class, request);
        // The cover tips dialog shows on the cover screen; its OK must be tapped before choosing.
        dialog(com.zenroro.club.sv.live.view.CoverDialog.class).findViewById(R.id.cover_tips_ok).performClick();

        AppHarness.installGallery("image/*");
        replace.findViewById(R.id.choice_img).performClick();
        Intent pick = shadowOf(replace).getNextStartedActivityForResult().intent;
        // A real 600×600 JPEG in the cache directory gives the clip screen a file it can decode.
        File photo = new File(replace.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(replace).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent clipIntent = shadowOf(replace).getNextStartedActivityForResult().intent;
        PhotoClipActivity clip = AppHarness.launch(PhotoClipActivity.class, clipIntent);
        clip.findViewById(R.id.photo_clip_confirm).performClick();
        // The clip screen's result is handed back to the cover screen as if it had returned.
        shadowOf(replace).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        replace.findViewById(R.id.yes_btn).performClick();
        ReplaceLiveCoverActivity done = replace;
        // The cover screen finishes only after the upload answers; the new path must lie under
        // /uploads/.
        assertTrue(AppHarness.loopUntil(done::isFinishing, 5000));
        assertTrue(room().roombg.startsWith("/uploads/"));
        Intent result = shadowOf(replace).getResultIntent();
        assertEquals(AppServer.baseUrl() + room().roombg, result.getStringExtra("livebg_url"));
        // The cover screen's result goes back to the pre-live screen, whose next cover tap must
        // pass the new "livebg" value.
        shadowOf(screen).receiveResult(request, shadowOf(replace).getResultCode(), result);
        screen.findViewById(R.id.toliveimg).performClick();
        assertEquals(result.getStringExtra("livebg"), shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("live_replace"));
    }

    @Test
    public void startLiveSavesTheTitleGoesOnAirAndEntersTheChatRoom() throws Exception {
        Store.User anchor = AnchorHarness.anchor();
        // a failed start closes the screen
        RoomStartLiveNewActivity failed = AnchorHarness.open();
        // Makes the next start request fail; the screen then closes with the network-failure
        // toast.
        AppServer.store().failNext("/live/anchor/start_live");
        failed.findViewById(R.id.tolive_btn1).performClick();
        assertTrue(AppHarness.loopUntil(failed::isFinishing, 5000));
        assertTrue(AppHarness.toastSays(failed.getString(R.string.fail_to_net)));

        // The failed screen has finished, so a fresh one is opened for the successful start.
        RoomStartLiveNewActivity screen = AnchorHarness.open();
        ((EditText) screen.findViewById(R.id.tolive_title)).setText("今晚一起唱歌");
        screen.findViewById(R.id.tolive_btn1).performClick();
        // The countdown view appears once the start succeeds; goLive then waits for it to end.
        assertTrue(AppHarness.loopUntil(() -> screen.findViewById(R.id.room_start_live_time).getVisibility() == View.VISIBLE, 5000));
        goLive(screen);
        assertEquals("今晚一起唱歌", room().roomname);
        assertTrue(AppServer.store().room(anchor.uid).live);
        assertTrue(push(screen).isStreaming());
        assertEquals("rtmp://" + AppServer.baseUrl().substring(7) + "/live/room_" + anchor.uid, push(screen).getPublishUrl());
        // The anchor is the first member of chat room "38226001", the id AnchorHarness gives the
        // room.
        assertEquals("" + anchor.uid, NIMClient.getService(ChatRoomService.class).getMembers("38226001").get(0).getAccount());
        assertTrue(AppHarness.describe(AnchorHarness.overlay(screen).getView()).contains("欢迎来到直播间"));
    }

    @Test
    public void endLiveShowsTheShowsFigures() throws Exception {
        Store.User anchor = AnchorHarness.anchor();
        RoomStartLiveNewActivity screen = AnchorHarness.open();
        RoomMainDialogFragment overlay = goLive(screen);
        // One viewer who enters and follows, and 520 beans, give the expected figures: cash "520",
        // fans "1", views "1".
        Store.User viewer = AppServer.store().user(100003);
        AppServer.store().enter(room(), viewer);
        viewer.follows.add(anchor.uid);
        room().historyBeans += 520;

        // back asks first; a failed end keeps the show on
        overlay.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        CommonDialog exit = dialog(CommonDialog.class);
        assertTrue(AppHarness.describe(exit).contains("你确认退出直播吗?"));
        // Ending the show goes through /live/room/on_wheat; failing it leaves the room live.
        AppServer.store().failNext("/live/room/on_wheat");
        exit.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.toastSays(screen.getString(R.string.fail_to_net)));
        assertTrue(room().live);

        overlay.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog(CommonDialog.class).findViewById(R.id.dialog_positive_button).performClick();
        // the summary, and the reward for what the show earned on top of it
        dialog(RewardDialog.class).findViewById(R.id.reward_ok).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The reward dialog shows after the summary, so the summary is the second-to-last dialog
        // shown.
        EndLiveDialog end = (EndLiveDialog) shown.get(shown.size() - 2);
        assertTrue(end.isShowing());
        assertFalse(room().live);
        assertTrue(room().present.isEmpty());
        assertEquals("520", ((TextView) end.findViewById(R.id.end_live_cash)).getText().toString());
        assertEquals("1", ((TextView) end.findViewById(R.id.end_live_fans)).getText().toString());
        assertEquals("1", ((TextView) end.findViewById(R.id.end_live_view)).getText().toString());
        // The show lasts under a minute in the test, so the time reads "00:" and two digits.
        assertTrue(((TextView) end.findViewById(R.id.end_live_time)).getText().toString().matches("00:\\d\\d"));
        end.findViewById(R.id.end_live_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void networkChangesWhileLive() throws Exception {
        // Reset first, so the later true can only come from the confirm in this test.
        RoomFlags.floatWindowShown = false;
        RoomStartLiveNewActivity screen = AnchorHarness.open();
        goLive(screen);

        // mobile data pauses the push until the anchor agrees
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(push(screen).isStreaming());
        CommonDialog confirm = dialog(CommonDialog.class);
        assertTrue(AppHarness.describe(confirm).contains("您目前处于非WIFI环境，是否继续？"));
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(push(screen).isStreaming());
        assertTrue(RoomFlags.floatWindowShown);

        // The second switch to mobile is checked only by its toast.
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(AppHarness.toastSays("正在使用手机流量直播"));
        // -1 means no active network.
        network(-1);
        assertTrue(AppHarness.toastSays("没有监测到网络,请检查网络连接"));
    }

    /** The overlay's 更多 menu, then one of its entries. */
    private static void menu(RoomMainDialogFragment overlay, int entry) {
        overlay.getView().findViewById(R.id.live_bottom_menu).performClick();
        shadowOf(AppHarness.startApp()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void roomAndLinkMicSettingsAreKept() throws Exception {
        RoomMainDialogFragment overlay = goLive(AnchorHarness.open());
        // The title from the room settings
        menu(overlay, R.id.room_menu_room_setting);
        RoomSettingDialog settings = dialog(RoomSettingDialog.class);
        // Saving with an empty title is refused with a toast, and the dialog stays open.
        settings.findViewById(R.id.room_setting_save).performClick();
        assertTrue(AppHarness.toastSays("请输入房间标题"));
        ((EditText) settings.findViewById(R.id.room_setting_title)).setText("周末电台");
        settings.findViewById(R.id.room_setting_save).performClick();
        assertTrue(AppHarness.toastSays("已保存"));
        assertFalse(settings.isShowing());
        assertEquals("周末电台", room().roomname);

        // link mic off; a refused change puts the switch back
        menu(overlay, R.id.room_menu_lianmai_setting);
        CheckBox open = dialog(LianmaiSettingDialog.class).findViewById(R.id.lianmai_setting_switch);
        assertTrue(open.isChecked());
        // Changing the switch sends the setting at once; turning it off sets linkMicOn false.
        open.setChecked(false);
        assertTrue(AppHarness.toastSays("已关闭连麦"));
        assertFalse(room().linkMicOn);
        // When the change to on fails, the switch goes back to off and the stored flag stays
        // false.
        AppServer.store().failNext("/live/linkmic/setting");
        open.setChecked(true);
        assertTrue(AppHarness.toastSays(open.getContext().getString(R.string.fail_to_net)));
        assertFalse(open.isChecked());
        assertFalse(room().linkMicOn);
        open.setChecked(true);
        assertTrue(AppHarness.toastSays("已开启连麦"));
        assertTrue(room().linkMicOn);
    }

    /** A viewer waiting in the queue applies: the anchor hears tip 223 and is asked. */
    private static LianMaiConfirmDialog applies(int uid, String nickname) {
        // Puts uid in the room's queue with state 0 before the tip, so the server finds the
        // application.
        AppServer.store().setLinkMic(room().roomid, uid, 0);
        // Kept so that a dialog left from an earlier application cannot pass for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        AnchorHarness.tip("{\"type\":223,\"applyId\":\"" + uid + "\",\"nickname\":\"" + nickname + "\",\"level\":3}");
        LianMaiConfirmDialog apply = dialog(LianMaiConfirmDialog.class);
        assertTrue(apply != before && AppHarness.describe(apply).contains(nickname));
        return apply;
    }

    @Test
    public void anchorHearsLinkMicApplicationsAndAnswers() throws Exception {
        goLive(AnchorHarness.open());
        applies(100001, "晴天").findViewById(R.id.lianmai_confirm_positive).performClick();
        // Accepting sets that user's state to 1 in the room's link-mic map.
        assertTrue(AppHarness.loopUntil(() -> Integer.valueOf(1).equals(room().linkMic.get(100001)), 5000));
        applies(100003, "阿杰").findViewById(R.id.lianmai_confirm_negative).performClick();
        // Refusing removes the user from the map.
        assertTrue(AppHarness.loopUntil(() -> !room().linkMic.containsKey(100003), 5000));
        // one who has left the queue meanwhile
        LianMaiConfirmDialog late = applies(100005, "星星");
        // The state becomes -1 before the anchor accepts, so accepting ends in the cancelled
        // toast.
        AppServer.store().setLinkMic(room().roomid, 100005, -1);
        late.findViewById(R.id.lianmai_confirm_positive).performClick();
        assertTrue(AppHarness.toastSays("对方已取消连麦申请"));
    }
}
