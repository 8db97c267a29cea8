/*
 * Sets up the chat screens and opens one-to-one chats. init is meant to run once at start. It maps
 * each attachment class to the view holder MsgAdapter uses for its rows, and installs a session
 * listener whose avatar tap opens UserInfoActivity. startChat builds its intent through
 * buildChatIntent, which carries the account, the title, the input-panel setup from
 * getP2pCustomization and any extras from the caller.
 */
package com.zenroro.club.sv.message.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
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
import com.zenroro.club.sv.message.viewholder.AudioViewHolder;
import com.zenroro.club.sv.message.viewholder.AvChatRequestViewHolder;
import com.zenroro.club.sv.message.viewholder.AvChatViewHolder;
import com.zenroro.club.sv.message.viewholder.BqmmViewHolder;
import com.zenroro.club.sv.message.viewholder.FileMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.GiftMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.ImageMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.QuweiTipsViewHolder;
import com.zenroro.club.sv.message.viewholder.SweetCircleCommentViewHolder;
import com.zenroro.club.sv.message.viewholder.SweetCircleGiftViewHolder;
import com.zenroro.club.sv.message.viewholder.TextMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.TopicMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.TruthMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.UnsupportedMessageViewHolder;
import com.zenroro.club.sv.message.viewholder.UserSpaceMessageViewHolder;
import com.zenroro.club.sv.my.activity.UserInfoActivity;

import java.util.ArrayList;

/**
 * Opens one-to-one chats (P2PMessageActivity) with their input actions, and sets up the chat module
 * at start: the row of each message attachment, and what a tap on a sender's avatar opens.
 */
public class ChatLauncher {
    /**
     * Extra keys for the peer account and the title of the chat screen.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TITLE = "title";

    /**
     * Sets up the chat module once, at application start.
     */
    public static void init() {
        // A message whose attachment class is registered here is drawn by the paired holder. The
        // list mixes SDK classes (FileAttachment, AVChatAttachment) with the app's own
        // CustomAttachment subclasses.
        MsgAdapter.registerViewHolder(TextAttachment.class, TextMessageViewHolder.class);
        MsgAdapter.registerViewHolder(ImageAttachment.class, ImageMessageViewHolder.class);
        MsgAdapter.registerViewHolder(AudioAttachment2.class, AudioViewHolder.class);
        MsgAdapter.registerViewHolder(FileAttachment.class, FileMessageViewHolder.class);
        MsgAdapter.registerViewHolder(GiftAttachment.class, GiftMessageViewHolder.class);
        MsgAdapter.registerViewHolder(SweetCircleGiftAttachment.class, SweetCircleGiftViewHolder.class);
        MsgAdapter.registerViewHolder(AVChatAttachment.class, AvChatViewHolder.class);
        // The app's own call invitation uses the request holder, while the SDK's AVChatAttachment
        // above uses AvChatViewHolder.
        MsgAdapter.registerViewHolder(CallAttachment.class, AvChatRequestViewHolder.class);
        MsgAdapter.registerViewHolder(QuweiTipsAttachment.class, QuweiTipsViewHolder.class);
        MsgAdapter.registerViewHolder(TopicAttachment.class, TopicMessageViewHolder.class);
        MsgAdapter.registerViewHolder(TruthAttachment.class, TruthMessageViewHolder.class);
        MsgAdapter.registerViewHolder(UserSpaceAttachment.class, UserSpaceMessageViewHolder.class);
        // CustomAttachment.parse returns UnsupportedAttachment for unknown type values, so
        // registering it here still gives those messages a row.
        MsgAdapter.registerViewHolder(UnsupportedAttachment.class, UnsupportedMessageViewHolder.class);
        MsgAdapter.registerViewHolder(BqmmAttachment.class, BqmmViewHolder.class);
        MsgAdapter.registerViewHolder(SweetCircleCommentAttachment.class, SweetCircleCommentViewHolder.class);
        // The listener is set once on NimUIKitImpl, not per chat screen.
        NimUIKitImpl.setSessionListener(new NimUIKitImpl.SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // The sender account is parsed as an int user id, so "10086" gives 10086. A
                // non-numeric account throws NumberFormatException here, and no profile opens.
                intent.putExtra("touid", Integer.parseInt(message.getFromAccount()));
                context.startActivity(intent);
            }
        });
    }

    /**
     * The intent of the chat with account, titled with the user's name; extras go along with it.
     */
    public static Intent buildChatIntent(Context context, String account, Bundle extras, String title) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TITLE, title);
        // Each chat intent gets its own customization object from getP2pCustomization.
        intent.putExtra("customization", getP2pCustomization());
        if (extras != null) {
            // The caller's extras are added after the account and title, so a Bundle that holds
            // "account" or "title" replaces those values.
            intent.putExtras(extras);
        }
        // A context that is not an activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity. From an activity, the chat opens in that
        // activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** What a one-to-one chat offers in its input panel: the picture action. */
    public static SessionCustomization getP2pCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions = new ArrayList<>();
        // actions starts as a new list, so the image action is the only input action offered.
        customization.actions.add(new ImageAction());
        return customization;
    }

    /**
     * Same as buildChatIntent followed by startActivity on the same context.
     */
    public static void startChat(Context context, String account, Bundle extras, String title) {
        context.startActivity(buildChatIntent(context, account, extras, title));
    }
}
