package com.zenroro.club.sv.data.cache;

import android.text.TextUtils;

public class DeviceInfo {
    private static DeviceInfo instance;

    private String deviceId;
    private String userAgent;
    private String macAddress;
    private int networkType;

    private String imei;
    private String token;
    private String channel;
    private int versionCode;
    private String appVersion;
    private int platform;
    private boolean loggedIn;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public void reset(){


        instance.setPlatform(0);
        instance.setAppVersion("");
        instance.setChannel("");
        instance.setSexCode(0);
        instance.setMacAddress("");
        instance.setImei("");
        instance.setLoggedIn(false);
        instance.setNetworkType(0);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getImei() {
        return imei;
    }

    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getPlatform() {
        return platform;
    }

    /** Whether the recommend tab sends the location it got (/passport/location). */
    public boolean isLocationEnabled() {
        return true;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * 忽略空值和以02:00:00开头的地址
     */
    public void setMacAddress(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        if (macAddress.startsWith("02:00:00")) {
            return;
        }
        this.macAddress = macAddress;
    }

    public void setLoggedIn(boolean loggedIn){
        this.loggedIn = loggedIn;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSexCode(int dossCode) {
    }
    public void setAgeCode(int ageCode) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
