package com.ixdetec.bqmmsdk.download.task;

/**
 * Told on the main thread of each change of a package download: its progress, its end or failure.
 */
public abstract class DownloadListener {
    public abstract void onStateChanged(DownloadTask status);
}
