package com.zenroro.club.sv.bean.http.recharge;

import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /social/friend/friends: one page of the user's friends (users who follow each other).
 */
public class FriendMatchResponse extends HttpBaseResponse {
    private List<myFriends> data;

    public List<myFriends> getData() {
        return data;
    }

    /** A friend: sign, sex, age, level and how many seconds ago he was last active. */
    public static class myFriends extends UserBrief {
        private String sign;
        private int sex;
        private int age;
        private int level;
        private int beforeSecond;

        public String getSign() {
            return sign;
        }

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public int getLevel() {
            return level;
        }

        public int getBeforeSecond() {
            return beforeSecond;
        }
    }
}
