package com.ixdetec.bqmmsdk.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.packages.EmojiManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's settings, kept in the preferences file "bqmm_settings": the store server's address
 * ("server"), the shown packages' order, the packages the user removed, the last recommended list
 * and when it was fetched, and the ids of the web GIFs cached per web package.
 */
public class PackageSettings {
    private static final Type GUIDS = new TypeToken<List<String>>() {}.getType();
    private static PackageSettings instance;

    private SharedPreferences prefs;
    private String appId;

    public static synchronized PackageSettings getInstance() {
        if (instance == null) {
            instance = new PackageSettings();
        }
        return instance;
    }

    /** The app id has to be given; it is kept for the store's requests. */
    public Boolean checkAppId(String id) {
        appId = id;
        return !TextUtils.isEmpty(id);
    }

    public String getAppId() {
        return appId;
    }

    public void load() {
        prefs = EmojiManager.getInstance().getContext().getSharedPreferences("bqmm_settings", 0);
    }

    /** Records the app id the settings now belong to. */
    public void prepare() {
        prefs.edit().putString("app_id", appId).apply();
    }

    public boolean getFlag(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    public String getServerUrl() {
        return prefs.getString("server", "https://store.example");
    }

    public List<String> getActiveGuids() {
        return new Gson().fromJson(prefs.getString("active_guids", null), GUIDS);
    }

    public void setActiveGuids(List<String> guids) {
        prefs.edit().putString("active_guids", new Gson().toJson(guids)).apply();
    }

    /** The order an older version kept, a JSON array of guids. */
    public String getActiveGuidsJson() {
        return prefs.getString("active_guids_json", null);
    }

    public List<String> getExcludedGuids() {
        return new Gson().fromJson(prefs.getString("excluded_guids", null), GUIDS);
    }

    public List<EmojiPackage> getRemotePackageList() {
        return new Gson().fromJson(prefs.getString("remote_packages", null), new TypeToken<List<EmojiPackage>>() {}.getType());
    }

    public void setRemotePackageList(List<EmojiPackage> packages) {
        prefs.edit().putString("remote_packages", new Gson().toJson(packages)).apply();
    }

    public long getLastFetchTime() {
        return prefs.getLong("last_fetch_time", 0);
    }

    public void setLastFetchTime(long time) {
        prefs.edit().putLong("last_fetch_time", time).apply();
    }

    public synchronized List<String> getWebGifs(String packageGuid) {
        List<String> ids = new Gson().fromJson(prefs.getString("webgifs_" + packageGuid, null), GUIDS);
        return ids == null ? new ArrayList<>() : ids;
    }

    public synchronized void addWebGif(String packageGuid, String gifGuid) {
        List<String> ids = getWebGifs(packageGuid);
        if (!ids.contains(gifGuid)) {
            ids.add(gifGuid);
            prefs.edit().putString("webgifs_" + packageGuid, new Gson().toJson(ids)).apply();
        }
    }

    public synchronized void removeWebGifs(String packageGuid, List<String> gifGuids) {
        List<String> ids = getWebGifs(packageGuid);
        ids.removeAll(gifGuids);
        prefs.edit().putString("webgifs_" + packageGuid, new Gson().toJson(ids)).apply();
    }
}
