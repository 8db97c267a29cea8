package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /user/reportCfg: the reasons a user can be reported for.
 */
public class ReportResponse extends HttpBaseResponse {
    private ReportList data;

    public ReportList getData() {
        return data;
    }

    public static class ReportList {
        private List<ReportContent> list;

        public List<ReportContent> getList() {
            return list;
        }
    }

    /** A report reason (rid, name); click marks the one the user chose. */
    public static class ReportContent {
        private int rid;
        private String name;
        private boolean click;

        public int getRid() {
            return rid;
        }

        public String getName() {
            return name;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }
}
