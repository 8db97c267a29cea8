package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.view.View;

import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

/**
 * Contract for the live room screen; getActivity gives callers the hosting Activity for
 * context-bound work.
 */
public interface LiveRoomView {

    Activity getActivity();

    void setFlashEnabled(boolean enabled);

    void switchCamera();

    int getLiveState();

    /**
     * Live status is pushed in one call, so all five values should describe the same moment.
     */
    void updateLiveStatus(boolean isLiving, boolean authStatus, boolean isPush, String message, int seconds);

    void showLoading();
    void hideLoading();

    void showNotice(String message);

    void hideFloatView();

    void closeRoom();

    void updateOnlineCount(int online);

    void showErrorTip(int resId, String message);

    void startPlayback();
    void resetLiveState();
    /**
     * Attaches the RoomEventView that receives chat and room events.
     */
    void bindMessageView(RoomEventView view);
    void updateRoomInfo(int isVip, long chatRoomOnline, int chatRoomOwnerId, String adminId, boolean isNeedPrice);

    void appendRichMessages(String event, String cmd, List<RichMessage> list);
    void showDialog(boolean cancel, String title, String content, View.OnClickListener confirmListener, String confirmText, View.OnClickListener cancelListener);

    boolean isLiving();

    void showShareDialog(int shareType, RoomShareResponse.RoomShare roomShare);

    void showTitle(String title);
    void dismissDialog();
    boolean isPlaying();
    boolean isMicOn();

    void refreshPlayer();
    void finishLive();
    void toggleView(boolean isLandscape, View view);
}
