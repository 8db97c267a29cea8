/*
 * Sets up the app's SDKs in a fixed order. onCreate stores the singleton and initialises the IM
 * client in every process. Then, only in the main process, it registers lifecycle tracking, reads
 * the channel id from manifest metadata, and sets up networking, chat UI, calls and customer
 * service. Image loading and push wait until initSdks is called, and the tracking, push, speech
 * and streaming SDKs stay off until privacy consent is recorded. The activity handed to
 * setCurrentActivity also seeds the static screen metrics once.
 */
package com.zenroro.club.sv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.valnezo.store.ValnezoStore;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.common.ActivityMgr;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.image.ActivityMemoryTrimmer;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.message.storage.prefs.ImSession;
import com.zenroro.club.sv.message.storage.prefs.NotificationSettings;
import com.zenroro.club.sv.push.getui.GetuiIntentService;
import com.zenroro.club.sv.push.getui.GetuiPushHelper;
import com.zenroro.club.sv.push.getui.GetuiPushService;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.NimSDKOptionConfig;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.avchatkit.AVChatKit;
import com.netease.nim.uikit.avchatkit.config.AVChatOptions;
import com.netease.nim.uikit.avchatkit.model.IUserInfoProvider;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.SystemUtil;
import com.netease.nim.uikit.event.DemoOnlineStateContentProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.sobot.chat.ZCSobotApi;
import com.sobot.chat.api.apiUtils.SobotBaseUrl;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.wealove.chat.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

public class LoveClubApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static LoveClubApplication instance;

    public static LoveClubApplication getInstance() {
        return instance;
    }

    /**
     * Only updated through setCurrentActivity, and held as a strong reference, unlike the weak one
     * in ActivityStack.
     */
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Builds login credentials from the saved IM session, or returns null when the account or
     * token is empty. The lowercased account goes into AppContext, while the LoginInfo keeps the
     * stored case.
     */
    private LoginInfo buildLoginInfo() {
        final String account = ImSession.getAccountId();
        final String token = ImSession.getAccountToken();

        if (TextUtils.isEmpty(account) ||
                TextUtils.isEmpty(token)) {
            return null;
        }
        AppContext.setAccount(account.toLowerCase());
        return new LoginInfo(account, token);
    }

    private UIKitOptions buildUiKitOptions() {
        UIKitOptions uiOptions = new UIKitOptions();
        // The UI kit cache sits in an "app" subfolder of the SDK cache directory.
        uiOptions.appCacheDir = NimSDKOptionConfig.getAppCacheDir(this) + "/" + "app";
        return uiOptions;
    }

    private void initAvChatKit() {
        // A logout requested from the call screens goes through LoginManager's logout.
        AVChatOptions avChatOptions = new AVChatOptions() {
            @Override
            public void logout(Context context) {
                LoginManager.getInstance().logout();
            }
        };
        avChatOptions.entranceActivity = HomeActivity.class;
        avChatOptions.notificationIconRes = R.mipmap.push_small_icon;
        AVChatKit.init(avChatOptions);
        // Both lookups delegate to the UI kit's user info provider and helper, so call screens get
        // the same profiles and display names as chat.
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String account) {

                return NimUIKit.getUserInfoProvider().getUserInfo(account);
            }

            @Override
            public String getUserDisplayName(String account) {
                return UserInfoHelper.getUserDisplayName(account);
            }
        });
    }

    private ImagePipelineConfig buildImagePipelineConfig() {
        File cacheFile = this.getCacheDir();

        // The main disk cache keeps the builder's default size limits; only the small-image cache
        // below gets explicit caps.
        DiskCacheConfig.Builder builder = DiskCacheConfig.newBuilder(this);
        builder.setBaseDirectoryName("fresco_image_cache");//设置缓存路径（跟路径为 包名/cache/)
        builder.setBaseDirectoryPath(cacheFile);
        DiskCacheConfig diskCacheConfig = builder.build();

        DiskCacheConfig.Builder builder2 = DiskCacheConfig.newBuilder(this);
        builder2.setBaseDirectoryPath(cacheFile);
        builder2.setBaseDirectoryName("fresco_image_small_cache");//设置缓存路径（跟路径为 包名/cache/)
        // Small images are capped at 5 MB both normally and when disk space runs low.
        builder2.setMaxCacheSize(5 * ByteConstants.MB);//设置磁盘缓存上限(可选)
        builder2.setMaxCacheSizeOnLowDiskSpace(5 * ByteConstants.MB);
        DiskCacheConfig diskSmallCacheConfig = builder2.build();

        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(this);
        configBuilder.setBitmapsConfig(Bitmap.Config.ARGB_8888);
        configBuilder.setDownsampleEnabled(true);
        configBuilder.setProgressiveJpegConfig(new ProgressiveJpegConfig() {
            @Override
            public QualityInfo getQualityInfo(int formatHint) {
                // A scan is reported as good enough once the hint reaches 5, and never as full
                // quality.
                return ImmutableQualityInfo.of(formatHint, formatHint >= 5, false);
            }

            @Override
            public int getNextScanNumberToDecode(int sizeHint) {
                // Each request skips ahead by two, so after 3 the next one asked for is 5.
                int dist = sizeHint + 2;
                return dist;
            }
        });
        // Memory cache limits come from ActivityMemoryTrimmer, which is given the system
        // ActivityManager.
        configBuilder.setBitmapMemoryCacheParamsSupplier(new ActivityMemoryTrimmer((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)));
        configBuilder.setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig);
        ImagePipelineConfig config = configBuilder.build();
        return config;
    }

    public boolean isMainProcess() {
        // True only when the process name equals the package name, which separates the main
        // process from any other process the app runs.
        String processName = SystemUtil.getProcessName(this);
        String packageName = getPackageName();
        if (packageName.equals(processName)) {
            return true;
        }
        return false;
    }

    private void initScreenMetrics(Context context) {
        // dm supplies only the density. The pixel sizes come from ScreenUtil, and the context is
        // used only for the navigation bar height.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager maager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        maager.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        float heightPx = ScreenUtil.getNavBarHeight(context) + ScreenUtil.getDisplayHeight();
        //有些手机上获取不到底部navi的高度可以事先进行判断
        if (heightPx >= 672 && heightPx <= 720) {
            // A summed height of 700 px, for example, is raised to 720; values outside 672 to 720
            // are kept as they are.
            heightPx = 720;
        }
        float widthPx = ScreenUtil.getDisplayWidth();
        // A 1920 px width forces the height to 1080, whatever was measured.
        if (widthPx == 1920) {
            heightPx = 1080;
        }
        // Dp sizes divide by density, so 720 px at density 2 gives 360 dp.
        float heightDp = heightPx / density;
        float widthDp = widthPx / density;
        ScreenMetrics.density = density;
        ScreenMetrics.screenHeight = heightPx;
        ScreenMetrics.heightDp = heightDp;
        ScreenMetrics.screenWidth = widthPx;
        ScreenMetrics.widthDp = widthDp;
    }

    private void initNimUiKit() {
        // 初始化UIKit模块
        NimUIKit.init(this, buildUiKitOptions());

        ChatLauncher.init();

        NimUIKit.setOnlineStateContentProvider(new DemoOnlineStateContentProvider());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed once the base context is attached and before onCreate, so classes
        // in secondary dex files can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.getInstance().debug("LoveClubApplication");
        LoveClubApplication.instance = this;
        AppContext.init(this);
        // The IM client is initialised before the process check, so every process of the app gets
        // it; everything after this runs only in the main process.
        NIMClient.init(this, buildLoginInfo(), NimSDKOptionConfig.getSDKOptions(this));
        if (!isMainProcess()) {
            return;
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // An empty channel id is turned into a NameNotFoundException, so the same catch logs
            // it and startup goes on without LoginManager being initialised.
            if (!metaData.getString("TD_CHANNEL_ID").isEmpty()) {
                int channelID = Integer.parseInt(metaData.getString("TD_CHANNEL_ID"));
                LoginManager.getInstance().init(this, channelID);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

            } else {
                throw new PackageManager.NameNotFoundException(
                        "channel is null (" + "渠道号在string文件中配置，只能是String类型 不然取不到值" + ")");

            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.getInstance().error(e);
        }
        HeytapPushManager.init(this, true);

        ActivityMgr.INST.init(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        try {
            // Saved server URLs are loaded before the network layer is initialised below, and any
            // Throwable is swallowed so startup continues.
            ServerConfig.loadSavedUrls(this.getApplicationContext());
        } catch (Throwable e) {

        }


        /**
         * 初始化网络层
         */
        HttpRequestHelper.init(this.getApplicationContext());
        SobotBaseUrl.setApi_Host("https://api.sobot.com");
        this.initNimUiKit();
        // Notification display follows the saved setting and is applied after the UI kit has been
        // initialised.
        NIMClient.toggleNotification(NotificationSettings.isNotificationEnabled());
        NIMInitManager.getInstance().init(true);
        this.initAvChatKit();
        // Earpiece playback for audio messages follows the saved user preference.
        MessageAudioControl.getInstance().setEarPhoneModeEnable(UserPreferences.isEarPhoneModeEnable());

        String channel = "";
        // A uid of 0 is passed as an empty channel; any other value is passed as its decimal
        // text, e.g. 3 → "3".
        if (DeviceInfo.getInstance().getUid() != 0) {
            channel = String.valueOf(DeviceInfo.getInstance().getUid());
        }
        ZCSobotApi.initSobotSDK(this, LoginManager.getInstance().getSobotAppKey(), channel);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection and logs the event; nothing is released
        // explicitly.
        System.gc();
        LogUtil2.getInstance().error("onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    /**
     * Does nothing until LoginManager reports privacy consent. After that it starts the tracking,
     * push, speech and streaming SDKs, with ensureBuvid run both first and last.
     */
    public void initThirdPartySdks() {
        if (!LoginManager.getInstance().isPrivacyAccepted()) {
            return;
        }
        HttpRequestHelper.ensureBuvid();
        TCAgent.LOG_ON = true;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
        // The channel number is passed as its decimal text, so 12 becomes "12".
        UMConfigure.init(this, LoginManager.getInstance().getUmengAppKey(), "" + LoginManager.getInstance().getChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, null);
        MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        ValnezoStore.initConfig(this, AppConfig.getValnezoAppId(), AppConfig.getValnezoAppSecret());
        SpeechUtility.createUtility(this, "appid=" + AppConfig.getIflytekAppId());
        try {
            // A failure here is only logged, so the push setup below still runs.
            RTCMediaStreamingManager.init(this, 0);
        } catch (Exception e2) {
            LogUtil2.getInstance().error(e2);
        }

        // 初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
        HttpRequestHelper.ensureBuvid();
    }

    /**
     * Always sets up toasts, push registration, the image pipeline and the getOaid lookup, then
     * hands off to initThirdPartySdks, which does nothing without consent.
     */
    public void initSdks() {
        ToastDialog.createToastConfig().setContext(this);
        GetuiPushHelper.registerXgPush();
        Fresco.initialize(this, buildImagePipelineConfig());
        LoginManager.getInstance().getOaid(this);

        initThirdPartySdks();
    }

    public void setCurrentActivity(Activity activity) {
        // Metrics are computed only while screenHeight is negative; once set from the first activity,
        // they are not recomputed.
        if (ScreenMetrics.screenHeight < 0) {
            initScreenMetrics(activity);
        }
        this.currentActivity = activity;
    }
}
