package com.netease.nim.uikit.avchatkit.config;

import android.app.Activity;
import android.content.Context;

/**
 * Options of the AV-call kit: the screen a finished call returns to, the notification icon, and
 * what to do when the call module asks for a logout.
 */
public class AVChatOptions {
    public Class<? extends Activity> entranceActivity;
    public int notificationIconRes;

    public void logout(Context context) {
    }
}
