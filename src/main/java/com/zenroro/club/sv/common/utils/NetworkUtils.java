/*
 * Reads the current connection type from ConnectivityManager and device facts (IMEI, app version
 * code, OS release, model, brand) from system services and Build. Each reader that can fail
 * catches the exception and returns a fallback value instead of throwing: NETWORK_NONE for the
 * connection, "" for the IMEI, 0 for the version code. isNetworkAvailable is built only on
 * getNetworkType, so both agree on what counts as connected.
 */
package com.zenroro.club.sv.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Connection state and the device facts sent with each request.
 */
public class NetworkUtils {
    /**
     * Kept apart from the 0 and 1 types so isNetworkAvailable can test against this one value
     * alone.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    /**
     * -1 without a connected network, 1 on Wi-Fi, 0 on any other connected network.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        try {
            // A missing service, no active network and a network not yet connected all give
            // NETWORK_NONE; an exception from the lookup, such as a SecurityException without the
            // network-state permission, lands in the catch and gives it too.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Only TYPE_WIFI counts as Wi-Fi; ethernet, VPN or mobile connections all report
            // NETWORK_MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NETWORK_NONE;
    }

    /**
     * The IMEI, or "" without the phone-state permission or a phone.
     */
    public static String getImei(Context context) {
        try {
            // Checked before getDeviceId so a missing permission returns "" at once; the catch
            // also covers systems that refuse the call to ordinary apps even with the permission.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's versionCode, or 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // A NameNotFoundException or a null context ends in the catch and yields 0.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
