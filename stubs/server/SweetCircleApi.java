/* Part of the stand-in for the app's own server (see AppServer): the sweet circle (moments) and the gifts received and sent. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.answer;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: UploadFileResponse, SweetCircleListResponse, SweetCircleDetailResponse, SweetCircleMsgResponse,
 * IMSendGiftNewResponse, MyGiftResponse. A moment with visible 1 is seen by its poster only; a viewer
 * does not see the moments of the users he blocked (/feed/users/black). Publishing needs the real-name
 * check. A gift to a moment costs the sender price x count in coins (nothing from his bag) and gives the
 * poster as many beans.
 * Comments are private messages (the chat's /social/im/send_kf), so the server keeps none of their text.
 */
final class SweetCircleApi {
    static final int PAGE_SIZE = 10;
    static final int GIFT_PAGE_SIZE = 20;
    /** The comment lines a moment carries in a list (the rest come with /feed/dynamic/detail). */
    static final int LIST_LINES = 3;
    static final String NO_MOMENT = "动态不存在";

    /** A moment; lines are its gift (and starting-data comment) lines: {type, uid, content | giftid, giftname, giftnum}. */
    static final class Moment {
        int id, uid, visible, tjflg, views;
        String type = "pic", content = "", video = "";
        List<String> imgs = new ArrayList<>();
        long time;
        /** uid -> when he liked it */
        final Map<Integer, Long> likes = new LinkedHashMap<>();
        final List<Map<String, Object>> lines = new ArrayList<>();
    }

    /** The sweet circle's state, kept in Store.sweet. */
    static final class State {
        final List<Moment> moments = new ArrayList<>();
        int lastId;
        /** uid -> the posters whose moments he does not want to see */
        final Map<Integer, Set<Integer>> blocked = new HashMap<>();
        /** uid -> when he last read his likes (/feed/social/zanlist) */
        final Map<Integer, Long> likesRead = new HashMap<>();
        /** gifts given: {from, to, giftid, giftname, giftnum, time}, oldest first */
        final List<Map<String, Object>> gifts = new ArrayList<>();
    }

    private SweetCircleApi() {
    }

    static void register() {
        route("/image/index", REQUIRED, SweetCircleApi::upload);
        route("/feed/dynamic/add", REQUIRED, SweetCircleApi::add);
        route("/feed/dynamic/list", REQUIRED, SweetCircleApi::feed);
        route("/feed/dynamic/fuserlist", REQUIRED, SweetCircleApi::userList);
        route("/feed/dynamic/detail", REQUIRED, SweetCircleApi::detail);
        route("/feed/dynamic/delete", REQUIRED, SweetCircleApi::delete);
        route("/feed/dynamic/report", REQUIRED, SweetCircleApi::report);
        route("/feed/social/zan", REQUIRED, r -> like(r, true));
        route("/feed/social/unzan", REQUIRED, r -> like(r, false));
        route("/feed/social/zanlist", REQUIRED, SweetCircleApi::likes);
        route("/feed/social/sendgift", REQUIRED, SweetCircleApi::sendGift);
        route("/feed/users/black", REQUIRED, SweetCircleApi::block);
        route("/account/charge_gift", REQUIRED, SweetCircleApi::chargeGift);
    }

    /** The data file's "moments": [{uid, type, content, imgs, video, visible, tjflg, minutes_ago, likes [uid], lines [{type, uid, content | giftid, giftnum}]}] */
    @SuppressWarnings("unchecked")
    static void load(Store s, List<Object> moments) {
        for (Object o : moments) {
            Map<String, Object> m = (Map<String, Object>) o;
            Moment d = new Moment();
            d.id = ++s.sweet.lastId;
            d.uid = Store.num(m.get("uid"), 0);
            d.type = Store.str(m.get("type"));
            d.content = Store.str(m.get("content"));
            d.video = Store.str(m.get("video"));
            d.visible = Store.num(m.get("visible"), 0);
            d.tjflg = Store.num(m.get("tjflg"), 0);
            d.time = System.currentTimeMillis() - Store.num(m.get("minutes_ago"), 0) * 60000L;
            for (Object img : Store.list(m.get("imgs"))) d.imgs.add(Store.str(img));
            for (Object uid : Store.list(m.get("likes"))) d.likes.put(Store.num(uid, 0), d.time);
            for (Object line : Store.list(m.get("lines"))) {
                Map<String, Object> l = new LinkedHashMap<>((Map<String, Object>) line);
                if (l.containsKey("giftid")) l.put("giftname", ChatApi.giftName(s, Store.num(l.get("giftid"), 0)));
                d.lines.add(l);
            }
            s.sweet.moments.add(d);
        }
    }

    /** The number of moments of uid that viewer may see (a profile's isFeed). */
    static int count(Store s, Store.User viewer, int uid) {
        int n = 0;
        for (Moment d : s.sweet.moments) if (d.uid == uid && visible(s, viewer, d)) n++;
        return n;
    }

    /** multipart file "file" (type pic / video) -> data: the path the file is served under */
    static Map<String, Object> upload(AppServer.Req r) {
        String path = r.saveFile("file");
        return path == null ? fail("请选择文件") : ok(path);
    }

    /** type pic (imgs: paths joined by '|') or video (video), content, visible, recom (not kept) -> data: the new moment */
    static Map<String, Object> add(AppServer.Req r) {
        Store.User u = r.user;
        if (!u.verified) {
            return u.realnameReview ? answer(-10050, "你的实名认证正在审核中", null) : answer(-10009, "请先完成实名认证", null);
        }
        String video = r.p("type").equals("video") ? r.p("video") : "";
        List<String> imgs = new ArrayList<>();
        if (video.isEmpty()) {
            for (String img : r.p("imgs").split("\\|")) if (!img.isEmpty()) imgs.add(img);
        }
        if (r.p("content").isEmpty() || (imgs.isEmpty() && video.isEmpty())) return fail("文字或图片不能为空");
        Moment d = post(r.store, u.uid, r.p("content"), imgs, video);
        d.visible = Store.num(r.p("visible"), 0);
        return ok(view(r, d, false), "发布成功");
    }

    /** A new moment of uid: images, or a video when video is not empty. */
    static Moment post(Store s, int uid, String content, List<String> imgs, String video) {
        Moment d = new Moment();
        d.id = ++s.sweet.lastId;
        d.uid = uid;
        d.type = video.isEmpty() ? "pic" : "video";
        d.content = content;
        d.imgs = imgs;
        d.video = video;
        d.time = System.currentTimeMillis();
        s.sweet.moments.add(d);
        return d;
    }

    /** page -> data {list, islast, love {appface, isnew, num} of the likes not read yet (page 1, null when none)} */
    static Map<String, Object> feed(AppServer.Req r) {
        Map<String, Object> data = page(r, 0);
        if (Store.num(r.p("page"), 1) <= 1) {
            long read = r.store.sweet.likesRead.getOrDefault(r.user.uid, 0L);
            int num = 0;
            long last = 0;
            String appface = "";
            for (Moment d : r.store.sweet.moments) {
                if (d.uid != r.user.uid) continue;
                for (Map.Entry<Integer, Long> like : d.likes.entrySet()) {
                    if (like.getValue() <= read) continue;
                    num++;
                    if (like.getValue() >= last) {
                        last = like.getValue();
                        Store.User liker = r.store.user(like.getKey());
                        appface = liker == null ? "" : r.url(liker.appface);
                    }
                }
            }
            data.put("love", num == 0 ? null : map("appface", appface, "isnew", 1, "num", num));
        }
        return ok(data);
    }

    /** page, tuid -> data {list, islast}: tuid's moments */
    static Map<String, Object> userList(AppServer.Req r) {
        Store.User t = r.userParam("tuid");
        if (t == null) return fail(MyApi.NO_USER);
        return ok(page(r, t.uid));
    }

    /** dynamic_id -> data: the moment with all its lines; a view by another user counts */
    static Map<String, Object> detail(AppServer.Req r) {
        Moment d = moment(r);
        if (d == null) return fail(NO_MOMENT);
        if (d.uid != r.user.uid) d.views++;
        return ok(view(r, d, true));
    }

    static Map<String, Object> delete(AppServer.Req r) {
        Moment d = moment(r);
        if (d == null) return fail(NO_MOMENT);
        if (d.uid != r.user.uid) return fail("只能删除自己的动态");
        r.store.sweet.moments.remove(d);
        return ok(null, "删除成功");
    }

    /** dynamic_id, reason (not kept) */
    static Map<String, Object> report(AppServer.Req r) {
        Moment d = moment(r);
        if (d == null) return fail(NO_MOMENT);
        if (r.p("reason").isEmpty()) return fail("请选择举报原因");
        return ok(null, "举报成功，我们会尽快处理");
    }

    static Map<String, Object> like(AppServer.Req r, boolean on) {
        Moment d = moment(r);
        if (d == null) return fail(NO_MOMENT);
        if (d.uid == r.user.uid) return fail("不支持对自己点赞");
        if (on == d.likes.containsKey(r.user.uid)) return fail(on ? "已经赞过了" : "还没有赞过");
        if (on) d.likes.put(r.user.uid, System.currentTimeMillis());
        else d.likes.remove(r.user.uid);
        return ok(null, on ? "点赞成功" : "已取消");
    }

    /** -> data [{uid, uname, appface, dynamic_id, time}]: the likes of the user's moments, newest first; they count as read */
    static Map<String, Object> likes(AppServer.Req r) {
        List<Object[]> all = new ArrayList<>();
        for (Moment d : r.store.sweet.moments) {
            if (d.uid != r.user.uid) continue;
            for (Map.Entry<Integer, Long> like : d.likes.entrySet()) all.add(new Object[]{like.getValue(), like.getKey(), d.id});
        }
        all.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] like : all) {
            Store.User liker = r.store.user((Integer) like[1]);
            if (liker == null) continue;
            list.add(map("uid", "" + liker.uid, "uname", liker.nickname, "appface", r.url(liker.appface),
                    "dynamic_id", "" + like[2], "time", time((Long) like[0])));
        }
        r.store.sweet.likesRead.put(r.user.uid, System.currentTimeMillis());
        return ok(list);
    }

    /** dynamic_id, giftid, giftnum[, from=bag] -> data {_mycoin}; -5 too few coins, -21 a noble's gift for one who is not */
    static Map<String, Object> sendGift(AppServer.Req r) {
        Moment d = moment(r);
        if (d == null) return fail(NO_MOMENT);
        Store.User u = r.user;
        if (d.uid == u.uid) return fail("不支持对自己送礼");
        int giftId = Store.num(r.p("giftid"), 0), num = Store.num(r.p("giftnum"), 0);
        Map<?, ?> gift = ChatApi.giftOf(r.store, giftId);
        if (gift == null || num <= 0) return fail("礼物不存在");
        Map<String, Object> refused = ChatApi.payGift(r, u, gift, giftId, num);
        if (refused != null) return refused;
        r.store.user(d.uid).beans += Store.num(gift.get("price"), 0) * num;
        d.lines.add(map("type", "gift", "uid", u.uid, "giftid", giftId, "giftname", gift.get("name"), "giftnum", num));
        given(r.store, u.uid, d.uid, giftId, num);
        return ok(map("_mycoin", u.coins), "赠送成功");
    }

    /** Keeps a gift given (in the sweet circle, a chat or a room), for /account/charge_gift and the ranking lists. */
    static void given(Store s, int from, int to, int giftId, int num) {
        s.sweet.gifts.add(map("from", from, "to", to, "giftid", giftId, "giftname", ChatApi.giftName(s, giftId), "giftnum", num,
                "time", System.currentTimeMillis()));
    }

    /** tuid: the user sees none of tuid's moments any more */
    static Map<String, Object> block(AppServer.Req r) {
        Store.User t = r.userParam("tuid");
        if (t == null) return fail(MyApi.NO_USER);
        if (t == r.user) return fail("不能屏蔽自己");
        r.store.sweet.blocked.computeIfAbsent(r.user.uid, k -> new HashSet<>()).add(t.uid);
        return ok(null, "以后不会再看到TA的动态");
    }

    /** page, type 1 received / 2 sent -> data [{uid, nickname, appface (the other user), giftid, giftname, giftnum, time}], newest first */
    static Map<String, Object> chargeGift(AppServer.Req r) {
        boolean received = Store.num(r.p("type"), 1) == 1;
        List<Object> all = new ArrayList<>();
        List<Map<String, Object>> gifts = r.store.sweet.gifts;
        for (int i = gifts.size() - 1; i >= 0; i--) {
            Map<String, Object> g = gifts.get(i);
            if ((int) g.get(received ? "to" : "from") != r.user.uid) continue;
            Store.User other = r.store.user((int) g.get(received ? "from" : "to"));
            all.add(r.brief(other, "giftid", g.get("giftid"), "giftname", g.get("giftname"), "giftnum", g.get("giftnum"),
                    "time", time((long) g.get("time"))));
        }
        return ok(r.page(all, GIFT_PAGE_SIZE));
    }

    // ---- helpers

    /** One page of the moments the user may see, newest first: all (uid 0) or uid's. */
    private static Map<String, Object> page(AppServer.Req r, int uid) {
        List<Moment> all = new ArrayList<>();
        for (int i = r.store.sweet.moments.size() - 1; i >= 0; i--) {
            Moment d = r.store.sweet.moments.get(i);
            if ((uid == 0 || d.uid == uid) && visible(r.store, r.user, d)) all.add(d);
        }
        List<Object> list = new ArrayList<>();
        for (Moment d : r.page(all, PAGE_SIZE)) list.add(view(r, d, false));
        return map("list", list, "islast", r.pageStart(PAGE_SIZE) + PAGE_SIZE >= all.size() ? 1 : 0);
    }

    private static boolean visible(Store s, Store.User viewer, Moment d) {
        if (d.uid == viewer.uid) return true;
        return d.visible == 0 && !s.sweet.blocked.getOrDefault(viewer.uid, new HashSet<>()).contains(d.uid);
    }

    private static Moment moment(AppServer.Req r) {
        int id = Store.num(r.p("dynamic_id"), 0);
        for (Moment d : r.store.sweet.moments) if (d.id == id && visible(r.store, r.user, d)) return d;
        return null;
    }

    /** The moment as SweetCircleDynamic reads it; all lines, or the last LIST_LINES with commentsflg 1 when there are more. */
    private static Map<String, Object> view(AppServer.Req r, Moment d, boolean allLines) {
        Store.User poster = r.store.user(d.uid);
        Store.Room room = r.store.room(d.uid);
        List<Object> imgs = new ArrayList<>();
        for (String img : d.imgs) imgs.add(map("url", r.url(img), "url2", r.url(img), "width", 0, "height", 0));
        List<Map<String, Object>> lines = d.lines;
        if (!allLines && lines.size() > LIST_LINES) lines = lines.subList(lines.size() - LIST_LINES, lines.size());
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> line : lines) {
            Map<String, Object> c = new LinkedHashMap<>(line);
            Store.User writer = r.store.user(Store.num(line.get("uid"), 0));
            c.put("uid", "" + line.get("uid"));
            c.put("uname", writer == null ? "" : writer.nickname);
            if (c.containsKey("giftid")) {
                c.put("giftid", "" + line.get("giftid"));
                c.put("giftnum", "" + line.get("giftnum"));
            }
            comments.add(c);
        }
        return map(
                "dynamic_id", "" + d.id,
                "uid", "" + d.uid,
                "uname", poster.nickname,
                "appface", r.url(poster.appface),
                "sex", poster.sex,
                "level", poster.level,
                "tjflg", d.tjflg,
                "visible", d.visible,
                "viewnum", d.views,
                "zannum", d.likes.size(),
                "zanflg", d.likes.containsKey(r.user.uid) ? 1 : 0,
                "liveflg", room != null && room.live ? 1 : 0,
                "onlineflg", poster.token != null ? 1 : 0,
                "noticeflg", r.user.follows.contains(d.uid) ? 1 : 0,
                "time", time(d.time),
                "content", d.content,
                "type", d.type,
                "imgs", imgs,
                "video", d.video.isEmpty() ? null : map("url", r.url(d.video), "post", r.baseUrl() + AppServer.IMAGES + "video_" + d.id + ".png", "width", 0, "height", 0),
                "comments", comments,
                "commentsflg", lines.size() < d.lines.size() ? 1 : 0);
    }

    private static String time(long ms) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(ms));
    }
}
