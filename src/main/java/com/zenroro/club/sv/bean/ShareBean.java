/*
 * A plain holder for the parts of one share. Each field is read and written only through its own
 * getter and setter, nothing is checked or derived, and any field never set stays null.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * What is shared: the link, its icon, title and text, and the big image.
 */
public class ShareBean implements Serializable {
    private String targetUrl;
    private String imageIconURL;
    private String shareContent;
    private String shareTitle;
    /**
     * The large picture, kept apart from imageIconURL, the link's small icon; nothing ties the
     * two, so either may be filled alone.
     */
    private String img;

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImageIconURL() {
        return imageIconURL;
    }

    public void setImageIconURL(String imageIconURL) {
        this.imageIconURL = imageIconURL;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
