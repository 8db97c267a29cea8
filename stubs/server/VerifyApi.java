/* Part of the stand-in for the app's own server (see AppServer): real-name, Zhima and video verification, and the cloud store the verification video goes to. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers follow NewRealNameActivity (UserCenterResponse, HttpBaseResponse), VerifyActivity
 * (VerifyResponse, AlipayAuthoriResponse) and VideoAuthActivity (GetQiniuUploadTokenResponse). The state
 * is the user's: realname, cardNum, verified and realnameReview (what /account/verifyInfo_v2 and
 * /account/realname_need_verify read), the ID card photos, zhima, and the video verification (approve,
 * approveImg, approveVideo, denyReason; /live/approve/get). A review's outcome is the staff's: tests set it.
 *
 * The video goes to the cloud store (Qiniu) as the Qiniu SDK's form upload: POST / on this server (the
 * "qiniu" key of the saved-server settings) with token, key, crc32 and file. The token is Qiniu's form
 * (access key : HMAC-SHA1 of the policy : the policy {scope, deadline}, URL-safe Base64); the file is kept
 * under its key in the bucket, served at /uploads/<key>. Errors answer with Qiniu's HTTP statuses.
 */
final class VerifyApi {
    /** The bucket the video is kept in, and the keys of its tokens (placeholders: there is no Qiniu account). */
    static final String BUCKET = "verify";
    static final String ACCESS_KEY = "QINIU_AK_PLACEHOLDER";
    static final String SECRET_KEY = "QINIU_SK_PLACEHOLDER";
    static final int TOKEN_SECONDS = 3600;
    static final String ID_CARD = "\\d{17}[\\dXx]|\\d{15}";

    private VerifyApi() {
    }

    static void register() {
        route("/account/uploadIDcard", REQUIRED, VerifyApi::uploadIdCard);
        route("/account/realname_artificial_verify", REQUIRED, VerifyApi::artificialVerify);
        route("/account/realname_zhima_verify", REQUIRED, VerifyApi::zhimaRealname);
        route("/account/realname_face_verify", REQUIRED, VerifyApi::faceVerify);
        route("/v1-1/user/verify", REQUIRED, VerifyApi::states);
        route("/account/aliLogin", REQUIRED, VerifyApi::aliLogin);
        route("/account/zhimaVerify", REQUIRED, VerifyApi::zhimaVerify);
        route("/live/Shortvideo/uptoken", REQUIRED, VerifyApi::upToken);
        route("/live/approve/upload", REQUIRED, VerifyApi::approveUpload);
    }

    /** multipart file "photo", postion 0 (front) or 1 (back) -> data {key}: kept for the manual review */
    static Map<String, Object> uploadIdCard(AppServer.Req r) {
        int side = Store.num(r.p("postion"), -1);
        if (side != 0 && side != 1) return fail("参数错误");
        String key = r.saveFile("photo");
        if (key == null) return fail("请上传身份证照片");
        r.user.idCards[side] = key;
        return ok(map("key", key));
    }

    /** A refusal of a real-name submission, or null when realname and cardnum may be taken. */
    private static Map<String, Object> refused(AppServer.Req r) {
        if (r.user.verified) return fail("你已通过实名认证");
        if (r.user.realnameReview) return fail("实名认证审核中，请耐心等待");
        if (r.p("realname").isEmpty()) return fail("请输入正确姓名");
        if (!r.p("cardnum").matches(ID_CARD)) return fail("请输入正确的身份证");
        return null;
    }

    /** phone, realname, cardnum, area_code, IDstats (-1: the photos were sent) -> the submission waits for review */
    static Map<String, Object> artificialVerify(AppServer.Req r) {
        Map<String, Object> refused = refused(r);
        if (refused != null) return refused;
        Store.User u = r.user;
        if (!r.p("IDstats").equals("-1") || u.idCards[0] == null || u.idCards[1] == null) return fail("身份证照正反面都必须上传哦!");
        u.realname = r.p("realname");
        u.cardNum = r.p("cardnum").toUpperCase();
        u.realnameReview = true;
        return ok(null, "提交成功，请等待审核");
    }

    /** the same fields, checked against the user's Zhima verification: with one the real name is verified */
    static Map<String, Object> zhimaRealname(AppServer.Req r) {
        Map<String, Object> refused = refused(r);
        if (refused != null) return refused;
        if (r.user.zhima.isEmpty()) return fail("请先完成芝麻认证");
        r.user.realname = r.p("realname");
        r.user.cardNum = r.p("cardnum").toUpperCase();
        r.user.verified = true;
        return ok(null, "实名认证成功");
    }

    /**
     * the same fields and face_token, the live-face service's proof: it gives none here (the check never
     * passes on this device), so no token is one it gave
     */
    static Map<String, Object> faceVerify(AppServer.Req r) {
        Map<String, Object> refused = refused(r);
        return refused != null ? refused : fail("人脸核验未通过，请重试或提交人工审核");
    }

    /** -> data {userverify, approve, zhimaverify}: 1 each verification passed, else 0 */
    static Map<String, Object> states(AppServer.Req r) {
        Store.User u = r.user;
        return ok(map("userverify", u.verified ? 1 : 0, "approve", u.approve == 1 ? 1 : 0, "zhimaverify", u.zhima.isEmpty() ? 0 : 1));
    }

    /** -> data: the fields of an Alipay authorisation request (CommonUtil.buildAlipayParams), signed with the server's key */
    static Map<String, Object> aliLogin(AppServer.Req r) {
        Map<String, Object> m = map("app_id", "ALIPAY_APP_ID_PLACEHOLDER", "pid", "ALIPAY_PID_PLACEHOLDER",
                "apiname", "com.alipay.account.auth", "method", "alipay.open.auth.sdk.code.get", "app_name", "mc",
                "biz_type", "openservice", "product_id", "APP_FAST_LOGIN", "scope", "kuaijie",
                "target_id", r.store.hex(16), "auth_type", "AUTHACCOUNT", "sign_type", "RSA2");
        m.put("sign", Base64.getEncoder().encodeToString(hmac(m.toString())));
        return ok(m);
    }

    /** code: an auth code Alipay gave for the user; Alipay gives none here (it cannot authorise), so none is known */
    static Map<String, Object> zhimaVerify(AppServer.Req r) {
        return fail("支付宝授权无效，请重新授权");
    }

    /** -> data {uptoken}: a token for one upload to the bucket, good for an hour */
    static Map<String, Object> upToken(AppServer.Req r) {
        long deadline = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String policy = b64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return ok(map("uptoken", ACCESS_KEY + ":" + b64(hmac(policy)) + ":" + policy));
    }

    /** img_url (the key /photo/upload_photo gave), video_url (the video's key in the bucket) -> the verification waits for review */
    static Map<String, Object> approveUpload(AppServer.Req r) {
        Store.User u = r.user;
        String img = r.p("img_url"), video = AppServer.UPLOADS + r.p("video_url");
        if (!r.store.uploads.containsKey(img)) return fail("请上传照片");
        if (r.p("video_url").isEmpty() || !r.store.uploads.containsKey(video)) return fail("请上传视频");
        u.approve = 0;
        u.approveImg = img;
        u.approveVideo = video;
        u.denyReason = "";
        return ok(null, "提交成功，请等待审核");
    }

    // ---- the cloud store's form upload

    /** Qiniu's form upload: token, key, crc32, file -> 200 {hash, key}, or 401 / 406 / 614 / 400 {error}. */
    static void qiniuUpload(HttpExchange ex) {
        int status;
        Map<String, Object> body;
        try {
            List<String[]> pairs = new ArrayList<>();
            Map<String, AppServer.Upload> files = new LinkedHashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            AppServer.decodeMultipart(ex.getRequestBody().readAllBytes(), type == null ? "" : type, pairs, files);
            Map<String, String> fields = new LinkedHashMap<>();
            for (String[] kv : pairs) fields.put(kv[0], kv[1]);
            AppServer.Upload file = files.get("file");
            String tokenError = tokenError(fields.getOrDefault("token", ""));
            if (tokenError != null) {
                status = 401;
                body = map("error", tokenError);
            } else if (file == null || file.bytes.length == 0) {
                status = 400;
                body = map("error", "file is empty");
            } else if (fields.containsKey("crc32") && !fields.get("crc32").equals("" + crc32(file.bytes))) {
                status = 406;
                body = map("error", "crc32 not match");
            } else {
                String hash = etag(file.bytes);
                String key = fields.getOrDefault("key", hash);
                Store st = AppServer.store();
                synchronized (st) {
                    byte[] kept = st.uploads.get(AppServer.UPLOADS + key);
                    if (kept != null && !etag(kept).equals(hash)) {
                        status = 614;
                        body = map("error", "file exists");
                    } else {
                        st.uploads.put(AppServer.UPLOADS + key, file.bytes);
                        status = 200;
                        body = map("hash", hash, "key", key);
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
            body = map("error", "bad request: " + e.getMessage());
        }
        AppServer.log("POST / (cloud store upload) -> " + status + (status == 200 ? " key " + body.get("key") : " (" + body.get("error") + ")"));
        ex.getResponseHeaders().set("X-Reqid", AppServer.store().hex(8));
        AppServer.sendJson(ex, status, body, "the cloud store upload");
    }

    /** null when the upload token is one upToken gave and its deadline has not passed, else Qiniu's error text. */
    private static String tokenError(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(b64(hmac(parts[2])))) return "bad token";
        String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        long deadline = Long.parseLong(policy.replaceAll(".*\"deadline\":(\\d+).*", "$1"));
        return deadline < System.currentTimeMillis() / 1000 ? "expired token" : null;
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static long crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    /** Qiniu's hash of a file of one block (up to 4 MB): 0x16, then the SHA-1 of the content, URL-safe Base64. */
    static String etag(byte[] bytes) throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
        byte[] tagged = new byte[sha1.length + 1];
        tagged[0] = 0x16;
        System.arraycopy(sha1, 0, tagged, 1, sha1.length);
        return b64(tagged);
    }
}
