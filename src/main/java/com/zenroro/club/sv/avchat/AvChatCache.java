/*
 * Holds, process-wide, the state of one audio/video call that the call screens and the floating
 * window share: mute and speaker flags, the chronometer base, overlay flags, call data, type,
 * receiver and float view. Callers reach it through getInstance and reset it with clearCache when
 * a call ends.
 */
package com.zenroro.club.sv.avchat;

import android.os.SystemClock;
import android.widget.FrameLayout;

import com.zenroro.club.sv.bean.http.ReportResponse;
import com.zenroro.club.sv.message.state.CallState;
import com.zenroro.club.sv.msg.avchat.widgets.AVChatHuatiFloatView;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class AvChatCache {
    private boolean localMuted = false;
    /**
     * A new instance starts unmuted with the speaker on. These two values are not cleared by
     * clearCache, but the next instance starts with them again.
     */
    private boolean speakerOn = true;
    private FrameLayout floatContainer;
    private AVChatHuatiFloatView floatView;
    private CallState callState = CallState.INVALID;

    private boolean callEstablished = false;
    private long chronometerBase;
    private boolean overlayShowing = false;
    private boolean overlayStarted = false;
    private AVChatData chatData;
    private int callType;
    private String receiverId;
    private boolean incomingCall = false;

    private AvChatCache() {
    }

    private static AvChatCache instance;

    /**
     * Creates the single instance lazily on first use, with a second null check inside the lock so
     * that racing callers do not both build one.
     */
    public static AvChatCache getInstance() {
        if (instance == null) {
            synchronized (AvChatCache.class) {
                if (instance == null) {
                    instance = new AvChatCache();
                }
            }
        }
        return instance;
    }


    public void setChronometerBase(long chronometerBase) {
        this.chronometerBase = chronometerBase;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    /**
     * Resets the call fields and drops the singleton, so the next getInstance builds a fresh
     * object. A caller still holding the old reference keeps using that object.
     */
    public void clearCache() {
        LogUtil2.getInstance().debug("clearCache---receiverId:" + receiverId);
        chatData = null;
        callType = AVChatType.UNKNOWN.getValue();
        receiverId = null;
        callEstablished = false;
        chronometerBase = 0;
        overlayShowing = false;
        overlayStarted = false;
        instance = null;
        floatContainer = null;
        floatView = null;
        callState = CallState.INVALID;
    }

    public AVChatData getChatData() {
        return chatData;
    }

    public CallState getCallState() {
        return callState;
    }

    public AVChatHuatiFloatView getFloatView() {
        return floatView;
    }

    public FrameLayout getFloatContainer() {
        return floatContainer;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public int getCallType() {
        return callType;
    }

    /**
     * A base of 0 means none is set yet, so the first read stamps the current elapsed realtime and
     * keeps it. Every later reader in the same call then gets that same start, until clearCache
     * sets it back to 0.
     */
    public long getChronometerBase() {
        if (chronometerBase == 0) {
            chronometerBase = SystemClock.elapsedRealtime();
        }
        return chronometerBase;
    }

    public boolean isCallEstablished() {
        return callEstablished;
    }

    /**
     * True when either overlay flag is set, which is the check that lets the floating window open.
     */
    public boolean isOverlayShowing() {
        return overlayShowing || overlayStarted;
    }

    public boolean isLocalMuted() {
        return localMuted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isOverlayStarted() {
        return overlayStarted;
    }

    public void setChatData(AVChatData chatData) {
        this.chatData = chatData;
    }


    public void setCallEstablished(boolean callEstablished) {
        this.callEstablished = callEstablished;
    }

    public void onCallTypeChanged(int callType) {
    }

    public void setFloatView(AVChatHuatiFloatView floatView) {
        this.floatView = floatView;
    }

    public void setFloatContainer(FrameLayout floatContainer) {
        this.floatContainer = floatContainer;
    }

    @Override
    public String toString() {
        return "AVChatDataCache=[" + (chatData != null ? chatData.toString() : "avChatData = null") +
                ",receiverId=" + receiverId +
                ",mIsInComingCall=" + incomingCall +
                ",isCallEstablished=" + callEstablished;
    }

    public void setOverlayShowing(boolean overlayShowing) {
        this.overlayShowing = overlayShowing;
    }


    public void setLocalMuted(boolean localMuted) {
        this.localMuted = localMuted;
    }

    public void onReport(ReportResponse.ReportContent reportContent) {
    }

    public void setReceiverId(String receiverId) {
        LogUtil2.getInstance().debug("setReceiverId---receiverId:" + receiverId);
        this.receiverId = receiverId;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }


    public void setCallType(int callType) {
        this.callType = callType;
    }
}
