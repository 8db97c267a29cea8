/*
 * Unwraps the block list in two levels, data and then blacklist. Either level can be null when the
 * reply lacks it, and the list may be empty.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /user/list_black: the users this user has blocked.
 */
public class BlackListResponse extends HttpBaseResponse {
    private BlackListData data;

    public BlackListData getData() {
        return data;
    }

    public static class BlackListData {
        private List<Friends> blacklist;

        public List<Friends> getBlacklist() {
            return blacklist;
        }
    }
}
