package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of the follow and fans lists (/social/friend/follows, /social/friend/fans) and of the
 * official messages (/social/msg/official): one page of entries.
 */
public class MsgSystemOfficiResponse extends HttpBaseResponse {
    private List<MsgSystem> data;

    public List<MsgSystem> getData() {
        return data;
    }

    /**
     * An entry. A user (follow or fan): uid, nickname, appface, sex, age, level, content (his
     * sign) and timeline (when the follow began, ms). An official message: title, content,
     * timeline (ms), an optional image, url and the url's link text (tips).
     */
    public static class MsgSystem extends UserBrief {
        private int sex;
        private int age;
        private int level;
        private long timeline;
        private String content;
        private String title;
        private String image;
        private String url;
        private String tips;

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public int getLevel() {
            return level;
        }

        public long getTimeline() {
            return timeline;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getTips() {
            return tips;
        }
    }
}
