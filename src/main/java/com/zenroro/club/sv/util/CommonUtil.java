/*
 * Static helpers shared by screens and request code. They compute lowercase hex digests, format
 * counts, distances, activity times and rounded quotients into display text, build and
 * percent-encode query strings, read device identifiers and session credentials, and drive views:
 * badges, the soft keyboard, toasts and Glide image loads. No state is kept between calls. The few
 * internal call chains are sha1 to bytesToHex, mapToQueryString to joinKeyValue, urlEncode to
 * encodeUrlSpecialChars, formatWanCount to divideScaled, setLevelBadgeBySex to setLevelBadge, and
 * showToastWithAppContext to showToast.
 */
package com.zenroro.club.sv.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.bean.http.AlipayAuthoriResponse;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.message.storage.prefs.ImSession;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.wealove.chat.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Has no fields, so each method's result depends only on its arguments and on the singletons or
 * system services it reads at call time.
 */
public class CommonUtil {

    public static boolean isQqInstalled(Context context) {
        // 获取PackageManager getInstalledPackages方法获取PackageInfo对象集合
        PackageManager pm = context.getPackageManager();
        // Flags value 0 asks for basic PackageInfo only; the loop then matches one fixed package
        // name exactly and returns on the first hit.
        List<PackageInfo> packinfos = pm.getInstalledPackages(0);
        if (packinfos != null) {
            for (int i = 0; i < packinfos.size(); i++) {
                String packName = packinfos.get(i).packageName;
                if (packName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(2 * messageDigest.length);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative signed byte such as -1 into 255, so
                // toHexString gives "ff" rather than "ffffffff".
                int b = aMessageDigest & 0xFF;
                // Values below 16 give a single hex digit, so a leading "0" keeps every byte at
                // two characters; 0x0a becomes "0a" and the result is always 32 characters.
                if (b < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    public static void setSexAge(TextView textView, int sex, int age) {
        // Only the value 2 selects the girl background; every other value, including 0 or unknown
        // codes, falls to the boy background.
        if (sex == 2) {
            textView.setBackgroundResource(R.drawable.user_sex_girl);
        } else {
            textView.setBackgroundResource(R.drawable.user_sex_boy);
        }
        textView.setText(String.valueOf(age));
    }

    public static void toggleSoftInput(boolean visable, Context context, View view) {
        if (visable) {
            InputMethodManager inputMthodeList = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // After the forced show request, toggleSoftInput runs only when the manager reports
            // itself inactive.
            inputMthodeList.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            if (!inputMthodeList.isActive()) {
                inputMthodeList.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            InputMethodManager inputMthod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMthod.isActive()) {
                try {
                    // Hiding needs the window token of the view, so the view must be attached to a
                    // window for the keyboard to close; any exception from this is printed and
                    // swallowed.
                    IBinder token = view.getWindowToken();
                    inputMthod.hideSoftInputFromWindow(token, InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setLevelBadge(TextView batch, int sex, int level) {
        int id;
        // For sex 2 the badge is hidden and the method returns before any background or text is
        // set.
        if (sex == 2) {
            int rank = level / 10;
            batch.setVisibility(View.GONE);
            return;
        }
        // Each badge image covers five levels: levels 0 to 4 give rank 0, 5 to 9 give rank 1, and
        // level 23 gives rank 4 and user_level_boy_4. Negative levels fall into the first branch,
        // and any level of 45 or more uses the last image.
        int rank = level / 5;
        if (rank <= 0) {
            id = R.drawable.user_level_boy_0;
        } else if (rank <= 1) {
            id = R.drawable.user_level_boy_1;
        } else if (rank <= 2) {
            id = R.drawable.user_level_boy_2;
        } else if (rank <= 3) {
            id = R.drawable.user_level_boy_3;
        } else if (rank <= 4) {
            id = R.drawable.user_level_boy_4;
        } else if (rank <= 5) {
            id = R.drawable.user_level_boy_5;
        } else if (rank <= 6) {
            id = R.drawable.user_level_boy_6;
        } else if (rank <= 7) {
            id = R.drawable.user_level_boy_7;
        } else if (rank <= 8) {
            id = R.drawable.user_level_boy_8;
        } else {
            id = R.drawable.user_level_boy_9;
        }
        batch.setVisibility(View.VISIBLE);
        batch.setBackgroundResource(id);
        // The badge text shows the raw level, not the rank used to pick the image.
        batch.setText(String.valueOf(level));
    }

    public static void setLevelBadgeBySex(TextView batch, int sex, int maleLevel, int femaleLevel){
        // Passing sex 2 through means setLevelBadge hides the badge, so femaleLevel picks the
        // argument but never appears on screen.
        if (sex == 2) {
            setLevelBadge(batch, sex, femaleLevel);
        }else{
            setLevelBadge(batch, sex, maleLevel);
        }
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Editing the LayoutParams copy has no effect until it is written back with setAttributes.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Skips silently when the device exposes no vibrator service.
        if (vib != null)
            vib.vibrate(milliseconds);
    }

    public static String sha1(String text) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, SHA-1 should be supported?", e);
        }
        // getBytes() here uses the platform default charset, whereas md5 encodes UTF-8 explicitly;
        // the hex output comes from bytesToHex with the same two-digit padding.
        md.update(text.getBytes());
        byte[] bytes = md.digest();
        return bytesToHex(bytes);
    }

    public static void showToast(Context context, String message) {
        ToastDialog.createToastConfig().setContext(context);
        // createToastConfig is called twice, first to set the context and then to show the message
        // with a 1500 duration argument.
        ToastDialog.createToastConfig().ToastShow(message, 1500);
    }

    public static void showToastWithAppContext(String message) {
        LoveClubApplication app = LoveClubApplication.getInstance();
        // Despite the method name, the toast is given the application's current activity rather
        // than the application itself.
        showToast(app.getCurrentActivity(), message);
    }



    public static String stripFileNameChars(String fileName)throws PatternSyntaxException {
        // Removes slash, colon, asterisk, question mark, angle brackets, pipe, double quote,
        // newline and tab, then trims the ends; "a:b?.txt " becomes "ab.txt". The pattern is
        // recompiled on every call.
        Pattern pattern = Pattern.compile("[/\\:*?<>|\"\n\t]");
        Matcher matcher = pattern.matcher(fileName);
        String tmp = matcher.replaceAll("").trim();
        return tmp;
    }

    public static Map<String, String> buildAlipayParams(AlipayAuthoriResponse.AlipayAuthor author){

        // Copies twelve fields of the authorization object, the signature and its type included,
        // under snake_case keys. A null field is stored as a null value, which HashMap accepts.
        // The result can be fed to mapToQueryString.
        Map<String, String> payParams = new HashMap<>();
        payParams.put("app_id", author.getApp_id());
        payParams.put("pid", author.getPid());
        payParams.put("apiname", author.getApiname());
        payParams.put("method", author.getMethod());
        payParams.put("app_name", author.getApp_name());
        payParams.put("biz_type", author.getBiz_type());
        payParams.put("product_id", author.getProduct_id());
        payParams.put("scope", author.getScope());
        payParams.put("target_id", author.getTarget_id());
        payParams.put("auth_type", author.getAuth_type());
        payParams.put("sign_type", author.getSign_type());
        payParams.put("sign", author.getSign());
        return payParams;
    }

    /**
     * @Description func:按照 key=value 格式拼接
     */
    private static String joinKeyValue(String key, String value) {
        return key + "=" + value;
    }

    /**
     * @Description func: 按 key=value 用 & 拼接
     */
    public static String mapToQueryString(Map<String, String> map) {
        // Key order is whatever HashMap iteration gives, not sorted or insertion order, so {a=1,
        // b=2} can come out as "b=2&a=1". Values are joined raw with no URL encoding, and a null
        // value becomes "key=null".
        List<String> kvs = new ArrayList<>(map.keySet());
        StringBuilder string = new StringBuilder();
        for (int i=0; i<(kvs.size() - 1); i++) {
            String key = kvs.get(i);
            String kv = joinKeyValue(key, map.get(key));
            string.append(kv);
            string.append("&");
        }

        // The last pair is appended outside the loop so no trailing "&" is written; this step
        // reads index size - 1, so the map needs at least one entry.
        int i = kvs.size() - 1;
        String key = kvs.get(i);
        String kv = joinKeyValue(key, map.get(key));
        string.append(kv);

        return string.toString();
    }

    private static String bytesToHex(byte[] bytes) {
        String md5str = "";
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit bytes with "0", matching the md5 output format, so SHA-1's 20
            // bytes always give 40 characters.
            if (hv.length() == 1) {
                md5str += ("0" + hv);
            } else {
                md5str += (hv);
            }
        }
        return md5str;
    }

    public static double divideScaled(double v1, double v2, int scale) {
        // A negative scale is rejected before BigDecimal.divide would apply it; a zero divisor
        // still throws ArithmeticException from divide.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Going through Double.toString keeps 0.1 as "0.1" rather than its binary expansion, so
        // divideScaled(1, 3, 2) is 0.33.
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String divideToString(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // The quotient is taken in double arithmetic first and only then rounded, with HALF_EVEN:
        // 1/8 = 0.125 at scale 2 gives 0.12, while 0.135 gives 0.14.
        BigDecimal bd = new BigDecimal(Double.toString(v1/v2));
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        Double d = bd.doubleValue();
        double res = d - d.intValue();
        // A whole result drops its ".0": 10/2 gives "5", while 7/2 at scale 1 gives "3.5".
        if (res == 0) {
            return String.valueOf(d.intValue());
        } else {
            return d.toString();
        }
    }

    public static String urlEncode(String message) {
        String encoded = Uri.encode(message);
        // Uri.encode percent-encodes with UTF-8 but leaves the marks ! * ' ( ) and ~ intact; the
        // second pass escapes those marks while keeping "~" literal.
        return encodeUrlSpecialChars(encoded);
    }

    private static String encodeUrlSpecialChars(String message) {
        // Order matters: "%7E" is turned back into "~" after the other replacements, and the "("
        // and ")" rules cannot collide with escapes produced earlier because those contain no such
        // characters.
        message = message.replace("+", "%20");
        message = message.replace("*", "%2A");
        message = message.replace("%7E", "~");
        message = message.replace("!", "%21");
        message = message.replace("(", "%28");
        message = message.replace(")", "%29");
        message = message.replace("'", "%27");
        message = message.replace("[", "%5B");
        message = message.replace("]", "%5D");
        return message;
    }

    public static String formatActiveTime(int seconds) {
        String activeTime = "正在活跃";
        // The initial value is overwritten on every path. Under 300 seconds counts as active now,
        // 600 gives "10" minutes, 7200 gives "2" hours, and 3 days of seconds gives "3" days; all
        // divisions truncate.
        if (seconds < 300) {
            activeTime = "正在活跃";
        } else if (seconds < 3600) {
            activeTime = (seconds / 60) + "分钟前活跃";
        } else if (seconds < 86400) {
            activeTime = (seconds / 60 / 60) + "小时前活跃";
        } else if (seconds < 86400 * 15) {
            activeTime = (seconds / 60 / 60 / 24) + "天前活跃";
        } else {
            activeTime = "15天前活跃";
        }
        return activeTime;
    }

    public static String formatDistance(float distanceInMeter, String infinity) {
        String distance = "未知星球";
        // Zero or negative distances keep the default unknown-place text; the empty branch exists
        // only to skip the others.
        if (distanceInMeter <= 0) {
        } else if (distanceInMeter < 1000) {
            // Float concatenation keeps the decimal, so 999.5 shows as "999.5m" and 250 as
            // "250.0m".
            distance = distanceInMeter + "m";
        } else {
            // Rounds to one decimal kilometre: 1234 m gives 12.34, rounded to 12, divided to 1.2,
            // so "1.2Km". Any result of 60 km or more returns the caller's infinity text.
            float distanceFloat = Math.round(distanceInMeter / 1000 * 10) /10f;
            if (distanceFloat >= 60) {
                distance = infinity;
            } else {
                distance = distanceFloat + "Km";
            }
        }
        return distance;
    }

    public static String formatCount(int count, boolean unit) {
        String countTxt;
        // The test is strictly greater than 1000, so exactly 1000 stays "1000". 1500 shows "1k"
        // and 2,500,000 shows "2m", since integer division truncates. Negative counts are printed
        // unchanged.
        if (count > 1000) {
            if (count < 1000 * 1000) {
                if (unit) {
                    countTxt = (count / 1000) + "k 人";
                } else {
                    countTxt = (count / 1000) + "k";
                }
            } else {
                if (unit) {
                    countTxt = (count / (1000 * 1000)) + "m 人";
                } else {
                    countTxt = (count / (1000 * 1000)) + "m";
                }
            }
        } else {
            if (unit) {
                countTxt = count + " 人";
            } else {
                countTxt = count + "";
            }
        }
        return countTxt;
    }

    public static String formatWanCount(int count) {
        String countTxt;
        if (count < 10000) {
            countTxt = count + "";
        } else {
            // Exact multiples show a whole number, so 20000 is "2万". Other values divide at scale
            // 10, so 12345 becomes 1.2345 and "1.2345万".
            if (count % 10000 == 0) {
                countTxt = (count / 10000) + "万";
            } else {
                countTxt = CommonUtil.divideScaled(count, 10000, 10) + "万";
            }
        }
        return countTxt;
    }


    public static String getConstellation(int month, int day) {
        String[] astro = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] arr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // Month must be 1 to 12 and indexes the cut-off day of that month. A day before the
        // cut-off keeps the previous sign: month 1 day 19 gives index 0, and day 20 gives index 1.
        // December after the 22nd gives index 12, which repeats the first entry so the year wraps
        // without a modulo.
        int index = (day < arr[month-1]) ? month-1 : month;
        return astro[index];
    }

    public static int computeProportion(int divisor, int first, int second) {
        int val = 0;
        //1000 50 3
    //3/1000*50
        val = (second * first) / (divisor);
        return val;
    }
    public static String getDeviceId(Context context) {
        try{
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The permission is checked before reading the identifier; without READ_PHONE_STATE,
            // or on any exception, an empty string is returned instead of null.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                return "";
            }
            return tm.getDeviceId();
        }catch(Exception e){
            return "";
        }
    }

    public static String getMacAddress2(Context context) {
        try{
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager, connection info or MAC string throws inside the try and ends as
            // "".
            android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            //无法获取真实地址时系统返回02:00:00:00:00:00
            if(mac.startsWith("02:00:00:00")){
                return "";
            }
            return mac;
        }catch(Exception e){
            return "";
        }
    }
    public static HashMap<String,String> getLoginParams(){
        HashMap<String,String> params = new HashMap<>();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        int uid = deviceInfo.getUid();
        String token = deviceInfo.getToken();
        String imToken = ImSession.getAccountToken();
        // Credentials are added only when both uid and token are present, and the IM token only
        // alongside them. With no login an empty map is returned, never null.
        if (uid != 0 && !TextUtils.isEmpty(token)) {
            params.put("uid", "" + uid);
            params.put("token", token);
            if (!TextUtils.isEmpty(imToken)) {
                params.put("_imtoken", imToken);
            }
        }
        return params;
    }
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An exception from setDataSource propagates to the caller, but the finally block
            // still releases the retriever. Errors from release are printed and do not replace the
            // result.
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 高斯模糊图片
     */
    public static void loadBlurImage(Context context, String url, int defaultImg, ImageView imageView){
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        // The same drawable is shown while loading and on failure, and the blur uses radius 25.
        RequestOptions options = new RequestOptions()
                .error(defaultImg)
                .placeholder(defaultImg)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)                        //不缓存原图
                .transform(new BlurTransformation(25));            //模糊化
        request.apply(options);
        request.into(imageView);
    }

    /**
     * 中心裁剪变换后加载图片
     */
    public static void loadImageTransform(Context context, String url, int defaultImg, ImageView imageView){
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // Center cropping is applied as an explicit transform here, and dontAnimate stops Glide's
        // default fade when the image arrives.
        RequestOptions options = new RequestOptions()
                .transform( new CenterCrop())
                .error(defaultImg)
                .placeholder(defaultImg)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        builder.apply(options);
        builder.into(imageView);
    }

    /**
     * 渐显图片
     */
    public static void loadImageCrossFade(Context context, String url, int defaultImg, ImageView imageView){
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // No error drawable or dontAnimate is set here, so the cross-fade transition added below
        // can run when the image loads.
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        builder.apply(options);
        builder.transition(DrawableTransitionOptions.withCrossFade());//渐显动画
        builder.into(imageView);
    }

    /**
     * 中心剪裁图片
     */
    public static void loadCenterCropImage(Context context, String url, int defaultImg,ImageView imageView){
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // Starts from Glide's prebuilt center-crop options rather than new RequestOptions, then
        // adds the placeholder, no animation and resource-only disk caching.
        RequestOptions options = RequestOptions.centerCropTransform()
                .placeholder(defaultImg)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        builder.apply(options);
        builder.into(imageView);
    }
}
