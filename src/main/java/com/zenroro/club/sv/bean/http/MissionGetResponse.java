package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /social/mission/get: the user behind a mission (speed-match) invitation, shown to the
 * receiver as an incoming prompt.
 */
public class MissionGetResponse extends HttpBaseResponse {
    private MissionUserInfo data;

    public MissionUserInfo getData() {
        return data;
    }

    public void setData(MissionUserInfo data) {
        this.data = data;
    }

    public static class MissionUserInfo {
        private String uid;
        private String nickname;
        private String appface;
        /** 3 asks for a voice chat, 4 for a video chat (as MissionActivity sends them). */
        private int type;
        /** The invitation text shown under the nickname. */
        private String content;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppface() {
            return appface;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}
