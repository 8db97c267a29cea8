package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserBrief;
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

    public static class MissionUserInfo extends UserBrief {
        /** 3 asks for a voice chat, 4 for a video chat (as MissionActivity sends them). */
        private int type;
        /** The invitation text shown under the nickname. */
        private String content;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}
