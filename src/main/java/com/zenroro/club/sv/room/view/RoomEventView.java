/*
 * Declares the callbacks that drive a live room's display: gift, chat and system messages,
 * balances, user lists, header, loading and mic state, room boxes, red bags, events and
 * room-closed or hidden notices. It holds no state and sets no call order; each implementor
 * decides how to render. RoomMessageController keeps one as roomView, and LiveRoomView.attachView
 * accepts one.
 */
package com.zenroro.club.sv.room.view;

import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomUserInfo;

import java.util.List;

public interface RoomEventView {
	
	boolean shouldFilterSelf();

	void showLikeAnim();

	void showGiftPopup(String msg, String imgUrl, int repeat);

	void showWinCoin(String msg, int type, int repeat);

	void setUserMuted(RoomUserInfo user, boolean isMute);

	void showDayGirlGod(List<String> list);

	void showMessages(int type, String uid, List<RichMessage> tips);

	void addRoomBox(RoomBox box);

	void hideRoomBox();

	void showAnnounce(String msg);

	void showWheelSurf(ChatRoomUserInfoResponse.WheelSurfBao wheelSurfBao);

	void showWeekStarInfo(WeekStar weekStar);

	void hideEventLayer();

	void showGiftWinAnim(final int repeat, final List<RichMessage> msgTip, String img, String input, String width);

	void showLevelUpTips(RoomLevelUpTips tips);

	void showFirstPay(boolean isChat);

	void updateRocket(int count);

	void updateEvent(Event head);

	void showRedBag(RedBagMsg redBagMessage);

	void showEventLayout(List<Event> events);

	void updateBalances(int coin, int gold, int bagNum, int giftId, boolean fromBag);

	void updateUserList(List<RoomUserInfo> list, boolean append);

	void updateRank(int index);

	void setRoomNumId(String msg);

	void updateRoomHeader(String headurl, int headLoves, int state, String input, String bg, int online, String nick, int loves, RoomHonor headIdentity, int isFamily, int isReal, String hashId);

	void setLoading(boolean loading);

	void setMicState(int state);

	void addGiftMessage(MessageType type, String uid, String uname, String stage, int level, int tid, int exp, int rank, String worthNums, int seatCount, int typeDrawn, int online, String announce, int loves, int matchGiftBack, RoomHonor roomHonor, int isManager, int isReal, String iconUrl);

	void refreshRoom();

	void onRoomClosed();

	void onHidden();

	void updateLianMai();

	/**
	 * Takes an event and cmd pair with its messages, matching LiveRoomView.showRichMarquee.
	 */
	void appendMessages(String event, String cmd, List<RichMessage> list);

	void updateBeanNum(long duration);

	void updateUserInfo(RoomUserInfo user, boolean isManager);

	RoomUserInfo findUserInfo(String uid);

	void showUserCard(String uid, String iconUrl);

	void showNotice(String notice);

	void onMasterEnter();

	/**
	 * RoomMessageController.loadHistory calls this when the history is empty, passing
	 * MessageType.System, an empty uid, the room system title string as nick and the room system
	 * message string as msg.
	 */
	void showSystemMessage(MessageType type, String uid, String nick, String msg);

	void addChatMessage(MessageType type, String uid, String name, String frame, int loves, int loves2, int matchGiftBack,int level, String iconUrl, RoomHonor roomHonor, int isManager, int isReal);

}
