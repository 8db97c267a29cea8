package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A badge shown beside a user's name: its image is picked by hid, width is the image's width in
 * px at 2x (shown at half that in dp).
 */
public class HonorRoom implements Serializable {
    private int hid;
    private int width;

    public int getHid() {
        return hid;
    }

    public int getWidth() {
        return width;
    }
}
