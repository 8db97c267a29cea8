/* Part of the stand-in for the app's own server (see AppServer): its state, in memory only. */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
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
        /** what a verified user gave for the real-name check (/account/verifyInfo_v2); bank card optional */
        public String realname = "", cardNum = "", bankName = "", bankNum = "";
        /** a manual real-name review is pending (/account/verifyInfo_v2 answers -3) */
        public boolean realnameReview;
        /** the uids this user follows */
        public Set<Integer> follows = new LinkedHashSet<>();
        public List<Integer> skills = new ArrayList<>();
        public int imLoginFailures;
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
    int buvidsIssued;

    // configuration (data file)
    int rate = 10, firstPay = 6, serviceUid;
    String inviteTips = "";
    boolean realnameRequired;
    List<Object> priceList = new ArrayList<>(), skills = new ArrayList<>(), gifts = new ArrayList<>(), ads = new ArrayList<>();
    List<Object> payIndexes = new ArrayList<>();
    Map<String, Object> adx;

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
        s.priceList = list(root.get("price_list"));
        s.skills = list(root.get("skills"));
        s.gifts = list(root.get("gifts"));
        s.ads = list(root.get("ads"));
        s.payIndexes = list(root.get("pay_andorid"));
        s.adx = (Map<String, Object>) root.get("adx");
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
            for (Object f : list(m.get("follows"))) u.follows.add(num(f, 0));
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
            Object scores = m.get("scores");
            if (scores instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) scores).entrySet()) {
                    r.scores.put(num(e.getKey(), 0), num(e.getValue(), 0));
                }
            }
            s.rooms.put(r.roomid, r);
        }
        AppServer.log("data file " + file + ": " + s.users.size() + " users, " + s.rooms.size() + " rooms, " + s.gifts.size() + " gifts, "
                + s.priceList.size() + " prices, " + s.skills.size() + " skills");
        return s;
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
    synchronized void enter(Room room, User u) {
        for (Room r : rooms.values()) r.present.remove(u.uid);
        if (u.uid != room.anchorUid) room.present.add(u.uid);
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
}
