package com.zenroro.club.sv.bean.sweetcircle;

import java.io.Serializable;

/**
 * An image of a moment (url the thumbnail, url2 the full size) or its video (url the file, post
 * the cover image).
 */
public class SweetCircleImg implements Serializable {
    private String url;
    private String url2;
    private String post;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public String getUrl2() {
        return url2;
    }

    public String getPost() {
        return post;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
