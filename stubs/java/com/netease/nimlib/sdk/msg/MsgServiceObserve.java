/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgServiceObserve {
    private final ObserverList<List<IMMessage>> receiveObservers = new ObserverList<>();
    private final ObserverList<List<RecentContact>> recentContactObservers = new ObserverList<>();
    private final ObserverList<RecentContact> recentDeletedObservers = new ObserverList<>();
    private final ObserverList<IMMessage> msgStatusObservers = new ObserverList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveObservers.toggle(observer, register);
    }

    /** No peer here sends read receipts, so these observers are never called. */
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentContactObservers.toggle(observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        recentDeletedObservers.toggle(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        msgStatusObservers.toggle(observer, register);
    }

    /**
     * These package-private notify methods are not part of the SDK, whose MsgServiceObserve is a
     * public interface; this stub uses them to post events to observers registered through the
     * methods above.
     */
    void notifyReceived(List<IMMessage> messages) {
        receiveObservers.post(messages);
    }

    void notifyRecentContacts(List<RecentContact> contacts) {
        recentContactObservers.post(contacts);
    }

    void notifyRecentDeleted(RecentContact contact) {
        recentDeletedObservers.post(contact);
    }

    void notifyMsgStatus(IMMessage message) {
        msgStatusObservers.post(message);
    }
}
