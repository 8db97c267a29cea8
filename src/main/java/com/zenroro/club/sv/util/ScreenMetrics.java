package com.zenroro.club.sv.util;

/**
 * Screen size, set once from the first activity (LoveClubApplication.setCurrentActivity).
 * screenHeight stays negative until then.
 */
public class ScreenMetrics {
    public static float density = 1;
    /** Width in px. */
    public static float screenWidth = 0;
    /** Height in px (display plus navigation bar); negative until measured. */
    public static float screenHeight = -1;
    public static float widthDp = 0;
    public static float heightDp = 0;
}
