package com.zenroro.club.sv.sweetcircle;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;

import java.util.List;

/**
 * What the screen showing a feed does when a moment's media is tapped.
 */
public interface SweetCircleActions {
    /**
     * The request code SweetCircleAdapter opens the comment page with (it writes the 101 itself);
     * the comment comes back to the hosting activity's onActivityResult.
     */
    int REQUEST_COMMENT = 101;

    /** Shows the images from position on, or plays the video (the first entry's url). */
    void showMedia(List<SweetCircleImg> imgs, int position, boolean isVideo);
}
