package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/Shortvideo/uptoken: the token for one upload to the cloud store.
 */
public class GetQiniuUploadTokenResponse extends HttpBaseResponse {
    private UploadToken data;

    public UploadToken getData() {
        return data;
    }

    public void setData(UploadToken data) {
        this.data = data;
    }

    /** The upload token. */
    public static class UploadToken {
        private String uptoken;

        public String getUptoken() {
            return uptoken;
        }

        public void setUptoken(String uptoken) {
            this.uptoken = uptoken;
        }
    }
}
