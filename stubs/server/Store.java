/* Part of the stand-in for the app's own server (see AppServer): its state, in memory only. */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, sessions, SMS codes, buvids, live rooms and the configuration lists. Starting data comes from the data
 * file (see data.json); everything else is made by requests. The public methods are for tests that
 * run the server in their own JVM (read a code, expire a session, ask for real-name checks ...).
 * All access goes through this object's lock: AppServer answers each request while holding it.
 */
public final class Store {

    public static final class User {
        public int uid, numid, sex, coins;
        /** the other two balances of /user/wallet (bean 蜜友豆, gold 积分) and the user's level */
        public int beans, gold, level;
        public String phone = "", nickname = "", appface = "", channel = "";
        public String wxOpenid, passwordHash, token, imToken;
        public boolean verified, paid;
        /**
         * the My tab and profile (MyApi): video verification (approve -2 none sent, -1 rejected, 0 under review,
         * 1 approved; the photo and video sent, a rejection's reason), zhima text ("" none), honor as the data file
         * gives it ({color, u [{hid, width}], medal [{hid, title, exp}]}), task lights (key -> type), income in
         * yuan (yuan 1), wallet records newest first ({msg, timeline, coin, coin_type, pay}), income by day
         * ({ymd, bean, gold}, newest first), remark names given (uid -> name), reports made ({rid, touid})
         */
        public int approve = -2, yuan;
        public String approveImg = "", approveVideo = "", denyReason = "", zhima = "";
        public Map<String, Object> honor, lights = new HashMap<>();
        public List<Object> walletRecords = new ArrayList<>(), cash = new ArrayList<>();
        public final Map<Integer, String> remarks = new HashMap<>();
        public final List<Map<String, Object>> reports = new ArrayList<>();
        /** what a verified user gave for the real-name check (/account/verifyInfo_v2); bank card optional */
        public String realname = "", cardNum = "", bankName = "", bankNum = "";
        /** a manual real-name review is pending (/account/verifyInfo_v2 answers -3) */
        public boolean realnameReview;
        /** the uids this user follows */
        public Set<Integer> follows = new LinkedHashSet<>();
        public List<Integer> skills = new ArrayList<>();
        /** the profile edits (EditApi): album photo keys in slot order, birthday, intro, industry, tag ids by tag group, answers by question, voice intro */
        public List<String> photos = new ArrayList<>();
        public java.time.LocalDate birthday;
        public String intro = "", voiceUrl = "";
        public int tradeId, voiceDuration;
        public Map<Integer, List<String>> tags = new HashMap<>();
        public Map<Integer, String> answers = new LinkedHashMap<>();
        public int imLoginFailures;
        /**
         * settings (SettingsApi): push switches by type (status 0 on, 1 off), blocked uids, greeting replies,
         * records (pay: time, money, coin; convert: time, bean, coin), this half-month's wealth and charm exp
         * and last period's levels, intimacy by uid, noble, the inviter's uid (0 none)
         */
        public Map<Integer, Integer> pushSettings = new HashMap<>();
        public Set<Integer> blocks = new LinkedHashSet<>();
        public List<Map<String, Object>> replies = new ArrayList<>();
        public List<Object> payRecords = new ArrayList<>(), convertRecords = new ArrayList<>();
        public int wealthExp, charmExp, lastWealthLevel, lastCharmLevel, inviterUid;
        public Map<Integer, Integer> intimacy = new HashMap<>();
        public boolean noble;
        /** messages (MsgApi): sign and age as lists show them, when each follow began (uid -> ms; see follow), pinned chats, users passed on the swipe cards */
        public String sign = "";
        public int age;
        public final Map<Integer, Long> followedAt = new HashMap<>();
        public final Set<Integer> pinned = new LinkedHashSet<>(), passed = new LinkedHashSet<>();
        /** the live tab (LiveApi): the user's city (nearby rooms are those of the same city), the contact an anchor applicant gave */
        public String region = "", wechat = "", qq = "";
        /**
         * the chat (ChatApi): what the user asks of who writes or calls him (chat_rule: "" nothing, verified: a
         * verified account, sweet: a sweet level, video: video verification), the text that blocks a chat with him
         * (need_verify), gifts in the bag (gift id -> count)
         */
        public String chatRule = "", needVerify = "";
        public final Map<Integer, Integer> bag = new LinkedHashMap<>();
        /**
         * the recommend tab (RecommendApi): online now, seconds since last active, which speed-chat calls are on,
         * a frozen account (/passport/location -16011)
         */
        public boolean online, fastVideo, fastVoice, frozen;
        public int activeAgo;
        /** verification (VerifyApi): the ID card photos sent for the manual real-name review (front, back; null until sent) */
        public final String[] idCards = new String[2];
        /** calls (ChatApi): the server finds this user's video against the rules (/social/im/illegal answers 4) */
        public boolean illegal;
    }

    /** A live room, hosted by one user. Its id is the host's uid: the app takes one for the other. */
    public static final class Room {
        public int roomid, anchorUid;
        public String chatRoomid = "", roomname = "", roombg = "", stream = "";
        public boolean live = true;
        /** the beans the room has received so far */
        public long historyBeans;
        public List<String> admins = new ArrayList<>();
        /** uid -> what the user has given in this room (the score of the top list) */
        public final Map<Integer, Integer> scores = new HashMap<>();
        /** the users in the room, in the order they came in (coming in = asking /live/room/user_chatroom_info) */
        public final Set<Integer> present = new LinkedHashSet<>();
        /** link-mic users in the order they applied: uid -> state (0 waiting, 1 linked) */
        public final Map<Integer, Integer> linkMic = new LinkedHashMap<>();
        /** the users banned from chatting in the room (MyApi /live/chat/getList): uid -> mystery */
        public final Map<Integer, Integer> banned = new LinkedHashMap<>();
        // the anchor side and link mic (LiveApi): the cover waits for review (bg_statue 1); viewers may
        // apply for a link mic and the level they need; the RTC room token of the show; the show's
        // start (ms, 0 when not live) and the host's beans, gold and fans then; the viewers who came in
        public boolean coverInReview, linkMicOn = true;
        public int linkMicLevel;
        public String rtcToken = "";
        public long liveSince, beansAtStart;
        public int goldAtStart, fansAtStart;
        public final Set<Integer> showViewers = new LinkedHashSet<>();
        /** the room as viewers use it (RoomApi): chat lines, likes, combos, treasure boxes, red bag, wheel */
        final RoomApi.Viewing viewing = new RoomApi.Viewing();
    }

    static final class Code {
        String code, type;
        long expiresAt;
        int wrongTries;
    }

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    static final int CODE_MAX_WRONG = 5;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> carrierTokens = new HashMap<>();
    final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    /**
     * calls and speed match: the calls by rt_id (ChatApi), the anti-spam reports of /social/im/illegal
     * ({uid, touid, rt_id, file_key, first}), the speed-match requests (AccountApi) by id
     */
    final Map<String, ChatApi.Call> calls = new HashMap<>();
    final List<Map<String, Object>> illegalReports = new ArrayList<>();
    final Map<Integer, AccountApi.Mission> missions = new LinkedHashMap<>();
    int buvidsIssued;

    // configuration (data file)
    int rate = 10, firstPay = 6, serviceUid;
    String inviteTips = "";
    boolean realnameRequired;
    /** initCfg swipe_card: men see the people who want to know them as swipe cards */
    boolean swipeCard;
    /** the chat's settings (ChatApi): msg_price, call_price {voice, live}, tips {content, icon}, events, week_star */
    Map<String, Object> chat = new HashMap<>();
    List<Object> priceList = new ArrayList<>(), skills = new ArrayList<>(), gifts = new ArrayList<>(), ads = new ArrayList<>();
    /** the choices of the profile editor (EditApi): industries, tag groups with their tags, questions */
    List<Object> trades = new ArrayList<>(), tagGroups = new ArrayList<>(), questions = new ArrayList<>();
    List<Object> payIndexes = new ArrayList<>();
    /** the reasons a user can be reported for (MyApi /user/reportCfg): [{rid, name}] */
    List<Object> reportReasons = new ArrayList<>();
    Map<String, Object> adx;
    /** the newest app version (/check/update_version): version, version_code, type, message, url */
    Map<String, Object> update;
    int replyIds;
    /** the banner of the live application page (LiveApi /live/anchor/check): {img, title, uri_type, uri_param} or null */
    Map<String, Object> anchorBanner;
    /** the official account's messages (MsgApi /social/msg/official), newest first */
    List<Object> officialMsgs = new ArrayList<>();
    /** the banners (RecommendApi /live/home/banner): {home, list_banner, live}, each [{img, title, uri_type, uri_param}] */
    Map<String, Object> banners = new HashMap<>();
    /** the emoji store's packages (EmojiApi): [{guid, name, category "recommend"/"preloads", emojis [{guid, code, text}]}] */
    List<Object> emojiPackages = new ArrayList<>();
    /** recharge and ranking (PayApi): coins a bean gives in the exchange; the orders made, oldest first (none is paid here) */
    double exchangeRate = 0.1;
    final List<PayApi.Order> orders = new ArrayList<>();

    private int nextUid = 100001;
    private final SecureRandom random = new SecureRandom();

    /** Reads the data file if it exists; a missing file gives empty lists and default settings. */
    @SuppressWarnings("unchecked")
    static Store load(Path file) throws Exception {
        Store s = new Store();
        if (file == null || !Files.isRegularFile(file)) {
            AppServer.log("no data file" + (file == null ? "" : " at " + file) + ": starting with empty lists");
            return s;
        }
        Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        Map<String, Object> settings = (Map<String, Object>) root.getOrDefault("settings", new HashMap<>());
        s.rate = num(settings.get("rate"), s.rate);
        s.firstPay = num(settings.get("first_pay"), s.firstPay);
        s.serviceUid = num(settings.get("service_uid"), 0);
        s.inviteTips = str(settings.get("invite_tips"));
        s.realnameRequired = Boolean.TRUE.equals(settings.get("realname_required"));
        s.swipeCard = Boolean.TRUE.equals(settings.get("swipe_card"));
        if (settings.get("exchange_rate") instanceof Number) s.exchangeRate = ((Number) settings.get("exchange_rate")).doubleValue();
        s.priceList = list(root.get("price_list"));
        s.skills = list(root.get("skills"));
        s.trades = list(root.get("trades"));
        s.tagGroups = list(root.get("tag_groups"));
        s.questions = list(root.get("questions"));
        s.gifts = list(root.get("gifts"));
        s.ads = list(root.get("ads"));
        s.payIndexes = list(root.get("pay_andorid"));
        s.reportReasons = list(root.get("report_reasons"));
        s.adx = (Map<String, Object>) root.get("adx");
        s.update = (Map<String, Object>) settings.get("update");
        s.officialMsgs = list(root.get("official_msgs"));
        s.emojiPackages = list(root.get("emoji_packages"));
        s.anchorBanner = (Map<String, Object>) root.get("anchor_banner");
        if (root.get("banners") instanceof Map) s.banners = (Map<String, Object>) root.get("banners");
        if (root.get("chat") instanceof Map) s.chat = (Map<String, Object>) root.get("chat");
        for (Object o : list(root.get("users"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.uid = num(m.get("uid"), s.nextUid);
            u.numid = num(m.get("numid"), 0);
            u.phone = str(m.get("phone"));
            u.nickname = str(m.get("nickname"));
            u.appface = str(m.get("appface"));
            u.sex = num(m.get("sex"), 0);
            u.coins = num(m.get("coins"), 0);
            u.beans = num(m.get("beans"), 0);
            u.gold = num(m.get("gold"), 0);
            u.level = num(m.get("level"), 0);
            u.verified = Boolean.TRUE.equals(m.get("verified"));
            u.paid = Boolean.TRUE.equals(m.get("paid"));
            u.realname = str(m.get("realname"));
            u.cardNum = str(m.get("card_num"));
            u.bankName = str(m.get("bank_name"));
            u.bankNum = str(m.get("bank_num"));
            ints(m.get("follows"), u.follows);
            ints(m.get("blocks"), u.blocks);
            u.payRecords = list(m.get("pay_records"));
            u.convertRecords = list(m.get("convert_records"));
            u.wealthExp = num(m.get("wealth_exp"), 0);
            u.charmExp = num(m.get("charm_exp"), 0);
            u.lastWealthLevel = num(m.get("last_wealth_level"), 0);
            u.lastCharmLevel = num(m.get("last_charm_level"), 0);
            u.noble = Boolean.TRUE.equals(m.get("noble"));
            u.chatRule = str(m.get("chat_rule"));
            u.needVerify = str(m.get("need_verify"));
            ints(m.get("bag"), u.bag);
            ints(m.get("intimacy"), u.intimacy);
            u.sign = str(m.get("sign"));
            u.age = num(m.get("age"), 0);
            u.approve = num(m.get("approve"), u.approve);
            u.region = str(m.get("region"));
            u.online = Boolean.TRUE.equals(m.get("online"));
            u.activeAgo = num(m.get("active_ago"), 0);
            u.fastVideo = Boolean.TRUE.equals(m.get("fast_video"));
            u.fastVoice = Boolean.TRUE.equals(m.get("fast_voice"));
            u.approveImg = str(m.get("approve_img"));
            u.approveVideo = str(m.get("approve_video"));
            u.denyReason = str(m.get("deny_reason"));
            u.zhima = str(m.get("zhima"));
            u.yuan = num(m.get("yuan"), 0);
            u.honor = (Map<String, Object>) m.get("honor");
            if (m.get("lights") instanceof Map) u.lights = (Map<String, Object>) m.get("lights");
            u.walletRecords = list(m.get("wallet_records"));
            for (Object c : list(m.get("cash"))) {
                Map<String, Object> day = new HashMap<>((Map<String, Object>) c);
                day.put("ymd", java.time.LocalDate.now(AppServer.ZONE).minusDays(num(day.remove("days_ago"), 0)).toString());
                u.cash.add(day);
            }
            ints(m.get("up"), u.pinned);
            ints(m.get("skills"), u.skills);
            if (u.numid == 0) u.numid = s.newNumid();
            if (!str(m.get("password")).isEmpty()) u.passwordHash = hash(u.uid, str(m.get("password")));
            s.users.put(u.uid, u);
            s.nextUid = Math.max(s.nextUid, u.uid + 1);
        }
        for (Object o : list(root.get("rooms"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Room r = new Room();
            r.anchorUid = num(m.get("uid"), 0);
            r.roomid = num(m.get("roomid"), r.anchorUid);
            if (!s.users.containsKey(r.anchorUid) || r.roomid != r.anchorUid) {
                AppServer.log("data file: room " + m.get("roomid") + " skipped (its uid must be one of the users and equal its roomid)");
                continue;
            }
            r.chatRoomid = str(m.get("chat_roomid"));
            r.roomname = str(m.get("roomname"));
            r.roombg = str(m.get("roombg"));
            r.stream = str(m.get("stream"));
            r.live = !Boolean.FALSE.equals(m.get("live"));
            r.historyBeans = num(m.get("history_beans"), 0);
            for (Object a : list(m.get("admins"))) r.admins.add(str(a));
            ints(m.get("banned"), r.banned);
            ints(m.get("scores"), r.scores);
            r.linkMicLevel = num(m.get("linkmic_level"), 0);
            RoomApi.load(r, m);
            s.rooms.put(r.roomid, r);
        }
        SweetCircleApi.load(s, list(root.get("moments")));
        AppServer.log("data file " + file + ": " + s.users.size() + " users, " + s.rooms.size() + " rooms, " + s.gifts.size() + " gifts, "
                + s.priceList.size() + " prices, " + s.skills.size() + " skills");
        return s;
    }

    /** A list of the data file (when o is one) into into, each item as an int. */
    private static void ints(Object o, Collection<Integer> into) {
        for (Object x : list(o)) into.add(num(x, 0));
    }

    /** A map of the data file (when o is one) into into, keys and values as ints. */
    private static void ints(Object o, Map<Integer, Integer> into) {
        if (!(o instanceof Map)) return;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) into.put(num(e.getKey(), 0), num(e.getValue(), 0));
    }

    static int num(Object o, int dflt) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? dflt : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** The first map of the list whose value under key, as text, is value (trimmed); null when none is. */
    static Map<?, ?> byKey(List<Object> list, String key, String value) {
        for (Object o : list) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (str(m.get(key)).equals(value.trim())) return m;
        }
        return null;
    }

    // ---- users and sessions

    synchronized User byPhone(String phone) {
        for (User u : users.values()) if (!u.phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    synchronized User byOpenid(String openid) {
        for (User u : users.values()) if (openid.equals(u.wxOpenid)) return u;
        return null;
    }

    public synchronized User createUser(String phone, String channel) {
        User u = new User();
        u.uid = nextUid++;
        u.numid = newNumid();
        u.phone = phone == null ? "" : phone;
        u.channel = channel == null ? "" : channel;
        u.nickname = "用户" + u.numid;
        users.put(u.uid, u);
        AppServer.log("new user uid=" + u.uid + " numid=" + u.numid + (u.phone.isEmpty() ? "" : " phone=" + u.phone));
        return u;
    }

    private int newNumid() {
        while (true) {
            int n = 1000000 + random.nextInt(9000000);
            boolean used = false;
            for (User u : users.values()) used |= u.numid == n;
            if (!used) return n;
        }
    }

    /** A login gives the user a new token; the one before stops working (one session per user). */
    public synchronized String newSession(User u) {
        u.token = hex(16);
        if (u.imToken == null) u.imToken = hex(16);
        return u.token;
    }

    /** The user whose uid and token these are, or null. */
    synchronized User session(String uid, String token) {
        try {
            User u = users.get(Integer.parseInt(uid.trim()));
            return u != null && u.token != null && u.token.equals(token) ? u : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- live rooms

    /** The room with this id (as the app sends it), or null. */
    synchronized Room room(String roomid) {
        try {
            return rooms.get(Integer.parseInt(roomid.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user comes into this room and so leaves any other; the host is not one of its viewers. */
    public synchronized void enter(Room room, User u) {
        for (Room r : rooms.values()) r.present.remove(u.uid);
        if (u.uid != room.anchorUid) {
            room.present.add(u.uid);
            room.showViewers.add(u.uid);
        }
    }

    /** The users who follow u, in the order of the users. */
    synchronized List<User> fans(User u) {
        List<User> fans = new ArrayList<>();
        for (User f : users.values()) {
            if (f.follows.contains(u.uid)) fans.add(f);
        }
        return fans;
    }

    /** The users u follows who follow him too (friends), in the order he followed them. */
    synchronized List<User> friends(User u) {
        List<User> friends = new ArrayList<>();
        for (int uid : u.follows) {
            User f = users.get(uid);
            if (f != null && f.follows.contains(u.uid)) friends.add(f);
        }
        return friends;
    }

    /** u starts (on) or stops following uid; a follow keeps when it began. */
    public synchronized void follow(User u, int uid, boolean on) {
        if (on && u.follows.add(uid)) u.followedAt.put(uid, System.currentTimeMillis());
        if (!on && u.follows.remove(uid)) u.followedAt.remove(uid);
    }

    static String hash(int uid, String password) {
        return digest("SHA-256", uid + ":" + password);
    }

    // ---- SMS codes

    synchronized String newCode(String phone, String type) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.type = type;
        c.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(phone, c);
        return c.code;
    }

    /** null when the code is right (it is then used up), else the message the app shows. */
    synchronized String checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null) return "请先获取验证码";
        if (System.currentTimeMillis() > c.expiresAt) {
            codes.remove(phone);
            return "验证码已过期，请重新获取";
        }
        if (code == null || !code.trim().equals(c.code)) {
            if (++c.wrongTries >= CODE_MAX_WRONG) {
                codes.remove(phone);
                return "验证码错误次数过多，请重新获取";
            }
            return "验证码错误";
        }
        codes.remove(phone);
        return null;
    }

    synchronized String newBuvid(String channel) {
        buvidsIssued++;
        return channel + "_" + hex(12);
    }

    // ---- helpers

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) out.append(String.format("%02x", x & 0xff));
        return out.toString();
    }

    /** The WeChat identity an auth code stands for here (no WeChat to ask): the same code, the same account. */
    public static String wechatOpenid(String code) {
        return "wx_" + digest("SHA-1", code).substring(0, 16);
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte x : d) out.append(String.format("%02x", x & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- for tests in the same JVM

    /** The last SMS code sent to this phone and not used yet, or null. */
    public synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    public synchronized User userByPhone(String phone) {
        return byPhone(phone);
    }

    /** Makes the user's token invalid, so the next request with it answers -100. */
    public synchronized void expireSession(int uid) {
        User u = users.get(uid);
        if (u != null) u.token = null;
    }

    /** The user's IM account has no token: logins hand out an empty one, which the IM service refuses. */
    public synchronized void withholdImToken(int uid) {
        User u = users.get(uid);
        if (u != null) u.imToken = "";
    }

    /** Whether users who are not verified must pass the real-name check (/account/realname_need_verify). */
    public synchronized void setRealnameRequired(boolean required) {
        realnameRequired = required;
    }

    /** Whether initCfg turns the swipe cards on (swipe_card). */
    public synchronized void setSwipeCard(boolean on) {
        swipeCard = on;
    }

    public synchronized void setVerified(int uid, boolean verified) {
        User u = users.get(uid);
        if (u != null) u.verified = verified;
    }

    /** A manual real-name review is pending for this user (or no longer). */
    public synchronized void setRealnameReview(int uid, boolean pending) {
        User u = users.get(uid);
        if (u != null) u.realnameReview = pending;
    }

    public synchronized Room room(int roomid) {
        return rooms.get(roomid);
    }

    /** A new live room hosted by this user (its id is his uid), listed after the others. */
    public synchronized Room openRoom(User host, String roomname) {
        Room r = new Room();
        r.roomid = r.anchorUid = host.uid;
        r.roomname = roomname;
        rooms.put(r.roomid, r);
        return r;
    }

    /** The user leaves whatever room he is in. */
    public synchronized void leaveRooms(int uid) {
        for (Room r : rooms.values()) r.present.remove(uid);
    }

    /** Whether the room's host is live (a room that is not shows the viewer the not-live dialog). */
    public synchronized void setLive(int roomid, boolean live) {
        Room r = rooms.get(roomid);
        if (r != null) r.live = live;
    }

    /** Puts a user on the room's link-mic list with state 0 (waiting) or 1 (linked); a negative state takes him off. */
    public synchronized void setLinkMic(int roomid, int uid, int state) {
        Room r = rooms.get(roomid);
        if (r == null) return;
        if (state < 0) r.linkMic.remove(uid);
        else r.linkMic.put(uid, state);
    }

    /** The splash ad /cfg/initCfg hands out; img null removes it. */
    public synchronized void setAdx(String img, int uriType, String uriParam) {
        if (img == null) {
            adx = null;
            return;
        }
        adx = new LinkedHashMap<>();
        adx.put("img", img);
        adx.put("uri_type", uriType);
        adx.put("uri_param", uriParam);
    }

    /** A carrier one-key token that /passport/flash will accept for this phone. */
    public synchronized void addCarrierToken(String token, String phone) {
        carrierTokens.put(token, phone);
    }

    /** The parameters of the last request to this path (after decoding), or null. */
    /** Paths whose next request fails as an unreachable service does (HTTP 503). */
    /** the sweet circle (SweetCircleApi): moments, blocks, likes read, gifts given */
    final SweetCircleApi.State sweet = new SweetCircleApi.State();

    /** uid likes the moment, as /feed/social/zan does for him. */
    public synchronized void likeMoment(int momentId, int uid) {
        for (SweetCircleApi.Moment d : sweet.moments) if (d.id == momentId) d.likes.put(uid, System.currentTimeMillis());
    }

    /** from gave to this gift (as a moment's gift is kept for the gift lists). */
    public synchronized void giveGift(int from, int to, int giftId, int num) {
        SweetCircleApi.given(this, from, to, giftId, num);
    }

    /** As giveGift, this many minutes ago (the ranking lists, PayApi, count the gifts by when they were given). */
    public synchronized void giveGift(int from, int to, int giftId, int num, int minutesAgo) {
        giveGift(from, to, giftId, num);
        sweet.gifts.get(sweet.gifts.size() - 1).put("time", System.currentTimeMillis() - minutesAgo * 60000L);
    }

    /** No moments at all: an empty sweet circle. */
    public synchronized void clearMoments() {
        sweet.moments.clear();
    }

    /** A moment of uid with this text and one image, as if he had just published it; returns its id. */
    public synchronized int addMoment(int uid, String content) {
        return SweetCircleApi.post(this, uid, content, new ArrayList<>(List.of(AppServer.IMAGES + "moment.png")), "").id;
    }

    /** Files sent to the server, by the path they are served back under (AppServer.UPLOADS). */
    final Map<String, byte[]> uploads = new HashMap<>();

    /** Keeps an uploaded file and gives the path it is served under, e.g. /uploads/3_photo.jpg */
    public synchronized String saveUpload(String fileName, byte[] bytes) {
        String path = AppServer.UPLOADS + (uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, bytes);
        return path;
    }

    final Set<String> failures = new HashSet<>();

    public synchronized void failNext(String path) {
        failures.add(path);
    }

    /** Paths whose next answer carries its data inside a list, as a server that sends a list where one object is read. */
    final Set<String> dataAsList = new HashSet<>();

    public synchronized void dataAsListNext(String path) {
        dataAsList.add(path);
    }

    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> p = lastRequests.get(path);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    public synchronized int buvidsIssued() {
        return buvidsIssued;
    }

    /** The anti-spam reports of calls (/social/im/illegal), oldest first. */
    public synchronized List<Map<String, Object>> illegalReports() {
        return new ArrayList<>(illegalReports);
    }

    /** The user the speed-match request of uid was matched with (/social/mission/ask), or null. */
    public synchronized User missionPeer(int uid) {
        for (AccountApi.Mission m : missions.values()) if (m.asker == uid && m.open) return users.get(m.peer);
        return null;
    }
}
