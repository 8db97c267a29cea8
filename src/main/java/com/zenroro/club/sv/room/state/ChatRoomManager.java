/*
 * Keeps one IM chat room entered for the room and turns its traffic into ChatRoomListener calls.
 * enterRoom reads the room id from RoomState, turns the user's profile into a JSON-shaped
 * extension and registers the three SDK observers before entering. The observers drop anything for
 * another room id. Messages go through dispatch to the listener, or into RoomState while only the
 * float window shows the room. dispatch sends member notifications to onNotification and typed
 * custom messages to onCustomMessage, which reads fields with str, num, dbl and convert.
 * exitChatRoom and leaveRoom undo the enter; release and the register methods only change who
 * listens.
 */
package com.zenroro.club.sv.room.state;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.bean.http.RoomOnlineListResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's chat room: enters and leaves the IM chat room whose id RoomState holds (getChatRoomId),
 * and turns what arrives there into ChatRoomListener calls. One listener at a time: the room screen
 * that registered last. While no screen listens and the float window shows, messages are kept in
 * RoomState so the room screen can replay them (joinRoom(List)) when it comes back.
 * <p>
 * Room messages carry their content in the remote extension: "type" picks the event (TYPE_*), the
 * other keys are the fields of that event, named as the server names them in its replies.
 */
public class ChatRoomManager {

    /**
     * The values of the extension's "type" key. TYPE_TEXT and TYPE_BARRAGE both reach
     * onTextMessage, told apart by its type argument, 0 or 1.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_THUMBS_UP = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_FOLLOW = 3;
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_BARRAGE = 5;
    public static final int TYPE_MARQUEE = 6;
    public static final int TYPE_SYSTEM = 7;
    public static final int TYPE_MASTER_NOTICE = 8;
    public static final int TYPE_NOTICE = 9;
    public static final int TYPE_ONLINE_LIST = 10;
    public static final int TYPE_ADMINS = 11;
    public static final int TYPE_MEMBER_UPDATE = 12;
    public static final int TYPE_RED_BAG = 13;
    public static final int TYPE_WHEEL_BAO = 14;
    public static final int TYPE_WHEEL_AWARD = 15;
    public static final int TYPE_WEEK_STAR = 16;
    public static final int TYPE_ROCKET = 17;
    public static final int TYPE_LEVEL_UP = 18;
    public static final int TYPE_DAY_GIRL_GOD = 19;
    public static final int TYPE_EVENT = 20;
    public static final int TYPE_LIANMAI_LIST = 21;
    public static final int TYPE_LIANMAI_SEAT = 22;
    public static final int TYPE_ROOM_REDIRECT = 23;
    public static final int TYPE_FOLLOW_UPDATE = 24;
    public static final int TYPE_MASTER_INCOME = 25;
    public static final int TYPE_MASTER_OFF_MIC = 26;
    public static final int TYPE_MANAGER_NOTICE = 27;
    public static final int TYPE_MIC_STATE = 28;

    /**
     * What the room screen hears from the chat room. The callbacks come on the main thread.
     */
    public interface ChatRoomListener {
        void onEnterResult(EnterChatRoomResultData result);

        void onEnterError(int code);

        void onNetError(Throwable e);

        void onStatusChanged(ChatRoomStatusChangeData status);

        void onKickOut(ChatRoomKickOutEvent event);

        void onMemberEnter(ChatRoomMember member);

        void onMemberExit(ChatRoomMember member);

        void onRoomMemberExit(ChatRoomMember member);

        void onMemberMute(ChatRoomMember member);

        void onMemberKick(ChatRoomMember member);

        void onMemberUpdate(ChatRoomUserInfoResponse.ChatRoomUserInfo userInfo);

        void onTextMessage(String fromAccount, String content, int type, String nickName, int level, int levelBgColor, RoomHonor honor, int richVipLevel, int family, int sort, int mystery);

        void onGiftReceived(String fromAccount, String uidString, String nickName, String headurl, int giftId, int giftNum, int repeatNum, long receiveNum, int giftLevel, int winCoin, String giftName, int sex, int level, int showLevel, int score, RoomBox treasure, RoomHonor honor, int costLevel, int rcostLevel, int rocketExpire, int mystery, int sort, int luckyGift, String svgaUrl);

        void onThumbsUp(String pid, String nickName, int realLike, int sex, int level, RoomHonor honor, int levelBgColor, int richVipLevel, int family);

        void onFollow(String uidString, String nickName, int sex, int level, RoomHonor honor, int levelBgColor, int richVipLevel, int family);

        void onShare(String pid, String content);

        void onMarquee(int group, String roomId, List<RichMessage> richMessage, String uid, String giftId, String sendUName);

        void onSystemMessage(String msg);

        void onSystemNotice(String uid, String content);

        void onNotice(String notice);

        void onOnlineList(RoomOnlineListResponse.RoomOnlineInfo info);

        void onAdminsChanged(List<String> uids);

        void onRedBag(RedBagMsg redbagMsg);

        void onWheelAward(ChatRoomUserInfoResponse.WheelSurfBao wheelSurfBao);

        void onWheelSurfAward(String content);

        void showWeekStar(WeekStar weekStar);

        void refreshRocket();

        void onLevelUp(RoomLevelUpTips tips);

        void onDayGirlGod(List<String> list);

        void onEvent2(Event event);

        void onLianMaiList(LianMaiListResponse.LianMaiListData listData);

        void onLianMaiSeat(Integer seatId);

        void onRoomRedirect(String roomType);

        void showFollowUpdate();

        /**
         * The anchor's income line (avatar, text); only the viewer's room shows it.
         */
        default void onVoiceEvent(String avatar, String income) {
        }

        /**
         * The anchor went off mic; only the viewer's room acts on it.
         */
        default void onRoomRefresh() {
        }

        void onManagerNotice(String msg, String tag);

        void onMicState(boolean isOpen);
    }

    private static ChatRoomManager instance;

    /**
     * Main-thread handler; only enterRoomById posts through it, and release drops what is still
     * queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used both to reshape the enter extension and to turn extension values into beans.
     */
    private final Gson gson = new Gson();
    /**
     * A single slot: whoever registered last hears everything; null means the room is not on
     * screen.
     */
    private ChatRoomListener listener;
    /**
     * The chat room entered or being entered. Every observer drops events whose room differs, and
     * it is null after exitChatRoom.
     */
    private String roomId;
    /**
     * Set only when the enter of the current room succeeds; cleared on failure, exception, kick
     * and exit.
     */
    private boolean entered;
    /**
     * Whether the three SDK observers are registered, so observeSdk never adds or removes them
     * twice.
     */
    private boolean observing;

    private final Observer<List<ChatRoomMessage>> messageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            for (ChatRoomMessage message : messages) {
                if (roomId == null || !roomId.equals(message.getSessionId())) {
                    continue;
                }
                // Without a listener, a message is kept only while the float window shows;
                // otherwise it is lost.
                if (listener == null) {
                    // Nobody shows the room: while the float window plays it, keep what is said.
                    if (RoomState.getInstance().isFloatWindowShown()) {
                        RoomState.getInstance().addChatMessage(message);
                    }
                    continue;
                }
                dispatch(message);
            }
        }
    };

    private final Observer<ChatRoomStatusChangeData> statusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData data) {
            if (roomId == null || !roomId.equals(data.roomId)) {
                return;
            }
            if (listener != null) {
                listener.onStatusChanged(data);
            }
        }
    };

    private final Observer<ChatRoomKickOutEvent> kickOutObserver = new Observer<ChatRoomKickOutEvent>() {
        @Override
        public void onEvent(ChatRoomKickOutEvent event) {
            if (roomId == null || !roomId.equals(event.getRoomId())) {
                return;
            }
            // A kick stops observing but keeps roomId, so a later enterRoom does not exit this
            // room first.
            entered = false;
            observeSdk(false);
            if (listener != null) {
                listener.onKickOut(event);
            }
        }
    };

    public static synchronized ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    /**
     * The screen that shows the room from now on.
     */
    public void register(ChatRoomListener listener) {
        this.listener = listener;
    }

    public void registerListener(ChatRoomListener listener) {
        register(listener);
    }

    /**
     * register true makes the listener the room's screen; false lets it go if it is the one
     * registered. The room itself stays entered either way.
     */
    public void registerObservers(ChatRoomListener listener, boolean register) {
        // Unregistering only clears the slot if it still holds this listener, so an old screen
        // going away cannot erase a newer one.
        if (register) {
            this.listener = listener;
        } else if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Clears the slot no matter who registered.
     */
    public void removeObservers() {
        listener = null;
    }

    /**
     * The room screen goes away: no callback reaches it any more. The chat room stays entered, so
     * the float window keeps collecting messages.
     */
    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isEntered() {
        return entered;
    }

    /**
     * The user info request said the room cannot be entered: code is its broadcast_err (5 after a
     * failed request). The listener hears it as a failed enter.
     */
    public void enterRoomById(final int code) {
        // Makes no SDK call: the failure only reaches a listener that is present when the posted
        // runnable runs.
        LogUtil2.getInstance().info("chat room not entered, code:" + code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnterError(code);
                }
            }
        });
    }

    public void joinRoom(int code) {
        enterRoomById(code);
    }

    /**
     * Enters the chat room of RoomState.getChatRoomId() as the current user; his profile goes with
     * him as the enter extension, so the other members see who came in.
     */
    public void enterRoom(int sex, int level, String appface, String nickname, int score, String levelBgColor,
                          ChatRoomUserInfoResponse.EffectRank effectRank, RoomHonor honor, int car, int effect,
                          String royalMsg, int sort, int mystery) {
        // Switching rooms: an entered room with another id is left first, which also turns the
        // observers off and clears roomId.
        if (entered && roomId != null && !roomId.equals(RoomState.getInstance().getChatRoomId())) {
            exitChatRoom();
        }
        // RoomState must hold the new chat room id before this call.
        roomId = RoomState.getInstance().getChatRoomId();
        Map<String, Object> extension = new HashMap<String, Object>();
        // No user info in RoomState gives a null uid.
        extension.put("uid", RoomState.getInstance().getUserInfo() != null ? RoomState.getInstance().getUserInfo().getUid() : null);
        extension.put("sex", sex);
        extension.put("level", level);
        extension.put("appface", appface);
        extension.put("nickname", nickname);
        extension.put("score", score);
        extension.put("levelBgColor", levelBgColor);
        extension.put("effectRank", effectRank);
        extension.put("honor", honor);
        extension.put("car", car);
        extension.put("effect", effect);
        extension.put("royal_msg", royalMsg);
        extension.put("sort", sort);
        extension.put("mystery", mystery);
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        data.setNick(nickname);
        data.setAvatar(appface);
        // The extension travels as plain JSON values, as it would over the wire.
        data.setExtension(gson.<Map<String, Object>>fromJson(gson.toJson(extension), new TypeToken<Map<String, Object>>() {
        }.getType()));
        // Observers go on before the enter request, so nothing that arrives right after entering
        // is missed.
        observeSdk(true);
        // Captured so that a success arriving after enterRoom switched to another room can be
        // recognised.
        final String enteringRoom = roomId;
        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData result) {
                // For example, entering A and then B before A answers leaves roomId at B; A's late
                // success then exits A and does not mark anything entered.
                if (!enteringRoom.equals(roomId)) {
                    NIMClient.getService(ChatRoomService.class).exitChatRoom(enteringRoom);
                    return;
                }
                entered = true;
                if (listener != null) {
                    listener.onEnterResult(result);
                }
            }

            @Override
            public void onFailed(int code) {
                entered = false;
                if (listener != null) {
                    listener.onEnterError(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                entered = false;
                if (listener != null) {
                    listener.onNetError(exception);
                }
            }
        });
    }

    public void joinRoomWithInfo(int sex, int level, String appface, String nickname, int score, String levelBgColor,
                                 ChatRoomUserInfoResponse.EffectRank effectRank, RoomHonor honor, int car, int effect,
                                 String royalMsg, int sort, int mystery) {
        enterRoom(sex, level, appface, nickname, score, levelBgColor, effectRank, honor, car, effect, royalMsg, sort, mystery);
    }

    /**
     * Replays messages kept while the float window played the room, in the order they came.
     */
    public void joinRoom(List<ChatRoomMessage> messages) {
        // With no listener nothing is replayed, and the given list is left as it is.
        if (messages == null || listener == null) {
            return;
        }
        // Iterates over a copy, so changes to the given list while the listener runs do not
        // disturb the loop.
        for (ChatRoomMessage message : new ArrayList<>(messages)) {
            dispatch(message);
        }
    }

    /**
     * Leaves the chat room; the listener stays until it is unregistered.
     */
    public void exitChatRoom() {
        if (roomId != null) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
        }
        // Observers go off with the room, so the float window stops collecting messages too.
        observeSdk(false);
        entered = false;
        roomId = null;
    }

    /**
     * The room is closed for good (the float window is gone too): leave it and forget the screen.
     */
    public void leaveRoom() {
        // Unlike release, this also leaves the chat room and empties RoomState's kept messages.
        exitChatRoom();
        listener = null;
        RoomState.getInstance().clearChatMessages();
    }

    private void observeSdk(boolean register) {
        // Asking for the state already in place does nothing.
        if (observing == register) {
            return;
        }
        observing = register;
        ChatRoomServiceObserver observer = NIMClient.getService(ChatRoomServiceObserver.class);
        observer.observeReceiveMessage(messageObserver, register);
        observer.observeOnlineStatus(statusObserver, register);
        observer.observeKickOutEvent(kickOutObserver, register);
    }

    private void dispatch(ChatRoomMessage message) {
        if (listener == null) {
            return;
        }
        // Member notifications are handled before the extension check, as they carry no "type".
        if (message.getAttachment() instanceof ChatRoomNotificationAttachment) {
            onNotification(message, (ChatRoomNotificationAttachment) message.getAttachment());
            return;
        }
        Map<String, Object> ext = message.getRemoteExtension();
        if (ext == null || !ext.containsKey("type")) {
            return;
        }
        // A parse error, for example a bean type that does not fit the value in convert, drops
        // only this message.
        try {
            onCustomMessage(message, ext);
        } catch (RuntimeException e) {
            // A message whose fields don't parse is dropped, as the room would show nothing for it.
            LogUtil2.getInstance().error(e);
        }
    }

    private void onNotification(ChatRoomMessage message, ChatRoomNotificationAttachment attachment) {
        if (attachment.getTargets() == null || attachment.getTargets().isEmpty()) {
            return;
        }
        // Only the first target is reported; the member gets that target's account, its nick and
        // the attachment's extension.
        ChatRoomMember member = new ChatRoomMember(message.getSessionId(), attachment.getTargets().get(0),
                attachment.getTargetNicks().get(0), null, attachment.getExtension());
        switch (attachment.getType()) {
            case ChatRoomMemberIn:
                listener.onMemberEnter(member);
                if (attachment.getExtension() != null) {
                    ChatRoomUserInfoResponse.ChatRoomUserInfo info = convert(attachment.getExtension(), ChatRoomUserInfoResponse.ChatRoomUserInfo.class);
                    // A profile without a uid takes the member's account instead.
                    if (info != null && TextUtils.isEmpty(info.getUid())) {
                        info.setUid(member.getAccount());
                    }
                    listener.onMemberUpdate(info);
                }
                break;
            case ChatRoomMemberExit:
                listener.onMemberExit(member);
                // A leaving member is reported through both exit callbacks.
                listener.onRoomMemberExit(member);
                break;
            case ChatRoomMemberKicked:
                listener.onMemberKick(member);
                break;
            case ChatRoomMemberMuteAdd:
                listener.onMemberMute(member);
                break;
            default:
                break;
        }
    }

    private void onCustomMessage(ChatRoomMessage message, Map<String, Object> ext) {
        // The uid comes from the extension, or from the sender's account when the key is missing.
        // A Double of 12345.0 becomes "12345" through str.
        String uid = str(ext, "uid");
        if (uid == null) {
            uid = message.getFromAccount();
        }
        // Honor is converted once for every branch and is null when the key is missing.
        RoomHonor honor = convert(ext.get("honor"), RoomHonor.class);
        // A "type" that does not parse as a number reads as 0 and is handled as TYPE_TEXT.
        switch (num(ext, "type")) {
            case TYPE_TEXT:
            case TYPE_BARRAGE:
                // The listener's level, levelBgColor, richVipLevel, family, sort and mystery slots
                // carry sex, level, costlevel, rcostlevel, mystery and super_dan, in the order the
                // room's chat line takes them.
                listener.onTextMessage(uid, str(ext, "msg"), num(ext, "type") == TYPE_TEXT ? 0 : 1, str(ext, "nickname"),
                        num(ext, "sex"), num(ext, "level"), honor, num(ext, "costlevel"), num(ext, "rcostlevel"),
                        num(ext, "mystery"), num(ext, "super_dan"));
                break;
            case TYPE_THUMBS_UP:
                listener.onThumbsUp(uid, str(ext, "nickname"), num(ext, "realLike"), num(ext, "sex"), num(ext, "level"),
                        honor, num(ext, "costlevel"), num(ext, "rcostlevel"), num(ext, "mystery"));
                break;
            case TYPE_GIFT:
                // The uid fills both the account and uid slots. historyBeanNum goes through double
                // to long, so a count such as 3000000000 is not cut to an int. "show" fills
                // showLevel and "supergift" fills luckyGift.
                listener.onGiftReceived(uid, uid, str(ext, "nickname"), str(ext, "appface"), num(ext, "giftId"),
                        num(ext, "giftNum"), num(ext, "repeatNum"), (long) dbl(ext, "historyBeanNum"), num(ext, "giftLevel"),
                        num(ext, "winCoin"), str(ext, "giftName"), num(ext, "sex"), num(ext, "level"), num(ext, "show"),
                        num(ext, "score"), convert(ext.get("treasure"), RoomBox.class), honor, num(ext, "costlevel"),
                        num(ext, "rcostlevel"), num(ext, "rocketExpire"), num(ext, "mystery"), num(ext, "sort"),
                        num(ext, "supergift"), str(ext, "svgaurl"));
                break;
            case TYPE_FOLLOW:
                listener.onFollow(uid, str(ext, "nickname"), num(ext, "sex"), num(ext, "level"), honor,
                        num(ext, "costlevel"), num(ext, "rcostlevel"), num(ext, "mystery"));
                break;
            case TYPE_SHARE:
                // The share line's content is the sender's nickname.
                listener.onShare(uid, str(ext, "nickname"));
                break;
            case TYPE_MARQUEE:
                // The rich text list is built with a TypeToken so each element becomes a
                // RichMessage; sendUid fills the sendUName slot.
                listener.onMarquee(num(ext, "group"), str(ext, "roomid"),
                        this.<List<RichMessage>>convert(ext.get("richText"), new TypeToken<List<RichMessage>>() {
                        }.getType()), uid, str(ext, "giftId"), str(ext, "sendUid"));
                break;
            case TYPE_SYSTEM:
                listener.onSystemMessage(str(ext, "msg"));
                break;
            case TYPE_MASTER_NOTICE:
                listener.onSystemNotice(uid, str(ext, "msg"));
                break;
            case TYPE_NOTICE:
                listener.onNotice(str(ext, "msg"));
                break;
            case TYPE_ONLINE_LIST:
                listener.onOnlineList(convert(ext.get("data"), RoomOnlineListResponse.RoomOnlineInfo.class));
                break;
            case TYPE_ADMINS:
                listener.onAdminsChanged(this.<List<String>>convert(ext.get("admins"), new TypeToken<List<String>>() {
                }.getType()));
                break;
            case TYPE_MEMBER_UPDATE:
                listener.onMemberUpdate(convert(ext.get("data"), ChatRoomUserInfoResponse.ChatRoomUserInfo.class));
                break;
            case TYPE_RED_BAG:
                RedBagMsg redBagMsg = new RedBagMsg();
                redBagMsg.setMsg(str(ext, "msg"));
                redBagMsg.setRedbaginfo(convert(ext.get("redbaginfo"), RedBagMsg.RedBagInfo.class));
                listener.onRedBag(redBagMsg);
                break;
            case TYPE_WHEEL_BAO:
                listener.onWheelAward(convert(ext.get("wheel_bao"), ChatRoomUserInfoResponse.WheelSurfBao.class));
                break;
            case TYPE_WHEEL_AWARD:
                listener.onWheelSurfAward(str(ext, "msg"));
                break;
            case TYPE_WEEK_STAR:
                listener.showWeekStar(convert(ext.get("data"), WeekStar.class));
                break;
            case TYPE_ROCKET:
                listener.refreshRocket();
                break;
            case TYPE_LEVEL_UP:
                listener.onLevelUp(convert(ext.get("data"), RoomLevelUpTips.class));
                break;
            case TYPE_DAY_GIRL_GOD:
                listener.onDayGirlGod(this.<List<String>>convert(ext.get("dayGirlGod"), new TypeToken<List<String>>() {
                }.getType()));
                break;
            case TYPE_EVENT:
                listener.onEvent2(convert(ext.get("data"), Event.class));
                break;
            case TYPE_LIANMAI_LIST:
                listener.onLianMaiList(convert(ext.get("data"), LianMaiListResponse.LianMaiListData.class));
                break;
            case TYPE_LIANMAI_SEAT:
                // The seat number is boxed; a missing seat gives 0.
                listener.onLianMaiSeat(num(ext, "seat"));
                break;
            case TYPE_ROOM_REDIRECT:
                listener.onRoomRedirect(str(ext, "msg"));
                break;
            case TYPE_FOLLOW_UPDATE:
                listener.showFollowUpdate();
                break;
            case TYPE_MASTER_INCOME:
                // The avatar argument receives the uid resolved above; "msg" gives the income
                // text.
                listener.onVoiceEvent(uid, str(ext, "msg"));
                break;
            case TYPE_MASTER_OFF_MIC:
                listener.onRoomRefresh();
                break;
            case TYPE_MANAGER_NOTICE:
                listener.onManagerNotice(str(ext, "msg"), str(ext, "tag"));
                break;
            case TYPE_MIC_STATE:
                // Only an "open" value of 1 counts as open; a missing key gives false.
                listener.onMicState(num(ext, "open") == 1);
                break;
            // Types this code does not know are ignored.
            default:
                break;
        }
    }

    /**
     * Extension values are already maps, lists and Doubles; a round trip through a JSON tree turns
     * them into the bean. Null stays null, and a shape mismatch throws, which dispatch catches.
     */
    private <T> T convert(Object value, Class<T> cls) {
        if (value == null) {
            return null;
        }
        JsonElement tree = gson.toJsonTree(value);
        return gson.fromJson(tree, cls);
    }

    /**
     * Same as the Class version, but for generic targets such as List<String>.
     */
    private <T> T convert(Object value, java.lang.reflect.Type type) {
        if (value == null) {
            return null;
        }
        JsonElement tree = gson.toJsonTree(value);
        return gson.fromJson(tree, type);
    }

    private static String str(Map<String, Object> ext, String key) {
        Object value = ext.get(key);
        if (value == null) {
            return null;
        }
        // Whole Doubles print without a fraction, so 42.0 gives "42" while 1.5 stays "1.5"; any
        // other value goes through String.valueOf.
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    private static int num(Map<String, Object> ext, String key) {
        // The cast truncates toward zero, so 2.9 gives 2, and values beyond the int range clamp to
        // its bounds.
        return (int) dbl(ext, key);
    }

    /**
     * Any Number or numeric String is accepted. A missing key, an empty or non-numeric string such
     * as "abc", or any other type gives 0.
     */
    private static double dbl(Map<String, Object> ext, String key) {
        Object value = ext.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
