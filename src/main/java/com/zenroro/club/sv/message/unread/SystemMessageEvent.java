/*
 * An unchangeable carrier of one unread count, built by UnreadManager.setUnreadCount and handed to
 * each listener.
 */
package com.zenroro.club.sv.message.unread;

/**
 * The unread count changed (UnreadManager).
 */
public class SystemMessageEvent {
    private final int unreadCount;

    public SystemMessageEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
