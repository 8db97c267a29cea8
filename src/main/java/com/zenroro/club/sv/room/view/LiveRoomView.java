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

    void setControlsVisible(boolean visible);

    void switchCamera();

    int getRoomType();

    /**
     * Opens the room settings sheet; the five values describe the room at the same moment.
     */
    void showRoomSetting(boolean isRobot, boolean isGod, boolean noRobot, String roomId, int mode);

    void exitRoom();
    void hideLoading();
    /**
     * Ends the viewer's link mic (the anchor cancelled it).
     */
    void stopLianmai();

    void onCameraState(String message);

    void onRoomHidden();

    void enterFloatWindow();

    void notifyFragment(int type);

    /**
     * Sends a chat line: type 0 is a normal message, type 1 a barrage.
     */
    void showErrorTip(int type, String message);

    void leaveRoom();
    void resetLiveState();
    /**
     * Attaches the RoomEventView that receives chat and room events.
     */
    void attachView(RoomEventView view);
    void onSendGift(int giftNum, long tuid, int number, String msgExtra, boolean fromBag);

    void showRichMarquee(String roomId, String giftId, List<RichMessage> list);
    void showConfirm(boolean cancelable, String msg, String positiveTxt, View.OnClickListener onPsListener, String negativeTxt, View.OnClickListener onNgListener);

    boolean isLiving();

    boolean getMenuState();

    void onShareRequest(int shareType, RoomShareResponse.RoomShare roomShare);

    void showError(String error);
    void onRoomTouched();
    boolean isChatConnected();
    /**
     * True while this user's link mic is connected.
     */
    boolean isLianmaiActive();

    void toggleMediaOutput();
    /**
     * Shows the not-enough-balance dialog.
     */
    void showFloatWindow();
    void showBeautyPanel(boolean selected, View view);
}
