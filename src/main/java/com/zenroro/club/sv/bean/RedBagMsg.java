package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A red bag notice: the system line (msg) and the bag info, how many bags wait and the seconds
 * until they can be grabbed.
 */
public class RedBagMsg implements Serializable {

    private String msg;
    private RedBagInfo redbaginfo;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RedBagInfo getRedbaginfo() {
        return redbaginfo;
    }

    public void setRedbaginfo(RedBagInfo redbaginfo) {
        this.redbaginfo = redbaginfo;
    }

    /**
     * Count of bags waiting and the countdown in seconds (0 or less: ready).
     */
    public static class RedBagInfo implements Serializable {
        private int count;
        private int countdown;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }
    }
}
