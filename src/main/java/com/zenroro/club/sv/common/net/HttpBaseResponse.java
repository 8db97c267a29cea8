package com.zenroro.club.sv.common.net;

/**
 * The envelope every server reply shares: result (1 is success, -100 a lost session) and msg.
 * Each response bean extends it with its own data.
 */
public class HttpBaseResponse {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
