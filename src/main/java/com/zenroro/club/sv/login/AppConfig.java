package com.zenroro.club.sv.login;

/**
 * App ids and keys of the third-party services, and the server time taken from the last
 * response's Date header (serverTime, at SystemClock.elapsedRealtime() serverTimeElapsed).
 */
public class AppConfig {
    /**
     * Server time in ms from the Date header of the last response; 0 until one arrived.
     */
    public static long serverTime = 0;
    /**
     * SystemClock.elapsedRealtime() when serverTime was taken.
     */
    public static long serverTimeElapsed = 0;

    public static String getIflytekAppId() {
        return "YOUR_IFLYTEK_APP_ID";
    }

    public static String getValnezoAppId() {
        return "YOUR_VALNEZO_APP_ID";
    }

    public static String getValnezoAppSecret() {
        return "YOUR_VALNEZO_APP_SECRET";
    }

    public static String getWxAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
