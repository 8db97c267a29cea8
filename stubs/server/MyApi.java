/* Part of the stand-in for the app's own server (see AppServer): the My tab, profiles, follow, report, remark, wallet records and room admins. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: ToUserRoomInfoResponse, UserTopRankResponse, TaskGetAllResponse, MyCashResponse,
 * RecordDetailsResponse, GetAuthInfoResponse, LiveManageResponse, LiveChatResponse, ReportResponse.
 * Friends follow each other. A room's admins and banned chatters are managed by its host only.
 */
final class MyApi {
    /** Wallet records and the chat list come 10 a page (the screens take a shorter page as the last). */
    static final int PAGE_SIZE = 10;
    static final int MAX_ADMINS = 5;
    static final String NO_USER = "用户不存在";
    static final String NOT_HOST = "你不是该直播间的主播";
    static final String[] LIGHTS = {"boy_make", "invite", "wallet", "make", "autosayhi"};

    private MyApi() {
    }

    static void register() {
        route("/account/userinfo", REQUIRED, r -> ok(profile(r, r.user)));
        route("/v1-1/user/space", REQUIRED, MyApi::space);
        route("/user/space", REQUIRED, MyApi::space);
        route("/rank/user_top1_rank", REQUIRED, MyApi::topRank);
        route("/live/fans/follow", REQUIRED, MyApi::follow);
        route("/task/light_v2", REQUIRED, MyApi::lights);
        route("/user/mycash", REQUIRED, MyApi::myCash);
        route("/user/wallet_record", REQUIRED, MyApi::walletRecord);
        route("/user/totalcash", REQUIRED, r -> ok(r.user.cash));
        route("/live/approve/get", REQUIRED, MyApi::approve);
        route("/user/reportCfg", REQUIRED, r -> ok(map("list", r.store.reportReasons)));
        route("/user/add_report", REQUIRED, MyApi::addReport);
        route("/social/friend/remark", REQUIRED, MyApi::remark);
        route("/live/admin/get", REQUIRED, MyApi::admins);
        route("/live/admin/remove", REQUIRED, MyApi::removeAdmin);
        route("/live/chat/getList", REQUIRED, MyApi::banned);
        route("/live/chat/unbanChat", REQUIRED, MyApi::unban);
    }

    /** The user's profile (ToUserRoom): the edits EditApi keeps, counts, balances, levels, verifications, honor. */
    static Map<String, Object> profile(AppServer.Req r, Store.User u) {
        Map<String, Object> m = EditApi.profile(r, u);
        int fans = r.store.fans(u).size();
        int friends = r.store.friends(u).size();
        m.put("uid", u.uid);
        m.put("sex", u.sex);
        m.put("age", u.age);
        m.put("numid", u.numid);
        m.put("nickname", u.nickname);
        m.put("appface", r.url(u.appface));
        m.put("bindphone", u.phone.isEmpty() ? 0 : 1);
        m.put("appuser", u.phone);
        m.put("isMaster", r.store.rooms.containsKey(u.uid) ? 1 : 0);
        m.put("friendCount", friends);
        m.put("followCount", u.follows.size());
        m.put("fansCount", fans);
        m.put("charmLevel", u.level);
        m.put("wealthLevel", u.level);
        m.put("coin", u.coins);
        m.put("gold", u.gold);
        m.put("bean", u.beans);
        m.put("isVerfy", u.approve == 1 ? 1 : 0);
        m.put("verfy_video", u.approve == 1 ? r.url(u.approveVideo) : "");
        m.put("zhima", zhima(u));
        m.put("honor", u.honor);
        return m;
    }

    private static String zhima(Store.User u) {
        return u.zhima.isEmpty() ? "未认证" : u.zhima;
    }

    /** touid -> the profile as the asking user sees it: also follow, isFriend, myVerfy, myZhima */
    static Map<String, Object> space(AppServer.Req r) {
        Store.User u = r.userParam("touid");
        if (u == null) return fail(NO_USER);
        Map<String, Object> m = profile(r, u);
        boolean follow = r.user.follows.contains(u.uid);
        m.put("follow", follow ? 1 : 0);
        m.put("isFriend", follow && u.follows.contains(r.user.uid) ? 1 : 0);
        m.put("isFeed", SweetCircleApi.count(r.store, r.user, u.uid));
        m.put("myVerfy", r.user.approve == 1 ? 1 : 0);
        m.put("myZhima", zhima(r.user));
        return ok(m);
    }

    /** tuid -> data {weekList [{uid, nickname, appface}]}: who gave most in the user's room, at most 3 */
    static Map<String, Object> topRank(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("tuid"));
        List<Object> list = new ArrayList<>();
        if (room != null) {
            List<Map.Entry<Integer, Integer>> scores = new ArrayList<>(room.scores.entrySet());
            scores.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed());
            for (Map.Entry<Integer, Integer> e : scores.subList(0, Math.min(3, scores.size()))) {
                list.add(r.brief(r.store.user(e.getKey())));
            }
        }
        return ok(map("weekList", list));
    }

    /** follow_uid -> data null: the user now follows him */
    static Map<String, Object> follow(AppServer.Req r) {
        Store.User u = r.userParam("follow_uid");
        if (u == null) return fail(NO_USER);
        if (u == r.user) return fail("不能关注自己");
        r.store.follow(r.user, u.uid, true);
        return ok(null, "关注成功");
    }

    /** -> data {boy_make, invite, wallet, make, autosayhi}: each {type}, 0 without a red dot */
    static Map<String, Object> lights(AppServer.Req r) {
        Map<String, Object> m = map();
        for (String key : LIGHTS) m.put(key, map("type", Store.num(r.user.lights.get(key), 0)));
        return ok(m);
    }

    /** -> data MyCash: today's, yesterday's and this month's income (beans and gold) and, with yuan 1, its yuan */
    static Map<String, Object> myCash(AppServer.Req r) {
        LocalDate today = LocalDate.now(AppServer.ZONE);
        int[] bean = new int[3], gold = new int[3];
        for (Object o : r.user.cash) {
            Map<?, ?> day = (Map<?, ?>) o;
            LocalDate ymd = LocalDate.parse(Store.str(day.get("ymd")));
            int i = ymd.equals(today) ? 0 : ymd.equals(today.minusDays(1)) ? 1 : -1;
            for (int k : new int[]{i, ymd.withDayOfMonth(1).equals(today.withDayOfMonth(1)) ? 2 : -1}) {
                if (k < 0) continue;
                bean[k] += Store.num(day.get("bean"), 0);
                gold[k] += Store.num(day.get("gold"), 0);
            }
        }
        int rate = r.store.rate;
        return ok(map("yuan", r.user.yuan,
                "today", (bean[0] + gold[0]) / rate, "yesterday", (bean[1] + gold[1]) / rate, "month", (bean[2] + gold[2]) / rate,
                "today_gold", gold[0], "yesterday_gold", gold[1], "month_gold", gold[2],
                "today_bean", bean[0], "yesterday_bean", bean[1], "month_bean", bean[2]));
    }

    /** type all|get|cost|pay, page -> data [{msg, timeline, coin, coin_type}]: that page, newest first */
    static Map<String, Object> walletRecord(AppServer.Req r) {
        String type = r.p("type");
        List<Object> all = new ArrayList<>();
        for (Object o : r.user.walletRecords) {
            Map<?, ?> rec = (Map<?, ?>) o;
            int coin = Store.num(rec.get("coin"), 0);
            if (type.equals("all") || type.equals("get") && coin > 0 || type.equals("cost") && coin < 0
                    || type.equals("pay") && Boolean.TRUE.equals(rec.get("pay"))) {
                all.add(rec);
            }
        }
        return ok(r.page(all, PAGE_SIZE));
    }

    /** -> data {state, img_url, video_url, deny_reason, demo_img_url, demo_video_url}: the video verification */
    static Map<String, Object> approve(AppServer.Req r) {
        Store.User u = r.user;
        return ok(map("state", u.approve, "img_url", r.url(u.approveImg), "video_url", r.url(u.approveVideo),
                "deny_reason", u.denyReason, "demo_img_url", r.url("/images/approve_demo.png"), "demo_video_url", r.url("/videos/approve_demo.mp4")));
    }

    /** rid, touid, is_black (1: also block him) -> data null */
    static Map<String, Object> addReport(AppServer.Req r) {
        Store.User u = r.userParam("touid");
        if (u == null) return fail(NO_USER);
        if (Store.byKey(r.store.reportReasons, "rid", r.p("rid")) == null) return fail("请选择举报理由");
        r.user.reports.add(map("rid", r.p("rid"), "touid", u.uid));
        if (r.p("is_black").equals("1")) r.user.blocks.add(u.uid);
        return ok(null, "举报成功");
    }

    /** tuid, remarkname ("" clears it) -> data null */
    static Map<String, Object> remark(AppServer.Req r) {
        Store.User u = r.userParam("tuid");
        if (u == null) return fail(NO_USER);
        if (r.p("remarkname").length() > 8) return fail("备注名最多8个字");
        if (r.p("remarkname").isEmpty()) r.user.remarks.remove(u.uid);
        else r.user.remarks.put(u.uid, r.p("remarkname"));
        return ok(null, "保存成功");
    }

    /** The asking user's own room, named by roomid; null when it is not his. */
    private static Store.Room ownRoom(AppServer.Req r) {
        Store.Room room = r.store.room(r.p("roomid"));
        return room != null && room.anchorUid == r.user.uid ? room : null;
    }

    private static Map<String, Object> member(AppServer.Req r, int uid, int mystery) {
        Store.User u = r.store.user(uid);
        return map("uid", uid, "nickname", u == null ? "" : u.nickname, "appface", u == null ? "" : r.url(u.appface), "mystery", mystery);
    }

    /** roomid -> data {list [{uid, nickname, appface, mystery}], used, max}: the room's admins */
    static Map<String, Object> admins(AppServer.Req r) {
        Store.Room room = ownRoom(r);
        if (room == null) return fail(NOT_HOST);
        List<Object> list = new ArrayList<>();
        for (String uid : room.admins) list.add(member(r, Store.num(uid, 0), 0));
        return ok(map("list", list, "used", list.size(), "max", MAX_ADMINS));
    }

    /** target_uid, roomid -> data null: he is no admin of the room any more */
    static Map<String, Object> removeAdmin(AppServer.Req r) {
        Store.Room room = ownRoom(r);
        if (room == null) return fail(NOT_HOST);
        if (!room.admins.remove(r.p("target_uid"))) return fail("该用户不是管理员");
        return ok(null, "操作成功");
    }

    /** roomid, page -> data {list [{uid, nickname, appface, mystery}]}: that page of the banned chatters */
    static Map<String, Object> banned(AppServer.Req r) {
        Store.Room room = ownRoom(r);
        if (room == null) return fail(NOT_HOST);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : room.banned.entrySet()) list.add(member(r, e.getKey(), e.getValue()));
        return ok(map("list", r.page(list, PAGE_SIZE)));
    }

    /** tuid, roomid, mystery -> data null: he may chat again */
    static Map<String, Object> unban(AppServer.Req r) {
        Store.Room room = ownRoom(r);
        if (room == null) return fail(NOT_HOST);
        if (room.banned.remove(Store.num(r.p("tuid"), 0)) == null) return fail("该用户未被禁言");
        return ok(null, "操作成功");
    }
}
