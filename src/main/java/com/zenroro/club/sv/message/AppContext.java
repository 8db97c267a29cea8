package com.zenroro.club.sv.message;

import android.content.Context;

import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * The application context and the IM account of the logged-in user, for code that has no
 * context of its own. init runs first thing in the Application's onCreate.
 */
public class AppContext {
    private static Context context;
    private static String account;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String imAccount) {
        account = imAccount;
    }

    /**
     * After an IM login: the account becomes the current one here and in the UI kit.
     */
    public static void bindImAccount(String imAccount) {
        setAccount(imAccount);
        NimUIKit.setAccount(imAccount);
    }

    /**
     * The logged-in user's nickname.
     */
    public static String getNickName() {
        return DeviceInfo.getInstance().getNickname();
    }
}
