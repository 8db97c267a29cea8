package com.zenroro.club.sv.bean;

/**
 * Where a call comes from, sent to the callee as the call's extra message (json): type is the
 * call source (see CallLauncher.getMode) and rt_id the server's id of this call.
 */
public class AVChatFrom {
    private int type;
    private String rt_id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRt_id() {
        return rt_id;
    }

    public void setRt_id(String rt_id) {
        this.rt_id = rt_id;
    }
}
