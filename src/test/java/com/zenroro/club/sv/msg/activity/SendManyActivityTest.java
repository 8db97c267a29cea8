/*
 * Opens SendManyActivity with two friends, one with sex 1 and one with sex 2, and sends a text in
 * one run and a picture in a second run. In both runs only the sex-1 friend's conversation gets a
 * copy, and the other stays empty. The text run also checks the title count, the joined names, the
 * hidden gift button, the finish report, the toast and RESULT_OK; both runs end with the screen
 * finishing.
 */
package com.zenroro.club.sv.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.message.custom.attachment.ImageAttachment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * One message (a text, or a picture from the chat's picture action) to the chosen friends: a copy to each man
 * among them, the finish report, a toast, RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SendManyActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void messageGoesToEachManAmongTheFriends() throws Exception {
        Activity home = ChatHarness.startAs("13800001461", 2, 0);
        List<Friends> friends = new ArrayList<>();
        // Built with Gson from lenient JSON; the sex field is what separates the friend who
        // receives a copy from the one who does not.
        friends.add(new Gson().fromJson("{uid:'100003', nickname:'阿杰', sex:1}", Friends.class));
        friends.add(new Gson().fromJson("{uid:'100004', nickname:'月亮', sex:2}", Friends.class));

        SendManyActivity.start(home, ChatLauncher.getP2pCustomization(), friends);
        SendManyActivity screen = (SendManyActivity) AppHarness.follow(2000);
        // The title counts every chosen friend, 2 here, not only those who get a copy.
        assertEquals("你将发送消息给2位蜜友:", ((TextView) screen.findViewById(R.id.activity_send_many_title)).getText().toString());
        // The names are joined with 、 in list order.
        assertEquals("阿杰、月亮", ((TextView) screen.findViewById(R.id.activity_send_many_content)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.input_gift_btn).getVisibility());

        ((TextView) screen.findViewById(R.id.editTextMessage)).setText("周末一起看电影吗");
        screen.findViewById(R.id.buttonSendMessage).performClick();
        // The finish report is sent asynchronously, so the test polls for it for up to 3000 ms
        // before checking the results.
        AppHarness.loopUntil(() -> AppServer.store().lastRequest("/social/im/send_multi_finish") != null, 3000);

        // get(0) is the text just sent, the only message in this conversation.
        assertEquals("周末一起看电影吗", NIMClient.getService(MsgService.class).queryMessageList("100003").get(0).getContent());
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100004").isEmpty());
        assertNotNull(AppServer.store().lastRequest("/social/im/send_multi_finish"));
        assertEquals("消息已群发成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        SendManyActivity.start(home, ChatLauncher.getP2pCustomization(), friends);
        SendManyActivity again = (SendManyActivity) AppHarness.follow(2000);
        // Passing a picked image to the picture action sends it at once, without a tap on the send
        // button.
        ChatHarness.pickPicture(again, Uri.parse("content://media/external/images/media/8"));
        // The last message in the sex-1 friend's conversation holds the picked URI as its image
        // path.
        ImageAttachment picture = (ImageAttachment) NIMClient.getService(MsgService.class).queryLastMessage("100003", SessionTypeEnum.P2P).getAttachment();
        assertEquals("content://media/external/images/media/8", picture.getPath());
        assertTrue(NIMClient.getService(MsgService.class).queryMessageList("100004").isEmpty());
        assertTrue(again.isFinishing());
    }
}
