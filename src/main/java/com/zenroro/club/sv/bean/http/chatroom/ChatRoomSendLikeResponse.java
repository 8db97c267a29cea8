package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.io.Serializable;

/**
 * Reply of /live/gift/sendLike: whether the like counted (realLike 1) and the liker's profile.
 */
public class ChatRoomSendLikeResponse extends HttpBaseResponse {

    private ChatRoomSendLikeData data;

    public ChatRoomSendLikeData getData() {
        return data;
    }

    public void setData(ChatRoomSendLikeData data) {
        this.data = data;
    }

    /**
     * realLike 1 shows a like line; 0 means likes go as plain room messages from now on.
     */
    public static class ChatRoomSendLikeData implements Serializable {
        private int realLike;
        private String nickname;
        private String appface;
        private int level;
        private int costlevel;
        private int rcostlevel;
        private int sex;
        private RoomHonor honor;
        private int mystery;

        public int getRealLike() {
            return realLike;
        }

        public void setRealLike(int realLike) {
            this.realLike = realLike;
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
