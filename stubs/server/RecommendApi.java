/* Part of the stand-in for the app's own server (see AppServer): the recommend tab, user search and speed chat. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.answer;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The recommend tab (NewLikeRecommendFragment, NewLikeMyActivity, SearchUserBySkillActivity), the number
 * search (SearchUserActivity) and the speed chat (NewSpeedChatActivity). A user row is RecommendItem as the
 * app reads it. The lists hold the other users (the service account left out), men see women and women see
 * men, in data-file order, PAGE_SIZE a page ("page" from 1).
 */
final class RecommendApi {

    static final int PAGE_SIZE = 6;
    /** How many skills the recommend tab's grid shows (the app adds "更多"). */
    static final int HOME_SKILLS = 7;
    /** /passport/location's answer for a frozen account: the app logs out. */
    static final int FROZEN = -16011;

    private RecommendApi() {
    }

    static void register() {
        route("/live/home/banner", REQUIRED, RecommendApi::banners);
        route("/v1-1/match/skill", REQUIRED, RecommendApi::matchSkill);
        route("/v1-1/match/my_list", REQUIRED, RecommendApi::myList);
        route("/v1-1/match/fast", REQUIRED, RecommendApi::fast);
        route("/u/skill/get", REQUIRED, RecommendApi::homeSkills);
        route("/u/skill/search", REQUIRED, RecommendApi::skillSearch);
        route("/user/search", REQUIRED, RecommendApi::search);
        route("/passport/location", REQUIRED, RecommendApi::location);
        route("/live/share/get", REQUIRED, RecommendApi::share);
    }

    /** uid, token -> data {home, list_banner, live}: the banners of the data file, image urls made whole */
    static Map<String, Object> banners(AppServer.Req r) {
        Map<String, Object> data = map();
        for (String key : new String[]{"home", "list_banner", "live"}) {
            List<Object> out = new ArrayList<>();
            for (Object o : Store.list(r.store.banners.get(key))) out.add(r.withUrl(o, "img"));
            data.put(key, out);
        }
        return ok(data);
    }

    /** uid, token, sid (0 all), page -> data {list, tab, hiddenlive, hiddenrec}: the users with that skill */
    static Map<String, Object> matchSkill(AppServer.Req r) {
        int sid = Store.num(r.p("sid"), 0);
        List<Map<String, Object>> list = rows(r, pick(r, u -> sid == 0 || u.skills.contains(sid)));
        return ok(map("list", list, "tab", "", "hiddenlive", new ArrayList<>(), "hiddenrec", new ArrayList<>()));
    }

    /** uid, token, [page] -> data {list}: who he follows and who follows him; null for an empty page */
    static Map<String, Object> myList(AppServer.Req r) {
        Store.User me = r.user;
        List<Map<String, Object>> list = rows(r, others(r, u -> me.follows.contains(u.uid) || u.follows.contains(me.uid)));
        return ok(list.isEmpty() ? null : map("list", list));
    }

    /** uid, token, page -> data {list}: the users with an approved verification video */
    static Map<String, Object> fast(AppServer.Req r) {
        return ok(map("list", rows(r, pick(r, u -> u.approve == 1 && !u.approveVideo.isEmpty()))));
    }

    /** uid, token -> data [{sid, name, girl_name}]: the first skills of the data file */
    static Map<String, Object> homeSkills(AppServer.Req r) {
        List<Object> all = r.store.skills;
        return ok(new ArrayList<>(all.subList(0, Math.min(HOME_SKILLS, all.size()))));
    }

    /** uid, token, skillname, page -> data {list}: the users with a skill whose name holds the text */
    static Map<String, Object> skillSearch(AppServer.Req r) {
        String text = r.p("skillname");
        List<Integer> sids = new ArrayList<>();
        for (Object o : r.store.skills) {
            Map<?, ?> skill = (Map<?, ?>) o;
            if (!text.isEmpty() && (Store.str(skill.get("name")).contains(text) || Store.str(skill.get("girl_name")).contains(text))) {
                sids.add(Store.num(skill.get("sid"), 0));
            }
        }
        return ok(map("list", rows(r, pick(r, u -> u.skills.stream().anyMatch(sids::contains)))));
    }

    /** uid, token, numid -> data [user]: the user with that number */
    static Map<String, Object> search(AppServer.Req r) {
        int numid = Store.num(r.p("numid"), -1);
        for (Store.User u : r.store.users.values()) {
            if (u.numid == numid && u.uid != r.store.serviceUid) {
                return ok(List.of(row(r, u)));
            }
        }
        return fail("没有找到该用户");
    }

    /** uid, token, lat, lng -> data null: the location must be numbers ("" as 0) but is not kept; a frozen account answers -16011 */
    static Map<String, Object> location(AppServer.Req r) {
        if (r.user.frozen) {
            return answer(FROZEN, "你的账号已被冻结，请联系客服", null);
        }
        Double.parseDouble(r.p("lat").isEmpty() ? "0" : r.p("lat"));
        Double.parseDouble(r.p("lng").isEmpty() ? "0" : r.p("lng"));
        return ok(null);
    }

    /** uid, token, roomid (a user's uid) -> data {shareUrl, shareCfg {icon, content, title, img}}: that user's share page */
    static Map<String, Object> share(AppServer.Req r) {
        Store.User u = r.userParam("roomid");
        if (u == null) return fail(MyApi.NO_USER);
        String face = r.url(u.appface.isEmpty() ? "/images/face_" + u.uid + ".png" : u.appface);
        return ok(map("shareUrl", r.baseUrl() + "/h5/share?uid=" + u.uid, "shareCfg",
                map("icon", face, "content", u.sign, "title", "来和" + u.nickname + "聊聊吧", "img", face)));
    }

    /** The page asked for of the users of the other sex that pass the test. */
    private static List<Store.User> pick(AppServer.Req r, Predicate<Store.User> test) {
        int sex = r.user.sex;
        return others(r, u -> (sex == 0 || u.sex != sex) && test.test(u));
    }

    /** The page asked for of the users but him and the service account that pass the test. */
    private static List<Store.User> others(AppServer.Req r, Predicate<Store.User> test) {
        List<Store.User> all = new ArrayList<>();
        for (Store.User u : r.store.users.values()) {
            if (u.uid != r.user.uid && u.uid != r.store.serviceUid && !r.user.blocks.contains(u.uid) && test.test(u)) {
                all.add(u);
            }
        }
        return r.page(all, PAGE_SIZE);
    }

    private static List<Map<String, Object>> rows(AppServer.Req r, List<Store.User> users) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User u : users) rows.add(row(r, u));
        return rows;
    }

    /** One user as RecommendItem reads it; fast_chat_video/voice 0 = on, priced as the chat's calls (ChatApi). */
    private static Map<String, Object> row(AppServer.Req r, Store.User u) {
        Store.Room room = r.store.room(u.uid);
        Map<?, ?> prices = (Map<?, ?>) r.store.chat.getOrDefault("call_price", map());
        String face = r.url(u.appface.isEmpty() ? "/images/face_" + u.uid + ".png" : u.appface);
        return map("uid", u.uid, "numid", u.numid, "nickname", u.nickname, "sex", u.sex, "age", u.age,
                "intro", u.intro.isEmpty() ? u.sign : u.intro, "appface", face, "appface_webp", face,
                "screenshot", r.url("/images/shot_" + u.uid + ".png"), "verfy_video", u.approve == 1 ? r.url(u.approveVideo) : "",
                "online", u.online ? 1 : 0, "islive", room != null && room.live ? 1 : 0, "beforeSecond", u.activeAgo,
                "fast_chat_video", u.fastVideo ? 0 : 1, "fast_chat_voice", u.fastVoice ? 0 : 1,
                "price_video", Store.num(prices.get("live"), 0), "price_voice", Store.num(prices.get("voice"), 0));
    }
}
