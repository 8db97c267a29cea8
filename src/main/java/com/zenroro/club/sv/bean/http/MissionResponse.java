package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /social/mission/: the tips MissionActivity shows before a speed match.
 */
public class MissionResponse extends HttpBaseResponse {
    private MissionData data;

    public MissionData getData() {
        return data;
    }

    public static class MissionData {
        /** One line each, shown as a bulleted list. */
        private String[] tips_content;
        /** An HTML line over the call button. */
        private String tips_chatting;

        public String[] getTips_content() {
            return tips_content;
        }

        public String getTips_chatting() {
            return tips_chatting;
        }
    }
}
