package com.zenroro.club.sv.message.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.home.activity.HomeActivity;

/**
 * Opens one-to-one chats. The chat screen registers itself with setChatActivity when it is in
 * the build; until then a chat opens the message list of the home screen.
 */
public class ChatLauncher {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TITLE = "title";

    private static Class<? extends Activity> chatActivity;
    private static boolean initialized;

    /**
     * Sets up the chat module once, at application start.
     */
    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setChatActivity(Class<? extends Activity> activity) {
        chatActivity = activity;
    }

    /**
     * True when a chat screen is in the build.
     */
    public static boolean hasChatScreen() {
        return chatActivity != null;
    }

    /**
     * The intent of the chat with account, titled with the user's name; extras go along with it.
     * Without a chat screen it is the home screen's message list.
     */
    public static Intent buildChatIntent(Context context, String account, Bundle extras, String title) {
        Intent intent;
        if (chatActivity != null) {
            intent = new Intent(context, chatActivity);
            intent.putExtra(EXTRA_ACCOUNT, account);
            intent.putExtra(EXTRA_TITLE, title);
            if (extras != null) {
                intent.putExtras(extras);
            }
        } else {
            intent = new Intent(context, HomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("notification_type", 2);
            bundle.putBoolean("notification_show_home_msg", true);
            intent.putExtra("notification_extra_bundle", bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
