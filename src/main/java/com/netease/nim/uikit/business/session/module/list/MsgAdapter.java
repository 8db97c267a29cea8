/*
 * Maps each message to a row class and binds it. The static registry from attachment class to
 * holder class is copied into viewTypes when the adapter is built: index 0 is always the text row,
 * and the registered holders follow in registration order. getItemViewType returns an index into
 * viewTypes, and onCreateViewHolder makes the class at that index by reflection. Rows read their
 * message from the list shared with the panel and reach back through getContainer,
 * getEventListener and getCountDownTimer. Timers are kept per message uuid, so rebinding replaces
 * a message's timer and cancelTimers stops them all.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a conversation. Each attachment class has its row (registerViewHolder, at start);
 * a message without one, or of a class not registered, is a text row. Burn-after-reading rows
 * take their countdown from here, one per message.
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {

    /** What a row asks of the conversation. */
    public interface ViewHolderEventListener {
        void onAudioPlay();

        void showQuweiLayout();

        void onGiftItemClick(int giftId, int count);

        void onAVChatItemClick(AVChatType type);
    }

    public interface CountDownTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * The LinkedHashMap keeps registration order, which becomes the order of view types; it is
     * read into viewTypes when each adapter is constructed, so registration belongs before that.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> holders = new LinkedHashMap<>();

    /**
     * Registering the same attachment class again replaces its holder.
     */
    public static void registerViewHolder(Class<? extends MsgAttachment> attachment, Class<? extends MsgViewHolderBase> holder) {
        holders.put(attachment, holder);
    }

    /**
     * The position in this list is the view type number.
     */
    private final List<Class<? extends MsgViewHolderBase>> viewTypes = new ArrayList<>();
    /**
     * Keyed by message uuid, with at most one timer for each message.
     */
    private final Map<String, CountDownTimer> timers = new HashMap<>();
    private final List<IMMessage> items;
    private final ViewHolderEventListener eventListener;
    private Container container;

    public MsgAdapter(Container container, List<IMMessage> items, ViewHolderEventListener eventListener) {
        this.container = container;
        this.items = items;
        this.eventListener = eventListener;
        // Added first, so type 0 is always the text row.
        viewTypes.add(MsgViewHolderText.class);
        viewTypes.addAll(holders.values());
    }

    public Container getContainer() {
        return container;
    }

    void setContainer(Container container) {
        this.container = container;
    }

    public List<IMMessage> getItems() {
        return items;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    /** A new countdown for the message, in place of the one it had. The row starts it. */
    public CountDownTimer getCountDownTimer(String uuid, long millisInFuture, long interval, final CountDownTimerListener listener) {
        // Cancelling the old timer keeps two countdowns from driving the same message.
        CountDownTimer old = timers.remove(uuid);
        if (old != null) {
            old.cancel();
        }
        CountDownTimer timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        // Stored but not started; the caller starts it.
        timers.put(uuid, timer);
        return timer;
    }

    void cancelTimers() {
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }

    /** How much of the message's attachment has moved (0..1); attachments here are on the device. */
    public float getProgress(IMMessage message) {
        return 0f;
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup uses the exact attachment class, so a subclass of a registered attachment
        // falls back to the text row.
        MsgAttachment attachment = items.get(position).getAttachment();
        Class<? extends MsgViewHolderBase> holder = attachment == null ? null : holders.get(attachment.getClass());
        // Example: register A then B and viewTypes is [Text, HA, HB]; a B attachment gives 2, and
        // no attachment gives 0. A holder registered for two attachments resolves to its first
        // index.
        return holder == null ? 0 : viewTypes.indexOf(holder);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Needs a public no-argument constructor; any reflective failure becomes an
            // IllegalStateException.
            MsgViewHolderBase base = viewTypes.get(viewType).newInstance();
            return new Holder(base.create(this, parent), base);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.base.bind(items.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        // Lets the row's base drop per-message work when RecyclerView reuses it.
        holder.base.reclaim();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase base;

        Holder(View itemView, MsgViewHolderBase base) {
            super(itemView);
            this.base = base;
        }
    }
}
