/*
 * Process-wide holder of the current device and login details (user id, token, open id, MAC
 * address, IMEI, phone-binding flag and profile fields), reached through a lazily created
 * singleton. reset clears the login fields but leaves appface, appuser, nickname and sex as they
 * were.
 */
package com.zenroro.club.sv.data.cache;

import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Created on the first getInstance call; the second null check inside the lock keeps two
     * threads that both saw null from creating two instances.
     */
    private static DeviceInfo instance;

    private String appface;
    private String appuser;
    private String macAddress;
    private int bindphone;

    private String imei;
    private String nickname;
    private String openId;
    private int sex;
    private String token;
    private int uid;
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

    /**
     * Works on the singleton field rather than on this. setMacAddress ignores the empty string, so
     * the stored MAC address is left unchanged by this call.
     */
    public void reset(){


        instance.setUid(0);
        instance.setToken("");
        instance.setOpenId("");
        instance.setNumid(0);
        instance.setMacAddress("");
        instance.setImei("");
        instance.setLoggedIn(false);
        instance.setBindphone(0);
    }

    public String getAppface() {
        return appface;
    }

    public String getAppuser() {
        return appuser;
    }

    public int getBindphone() {
        return bindphone;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getImei() {
        return imei;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    /** Whether the recommend tab sends the location it got (/passport/location). */
    public boolean isLocationEnabled() {
        return true;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setAppuser(String appuser) {
        this.appuser = appuser;
    }

    public void setBindphone(int bindphone) {
        this.bindphone = bindphone;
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

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumid(int numid) {
    }
    public void setLoginType(int loginType) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
