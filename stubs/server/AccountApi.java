/* Part of the stand-in for the app's own server (see AppServer): the speed match (WeChat login and password reset are LoginApi's). */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.answer;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.List;
import java.util.Map;

/** Answers follow MissionTipsHelper and MissionResponse, MissionActivity and MissionGetResponse. */
final class AccountApi {

    /** What MissionTipsHelper shows in a dialog: a frozen account may not match. */
    static final int MISSION_REFUSED = -3;
    static final List<String> MISSION_TIPS = List.of("呼叫后，在线的蜜友会收到你的速配邀请", "对方接听后即开始计费，请文明聊天", "60秒内无人接听将自动取消");

    private AccountApi() {
    }

    static void register() {
        route("/social/mission/", REQUIRED, AccountApi::mission);
        route("/social/mission/ask", REQUIRED, AccountApi::ask);
        route("/social/mission/leave", REQUIRED, r -> {
            leave(r);
            return ok(null);
        });
        route("/social/mission/get", REQUIRED, AccountApi::get);
    }

    /** A speed-match request: who asked, for a voice (3) or video (4) chat, the user the server matched; open until left. */
    static final class Mission {
        int id, asker, peer, type;
        boolean open = true;
    }

    /**
     * type (3 voice, 4 video) -> data {id}: the server matches the user with the first online user of the other sex;
     * -21001 a woman without an approved video verification, -10008 a man whose coins pay no minute of the chat
     */
    static Map<String, Object> ask(AppServer.Req r) {
        Store.User u = r.user;
        boolean video = !r.p("type").equals("3");
        if (u.sex == 2 && u.approve != 1) return answer(-21001, "完成视频认证后才能使用速配", null);
        if (u.sex != 2 && u.coins < ChatApi.callPrice(r, u, video)) return answer(-10008, "余额不足一分钟通话，请先充值", null);
        Store.User peer = null;
        for (Store.User o : r.store.users.values()) {
            if (peer == null && o.online && !o.frozen && o.sex != u.sex && o != u && !u.blocks.contains(o.uid)) peer = o;
        }
        if (peer == null) return fail("当前暂无合适的蜜友，请稍后再试");
        leave(r);
        Mission m = new Mission();
        m.id = r.store.missions.size() + 1;
        m.asker = u.uid;
        m.peer = peer.uid;
        m.type = video ? 4 : 3;
        r.store.missions.put(m.id, m);
        return ok(map("id", m.id));
    }

    /** The user's speed-match requests are over. */
    private static void leave(AppServer.Req r) {
        for (Mission m : r.store.missions.values()) if (m.asker == r.user.uid) m.open = false;
    }

    /** id -> data MissionUserInfo {uid, nickname, appface, type, content}: who asked for this speed match */
    static Map<String, Object> get(AppServer.Req r) {
        Mission m = r.store.missions.get(Store.num(r.p("id"), 0));
        if (m == null || !m.open) return fail("邀请已失效");
        return ok(r.brief(r.store.user(m.asker), "type", m.type, "content", "邀请你" + (m.type == 3 ? "语音" : "视频") + "速配"));
    }

    /** uid, token -> data {tips_content[], tips_chatting: how many of the other sex are online}; -3 for a frozen account */
    static Map<String, Object> mission(AppServer.Req r) {
        if (r.user.frozen) return AppServer.answer(MISSION_REFUSED, "你的账号已被冻结，暂时无法使用速配", null);
        int online = 0;
        for (Store.User u : r.store.users.values()) if (u.online && u.sex != r.user.sex) online++;
        return ok(map("tips_content", MISSION_TIPS, "tips_chatting", "当前有<font color='#FF5A7E'>" + online + "</font>位蜜友在线"));
    }
}
