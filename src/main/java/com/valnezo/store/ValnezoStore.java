package com.valnezo.store;

import android.content.Context;

/**
 * Entry of the emoji store: initConfig sets it up with the app's id and secret once the privacy
 * terms are accepted; getContext stays null until then.
 */
public class ValnezoStore {
    private static Context context;
    private static String appId;
    private static String appSecret;

    public static void initConfig(Context ctx, String id, String secret) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
        appSecret = secret;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }
}
