package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of an upload to /account/uploadIDcard: the key the server stored the file under.
 */
public class UserCenterResponse extends HttpBaseResponse {
    private UserCenterData data;

    public UserCenterData getData() {
        return data;
    }

    public void setData(UserCenterData data) {
        this.data = data;
    }

    /** The stored file key. */
    public static class UserCenterData {
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
