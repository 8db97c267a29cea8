/*
 * Receives Getui push callbacks and turns pass-through messages into local notifications while the
 * app is not in the foreground. onReceiveMessageData decodes the payload, checks whether the app
 * process is alive, and passes the JSON to handleNotificationPayload. That method picks a target
 * by message type: a direct activity intent when the process is alive, or the app's launch intent
 * with an extras bundle when it is not. Room messages go through ChatRoomInfoTask on the main
 * looper, whose callback calls back into showNotification. showNotification posts each
 * notification under an incrementing notificationId, and updateBadgeCount applies a P2P unread
 * total to it.
 */
package com.zenroro.club.sv.push.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zenroro.club.sv.ActivityLifecycleTracker;
import com.zenroro.club.sv.base.ui.acitivity.EmptyActivity;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.util.AppProcessUtils;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.wealove.chat.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 个推消息服务：收到透传消息且应用不在前台时，解析消息并弹出本地通知
 */
public class GetuiIntentService extends GTIntentService implements ChatRoomInfoTask.Notifier {

    /**
     * Package-private so ChatRoomInfoCallback logs under the same tag.
     */
    static final String TAG = "GetuiIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    
    /*
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        String msg = "onReceiveClientId -> " + "clientid = " + clientid;
        LogUtil2.getInstance().error(TAG, msg);
        // A null or empty client id skips binding. bindGetuiAlias itself skips the bind when its
        // saved bind time counts as today.
        if (!TextUtils.isEmpty(clientid)) {
            GetuiPushHelper.bindGetuiAlias(context);
        }
    }

    
    /*
     * 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            LogUtil2.getInstance().error(TAG, "receiver payload = null");
        } else {
            // Decoded with the platform default charset.
            String data = new String(payload);
            LogUtil2.getInstance().debug(TAG, "receiver payload = " + data);
            // In the foreground the payload is only logged and no notification is shown.
            if(!ActivityLifecycleTracker.isAppInForeground()){
                // This flag decides, in every branch below, between a direct activity intent and
                // the launch intent.
                boolean appIsAlive = AppProcessUtils.isAppAlive(context,context.getPackageName());
                LogUtil2.getInstance().debug(TAG,"appIsAlive:" + appIsAlive);
                handleNotificationPayload(context,data,appIsAlive);
            }
        }

        // Logged for every message, including one with a null payload.
        LogUtil2.getInstance().debug(TAG, "----------------------------------------------------------------------------------------------");
    }

    /**
     * Per service instance, this starts at a random value in 0..9999. Each post uses it as both
     * the PendingIntent request code and the notify id, then increments it. For example, 5123 is
     * used for one notification and 5124 for the next, so later posts neither replace earlier ones
     * nor overwrite their intent extras under FLAG_UPDATE_CURRENT.
     */
    private int notificationId = (int)(Math.random() * 10000);

    private void updateBadgeCount(Notification notification){
        // The count arrives asynchronously, so the badge is applied inside the callback rather
        // than before notify.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                // recents参数即为最近联系人列表（最近会话列表）
                int unreadNum = 0;
                // Any other code or a null list leaves the count at 0, and the badge is still
                // applied with 0.
                if (code == 200 && recents != null) {
                    for (RecentContact recent : recents) {
                        // Accounts flagged by isOfficialIdShowNone are skipped. For example, P2P
                        // unread 2, a team session with 5, and P2P unread 1 give 3.
                        if(!SystemMessageConfig.isOfficialIdShowNone(recent.getFromAccount())){
                            //仅统计单聊未读数
                            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                                unreadNum += recent.getUnreadCount();
                            }
                        }
                    }
                }

                LogUtil2.getInstance().debug(TAG,"unReadNum:" + unreadNum);
                badge.notify.support.BadgeHelper.applyNotification(getApplicationContext(),notification, unreadNum);
            }
        });
    }

    private void scheduleRoomLaunch(int type, Context context, String target, String title, String contentDes, boolean appIsAlive) {
        // run executes on the main thread. The task holds this service as its Notifier, so the
        // notification only appears once the room-info request succeeds.
        new Handler(getMainLooper()).post(new ChatRoomInfoTask(this,target,appIsAlive,context,title,contentDes,type));
    }

    private void handleNotificationPayload(Context context, String data, boolean appIsAlive){
        try {
            JSONObject jsonObj = new JSONObject(data);
            // getInt and getString throw JSONException for a missing key. A payload lacking type,
            // title, content or data therefore ends in the catch below and shows nothing.
            int type = jsonObj.getInt("type");
            String title = jsonObj.getString("title");
            String contentDes = jsonObj.getString("content");
            JSONObject dataObj = jsonObj.getJSONObject("data");
            if(dataObj != null){
                // The target key is required for every type, even type 1, which never uses it.
                String target = dataObj.getString("target");
                // An empty title or content drops the message, after target has already been read.
                if(TextUtils.isEmpty(title) || TextUtils.isEmpty(contentDes)) return;
                // Type 1 carries no extras: EmptyActivity when alive, otherwise a plain launch
                // intent.
                if(type == 1){
                    if(appIsAlive){
                        Intent intent = new Intent(context, EmptyActivity.class);
                        showNotification(context,title,contentDes,"有新消息",intent);
                    }else {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        // NEW_TASK is needed because the start comes from a service context.
                        // RESET_TASK_IF_NEEDED brings the app up through its launch activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        showNotification(context,title,contentDes,"有新消息",intent);
                    }
                }else if(type == 2){
                    // With a target, the tap opens that chat. Without one, it opens the home
                    // screen with notification_show_home_msg set.
                    if(!TextUtils.isEmpty(target)){
                        if(appIsAlive){
                            Intent intent = ChatLauncher.buildChatIntent(context,target, null,title);
                            showNotification(context,title,contentDes,"有新消息",intent);
                        }else {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // The bundle carries the type, nickname and target for whatever reads
                            // notification_extra_bundle from the launch intent.
                            Bundle bundle = new Bundle();
                            bundle.putInt("notification_type",type);
                            bundle.putString("notification_im_nickname",title);
                            bundle.putString("notification_target",target);
                            intent.putExtra("notification_extra_bundle",bundle);
                            showNotification(context,title,contentDes,"有新消息",intent);
                        }
                    }else {
                        if(appIsAlive){
                            Intent intent = new Intent(context, HomeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("notification_type",type);
                            bundle.putBoolean("notification_show_home_msg",true);
                            intent.putExtra("notification_extra_bundle",bundle);
                            showNotification(context,title,contentDes,"有新消息",intent);
                        }else {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            Bundle bundle = new Bundle();
                            bundle.putInt("notification_type",type);
                            bundle.putBoolean("notification_show_home_msg",true);
                            intent.putExtra("notification_extra_bundle",bundle);
                            showNotification(context,title,contentDes,"有新消息",intent);
                        }
                    }
                }else if(type == 3){
                    // Type 3 posts nothing here; ChatRoomInfoCallback shows the notification
                    // later, and only on a successful response.
                    scheduleRoomLaunch(type, context, target, title, contentDes, appIsAlive);
                }else if(type == 4){
                    if(appIsAlive){
                        Intent intent = new Intent(context, BannerWebViewActivity.class);
                        intent.putExtra("hall_master_data", target);
                        intent.putExtra("title", title);
                        showNotification(context,title,contentDes,title,intent);
                    }else {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        Bundle bundle = new Bundle();
                        bundle.putInt("notification_type",type);
                        bundle.putString("notification_webview_title",title);
                        bundle.putString("notification_target",target);
                        intent.putExtra("notification_extra_bundle",bundle);
                        showNotification(context,title,contentDes,"有新消息",intent);
                    }
                }
            }
        }catch (Exception e){
            LogUtil2.getInstance().error(TAG,e.getMessage());

        }

    }

    /**
     * ChatRoomInfoCallback also posts through it (ChatRoomInfoTask.Notifier).
     */
    public final void showNotification(Context context, String title, String contentDes, String tickerText, Intent intent){
        // With no NotificationManager nothing is posted and notificationId stays unchanged.
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isPresent = systemService != null;
        if (isPresent) {
            if (Build.VERSION.SDK_INT >= 26) {
                // API 26 and above need a channel before posting. Creating channel im again on
                // later calls keeps the existing channel, whose importance the system then leaves
                // as is.
                NotificationChannel channel = new NotificationChannel("im", "im", NotificationManager.IMPORTANCE_HIGH);
                systemService.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(context, "im");
                builder.setSmallIcon(R.mipmap.push_small_icon)
                        .setContentTitle(title)
                        .setContentText(contentDes)
                        .setTicker(tickerText)
                        .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Notification notification = builder.build();
                // Assigning flags replaces any the builder set, so auto-cancel removes the
                // notification when tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // Requests default sound, vibration and lights. On API 26 and above the channel's
                // settings govern these instead.
                notification.defaults = Notification.DEFAULT_ALL;
                // Runs before notify, but the badge is applied only when the recent-contact query
                // calls back.
                updateBadgeCount(notification);
                try {
                    LogUtil2.getInstance().debug("sendNotification1:" + title + " " + contentDes);
                    // Post-increment: this post uses the same id as its PendingIntent request
                    // code, and the next post gets id plus one.
                    systemService.notify(notificationId++, notification);
                } catch (Exception e) {
                    LogUtil2.getInstance().debug("sendNotification1 fail:" + title + " " + contentDes);
                    LogUtil2.getInstance().error(TAG,e);
                }
            } else {
                // This constructor has no channel argument and is used only below API 26.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.push_small_icon);//状态栏icon
                builder.setContentTitle(title);//标题
                builder.setContentText(contentDes);//内容
                builder.setTicker(tickerText);
                builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));//点击跳转
                Notification notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;//自动消除
                notification.defaults = Notification.DEFAULT_ALL;//声音，振动，指示灯
                updateBadgeCount(notification);
                try {
                    LogUtil2.getInstance().debug("sendNotification2:" + title + " " + contentDes);
                    // A failed notify is logged, and the id is still advanced.
                    systemService.notify(notificationId++, notification);
                } catch (Exception e) {
                    LogUtil2.getInstance().debug("sendNotification2 fail:" + title + " " + contentDes);
                    LogUtil2.getInstance().error(TAG,e);
                }
            }
        }
    }
    
    /*
     * 接收 cid 状态
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // The online state is only logged; nothing else depends on it.
        String param = online ? "online" : "offline";
        String msg = "onReceiveOnlineState -> " + param;
        LogUtil2.getInstance().debug(TAG, msg);

    }
    
    /*
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        String msg = "onReceiveCommandResult -> " + cmdMessage;
        LogUtil2.getInstance().debug(TAG, msg);
        int cmd = cmdMessage.getAction();
    }

    
    /*
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    
    /*
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
    
}
