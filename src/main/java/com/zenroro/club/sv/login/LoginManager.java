/*
 * Drives the app's sign-in: a phone, captcha, one-key (flash) or WeChat credential is posted to
 * the matching passport endpoint. A usable reply starts an init-config fetch and an IM login,
 * whose callback saves the session and opens the next screen. The singleton holds the state shared
 * along that path: the bound LoginView, the current loginType, the retry counters the IM callbacks
 * read, and the one-key pre-login state. init(context, channel) must run first, because
 * bindLoginView and logout go through ensureInitialized, which throws without a context or with
 * channel 0. It also answers package and channel checks, caches device identifiers, clears local
 * data on logout and queries the real-name state.
 */
package com.zenroro.club.sv.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.PayProportionResponse;
import com.zenroro.club.sv.bean.http.login.LoginResponse;
import com.zenroro.club.sv.bean.http.my.RealNameStateResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.helper.common.GiftCache2;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.my.view.OnVerifyResultListener;
import com.zenroro.club.sv.push.getui.GetuiPushHelper;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.view.gift.GiftCacheCleaner;
import com.zenroro.club.sv.util.AppProcessUtils;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.NimUiConfigs;
import com.zenroro.club.sv.util.OaidHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.db.KitDBHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.sobot.chat.ZCSobotApi;
import com.sobot.chat.api.model.Information;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager {

    /**
     * Created lazily by getInstance; every caller shares this one object and its login state.
     */
    private static LoginManager instance;
    /**
     * Set by bindLoginView or setLoginView; the HTTP, prefetch and IM callbacks use whichever view
     * was bound last for loading, navigation and results.
     */
    LoginView loginView;
    /**
     * Written by each login entry point before the request is built and left set afterwards, so
     * toUserSession, persistUserSession and NimLoginCallback read the type of the last attempt.
     */
    int loginType = 0;
    private String openid;
    private IWXAPI wxApi;
    Context context;
    /**
     * requestLogin resets retryCount to 1 and the callbacks retry only while retryCount < 3, so
     * one login makes at most three IM attempts, at counts 1, 2 and 3.
     */
    int maxRetryCount = 3;
    /**
     * Delay in milliseconds handed to TaskScheduler.schedule before each IM retry.
     */
    int retryDelayMillis = 1000;
    /**
     * Only requestLogin resets it, to 1; each retry runnable adds one before logging in again, and
     * both failure paths compare it with maxRetryCount.
     */
    int retryCount = 0;
    private String systemVersion;
    private String deviceModel;
    private String deviceBrand;

    /**
     * Created in ensureInitialized; holds DeviceInfo sessions keyed by openId.
     */
    private UserCacheStore userCacheStore;
    /**
     * Created on first use by reportNeteaseFail, which keeps its last report time here.
     */
    private PreferenceHelper fileSettingsStore;
    /**
     * The login_params preferences, created in ensureInitialized; holds the openid that init uses
     * to find the cached session, and logout clears it.
     */
    private PreferenceHelper loginParamsStore;
    /**
     * Only setLastLoginTime writes it; while unset it stays 0, which isLastLoginBeforeToday treats
     * as before today.
     */
    private long lastLoginTime;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from creating two instances.
     */
    public static LoginManager getInstance() {
        //单例模式
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private LoginManager() {
    }

    /**
     * The init check runs before the view is kept, so every entry point that binds throws a
     * RuntimeException if init has not run.
     */
    private void bindLoginView(LoginView loginView) {
        ensureInitialized();
        this.loginView = loginView;
    }

    // 1=注册 0=登录
    private void completeLoginFlow(int loginMode, LoginResponse.LoginData loginData, String openId, String id) {
        // The config fetch and the IM login are both asynchronous and start side by side, so
        // neither waits for the other; the IM account is the uid as text, paired with the
        // netease_token.
        fetchInitConfig(loginData.getUid(), loginData.getToken());
        LoginInfo loginInfo = new LoginInfo("" + loginData.getUid(), loginData.getNetease_token());
        loginNetease(loginMode, loginInfo, loginData, openId);
    }

    /**
     * Posts an IM login failure trace with uid, token and message and ignores the reply; _imtoken
     * is added only when the IM token is non-empty.
     */
    void reportNeteaseLoginFail(String uid, String token, String neteaseToken, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        params.put("token", token);
        params.put("msg", msg);
        if (TextUtils.isEmpty(neteaseToken)) {
        } else {
            params.put("_imtoken", neteaseToken);
        }
        RequestParams requestParams = new RequestParams(params);
        String url = ServerConfig.getUrl("/trace/log/netease_login_fail");
        HttpRequestHelper.post(url,
                requestParams,
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                    }
                });
    }

    /**
     * Each attempt gets a fresh NimLoginCallback holding the mode, LoginInfo, login data and
     * openId, so the retry runnables can rebuild this exact call from it.
     */
    void loginNetease(int loginMode, LoginInfo loginInfo, LoginResponse.LoginData loginData, String openId) {
        NIMClient.getService(AuthService.class).login(loginInfo)
                .setCallback(new NimLoginCallback(this, loginData, openId, loginMode, loginInfo));
    }

    /**
     * Passes no SMS code, so for loginType 1 the request goes to phone_login rather than
     * registration.
     */
    private void loginByCredentials(String param, String extra) {
        requestLogin(param, extra, null);
    }
    /**
     * Builds the request for the current loginType and, on a usable reply, hands the data to
     * completeLoginFlow; requires a bound loginView, since showLoading is called at once.
     */
    private void requestLogin(String param, String extra, String code) {
        retryCount = 1;
        loginView.showLoading();
        Map<String, String> loginParams = new HashMap<>();
        // The channel is the one given to init.
        loginParams.put("channel", "" + channel);
        String API = "";
        // 1=手机号 3=微信 4=华为 5=一键登录 6=验证码，其余为游客
        switch (loginType) {
            case 1:
                // A non-empty SMS code turns phone login into registration: phone, extra as
                // password and msg_code go to new_phone_reg.
                if(!TextUtils.isEmpty(code)){
                    loginParams.put("phone", param);
                    loginParams.put("password", extra);
                    loginParams.put("msg_code", code);
                    API = "/passport/new_phone_reg";
                }else {
                    loginParams.put("phone", param);
                    loginParams.put("password", extra);
                    API = "/passport/phone_login";
                }
                break;
            default:
                API = "/passport/guest_login";
                break;
            // The WeChat authorization code comes from onWechatAuthResult.
            case 3:
                loginParams.put("code", param);
                API = "/passport/login_wechat";
                break;
            case 4:
                loginParams.put("openid", param);
                loginParams.put("accessToken", extra);
                API = "/passport/login_huawei";
                break;
            case 5:
                loginParams.put("token", param);
                loginParams.put("accessToken", extra);
                API = "/passport/flash";
                break;
            case 6:
                loginParams.put("phone", param);
                loginParams.put("captcha", extra);
                API = "/passport/captcha_login";
                break;
        }


        RequestParams requestParams = new RequestParams(loginParams);
        String url = ServerConfig.getUrl(API);
        HttpRequestHelper.post(url,
                requestParams,
                new JsonResponseHandler(LoginResponse.class) {
                    // A network failure only hides loading and shows a toast; unlike a rejected
                    // reply, it leaves the pre-login state untouched.
                    @Override
                    public void onFailure(Throwable error) {
                        LogUtil2.getInstance().error(error);
                        loginView.hideLoading();
                        CommonUtil.showToast(context, context.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        LoginResponse loginResponse = (LoginResponse) response;
                        // A reply is usable only with result 1, data and a type; otherwise the
                        // pre-login state is reset, so the next one-key attempt prefetches again.
                        if (response.getResult() != 1 || loginResponse.getData() == null || loginResponse.getData().getType() == null) {
                            loginView.hideLoading();
                            CommonUtil.showToast(context, response.getMsg());
                            resetPreLogin();
                            return;
                        }
                        // Type reg maps to mode 1 (registration) and login to mode 0; the uid
                        // doubles as openId, so uid 123 caches the session under "123". Any other
                        // type matches neither branch and starts no IM login.
                        if ("reg".equals(loginResponse.getData().getType())) {
                            completeLoginFlow(1, loginResponse.getData(), "" + loginResponse.getData().getUid(), "" + loginResponse.getData().getUid());
                        } else if ("login".equals(loginResponse.getData().getType())) {
                            completeLoginFlow(0, loginResponse.getData(), "" + loginResponse.getData().getUid(), "" + loginResponse.getData().getUid());
                        }
                    }
                });
    }

    /**
     * Set once the first getOaid call has started both lookups, so later calls do not start them
     * again.
     */
    private boolean oaidRequested = false;
    /**
     * Callbacks the login screen implements; the context is held weakly, and the WeChat dialog is
     * built on its referent.
     */
    public interface LoginView {
        void onLoginSucceeded();

        void showLoading();

        void hideLoading();

        void startActivity(Intent intent);

        void dismissPage();

        WeakReference<Context> getContext();
    }
    /**
     * Needs loginParamsStore, so ensureInitialized must have run; NimLoginCallback calls it after
     * a successful IM login.
     */
    void saveOpenId(String openId) {
        loginParamsStore.put("openid", openId);
    }
    /**
     * Posts initCfg with the new uid and token added to the base login params; a result other than
     * 1 or empty data leaves stored settings as they are, and a network failure only shows a
     * toast.
     */
    private void fetchInitConfig(int uid, String token) {
        Map<String, String> params = CommonUtil.getLoginParams();
        params.put("uid", "" + uid);
        params.put("token", token);
        RequestParams requestParams = new RequestParams(params);
        String url = ServerConfig.getUrl("/cfg/initCfg");
        HttpRequestHelper.post(url, requestParams, new JsonResponseHandler(PayProportionResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    return;
                }
                PayProportionResponse iRes = (PayProportionResponse) response;
                if (iRes.getData() != null) {
                    PreferenceHelper fileSetHelper = PreferenceHelper.getInstance(context, "file_settings");
                    fileSetHelper.put("Customer_uid", iRes.getData().getXiaona());
                    // Empty text values are stored as empty strings, ads are stored as JSON, and
                    // swipe_card becomes the boolean that isSwipeCardEnabled reads, true only for
                    // 1.
                    fileSetHelper.put("invite_url", TextUtils.isEmpty(iRes.getData().getInvite_url()) ? "" : iRes.getData().getInvite_url());
                    fileSetHelper.put("invite_tips", TextUtils.isEmpty(iRes.getData().getInvite_tips()) ? "" : iRes.getData().getInvite_tips());
                    fileSetHelper.put("make_url", TextUtils.isEmpty(iRes.getData().getMake_url()) ? "" : iRes.getData().getMake_url());
                    fileSetHelper.put(" week_top1_url", TextUtils.isEmpty(iRes.getData().getWeek_top1_url()) ? "" : iRes.getData().getWeek_top1_url());
                    fileSetHelper.put(" boy_make_url", TextUtils.isEmpty(iRes.getData().getBoy_make_url()) ? "" : iRes.getData().getBoy_make_url());
                    fileSetHelper.put("my_ad", iRes.getData().getAds() != null ? new Gson().toJson(iRes.getData().getAds()) : "");
                    fileSetHelper.put("swipe_card", iRes.getData().getSwipe_card() == 1);
                    GiftCache2.cacheBiggifts(context, iRes.getData().getBiggift());
                }
            }
        });
    }

    /**
     * Both stores are created once and then reused; the checks make init(context, channel) a
     * precondition, with channel 0 counting as not set.
     */
    private void ensureInitialized() {
        if (context == null) {
            throw new RuntimeException("context not init");
        }
        if (channel == 0) {
            throw new RuntimeException("mChannel not init");
        }
        if (loginParamsStore == null) {
            loginParamsStore = PreferenceHelper.getInstance(context, "login_params");
        }
        if(userCacheStore == null){
            userCacheStore = UserCacheStore.getInstance(context);
        }
    }

    /**
     * Fills the instance returned by DeviceInfo.getInstance() and leaves it logged out.
     */
    private DeviceInfo toUserSession(LoginResponse.LoginData data) {
        DeviceInfo userInfo = DeviceInfo.getInstance();
        userInfo.setLoggedIn(false);
        userInfo.setUid(data.getUid());
        userInfo.setNumid(data.getNumid());
        userInfo.setSex(data.getSex());
        userInfo.setToken(data.getToken());
        userInfo.setAppface(data.getAppface());
        userInfo.setNickname(data.getNickname());
        userInfo.setMacAddress(getDeviceId());
        userInfo.setImei(getDeviceMac());
        userInfo.setLoginType(loginType);
        return userInfo;
    }

    /**
     * The session is marked logged in and cached under openId. setGender and setUserInfo later
     * save under getOpenId(), which is this same openId.
     */
    void persistUserSession(LoginResponse.LoginData data, String openId) {
        DeviceInfo info = toUserSession(data);
        info.setLoggedIn(true);
        info.setOpenId(openId);
        info.setLoginType(loginType);
        userCacheStore.saveUser(info, openId);
    }

    /**
     * Stores context and channel before ensureInitialized, which needs both.
     */
    public void init(Context ctx, int channel) {
        this.context = ctx;
        this.channel = channel;
        ensureInitialized();
        // The openid saved by the last successful IM login selects which cached user is looked up.
        String defaultId = (String) loginParamsStore.get("openid", "");
        DeviceInfo data = userCacheStore.getCachedUser(defaultId);
        // A missing cached user or uid 0 counts as logged out.
        if (data == null || data.getUid() == 0) {
            DeviceInfo.getInstance().setLoggedIn(false);
        }else{
            data.setLoggedIn(true);
        }
        // Creates the one-key login instance now, with the context just set.
        getQuickLogin();
    }

    /**
     * Called at the start of every startPreLogin, so the UI config is applied again before each
     * prefetch.
     */
    public void setQuickLoginUi(Context ctx) {
        getQuickLogin().setUnifyUiConfig(NimUiConfigs.buildConfig(ctx));
    }

    /**
     * Time 0 makes isPreLoginExpired true, and state 0 is not the in-flight state, so the next
     * startPreLogin runs a fresh prefetch.
     */
    public void resetPreLogin() {
        preLoginTime = 0;
        preLoginState = 0;
    }

    //一键登录状态：0=闲置,1=预登录中,2=预登录成功,3=预登录失败
    private int preLoginState = 0;
    /**
     * Compared with the clock by isPreLoginExpired; resetPreLogin sets it to 0.
     */
    private long preLoginTime = 0;

    public int getPreLoginState() {
        return preLoginState;
    }

    /**
     * Each channel check compares the init channel with an integer held as a string resource, so
     * context must be set and the resource must parse as an int.
     */
    public boolean isHuawei() {
        return channel == Integer.parseInt(context.getString(R.string.channel_huawei));
    }

    public boolean isVivo() {
        return channel == Integer.parseInt(context.getString(R.string.channel_vivo));
    }

    public boolean isKuaishou() {
        return channel == Integer.parseInt(context.getString(R.string.channel_kuaishou4));
    }

    /** The official channel; it and the secondary one (Huawei) offer the user search. */
    public boolean isPrimaryChannel() {
        return channel == Integer.parseInt(context.getString(R.string.channel_official));
    }

    public boolean isSecondaryChannel() {
        return isHuawei();
    }

    /** The Vivo store's channel shows no ranking. */
    public boolean shouldHideRanking() {
        return isVivo();
    }

    /** Any package but the main (loveclub) one. */
    public boolean isAltPackage() {
        return !isLoveClubPackage();
    }

    /**
     * Compares the lowercased package name exactly; only when reading it throws does it fall back
     * to the channel range, e.g. channel 150000 gives true and 200000 gives false.
     */
    public boolean isLoveClubPackage() {
        try {
            return AppContext.getContext().getPackageName().toLowerCase().equals("com.zenroro.club.sv");
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
        return channel > 100000 && channel < 200000;
    }

    /**
     * Same pattern, with channels 200001 to 299999 as the fallback range.
     */
    public boolean isMiyouliaoPackage() {
        try {
            return LoveClubApplication.getInstance().getPackageName().toLowerCase().equals("com.miyouliao.club.sv");
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
        return channel > 200000 && channel < 300000;
    }

    /**
     * True once more than 100,000 ms (100 s) have passed since preLoginTime; with preLoginTime 0
     * it is true at any current time.
     */
    public boolean isPreLoginExpired() {
        return System.currentTimeMillis() - preLoginTime > 100 * 1000;
    }

    /**
     * Uses endsWith rather than equals, so any package name ending in this text matches.
     */
    public boolean isWealovePackage() {
        return LoveClubApplication.getInstance().getPackageName().toLowerCase().endsWith("com.wealove.chat");
    }

    /**
     * Compares against today's local midnight, built by zeroing hour, minute, second and
     * millisecond; a login at 23:00 yesterday counts as before today, one at 00:05 today does not.
     */
    public boolean isLastLoginBeforeToday() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return lastLoginTime < todayStart.getTimeInMillis();
    }

    public boolean isYouyuePackage() {
        return LoveClubApplication.getInstance().getPackageName().toLowerCase().endsWith("com.youyue.chat.sv");
    }

    /**
     * Starts a one-key prefetch for the next login, closes any floating room, unbinds push, clears
     * login params, IM kit data, four preference files and gift caches, and then logs out of the
     * IM kit.
     */
    public void logout() {
        // preLogin needs no bound view, because its callbacks check loginView for null.
        preLogin();
        getInstance().ensureInitialized();
        FloatWindowManager.getInstance().dismiss();
        // The float window is dismissed in every case; the room is closed only while it is still
        // shown.
        if (RoomState.getInstance().isFloatWindowShown()) {
            RoomState.getInstance().closeRoom(getInstance().context);
        }
        // DeviceInfo still holds the uid at this point. reset() must stay last, because the unbind
        // reads getUid() first.
        GetuiPushHelper.unbindAccount(getInstance().context, "" + DeviceInfo.getInstance().getUid());
        getInstance().loginParamsStore.clear();
        new KitDBHelper(getInstance().context).deleteAll();
        PreferenceHelper.getInstance(getInstance().context, "file_settings").clear();
        PreferenceHelper.getInstance(getInstance().context, "no_push_uids").clear();
        PreferenceHelper.getInstance(getInstance().context, "remark_name_file").clear();
        PreferenceHelper.getInstance(getInstance().context, "up_file").clear();
        GiftCacheCleaner.clean();
        NimUIKit.logout();
        DeviceInfo.getInstance().reset();
    }

    /**
     * The code argument is posted as password and no msg_code is sent, so this goes to
     * phone_login.
     */
    public void loginByPhone(LoginView loginView, String phone, String code) {
        bindLoginView(loginView);
        this.loginType = 1;
        loginByCredentials(phone, code);
    }

    /**
     * A non-empty veriCode routes to new_phone_reg with code as password; an empty one falls back
     * to phone_login.
     */
    public void loginByPhoneWithCode(LoginView loginView, String phone, String code, String veriCode ) {
        bindLoginView(loginView);
        this.loginType = 1;
        requestLogin(phone, code,veriCode);
    }

    /**
     * Prefetch without an extra listener; the state changes still land in preLoginState.
     */
    public void preLogin() {
        startPreLogin(null);
    }

    /**
     * Synchronized so two callers cannot both pass the state check. State 1 marks a prefetch in
     * flight until a number callback sets 2 or 3; the token callbacks forward to the listener
     * without changing the state.
     */
    public synchronized void startPreLogin(final QuickLoginPreMobileListener quickLoginListener) {
        LoginManager.getInstance().setQuickLoginUi(LoveClubApplication.getInstance());
        Log.d("hui", "preLogin");
        if (!isPreLoginExpired()) {
            return;
        }
        // A prefetch already in flight is not started a second time.
        if (preLoginState == 1) {
            return;
        }
        preLoginState = 1;
        Log.d("hui", "startPreLogin");
        QuickLogin quickLogin = getQuickLogin();
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            protected Object clone() throws CloneNotSupportedException {
                if (loginView != null) {
                    loginView.hideLoading();
                }
                return super.clone();
            }

            @Override
            public boolean onExtendMsg(JSONObject extend) {
                if (quickLoginListener != null) {
                    quickLoginListener.onExtendMsg(extend);
                }
                if (loginView != null) {
                    loginView.hideLoading();
                }
                return super.onExtendMsg(extend);
            }

            @Override
            public void onGetMobileNumberError(String msg1, String msg2) {
                Log.d("hui", "onGetMobileNumberError");
                // State 3 lets a later startPreLogin try again, since only state 1 blocks it.
                preLoginState = 3;
                if (quickLoginListener != null) {
                    quickLoginListener.onGetMobileNumberError(msg1, msg2);
                }
                if (loginView != null) {
                    loginView.hideLoading();
                }
            }

            @Override
            public void onGetMobileNumberSuccess(String msg1, String msg2) {
                Log.d("hui", "onGetMobileNumberSuccess");
                // State 2 is what getPreLoginState then reports.
                preLoginState = 2;
                if (quickLoginListener != null) {
                    quickLoginListener.onGetMobileNumberSuccess(msg1, msg2);
                }
                if (loginView != null) {
                    loginView.hideLoading();
                }
            }

            @Override
            public void onGetTokenError(String msg1, String msg2) {
                // The token callbacks run the base implementation first, then forward to the
                // listener and hide loading.
                super.onGetTokenError(msg1, msg2);
                if (quickLoginListener != null) {
                    quickLoginListener.onGetTokenError(msg1, msg2);
                }
                if (loginView != null) {
                    loginView.hideLoading();
                }
            }

            @Override
            public void onGetTokenSuccess(String msg1, String msg2) {
                super.onGetTokenSuccess(msg1, msg2);
                if (quickLoginListener != null) {
                    quickLoginListener.onGetTokenSuccess(msg1, msg2);
                }
                if (loginView != null) {
                    loginView.hideLoading();
                }
            }
        });
    }

    /**
     * The captcha is posted as the captcha field of captcha_login.
     */
    public void loginByCaptcha(String phone, String captcha, LoginView loginView) {
        bindLoginView(loginView);
        this.loginType = 6;
        loginByCredentials(phone, captcha);
    }

    /**
     * token and accessToken are posted to the flash endpoint.
     */
    public void loginByFlash(LoginView loginView, String token, String accessToken) {
        bindLoginView(loginView);
        this.loginType = 5;
        loginByCredentials(token, accessToken);
    }

    /**
     * Records type 4 and binds the view without sending any request.
     */
    public void loginWithHuawei(LoginView loginView) {
        bindLoginView(loginView);
        this.loginType = 4;
    }

    /**
     * Unlike bindLoginView it skips the init check and accepts null; the IM and prefetch callbacks
     * test for null and then skip their UI work.
     */
    public void setLoginView(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * Logged-out users open the chat with only the app key; logged-in users also send uid and sex
     * as the remark, the uid as partner id, and robot code 1.
     */
    public void openCustomerService(Activity activity) {
        Information info = new Information();
        info.setApp_key(getInstance().getSobotAppKey());
        if (!DeviceInfo.getInstance().getLoggedIn()) {
            ZCSobotApi.openZCChat(context, info);
            return;
        }
        // sex 1 is shown as 男 and anything else as 女; uid 123 with sex 1
        // gives "uid:123,男".
        String sex = DeviceInfo.getInstance().getSex() == 1 ? "男" : "女";
        info.setRemark("uid:" + DeviceInfo.getInstance().getUid() + "," + sex);
        info.setPartnerid(String.valueOf(DeviceInfo.getInstance().getUid()));
        info.setRobot_code("1");
        ZCSobotApi.openZCChat(context, info);
    }

    /**
     * The wealove package gets the second key; every other package, miyouliao included, gets the
     * first.
     */
    public String getSobotAppKey() {
        if (isWealovePackage()) {
            return "YOUR_SOBOT_APP_KEY_2";
        }
        if (isMiyouliaoPackage()) {
        }
        return "YOUR_SOBOT_APP_KEY_1";
    }

    /**
     * miyouliao is checked first; any package that is neither miyouliao nor wealove gets null.
     */
    public String getUmengAppKey() {
        if (isMiyouliaoPackage()) {
            return "YOUR_UMENG_APP_KEY_1";
        }
        if (isWealovePackage()) {
            return "YOUR_UMENG_APP_KEY_2";
        }
        return null;
    }

    /**
     * loveclub is tested first; a package that is neither loveclub nor miyouliao gets the third
     * value.
     */
    public String getPushChannel() {
        if (isLoveClubPackage()) {
            return "loveclubhuaweipush";
        } else if (isMiyouliaoPackage()) {
            return "huaweipush";
        } else {
            return "caomeihuaweipush";
        }
    }

    /**
     * This flag and the ones below it return false on every call.
     */
    public boolean isFeatureDisabled() {
        return false;
    }

    public boolean isOneKeyEnabled() {
        return false;
    }

    public boolean isSmsLoginEnabled() {
        return false;
    }

    /** This build has one light skin: no dark top bar or theme. */
    public boolean isDarkTopBar() {
        return false;
    }

    public boolean isDarkSkin() {
        return false;
    }

    /** The server shows men the people who want to know them as swipe cards (initCfg swipe_card 1). */
    public boolean isSwipeCardEnabled() {
        // Reads the flag stored by fetchInitConfig; it is false before the first initCfg reply and
        // after logout clears file_settings.
        return (Boolean) PreferenceHelper.getInstance(context, "file_settings").get("swipe_card", false);
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Stored in the user_xy preferences, which logout does not clear, so the choice survives
     * sign-out.
     */
    public void setPrivacyAccepted(boolean agreeProtocol) {
        PreferenceHelper.getInstance(context, "user_xy").put("user_privacy", agreeProtocol);
    }

    /**
     * True only when the IMEI text contains debug and the lowercased brand contains one of the two
     * checked substrings; any exception, such as a null brand, gives false.
     */
    public boolean isDebugEnv() {

        try {
            if (getImei() == null || !getImei().contains("debug")) {
                return false;
            }
            return getDeviceBrand().toLowerCase().contains("huawei") || getDeviceBrand().toLowerCase().contains("netease");
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
        return false;
    }

    /**
     * Picks the one-key business id by package; a package that matches none gets an empty string.
     */
    public String getQuickLoginAppId() {

        if (isYouyuePackage()) {
            return "YOUR_QUICKLOGIN_BUSINESS_ID_1";
        } else if (isMiyouliaoPackage()) {
            return "YOUR_QUICKLOGIN_BUSINESS_ID_2";
        } else if (isWealovePackage()) {
            return "YOUR_QUICKLOGIN_BUSINESS_ID_3";
        } else {
            return "";
        }
    }

    /**
     * Looked up with the current context and id on each call, so init must have set the context.
     */
    public QuickLogin getQuickLogin() {
        return QuickLogin.getInstance(context, getQuickLoginAppId());
    }

    /**
     * Unboxes the stored flag; false when it was never set.
     */
    public boolean isPrivacyAccepted() {
        Boolean agreeProtocol = (Boolean) PreferenceHelper.getInstance(context, "user_xy").get("user_privacy", false);
        return agreeProtocol;
    }

    /**
     * With no listener, a required verification opens NewRealNameActivity directly.
     */
    public void checkRealName() {
        checkRealNameWithCallback(null);
    }

    /**
     * Creates and registers the WeChat API once and reuses it afterwards. Only an installed app
     * whose API level reaches OPENID_SUPPORTED_SDK_INT gets the auth request; otherwise a dialog
     * offers the download page.
     */
    public void loginWithWechat(LoginView loginView) {
        bindLoginView(loginView);
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, null);
            wxApi.registerApp(AppConfig.getWxAppId());
        }
        boolean supportWx = false;
        if (wxApi.isWXAppInstalled()) {
            if (wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.OPENID_SUPPORTED_SDK_INT) {
                supportWx = true;
            }
        }

        if (supportWx) {
            // The type is set only when a request is actually sent; onWechatAuthResult depends on
            // it still being 3, so that requestLogin posts the code to login_wechat.
            this.loginType = 3;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "miyaoliao";
            wxApi.sendReq(req);
        } else {

            // The dialog is built on the view's weakly held context rather than the manager's
            // context.
            final CommonDialog dialog = new CommonDialog((Context) loginView.getContext().get());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("未安装微信,是否马上下载");
            dialog.setPositiveButton(context.getString(R.string.btn_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://weixin.qq.com");
                    intent.setData(content_url);
                    // Starting the view throws when no app handles the link, and that case is
                    // reported to the user as no browser installed.
                    try {
                        loginView.startActivity(intent);
                    } catch (Exception exception) {
                        CommonUtil.showToast(context, "您未安装任何浏览器！");
                    }

                }
            });
            dialog.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * A null response only shows a toast; otherwise it is cast to SendAuth.Resp and its code
     * becomes the credential, with no extra.
     */
    public void onWechatAuthResult(BaseResp resp) {
        if (resp == null) {
            CommonUtil.showToast(context, "授权失败");
            return;
        }
        loginByCredentials(((SendAuth.Resp) resp).code, null);
    }

    /**
     * A listener hears 1 when verification is needed and 0 in every other case: network failure, a
     * result other than 1, or need_verify other than 1. Without a listener only the needed case
     * acts, opening NewRealNameActivity on the current activity with isBack false.
     */
    public void checkRealNameWithCallback(final OnVerifyResultListener verifyListener) {
        Map<String, String> params = CommonUtil.getLoginParams();
        RequestParams requestParams = new RequestParams(params);
        String url = ServerConfig.getUrl("/account/realname_need_verify");
        HttpRequestHelper.post(url, requestParams, new JsonResponseHandler(RealNameStateResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (verifyListener != null) {
                    verifyListener.onResult(0);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                super.onSuccess(response);
                if (response.getResult() != 1) {
                    if (verifyListener != null) {
                        verifyListener.onResult(0);
                    }
                    return;
                }
                RealNameStateResponse rnResponse = (RealNameStateResponse) response;
                // need_verify arrives as text; a value that is not an integer makes parseInt throw
                // inside this callback.
                int isNeedCheckRealName = Integer.parseInt(rnResponse.getData().get("need_verify"));
                if (isNeedCheckRealName == 1) {
                    if (verifyListener != null) {
                        verifyListener.onResult(1);
                    } else {
                        Intent intent = new Intent(ActivityStack.getCurrentActivity(), NewRealNameActivity.class);
                        intent.putExtra("isBack", false);
                        ActivityStack.getCurrentActivity().startActivity(intent);
                    }
                } else {
                    if (verifyListener != null) {
                        verifyListener.onResult(0);
                    }
                }
            }
        });
    }

    /**
     * Set by init; ensureInitialized treats 0 as not set, and the channel checks and package
     * fallbacks compare against it.
     */
    int channel;

    public int getChannel() {
        return channel;
    }

    /**
     * Reports at most once per 86,400,000 ms (24 h); a failure 10 h after the last report returns
     * early.
     */
    public void reportNeteaseFail() {
        // Skipped before init, because the preferences need a context.
        if (context == null) return;
        if (fileSettingsStore == null) {
            fileSettingsStore = PreferenceHelper.getInstance(context, "file_settings");
        }
        long failTime = (long) fileSettingsStore.get("trace_index_netease_fail_time", 0L);
        long current = System.currentTimeMillis();
        // The time is saved before posting, so a post that fails still uses up the day.
        long timeInterval = 86400 * 1000;
        // 每天最多上报一次
        if (current - failTime <= timeInterval) {
            return;
        }
        fileSettingsStore.put("trace_index_netease_fail_time", current);
        Map<String, String> params = CommonUtil.getLoginParams();
        RequestParams requestParams = new RequestParams(params);
        String url = ServerConfig.getUrl("/trace/index/netease_fail");
        HttpRequestHelper.post(url, requestParams, new JsonResponseHandler(HttpBaseResponse.class) {


            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });

    }

    public void setGender(int gender) {
        DeviceInfo.getInstance().setSex(gender);
        // Saved under the openId that persistUserSession put in the openId field.
        userCacheStore.saveUser(
                DeviceInfo.getInstance(),
                DeviceInfo.getInstance().getOpenId());
    }

    /**
     * Three-level lookup: the cached field, then DeviceInfo's macAddress (assigned inside the
     * condition), then CommonUtil.getDeviceId, which is written back to DeviceInfo so later reads
     * find it there.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceId = DeviceInfo.getInstance().getMacAddress())) {
            deviceId = CommonUtil.getDeviceId(context);
            DeviceInfo.getInstance().setMacAddress(deviceId);
        }
        return deviceId;
    }

    private String deviceId;

    /**
     * Same pattern as getDeviceId, using DeviceInfo's imei slot and CommonUtil.getMacAddress2.
     */
    public String getDeviceMac() {
        if (TextUtils.isEmpty(deviceMac) && TextUtils.isEmpty(deviceMac = DeviceInfo.getInstance().getImei())) {
            deviceMac = CommonUtil.getMacAddress2(context);
            DeviceInfo.getInstance().setImei(deviceMac);
        }
        return deviceMac;
    }

    private String deviceMac;

    /**
     * Asynchronous: the first call starts the UMConfigure lookup and OaidHelper and returns an
     * empty string. Each callback that delivers a non-empty value stores it, and a later one
     * overwrites an earlier one. Calls made before any result return empty without starting new
     * lookups.
     */
    public String getOaid(Context context) {
        if (!TextUtils.isEmpty(oaid)) {

            return oaid;
        }
        if (oaidRequested) {
            return "";
        }
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid1) {
                if (TextUtils.isEmpty(oaid1)) {
                    return;
                }
                oaid = oaid1;
            }
        });
        OaidHelper oaidHelper = new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void onResult(Map<String, String> results) {
                if (results == null) {
                    return;
                }
                String oaid1 = results.get("oaid");
                if (TextUtils.isEmpty(oaid1)) {
                    return;
                }
                oaid = oaid1;
            }
        });
        oaidHelper.requestOaid(context);
        oaidRequested = true;
        return "";
    }

    /**
     * Cached once non-null; a null result is fetched again on the next call.
     */
    public String getImei() {
        if (imei == null) {
            imei = NetworkUtils.getImei(context);
        }
        return imei;
    }

    private int versionCode;
    private String oaid;
    private String imei;

    /**
     * 0 doubles as not yet read, so a version code of 0 is fetched on every call.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            versionCode = NetworkUtils.getVersionCode(context);
        }
        return versionCode;
    }

    /**
     * An empty result is fetched again on the next call; model and brand below work the same way.
     */
    public String getSystemVersion() {
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = NetworkUtils.getSystemVersion();
        }
        return systemVersion;
    }

    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = NetworkUtils.getDeviceModel();
        }
        return deviceModel;
    }

    public String getDeviceBrand() {
        if (TextUtils.isEmpty(deviceBrand)) {
            deviceBrand = NetworkUtils.getDeviceBrand();
        }
        return deviceBrand;
    }

    /**
     * Saved under the same openId key that setGender uses.
     */
    public void setUserInfo(int gender, String avatar) {
        DeviceInfo.getInstance().setSex(gender);
        DeviceInfo.getInstance().setNickname(avatar);
        userCacheStore.saveUser(DeviceInfo.getInstance(), DeviceInfo.getInstance().getOpenId());
    }

    /**
     * For uid 123 and token abc, this gives uid=123&token=abc&_app= followed by the app name.
     */
    public String buildQueryParams() {
        return "uid="
                + DeviceInfo.getInstance().getUid()
                + "&token=" + DeviceInfo.getInstance().getToken() + "&_app=" + AppProcessUtils.getAppName();
    }
}
