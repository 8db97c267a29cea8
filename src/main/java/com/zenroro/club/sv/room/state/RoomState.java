/*
 * Keeps one process-wide RoomState holding the current room: ids, title, anchor, URLs, user info,
 * blocked words, balances, the floating window view and two message lists. Setters fill it as a
 * room is entered, reset clears the room fields and both lists between rooms, and closeRoom tears
 * down the floating window and chat room. Getters return the live lists, so callers share and may
 * change them; no method synchronizes.
 */
package com.zenroro.club.sv.room.state;

import android.content.Context;
import android.view.WindowManager;

import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingWindowView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.List;

public class RoomState {
	private List<String> blockedWords;
	private String anchorFace;
	/**
	 * Holds at most 50 entries once addChatMessage has run; the oldest go first.
	 */
	private List<ChatRoomMessage> chatMessages = new ArrayList<>();
	private String chatRoomId;
	/**
	 * Normally follows floatWindow through setFloatWindow, but setFloatWindowShown can also change
	 * it alone.
	 */
	private boolean floatWindowShown = false;
	private KSYFloatingWindowView floatWindow;
	private List<RoomMsgBean> roomMessages = new ArrayList<>();
	/**
	 * The instance is built when Holder is first loaded, on the first call here; JVM class
	 * initialization makes that happen once.
	 */
	public static RoomState getInstance(){
		return Holder.INSTANCE;
	}
	public void setRoomType(int i){
		this.roomType=i;
	}
	public void setUserInfo(RoomUserInfo u){
		this.userInfo=u;
	}
	public void setAnchorName(String anchorName){
		this.anchorName=anchorName;
	}
	public void setPullUrl(String pullUrl){
		this.pullUrl=pullUrl;
	}
	public void setCoverUrl(String coverUrl){
		this.coverUrl=coverUrl;
	}
	public void setRoomId(String roomId){
		this.roomId=roomId;
	}
	public void setRoomTitle(String roomTitle){
		this.roomTitle=roomTitle;
	}
	public void addChatMessage(ChatRoomMessage message){
		chatMessages.add(message);
		// keep only the latest 50 messages
		if (chatMessages.size() > 50) {
			// Removes from the highest old index down so earlier removals do not shift the ones
			// still to go. With 53 entries, i runs 2, 1, 0, leaving the 50 newest.
			for(int i=chatMessages.size() - 50 - 1;i>=0;i--){
				chatMessages.remove(i);
			}
		}
	}
	public boolean isBlocked(String word) {
		// A null word, a null list or an empty list means not blocked; otherwise only an exact,
		// case-sensitive whole-word match counts.
		if (word == null || blockedWords == null || blockedWords.size() <= 0) {
			return false;
		}
		for (String str : blockedWords) {
			if (str.equals(word)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * coin, gold, the floating window and its shown flag are not touched here and carry over to
	 * the next room.
	 */
	public void reset(){
		roomId = null;
		roomTitle = null;
		anchorName = null;
		chatRoomId = null;
		anchorFace = null;
		coverUrl = null;
		roomType = 0;
		pullUrl = null;

		clearChatMessages();
		clearRoomMessages();

		blockedWords = null;


		userInfo = null;
	}
	public void clearChatMessages() {
		chatMessages.clear();
	}

	public void clearRoomMessages() {
		roomMessages.clear();
	}
	public String getAnchorFace(){
		return anchorFace;
	}
	public List<ChatRoomMessage> getChatMessages(){
		return chatMessages;
	}
	public String getChatRoomId(){
		return chatRoomId;
	}

	public KSYFloatingWindowView getFloatWindow(){
		return floatWindow;
	}

	public List<RoomMsgBean> getRoomMessages(){
		return roomMessages;
	}
	public int getRoomType(){
		return roomType;
	}

	public RoomUserInfo getUserInfo(){
		return userInfo;
	}

	static class Holder{
		static final RoomState INSTANCE=new RoomState();

	}

	public String getAnchorName(){
		return anchorName;
	}

	public String getPullUrl(){
		return pullUrl;
	}

	public String getCoverUrl(){
		return coverUrl;
	}

	public String getRoomId(){
		return roomId;
	}
	public String getRoomTitle(){
		return roomTitle;
	}

	/**
	 * In the anchor's room roomTitle holds the RTMP push URL. Its address is everything up to the
	 * last '/', e.g. "rtmp://host/app/" for "rtmp://host/app/name?key=1"; null without a URL.
	 */
	public String getStreamAddress(){
		if (roomTitle == null || roomTitle.lastIndexOf('/') < 0) {
			return null;
		}
		return roomTitle.substring(0, roomTitle.lastIndexOf('/') + 1);
	}

	/**
	 * The stream name of the RTMP push URL: what follows the last '/', with its query, e.g.
	 * "name?key=1".
	 */
	public String getStreamName(){
		if (roomTitle == null || roomTitle.lastIndexOf('/') < 0) {
			return null;
		}
		return roomTitle.substring(roomTitle.lastIndexOf('/') + 1);
	}

	private String roomId;
	private String roomTitle;
	private RoomUserInfo userInfo;
	private String anchorName;
	private String pullUrl;
	private String coverUrl;
	private int roomType;
	/**
	 * coin and gold change only through their setters.
	 */
	private int coin;
	private int gold;

	public void ignoreValue(int i){

	}

	public boolean isFloatWindowShown() {
		return floatWindowShown;
	}

	public void ignoreIndex(int i){

	}


	/**
	 * Does not call reset, so room fields and lists remain after this.
	 */
	public void closeRoom(Context context){
		FloatWindowManager.getInstance().release();
		RoomState.getInstance().removeFloatWindow(context);
		ChatRoomManager.getInstance().leaveRoom();
	}

	public void removeFloatWindow(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						(Context.WINDOW_SERVICE));
		// Removes only when a view is stored and then clears it, so a second call does nothing.
		if (RoomState.getInstance().getFloatWindow() != null) {
			windowManager.removeView(RoomState.getInstance().getFloatWindow());
			RoomState.getInstance().setFloatWindow(null);
		}
	}


	public void setBlockedWords(List<String> list) {
		this.blockedWords = list;
	}

	public void setAnchorFace(String anchorFace) {
		this.anchorFace = anchorFace;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	/**
	 * The user's balances as the last room reply or system tip gave them: coin (能量) and gold (积分).
	 */
	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getCoin() {
		return coin;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getGold() {
		return gold;
	}

	public void setFloatWindowShown(boolean floatWindowShown) {
		this.floatWindowShown = floatWindowShown;
	}

	/**
	 * The shown flag follows the view: non-null sets it true, null sets it false.
	 */
	public void setFloatWindow(KSYFloatingWindowView floatWindow) {
		this.floatWindow = floatWindow;
		if (this.floatWindow != null) {
			setFloatWindowShown(true);
		} else {
			setFloatWindowShown(false);
		}
	}

}
