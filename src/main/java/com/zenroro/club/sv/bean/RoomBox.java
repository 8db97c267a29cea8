package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A treasure box dropped in the room. boxTime is how long it stays, countDown the seconds before
 * it shows, and hashSign identifies it when it is opened.
 */
public class RoomBox implements Serializable {

    private int boxTime;
    private String hashSign;
    private int countDown;

    public int getBoxTime() {
        return boxTime;
    }

    public void setBoxTime(int boxTime) {
        this.boxTime = boxTime;
    }

    public String getHashSign() {
        return hashSign;
    }

    public void setHashSign(String hashSign) {
        this.hashSign = hashSign;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }
}
