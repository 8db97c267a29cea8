/*
 * Implements every AVChatStateObserver callback with an empty body or a false return, so
 * subclasses override only the events they need, as AvChatStateControl does with an anonymous
 * subclass. The one callback with its own behaviour is onAudioDeviceChanged, which picks an output
 * device from the available set and logs the change. Nothing in the class holds state.
 */
package com.zenroro.club.sv.msg.avchat.receiver;

import android.util.Log;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.util.Map;
import java.util.Set;

public class AvChatObserverAdapter implements AVChatStateObserver {
    @Override
    public void onConnectionTypeChanged(int i) {

    }

    @Override
    public void onAVRecordingCompletion(String s, String s1) {

    }

    @Override
    public void onAudioRecordingCompletion(String s) {

    }

    @Override
    public void onLowStorageSpaceWarning(long l) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String s) {

    }

    @Override
    public void onFirstVideoFrameRendered(String s) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {

    }

    @Override
    public void onVideoFpsReported(String s, int i) {

    }

    @Override
    public void onAudioMixingEvent(int i) {

    }

    @Override
    public void onAudioEffectPlayEvent(int i, int i1) {

    }

    @Override
    public void onAudioMixingProgressUpdated(long l, long l1) {

    }

    @Override
    public void onAudioEffectPreload(int i, int i1) {

    }

    @Override
    public void onUnpublishVideoResult(int i) {

    }

    @Override
    public void onPublishVideoResult(int i) {

    }

    @Override
    public void onSubscribeAudioResult(int i) {

    }

    @Override
    public void onUnsubscribeAudioResult(int i) {

    }

    @Override
    public void onSubscribeVideoResult(String s, int i, int i1) {

    }

    @Override
    public void onUnsubscribeVideoResult(String s, int i, int i1) {

    }

    @Override
    public void onRemotePublishVideo(String s, int[] ints) {

    }

    @Override
    public void onRemoteUnpublishVideo(String s) {

    }

    @Override
    public void onAVRecordingStart(String s, String s1) {

    }

    @Override
    public void onAudioRecordingStart(String s) {

    }

    @Override
    public void onLiveEvent(int i) {

    }

    @Override
    public void onDisconnectServer(int i) {

    }

    /**
     * Returns false without touching the frame. A subclass that processes frames overrides this.
     */
    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
        return false;
    }

    @Override
    public void onProtocolIncompatible(int i) {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onAudioDeviceChanged(int i, Set<Integer> set, boolean b) {
        // A null device set returns before any selection, so nothing is logged either.
        if (set == null) return;

        // Prefer audio device 1, otherwise device 3, when available
        if (set.contains(1)) {
            AVChatManager.getInstance().selectAudioDevice(1);
        } else if (set.contains(3)) {
            AVChatManager.getInstance().selectAudioDevice(3);
        }
        // Logged after the selection step. It records the reported device, the available set as
        // JSON and the shouldSelect flag, which the selection above does not consult.
        Log.d("kai-----", "\ndevice=" + i + "\nset=" + new Gson().toJson(set) + "\nshouldSelect=" + b);
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> map, int i) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats avChatSessionStats) {

    }

    @Override
    public void onNetworkQuality(String s, int i, AVChatNetworkStats avChatNetworkStats) {

    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {

    }

    @Override
    public void onUserJoined(String account) {

    }

    @Override
    public void onUserLeave(String account, int event) {

    }

    @Override
    public void onCallEstablished() {

    }

    @Override
    public void onDeviceEvent(int code, String desc) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }

    /**
     * Returns false and leaves outFrames unset. AvChatStateControl overrides this variant to fill
     * outFrames[0] and return true.
     */
    @Override
    public boolean onVideoFrameFilter(VideoFrame videoFrame, VideoFrame[] outFrames, VideoFilterParameter parameter) {
        return false;
    }
}
