package com.ixdetec.bqmmsdk.bean;

/**
 * A GIF from the web kept in the cache: its id, the web package it is filed under, the address it
 * came from, when it was last shown and how many frame images were cached for it.
 */
public class WebGifInfo {
    private int id;
    private String gifGuid;
    private String packageGuid;
    private String url;
    private long lastVisitTime;
    private int gifFrameCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGifGuid() {
        return gifGuid;
    }

    public void setGifGuid(String gifGuid) {
        this.gifGuid = gifGuid;
    }

    public String getPackageGuid() {
        return packageGuid;
    }

    public void setPackageGuid(String packageGuid) {
        this.packageGuid = packageGuid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public int getGifFrameCount() {
        return gifFrameCount;
    }
}
