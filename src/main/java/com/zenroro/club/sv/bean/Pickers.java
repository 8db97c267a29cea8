package com.zenroro.club.sv.bean;

/**
 * One row of a PickerScrollView: the text it shows and the value it stands for.
 */
public class Pickers {
    private final String showContent;
    private final String showId;

    public Pickers(String showContent, String showId) {
        this.showContent = showContent;
        this.showId = showId;
    }

    public String getShowContent() {
        return showContent;
    }

    public String getShowId() {
        return showId;
    }
}
