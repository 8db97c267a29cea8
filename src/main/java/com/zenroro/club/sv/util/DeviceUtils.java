package com.zenroro.club.sv.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * 设备状态的小工具。
 */
public class DeviceUtils {

    /**
     * 响铃模式为正常（非静音、非振动）时来电才响铃
     */
    public static boolean isRingEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 常见操作失败的提示语
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 1:
                return "网络连接失败，请检查网络";
            case 2:
                return "服务器繁忙，请稍后再试";
            case 3:
                return "操作太频繁，请稍后再试";
            case 4:
                return "数据加载中，请稍后再试";
            default:
                return "操作失败，请稍后再试";
        }
    }
}
