/* Part of the stand-in for the app's own server (see AppServer): live room and wallet endpoints. */
package server;

import static server.AppServer.Auth.OPTIONAL;
import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.answer;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the viewer's room screen asks when it opens (RoomPlayerNewActivity, RoomBaseNewActivity,
 * LiveRoomFragment, LianMaiListView) and what a push of type 3 asks first (ChatRoomInfoTask), then
 * what a viewer does there: other rooms, chat, likes, gifts, boxes, red bag, wheel, contributions
 * (SendGiftPopup, RedBagDialog, WheelSurfPopup, UserGoldCouponActivity).
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: ChatRoomUserInfoResponse, RoomOnlineListResponse, LianMaiListResponse, CoinResponse,
 * ChatRoomSend*Response, GetGiftListResponse, RoomBoxResponse, RedBagResponse, WheelSurfResponse,
 * GoldCouponResponse.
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
        route("/live/room/get_next_chatroom_info", REQUIRED, r -> adjacent(r, 1));
        route("/live/room/get_last_chatroom_info", REQUIRED, r -> adjacent(r, -1));
        route("/live/chat/sendMsg", REQUIRED, r -> say(r, false));
        route("/live/gift/sendBarrage", REQUIRED, r -> say(r, true));
        route("/live/gift/sendLike", REQUIRED, RoomApi::like);
        route("/live/gift/getGiftList", REQUIRED, RoomApi::giftList);
        route("/live/gift/sendGift", REQUIRED, RoomApi::sendGift);
        route("/live/gift/treasurePrize", REQUIRED, RoomApi::openBox);
        route("/live/redbag/grab", REQUIRED, RoomApi::grabRedBag);
        route("/live/wheel/draw", REQUIRED, RoomApi::draw);
        route("/live/fans/contribution", REQUIRED, RoomApi::contribution);
    }

    /**
     * uid, token, roomid -> data ChatRoomUserInfo: the asking user's own room profile (uid, nickname,
     * appface, score = what he gave in this room, sort, mystery, sex, level, levelBgColor, follow ...) and
     * the room (roomid, numid and room_numid of the host, masterIcon, masterName, roomname, chatRoomid,
     * pushStream, roombg, islive, streamInfo, historyBeanNum, admins ...). Asking for a live room brings
     * the user into it. A room that is not live answers islive 0 and no stream.
     */
    static Map<String, Object> userChatroomInfo(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        return room == null ? fail(NO_ROOM) : info(r, room);
    }

    /** userChatroomInfo of this room: the user comes into it when it is live */
    private static Map<String, Object> info(AppServer.Req r, Store.Room room) {
        Store st = r.store;
        Store.User u = r.user;
        Viewing v = room.viewing;
        long now = System.currentTimeMillis();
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
                "likeFlag", LocalDate.now(AppServer.ZONE).equals(v.lit.get(u.uid)) ? 1 : 0,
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
                "treasure", boxes(room, u),
                "dayGirlGod", new ArrayList<>(),
                "firstPay", u.paid ? 0 : st.firstPay,
                "rocketExpire", 0,
                "redbag", v.redBag == null || v.redBag.left() == 0 ? null
                        : map("count", v.redBag.left(), "countdown", seconds(v.redBag.opensAt - now)),
                "wheel_bao", now >= v.baoEndsAt ? null : map("msg", "轮盘宝箱出现了：" + ChatApi.giftName(st, v.baoGift),
                        "giftid", v.baoGift, "countdown", seconds(v.baoEndsAt - now)),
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

    // ---- what a viewer does in the room

    /** what a chat line, a barrage and a turn of the wheel cost (coins); the host says his for nothing */
    static final int CHAT_PRICE = 1, BARRAGE_PRICE = 10, WHEEL_PRICE = 20;
    /** the same gift again within this time counts on as a combo (repeatNum) */
    static final long COMBO_MS = 5000;
    /** the box a big gift drops: a tenth of the gift's value in parts, the seconds it stays and before it shows */
    static final int BOX_PARTS = 5, BOX_SECONDS = 60, BOX_DELAY = 2;

    /** What viewers did in a room and what they can win there (from the data file's room and from requests). */
    static final class Viewing {
        /** chat lines and barrages said: {uid, msg, barrage}, oldest first */
        final List<Map<String, Object>> chat = new ArrayList<>();
        /** uid -> the day he last lit the room: his first like of a day is a real one (realLike 1) */
        final Map<Integer, LocalDate> lit = new HashMap<>();
        int likes;
        /** uid -> his last gift here: {gift id, when, combo count} */
        final Map<Integer, long[]> lastGift = new HashMap<>();
        /** the treasure boxes by hashSign, and the red bag */
        final Map<String, Share> boxes = new LinkedHashMap<>();
        Share redBag;
        /** the wheel's prizes (gift ids), won in turn, round and round; its treasure gift, won once before its end */
        final List<Integer> wheelPrizes = new ArrayList<>();
        int turns, baoGift;
        long baoEndsAt;
    }

    /** Coins shared out in equal parts, one part a user (a treasure box, a red bag); the last part takes the rest. */
    static final class Share {
        int coins, parts;
        long opensAt, endsAt = Long.MAX_VALUE;
        final Map<Integer, Integer> taken = new LinkedHashMap<>();

        Share(int coins, int parts, long opensAt, long endsAt) {
            this.coins = coins;
            this.parts = Math.max(1, parts);
            this.opensAt = opensAt;
            this.endsAt = endsAt;
        }

        int left() {
            return System.currentTimeMillis() >= endsAt ? 0 : parts - taken.size();
        }

        /** u takes the next part; its coins (0 when none is left) */
        int take(Store.User u) {
            if (left() == 0) return 0;
            int given = taken.values().stream().mapToInt(Integer::intValue).sum();
            int part = left() == 1 ? coins - given : coins / parts;
            taken.put(u.uid, part);
            u.coins += part;
            return part;
        }
    }

    /** The room's starting state from its entry in the data file: red_bag {coins, count, countdown}, boxes [{coins, count, seconds}], wheel_prizes [gift ids], wheel_bao {giftid, minutes}. */
    static void load(Store.Room room, Map<?, ?> m) {
        long now = System.currentTimeMillis();
        Viewing v = room.viewing;
        if (m.get("red_bag") instanceof Map) {
            Map<?, ?> bag = (Map<?, ?>) m.get("red_bag");
            v.redBag = new Share(Store.num(bag.get("coins"), 0), Store.num(bag.get("count"), 1),
                    now + 1000L * Store.num(bag.get("countdown"), 0), Long.MAX_VALUE);
        }
        for (Object o : Store.list(m.get("boxes"))) {
            Map<?, ?> box = (Map<?, ?>) o;
            drop(room, Store.num(box.get("coins"), 0), Store.num(box.get("count"), 1), Store.num(box.get("seconds"), BOX_SECONDS));
        }
        for (Object o : Store.list(m.get("wheel_prizes"))) v.wheelPrizes.add(Store.num(o, 0));
        if (m.get("wheel_bao") instanceof Map) {
            Map<?, ?> bao = (Map<?, ?>) m.get("wheel_bao");
            v.baoGift = Store.num(bao.get("giftid"), 0);
            v.baoEndsAt = now + 60_000L * Store.num(bao.get("minutes"), 0);
        }
    }

    /** A treasure box of these coins in parts for seconds; its hashSign. */
    private static String drop(Store.Room room, int coins, int parts, int seconds) {
        String sign = Store.digest("SHA-1", room.roomid + ":" + room.viewing.boxes.size() + ":" + System.nanoTime()).substring(0, 16);
        room.viewing.boxes.put(sign, new Share(coins, parts, 0, System.currentTimeMillis() + seconds * 1000L));
        return sign;
    }

    /** the room's boxes the user may still open: [{boxTime (seconds left), hashSign, countDown}] */
    private static List<Object> boxes(Store.Room room, Store.User u) {
        List<Object> list = new ArrayList<>();
        room.viewing.boxes.forEach((sign, box) -> {
            if (box.left() > 0 && !box.taken.containsKey(u.uid)) {
                list.add(map("boxTime", seconds(box.endsAt - System.currentTimeMillis()), "hashSign", sign, "countDown", 0));
            }
        });
        return list;
    }

    /**
     * roomid -> the next (dir 1) or previous (-1) live room in the data file's order, not the user's own, as
     * /live/room/user_chatroom_info answers it (he comes into it); past either end result 0 with a notice
     */
    static Map<String, Object> adjacent(AppServer.Req r, int dir) {
        List<Store.Room> rooms = new ArrayList<>(r.store.rooms.values());
        int at = rooms.indexOf(r.store.room(r.p("roomid")));
        if (at < 0) return fail(NO_ROOM);
        for (int i = at + dir; i >= 0 && i < rooms.size(); i += dir) {
            Store.Room room = rooms.get(i);
            if (room.live && room.anchorUid != r.user.uid) return info(r, room);
        }
        return fail(dir > 0 ? "已经是最后一个直播间了" : "已经是第一个直播间了");
    }

    /**
     * roomid, chatRoomid, msg, msgId -> data {coin, super_dan, bindphone (1: no phone bound yet), and the sayer's
     * profile}: a chat line (CHAT_PRICE) or a barrage (BARRAGE_PRICE), paid to the host; -5 coins too few, 0 empty
     * or banned from chatting in the room
     */
    static Map<String, Object> say(AppServer.Req r, boolean barrage) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        Store.User u = r.user, host = r.store.user(room.anchorUid);
        if (r.p("msg").isEmpty()) return fail("请输入内容");
        if (room.banned.containsKey(u.uid)) return fail("你已被禁言");
        int price = u == host ? 0 : barrage ? BARRAGE_PRICE : CHAT_PRICE;
        if (u.coins < price) return answer(-5, "余额不足", null);
        u.coins -= price;
        host.beans += price;
        room.viewing.chat.add(map("uid", u.uid, "msg", r.p("msg"), "barrage", barrage));
        return ok(profile(r, u, "coin", u.coins, "super_dan", 0, "bindphone", u.phone.isEmpty() ? 1 : 0));
    }

    /** roomid, chatRoomid, msgId -> data {realLike (1 for his first like of the day here), and his profile} */
    static Map<String, Object> like(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        LocalDate before = room.viewing.lit.put(r.user.uid, LocalDate.now(AppServer.ZONE));
        room.viewing.likes++;
        return ok(profile(r, r.user, "realLike", LocalDate.now(AppServer.ZONE).equals(before) ? 0 : 1));
    }

    /** roomid -> data [{giftid, name, price, giftUrl, style (1 a big gift)}]: the gifts, then those in his bag with their num */
    static Map<String, Object> giftList(AppServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Object o : r.store.gifts) list.add(gift(r, (Map<?, ?>) o, 0));
        r.user.bag.forEach((id, num) -> {
            Map<?, ?> g = ChatApi.giftOf(r.store, id);
            if (g != null && num > 0) list.add(gift(r, g, num));
        });
        return ok(list);
    }

    /**
     * tuid (the host), chatRoomid, giftId, giftNum, msgId[, from=bag] -> data ChatRoomSendGiftData: the gift is paid
     * (ChatApi.payGift) and goes to the host's beans, the room's total and the giver's score; the same gift again
     * within COMBO_MS is a combo; a big gift drops a treasure box and a marquee. -5 coins too few, -55 the same for
     * one who never recharged, -21 a noble's gift
     */
    static Map<String, Object> sendGift(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("tuid"));
        if (room == null) return fail(NO_ROOM);
        Store.User u = r.user, host = r.store.user(room.anchorUid);
        int giftId = Store.num(r.p("giftId"), 0), num = Store.num(r.p("giftNum"), 0);
        Map<?, ?> gift = ChatApi.giftOf(r.store, giftId);
        if (gift == null || num <= 0) return fail("礼物不存在");
        if (u == host) return fail("不能给自己送礼物");
        Map<String, Object> refused = ChatApi.payGift(r, u, gift, giftId, num);
        if (refused != null) return refused.get("result").equals(-5) && !u.paid ? answer(-55, "余额不足", null) : refused;
        int value = Store.num(gift.get("price"), 0) * num;
        host.beans += value;
        room.historyBeans += value;
        room.scores.merge(u.uid, value, Integer::sum);
        SweetCircleApi.given(r.store, u.uid, host.uid, giftId, num);
        long now = System.currentTimeMillis();
        long[] last = room.viewing.lastGift.get(u.uid);
        int repeat = last != null && last[0] == giftId && now - last[1] < COMBO_MS ? (int) last[2] + 1 : 1;
        room.viewing.lastGift.put(u.uid, new long[]{giftId, now, repeat});
        boolean big = Boolean.TRUE.equals(gift.get("big"));
        String name = Store.str(gift.get("name"));
        return ok(profile(r, u,
                "coin", u.coins, "gold", u.gold, "score", score(room, u.uid), "sort", 0,
                "historyBeanNum", room.historyBeans, "winCoin", 0, "giftName", name, "giftId", giftId,
                "repeatNum", repeat, "show", 1, "supergift", big ? 1 : 0, "svgaurl", "",
                "richText", big ? List.of(map("type", "text", "content", u.nickname, "color", "#f2ff1f"),
                        map("type", "text", "content", " 送给" + host.nickname + " " + num + "个" + name, "color", "#ffffff")) : null,
                "treasure", big ? map("boxTime", BOX_SECONDS, "hashSign", drop(room, value / 10, BOX_PARTS, BOX_SECONDS + BOX_DELAY),
                        "countDown", BOX_DELAY) : null,
                "_num", u.bag.getOrDefault(giftId, 0), "id", giftId, "rocketExpire", 0), "赠送成功");
    }

    /** roomid, chatRoomid, hashSign -> data {coin, msg, and his profile}: his part of the box, once */
    static Map<String, Object> openBox(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        Share box = room.viewing.boxes.get(r.p("hashSign"));
        if (box == null || System.currentTimeMillis() >= box.endsAt) return fail("宝箱已过期");
        if (box.taken.containsKey(r.user.uid)) return fail("你已经开过这个宝箱了");
        int coins = box.take(r.user);
        if (coins == 0) return fail("宝箱已被抢光");
        return ok(profile(r, r.user, "coin", coins, "msg", "打开宝箱获得" + coins + "能量"));
    }

    /** roomid -> data {coin, msg}: his part of the room's red bag, once, after its countdown */
    static Map<String, Object> grabRedBag(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        Share bag = room.viewing.redBag;
        if (bag != null && bag.taken.containsKey(r.user.uid)) return fail("你已经抢过这个红包了");
        if (bag == null || bag.left() == 0) return fail("红包已抢完");
        if (System.currentTimeMillis() < bag.opensAt) return fail("红包还没开抢");
        int coins = bag.take(r.user);
        return ok(map("coin", coins, "msg", r.user.nickname + "抢到了" + coins + "能量的人气红包"));
    }

    /**
     * roomid -> data {giftid, giftName, msg, coin (left)}: a turn (WHEEL_PRICE, paid to the host) wins the wheel's
     * treasure gift while it is on and nobody won it, else the next of its prizes; the prize goes into his bag.
     * -5 coins too few
     */
    static Map<String, Object> draw(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        Viewing v = room.viewing;
        if (v.wheelPrizes.isEmpty()) return fail("轮盘暂未开放");
        Store.User u = r.user;
        if (u.coins < WHEEL_PRICE) return answer(-5, "余额不足，转一次需要" + WHEEL_PRICE + "能量", null);
        u.coins -= WHEEL_PRICE;
        r.store.user(room.anchorUid).beans += WHEEL_PRICE;
        int prize;
        if (System.currentTimeMillis() < v.baoEndsAt) {
            prize = v.baoGift;
            v.baoEndsAt = 0;
        } else {
            prize = v.wheelPrizes.get(v.turns++ % v.wheelPrizes.size());
        }
        u.bag.merge(prize, 1, Integer::sum);
        String name = ChatApi.giftName(r.store, prize);
        return ok(map("giftid", prize, "giftName", name, "msg", "恭喜获得" + name + "，已放入背包", "coin", u.coins));
    }

    /** roomid -> data {total (what the room received), list [{uid, nickname, appface, score, sort, mystery}] most given first} */
    static Map<String, Object> contribution(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        if (room == null) return fail(NO_ROOM);
        List<Object> list = new ArrayList<>();
        room.scores.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).forEach(e -> {
            Store.User u = r.store.user(e.getKey());
            if (u != null) list.add(r.brief(u, "score", e.getValue(), "sort", 0, "mystery", 0));
        });
        return ok(map("total", room.historyBeans, "list", list));
    }

    /** What a room reply tells of a user (RoomUserProfile): uid, nickname, appface, level, costlevel, rcostlevel, sex, honor, mystery, then more. */
    private static Map<String, Object> profile(AppServer.Req r, Store.User u, Object... more) {
        Map<String, Object> m = r.brief(u, "level", u.level, "costlevel", u.level, "rcostlevel", 0, "sex", u.sex, "honor", null, "mystery", 0);
        m.putAll(map(more));
        return m;
    }

    private static Map<String, Object> gift(AppServer.Req r, Map<?, ?> g, int num) {
        return map("giftid", Store.num(g.get("id"), 0), "name", g.get("name"), "price", g.get("price"),
                "giftUrl", r.url("/images/gift_" + g.get("id") + ".png"), "style", Boolean.TRUE.equals(g.get("big")) ? 1 : 0, "num", num);
    }

    private static int seconds(long millis) {
        return (int) Math.max(0, (millis + 999) / 1000);
    }

    private static int score(Store.Room room, int uid) {
        Integer s = room.scores.get(uid);
        return s == null ? 0 : s;
    }
}
