package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.io.Serializable;

/**
 * Reply of /live/share/get: the link that shares the room and how the share card looks.
 */
public class RoomShareResponse extends HttpBaseResponse {

    private RoomShare data;

    public RoomShare getData() {
        return data;
    }

    public void setData(RoomShare data) {
        this.data = data;
    }

    /**
     * The room's share link and the card shown in the share.
     */
    public static class RoomShare implements Serializable {
        private String shareUrl;
        private ShareCfg shareCfg;

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public ShareCfg getShareCfg() {
            return shareCfg;
        }

        public void setShareCfg(ShareCfg shareCfg) {
            this.shareCfg = shareCfg;
        }
    }

    /**
     * The share card: icon, title, text and the big image.
     */
    public static class ShareCfg implements Serializable {
        private String icon;
        private String content;
        private String title;
        private String img;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
