/*
 * Feeds custom attachments from session "911" into an open chat and checks how each type changes
 * the screen. One user is set up with beans, gold and intimacy in the server store before the chat
 * opens, so the changes can be measured against those values. Each tip is parsed by Gson from a
 * small JSON text and handed to ChatHarness.receive. Most checks read the screen or the latest
 * dialog straight after the tip, with no wait. The last tip changes the device's cached sex.
 */
package com.netease.nim.uikit.business.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.IntimacyDialog;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.dialog.GuideBoyDialog;
import com.zenroro.club.sv.message.dialog.RoomInviteDialog;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.room.view.NoticeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/** System tips from session "911" change the open chat as the code says. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatSystemTipsTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** A tip of the system account arrives: json holds the attachment's fields. */
    private static void tip(String json) {
        // Gson's fromJson reads leniently, so the tests can write unquoted keys and single-quoted
        // strings. The null second argument is passed to ChatHarness.receive as it stands.
        ChatHarness.receive("911", null, new Gson().fromJson(json, CustomMsgAttachment.class));
    }

    @Test
    public void tipsChangeTheChat() throws Exception {
        Activity home = ChatHarness.startAs("13800001441", 2, 0);
        Store.User me = AppServer.store().userByPhone("13800001441");
        me.beans = 300;
        me.gold = 40;
        me.intimacy.put(100003, 100);
        P2PMessageActivity chat = ChatHarness.open(home, 100003);

        // Type 201 carries the new balances. The beans go from 300 to 350, so the energy label
        // shows 350 and the animation label shows the difference, +50.
        tip("{type:201, sex:2, coin:0, bean:350, gold:40}");
        assertEquals("350", ((TextView) chat.findViewById(R.id.p2p_chat_energy)).getText().toString());
        assertEquals("+50", ((TextView) chat.findViewById(R.id.tv_anim_energy)).getText().toString());

        // Types 206 and 216 both add text to the message list. 206 adds the im_warn_tips_1 string
        // resource, and 216 adds its own content.
        tip("{type:206, targetUid:'100003'}");
        tip("{type:216, targetUid:'100003', content:'对方发送的内容可能存在风险'}");
        String list = ChatHarness.list(chat);
        assertTrue(list, list.contains(chat.getString(R.string.im_warn_tips_1)) && list.contains("对方发送的内容可能存在风险"));

        // Type 202 opens the intimacy dialog, and the intimacy of 100 stored for this peer shows
        // as level 1.
        tip("{type:202, targetUid:'100003'}");
        AppHarness.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof IntimacyDialog, 3000);
        assertTrue(AppHarness.describe(ShadowDialog.getLatestDialog()).contains("蜜友1级"));

        // Type 209 opens a RoomInviteDialog whose text names the nickname and the starInfo from
        // the tip.
        tip("{type:209, nickname:'晴天', starInfo:'二星女神', appface:''}");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade instanceof RoomInviteDialog && AppHarness.describe(upgrade).contains("恭喜晴天升级了") && AppHarness.describe(upgrade).contains("二星女神"));

        // Type 213 replaces the week star text with the tip's msg.
        tip("{type:213, weekStar:{giftUrl:'http://127.0.0.1/g.png', url:'http://127.0.0.1/star', msg:'阿杰成为本周周星', tuid:'100003'}}");
        assertEquals("阿杰成为本周周星", ((TextView) chat.findViewById(R.id.p2p_week_star_text)).getText().toString());

        // Type 217 opens a NoticeDialog that shows the tip's content.
        tip("{type:217, uid:'100003', content:'阿杰登上周榜第一', appface:''}");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialog && AppHarness.describe(notice).contains("阿杰登上周榜第一"));

        // Type 212 writes the level-up msg into the big gift panel.
        tip("{type:212, levelUpTips:{uid:'100003', msg:'阿杰升到了5级'}}");
        assertTrue(AppHarness.describe(chat.findViewById(R.id.big_gift_panel)).contains("阿杰升到了5级"));

        tip("{type:214}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideBoyDialog);

        // Unlike the first 201, this one carries sex 1, and DeviceInfo takes it over.
        tip("{type:201, sex:1, coin:5, bean:350, gold:40}");
        assertEquals(1, DeviceInfo.getInstance().getSex());
    }
}
