package com.ixdetec.bqmmsdk.bean;

import java.io.Serializable;

/**
 * One emoji (sticker) of a package, as stored in the emoji database: its code, text and images
 * (a file path once downloaded, else the address the store serves it from).
 */
public class Emoji implements Serializable {
    private int id;
    private String guid;
    private String emoCode;
    private String emoText;
    private String thumbail;
    private String mainImage;
    private String packageId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getThumbail() {
        return thumbail;
    }

    public void setThumbail(String thumbail) {
        this.thumbail = thumbail;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
