package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.io.Serializable;

/**
 * Reply of /live/chat/sendMsg and /live/gift/sendBarrage: the sender's coin after sending and his profile.
 */
public class ChatRoomSendBarrageResponse extends HttpBaseResponse {

    private ChatRoomSendBarrageData data;

    public ChatRoomSendBarrageData getData() {
        return data;
    }

    public void setData(ChatRoomSendBarrageData data) {
        this.data = data;
    }

    /**
     * coin left, super_dan (a super barrage), bindphone 1 to ask for a phone, and the sender's profile.
     */
    public static class ChatRoomSendBarrageData implements Serializable {
        private int coin;
        private int super_dan;
        private int bindphone;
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

        public int getSuper_dan() {
            return super_dan;
        }

        public void setSuper_dan(int super_dan) {
            this.super_dan = super_dan;
        }

        public int getBindphone() {
            return bindphone;
        }

        public void setBindphone(int bindphone) {
            this.bindphone = bindphone;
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
