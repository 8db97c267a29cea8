package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/room/user_tips/v2: the card of a user (name, avatar, whether I follow them).
 */
public class UserTipsResponse extends HttpBaseResponse {
    private UserTips data;

    public UserTips getData() {
        return data;
    }

    public void setData(UserTips data) {
        this.data = data;
    }

    public static class UserTips {
        private UserInfo userinfo;

        public UserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserInfo userinfo) {
            this.userinfo = userinfo;
        }
    }

    /** follow is 1 when the current user already follows this one. */
    public static class UserInfo extends UserBrief {
        private int follow;

        public int getFollow() {
            return follow;
        }

        public void setFollow(int follow) {
            this.follow = follow;
        }
    }
}
