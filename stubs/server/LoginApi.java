/* Part of the stand-in for the app's own server (see AppServer): start, login and account endpoints. */
package server;

import static server.AppServer.Auth.NONE;
import static server.AppServer.Auth.OPTIONAL;
import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: GetBuvidResponse, PayProportionResponse, LoginResponse, RealNameStateResponse,
 * RealNameResponse, SkillLabelResponse, HttpBaseResponse.
 */
final class LoginApi {

    /** The suffix CodeLoginActivity and ForgetPasswordActivity hash with the phone into device_id. */
    static final String DEVICE_ID_SALT = "YOUR_DEVICE_ID_SALT";
    static final String PASSWORD_RULE = "[A-Za-z0-9]{4,16}";

    private LoginApi() {
    }

    static void register() {
        route("/trace/getbuvid", NONE, LoginApi::getBuvid);
        route("/cfg/initCfg", REQUIRED, LoginApi::initCfg);
        route("/pay/pay_cfg", OPTIONAL, LoginApi::payCfg);
        route("/passport/phone_code", NONE, LoginApi::phoneCode);
        route("/passport/captcha_login", NONE, LoginApi::captchaLogin);
        route("/passport/phone_login", NONE, LoginApi::phoneLogin);
        route("/passport/new_phone_reg", NONE, LoginApi::phoneRegister);
        route("/passport/find_password", NONE, LoginApi::findPassword);
        route("/passport/login_wechat", NONE, LoginApi::wechatLogin);
        route("/passport/flash", NONE, LoginApi::flashLogin);
        route("/account/edit_password", REQUIRED, LoginApi::editPassword);
        route("/account/realname_need_verify", REQUIRED, LoginApi::realnameNeedVerify);
        route("/account/verifyInfo_v2", REQUIRED, LoginApi::verifyInfo);
        route("/u/skill/cfg", OPTIONAL, LoginApi::skillCfg);
        route("/u/skill/set", REQUIRED, LoginApi::skillSet);
        route("/trace/log/netease_login_fail", OPTIONAL, LoginApi::imLoginFailed);
        route("/trace/index/netease_fail", OPTIONAL, LoginApi::imLoginFailed);
    }

    /** channel -> data {buvid: "<channel>_<hex>"} */
    static Map<String, Object> getBuvid(AppServer.Req r) {
        String channel = r.p("channel").isEmpty() ? "0" : r.p("channel");
        return ok(map("buvid", r.store.newBuvid(channel)));
    }

    /** uid, token -> data {xiaona, invite_url, invite_tips, make_url, week_top1_url, boy_make_url, ads, adx, biggift, pay{andorid}, swipe_card} */
    static Map<String, Object> initCfg(AppServer.Req r) {
        Store st = r.store;
        Store.User u = r.user;
        List<String> bigGifts = new ArrayList<>();
        for (Object o : st.gifts) {
            Map<?, ?> g = (Map<?, ?>) o;
            if (Boolean.TRUE.equals(g.get("big"))) bigGifts.add(Store.str(g.get("id")));
        }
        return ok(map(
                "xiaona", st.serviceUid,
                "invite_url", r.baseUrl() + "/h5/invite?uid=" + u.uid,
                "invite_tips", st.inviteTips,
                "make_url", r.baseUrl() + "/h5/make?uid=" + u.uid,
                "week_top1_url", r.baseUrl() + "/h5/week_top1",
                "boy_make_url", r.baseUrl() + "/h5/boy_make?uid=" + u.uid,
                "ads", st.ads,
                "adx", st.adx,
                "biggift", bigGifts,
                "pay", map("andorid", st.payIndexes),
                "swipe_card", st.swipeCard ? 1 : 0));
    }

    /** [uid, token], channel -> data {rate, first_pay, price_list[{price, rebate}]}; first_pay is 0 once the user has paid */
    static Map<String, Object> payCfg(AppServer.Req r) {
        Store st = r.store;
        int firstPay = r.user != null && r.user.paid ? 0 : st.firstPay;
        return ok(map("rate", st.rate, "first_pay", firstPay, "price_list", st.priceList));
    }

    /** phone, code_type (3 login, 2 reset password), area_code, device_id -> data null; the code goes to stdout */
    static Map<String, Object> phoneCode(AppServer.Req r) {
        String phone = r.p("phone");
        String type = r.p("code_type");
        String area = r.p("area_code").replace("+", "");
        boolean valid = area.isEmpty() || area.equals("86") ? phone.matches("1\\d{10}") : phone.matches("\\d{5,15}");
        if (!valid) return fail("请输入正确的手机号");
        if (!Store.digest("SHA-1", phone + DEVICE_ID_SALT).equals(r.p("device_id"))) return fail("设备校验失败，请重试");
        if (type.equals("2") && r.store.byPhone(phone) == null) return fail("该手机号未注册");
        String code = r.store.newCode(phone, type);
        AppServer.log("SMS code " + code + " for " + phone + " (code_type " + type + ")");
        return ok(null, "验证码已发送");
    }

    /** phone, captcha, channel -> LoginData; a new phone registers ("reg"), a known one logs in ("login") */
    static Map<String, Object> captchaLogin(AppServer.Req r) {
        String phone = r.p("phone");
        String err = r.store.checkCode(phone, r.p("captcha"));
        if (err != null) return fail(err);
        Store.User u = r.store.byPhone(phone);
        if (u != null) return loginData(r, u, "login", 0);
        return loginData(r, r.store.createUser(phone, r.p("channel")), "reg", 0);
    }

    /** phone, password, channel -> LoginData ("login") */
    static Map<String, Object> phoneLogin(AppServer.Req r) {
        String phone = r.p("phone");
        String password = r.params.getOrDefault("password", "");
        if (phone.isEmpty() || password.isEmpty()) return fail("请输入手机号和密码");
        Store.User u = r.store.byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        if (u.passwordHash == null) return fail("该账号未设置密码，请使用验证码登录");
        if (!u.passwordHash.equals(Store.hash(u.uid, password))) return fail("手机号或密码错误");
        return loginData(r, u, "login", 0);
    }

    /** phone, password, msg_code, channel -> LoginData ("reg") */
    static Map<String, Object> phoneRegister(AppServer.Req r) {
        String phone = r.p("phone");
        String password = r.params.getOrDefault("password", "");
        if (r.store.byPhone(phone) != null) return fail("该手机号已注册，请直接登录");
        if (!password.matches(PASSWORD_RULE)) return fail("密码为4-16位数字或字母");
        String err = r.store.checkCode(phone, r.p("msg_code"));
        if (err != null) return fail(err);
        Store.User u = r.store.createUser(phone, r.p("channel"));
        u.passwordHash = Store.hash(u.uid, password);
        return loginData(r, u, "reg", 0);
    }

    /** phone, password1, password2, msg_code -> data null; sets the password (sessions stay) */
    static Map<String, Object> findPassword(AppServer.Req r) {
        String phone = r.p("phone");
        String password = r.params.getOrDefault("password1", "");
        if (!password.equals(r.params.getOrDefault("password2", ""))) return fail("两次输入的密码不一致");
        if (!password.matches(PASSWORD_RULE)) return fail("密码为4-16位数字或字母");
        Store.User u = r.store.byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        String err = r.store.checkCode(phone, r.p("msg_code"));
        if (err != null) return fail(err);
        u.passwordHash = Store.hash(u.uid, password);
        AppServer.log("password set for uid=" + u.uid);
        return ok(null, "密码重置成功");
    }

    /**
     * code, channel -> LoginData. There is no WeChat to ask here: the auth code itself stands for the
     * WeChat identity, so the same code gives the same account. A new account comes with reg_model 1
     * and a nickname for the profile page.
     */
    static Map<String, Object> wechatLogin(AppServer.Req r) {
        String code = r.p("code");
        if (code.isEmpty()) return fail("微信授权失败");
        String openid = Store.wechatOpenid(code);
        Store.User u = r.store.byOpenid(openid);
        if (u != null) return loginData(r, u, "login", 0);
        u = r.store.createUser("", r.p("channel"));
        u.wxOpenid = openid;
        u.nickname = "微信用户" + (u.numid % 10000);
        return loginData(r, u, "reg", 1);
    }

    /** token, accessToken, channel -> LoginData; only a carrier token known to the store (addCarrierToken) is accepted, once */
    static Map<String, Object> flashLogin(AppServer.Req r) {
        String phone = r.store.carrierTokens.remove(r.p("token"));
        if (phone == null || r.p("accessToken").isEmpty()) return fail("一键登录失败，请使用验证码登录");
        Store.User u = r.store.byPhone(phone);
        if (u != null) return loginData(r, u, "login", 0);
        return loginData(r, r.store.createUser(phone, r.p("channel")), "reg", 0);
    }

    private static Map<String, Object> loginData(AppServer.Req r, Store.User u, String type, int regModel) {
        if (!r.p("channel").isEmpty()) u.channel = r.p("channel");
        String token = r.store.newSession(u);
        AppServer.log(type + " uid=" + u.uid + " via " + r.path);
        return ok(map(
                "uid", u.uid,
                "token", token,
                "netease_token", u.imToken,
                "type", type,
                "numid", u.numid,
                "sex", u.sex,
                "appface", r.url(u.appface),
                "nickname", u.nickname,
                "reg_model", regModel), type.equals("reg") ? "注册成功" : "登录成功");
    }

    /** uid, token, old_password, new_password1, new_password2 -> data null, msg shown in the success dialog */
    static Map<String, Object> editPassword(AppServer.Req r) {
        Store.User u = r.user;
        String old = r.params.getOrDefault("old_password", "");
        String pw = r.params.getOrDefault("new_password1", "");
        if (!pw.equals(r.params.getOrDefault("new_password2", ""))) return fail("两次输入的新密码不一致");
        if (!pw.matches(PASSWORD_RULE)) return fail("新密码为4-16位数字或字母");
        if (u.passwordHash == null) return fail("该账号未设置密码，请通过忘记密码设置");
        if (!u.passwordHash.equals(Store.hash(u.uid, old))) return fail("原密码错误");
        if (old.equals(pw)) return fail("新密码不能与原密码相同");
        u.passwordHash = Store.hash(u.uid, pw);
        AppServer.log("password changed for uid=" + u.uid);
        return ok(null, "密码修改成功，请重新登录");
    }

    /** uid, token -> data {need_verify: "1"|"0"} (a Map<String,String> in the app) */
    static Map<String, Object> realnameNeedVerify(AppServer.Req r) {
        boolean need = r.store.realnameRequired && !r.user.verified;
        return ok(map("need_verify", need ? "1" : "0"));
    }

    /**
     * uid, token -> data {phone, realname, card_num, bankName, bankNum} once verified; data null for a user
     * who never verified (the screens read null data as "not verified": NewRealNameActivity offers 立即认证,
     * RechargeActivity and MyFragment count it as unverified); result -3 while a manual review is pending.
     */
    static Map<String, Object> verifyInfo(AppServer.Req r) {
        Store.User u = r.user;
        if (u.realnameReview) return AppServer.answer(-3, "实名认证审核中", null);
        if (!u.verified) return ok(null, "未实名认证");
        return ok(map(
                "phone", u.phone,
                "realname", u.realname,
                "card_num", u.cardNum,
                "bankName", u.bankName,
                "bankNum", u.bankNum));
    }

    /** [uid, token] -> data [{sid, name, girl_name}] */
    static Map<String, Object> skillCfg(AppServer.Req r) {
        return ok(r.store.skills);
    }

    /** uid, token, skills "3,7,12" (1 to 3 known sids) -> data null */
    static Map<String, Object> skillSet(AppServer.Req r) {
        String s = r.p("skills");
        if (s.isEmpty()) return fail("请选择你的技能");
        List<Integer> ids = new ArrayList<>();
        for (String part : s.split(",")) {
            int sid = Store.num(part, Integer.MIN_VALUE);
            boolean known = false;
            for (Object o : r.store.skills) known |= Store.num(((Map<?, ?>) o).get("sid"), Integer.MIN_VALUE) == sid;
            if (!known) return fail("技能不存在: " + part.trim());
            if (!ids.contains(sid)) ids.add(sid);
        }
        if (ids.size() > 3) return fail("请选择最适合你的3项");
        r.user.skills = ids;
        return ok(null, "提交成功");
    }

    /** [uid, token], msg, [_imtoken] -> data null; the report is logged */
    static Map<String, Object> imLoginFailed(AppServer.Req r) {
        if (r.user != null) r.user.imLoginFailures++;
        AppServer.log("IM login failure reported (" + r.path + ") uid=" + r.p("uid") + " msg=" + r.p("msg"));
        return ok(null);
    }
}
