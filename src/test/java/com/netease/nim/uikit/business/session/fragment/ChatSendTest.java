/*
 * Sends messages from a chat screen and checks what the server charged, what the IM message store
 * kept and what the list shows. The first peer takes a text with no check request, and the coin
 * balance drops to 98. The second peer's chatRule in the server store is then switched between
 * "sweet", "verified" and "video", and each value leads the check to a different dialog or screen.
 * A picked picture goes through the same check and pay requests as custom content and shows a
 * seconds countdown in the list. A coin balance of 1 ends in the recharge screen, and the stored
 * message count shows which sends got through.
 */
package com.netease.nim.uikit.business.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.custom.attachment.ImageAttachment;
import com.zenroro.club.sv.my.view.SweetTipsDialog;
import com.zenroro.club.sv.settings.activity.VerifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/**
 * A text goes out unchecked when the balances allow it, else after the server's check; then it is paid.
 * So does a picked picture, as a burn-after-reading image that counts down in the list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatSendTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void textGoesOutUncheckedOrAfterTheServersCheckAndIsPaid() throws Exception {
        Activity home = ChatHarness.startAs("13800001411", 1, 100);
        Store.User me = AppServer.store().userByPhone("13800001411");
        P2PMessageActivity chat = ChatHarness.open(home, 100002);

        ChatHarness.send(chat, "你好呀");

        // The wait is on the fragment's own balance bean, which reaches 98 only after the pay
        // response is handled. Asserting straight after the send could read the old value.
        AppHarness.loopUntil(() -> ChatHarness.fragment(chat).getIMEnergyQMDBean().getCoin() == 98, 3000);
        // A null here means no check request was made at all for this peer.
        assertNull(AppServer.store().lastRequest("/social/im/check"));
        assertEquals("text", AppServer.store().lastRequest("/social/im/send_kf").get("cat"));
        assertEquals(98, me.coins);
        assertEquals(52002, AppServer.store().user(100002).beans);
        assertEquals("你好呀", NIMClient.getService(MsgService.class).queryMessageList("100002").get(0).getContent());
        assertTrue(ChatHarness.list(chat).contains("你好呀"));
        // The input field is emptied once the text has gone out.
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());

        Store.User peer = AppServer.store().user(100004);
        // The rule is set before the chat opens, and the later changes to peer.chatRule take
        // effect on the next send without reopening.
        peer.chatRule = "sweet";
        P2PMessageActivity checked = ChatHarness.open(home, 100004);

        ChatHarness.send(checked, "在吗");
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetTipsDialog, 3000));
        // The check ended in the tips dialog, so nothing was stored for this peer.
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100004").isEmpty());

        // With intimacy 100 for this peer the same rule lets the text pass. The check carries
        // touid, and two more coins are paid, so the balance goes from 98 to 96.
        me.intimacy.put(100004, 100);
        ChatHarness.send(checked, "交个朋友");
        AppHarness.loopUntil(() -> ChatHarness.list(checked).contains("交个朋友"), 3000);
        assertEquals("100004", AppServer.store().lastRequest("/social/im/check").get("touid"));
        AppHarness.loopUntil(() -> me.coins == 96, 3000);
        // No loading dialog may be left showing after the send has finished.
        assertFalse(AppHarness.loadingShows());

        // A null pick sends nothing, so the peer still has the one text.
        ChatHarness.pickPicture(checked, null);
        assertEquals(1, NIMClient.getService(MsgService.class).queryMessageList("100004").size());
        // The picture passes the check and pay requests as "custom" content and costs two coins,
        // so the balance goes from 96 to 94.
        ChatHarness.pickPicture(checked, Uri.parse("content://media/external/images/media/7"));
        AppHarness.loopUntil(() -> me.coins == 94, 3000);
        assertEquals("custom", AppServer.store().lastRequest("/social/im/check").get("cat"));
        assertEquals("custom", AppServer.store().lastRequest("/social/im/send_kf").get("cat"));
        ImageAttachment picture = (ImageAttachment) NIMClient.getService(MsgService.class).queryLastMessage("100004", SessionTypeEnum.P2P).getAttachment();
        assertEquals("content://media/external/images/media/7", picture.getPath());
        // (?s) lets .* cross newlines. The list must hold a line of two spaces, digits and "s",
        // which is the countdown of the burn-after-reading image.
        assertTrue(ChatHarness.list(checked).matches("(?s).*\\n  \\d+s\\n.*"));

        peer.chatRule = "verified";
        // Under "verified" the check opens a dialog with the verify button, and its positive
        // button starts VerifyActivity.
        ChatHarness.send(checked, "你好");
        assertTrue(AppHarness.loopUntil(() -> AppHarness.describe(ShadowDialog.getLatestDialog()).contains("去认证"), 3000));
        Dialog verify = ShadowDialog.getLatestDialog();
        verify.findViewById(R.id.dialog_positive_button).performClick();
        assertNotNull(AppHarness.started(VerifyActivity.class));

        peer.chatRule = "video";
        ChatHarness.send(checked, "你好");
        assertTrue(AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameAuthDialog, 3000));

        // With one coin left, a send under "sweet" starts the recharge screen. The stored count
        // stays at 2, the text and the picture, so none of the last three sends was stored.
        peer.chatRule = "sweet";
        me.coins = 1;
        ChatHarness.send(checked, "你好");
        assertNotNull(AppHarness.started(RechargeDialogActivity.class));
        assertEquals(2, NIMClient.getService(MsgService.class).queryMessageList("100004").size());
    }
}
