package com.zenroro.club.sv.bean.http.my;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /photo/get_photo and /photo/server_photo: the user's album photos in slot order.
 */
public class UserPhotoResponse extends HttpBaseResponse {
    private List<UserPhoto> data;

    public List<UserPhoto> getData() {
        return data;
    }

    /** One album photo: the key the server keeps it under and the URL it is shown from (pid -1: a local file not uploaded yet). */
    public static class UserPhoto {
        private int pid;
        private String key;
        private String img_url;

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public String getKey() {
            return key;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
