/*
 * Holds base addresses for the HTTP API, images, uploads, gifts, room messages and news pages, in
 * a production map and a test map that initUrls fills by package when the class loads.
 * isProduction, taken from LoginManager's debug flag, decides which map most getters read; the
 * news-page getters always read the production map. In production, loadSavedUrls overlays string
 * values kept in the server_config_file preferences, and fetchConfig downloads a JSON config,
 * copies known keys into the production map and saves that map back to the same preferences for
 * the next load.
 */
package com.zenroro.club.sv.config;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器配置，包括各服务的地址
 */
public class ServerConfig {
    /**
     * Set once the request is issued and cleared on either failure callback; a successful fetch
     * leaves it true, so later calls in the same process return early.
     */
    private static boolean fetching = false;
    private static final HashMap<String, String> prodUrls = new HashMap<>();
    private static final HashMap<String, String> testUrls = new HashMap<>();

    /**
     * Shared by loadSavedUrls, which reads it, and fetchConfig, which writes it.
     */
    private static String prefsName = "server_config_file";

    static {
        // Runs once when the class loads, so LoginManager must already be able to answer its
        // package checks by then.
        initUrls();
    }

    /**
     * Does nothing in the test environment or while a fetch is marked in progress; otherwise
     * starts an asynchronous GET whose handler updates prodUrls.
     */
    public static void fetchConfig() {
        if (!isProduction()) {
            return;
        }
        if (fetching) {
            return;
        }
        Log.d("ServerConfig", "fetching server config ...");


        HttpRequestHelper.client.get("https://bucket.example/server/config.json", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fetching = false;
                Log.d("ServerConfig", String.format("%d - %s", statusCode, throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("ServerConfig", "fetched!");

                // Each key is copied in its own try, so a key missing from the response only skips
                // that key and leaves its earlier value in place.
                try { prodUrls.put("http", response.getString("http")); } catch (Throwable ignored) {}
                try { prodUrls.put("http", response.getString("http")); } catch (Throwable ignored) {}
                try { prodUrls.put("image", response.getString("image")); } catch (Throwable ignored) {}
                try { prodUrls.put("upload", response.getString("upload")); } catch (Throwable ignored) {}
                try { prodUrls.put("gift", response.getString("gift")); } catch (Throwable ignored) {}
                try { prodUrls.put("room_msg", response.getString("room_msg")); } catch (Throwable ignored) {}
                try { prodUrls.put("news", response.getString("news")); } catch (Throwable ignored) {}

                // Saves the whole production map, including defaults the response did not contain,
                // as string entries that loadSavedUrls reads back.
                PreferenceHelper.getInstance(LoveClubApplication.getInstance(), prefsName).putAll(prodUrls);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                fetching = false;
                Log.d("ServerConfig", String.format("%d - %s", statusCode, throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d("ServerConfig", String.format("%d - %s", statusCode, response != null ? response.toString() : ""));
            }
        });

        fetching = true;
    }

    /**
     * Appends the path directly to the HTTP host, which has no trailing slash in initUrls, so
     * paths should start with "/": getUrl("/user") gives the host followed by "/user".
     */
    public static String getUrl(String string) {
        return getHttpHost() + string;
    }

    public static String getHttpHost() {
        HashMap<String,String> urlMap = isProduction() ? prodUrls : testUrls;
        return urlMap.get("http");
    }

    /**
     * Ids of 50000 and above use the imgift folder: 50001 gives gift host +
     * "/images/imgift/webp/50001.webp", while 120 gives gift host + "/images/gift/webp/120.webp".
     */
    public static String getGiftImageUrl(int giftId) {
        return getGiftHost() + (giftId >= 50000 ? "/images/imgift/webp/" : "/images/gift/webp/") + giftId + ".webp";
    }

    /**
     * testUrls has no "gift" entry, so the test environment uses the HTTP host instead.
     */
    private static String getGiftHost() {
        if (isProduction()) {
            return prodUrls.get("gift");
        } else {
            return getHttpHost();
        }
    }

    public static String getGiftUrl(String gift) {
        return getGiftHost() + "/images/imgift/webp/" + gift + ".webp";
    }

    /**
     * Image hosts end with "/", which is why getHonorImageUrl appends "images/honor/" with no
     * leading slash: type "medal" and id "3" give image host + "images/honor/medal/3.jpg".
     */
    private static String getImageHost() {
        return (isProduction() ? prodUrls : testUrls).get("image");
    }

    public static String getHonorImageUrlById(String type , int id){
        return getHonorImageUrl( type , id +"");
    }

    public static String getHonorImageUrl(String type , String id){
        return getImageHost() + "images/honor/" + type + "/" + id + ".jpg";
    }

    /**
     * News hosts end with "?", so appending "p=" plus a fixed per-package number forms the query
     * string; any package not checked here gets null.
     */
    public static String getAgreementUrl() {
        if (LoginManager.getInstance().isWealovePackage()) {
            return prodUrls.get("news") + "p=" + 2379;
        }
        if (LoginManager.getInstance().isLoveClubPackage()) {
            return prodUrls.get("news") + "p=" + 1547;
        }
        return null;
    }

    public static String getPrivacyUrl() {
        if (LoginManager.getInstance().isLoveClubPackage()) {
            return prodUrls.get("news") + "p=" + 1082;
        }
        if (LoginManager.getInstance().isWealovePackage()) {
            return prodUrls.get("news") + "p=" + 2382;
        }
        if (LoginManager.getInstance().isMiyouliaoPackage()) {
            return prodUrls.get("news") + "p=" + 2410;
        }
        return null;
    }

    public static String getAboutUrl() {
        if (LoginManager.getInstance().isWealovePackage()) {
            return prodUrls.get("news") + "p=" + 2371;
        }
        if (LoginManager.getInstance().isLoveClubPackage()) {
            return prodUrls.get("news") + "p=" + 2216;
        }
        return null;
    }

    /**
     * The test environment has no "room_msg" entry and uses the HTTP host.
     */
    public static String getRoomMsgUrl() {
        String host = isProduction() ? prodUrls.get("room_msg") : getHttpHost();
        return host + "/live/room/msg";
    }

    /**
     * Reads the production map in both environments, since only prodUrls ever gets a "news" entry.
     */
    public static String getHelpUrl() {
        return prodUrls.get("news") + "p=" + 1490;
    }

    public static String getRuleUrl() {
        return prodUrls.get("news") + "p=" + 1351;
    }

    /**
     * Appends "/image/index" to the upload host of the current environment.
     */
    public static String getUploadUrl() {
        HashMap<String, String> map = isProduction() ? prodUrls : testUrls;
        return map.get("upload") + "/image/index";
    }
    /** The Qiniu upload host the saved settings name (key "qiniu"), or null: the SDK then asks Qiniu for the bucket's. */
    public static String getQiniuUpHost() {
        return (isProduction() ? prodUrls : testUrls).get("qiniu");
    }

    /**
     * Fills the maps only for the first package check that matches; if none does, both maps stay
     * empty and getters that concatenate a host produce text starting with "null".
     */
    private static void initUrls(){
        if (LoginManager.getInstance().isLoveClubPackage()) {
            prodUrls.put("http", "http://api.amber.example");
            testUrls.put("http", "http://api.t.amber.example");
            prodUrls.put("http", "http://api.amber.example");
            testUrls.put("http", "http://api.t.amber.example");
            prodUrls.put("image", "http://images.cdn.amber.example/");
            testUrls.put("image", "http://images.cdn.t.amber.example/");
            prodUrls.put("upload", "http://upload.amber.example");
            testUrls.put("upload", "http://upload.t.amber.example");
            prodUrls.put("news", "http://news.amber.example/?");
            prodUrls.put("gift", "http://images.cdn.amber.example");
            prodUrls.put("room_msg", "http://api.amber.example");

        } else if (LoginManager.getInstance().isWealovePackage()) {

            prodUrls.put("http", "http://api.cobalt.example");
            testUrls.put("http", "http://api.t.cobalt.example");
            prodUrls.put("http", "http://api.cobalt.example");
            testUrls.put("http", "http://api.t.cobalt.example");
            prodUrls.put("image", "http://images.cdn.cobalt.example/");
            testUrls.put("image", "http://images.cdn.t.cobalt.example/");
            prodUrls.put("upload", "http://upload.cobalt.example");
            testUrls.put("upload", "http://upload.t.cobalt.example");
            prodUrls.put("news", "http://news.cobalt.example/?");
            prodUrls.put("gift", "http://images.cdn.cobalt.example/");
            prodUrls.put("room_msg", "http://api.cobalt.example");

        } else if (LoginManager.getInstance().isMiyouliaoPackage()) {
            // This package uses the same addresses for test and production.
            prodUrls.put("http", "http://api.jade.example");
            testUrls.put("http", "http://api.jade.example");
            prodUrls.put("http", "http://api.jade.example");
            testUrls.put("http", "http://api.jade.example");
            prodUrls.put("image", "http://images.cdn.cobalt.example/");
            testUrls.put("image", "http://images.cdn.cobalt.example/");
            prodUrls.put("upload", "http://upload.cobalt.example");
            testUrls.put("upload", "http://upload.cobalt.example");
            prodUrls.put("news", "http://news.cobalt.example/?");
            prodUrls.put("gift", "http://images.cdn.cobalt.example/");
            prodUrls.put("room_msg", "http://api.cobalt.example");

        }
    }

    /**
     * Production is the default unless LoginManager reports a debug environment; every map choice
     * above depends on this.
     */
    public static boolean isProduction() {
        return !LoginManager.getInstance().isDebugEnv();
    }

    /**
     * Overrides the initUrls defaults in prodUrls with every String value saved in the preference
     * file and skips entries of other types; it must run before the getters for the saved hosts to
     * be used. Nothing is loaded in the test environment.
     */
    public static void loadSavedUrls(Context context) {
        if (!isProduction()) {
            return;
        }

        Map<String, ?> savedUrls = PreferenceHelper.getInstance(context, prefsName).getAll2();
        for (Map.Entry<String, ?> entry : savedUrls.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String && value instanceof String) {
                prodUrls.put((String) key, (String) value);
            }
        }
    }
}
