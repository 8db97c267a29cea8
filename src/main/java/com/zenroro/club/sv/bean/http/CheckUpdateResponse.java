package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /check/update_version: the newest version for the app's channel. updateType 0 or 1
 * asks nothing of the user; above 1 the update dialog is shown (3: the update is required).
 */
public class CheckUpdateResponse extends HttpBaseResponse {
    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }

    public static class UpdateInfo {
        private int updateType;
        private String newestVersion;
        private String updateMessage;
        private String updateUrl;

        public int getUpdateType() {
            return updateType;
        }

        public String getNewestVersion() {
            return newestVersion;
        }

        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }
    }
}
