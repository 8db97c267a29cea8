/* Stand-in for the Getui push SDK (not served here): a notification shown by Getui. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String title;
    private String content;

    public GTNotificationMessage() {
    }

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
