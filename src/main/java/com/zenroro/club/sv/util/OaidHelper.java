package com.zenroro.club.sv.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the device for its advertising id (OAID). This build carries no vendor OAID provider, so
 * the answer is an empty map, delivered on the main thread.
 */
public class OaidHelper {

    public interface OaidCallback {
        /** results holds "oaid" when the device has one. */
        void onResult(Map<String, String> results);
    }

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void requestOaid(Context context) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new HashMap<String, String>());
            }
        });
    }
}
