/*
 * Holds the video verification reply. data wraps one AuthInfo whose state code decides which of
 * its other fields apply. The demo addresses guide a first submission, img_url and video_url show
 * what the user sent, and deny_reason explains a rejection. None of this is checked here; the
 * fields are plain values with getters and setters.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/approve/get: the video verification state (-2 none sent, -1 rejected, 0 under review, 1 approved), the user's submitted picture and video, the demo ones and the reason of a rejection.
 */
public class GetAuthInfoResponse extends HttpBaseResponse {
    private AuthInfo data;

    public AuthInfo getData() {
        return data;
    }

    public void setData(AuthInfo data) {
        this.data = data;
    }

    /** Video verification state and media. */
    public static class AuthInfo {
        /**
         * An int, so a reply without state reads 0, the same as "under review". This field alone
         * cannot tell a missing state from a real review in progress, and any value outside -2 to
         * 1 passes through unchanged.
         */
        private int state;
        private String img_url;
        private String video_url;
        private String demo_img_url;
        private String demo_video_url;
        /**
         * Read this only when state is -1; no other state gives it a meaning.
         */
        private String deny_reason;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getDemo_img_url() {
            return demo_img_url;
        }

        public void setDemo_img_url(String demo_img_url) {
            this.demo_img_url = demo_img_url;
        }

        public String getDemo_video_url() {
            return demo_video_url;
        }

        public void setDemo_video_url(String demo_video_url) {
            this.demo_video_url = demo_video_url;
        }

        public String getDeny_reason() {
            return deny_reason;
        }

        public void setDeny_reason(String deny_reason) {
            this.deny_reason = deny_reason;
        }
    }
}
