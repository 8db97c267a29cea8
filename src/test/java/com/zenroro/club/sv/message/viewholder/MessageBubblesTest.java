/*
 * Drives a peer-to-peer chat screen under Robolectric against the harness server, injecting
 * incoming messages with each attachment kind and reading each rendered row back as flattened text
 * through AppHarness.describe. The single test first checks what each row shows, then taps rows
 * and checks the intent, dialog, server request or panel that each tap produces. open must run
 * before anything else, because it sets the chat field that arrives reads. The @After hook stops
 * the server after every test.
 */
package com.zenroro.club.sv.message.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.custom.attachment.AudioAttachment2;
import com.zenroro.club.sv.message.custom.attachment.BqmmAttachment;
import com.zenroro.club.sv.message.custom.attachment.CallAttachment;
import com.zenroro.club.sv.message.custom.attachment.GiftAttachment;
import com.zenroro.club.sv.message.custom.attachment.ImageAttachment;
import com.zenroro.club.sv.message.custom.attachment.QuweiTipsAttachment;
import com.zenroro.club.sv.message.custom.attachment.SweetCircleCommentAttachment;
import com.zenroro.club.sv.message.custom.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.message.custom.attachment.TextAttachment;
import com.zenroro.club.sv.message.custom.attachment.TopicAttachment;
import com.zenroro.club.sv.message.custom.attachment.TruthAttachment;
import com.zenroro.club.sv.message.custom.attachment.UnsupportedAttachment;
import com.zenroro.club.sv.message.custom.attachment.UserSpaceAttachment;
import com.zenroro.club.sv.message.dialog.ImagePreviewDialog;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.AppServer;

/** Each kind of message that arrives in a chat shows in its row, and a tap on a row opens what it names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageBubblesTest {
    /**
     * Runs after each test whether it passed or failed, so the server started for one test is
     * stopped before the next.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Null until open runs; arrives forwards it to ChatHarness, so every test calls open first.
     */
    private P2PMessageActivity chat;

    private void open() throws Exception {
        // The home activity returned here is the screen the chat is opened from on the next line.
        Activity home = ChatHarness.startAs("13800001451", 1, 100);
        // Opens the conversation with peer 100002 and keeps the activity for arrives.
        chat = ChatHarness.open(home, 100002);
        // Polls for up to 3000 ms until the gift list is cached, before any gift row is checked;
        // the boolean result is ignored, so a timeout shows up later as a failed gift assertion.
        AppHarness.loopUntil(() -> GiftCache.getInstance().getGiftList() != null, 3000);
    }

    /** The message arrives from the peer and its row, at the bottom of the list, shows what it says. */
    private View arrives(String text, MsgAttachment attachment) {
        return ChatHarness.arrives(chat, text, attachment);
    }

    /**
     * Checks each expected text as a substring of the row's description and uses that whole
     * description as the failure message, so a failure prints everything the row showed; with no
     * texts it asserts nothing.
     */
    private static void assertShows(View row, String... texts) {
        String shown = AppHarness.describe(row);
        for (String text : texts) {
            assertTrue(shown, shown.contains(text));
        }
    }

    /** The row counts down the seconds its burn-after-reading message has left. */
    private static void assertCountsDown(View row) {
        String shown = AppHarness.describe(row);
        // (?s) lets .* cross line breaks, and the pattern needs a line made of exactly two spaces,
        // digits and "s", such as "  30s", so a number elsewhere in the row does not count as a
        // countdown.
        assertTrue(shown, shown.matches("(?s).*\\n  \\d+s\\n.*"));
    }

    private static SweetCircleDynamic post() {
        // Gson parses this lenient JSON (unquoted keys, single quotes); the id "77" and caption
        // 海边日落 are what the circle-gift and comment rows, and the later detail intent, are checked
        // against.
        return new Gson().fromJson("{dynamic_id:'77', type:'pic', content:'海边日落', imgs:[{url:'http://127.0.0.1/p.png'}]}", SweetCircleDynamic.class);
    }

    @Test
    public void rowsShowTheirMessagesAndTheirTapsOpenWhatTheyName() throws Exception {
        open();
        assertShows(arrives("早上好", null), "早上好");
        // Burn-after-reading rows are checked twice, once for their content and once for the
        // countdown line.
        View burnText = arrives(null, new TextAttachment("只给你看的话", 0, 30));
        assertShows(burnText, "只给你看的话");
        assertCountsDown(burnText);
        View voice = arrives(null, new AudioAttachment2("/data/voice.aac", 5000, 0, 20));
        // The voice length given as 5000 is shown as whole seconds, 5".
        assertShows(voice, "5\"");
        assertCountsDown(voice);
        // 2048 bytes shows as 2.00KB, that is 2048 / 1024 with two decimals, followed by the
        // download state label.
        assertShows(arrives(null, new FileAttachment("合同.pdf", 2048, null, "/data/none.pdf")), "合同.pdf", "2.00KB  未下载");
        assertShows(arrives(null, new GiftAttachment("3", 2)), "爱心 ×2", "+0蜜友豆", "同学送的礼物");
        assertShows(arrives(null, new SweetCircleGiftAttachment("1", 1, post())), "海边日落", "玫瑰 ×1");
        assertShows(arrives(null, new TopicAttachment("周末去哪玩", "说说你的计划")), "周末去哪玩", "说说你的计划");
        // A successful 35-second audio call is shown as mm:ss, 00:35.
        assertShows(arrives(null, new AVChatAttachment(AVChatType.AUDIO, AVChatRecordState.Success, 35)), "通话时长00:35");
        assertShows(arrives(null, new AVChatAttachment(AVChatType.VIDEO, AVChatRecordState.Missed, 0)), "对方已取消");
        assertShows(arrives(null, new UnsupportedAttachment()), "该版本不支持此类消息，请升级到最新版本");
        View sticker = arrives(null, new BqmmAttachment(new Gson().fromJson("{type:1, content:'晚安'}", BQMMContent.class)));
        // The sticker text appears only after the row has been bound, so the row is polled for up
        // to 3000 ms instead of being checked at once with assertShows.
        assertTrue(AppHarness.loopUntil(() -> AppHarness.describe(sticker).contains("晚安"), 3000));
        // The comment row shows the post caption and the comment with two characters masked: 加我微信聊
        // is shown as 加我**聊.
        assertShows(arrives(null, new SweetCircleCommentAttachment(new Gson().fromJson("{type:3, content:'加我微信聊'}", BQMMContent.class), post())),
                "海边日落", "加我**聊");
        View image = arrives(null, new ImageAttachment("/data/photo.png", 0, 10));
        assertShows(image, "点击查看");
        assertCountsDown(image);
        // Tapping the image content opens the preview, which is checked as the most recently shown
        // dialog.
        image.findViewById(R.id.message_item_content).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImagePreviewDialog);

        // Tapping the first answer in the truth row starts BannerWebViewActivity, with that
        // answer's URL in the hall_master_data extra.
        View truth = arrives(null, new TruthAttachment("你最怕什么？", Collections.singletonList(new KefuLink("黑暗", "http://127.0.0.1/truth/1"))));
        ((ViewGroup) truth.findViewById(R.id.message_item_truth_answer_layout)).getChildAt(0).performClick();
        assertEquals("http://127.0.0.1/truth/1", AppHarness.started(BannerWebViewActivity.class).getStringExtra("hall_master_data"));

        View card = arrives(null, new UserSpaceAttachment("100004"));
        // The card's content comes from the server; the poll result is not checked, but the
        // request assertion that follows needs /user/space to have been asked with touid "100004".
        AppHarness.loopUntil(() -> AppHarness.describe(card).contains("月亮"), 3000);
        assertEquals("100004", AppServer.store().lastRequest("/user/space").get("touid"));
        card.findViewById(R.id.message_item_content).performClick();
        // The card was built from the string "100004", but the profile screen receives that uid as
        // an int extra.
        assertEquals(100004, AppHarness.started(UserInfoActivity.class).getIntExtra("touid", 0));

        // Tapping the top of a circle-gift row opens the circle list in detail mode for post 77
        // from post().
        arrives(null, new SweetCircleGiftAttachment("1", 1, post())).findViewById(R.id.message_item_sweet_circle_gift_top).performClick();
        Intent detail = AppHarness.started(SweetCircleListActivity.class);
        assertTrue(detail.getBooleanExtra("isDetail", false));
        assertEquals("77", detail.getStringExtra("dynamic_id"));

        arrives(null, new GiftAttachment("3", 2)).findViewById(R.id.message_item_content).performClick();
        // The tap answers asynchronously, so the test polls for the send request and then checks
        // that it carries the same gift id, "3".
        AppHarness.loopUntil(() -> AppServer.store().lastRequest("/social/gift/send") != null, 3000);
        assertEquals("3", AppServer.store().lastRequest("/social/gift/send").get("giftId"));

        // Camera and microphone are granted up front, so tapping the call row is not held up by a
        // runtime permission request.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View request = arrives(null, new CallAttachment(4, "邀请你视频聊天"));
        assertShows(request, "邀请你视频聊天");
        request.findViewById(R.id.message_item_content).performClick();
        AppHarness.loopUntil(() -> AppServer.store().lastRequest("/social/im/avchat_check") != null, 3000);
        // The call check for this invitation is sent with type "2", the same value the video
        // preview screen sends.
        assertEquals("2", AppServer.store().lastRequest("/social/im/avchat_check").get("type"));

        View quwei = arrives(null, new QuweiTipsAttachment());
        assertShows(quwei, chat.getString(R.string.chat_quwei_tips));
        quwei.findViewById(R.id.im_msg_quwei_tips_layout).performClick();
        // Tapping the tips row reveals the chat screen's input actions panel, which is checked
        // through its visibility.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_actions_layout).getVisibility());
    }
}
