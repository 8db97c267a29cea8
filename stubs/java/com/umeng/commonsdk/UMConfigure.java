/* Stand-in for the Umeng analytics SDK: the served 9.5.6 classes carry no stack map frames and fail the JVM verifier, so they cannot load here. Nothing is collected or sent. */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    /** No device-id provider runs here, so the answer is empty, on a worker thread as the SDK answers. */
    public static void getOaid(Context context, final OnGetOaidListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid(null);
            }
        }, "oaid").start();
    }
}
