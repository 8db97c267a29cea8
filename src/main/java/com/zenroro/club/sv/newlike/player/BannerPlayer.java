package com.zenroro.club.sv.newlike.player;

/**
 * The one player of the recommend lists' media; a screen stops it when it leaves view. Nothing in
 * this build plays through it, so there is nothing to stop.
 */
public class BannerPlayer {

    private static final BannerPlayer INSTANCE = new BannerPlayer();

    public static BannerPlayer getInstance() {
        return INSTANCE;
    }

    public void stop() {
    }
}
