/*
 * A link's title and web address, set once in the constructor; there are no setters, and it is
 * Serializable so it can be put in a Bundle.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * 一个可点开的链接：标题和网页地址。
 */
public class KefuLink implements Serializable {
    private String title;
    private String url;

    public KefuLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
