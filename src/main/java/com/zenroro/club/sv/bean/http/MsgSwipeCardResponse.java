package com.zenroro.club.sv.bean.http;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /social/im/swipe_card: the cards of the people who want to know the user.
 */
public class MsgSwipeCardResponse extends HttpBaseResponse {
    private SwipeCards data;

    public SwipeCards getData() {
        return data;
    }

    public static class SwipeCards {
        private List<Msg> list;

        public List<Msg> getList() {
            return list;
        }
    }

    /**
     * A card: the user (online_flg 0 online, isVerfy 0 verified, verfy_video his verify video)
     * and contact, the last message he sent (filled from the IM, not the server).
     */
    public static class Msg {
        public String uid;
        public String nickname;
        public String appface;
        public int age;
        public int online_flg;
        public int isVerfy;
        public String verfy_video;
        public transient IMMessage contact;
        private String skills;

        public String getSkills() {
            return skills;
        }
    }
}
