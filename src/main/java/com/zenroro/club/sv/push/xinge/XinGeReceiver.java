package com.zenroro.club.sv.push.xinge;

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

import badge.notify.support.BadgeHelper;

import com.zenroro.club.sv.ActivityLifecycleTracker;
import com.zenroro.club.sv.base.ui.acitivity.EmptyActivity;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.push.getui.ChatRoomInfoTask;
import com.zenroro.club.sv.push.getui.GetuiPushHelper;
import com.zenroro.club.sv.util.AppProcessUtils;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.wealove.chat.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息推送接收器
 */
public class XinGeReceiver extends XGPushBaseReceiver implements ChatRoomInfoTask.Notifier {
    private int notificationId;

    public XinGeReceiver() {
        new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
        notificationId = (int) (Math.random() * 10000);
    }

    // 注册
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xGPushRegisterResult) {
        if (context == null || xGPushRegisterResult == null) {
            return;
        }
        String text = "";
        if (i == 0) {
            text = xGPushRegisterResult + "注册成功";
            if (!TextUtils.isEmpty(xGPushRegisterResult.getToken())) {
                GetuiPushHelper.bindXgAccount(context);
            }
        } else {
            text = xGPushRegisterResult + "注册失败" + "错误码：" + i;
        }
        LogUtil2.getInstance().debug("XinGeReceiver", text);
        logMessage(text);
    }

    @Override
    // 反注册
    public void onUnregisterResult(Context context, int i) {
        if (context == null) {
            return;
        }
        String text = "";
        if (i == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + i;
        }
        LogUtil2.getInstance().debug("XinGeReceiver", text);
        logMessage(text);
    }

    @Override
    // 设置标签
    public void onSetTagResult(Context context, int i, String s) {
        if (context == null) {
            return;
        }
        String text = "";
        if (i == 0) {
            text = "\"" + s + "\"设置成功";
        } else {
            text = "\"" + s + "\"设置失败,错误码：" + i;
        }
        LogUtil2.getInstance().debug("XinGeReceiver", text);
        logMessage(text);
    }

    @Override
    // 删除标签
    public void onDeleteTagResult(Context context, int i, String s) {
        if (context == null) {
            return;
        }
        String text = "";
        if (i == 0) {
            text = "\"" + s + "\"删除成功";
        } else {
            text = "\"" + s + "\"删除失败,错误码：" + i;
        }
        LogUtil2.getInstance().debug("XinGeReceiver", text);
        logMessage(text);
    }

    @Override
    // 通知被点击
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xGPushClickedResult) {
    }

    @Override
    // 消息透传
    public void onTextMessage(Context context, XGPushTextMessage xGPushTextMessage) {
        String text = "收到消息:" + xGPushTextMessage.toString();
        LogUtil2.getInstance().debug("LC", "++++++++++++++++透传消息:" + text);
        String customContent = xGPushTextMessage.getCustomContent();
        // 获取自定义key-value
        if (customContent != null && customContent.length() != 0) {
            LogUtil2.getInstance().debug("LC", "receiver payload = " + customContent);
            boolean appInForeground = ActivityLifecycleTracker.isAppInForeground();
            if (!appInForeground) {
                boolean appAlive = AppProcessUtils.isAppAlive(context, context.getPackageName());
                LogUtil2.getInstance().debug("LC", "appIsAlive:" + appAlive);
                handlePayload(context, customContent, appAlive);
            }
        }
        LogUtil2.getInstance().debug("LC", "++++++++++++++++透传消息");
        LogUtil2.getInstance().debug("XinGeReceiver", text);
        logMessage(text);
    }

    @Override
    //通知展示
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xGPushShowedResult) {
        if (context == null || xGPushShowedResult == null) {
            return;
        }
        LogUtil2.getInstance().debug("LC", "+++++++++++++++++++++++++++++展示通知的回调");
    }

    private void scheduleChatRoomNotification(int type, Context context, String roomId, String title, String content, boolean appAlive) {
        new Handler().post(new ChatRoomInfoTask(this, roomId, appAlive, context, title, content, type));
    }


    private void handlePayload(Context context, String customContent, boolean appAlive) {
        try {
            JSONObject jsonObject = new JSONObject(customContent);
            int type = jsonObject.getInt("type");
            //通知透传消息（1-后台统一消息，2-私聊消息，3-房间开播，4-活动）
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            JSONObject data = jsonObject.getJSONObject("data");
            String target;
            if (data != null) {
                target = data.getString("target");
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    return;
                }
                if (type == 1) {
                    if (appAlive) {
                        //如果进程存在
                        showNotification(context, title, content, "有新消息", new Intent(context, EmptyActivity.class));
                    } else {
                        //如果进程不存在,重新打开应用
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        showNotification(context, title, content, "有新消息", intent);
                    }
                } else if (type == 2) {
                    //如果进程存在
                    if (!TextUtils.isEmpty(target)) {
                        if (appAlive) {
                            Intent chatIntent = ChatLauncher.buildChatIntent(context, target, null, title);
                            showNotification(context, title, content, "有新消息", chatIntent);
                        } else {
                            //如果进程不存在,重新打开应用
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            Bundle extraBundle = new Bundle();
                            extraBundle.putInt("notification_type", type);
                            extraBundle.putString("notification_im_nickname", title);
                            extraBundle.putString("notification_target", target);
                            intent.putExtra("notification_extra_bundle", extraBundle);
                            showNotification(context, title, content, "有新消息", intent);
                        }
                    } else {
                        if (appAlive) {
                            //如果进程存在
                            Intent intent = new Intent(context, HomeActivity.class);
                            Bundle extraBundle = new Bundle();
                            extraBundle.putInt("notification_type", type);
                            extraBundle.putBoolean("notification_show_home_msg", true);
                            intent.putExtra("notification_extra_bundle", extraBundle);
                            showNotification(context, title, content, "有新消息", intent);
                        } else {
                            //如果进程不存在,重新打开应用
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            Bundle extraBundle = new Bundle();
                            extraBundle.putInt("notification_type", type);
                            extraBundle.putBoolean("notification_show_home_msg", true);
                            intent.putExtra("notification_extra_bundle", extraBundle);
                            showNotification(context, title, content, "有新消息", intent);
                        }
                    }
                } else if (type == 3) {
                    scheduleChatRoomNotification(type, context, target, title, content, appAlive);
                } else if (type == 4) {
                    if (appAlive) {
                        //如果进程存在
                        Intent intent = new Intent(context, BannerWebViewActivity.class);
                        intent.putExtra("hall_master_data", target);
                        intent.putExtra("title", title);
                        showNotification(context, title, content, title, intent);
                    } else {
                        //如果进程不存在,重新打开应用
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        Bundle extraBundle = new Bundle();
                        extraBundle.putInt("notification_type", type);
                        extraBundle.putString("notification_webview_title", title);
                        extraBundle.putString("notification_target", target);
                        intent.putExtra("notification_extra_bundle", extraBundle);
                        showNotification(context, title, content, "有新消息", intent);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.getInstance().error("LC", e.getMessage());
        }
    }

    public final void showNotification(Context context, String title, String content, String ticker, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("im", "im",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(context, "im");
                builder.setSmallIcon(R.mipmap.push_small_icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(ticker)
                        .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Notification notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_ALL;
                notifyUnreadCount(notification);
                try {
                    LogUtil2.getInstance().debug("sendNotification1:" + title + " " + content);
                    notificationManager.notify(notificationId++, notification);
                } catch (Exception e) {
                    LogUtil2.getInstance().debug("sendNotification1 fail:" + title + " " + content);
                    LogUtil2.getInstance().error("LC", e);
                }
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.push_small_icon);
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setTicker(ticker);
                builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Notification notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_ALL;
                notifyUnreadCount(notification);
                try {
                    LogUtil2.getInstance().debug("sendNotification2:" + title + " " + content);
                    notificationManager.notify(notificationId++, notification);
                } catch (Exception e) {
                    LogUtil2.getInstance().debug("sendNotification2 fail:" + title + " " + content);
                    LogUtil2.getInstance().error("LC", e);
                }
            }
        }
    }

    private void notifyUnreadCount(Notification notification) {
        MsgService service = NIMClient.getService(MsgService.class);
        service.queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                int unReadNum = 0;
                if (code != 200 || recents == null) {
                    // 错误
                } else {
                    // 最近联系人列表查询成功，统计单聊未读数
                    for (RecentContact recent : recents) {
                        boolean officialIdShowNone = SystemMessageConfig.isOfficialIdShowNone(recent.getFromAccount());
                        if (!officialIdShowNone && recent.getSessionType() == SessionTypeEnum.P2P) {
                            int unreadCount = recent.getUnreadCount();
                            unReadNum += unreadCount;
                        }
                    }
                }
                LogUtil2.getInstance().debug("LC", "unReadNum:" + unReadNum);
                BadgeHelper.applyNotification(AppContext.getContext(), notification, unReadNum);
            }
        });
    }

    private void logMessage(String message) {
    }
}
