package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of a report on a user during a call: the report's content.
 */
public class ReportResponse extends HttpBaseResponse {
    private ReportContent data;

    public ReportContent getData() {
        return data;
    }

    public void setData(ReportContent data) {
        this.data = data;
    }

    /** What was reported: the user, the reason and the server's answer text. */
    public static class ReportContent {
        private String tuid;
        private String reason;
        private String msg;

        public String getTuid() {
            return tuid;
        }

        public void setTuid(String tuid) {
            this.tuid = tuid;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
