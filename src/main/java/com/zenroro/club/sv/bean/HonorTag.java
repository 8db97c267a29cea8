package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A medal a user holds: its image is picked by hid; title and exp (what it was given for).
 */
public class HonorTag implements Serializable {
    private int hid;
    private String title;
    private String exp;

    public int getHid() {
        return hid;
    }

    public String getTitle() {
        return title;
    }

    public String getExp() {
        return exp;
    }
}
