/* Stand-in for the NetEase IM SDK chat room (not served here): no network; rooms are kept in memory. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.List;

/** Room events for the app: messages that arrive, status changes, being put out. Each goes to the main thread. */
public class ChatRoomServiceObserver {
    private final ObserverList<List<ChatRoomMessage>> messageObservers = new ObserverList<>();
    private final ObserverList<ChatRoomStatusChangeData> statusObservers = new ObserverList<>();
    private final ObserverList<ChatRoomKickOutEvent> kickOutObservers = new ObserverList<>();

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        messageObservers.toggle(observer, register);
    }

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        statusObservers.toggle(observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        kickOutObservers.toggle(observer, register);
    }

    void notifyMessages(List<ChatRoomMessage> messages) {
        messageObservers.post(messages);
    }

    void notifyStatus(ChatRoomStatusChangeData data) {
        statusObservers.post(data);
    }

    void notifyKickOut(ChatRoomKickOutEvent event) {
        kickOutObservers.post(event);
    }
}
