/*
 * Holds one app-wide player for voice messages on top of BaseAudioControl. Every play here passes
 * the stored earpiece flag, and a start can be delayed on the main thread. When setPlayNext has
 * armed chaining with the list's adapter, playback moves from the message that ended to the next
 * incoming burn-after-reading voice message further down that list. The earpiece flag and the
 * chaining state live only in this instance.
 */
package com.netease.nim.uikit.business.session.audio;

import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.message.custom.attachment.AudioAttachment2;

import java.util.List;

/**
 * Playback of voice messages: by the earpiece or the speaker, and, when asked, on to the next
 * voice message received after the one that ended.
 */
public class MessageAudioControl extends BaseAudioControl<MessageAudioControl.AudioMessage> {
    private static MessageAudioControl instance;

    /**
     * Main-looper handler, so delayed starts run on the UI thread whichever thread asks for them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean earPhoneModeEnable;
    private boolean playNext;
    private MsgAdapter adapter;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized MessageAudioControl getInstance() {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneModeEnable = enable;
    }

    public boolean isEarPhoneModeEnable() {
        return earPhoneModeEnable;
    }

    public void startPlayAudioDelay(long delayMillis, final IMMessage message, final AudioControlListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play(new AudioMessage(message), listener, earPhoneModeEnable);
            }
        }, delayMillis);
    }

    public void setPlayNext(boolean playNext, MsgAdapter adapter, IMMessage message) {
        this.playNext = playNext;
        // The adapter is kept so onPlayEnded can search its items for the next clip.
        this.adapter = adapter;
    }

    @Override
    protected void onPlayEnded(AudioMessage ended) {
        // No chaining when it is not armed, when there is no adapter, or when no ended clip was
        // reported.
        if (!playNext || adapter == null || ended == null) {
            return;
        }
        List<IMMessage> items = adapter.getItems();
        // The search starts just after the ended message; for example, an end at index 3 of 6
        // checks 4 and 5. If the message is not in the list, indexOf gives -1, so i is 0 and the i
        // > 0 test ends the loop at once.
        for (int i = items.indexOf(ended.message) + 1; i > 0 && i < items.size(); i++) {
            IMMessage next = items.get(i);
            // Only received voice messages with a burn time qualify; sent ones and voice messages
            // without a burn time are passed over.
            if (next.getDirect() == MsgDirectionEnum.In && next.getAttachment() instanceof AudioAttachment2
                    && ((AudioAttachment2) next.getAttachment()).getBurnSeconds() > 0) {
                play(new AudioMessage(next), null, earPhoneModeEnable);
                // The list is redrawn so the newly playing row shows its state, and the return
                // stops after the first match.
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** A voice message as a clip. */
    public static class AudioMessage implements Playable {
        private final IMMessage message;

        AudioMessage(IMMessage message) {
            this.message = message;
        }

        public boolean isTheSame(IMMessage other) {
            // Two clips are the same message when their uuids match.
            return other != null && message.getUuid().equals(other.getUuid());
        }

        @Override
        public String getPath() {
            // Expects an AudioAttachment2; any other attachment type throws ClassCastException
            // here and in getDuration.
            return ((AudioAttachment2) message.getAttachment()).getPath();
        }

        @Override
        public long getDuration() {
            return ((AudioAttachment2) message.getAttachment()).getDuration();
        }
    }
}
