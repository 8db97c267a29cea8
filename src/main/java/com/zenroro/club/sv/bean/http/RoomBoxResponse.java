package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import java.io.Serializable;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/gift/treasurePrize: the coins won from a room box and the winner's profile for the chat line.
 */
public class RoomBoxResponse extends HttpBaseResponse {

    private RoomBoxPrize data;

    public RoomBoxPrize getData() {
        return data;
    }

    public void setData(RoomBoxPrize data) {
        this.data = data;
    }

    /**
     * Coins won, the chat line text and the winner's profile.
     */
    public static class RoomBoxPrize implements Serializable {
        private int coin;
        private String msg;
        private String nickname;
        private String appface;
        private int level;
        private int costlevel;
        private int rcostlevel;
        private int sex;
        private RoomHonor honor;
        private int mystery;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAppface() {
            return appface;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getCostlevel() {
            return costlevel;
        }

        public void setCostlevel(int costlevel) {
            this.costlevel = costlevel;
        }

        public int getRcostlevel() {
            return rcostlevel;
        }

        public void setRcostlevel(int rcostlevel) {
            this.rcostlevel = rcostlevel;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public void setHonor(RoomHonor honor) {
            this.honor = honor;
        }

        public int getMystery() {
            return mystery;
        }

        public void setMystery(int mystery) {
            this.mystery = mystery;
        }
    }
}
