/*
 * Relays connectivity-change broadcasts to a single listener. register creates one shared static
 * receiver the first time, sets its listener and registers it with the given context for
 * CONNECTIVITY_CHANGE. On each matching broadcast the receiver asks NetworkUtils.getNetworkType
 * for the current type and passes it on. unregister clears the listener and then unregisters the
 * receiver from the context.
 */
package com.zenroro.club.sv.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 用来监听网络状态的工具类。
 */

public class NetStateUtil {
    /**
     * Shared by every register call, so a later register replaces the earlier listener and only
     * the newest one is notified.
     */
    private static NetStateBroadcastReceiver receiver;

    /**
     * 注册网络状态广播监听器
     *
     * @param listener 监听器
     */
    public static void register(Context context, NetStateListener listener) {
        if (receiver == null) {
            receiver = new NetStateBroadcastReceiver();
        }

        // The listener is set before registering, so the first broadcast delivered already has
        // someone to notify.
        receiver.setListener(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 移除网络状态广播监听器
     */
    public static void unregister(Context context) {
        if (receiver != null) {
            receiver.setListener(null);
        }
        context.unregisterReceiver(receiver);
    }


    /**
     * 接收网络变化的广播
     */
    public static class NetStateBroadcastReceiver extends BroadcastReceiver {
        private NetStateListener listener;

        public void setListener(NetStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the action the filter was built with; any other intent is ignored.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                int netType = NetworkUtils.getNetworkType(context);
                // After unregister the listener is null, so a broadcast that still arrives is
                // dropped.
                if (null != listener) {
                    listener.onNetworkChanged(netType);
                }
            }
        }
    }

    /**
     * 网络状态监听器
     */
    public interface NetStateListener {
        /**
         * 网络状态变化通知
         */
        void onNetworkChanged(int state);
    }

}
