package com.netease.nim.uikit.business.session.helper;

/**
 * The count of unread one-to-one messages, as the conversation lists last counted it.
 */
public class SystemMessageUnreadManager {
    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();
    private int sysMsgUnreadCount;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    public synchronized int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int count) {
        sysMsgUnreadCount = count;
    }
}
