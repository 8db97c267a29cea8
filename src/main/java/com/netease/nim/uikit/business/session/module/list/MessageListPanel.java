/*
 * Keeps one conversation's messages in a list that it shares by reference with MsgAdapter, so
 * every change here shows only after a notify call. The constructor and reload both fill the list
 * through jumpReload, which reads the whole stored list from the IM service. Messages that are
 * sent or that arrive go through add, which drops messages of other conversations and repeated
 * uuids; the list is then redrawn and scrolled to the last row. Row events come back through the
 * ViewHolderEventListener methods and go on to the container's proxy. Pausing stops the voice
 * clip, and destroying cancels the adapter's countdowns.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a conversation: its history when opened, then each message sent or arriving
 * in it, newest at the bottom.
 */
public class MessageListPanel implements MsgAdapter.ViewHolderEventListener {
    /**
     * The same list object the adapter reads: the panel changes it in place, and the adapter sees
     * each change once it is notified.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private final RecyclerView listView;
    private final MsgAdapter adapter;
    private Container container;

    /**
     * The list fills straight away through jumpReload, so history appears only when
     * container.account is already set.
     */
    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        listView = rootView.findViewById(R.id.messageListView);
        listView.setLayoutManager(new LinearLayoutManager(container.activity));
        // The adapter must exist before jumpReload runs, because jumpReload notifies it.
        adapter = new MsgAdapter(container, items, this);
        listView.setAdapter(adapter);
        jumpReload();
    }

    /**
     * The adapter keeps its own container reference, so both must be swapped before jumpReload
     * reads container.account.
     */
    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        adapter.setContainer(container);
        jumpReload();
    }

    /** The list's background: the picture at uri, else the colour (0 keeps the layout's). */
    public void setChattingBackground(String uri, int color) {
        // Drawable.createFromPath gives null when the file cannot be decoded, and then the colour
        // is used instead; with an empty uri and colour 0 the background stays as it was.
        Drawable picture = TextUtils.isEmpty(uri) ? null : Drawable.createFromPath(uri);
        if (picture != null) {
            listView.setBackground(picture);
        } else if (color != 0) {
            listView.setBackgroundColor(color);
        }
    }

    /** Whether the message belongs to this conversation. */
    public boolean isMyMessage(IMMessage message) {
        // Both the session type and the account must match; TextUtils.equals also treats two nulls
        // as equal.
        return message.getSessionType() == container.sessionType && TextUtils.equals(message.getSessionId(), container.account);
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            add(message);
        }
        // One notify after the whole batch, not one per message.
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void onMsgSend(IMMessage message) {
        add(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void add(IMMessage message) {
        if (!isMyMessage(message)) {
            return;
        }
        // Linear scan by uuid, so a message already in the list, by either path, keeps a single
        // row.
        for (IMMessage item : items) {
            if (item.getUuid().equals(message.getUuid())) {
                return;
            }
        }
        // Appended at the end, so rows stay in arrival order with the newest last.
        items.add(message);
    }

    /** Peers send no read receipts here: the rows are only drawn again. */
    public void receiveReceipt() {
        refreshMessageList();
    }

    public void sendReceipt() {
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    /** Reads the conversation's messages again from the IM service. */
    public void jumpReload() {
        // Cleared first so that repeated reloads don't double the rows; with a null account the
        // list stays empty.
        items.clear();
        if (container.account != null) {
            items.addAll(NIMClient.getService(MsgService.class).queryMessageList(container.account));
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void scrollToBottom() {
        // Skips the empty list, where the last position would be -1.
        if (!items.isEmpty()) {
            listView.scrollToPosition(items.size() - 1);
        }
    }

    public void onResume() {
        refreshMessageList();
    }

    public void onPause() {
        MessageAudioControl.getInstance().stopAudio();
    }

    public void onDestroy() {
        // Stops every burn-after-reading countdown so that none fires after the screen is gone.
        adapter.cancelTimers();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAudioPlay() {
        container.proxy.setAudioPlayMode();
    }

    @Override
    public void showQuweiLayout() {
        container.proxy.showQuweiLayout();
    }

    /** A tap on a gift sends the same gift again. */
    @Override
    public void onGiftItemClick(int giftId, int count) {
        // The id is compared as a decimal string: 12 matches "12" but not "012". Only the first
        // match is sent; a null list or no match sends nothing.
        List<IMGiftBean.IMGift> gifts = GiftCache.getInstance().getGiftList();
        if (gifts == null) {
            return;
        }
        for (IMGiftBean.IMGift gift : gifts) {
            if (String.valueOf(giftId).equals(gift.getGiftid())) {
                container.proxy.sendGiftMessage(gift.getGiftid(), count, gift.getPrice(), gift.getName(), false);
                return;
            }
        }
    }

    @Override
    public void onAVChatItemClick(AVChatType type) {
        container.proxy.startAudioVideoCall(type);
    }
}
