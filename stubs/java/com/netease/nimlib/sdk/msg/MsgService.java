/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.ResultFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps every session's messages and the recent-contact list in memory. */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final Map<String, List<IMMessage>> history = new LinkedHashMap<>();
    private final Map<String, Contact> contacts = new LinkedHashMap<>();
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;

    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        message.setStatus(MsgStatusEnum.success);
        store(message);
        NIMClient.getService(MsgServiceObserve.class).notifyMsgStatus(message);
        return new ResultFuture<>(ResponseCode.RES_SUCCESS, null);
    }

    /** A message that arrives: it is stored, counted unread unless its session is open, and observed. */
    public synchronized void receive(IMMessage message) {
        store(message);
        NIMClient.getService(MsgServiceObserve.class).notifyReceived(Collections.singletonList(message));
    }

    /**
     * Stand-in only (for tests and the start command): a text that fromAccount (nickname fromNick)
     * sent to the user logged in arrives, as the SDK's push would bring it.
     */
    public IMMessage receiveText(String fromAccount, String fromNick, String text) {
        IMMessageImpl message = new IMMessageImpl(fromAccount, SessionTypeEnum.P2P, fromAccount, MsgDirectionEnum.In, text);
        message.setFromNick(fromNick);
        message.setStatus(MsgStatusEnum.unread);
        receive(message);
        return message;
    }

    /** Keeps a message of the user's without sending it; with notify its session's observers see it arrive. */
    public synchronized void saveMessageToLocal(IMMessage message, boolean notify) {
        if (notify) {
            receive(message);
        } else {
            store(message);
        }
    }

    /** The kept message is the object the caller changed: nothing more to write. */
    public void updateIMMessageStatus(IMMessage message) {
    }

    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<RecentContact>(contacts.values());
        Collections.reverse(list);
        return new ResultFuture<>(ResponseCode.RES_SUCCESS, list);
    }

    public synchronized List<IMMessage> queryMessageList(String sessionId) {
        List<IMMessage> list = history.get(sessionId);
        return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
    }

    /** The last message of the session, or null. */
    public synchronized IMMessage queryLastMessage(String account, SessionTypeEnum sessionType) {
        List<IMMessage> list = history.get(account);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The session on screen: its messages arrive read, and its unread count is cleared now.
     * MSG_CHATTING_ACCOUNT_ALL (a list on screen) only keeps the SDK's notifications quiet, which
     * this stand-in never shows.
     */
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        if (account != null) {
            clearUnreadCount(account, sessionType);
        }
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Contact contact : contacts.values()) {
            total += contact.unread;
        }
        return total;
    }

    /** Observers of recent contacts hear of the change, as after a read elsewhere. */
    public synchronized void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Contact contact = contacts.get(account);
        if (contact != null && contact.unread > 0) {
            contact.unread = 0;
            NIMClient.getService(MsgServiceObserve.class)
                    .notifyRecentContacts(Collections.<RecentContact>singletonList(contact));
        }
    }

    /** The session leaves the recent list (its messages stay until cleared); deletion observers are told. */
    public synchronized void deleteRecentContact(RecentContact recent) {
        Contact contact = contacts.remove(recent.getContactId());
        if (contact != null) {
            NIMClient.getService(MsgServiceObserve.class).notifyRecentDeleted(contact);
        }
    }

    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        history.remove(account);
    }

    /** There is no server: the roaming copy is the history kept here. */
    public void clearServerHistory(String account, SessionTypeEnum sessionType) {
        clearChattingHistory(account, sessionType);
    }

    private void store(IMMessage message) {
        String session = message.getSessionId();
        List<IMMessage> list = history.get(session);
        if (list == null) {
            list = new ArrayList<>();
            history.put(session, list);
        }
        list.add(message);
        Contact contact = contacts.remove(session);
        if (contact == null) {
            contact = new Contact(session, message.getSessionType());
        }
        contact.last = message;
        boolean open = session.equals(chattingAccount);
        if (message.getDirect() == MsgDirectionEnum.In && !open) {
            contact.unread++;
        }
        contacts.put(session, contact);
        NIMClient.getService(MsgServiceObserve.class)
                .notifyRecentContacts(Collections.<RecentContact>singletonList(contact));
    }

    private static class Contact implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        IMMessage last;
        int unread;
        long tag;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return last.getFromAccount();
        }

        @Override
        public String getFromNick() {
            return last.getFromNick();
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getRecentMessageId() {
            return last.getUuid();
        }

        @Override
        public String getContent() {
            return last.getContent();
        }

        @Override
        public MsgAttachment getAttachment() {
            return last.getAttachment();
        }

        @Override
        public long getTime() {
            return last.getTime();
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public long getTag() {
            return tag;
        }

        @Override
        public void setTag(long tag) {
            this.tag = tag;
        }

        @Override
        public void setMsgStatus(MsgStatusEnum status) {
            last.setStatus(status);
        }
    }
}
