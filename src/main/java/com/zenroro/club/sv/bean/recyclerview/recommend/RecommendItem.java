/*
 * Holds one recommended user as a list item. The fields come from the reply, and type asks the
 * factory for the recommend row layout; createViewHolder matches no branch for that layout and
 * falls through to a RecommendItemViewHolder.
 */
package com.zenroro.club.sv.bean.recyclerview.recommend;

import com.zenroro.club.sv.bean.UserFace;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;

/**
 * A recommended user as /v1-1/match/skill, /v1-1/match/my_list, /v1-1/match/fast and
 * /u/skill/search list them: profile, status (online, islive, seconds since last active), intro
 * video and the fast-chat switches (0 = on) with their prices per minute.
 */
public class RecommendItem extends UserFace implements Visitable {
    /**
     * uid is the only field with a setter, so it is the one value code can change after the item
     * is filled.
     */
    private int uid;
    private int sex;
    private int age;
    private String intro;
    private String appface_webp;
    private String screenshot;
    private String verfy_video;
    private int online;
    private int islive;
    private int beforeSecond;
    /**
     * Because 0 means on, a key missing from the reply also reads as on, since an int field
     * defaults to 0; test for == 0 rather than treating any nonzero value as on.
     */
    private int fast_chat_video;
    private int fast_chat_voice;
    /**
     * Prices are whole ints per minute, so a 3-minute call at price_video 30 comes to 90 in the
     * same unit.
     */
    private int price_video;
    private int price_voice;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getIntro() {
        return intro;
    }

    public String getAppface_webp() {
        return appface_webp;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getVerfy_video() {
        return verfy_video;
    }

    public int getOnline() {
        return online;
    }

    public int getIsLive() {
        return islive;
    }

    public int getBeforeSecond() {
        return beforeSecond;
    }

    public int getFast_chat_video() {
        return fast_chat_video;
    }

    public int getFast_chat_voice() {
        return fast_chat_voice;
    }

    public int getPrice_video() {
        return price_video;
    }

    public int getPrice_voice() {
        return price_voice;
    }

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
