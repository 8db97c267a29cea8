/*
 * getInstance builds one store over the user_cache preferences. saveUser copies DeviceInfo's
 * fields into a CachedUser and writes its Gson JSON under the openId; getCachedUser parses that
 * back and writes every field into the DeviceInfo singleton; removeUser deletes the entry.
 */
package com.zenroro.club.sv.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;

/**
 * The logged-in user, saved per openId in the "user_cache" preferences. Reading it back fills the
 * DeviceInfo singleton, so a restart is still logged in.
 */
public class UserCacheStore {
    private static UserCacheStore instance;

    private final PreferenceHelper store;
    private final Gson gson = new Gson();

    private UserCacheStore(Context context) {
        // Prefers the application context, so the singleton does not hold on to the Activity that
        // first asked for it.
        store = PreferenceHelper.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context, "user_cache");
    }

    /**
     * synchronized so concurrent first calls still create a single instance; later calls ignore
     * their context.
     */
    public static synchronized UserCacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserCacheStore(context);
        }
        return instance;
    }

    /**
     * Saves the user's fields under openId; an empty openId saves nothing.
     */
    public void saveUser(DeviceInfo info, String openId) {
        if (info == null || TextUtils.isEmpty(openId)) {
            return;
        }
        CachedUser user = new CachedUser();
        // Each CachedUser field holds the DeviceInfo value assigned here, not what its name says
        // (platform holds the uid, appVersion the token); getCachedUser reads them back in the
        // same pairing.
        user.platform = info.getUid();
        user.appVersion = info.getToken();
        user.versionCode = info.getSex();
        user.deviceId = info.getAppface();
        user.token = info.getNickname();
        user.channel = info.getOpenId();
        user.macAddress = info.getMacAddress();
        user.imei = info.getImei();
        user.userAgent = info.getAppuser();
        user.networkType = info.getBindphone();
        user.loggedIn = info.getLoggedIn();
        // A second save under the same openId replaces the first.
        store.put(openId, gson.toJson(user));
    }

    /**
     * Copies the user saved under openId into DeviceInfo.getInstance() and returns it, or null
     * when nothing is saved under that openId.
     */
    public DeviceInfo getCachedUser(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return null;
        }
        // A missing key comes back as the empty default and returns null.
        String json = (String) store.get(openId, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        CachedUser user;
        try {
            // Unparseable JSON is logged and treated as no saved user.
            user = gson.fromJson(json, CachedUser.class);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
            return null;
        }
        if (user == null) {
            return null;
        }
        // Overwrites the shared singleton's fields in place, so other holders of it see the
        // restored user.
        DeviceInfo info = DeviceInfo.getInstance();
        info.setUid(user.platform);
        info.setToken(user.appVersion);
        info.setSex(user.versionCode);
        info.setAppface(user.deviceId);
        info.setNickname(user.token);
        info.setOpenId(user.channel);
        info.setMacAddress(user.macAddress);
        info.setImei(user.imei);
        info.setAppuser(user.userAgent);
        info.setBindphone(user.networkType);
        info.setLoggedIn(user.loggedIn);
        return info;
    }

    public void removeUser(String openId) {
        if (!TextUtils.isEmpty(openId)) {
            store.remove(openId);
        }
    }

    /** The saved form of DeviceInfo's fields. */
    private static class CachedUser {
        /**
         * Gson stores these by field name, so renaming one loses that value from entries already
         * saved.
         */
        int platform;
        String appVersion;
        int versionCode;
        String deviceId;
        String token;
        String channel;
        String macAddress;
        String imei;
        String userAgent;
        int networkType;
        boolean loggedIn;
    }
}
