package com.zenroro.club.sv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MsgService;
import com.wealove.chat.R;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Store;

/**
 * The start command (README): runs the app with Robolectric as its host. It starts the server
 * stand-in, writes the saved-server setting, starts the app from the launcher and prints each
 * screen the user sees. With -Dphone=<number> it then logs in as a user would: accepts the privacy
 * terms, ticks the agreement, taps login, and on the code screen asks for a code, reads the one the
 * stand-in logged, types it and taps login. With -Dmessages=<account>:<text>,... those texts then
 * arrive from those accounts and the 消息 tab is shown. With -Dcall=<account>[:video] that account then
 * calls the user (the AV stand-in plays the caller) and the call screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHarness.startServer();
        System.out.println("server stand-in on " + AppServer.baseUrl());
        try {
            Activity screen = show(AppHarness.launch(StartActivity.class, AppHarness.launcherIntent()));
            screen = show(AppHarness.follow(5000));
            String phone = System.getProperty("phone", "");
            if (screen != null && !phone.isEmpty()) {
                screen = logIn(screen, phone);
            }
            String messages = System.getProperty("messages", "");
            if (screen != null && !messages.isEmpty()) {
                receive(screen, messages);
            }
            String call = System.getProperty("call", "");
            if (screen != null && !call.isEmpty()) {
                String[] parts = call.split(":", 2);
                AVChatManager.getInstance().callIn(parts[0].trim(), call.endsWith(":video") ? AVChatType.VIDEO : AVChatType.AUDIO, null);
                show(AppHarness.follow(5000));
            }
        } finally {
            AppHarness.stopServer();
        }
    }

    private static Activity logIn(Activity login, String phone) throws Exception {
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.login_tip_confirm).performClick();
        }
        login.findViewById(R.id.reg_select_img).performClick();
        login.findViewById(R.id.login_btn).performClick();
        Activity code = show(AppHarness.follow(5000));
        if (code == null) {
            return null;
        }
        ((EditText) code.findViewById(R.id.bind_phone)).setText(phone);
        code.findViewById(R.id.bind_verification_code_tips).performClick();
        AppHarness.waitFor(() -> AppServer.store().lastCode(phone) != null, 5000);
        show(code);
        ((EditText) code.findViewById(R.id.bind_verification_code)).setText(AppServer.store().lastCode(phone));
        code.findViewById(R.id.reg_select_img).performClick();
        code.findViewById(R.id.bind_btn).performClick();
        return show(AppHarness.follow(5000));
    }

    /**
     * -Dmessages=100002:在吗,100004:你好 on the home screen: each text arrives from that account
     * (as the IM stand-in receives it), then the 消息 tab is tapped and shown.
     */
    private static void receive(Activity home, String messages) {
        for (String message : messages.split(",")) {
            String[] parts = message.split(":", 2);
            Store.User from = AppServer.store().user(Integer.parseInt(parts[0].trim()));
            NIMClient.getService(MsgService.class).receiveText(parts[0].trim(), from == null ? null : from.nickname, parts[1]);
        }
        home.findViewById(R.id.home_tab_message).performClick();
        AppHarness.run(3000);
        show(home);
    }

    private static Activity show(Activity activity) {
        if (activity == null) {
            System.out.println("(no new screen)");
            return null;
        }
        AppHarness.run(300);
        System.out.println("----- screen -----");
        System.out.print(AppHarness.describe(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            System.out.println("  dialog:");
            System.out.print(AppHarness.describe(dialog));
        }
        return activity;
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
