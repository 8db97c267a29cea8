package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A skill label (/u/skill/cfg, /u/skill/get, a user's skills): its id, its name and the name a
 * woman sees.
 */
public class Skill implements Serializable {
    private int sid;
    private String name;
    private String girl_name;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGirl_name() {
        return girl_name;
    }
}
