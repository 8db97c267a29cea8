/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgServiceObserve {
    private final ObserverList<List<IMMessage>> receiveObservers = new ObserverList<>();
    private final ObserverList<List<RecentContact>> recentContactObservers = new ObserverList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveObservers.toggle(observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentContactObservers.toggle(observer, register);
    }

    void notifyReceived(List<IMMessage> messages) {
        receiveObservers.post(messages);
    }

    void notifyRecentContacts(List<RecentContact> contacts) {
        recentContactObservers.post(contacts);
    }
}
