/*
 * A single shared instance that passes each new unread count to its registered listeners. It keeps
 * no count itself; every call to setUnreadCount creates one event and delivers it to every
 * listener.
 */
package com.zenroro.club.sv.message.unread;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread message count the conversation lists last worked out; its listeners hear each new
 * count.
 */
public class UnreadManager {

    public interface UnreadListener {
        void onUnreadChanged(SystemMessageEvent event);
    }

    private static final UnreadManager instance = new UnreadManager();
    private final List<UnreadListener> listeners = new ArrayList<>();

    public static UnreadManager getInstance() {
        return instance;
    }

    public void addListener(UnreadListener listener) {
        // A listener already in the list, by equals, is not added twice, so it hears each count
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UnreadListener listener) {
        listeners.remove(listener);
    }

    public void setUnreadCount(int count) {
        SystemMessageEvent event = new SystemMessageEvent(count);
        // Iterates over a copy, so a listener can remove itself inside its callback without
        // causing ConcurrentModificationException.
        for (UnreadListener listener : new ArrayList<>(listeners)) {
            listener.onUnreadChanged(event);
        }
    }
}
