package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A banner as the home, hall and live-apply screens roll it: its image and where a tap leads
 * (uri_type, an app page as BannerClickHelper.jumpToPage names it, with its uri_param), as the
 * splash ad does.
 */
public class Banner implements Serializable {
    private String img;
    private String title;
    private String uri_type;
    private String uri_param;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUri_param() {
        return uri_param;
    }
}
