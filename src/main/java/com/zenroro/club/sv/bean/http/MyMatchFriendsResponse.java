package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /social/friend/friendlist/v2: the user's friends (uids, with the list's md5), those
 * muted (nopush), the remark names he gave and his pinned chats (up).
 */
public class MyMatchFriendsResponse extends HttpBaseResponse {
    private MyMatchFriends data;

    public MyMatchFriends getData() {
        return data;
    }

    public static class MyMatchFriends {
        private String md5;
        private int[] list;
        private int[] nopush;
        private List<RemarkNameBean> remarkname;
        private int[] up;

        public String getMd5() {
            return md5;
        }

        public int[] getList() {
            return list;
        }

        public int[] getNopush() {
            return nopush;
        }

        public List<RemarkNameBean> getRemarkname() {
            return remarkname;
        }

        public int[] getUp() {
            return up;
        }
    }

    /** A remark name the user gave a friend. */
    public static class RemarkNameBean {
        private String uid;
        private String name;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }
    }
}
