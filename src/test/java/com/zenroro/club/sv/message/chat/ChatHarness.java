package com.zenroro.club.sv.message.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.login.AppConfig;

import java.time.Clock;
import java.time.Duration;

import server.AppServer;
import server.Store;

/**
 * The chat tests' part of Android: a user of a given sex and coins whose saved session the app
 * starts with, a chat opened as its callers open it (ChatLauncher), and messages that arrive from
 * other accounts in the IM service.
 */
public final class ChatHarness {
    private ChatHarness() {
    }

    /** Starts the server and the app (splash to home) for a new user of this sex with these coins. */
    public static Activity startAs(String phone, int sex, int coins) throws Exception {
        AppHarness.startServer();
        Store.User me = AppHarness.newUser(phone);
        me.sex = sex;
        me.coins = coins;
        AppHarness.saveSession(me);
        return AppHarness.startLoggedIn();
    }

    /** Opens the chat with peer from the screen on top, as a conversation row or a profile does, and waits for its balances. */
    public static P2PMessageActivity open(Activity from, int peer) throws Exception {
        from.startActivity(ChatLauncher.buildChatIntent(from, "" + peer, null, AppServer.store().user(peer).nickname));
        P2PMessageActivity chat = (P2PMessageActivity) AppHarness.follow(2000);
        AppHarness.loopUntil(() -> fragment(chat).getIMEnergyQMDBean() != null, 5000);
        return chat;
    }

    /**
     * The device's clock (Robolectric's, which moves only while a test idles) catches up with the wall clock
     * that the servers stamp their times with, so the server time the app reckons (AppConfig) is now.
     */
    private static void syncClock() {
        long lag = Clock.systemUTC().millis() - (AppConfig.serverTime + SystemClock.elapsedRealtime() - AppConfig.serverTimeElapsed);
        if (AppConfig.serverTime > 0 && lag > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
        }
    }

    public static MessageFragment fragment(P2PMessageActivity chat) {
        return (MessageFragment) chat.getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
    }

    /** Types a text into the chat's input bar and taps send. */
    public static void send(P2PMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        AppHarness.run(300);
    }

    /**
     * Taps "+" and the input panel's picture action (its first), which opens the system's picker for an image, and
     * answers the pick with this picture (null: the pick is cancelled).
     */
    public static void pickPicture(Activity screen, Uri picture) {
        screen.findViewById(R.id.input_more_btn).performClick();
        TextView action = (TextView) ((ViewGroup) screen.findViewById(R.id.input_actions_layout)).getChildAt(0);
        assertEquals("图片", action.getText().toString());
        action.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        shadowOf(screen).receiveResult(pick, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picture));
        AppHarness.run(300);
    }

    /** What the message list shows. */
    public static String list(P2PMessageActivity chat) {
        return AppHarness.describe(chat.findViewById(R.id.messageListView));
    }

    /**
     * A message from account arrives (session 911 for system tips), and the app has 300 ms to show
     * it; a null attachment makes it a text.
     */
    public static IMMessage receive(String account, String text, MsgAttachment attachment) {
        syncClock();
        IMMessageImpl message = new IMMessageImpl(account, SessionTypeEnum.P2P, account, MsgDirectionEnum.In, text);
        if (attachment != null) {
            message.setMsgType(MsgTypeEnum.custom);
            message.setAttachment(attachment);
        }
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).receive(message);
        AppHarness.run(300);
        return message;
    }

    /** A message from the chat's peer arrives: its row, at the bottom of the list. */
    public static View arrives(P2PMessageActivity chat, String text, MsgAttachment attachment) {
        receive(chat.getIntent().getStringExtra(ChatLauncher.EXTRA_ACCOUNT), text, attachment);
        ViewGroup list = chat.findViewById(R.id.messageListView);
        return list.getChildAt(list.getChildCount() - 1);
    }
}
