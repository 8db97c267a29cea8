/*
 * Holds one package download's state and file counts. DownloadManager's update writes them on the
 * main thread, and listeners read them there.
 */
package com.ixdetec.bqmmsdk.download.task;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/**
 * The download of one package. The sizes count its image files: each emoji's picture and thumbnail.
 */
public class DownloadTask {
    public enum State {
        DOWNLOADING, DONE, FAIL
    }

    /**
     * A new task counts as running until update sets DONE or FAIL.
     */
    public State state = State.DOWNLOADING;
    private final EmojiPackage emojiPackage;
    private long downloadedSize;
    private long totalSize;

    public DownloadTask(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    public EmojiPackage getEmojiPackage() {
        return emojiPackage;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Sets both counts together, for example 3 of 24 after the third file.
     */
    public void setProgress(long downloaded, long total) {
        downloadedSize = downloaded;
        totalSize = total;
    }
}
