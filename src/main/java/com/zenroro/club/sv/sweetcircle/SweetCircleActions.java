package com.zenroro.club.sv.sweetcircle;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;

import java.util.List;

/**
 * What the screen showing a feed does when a moment's media is tapped.
 */
public interface SweetCircleActions {
    /** Shows the images from position on, or plays the video (the first entry's url). */
    void showMedia(List<SweetCircleImg> imgs, int position, boolean isVideo);
}
