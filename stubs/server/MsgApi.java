/* Part of the stand-in for the app's own server (see AppServer): the message tab's endpoints. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the message tab and the screens it opens ask (MessageFragment, FollowAndFansListActivity,
 * IMStrangerActivity, OfficialMsgActivity, MsgSwipeCardActivity). Parameters and answers follow
 * the code that sends each request and the beans that read the answer: MyMatchFriendsResponse,
 * FriendMatchResponse, MsgSystemOfficiResponse, GirlStrangeTipsResponse, MsgSwipeCardResponse.
 * Friends are users who follow each other; the lists page by 20 ("page" from 1).
 */
final class MsgApi {

    static final int PAGE_SIZE = 20;
    private static final long STARTED = System.currentTimeMillis();

    private MsgApi() {
    }

    static void register() {
        route("/social/friend/friendlist/v2", REQUIRED, MsgApi::friendIds);
        route("/social/friend/friends", REQUIRED, MsgApi::friends);
        route("/social/friend/follows", REQUIRED, r -> users(r, followed(r), true));
        route("/social/friend/fans", REQUIRED, r -> users(r, r.store.fans(r.user), false));
        route("/pushsetting/strange_tips", REQUIRED, r -> ok(map("costlevel", r.user.level)));
        route("/social/msg/official", REQUIRED, MsgApi::official);
        route("/social/im/swipe_card", REQUIRED, MsgApi::swipeCards);
        route("/social/im/swipe_card/pass", REQUIRED, MsgApi::pass);
    }

    /** uid, token -> data {md5, list: friends' uids, nopush, remarkname[{uid, name}], up: pinned chats} */
    static Map<String, Object> friendIds(AppServer.Req r) {
        List<Integer> ids = new ArrayList<>();
        for (Store.User f : r.store.friends(r.user)) ids.add(f.uid);
        return ok(map("md5", Store.digest("MD5", ids.toString()), "list", ids, "nopush", new ArrayList<>(),
                "remarkname", new ArrayList<>(), "up", new ArrayList<>(r.user.pinned)));
    }

    /** uid, token, page -> data [{uid, nickname, appface, sign, sex, age, level, beforeSecond}] */
    static Map<String, Object> friends(AppServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Store.User f : r.page(r.store.friends(r.user), PAGE_SIZE)) {
            rows.add(r.brief(f, "sign", f.sign, "sex", f.sex, "age", f.age, "level", f.level, "beforeSecond", f.online ? 0 : f.activeAgo));
        }
        return ok(rows);
    }

    /**
     * uid, token, page -> data [{uid, nickname, appface, sex, age, level, content (sign), timeline (when the
     * follow began)}]: the users this user follows (mine) or who follow him
     */
    static Map<String, Object> users(AppServer.Req r, List<Store.User> all, boolean mine) {
        List<Object> rows = new ArrayList<>();
        for (Store.User u : r.page(all, PAGE_SIZE)) {
            Long since = mine ? r.user.followedAt.get(u.uid) : u.followedAt.get(r.user.uid);
            rows.add(r.brief(u, "sex", u.sex, "age", u.age, "level", u.level, "content", u.sign, "timeline", since == null ? STARTED : since));
        }
        return ok(rows);
    }

    /** uid, token, page -> data [{title, content, image, url, tips, timeline}] from the data file, newest first */
    static Map<String, Object> official(AppServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Object o : r.page(r.store.officialMsgs, PAGE_SIZE)) {
            Map<?, ?> m = (Map<?, ?>) o;
            rows.add(map("title", Store.str(m.get("title")), "content", Store.str(m.get("content")),
                    "image", r.url(Store.str(m.get("image"))), "url", r.url(Store.str(m.get("url"))), "tips", Store.str(m.get("tips")),
                    "timeline", STARTED - Store.num(m.get("minutes_ago"), 0) * 60000L));
        }
        return ok(rows);
    }

    /**
     * uid, token -> data {list [{uid, nickname, appface, age, online_flg (0 online), isVerfy (0 verified), verfy_video,
     * skills}]}: the users who want to know this one: they follow him, he does not follow them and has not passed them
     */
    static Map<String, Object> swipeCards(AppServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Store.User u : r.store.fans(r.user)) {
            if (r.user.follows.contains(u.uid) || r.user.passed.contains(u.uid)) continue;
            rows.add(r.brief(u, "age", u.age, "online_flg", u.online ? 0 : 1, "isVerfy", u.verified ? 0 : 1, "verfy_video", "",
                    "skills", skillNames(r.store, u)));
        }
        return ok(map("list", rows));
    }

    /** uid, token, touid -> data null: the card of touid is not shown again */
    static Map<String, Object> pass(AppServer.Req r) {
        Store.User u = r.userParam("touid");
        if (u == null) return fail(MyApi.NO_USER);
        r.user.passed.add(u.uid);
        return ok(null);
    }

    /** The users this user follows, in the order he followed them. */
    private static List<Store.User> followed(AppServer.Req r) {
        List<Store.User> all = new ArrayList<>();
        for (int uid : r.user.follows) {
            Store.User u = r.store.user(uid);
            if (u != null) all.add(u);
        }
        return all;
    }

    private static String skillNames(Store st, Store.User u) {
        StringBuilder names = new StringBuilder();
        for (Object o : st.skills) {
            Map<?, ?> skill = (Map<?, ?>) o;
            if (u.skills.contains(Store.num(skill.get("sid"), 0))) {
                names.append(names.length() > 0 ? " " : "").append(Store.str(u.sex == 2 ? skill.get("girl_name") : skill.get("name")));
            }
        }
        return names.toString();
    }
}
