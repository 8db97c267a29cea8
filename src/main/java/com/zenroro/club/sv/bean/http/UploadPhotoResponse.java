package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of a multipart upload to /photo/upload_photo: the key of the stored picture.
 */
public class UploadPhotoResponse extends HttpBaseResponse {
    private UploadPhoto data;

    public UploadPhoto getData() {
        return data;
    }

    public void setData(UploadPhoto data) {
        this.data = data;
    }

    /** The stored picture key. */
    public static class UploadPhoto {
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
