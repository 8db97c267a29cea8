package com.zenroro.club.sv.bean.sweetcircle;

/**
 * One sweet-circle dynamic (a user's post). It travels between screens as JSON (Gson), e.g. in the
 * "sweetCircleDynamic" extra of SweetCircleCommentActivity.
 */
public class SweetCircleDynamic {
    private String dynamic_id;
    /** The poster's avatar URL. */
    private String appface;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public String getAppface() {
        return appface;
    }
}
