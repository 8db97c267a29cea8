/* Part of the stand-in for the app's own server (see AppServer): the live tab's lists and the anchor check. */
package server;

import static server.AppServer.Auth.OPTIONAL;
import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The live tab (LiveHomeFragment's pages) and the start-live check (LiveStartChecker,
 * LiveApplyActivity, FillinWechatQqActivity). A room cell (HallMasterData) is built from the room and
 * its host; viewers are the users in the room now. Rooms later in the data file count as newer.
 * Nearby rooms are the live rooms whose host lives in the asking user's city.
 */
final class LiveApi {

    /** What the start-live screen is told to stream: frame height and bitrates (kbps). */
    static final int HIGH_PX = 960, CODE_RATE_MIN = 400, CODE_RATE_MAX = 1000;
    /** How many rooms a "guess you like" list holds. */
    static final int GUESS = 6;

    private LiveApi() {
    }

    static void register() {
        route("/live/home/livelist", OPTIONAL, LiveApi::liveList);
        route("/live/home/nearest", OPTIONAL, LiveApi::nearest);
        route("/live/home/follow_rooms", REQUIRED, LiveApi::followRooms);
        route("/live/home/nearby", REQUIRED, LiveApi::nearby);
        route("/live/anchor/check", REQUIRED, LiveApi::check);
        route("/live/anchor/qq", REQUIRED, LiveApi::saveContact);
    }

    /** [uid, token] -> data {list}: the live rooms, most viewers first */
    static Map<String, Object> liveList(AppServer.Req r) {
        List<Store.Room> rooms = pick(r, room -> room.live);
        rooms.sort(Comparator.comparingInt((Store.Room room) -> room.present.size()).reversed());
        return ok(map("list", cells(r, rooms)));
    }

    /** [uid, token], [from] -> data {new_room}: every room, live or not, newest first */
    static Map<String, Object> nearest(AppServer.Req r) {
        List<Store.Room> rooms = pick(r, room -> true);
        Collections.reverse(rooms);
        return ok(map("new_room", cells(r, rooms)));
    }

    /** uid, token -> data {follow_rooms: the live rooms of the hosts he follows, guess_rooms: other live rooms} */
    static Map<String, Object> followRooms(AppServer.Req r) {
        Store.User u = r.user;
        Predicate<Store.Room> followed = room -> room.live && u.follows.contains(room.anchorUid);
        return ok(map("follow_rooms", cells(r, pick(r, followed)), "guess_rooms", guess(r, followed)));
    }

    /** uid, token -> data {nearby_rooms: live rooms of his city, guess_rooms: other live rooms} */
    static Map<String, Object> nearby(AppServer.Req r) {
        Store.User u = r.user;
        Predicate<Store.Room> near = room -> room.live && !u.region.isEmpty()
                && u.region.equals(r.store.user(room.anchorUid).region) && room.anchorUid != u.uid;
        return ok(map("nearby_rooms", cells(r, pick(r, near)), "guess_rooms", guess(r, near)));
    }

    /**
     * uid, token -> data MySignGirl: state 1 for a host of a room or an applicant with all three steps done,
     * else 0; the steps (0 to do, 1 under review, 2 done): realname (the real-name check), approve (video
     * verification, /live/approve/get), qq (a WeChat or QQ number given); the page's banner; stream settings.
     */
    static Map<String, Object> check(AppServer.Req r) {
        Store.User u = r.user;
        int realname = u.verified ? 2 : u.realnameReview ? 1 : 0;
        int approve = u.approve == 1 ? 2 : u.approve == 0 ? 1 : 0;
        int qq = u.wechat.isEmpty() && u.qq.isEmpty() ? 0 : 2;
        boolean anchor = r.store.room(u.uid) != null || realname + approve + qq == 6;
        Map<String, Object> banner = r.store.anchorBanner == null ? null : new HashMap<>(r.store.anchorBanner);
        if (banner != null) banner.put("img", r.url(Store.str(banner.get("img"))));
        return ok(map("state", anchor ? 1 : 0, "realname", realname, "approve", approve, "qq", qq,
                "banner", banner, "high_px", HIGH_PX, "code_rate_min", CODE_RATE_MIN, "code_rate_max", CODE_RATE_MAX));
    }

    /** uid, token, wechat, qq (one of them at least) -> data null */
    static Map<String, Object> saveContact(AppServer.Req r) {
        if (r.p("wechat").isEmpty() && r.p("qq").isEmpty()) return fail("请填写微信号或QQ号");
        r.user.wechat = r.p("wechat");
        r.user.qq = r.p("qq");
        return ok(null, "提交成功");
    }

    private static List<Object> guess(AppServer.Req r, Predicate<Store.Room> listed) {
        List<Store.Room> rooms = pick(r, room -> room.live && !listed.test(room) && room.anchorUid != r.user.uid);
        return cells(r, rooms.subList(0, Math.min(GUESS, rooms.size())));
    }

    /** The rooms that pass, in the data file's order. */
    private static List<Store.Room> pick(AppServer.Req r, Predicate<Store.Room> which) {
        List<Store.Room> picked = new ArrayList<>();
        for (Store.Room room : r.store.rooms.values()) {
            if (which.test(room)) picked.add(room);
        }
        return picked;
    }

    private static List<Object> cells(AppServer.Req r, List<Store.Room> rooms) {
        List<Object> cells = new ArrayList<>();
        for (Store.Room room : rooms) cells.add(cell(r, room));
        return cells;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cell(AppServer.Req r, Store.Room room) {
        Store.User host = r.store.user(room.anchorUid);
        List<Object> medals = host.honor == null ? null : (List<Object>) host.honor.get("medal");
        return map(
                "roomid", room.roomid,
                "numid", host.numid,
                "roomname", room.roomname,
                "chatRoomid", room.chatRoomid,
                "pull_stream", RoomApi.stream(r, room),
                "roombg", r.url(room.roombg),
                "nickname", host.nickname,
                "appface", r.url(host.appface),
                "is_common", 0,
                "region", host.region,
                "view_num", room.present.size(),
                "rocketRoomid", "0",
                "honor", medals == null || medals.isEmpty() ? null : map("tag", medals.get(0)),
                "redbag", 0,
                "isonline", room.live ? 1 : 0);
    }
}
