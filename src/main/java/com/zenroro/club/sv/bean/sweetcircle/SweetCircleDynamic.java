package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.sweetcircle.SweetCircleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One sweet-circle dynamic (a user's post). It travels between screens as JSON (Gson), e.g. in the
 * "sweetCircleDynamic" extra of SweetCircleCommentActivity.
 * type "pic" (imgs) or "video" (video); visible 1: only the poster sees it; tjflg 1: recommended;
 * zanflg / noticeflg 1: the viewer likes it / follows the poster; liveflg / onlineflg: the poster's
 * state; commentsflg 1: there are more comments than the feed row carries.
 */
public class SweetCircleDynamic extends SweetCircleItem {
    private String dynamic_id;
    /** The poster's avatar URL. */
    private String appface;
    private String uid;
    private String uname;
    private int sex;
    private int level;
    private int tjflg;
    private int visible;
    private int viewnum;
    private int zannum;
    private int zanflg;
    private int liveflg;
    private int onlineflg;
    private int noticeflg;
    private String time;
    private String content;
    private String type;
    private List<SweetCircleImg> imgs;
    private SweetCircleImg video;
    private List<SweetCircleComment> comments = new ArrayList<>();
    private int commentsflg;
    private boolean expand;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public String getAppface() {
        return appface;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public int getSex() {
        return sex;
    }

    public int getLevel() {
        return level;
    }

    public int getTjflg() {
        return tjflg;
    }

    public int getVisible() {
        return visible;
    }

    public int getViewnum() {
        return viewnum;
    }

    public int getZannum() {
        return zannum;
    }

    public int getZanflg() {
        return zanflg;
    }

    public void setZanflg(int zanflg) {
        this.zanflg = zanflg;
    }

    public int getLiveflg() {
        return liveflg;
    }

    public int getOnlineflg() {
        return onlineflg;
    }

    public int getNoticeflg() {
        return noticeflg;
    }

    public void setNoticeflg(int noticeflg) {
        this.noticeflg = noticeflg;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public List<SweetCircleImg> getImgs() {
        return imgs;
    }

    public SweetCircleImg getVideo() {
        return video;
    }

    public List<SweetCircleComment> getComments() {
        return comments;
    }

    public void setComments(List<SweetCircleComment> comments) {
        this.comments = comments;
    }

    public int getCommentsflg() {
        return commentsflg;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
