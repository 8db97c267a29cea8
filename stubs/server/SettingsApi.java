/* Part of the stand-in for the app's own server (see AppServer): settings, switches, block list, records, levels and greetings. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: HttpBaseResponse, PushLiveListResponse, BlackListResponse, RechargeDetailResponse,
 * PresentDetailResponse, CheckUpdateResponse, AutoReplyResponse, StudyCenterResponse,
 * StudyFriendsResponse. Each user's switches, blocks, replies and records live on Store.User.
 */
final class SettingsApi {

    static final int PAGE_SIZE = 10;
    /** Exp of one wealth or charm level, and the top level. */
    static final int LEVEL_EXP = 1000, MAX_LEVEL = 20;
    /** Intimacy of one sweet level, and the top sweet level. */
    static final int SWEET_EXP = 100, MAX_SWEET_LEVEL = 10;
    /** The switches only nobles may set (invisible, mysterious), and the answer for others. */
    static final int NOBLE_INVISIBLE = 15, NOBLE_MYSTERIOUS = 16, NOT_NOBLE = 23;
    /** A greeting needs a verified user. */
    static final int NOT_VERIFIED = -10015;
    static final int MAX_REPLIES = 1;

    private SettingsApi() {
    }

    static void register() {
        route("/pushsetting/set", REQUIRED, SettingsApi::pushSet);
        route("/pushsetting/livePushList", REQUIRED, SettingsApi::livePushList);
        route("/user/list_black", REQUIRED, SettingsApi::listBlack);
        route("/user/remove_black", REQUIRED, SettingsApi::removeBlack);
        route("/account/paydata_list", REQUIRED, r -> page(r, r.user.payRecords));
        route("/account/convert_list", REQUIRED, r -> page(r, r.user.convertRecords));
        route("/account/bind_phone", REQUIRED, SettingsApi::bindPhone);
        route("/user/log_off", REQUIRED, SettingsApi::logOff);
        route("/invite/regByInvitePhone", REQUIRED, SettingsApi::invite);
        route("/check/update_version", REQUIRED, SettingsApi::updateVersion);
        route("/social/autoreply/get", REQUIRED, r -> ok(r.user.replies));
        route("/social/autoreply/add", REQUIRED, SettingsApi::addReply);
        route("/social/autoreply/del", REQUIRED, SettingsApi::delReply);
        route("/user/school_center_v2", REQUIRED, SettingsApi::schoolCenter);
        route("/v1-1/match/sweet_friend", REQUIRED, SettingsApi::sweetFriends);
    }

    /** type, status (0 on, 1 off) -> data null; the noble switches answer 23 for a user who is no noble */
    static Map<String, Object> pushSet(AppServer.Req r) {
        int type = Store.num(r.p("type"), -1);
        int status = Store.num(r.p("status"), -1);
        if (type < 0 || (status != 0 && status != 1)) return fail("参数错误");
        if ((type == NOBLE_INVISIBLE || type == NOBLE_MYSTERIOUS) && !r.user.noble) {
            return AppServer.answer(NOT_NOBLE, "开通贵族后才能使用该功能", null);
        }
        r.user.pushSettings.put(type, status);
        return ok(null, "设置成功");
    }

    /** -> data {list [{uid, nickname, appface}]}: the hosts of rooms the user follows */
    static Map<String, Object> livePushList(AppServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Room room : r.store.rooms.values()) {
            if (r.user.follows.contains(room.anchorUid)) list.add(r.brief(r.store.user(room.anchorUid)));
        }
        return ok(map("list", list));
    }

    /** -> data {blacklist [{uid, nickname, appface}]} */
    static Map<String, Object> listBlack(AppServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (int uid : r.user.blocks) {
            Store.User b = r.store.user(uid);
            if (b != null) list.add(r.brief(b));
        }
        return ok(map("blacklist", list));
    }

    /** touid -> data null */
    static Map<String, Object> removeBlack(AppServer.Req r) {
        if (!r.user.blocks.remove(Store.num(r.p("touid"), 0))) return fail("该用户不在黑名单中");
        return ok(null, "操作成功");
    }

    /** page (from 1) -> data {list}: that page of the records, newest first as kept; past the end an empty list */
    static Map<String, Object> page(AppServer.Req r, List<Object> records) {
        return ok(map("list", r.page(records, PAGE_SIZE)));
    }

    /** phone, code (sent with code_type 3) -> data null; the phone becomes the user's account */
    static Map<String, Object> bindPhone(AppServer.Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        Store.User owner = r.store.byPhone(phone);
        if (owner != null && owner != r.user) return fail("该手机号已绑定其他账号");
        String err = r.store.checkCode(phone, r.p("code"));
        if (err != null) return fail(err);
        r.user.phone = phone;
        return ok(null, "绑定成功");
    }

    /** -> data null; the account and its session are gone (its phone may register anew) */
    static Map<String, Object> logOff(AppServer.Req r) {
        r.store.users.remove(r.user.uid);
        AppServer.log("account deleted uid=" + r.user.uid);
        return ok(null, "账号已注销");
    }

    /** phone -> data null; the inviter is a registered user other than oneself, given once */
    static Map<String, Object> invite(AppServer.Req r) {
        if (r.user.inviterUid != 0) return fail("你已填写过邀请人");
        Store.User inviter = r.store.byPhone(r.p("phone"));
        if (inviter == null) return fail("该手机号未注册");
        if (inviter == r.user) return fail("不能填写自己的手机号");
        r.user.inviterUid = inviter.uid;
        return ok(null, "填写成功");
    }

    /** channel, version_code -> data {updateType, newestVersion, updateMessage, updateUrl}; type 0 when the app is current */
    static Map<String, Object> updateVersion(AppServer.Req r) {
        Map<String, Object> u = r.store.update;
        if (u == null) return ok(map("updateType", 0));
        boolean newer = Store.num(u.get("version_code"), 0) > Store.num(r.p("version_code"), 0);
        return ok(map("updateType", newer ? Store.num(u.get("type"), 2) : 0,
                "newestVersion", Store.str(u.get("version")),
                "updateMessage", Store.str(u.get("message")),
                "updateUrl", r.url(Store.str(u.get("url")))));
    }

    /** type 1: msg (text); type 2: file part msg (wav), duration (ms) -> data null; a new reply waits for review (state 0) */
    static Map<String, Object> addReply(AppServer.Req r) {
        Store.User u = r.user;
        if (!u.verified) return AppServer.answer(NOT_VERIFIED, "完成视频认证后才能设置打招呼", null);
        if (u.replies.size() >= MAX_REPLIES) return fail("最多添加1条哦~");
        int type = Store.num(r.p("type"), 0);
        String msg;
        long duration = 0;
        if (type == 1) {
            msg = r.p("msg");
            if (msg.isEmpty()) return fail("请输入内容");
        } else if (type == 2) {
            msg = r.saveFile("msg");
            if (msg == null) return fail("录音失败");
            msg = r.url(msg);
            duration = Store.num(r.p("duration"), 0);
        } else {
            return fail("参数错误");
        }
        u.replies.add(map("id", ++r.store.replyIds, "type", type, "msg", msg, "duration", duration, "state", 0));
        return ok(null, "添加成功");
    }

    /** id -> data null */
    static Map<String, Object> delReply(AppServer.Req r) {
        for (Iterator<Map<String, Object>> it = r.user.replies.iterator(); it.hasNext(); ) {
            if (Store.str(it.next().get("id")).equals(r.p("id"))) {
                it.remove();
                return ok(null, "删除成功");
            }
        }
        return fail("打招呼不存在");
    }

    /** -> data StudyCenterData: this half-month's wealth and charm levels from the user's exp, last period's, the top levels */
    static Map<String, Object> schoolCenter(AppServer.Req r) {
        Store.User u = r.user;
        int wealth = Math.min(MAX_LEVEL, u.wealthExp / LEVEL_EXP);
        int charm = Math.min(MAX_LEVEL, u.charmExp / LEVEL_EXP);
        return ok(map(
                "currWealthLevel", wealth, "lastWealthLevel", u.lastWealthLevel, "maxWealthLevel", MAX_LEVEL,
                "nextWealthNeedExp", (wealth + 1) * LEVEL_EXP - u.wealthExp,
                "wealthPercent", (u.wealthExp % LEVEL_EXP) * 100f / LEVEL_EXP,
                "currCharmLevel", charm, "lastCharmLevel", u.lastCharmLevel, "maxCharmLevel", MAX_LEVEL,
                "nextCharmNeedExp", (charm + 1) * LEVEL_EXP - u.charmExp,
                "charmPercent", (u.charmExp % LEVEL_EXP) * 100 / LEVEL_EXP,
                "maxSweetLevel", MAX_SWEET_LEVEL,
                "nickname", u.nickname, "appface", r.url(u.appface)));
    }

    /** page -> data {list [Friends], count}: the users the user has intimacy with, the closest first */
    @SuppressWarnings("unchecked")
    static Map<String, Object> sweetFriends(AppServer.Req r) {
        List<Object> all = new ArrayList<>();
        r.user.intimacy.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            Store.User f = r.store.user(e.getKey());
            if (f == null) return;
            int level = ChatApi.sweetLevel(r.user, f);
            Map<String, Object> m = r.brief(f);
            m.put("sweetLevel", level);
            m.put("nextSweetLevel", level + 1);
            m.put("differ", (level + 1) * SWEET_EXP - e.getValue());
            m.put("consume", e.getValue());
            all.add(m);
        });
        Map<String, Object> page = page(r, all);
        ((Map<String, Object>) page.get("data")).put("count", all.size());
        return page;
    }
}
