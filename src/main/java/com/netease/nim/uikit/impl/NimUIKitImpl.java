package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the app hands the kit's chat screens: the listener of taps on a message's sender.
 */
public class NimUIKitImpl {

    public interface SessionEventListener {
        void onAvatarClicked(Context context, IMMessage message);
    }

    private static SessionEventListener sessionListener;

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }
}
