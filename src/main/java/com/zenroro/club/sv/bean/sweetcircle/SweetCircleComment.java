/*
 * Holds one line under a moment, which is either a text comment or a sent gift. type decides which
 * fields apply, and every field, ids and gift count included, is a String with a getter and a
 * setter.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.sweetcircle.SweetCircleItem;

/**
 * A line under a moment: a comment (type "comment", content) or a gift (type "gift", giftid,
 * giftname, giftnum), by uid / uname.
 */
public class SweetCircleComment extends SweetCircleItem {
    /**
     * Branch on type before reading: content belongs to "comment" lines and the three gift fields
     * to "gift" lines; compare with equals.
     */
    private String type;
    private String uid;
    private String uname;
    private String giftid;
    private String giftname;
    /**
     * Text, so it must be parsed before any arithmetic, e.g. Integer.parseInt("3") gives 3; a
     * non-numeric or null value throws NumberFormatException.
     */
    private String giftnum;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftnum() {
        return giftnum;
    }

    public void setGiftnum(String giftnum) {
        this.giftnum = giftnum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
