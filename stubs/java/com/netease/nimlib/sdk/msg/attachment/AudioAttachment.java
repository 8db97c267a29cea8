/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg.attachment;

/** A voice message's file and its length (ms). */
public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(String displayName, long size, String path, String pathForSave, long duration) {
        super(displayName, size, path, pathForSave);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
