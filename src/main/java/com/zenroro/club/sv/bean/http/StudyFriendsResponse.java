package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /v1-1/match/sweet_friend: one page of the user's intimate friends and their count.
 */
public class StudyFriendsResponse extends HttpBaseResponse {
    private StudyFriendsData data;

    public StudyFriendsData getData() {
        return data;
    }

    public static class StudyFriendsData {
        private List<Friends> list;
        private int count;

        public List<Friends> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }
    }
}
