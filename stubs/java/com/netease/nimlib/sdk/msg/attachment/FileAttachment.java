/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg.attachment;

/** A file sent in a message: its name, size, the path once on the device and where it is saved. */
public class FileAttachment implements MsgAttachment {
    private final String displayName;
    private final long size;
    private final String path;
    private final String pathForSave;

    public FileAttachment(String displayName, long size, String path, String pathForSave) {
        this.displayName = displayName;
        this.size = size;
        this.path = path;
        this.pathForSave = pathForSave;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getPathForSave() {
        return pathForSave;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"name\":\"" + displayName + "\",\"size\":" + size + "}";
    }
}
