package com.netease.nim.uikit.common.media.audioplayer;

/** A clip that can be played: its file and its length (ms). */
public interface Playable {
    String getPath();

    long getDuration();
}
