/* Stand-in for the Tencent push SDK (not served here): a pass-through message; its custom content is the app's JSON. */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String customContent;

    XGPushTextMessage(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage[customContent=" + customContent + "]";
    }
}
