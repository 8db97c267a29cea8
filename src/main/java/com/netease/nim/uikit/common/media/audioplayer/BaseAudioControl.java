package com.netease.nim.uikit.common.media.audioplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one clip at a time, by the ear or by the speaker, and tells one listener when the clip is
 * ready and when it ends.
 */
public abstract class BaseAudioControl<T extends Playable> {

    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void updatePlayingProgress(Playable playable, long currPosition);

        void onEndPlay(Playable playable);
    }

    private AudioControlListener audioControlListener;
    private MediaPlayer player;
    private T playing;

    public AudioControlListener getAudioControlListener() {
        return audioControlListener;
    }

    public void changeAudioControlListener(AudioControlListener listener) {
        audioControlListener = listener;
    }

    /** The clip playing now, null when none. */
    public T getPlayingAudio() {
        return playing;
    }

    protected void play(T playable, AudioControlListener listener, boolean earPhone) {
        stopAudio();
        playing = playable;
        audioControlListener = listener;
        player = new MediaPlayer();
        player.setAudioStreamType(earPhone ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onEnd();
            }
        });
        try {
            player.setDataSource(playable.getPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            onEnd();
            return;
        }
        if (audioControlListener != null) {
            audioControlListener.onAudioControllerReady(playable);
        }
    }

    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }

    private void onEnd() {
        T ended = playing;
        stopAudio();
        if (audioControlListener != null && ended != null) {
            audioControlListener.onEndPlay(ended);
        }
        onPlayEnded(ended);
    }

    /** A clip ended by itself (or could not be played). */
    protected void onPlayEnded(T ended) {
    }
}
