package com.zenroro.club.sv.bean;

/**
 * A friend in a list reply (sweet friends, black list, bulk send): the user, with sex and the
 * sweet level reached, the next level and the energy still needed for it (differ; consume is what
 * was spent).
 */
public class Friends extends UserBrief {

    private int sex;
    private int sweetLevel;
    private int nextSweetLevel;
    private int differ;
    private int consume;

    public int getSex() {
        return sex;
    }

    public int getSweetLevel() {
        return sweetLevel;
    }

    public int getNextSweetLevel() {
        return nextSweetLevel;
    }

    public int getDiffer() {
        return differ;
    }

    public int getConsume() {
        return consume;
    }
}
