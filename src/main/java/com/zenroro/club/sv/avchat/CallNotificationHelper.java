/*
 * Builds and cancels two call notifications on one channel: an ongoing one that reopens the call
 * screen, and a missed-call one that opens the app's launcher screen. Both take the peer's display
 * name from the account given to setAccount as their title, so setAccount should be called before
 * either is shown; with no account the title is empty. Each is switched by a boolean: true posts
 * or replaces it under its fixed id, and false cancels it.
 */
package com.zenroro.club.sv.avchat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

/**
 * 通话相关的通知：通话进行中（离开通话界面时）和未接来电。
 */
public class CallNotificationHelper {
    public static final String CHANNEL_ID = "avchat_call";
    /**
     * The two ids differ, so both notifications can be shown at once and each cancelled alone;
     * they also serve as the PendingIntent request codes.
     */
    public static final int CALLING_NOTIFY_ID = 111;
    public static final int MISS_CALL_NOTIFY_ID = 112;

    private final Context context;
    private final NotificationManager notificationManager;
    private String account;

    public CallNotificationHelper(Context context) {
        // The application context is kept when there is one, so this helper holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating one again with the same id does
        // not add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "音视频通话",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    private String getDisplayName() {
        String name = account == null ? null : UserInfoHelper.getUserDisplayName(account);
        // Falls back from the display name to the raw account, then to an empty string; e.g.
        // account "abc" with no name found gives the title "abc".
        return name == null || name.isEmpty() ? (account == null ? "" : account) : name;
    }

    /**
     * 通话中离开界面时显示，点击回到通话界面
     */
    public void activeCallingNotification(boolean active) {
        if (notificationManager == null) {
            return;
        }
        if (!active) {
            notificationManager.cancel(CALLING_NOTIFY_ID);
            return;
        }
        Intent intent = new Intent(context, AVChatActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; REORDER_TO_FRONT
        // brings an existing call screen forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle(getDisplayName())
                .setContentText("正在通话中，点击返回")
                .setOngoing(true)
                .setContentIntent(pendingIntent(intent, CALLING_NOTIFY_ID))
                .build();
        notificationManager.notify(CALLING_NOTIFY_ID, notification);
    }

    /**
     * 来电未接通就结束时显示，点击打开应用
     */
    public void activeMissCallNotification(boolean active) {
        if (notificationManager == null) {
            return;
        }
        if (!active) {
            notificationManager.cancel(MISS_CALL_NOTIFY_ID);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_missed)
                .setContentTitle(getDisplayName())
                .setContentText("未接来电")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // The launcher intent can be null, and then the notification is posted with no tap action.
        if (intent != null) {
            builder.setContentIntent(pendingIntent(intent, MISS_CALL_NOTIFY_ID));
        }
        notificationManager.notify(MISS_CALL_NOTIFY_ID, builder.build());
    }

    private PendingIntent pendingIntent(Intent intent, int requestCode) {
        // UPDATE_CURRENT makes a repeated call replace the extras of the PendingIntent stored for
        // the same request code; IMMUTABLE, added from M, keeps other apps from altering the
        // intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
