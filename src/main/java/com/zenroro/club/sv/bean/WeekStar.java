package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * The week-star entry: the gift icon, the web page of the ranking and the text.
 */
public class WeekStar implements Serializable {

    private String giftUrl;
    private String url;
    private String msg;
    private String tuid;

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** 周星所属用户的 uid */
    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }
}
