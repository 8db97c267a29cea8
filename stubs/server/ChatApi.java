/* Part of the stand-in for the app's own server (see AppServer): the one-to-one chat's endpoints. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.answer;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the chat screen asks (MessageFragment, RechargeHelper, IntimacyDialog, SendManyActivity,
 * UserSpaceMessageViewHolder). Parameters and answers follow the code that sends each request and the
 * beans that read the answer: EnergyQMDResponse, IMEventResponse, IMGiftBeanResponse,
 * IMSendGiftNewResponse, IntimacyResponse, ImCheckResponse, RechargeSuccessResponse.
 * Money: a man pays the data file's chat.msg_price coins a message until the sweet level with the peer
 * reaches FREE_LEVEL, chat.call_price a minute of a call (voice, live = video; the man of the call pays,
 * one minute at each /v1-1/im/realtime_spend of the app in the call), and a gift's price; women
 * pay nothing. What is paid goes to the peer's beans and to the intimacy of both (100 a sweet level). A
 * peer's chat_rule may refuse: verified (20 for a message, -10009 for a call from an unverified user),
 * sweet (12 at level 0), video (-10015 without video verification; for calls, video calls only).
 */
final class ChatApi {

    /** the sweet level from which a man's messages are free */
    static final int FREE_LEVEL = 7;

    private ChatApi() {
    }

    static void register() {
        route("/social/im/chat_room", REQUIRED, ChatApi::chatRoom);
        route("/social/im/event", REQUIRED, ChatApi::event);
        route("/social/gift/giftlist", REQUIRED, ChatApi::giftList);
        route("/social/gift/send", REQUIRED, ChatApi::sendGift);
        route("/social/friend/level", REQUIRED, ChatApi::level);
        route("/social/im/check", REQUIRED, ChatApi::check);
        route("/social/im/send_kf", REQUIRED, ChatApi::sendKf);
        route("/social/im/avchat_check", REQUIRED, ChatApi::avchatCheck);
        route("/social/im/avchat_receive", REQUIRED, ChatApi::avchatReceive);
        route("/social/im/avchat_refuse", REQUIRED, r -> {
            r.store.calls.remove(r.p("rt_id"));
            return ok(null);
        });
        route("/social/im/avchat_cost", REQUIRED, ChatApi::avchatCost);
        route("/v1-1/im/realtime_spend", REQUIRED, ChatApi::realtimeSpend);
        route("/social/im/illegal", REQUIRED, ChatApi::illegal);
        route("/live/room/user_tips/v2", REQUIRED, ChatApi::userTips);
        route("/social/im/send_multi_finish", REQUIRED, r -> ok(null));
    }

    /**
     * tuid -> data {coin, bean, gold, sweetLevel, noAntiSpam, checkMinBean, checkMinSweetLevel, privateMsg,
     * need_verify, tips}: a message goes out unchecked when the coins cover its price and the peer has no rule;
     * need_verify is the peer's text for a user who is not verified
     */
    static Map<String, Object> chatRoom(AppServer.Req r) {
        Store.User u = r.user, peer = r.userParam("tuid");
        if (peer == null) return fail(MyApi.NO_USER);
        return ok(map(
                "coin", u.coins,
                "bean", u.beans,
                "gold", u.gold,
                "sweetLevel", sweetLevel(u, peer),
                "noAntiSpam", false,
                "checkMinBean", msgPrice(r, u, peer),
                "checkMinSweetLevel", 0,
                "privateMsg", peer.chatRule.isEmpty() ? 1 : 0,
                "need_verify", u.verified ? "" : peer.needVerify,
                "tips", r.withUrl(r.store.chat.get("tips"), "icon")));
    }

    /** tuid -> data {event [{position, icon, font, link, title, tips, extend}], weekstar {giftUrl, url, msg}} */
    static Map<String, Object> event(AppServer.Req r) {
        List<Object> events = new ArrayList<>();
        for (Object e : Store.list(r.store.chat.get("events"))) events.add(r.withUrl(e, "icon", "link"));
        return ok(map("event", events, "weekstar", r.withUrl(r.store.chat.get("week_star"), "giftUrl", "url")));
    }

    /** -> data {im_giftlist, off_giftlist, bag_giftlist}: each [{giftid, name, price, giftUrl(, num)}] */
    static Map<String, Object> giftList(AppServer.Req r) {
        List<Object> gifts = new ArrayList<>(), bag = new ArrayList<>();
        for (Object o : r.store.gifts) gifts.add(gift(r, (Map<?, ?>) o));
        for (Map.Entry<Integer, Integer> e : r.user.bag.entrySet()) {
            Map<?, ?> g = giftOf(r.store, e.getKey());
            if (g == null || e.getValue() <= 0) continue;
            Map<String, Object> item = gift(r, g);
            item.put("num", e.getValue());
            bag.add(item);
        }
        return ok(map("im_giftlist", gifts, "off_giftlist", new ArrayList<>(), "bag_giftlist", bag));
    }

    /**
     * touid, giftId, giftNum[, from=bag] -> data {_mycoin, id, _num (left in the bag), isim, sweetLevel,
     * _price {coin, bean}}; -21 a noble gift from a user who is no noble, -5 coins too few
     */
    static Map<String, Object> sendGift(AppServer.Req r) {
        Store.User u = r.user, peer = r.userParam("touid");
        if (peer == null) return fail(MyApi.NO_USER);
        if (peer == u) return fail("不能给自己送礼物");
        int giftId = Store.num(r.p("giftId"), 0), num = Store.num(r.p("giftNum"), 0);
        Map<?, ?> gift = giftOf(r.store, giftId);
        if (gift == null || num <= 0) return fail("礼物不存在");
        Map<String, Object> refused = payGift(r, u, gift, giftId, num);
        if (refused != null) return refused;
        boolean fromBag = r.p("from").equals("bag");
        int value = Store.num(gift.get("price"), 0) * num, cost = fromBag ? 0 : value;
        pay(u, peer, value);
        SweetCircleApi.given(r.store, u.uid, peer.uid, giftId, num);
        return ok(map(
                "_mycoin", u.coins,
                "id", "" + giftId,
                "_num", u.bag.getOrDefault(giftId, 0),
                "isim", fromBag && Boolean.TRUE.equals(gift.get("isim")) ? 1 : 0,
                "sweetLevel", sweetLevel(u, peer),
                "_price", map("coin", -cost, "bean", 0)), "赠送成功");
    }

    /**
     * u pays num of the gift: from=bag takes them from his bag, else their price in coins; null when paid, else the
     * answer: -21 a noble gift from a user who is no noble, -5 coins too few
     */
    static Map<String, Object> payGift(AppServer.Req r, Store.User u, Map<?, ?> gift, int giftId, int num) {
        if (Boolean.TRUE.equals(gift.get("noble")) && !u.noble) return answer(-21, "该礼物为贵族专属，成为贵族即可赠送", null);
        int cost = Store.num(gift.get("price"), 0) * num;
        if (r.p("from").equals("bag")) {
            int left = u.bag.getOrDefault(giftId, 0) - num;
            if (left < 0) return fail("背包里的礼物不够了");
            u.bag.put(giftId, left);
            return null;
        }
        if (u.coins < cost) return answer(-5, "余额不足", null);
        u.coins -= cost;
        return null;
    }

    /** tuid -> data {level, score, nextlevel, nextscore, price {voice, live}, bean {voice, live}} (per minute) */
    static Map<String, Object> level(AppServer.Req r) {
        Store.User u = r.user, peer = r.userParam("tuid");
        if (peer == null) return fail(MyApi.NO_USER);
        int level = sweetLevel(u, peer), next = Math.min(SettingsApi.MAX_SWEET_LEVEL, level + 1);
        Object prices = r.store.chat.get("call_price");
        return ok(map("level", level, "score", u.intimacy.getOrDefault(peer.uid, 0), "nextlevel", next,
                "nextscore", next * SettingsApi.SWEET_EXP, "price", prices, "bean", prices));
    }

    /** touid, cat -> data {_mycoin, price}: whether the user may write to touid */
    static Map<String, Object> check(AppServer.Req r) {
        Store.User u = r.user, peer = r.userParam("touid");
        if (peer == null) return fail(MyApi.NO_USER);
        if (peer.chatRule.equals("verified") && !u.verified) {
            return answer(20, "为保护账户安全，请先完成认证", null);
        }
        Map<String, Object> refused = refused(u, peer, true);
        if (refused != null) return refused;
        int price = msgPrice(r, u, peer);
        if (u.coins < price) return answer(-5, "余额不足", null);
        return ok(map("_mycoin", u.coins, "price", price));
    }

    /** touid, cat, uuid -> data {_mycoin, _mybean, _mygold}: a message went out and is paid (gifts are paid when sent) */
    static Map<String, Object> sendKf(AppServer.Req r) {
        Store.User u = r.user, peer = r.userParam("touid");
        if (peer == null) return fail(MyApi.NO_USER);
        int price = r.p("cat").equals("gift") ? 0 : msgPrice(r, u, peer);
        if (u.coins < price) return answer(-5, "余额不足", balances(u));
        u.coins -= price;
        pay(u, peer, price);
        return ok(balances(u));
    }

    /** A call the server knows by its rt_id ("rt_<caller uid>_<ms>"): who calls whom, the minutes paid and their cost. */
    static final class Call {
        int caller, callee, minutes, cost;
        boolean video;
    }

    /**
     * touid, type (1 voice, 2 video) -> data ImCheck {price, income, _mycoin, rt_id, illegal...}; -5 no coins, -10008
     * coins for less than a minute
     */
    static Map<String, Object> avchatCheck(AppServer.Req r) {
        Store.User u = r.user, peer = r.userParam("touid");
        if (peer == null) return fail(MyApi.NO_USER);
        boolean video = r.p("type").equals("2");
        if (peer.chatRule.equals("verified") && !u.verified) {
            return answer(-10009, "请先完成实名认证", null);
        }
        Map<String, Object> refused = refused(u, peer, video);
        if (refused != null) return refused;
        String rtId = "rt_" + u.uid + "_" + System.currentTimeMillis();
        Call call = call(u.uid, peer.uid, video);
        Map<String, Object> poor = poor(r, call, u);
        if (poor != null) return poor;
        r.store.calls.put(rtId, call);
        int price = callPrice(r, u, video);
        Map<String, Object> data = checks(r, rtId, call);
        data.put("price", price);
        data.put("income", price);
        return ok(data);
    }

    /**
     * touid (the caller), type, rt_id -> data ImCheck {rt_id, _mycoin, illegal...}: the user answers the call; the man
     * who pays gets -5 without coins, -10008 with coins for less than a minute
     */
    static Map<String, Object> avchatReceive(AppServer.Req r) {
        Store.User caller = r.userParam("touid");
        if (caller == null) return fail(MyApi.NO_USER);
        Call call = r.store.calls.getOrDefault(r.p("rt_id"), call(caller.uid, r.user.uid, r.p("type").equals("2")));
        Map<String, Object> poor = poor(r, call, r.user);
        if (poor != null) return poor;
        r.store.calls.put(r.p("rt_id"), call);
        return ok(checks(r, r.p("rt_id"), call));
    }

    /**
     * cat (voiceMin, liveMin), touid, rt_id, uuid, nochatting[, chat_from] -> data {_mycoin, _mybean, _mygold}: one
     * more minute of the call, paid by its man at the call's price; -5 when the user is the man and his coins are too
     * few, -10007 when the other is, or when the call is over
     */
    static Map<String, Object> realtimeSpend(AppServer.Req r) {
        Call call = r.store.calls.get(r.p("rt_id"));
        if (call == null) return answer(-10007, "通话已结束", balances(r.user));
        Store.User payer = payer(r.store, call), earner = r.store.user(payer != null && payer.uid == call.caller ? call.callee : call.caller);
        int price = payer == null ? 0 : callPrice(r, payer, call.video);
        if (payer != null && payer.coins < price) {
            return payer == r.user ? answer(-5, "余额不足，通话已结束", balances(r.user)) : answer(-10007, "对方余额不足，通话已结束", balances(r.user));
        }
        if (payer != null) {
            payer.coins -= price;
            pay(payer, earner, price);
        }
        call.minutes++;
        call.cost += price;
        return ok(balances(r.user));
    }

    /**
     * touid, type, rt_id, hangup, chat_from -> data ImCheck {price: what the call cost, _mycoin}, msg for the user: the
     * minutes paid and their coins (the man) or beans (the other); nothing for a call that never began
     */
    static Map<String, Object> avchatCost(AppServer.Req r) {
        Call call = r.store.calls.remove(r.p("rt_id"));
        if (call == null || call.minutes == 0) {
            return answer(1, "通话未接通，未扣费", map("price", 0, "_mycoin", r.user.coins));
        }
        Store.User payer = payer(r.store, call);
        String msg = "本次通话" + call.minutes + "分钟，" + (payer == r.user ? "花费" + call.cost + "能量" : "收到" + call.cost + "蜜友豆");
        return answer(1, msg, map("price", call.cost, "_mycoin", r.user.coins));
    }

    /**
     * rt_id, file_key[, first] -> data {_mycoin...}: an anti-spam picture of the user's peer in the call, kept with the
     * report; 4 when the server finds the peer's video against the rules (Store.User.illegal)
     */
    static Map<String, Object> illegal(AppServer.Req r) {
        Call call = r.store.calls.get(r.p("rt_id"));
        if (call == null) return answer(-10007, "通话已结束", null);
        Store.User peer = r.store.user(call.caller == r.user.uid ? call.callee : call.caller);
        r.store.illegalReports.add(map("uid", r.user.uid, "touid", peer.uid, "rt_id", r.p("rt_id"),
                "file_key", r.p("file_key"), "first", r.p("first")));
        if (peer.illegal) return answer(4, "检测到对方视频违规，通话已挂断", balances(r.user));
        return ok(balances(r.user));
    }

    private static Call call(int caller, int callee, boolean video) {
        Call call = new Call();
        call.caller = caller;
        call.callee = callee;
        call.video = video;
        return call;
    }

    /** The user who pays the call: its man (the caller when both are), none between women. */
    private static Store.User payer(Store st, Call call) {
        Store.User caller = st.user(call.caller), callee = st.user(call.callee);
        if (caller != null && caller.sex != 2) return caller;
        return callee != null && callee.sex != 2 ? callee : null;
    }

    /** When u pays the call: -5 without coins, -10008 with coins for less than a minute; else null. */
    private static Map<String, Object> poor(AppServer.Req r, Call call, Store.User u) {
        if (payer(r.store, call) != u) return null;
        int price = callPrice(r, u, call.video);
        if (price > 0 && u.coins == 0) return answer(-5, "余额不足", null);
        if (u.coins < price) return answer(-10008, "余额不足一分钟通话，请先充值", null);
        return null;
    }

    /** The ImCheck a call's side gets: its rt_id, the user's coins, and the anti-spam checks of a video call (chat.illegal_check). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> checks(AppServer.Req r, String rtId, Call call) {
        Map<String, Object> data = map("rt_id", rtId, "_mycoin", r.user.coins);
        if (call.video && r.store.chat.get("illegal_check") instanceof Map) {
            data.put("illegal", 1);
            data.putAll((Map<String, Object>) r.store.chat.get("illegal_check"));
        }
        return data;
    }

    /** tuid -> data {userinfo}: the user's profile and follow, 1 when the asking user follows him */
    static Map<String, Object> userTips(AppServer.Req r) {
        Store.User u = r.userParam("tuid");
        if (u == null) return fail(MyApi.NO_USER);
        Map<String, Object> info = MyApi.profile(r, u);
        info.put("follow", r.user.follows.contains(u.uid) ? 1 : 0);
        return ok(map("userinfo", info));
    }

    /** the answer of a peer's sweet or video rule, null when it lets the user through */
    private static Map<String, Object> refused(Store.User u, Store.User peer, boolean videoChecked) {
        if (peer.chatRule.equals("sweet") && sweetLevel(u, peer) == 0) {
            return answer(12, "成为TA的蜜友后才能和TA聊天", null);
        }
        if (peer.chatRule.equals("video") && videoChecked && u.approve != 1) {
            return answer(-10015, "TA只和通过视频认证的用户聊天，去完成视频认证吧", null);
        }
        return null;
    }

    static int sweetLevel(Store.User u, Store.User peer) {
        return Math.min(SettingsApi.MAX_SWEET_LEVEL, u.intimacy.getOrDefault(peer.uid, 0) / SettingsApi.SWEET_EXP);
    }

    /** what a minute of a call (video or voice) costs the user: call_price's, nothing for a woman */
    static int callPrice(AppServer.Req r, Store.User caller, boolean video) {
        Map<?, ?> prices = (Map<?, ?>) r.store.chat.getOrDefault("call_price", new LinkedHashMap<>());
        return caller.sex == 2 ? 0 : Store.num(prices.get(video ? "live" : "voice"), 0);
    }

    private static int msgPrice(AppServer.Req r, Store.User u, Store.User peer) {
        return u.sex == 2 || sweetLevel(u, peer) >= FREE_LEVEL ? 0 : Store.num(r.store.chat.get("msg_price"), 0);
    }

    /** value coins paid by u: the peer's beans and the intimacy of both grow by it */
    private static void pay(Store.User u, Store.User peer, int value) {
        peer.beans += value;
        u.intimacy.merge(peer.uid, value, Integer::sum);
        peer.intimacy.merge(u.uid, value, Integer::sum);
    }

    private static Map<String, Object> balances(Store.User u) {
        return map("_mycoin", u.coins, "_mybean", u.beans, "_mygold", u.gold);
    }

    static Map<?, ?> giftOf(Store st, int giftId) {
        return Store.byKey(st.gifts, "id", "" + giftId);
    }

    static String giftName(Store st, int giftId) {
        Map<?, ?> g = giftOf(st, giftId);
        return g == null ? "" : Store.str(g.get("name"));
    }

    private static Map<String, Object> gift(AppServer.Req r, Map<?, ?> g) {
        return map("giftid", Store.str(g.get("id")), "name", g.get("name"), "price", g.get("price"),
                "giftUrl", r.url("/images/gift_" + g.get("id") + ".png"));
    }
}
