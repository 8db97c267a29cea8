/* Part of the stand-in for the app's own server (see AppServer): the profile editor's endpoints. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the edit-profile screens send (EditUserAlbumActivity, UserBasicDataActivity, IntroduceOneselfActivity,
 * IndustryChoiceActivity, MotionActivity, AddProblemAcitivty, MyAnswerActivity, VoiceShowActivity) and the
 * beans that read the answers: UserPhotoResponse, UserCenterResponse, UpdateNameResponse, TagResponse. Each
 * edit is kept on the user; profile() gives them back in the shape ToUserRoomInfoResponse reads.
 */
final class EditApi {

    static final int MAX_PHOTOS = 6;
    static final int MAX_NICKNAME = 12;
    static final int MAX_TEXT = 100;

    private EditApi() {
    }

    static void register() {
        route("/photo/get_photo", REQUIRED, EditApi::getPhoto);
        route("/photo/upload_photo", REQUIRED, EditApi::uploadPhoto);
        route("/photo/server_photo", REQUIRED, EditApi::serverPhoto);
        route("/account/update_nickname", REQUIRED, EditApi::updateNickname);
        route("/account/update_birthday", REQUIRED, EditApi::updateBirthday);
        route("/account/update_intro", REQUIRED, EditApi::updateIntro);
        route("/account/trade_cfg", REQUIRED, r -> ok(r.store.trades));
        route("/account/update_trade", REQUIRED, EditApi::updateTrade);
        route("/account/tag_cfg", REQUIRED, EditApi::tagCfg);
        route("/account/update_tag", REQUIRED, EditApi::updateTag);
        route("/account/question_cfg", REQUIRED, EditApi::questionCfg);
        route("/account/update_answer", REQUIRED, EditApi::updateAnswer);
        route("/account/delete_answer", REQUIRED, EditApi::deleteAnswer);
        route("/account/upload_voice", REQUIRED, EditApi::uploadVoice);
    }

    /** -> data [{pid, key, img_url}] in slot order */
    static Map<String, Object> getPhoto(AppServer.Req r) {
        return ok(photos(r));
    }

    /** multipart file "album" -> data {key}: the key the photo is kept under until server_photo places it */
    static Map<String, Object> uploadPhoto(AppServer.Req r) {
        String key = r.saveFile("album");
        return key == null ? fail("请选择照片") : ok(map("key", key));
    }

    /** keys "k1,k2,..." (a lone "," for none) -> the album becomes those photos in that order; data as get_photo */
    static Map<String, Object> serverPhoto(AppServer.Req r) {
        List<String> keys = new ArrayList<>();
        for (String key : r.p("keys").split(",")) {
            key = key.trim();
            if (key.isEmpty()) continue;
            if (!r.user.photos.contains(key) && !r.store.uploads.containsKey(key)) return fail("照片不存在: " + key);
            if (!keys.contains(key)) keys.add(key);
        }
        if (keys.size() > MAX_PHOTOS) return fail("最多" + MAX_PHOTOS + "张照片");
        r.user.photos = keys;
        return ok(photos(r), "保存成功");
    }

    private static List<Object> photos(AppServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < r.user.photos.size(); i++) {
            String key = r.user.photos.get(i);
            list.add(map("pid", i + 1, "key", key, "img_url", r.url(key)));
        }
        return list;
    }

    static Map<String, Object> updateNickname(AppServer.Req r) {
        String nickname = r.p("nickname");
        if (nickname.isEmpty()) return fail("昵称不能为空");
        if (nickname.length() > MAX_NICKNAME) return fail("昵称最多" + MAX_NICKNAME + "个字");
        r.user.nickname = nickname;
        return ok(null, "修改成功");
    }

    /** birthday "Y-M-D" (no leading zeros needed) */
    static Map<String, Object> updateBirthday(AppServer.Req r) {
        String[] parts = r.p("birthday").split("-");
        try {
            LocalDate birthday = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            if (parts.length != 3 || birthday.isAfter(LocalDate.now(AppServer.ZONE))) throw new IllegalArgumentException();
            r.user.birthday = birthday;
            r.user.age = java.time.Period.between(birthday, LocalDate.now(AppServer.ZONE)).getYears();
        } catch (RuntimeException e) {
            return fail("生日格式不正确");
        }
        return ok(null, "修改成功");
    }

    static Map<String, Object> updateIntro(AppServer.Req r) {
        String intro = r.p("intro");
        if (intro.isEmpty()) return fail("请填写自我介绍");
        if (intro.length() > MAX_TEXT) return fail("自我介绍最多" + MAX_TEXT + "个字");
        r.user.intro = intro;
        return ok(null, "保存成功");
    }

    static Map<String, Object> updateTrade(AppServer.Req r) {
        Map<?, ?> trade = byId(r.store.trades, r.p("trade_id"));
        if (trade == null) return fail("行业不存在");
        r.user.tradeId = Store.num(trade.get("id"), 0);
        return ok(null, "保存成功");
    }

    /** tagid -> data [{id, name}]: the tags of that group */
    static Map<String, Object> tagCfg(AppServer.Req r) {
        Map<?, ?> group = byId(r.store.tagGroups, r.p("tagid"));
        return group == null ? fail("标签分类不存在") : ok(group.get("tags"));
    }

    /** tagid, tags "id1,id2" ("" clears the group) */
    static Map<String, Object> updateTag(AppServer.Req r) {
        Map<?, ?> group = byId(r.store.tagGroups, r.p("tagid"));
        if (group == null) return fail("标签分类不存在");
        List<String> ids = new ArrayList<>();
        for (String id : r.p("tags").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (byId(Store.list(group.get("tags")), id) == null) return fail("标签不存在: " + id.trim());
            if (!ids.contains(id.trim())) ids.add(id.trim());
        }
        r.user.tags.put(Store.num(group.get("id"), 0), ids);
        return ok(null, "保存成功");
    }

    /** -> data [{id, name, click}]: every question, click when the user has answered it */
    static Map<String, Object> questionCfg(AppServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Object o : r.store.questions) {
            Map<?, ?> q = (Map<?, ?>) o;
            list.add(map("id", q.get("id"), "name", q.get("name"), "click", r.user.answers.containsKey(Store.num(q.get("id"), 0))));
        }
        return ok(list);
    }

    /** id (the question), answer */
    static Map<String, Object> updateAnswer(AppServer.Req r) {
        Map<?, ?> question = byId(r.store.questions, r.p("id"));
        if (question == null) return fail("问题不存在");
        String answer = r.p("answer");
        if (answer.isEmpty()) return fail("请填写回答");
        if (answer.length() > MAX_TEXT) return fail("回答最多" + MAX_TEXT + "个字");
        r.user.answers.put(Store.num(question.get("id"), 0), answer);
        return ok(null, "保存成功");
    }

    static Map<String, Object> deleteAnswer(AppServer.Req r) {
        if (r.user.answers.remove(Store.num(r.p("id"), 0)) == null) return fail("回答不存在");
        return ok(null, "删除成功");
    }

    /** multipart file "voice", duration (ms) */
    static Map<String, Object> uploadVoice(AppServer.Req r) {
        int duration = Store.num(r.p("duration"), 0);
        String path = duration <= 0 ? null : r.saveFile("voice");
        if (path == null) return fail("语音上传失败");
        r.user.voiceUrl = path;
        r.user.voiceDuration = duration;
        return ok(null, "保存成功");
    }

    /**
     * The user's edits as /account/userinfo gives them: nickname_only, birthday "Y/M/D" and starname, intro,
     * trade {trade_id, name}, skills [{sid, name}], tag [{id, name, tags [{id, name}]}] (every group, in the
     * data file's order), answer [{query_id, query, answer}], voiceintro {url, duration}.
     */
    static Map<String, Object> profile(AppServer.Req r, Store.User u) {
        Store st = r.store;
        LocalDate b = u.birthday;
        Map<?, ?> trade = byId(st.trades, "" + u.tradeId);
        List<Object> skills = new ArrayList<>();
        for (int sid : u.skills) {
            Map<?, ?> skill = Store.byKey(st.skills, "sid", "" + sid);
            if (skill != null) skills.add(map("sid", sid, "name", skill.get("name")));
        }
        List<Object> groups = new ArrayList<>();
        for (Object o : st.tagGroups) {
            Map<?, ?> group = (Map<?, ?>) o;
            List<Object> chosen = new ArrayList<>();
            for (String id : u.tags.getOrDefault(Store.num(group.get("id"), 0), List.of())) {
                chosen.add(byId(Store.list(group.get("tags")), id));
            }
            groups.add(map("id", group.get("id"), "name", group.get("name"), "tags", chosen));
        }
        List<Object> answers = new ArrayList<>();
        for (Map.Entry<Integer, String> a : u.answers.entrySet()) {
            answers.add(map("query_id", a.getKey(), "query", byId(st.questions, "" + a.getKey()).get("name"), "answer", a.getValue()));
        }
        return map(
                "nickname_only", 0,
                "birthday", b == null ? "" : b.getYear() + "/" + b.getMonthValue() + "/" + b.getDayOfMonth(),
                "starname", b == null ? "" : star(b.getMonthValue(), b.getDayOfMonth()),
                "intro", u.intro,
                "trade", trade == null ? null : map("trade_id", u.tradeId, "name", trade.get("name")),
                "skills", skills,
                "tag", groups,
                "answer", answers,
                "voiceintro", u.voiceUrl.isEmpty() ? null : map("url", r.url(u.voiceUrl), "duration", u.voiceDuration));
    }

    /** The sign of a birthday: each month's second sign begins on that month's day below. */
    static String star(int month, int day) {
        List<String> signs = Arrays.asList("摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座");
        int[] begins = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return signs.get(day < begins[month - 1] ? month - 1 : month);
    }

    private static Map<?, ?> byId(List<Object> list, String id) {
        return Store.byKey(list, "id", id);
    }
}
