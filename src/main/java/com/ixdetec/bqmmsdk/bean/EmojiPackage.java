/*
 * Plain holder for one emoji package, serializable with its emoji list. Its defaults make a fresh
 * package read as not downloaded, with no progress known and an empty, non-null emoji list, until
 * setters change them.
 */
package com.ixdetec.bqmmsdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An emoji package. downstate: "0" not downloaded, "1" downloaded, "2" downloading, with
 * downloadpro the fraction done (-1 none known). The emojis are kept in their own table.
 */
public class EmojiPackage implements Serializable {
    private int id;
    private String guid;
    private String name;
    private String recommend_pic;
    /**
     * Kept as a string, so compare states with equals rather than ==.
     */
    private String downstate = "0";
    private float downloadpro = -1;
    /**
     * Starts empty so callers can iterate before any setter runs; setEmojis(null) would still
     * store null.
     */
    private List<Emoji> emojis = new ArrayList<>();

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getDownstate() {
        return downstate;
    }

    public void setDownstate(String downstate) {
        this.downstate = downstate;
    }

    public float getDownloadpro() {
        return downloadpro;
    }

    public void setDownloadpro(float downloadpro) {
        this.downloadpro = downloadpro;
    }

    /**
     * Returns the field itself, not a copy, so changes through it change this package.
     */
    public List<Emoji> getEmojis() {
        return emojis;
    }

    /**
     * Stores the given list as is, without copying it.
     */
    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }
}
