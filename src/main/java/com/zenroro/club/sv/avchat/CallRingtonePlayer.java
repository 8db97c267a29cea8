/*
 * Plays the call prompt tones through ToneGenerator on the voice-call stream at full volume, from
 * one process-wide instance. All methods synchronize on that instance, and play calls stop first,
 * so at most one ToneGenerator is alive at a time and getPlaying reports the last requested tone.
 */
package com.zenroro.club.sv.avchat;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.zenroro.club.sv.common.utils.LogUtil2;

/**
 * 通话提示音：来电/回铃、接通中、对方无应答、对方忙。同一时间只播一种，play 会先停掉正在播的。
 */
public class CallRingtonePlayer {

    public enum RingType {
        /**
         * A negative duration makes ToneGenerator play until stopTone; the other types end by
         * themselves after the given milliseconds.
         */
        RING(ToneGenerator.TONE_SUP_RINGTONE, -1),           // 铃声，一直播到 stop
        CONNECTING(ToneGenerator.TONE_SUP_DIAL, 3000),        // 呼叫接通中
        NO_RESPONSE(ToneGenerator.TONE_SUP_CONGESTION, 5000), // 对方无应答
        PEER_BUSY(ToneGenerator.TONE_SUP_BUSY, 5000);         // 对方忙

        final int tone;
        final int durationMs;

        RingType(int tone, int durationMs) {
            this.tone = tone;
            this.durationMs = durationMs;
        }
    }

    private static CallRingtonePlayer instance;

    private ToneGenerator toneGenerator;
    private RingType playing;

    private CallRingtonePlayer() {
    }

    public static synchronized CallRingtonePlayer getInstance() {
        if (instance == null) {
            instance = new CallRingtonePlayer();
        }
        return instance;
    }

    public synchronized void play(RingType type) {
        stop();
        playing = type;
        try {
            // A new generator is made for each play, because stop releases the previous one.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(type.tone, type.durationMs);
        } catch (RuntimeException e) {
            // 没有可用的音频输出时只记下状态
            LogUtil2.getInstance().error("CallRingtonePlayer", "play " + type + " failed: " + e);
            toneGenerator = null;
        }
    }

    public synchronized void stop() {
        playing = null;
        if (toneGenerator != null) {
            try {
                // A failure while stopping is only logged and the field is still cleared, so the
                // next play creates a new generator.
                toneGenerator.stopTone();
                toneGenerator.release();
            } catch (RuntimeException e) {
                LogUtil2.getInstance().error("CallRingtonePlayer", "stop failed: " + e);
            }
            toneGenerator = null;
        }
    }

    /**
     * 正在播的提示音，没有则为 null
     */
    public synchronized RingType getPlaying() {
        return playing;
    }
}
