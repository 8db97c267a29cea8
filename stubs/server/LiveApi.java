/* Part of the stand-in for the app's own server (see AppServer): the live tab's lists, the anchor's show and link mic. */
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
 * <p>
 * The anchor (RoomStartLiveNewActivity, ReplaceLiveCoverActivity, RoomSettingDialog): his room is the
 * one whose id is his uid, made (not live) when he first needs it; start_live puts it in the lists and
 * on_wheat takes it out with the show's figures. Link mic (LiveRoomFragment, LianmaiSettingDialog): a
 * viewer of a live room waits in its queue until the anchor agrees (linked) or refuses; the IM tips
 * that tell the other side (223 to the anchor, 224/225/226 to the viewer) are sent by a test or the
 * start command through the IM stand-in, as nobody else is online.
 */
final class LiveApi {

    /** What the start-live screen is told to stream: frame height and bitrates (kbps). */
    static final int HIGH_PX = 960, CODE_RATE_MIN = 400, CODE_RATE_MAX = 1000;
    /** How many rooms a "guess you like" list holds. */
    static final int GUESS = 6;
    static final String NOT_ANCHOR = "你还不是主播，请先申请";

    private LiveApi() {
    }

    static void register() {
        route("/live/home/livelist", OPTIONAL, LiveApi::liveList);
        route("/live/home/nearest", OPTIONAL, LiveApi::nearest);
        route("/live/home/follow_rooms", REQUIRED, LiveApi::followRooms);
        route("/live/home/nearby", REQUIRED, LiveApi::nearby);
        route("/live/anchor/check", REQUIRED, LiveApi::check);
        route("/live/anchor/qq", REQUIRED, LiveApi::saveContact);
        route("/live/anchor/before_live", REQUIRED, LiveApi::beforeLive);
        route("/live/anchor/change_roomname", REQUIRED, LiveApi::changeRoomName);
        route("/live/anchor/change_roombg", REQUIRED, LiveApi::changeRoomBg);
        route("/live/anchor/start_live", REQUIRED, LiveApi::startLive);
        route("/live/room/on_wheat", REQUIRED, LiveApi::endLive);
        route("/live/linkmic/check", REQUIRED, r -> linkMic(r, false));
        route("/live/linkmic/ask", REQUIRED, r -> linkMic(r, true));
        route("/live/linkmic/level", REQUIRED, LiveApi::leaveLinkMic);
        route("/live/linkmic/agree", REQUIRED, r -> answerLinkMic(r, true));
        route("/live/linkmic/deny", REQUIRED, r -> answerLinkMic(r, false));
        route("/live/linkmic/setting", REQUIRED, LiveApi::linkMicSetting);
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
        boolean anchor = isAnchor(r.store, u);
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

    /** The host of a room, or an applicant with the real-name check, video verification and a contact done. */
    private static boolean isAnchor(Store st, Store.User u) {
        return st.room(u.uid) != null || u.verified && u.approve == 1 && !(u.wechat.isEmpty() && u.qq.isEmpty());
    }

    /** The asking anchor's room, made (not live, titled after him) when he has none; null for one who is no anchor. */
    private static Store.Room ownRoom(AppServer.Req r) {
        Store.User u = r.user;
        if (!isAnchor(r.store, u)) return null;
        Store.Room room = r.store.room(u.uid);
        if (room == null) {
            room = r.store.openRoom(u, u.nickname + "的直播间");
            room.live = false;
            room.chatRoomid = "38" + u.uid;
        }
        return room;
    }

    /** uid, token -> data LiveStatus {roombg, bg_statue (1 the cover is in review), region (his city)} */
    static Map<String, Object> beforeLive(AppServer.Req r) {
        Store.Room room = r.store.room(r.user.uid);
        return ok(map("roombg", room == null ? "" : r.url(room.roombg), "bg_statue", room != null && room.coverInReview ? 1 : 0,
                "region", r.user.region));
    }

    /**
     * uid, token, roomname, [roomid] -> data null: the title of the room roomid (its host or one of its
     * admins asking) or else of the asking anchor's own room
     */
    static Map<String, Object> changeRoomName(AppServer.Req r) {
        Store.Room room = r.p("roomid").isEmpty() ? ownRoom(r) : r.store.room(r.p("roomid"));
        if (room == null) return fail(r.p("roomid").isEmpty() ? NOT_ANCHOR : RoomApi.NO_ROOM);
        if (room.anchorUid != r.user.uid && !room.admins.contains("" + r.user.uid)) return fail("你不是该直播间的管理员");
        if (r.p("roomname").isEmpty()) return fail("请填写直播标题");
        room.roomname = r.p("roomname");
        return ok(null, "修改成功");
    }

    /** uid, token, file roombg -> data LiveStatus {roombg, bg_statue}: the new cover of the anchor's room */
    static Map<String, Object> changeRoomBg(AppServer.Req r) {
        Store.Room room = ownRoom(r);
        if (room == null) return fail(NOT_ANCHOR);
        if (room.coverInReview) return fail("封面审核中，请稍后再试");
        String path = r.saveFile("roombg");
        if (path == null) return fail("请选择封面图片");
        room.roombg = path;
        return ok(map("roombg", r.url(path), "bg_statue", 0, "region", r.user.region));
    }

    /**
     * uid, token -> data AnchorLive {rtmp (the push address), nickname, appface, chatRoom {chatRoomid},
     * roomtoken (of the RTC room that carries link mics)}: the anchor's room is live from now on
     */
    static Map<String, Object> startLive(AppServer.Req r) {
        Store.Room room = ownRoom(r);
        if (room == null) return fail(NOT_ANCHOR);
        Store.User u = r.user;
        if (room.stream.isEmpty()) room.stream = "room_" + u.uid;
        room.live = true;
        room.rtcToken = Long.toHexString(new java.util.Random().nextLong());
        room.liveSince = System.currentTimeMillis();
        room.beansAtStart = room.historyBeans;
        room.goldAtStart = u.gold;
        room.fansAtStart = r.store.fans(u).size();
        room.showViewers.clear();
        room.linkMic.clear();
        return ok(map("rtmp", RoomApi.stream(r, room), "nickname", u.nickname, "appface", r.url(u.appface),
                "chatRoom", map("chatRoomid", room.chatRoomid), "roomtoken", room.rtcToken));
    }

    /**
     * uid, token -> data EndLiveTips {live_time (seconds, as text), cash_num (beans received), gold_num
     * (gold earned), fans_num (new fans), view_num (viewers who came in)} of the show now ended: the room
     * leaves the lists, its viewers and link mics go
     */
    static Map<String, Object> endLive(AppServer.Req r) {
        Store.Room room = r.store.room(r.user.uid);
        if (room == null || !room.live) return fail("你当前不在直播");
        long seconds = room.liveSince == 0 ? 0 : (System.currentTimeMillis() - room.liveSince) / 1000;
        Map<String, Object> figures = map("live_time", "" + seconds, "cash_num", room.historyBeans - room.beansAtStart,
                "gold_num", Math.max(0, r.user.gold - room.goldAtStart),
                "fans_num", Math.max(0, r.store.fans(r.user).size() - room.fansAtStart), "view_num", room.showViewers.size());
        room.live = false;
        room.liveSince = 0;
        room.present.clear();
        room.linkMic.clear();
        return ok(figures);
    }

    /**
     * uid, token, roomid -> check: result 1 he may apply, 4 he is waiting, 6 he is linked, 12 his level is
     * too low (data {need_level}); ask: the same, but one who may apply joins the queue (result 1).
     * A room that is not live or whose anchor turned link mic off fails with a message.
     */
    static Map<String, Object> linkMic(AppServer.Req r, boolean ask) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null || !room.live) return fail("主播暂时不在直播");
        if (room.anchorUid == r.user.uid) return fail("主播不能申请连麦");
        Integer state = room.linkMic.get(r.user.uid);
        if (state != null) return AppServer.answer(state == 1 ? 6 : 4, state == 1 ? "当前正在连麦中" : "已在等待主播同意", null);
        if (!room.linkMicOn) return fail("主播未开启连麦");
        if (r.user.level < room.linkMicLevel) {
            return AppServer.answer(12, "等级不足，无法连麦", map("need_level", room.linkMicLevel));
        }
        if (ask) room.linkMic.put(r.user.uid, 0);
        return ok(null, ask ? "已申请连麦" : "可以申请连麦");
    }

    /** uid, token, roomid -> data null: he leaves the room's link mic (cancels his application or hangs up) */
    static Map<String, Object> leaveLinkMic(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null || room.linkMic.remove(r.user.uid) == null) return fail("你不在连麦中");
        return ok(null);
    }

    /** uid, token, tuid -> data null: the anchor links the waiting viewer tuid, or refuses him (he leaves the queue) */
    static Map<String, Object> answerLinkMic(AppServer.Req r, boolean agree) {
        Store.Room room = r.store.room(r.user.uid);
        int tuid = Store.num(r.p("tuid"), 0);
        if (room == null || !room.live) return fail("你当前不在直播");
        if (!Integer.valueOf(0).equals(room.linkMic.get(tuid))) return fail("对方已取消连麦申请");
        if (agree) room.linkMic.put(tuid, 1);
        else room.linkMic.remove(tuid);
        return ok(null);
    }

    /** uid, token, roomid, state (1 on, 0 off) -> data null: whether viewers may apply to the anchor's room */
    static Map<String, Object> linkMicSetting(AppServer.Req r) {
        Store.Room room = r.store.room(r.user.uid);
        if (room == null || !r.p("roomid").equals("" + room.roomid)) return fail("你不是该直播间的主播");
        room.linkMicOn = r.p("state").equals("1");
        return ok(null);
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
