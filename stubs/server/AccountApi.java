/* Part of the stand-in for the app's own server (see AppServer): the speed-match entry (issue 20; WeChat login and password reset are LoginApi's). */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.List;
import java.util.Map;

/** Answers follow MissionTipsHelper and MissionResponse. */
final class AccountApi {

    /** What MissionTipsHelper shows in a dialog: a frozen account may not match. */
    static final int MISSION_REFUSED = -3;
    static final List<String> MISSION_TIPS = List.of("呼叫后，在线的蜜友会收到你的速配邀请", "对方接听后即开始计费，请文明聊天", "60秒内无人接听将自动取消");

    private AccountApi() {
    }

    static void register() {
        route("/social/mission/", REQUIRED, AccountApi::mission);
    }

    /** uid, token -> data {tips_content[], tips_chatting: how many of the other sex are online}; -3 for a frozen account */
    static Map<String, Object> mission(AppServer.Req r) {
        if (r.user.frozen) return AppServer.answer(MISSION_REFUSED, "你的账号已被冻结，暂时无法使用速配", null);
        int online = 0;
        for (Store.User u : r.store.users.values()) if (u.online && u.sex != r.user.sex) online++;
        return ok(map("tips_content", MISSION_TIPS, "tips_chatting", "当前有<font color='#FF5A7E'>" + online + "</font>位蜜友在线"));
    }
}
