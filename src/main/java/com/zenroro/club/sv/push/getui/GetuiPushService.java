package com.zenroro.club.sv.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service Getui runs its push connection in (PushManager.initialize). It has nothing of its
 * own to do.
 */
public class GetuiPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
