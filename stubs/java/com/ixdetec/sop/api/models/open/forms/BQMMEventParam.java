/* Stand-in for the emoji SDK's statistics event parameters (not served): a plain holder. */
package com.ixdetec.sop.api.models.open.forms;

public class BQMMEventParam {
    private String packageId;
    private String emojiId;
    private String gifId;
    private String sessionId;
    private Integer index;

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public void setGifId(String gifId) {
        this.gifId = gifId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
