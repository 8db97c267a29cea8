/* Part of the stand-in for the app's own server (see AppServer): live room and wallet endpoints. */
package server;

import static server.AppServer.Auth.OPTIONAL;
import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * What the viewer's room screen asks when it opens (RoomPlayerNewActivity, RoomBaseNewActivity,
 * LiveRoomFragment, LianMaiListView) and what a push of type 3 asks first (ChatRoomInfoTask).
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: ChatRoomUserInfoResponse, RoomOnlineListResponse, LianMaiListResponse, CoinResponse.
 * The rooms come from the data file; a room's id is its host's uid. A user is in the room whose
 * /live/room/user_chatroom_info he asked last (while it is live), and in no other.
 */
final class RoomApi {

    static final String NO_ROOM = "直播间不存在";
    /** The most users the top list holds (LiveRoomFragment keeps 20). */
    static final int TOP_USERS = 20;

    private RoomApi() {
    }

    static void register() {
        route("/live/room/user_chatroom_info", REQUIRED, RoomApi::userChatroomInfo);
        route("/live/room/onlinelist", OPTIONAL, RoomApi::onlineList);
        route("/live/linkmic/list", OPTIONAL, RoomApi::linkMicList);
        route("/user/wallet", REQUIRED, RoomApi::wallet);
    }

    /**
     * uid, token, roomid -> data ChatRoomUserInfo: the asking user's own room profile (uid, nickname,
     * appface, score = what he gave in this room, sort, mystery, sex, level, levelBgColor, follow ...) and
     * the room (roomid, numid and room_numid of the host, masterIcon, masterName, roomname, chatRoomid,
     * pushStream, roombg, islive, streamInfo, historyBeanNum, admins ...). Asking for a live room brings
     * the user into it. A room that is not live answers islive 0 and no stream.
     */
    static Map<String, Object> userChatroomInfo(AppServer.Req r) {
        Store st = r.store;
        Store.Room room = st.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        Store.User u = r.user;
        Store.User host = st.user(room.anchorUid);
        if (room.live) st.enter(room, u);
        return ok(map(
                "uid", "" + u.uid,
                "nickname", u.nickname,
                "appface", r.url(u.appface),
                "score", score(room, u.uid),
                "sort", 0,
                "mystery", 0,
                "sex", u.sex,
                "islive", room.live ? 1 : 0,
                "likeFlag", 0,
                "broadcast_err", 0,
                "level", u.level,
                "levelBgColor", "",
                "effectRank", null,
                "honor", null,
                "car", 0,
                "effect", 0,
                "royal_msg", "",
                "room_numid", "" + host.numid,
                "historyBeanNum", room.historyBeans,
                "follow", u.follows.contains(host.uid) ? 1 : 0,
                "event", new ArrayList<>(),
                "streamInfo", map("status", room.live ? 1 : 0, "content", room.live ? "" : "主播暂时不在直播"),
                "admins", room.admins,
                "treasure", new ArrayList<>(),
                "dayGirlGod", new ArrayList<>(),
                "firstPay", u.paid ? 0 : st.firstPay,
                "rocketExpire", 0,
                "redbag", null,
                "wheel_bao", null,
                "masterIcon", r.url(host.appface),
                "masterName", host.nickname,
                "roombg", r.url(room.roombg),
                "roomid", room.roomid,
                "numid", host.numid,
                "roomname", room.roomname,
                "chatRoomid", room.chatRoomid,
                "pushStream", stream(r, room)));
    }

    /**
     * [uid, token], roomid -> data {online, tops[{uid, nickname, appface, score, sort, mystery}]}: the users
     * in the room, most given first (then in the order they came in), at most 20. The asking user is left
     * out of both: the room screen counts itself in and adds its own entry (onSelfInfoResponse, refreshSelfInfo).
     */
    static Map<String, Object> onlineList(AppServer.Req r) {
        Store st = r.store;
        Store.Room room = st.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        List<Store.User> in = new ArrayList<>();
        for (int uid : room.present) {
            if (r.user != null && uid == r.user.uid) continue;
            Store.User u = st.user(uid);
            if (u != null) in.add(u);
        }
        in.sort(Comparator.comparingInt((Store.User u) -> score(room, u.uid)).reversed());
        List<Object> tops = new ArrayList<>();
        for (Store.User u : in.subList(0, Math.min(TOP_USERS, in.size()))) {
            tops.add(map(
                    "uid", "" + u.uid,
                    "nickname", u.nickname,
                    "appface", r.url(u.appface),
                    "score", score(room, u.uid),
                    "sort", 0,
                    "mystery", 0));
        }
        return ok(map("online", in.size(), "tops", tops));
    }

    /** [uid, token], roomid -> data {count (waiting), list[{uid, nickname, appface, level, state}]} in apply order */
    static Map<String, Object> linkMicList(AppServer.Req r) {
        Store st = r.store;
        Store.Room room = st.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        List<Object> list = new ArrayList<>();
        int waiting = 0;
        for (Map.Entry<Integer, Integer> e : room.linkMic.entrySet()) {
            Store.User u = st.user(e.getKey());
            if (u == null) continue;
            if (e.getValue() == 0) waiting++;
            list.add(map(
                    "uid", "" + u.uid,
                    "nickname", u.nickname,
                    "appface", r.url(u.appface),
                    "level", u.level,
                    "state", e.getValue()));
        }
        return ok(map("count", waiting, "list", list));
    }

    /** uid, token -> data {coin, bean, gold}: the user's balances */
    static Map<String, Object> wallet(AppServer.Req r) {
        Store.User u = r.user;
        return ok(map("coin", u.coins, "bean", u.beans, "gold", u.gold));
    }

    /** The room's rtmp stream on the host the app reached, "" when it is not live or has none. */
    static String stream(AppServer.Req r, Store.Room room) {
        return room.live && !room.stream.isEmpty() ? "rtmp://" + r.host + "/live/" + room.stream : "";
    }

    private static int score(Store.Room room, int uid) {
        Integer s = room.scores.get(uid);
        return s == null ? 0 : s;
    }
}
