/*
 * Carries appface, isnew and num for one SweetCircleItem entry through plain getters and setters.
 * Nothing is checked or converted, so unset ints read 0 and an unset appface reads null.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.sweetcircle.SweetCircleItem;

public class SweetCircleLove extends SweetCircleItem {

    private String appface;
    private int isnew;
    private int num;

    public String getAppface() {
        return appface;
    }

    public int getIsnew() {
        return isnew;
    }

    public int getNum() {
        return num;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
