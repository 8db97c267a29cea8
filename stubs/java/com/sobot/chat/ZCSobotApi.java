/* Stand-in for the Sobot customer-service SDK (not served here): no chat server; opening the chat only records it. */
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

public class ZCSobotApi {
    private static String appKey;
    private static String partnerId;
    private static Information lastOpened;

    public static void initSobotSDK(Context context, String appKey, String partnerId) {
        ZCSobotApi.appKey = appKey;
        ZCSobotApi.partnerId = partnerId;
    }

    public static void openZCChat(Context context, Information info) {
        lastOpened = info;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** The information of the last chat opened, or null. */
    public static Information getLastOpened() {
        return lastOpened;
    }
}
