/*
 * Base screen that the app's activities extend. It sets up the window on create: no title bar,
 * Fresco, the ImmersionBar status bar and, once privacy is accepted, the store SDK. It also forces
 * resources to the default configuration. The rest are shared helpers: one reusable loading
 * dialog, status-bar text switching that records which method worked, launchers that copy call
 * pricing and recording settings from an ImCheck into AVChatActivity extras, and overlays for a
 * topic message and an incoming-mission banner. Lifecycle callbacks forward resume, stop and
 * release to the mission banner, report foreground changes to ForegroundTracker and register this
 * activity as the application's current one.
 */
package com.zenroro.club.sv.base.ui.acitivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.view.ViewCompat;

import com.valnezo.store.ValnezoStore;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.MissionGetResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.avchat.AvChatFlags;
import com.zenroro.club.sv.mission.activity.MissionActivity;
import com.zenroro.club.sv.mission.view.MissionCloseDialog;
import com.zenroro.club.sv.mission.view.MissionIncomingView;
import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;
import com.zenroro.club.sv.msg.avchat.widgets.AVChatHuatiFloatView;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveNewActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleCommentActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.tracker.ForegroundTracker;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.wealove.chat.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds per-activity UI state: the loading dialog, the mission dialog and banner, the in-activity
 * topic view and the status-bar path code in result. The system-overlay topic view is the
 * exception and lives in AvChatCache instead.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * 进度提示框
     */
    private LoadingDialog mProgressDialog;
    public LogUtil2 logger = LogUtil2.getInstance();
    
    /**
     * Called from onCreate after super.onCreate, so subclasses can override it to restyle the bar.
     * Dark font is requested only where ImmersionBar reports support, and nothing applies until
     * init() runs, so init must stay the last call.
     */
    protected void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarDarkFont(ImmersionBar.isSupportStatusBarDarkFont());
        immersionBar.statusBarColor(R.color.main_title_bg);
        immersionBar.init();
    }
    

    /**
     * 禁止切换字体
     */
    @Override
    public Resources getResources() {
        // Every call resets the configuration to defaults, fontScale 1 included, before returning,
        // so user font scaling never reaches any resource lookup in this class or its subclasses.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before super.onCreate and any setContentView or the
        // framework throws. Fresco is set up here too, before subclass layouts inflate drawee
        // views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the window exists; a subclass override of initImmersionBar
        // takes effect here.
        initImmersionBar();

        // Setup is deferred until privacy terms are accepted and skipped once the SDK has a
        // context, so only the first qualifying activity performs it.
        if(ValnezoStore.getContext() == null && LoginManager.getInstance().isPrivacyAccepted()){
            ValnezoStore.initConfig(getApplicationContext(), AppConfig.getValnezoAppId(), AppConfig.getValnezoAppSecret());
        }
    }


    /**系统栏目的管理*/
    private int result;
    /**
     * true asks for dark status-bar text through the probing path; false undoes whatever path the
     * last successful light-mode call recorded in result.
     */
    public void setStatusBarModel(boolean isDarkFont) {
        if (isDarkFont) {
            StatusBarLightMode();
        } else {
            StatusBarDarkMode();
        }
    }

    /**
     * Paths are tried in order and the first that works is stored in result: 1 for
     * MIUISetStatusBarMode, 2 for FlymeSetStatusBarMode, 3 for the platform light-status-bar flag
     * on API 23+. If none applies, result keeps its earlier value, so the next dark-mode call
     * repeats that older path.
     */
    private void StatusBarLightMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarMode(true)) {
                result = 1;
            } else if (FlymeSetStatusBarMode(true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                result = 3;
            }
        }
    }

    /**
     * Only the path named by result is reverted; with result still 0 nothing happens. For path 3
     * the new flag set leaves out LIGHT_STATUS_BAR, which is what restores light text.
     */
    private void StatusBarDarkMode() {
        if (result == 1) {
            MIUISetStatusBarMode(false);
        } else if (result == 2) {
            FlymeSetStatusBarMode(false);
        } else if (result == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
    //设置小米通知栏字体颜色
    private boolean MIUISetStatusBarMode(boolean isDarkFont) {
        boolean result = true;
        Class<? extends Window> clazz = getWindow().getClass();
        try {
            // The vendor LayoutParams class and its flag constant are found by reflection; where
            // they are absent Class.forName or getField throws, the method returns false and
            // StatusBarLightMode moves on to the next path.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (isDarkFont) {
                extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);//黑色字体
            } else {
                extraFlagField.invoke(getWindow(), 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            return false;
        }
        // The platform flag is also applied after the vendor call succeeds; any exception here is
        // swallowed so it cannot turn the success into false.
        try {
            setStatusBarModel4M(isDarkFont);
        }catch (Exception e){}
        return result;
    }
    //设置魅族通知栏字体颜色
    private boolean FlymeSetStatusBarMode(boolean isDarkFont) {
        boolean result = true;
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The bit constant and the per-window flag field are read by reflection, setAccessible
            // allowing private access; on windows without them getDeclaredField throws and the
            // method returns false.
            Field darkModeFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkModeFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkModeFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the one bit changes and the others stay: value 0b0100 with bit 0b0001 becomes
            // 0b0101, and clearing turns it back into 0b0100.
            if (isDarkFont) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // setAttributes makes the window apply the modified params.
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            return false;
        }
        try {
            setStatusBarModel4M(isDarkFont);
        }catch (Exception e){}
        return result;
    }

    /**
     * Does nothing below API 23. Both branches keep LAYOUT_FULLSCREEN; dark text adds
     * LIGHT_STATUS_BAR, the other branch uses LAYOUT_STABLE instead. setSystemUiVisibility
     * replaces the whole flag set, so UI flags set elsewhere are dropped.
     */
    private void setStatusBarModel4M(boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDarkFont) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Subclasses use this as their quit action; it only calls LoginManager.logout and does no
     * navigation itself.
     */
    protected void onClickQuit(){
        LoginManager.getInstance().logout();
    }

    /**
     * One dialog per activity is built on first use and reused. This overload always makes it
     * non-cancelable, so it stays until dismissProgerssDialog. Errors from show, such as a window
     * already torn down, are swallowed.
     */
    public void loading() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Only attaches to a dialog that already exists, so call it after loading.
     * dismissProgerssDialog nulls the field, so the listener does not carry over to the next
     * dialog.
     */
    public void addLoadingDismissListener(DialogInterface.OnDismissListener listener) {
        if (mProgressDialog != null) {
            mProgressDialog.setOnDismissListener(listener);
        }
    }

    /**
     * 加载loading
     *
     * @param isOnclickClose 是否可取消
     */
    public void loading(boolean isOnclickClose) {
        // Same reuse as loading(), but cancelability follows the argument; since the dialog is
        // shared, every call resets both cancel settings.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setCancelable(isOnclickClose);
        mProgressDialog.setCanceledOnTouchOutside(isOnclickClose);

        try {
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and drops the dialog so the next loading call builds a fresh one; with no dialog
     * it does nothing. onDestroy also calls it.
     */
    public void dismissProgerssDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    /**
     * On every resume the mission banner is resumed if present, ForegroundTracker is told, and
     * this activity is set as the application's current activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMissionIncomingView != null){
            mMissionIncomingView.resume();
        }
        ForegroundTracker.onResume(this);
        LoveClubApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMissionIncomingView != null){
            mMissionIncomingView.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ForegroundTracker.onPause(this);
    }

    /**
     * Releases the mission banner and dismisses the loading dialog and any open mission dialog so
     * none of them outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMissionIncomingView != null){
            mMissionIncomingView.release();
        }
        dismissProgerssDialog();
        if (mMissionCloseDialog != null && mMissionCloseDialog.isShowing()) {
            mMissionCloseDialog.dismiss();
        }
    }

    /**
     * Starts an outgoing call: the peer account goes in with KEY_IN_CALLING false, and price,
     * income, coin balance, hangup message, rt_id, illegal flag and recording checks come from
     * imCheck, which must not be null. AvChatFlags.inCalling is reset first, and SINGLE_TOP reuses
     * an AVChatActivity already on top.
     */
    public void startAVChatPage(String account, int calltype, int source, ImCheckResponse.ImCheck imCheck, int fromType){
        AvChatFlags.inCalling = false;
        Intent intent = new Intent(this, AVChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_ACCOUNT", account);
        intent.putExtra("KEY_IN_CALLING", false);
        intent.putExtra("KEY_CALL_TYPE", calltype);
        intent.putExtra("source", source);
        intent.putExtra("key_price", imCheck.getPrice());
        intent.putExtra("key_income", imCheck.getIncome());
        intent.putExtra("key_my_coin", imCheck.get_mycoin());
        intent.putExtra("key_from_type", fromType);
        intent.putExtra("key_hangup_msg", imCheck.get_hangup_msg());
        intent.putExtra("rt_id", imCheck.getRt_id());
        intent.putExtra("key_illegal", imCheck.getIllegal());

        /**录制*/
        intent.putExtra("key_check_start_at", imCheck.getCheckStartAt());
        intent.putExtra("key_check_start_count", imCheck.getCheckStartCount());
        intent.putExtra("key_check_start_interval", imCheck.getCheckStartInterval());
        intent.putExtra("key_check_interval", imCheck.getCheckInterval());

        intent.putExtra("key_record_video", imCheck.isRecordVideo());
        intent.putExtra("key_record_audio", imCheck.isRecordAudio());
        intent.putExtra("key_record_mode", imCheck.getRecordMode());
        // Suffix range is 1 to 100: nextInt(100) gives 0 to 99, then one is added.
        int checkstr = new Random().nextInt(100)+1;
        long now = System.currentTimeMillis();
        String date = TimeUtil.getDateString(now) + TimeUtil.getTimeString(now);
        // The id is uid, date string, time string and suffix joined with no separators, so a
        // suffix of 37 simply ends the string with 37.
        intent.putExtra("key_config_uuid", DeviceInfo.getInstance().getUid() + date + checkstr);

        startActivity(intent);
    }

    /**
     * Opens an incoming call: it passes the AVChatData instead of an account, sets KEY_IN_CALLING
     * true, adds key_coin_enough and takes rt_id from the rtId argument rather than imCheck. The
     * other extras use the same keys as startAVChatPage.
     */
    public void launchAVChatPage(AVChatData data, int source, ImCheckResponse.ImCheck imCheck,  boolean coinEnough, int fromType, String rtId){
        AvChatFlags.inCalling = false;
        Intent intent = new Intent(this, AVChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_CALL_CONFIG", data);
        intent.putExtra("KEY_IN_CALLING", true);
        intent.putExtra("source",source);
        intent.putExtra("key_price", imCheck.getPrice());
        intent.putExtra("key_income", imCheck.getIncome());
        intent.putExtra("key_coin_enough", coinEnough);
        intent.putExtra("key_my_coin", imCheck.get_mycoin());
        intent.putExtra("key_from_type", fromType);
        intent.putExtra("key_hangup_msg", imCheck.get_hangup_msg());
        intent.putExtra("rt_id", rtId);
        intent.putExtra("key_illegal", imCheck.getIllegal());

        /**录制*/
        intent.putExtra("key_check_start_at", imCheck.getCheckStartAt());
        intent.putExtra("key_check_start_count", imCheck.getCheckStartCount());
        intent.putExtra("key_check_start_interval", imCheck.getCheckStartInterval());
        intent.putExtra("key_check_interval", imCheck.getCheckInterval());

        intent.putExtra("key_record_video", imCheck.isRecordVideo());
        intent.putExtra("key_record_audio", imCheck.isRecordAudio());
        intent.putExtra("key_record_mode", imCheck.getRecordMode());
        // Same id scheme as the outgoing path: uid, date, time and a 1 to 100 suffix.
        int checkstr = new Random().nextInt(100)+1;
        long now = System.currentTimeMillis();
        String date = TimeUtil.getDateString(now) + TimeUtil.getTimeString(now);
        intent.putExtra("key_config_uuid", DeviceInfo.getInstance().getUid() + date + checkstr);
        startActivity(intent);
    }

    /**
     * Looks up the platform status_bar_height dimension by name; if the identifier is not found
     * (0), the height stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Uses setStatusBarColor, which needs API 21. Clears translucency, paints a solid black bar
     * and turns off fitsSystemWindows on the first content child so its layout no longer pads for
     * the bar.
     */
    private void setStatusBarUpperAPI21() {
        Window window = getWindow();
        //取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.black));
        //让view不根据系统窗口来调整自己的布局
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        // getChildAt(0) is null before setContentView, and then only the window flags change.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
    }

    /**
     * With a translucent bar, content draws underneath it, so a black strip of the bar's height is
     * supplied. A first child with exactly that height is treated as the strip and only recolored;
     * otherwise that child gets fitsSystemWindows(true) and a new strip is inserted at index 0.
     */
    private void setStatusBarUpperAPI19() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mStatusBarTintView = null;
        //获取系统状态栏高度
        int statusBarHeight = getStatusBarHeight();
        int color = getResources().getColor(R.color.black);

        //首个子View已是状态栏高度时直接着色
        View mChildView = contentView.getChildAt(0);
        // Example: with a 72 px status bar, a first child with height 72 is recolored, while a
        // MATCH_PARENT child (-1) fails the check and a new strip is added.
        if (mChildView != null && mChildView.getLayoutParams() != null && mChildView.getLayoutParams().height == statusBarHeight) {
            mChildView.setBackgroundColor(color);
        } else {
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
            // 绘制一个和状态栏一样高的矩形
            mStatusBarTintView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            mStatusBarTintView.setBackgroundColor(color);
            //向Activity根部添加该View
            contentView.addView(mStatusBarTintView, 0, params);
        }
    }

    /**
     * Kept so a new mission dialog replaces an open one and onDestroy can dismiss it.
     */
    private MissionCloseDialog mMissionCloseDialog;
    /**
     * Empty messages are ignored. Each call builds the dialog with the given message; an open one
     * is dismissed first.
     */
    public void showMissionCloseDialog(String msg){
        if(TextUtils.isEmpty(msg)){
            return;
        }
        if(mMissionCloseDialog != null && mMissionCloseDialog.isShowing()){
            mMissionCloseDialog.dismiss();
        }
        mMissionCloseDialog = new MissionCloseDialog(this, msg);
        mMissionCloseDialog.show();
    }

    /**
     * In-activity topic view, used only when AvChatCache has no float container; the close button
     * removes it and nulls this field.
     */
    private AVChatHuatiFloatView mAVChatHuatiFloatView;
    /**
     * Empty messages are ignored. With a float container, the message goes to one overlay view
     * stored in AvChatCache and reused across calls; otherwise it goes to a view inside this
     * activity, built on first call and updated with setMsg afterwards.
     */
    public void showHuatiView(String msg){
        if(TextUtils.isEmpty(msg)){
            return;
        }
        if(AvChatCache.getInstance().getFloatContainer() != null) {
            // This local view is only attached when AvChatCache holds no float view yet; otherwise
            // it is left unused and the cached view gets the message.
            final AVChatHuatiFloatView mAVChatHuatiFloatView = new AVChatHuatiFloatView(AppContext.getContext());
            if (AvChatCache.getInstance().getFloatView() == null) {
                final WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                    // Window type by API level: TYPE_APPLICATION_OVERLAY from 26, TYPE_PHONE on 25
                    // only, TYPE_SYSTEM_ALERT below that. Each needs overlay permission, which is
                    // why addView is wrapped in a try.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    } else {
                        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    wmParams.format = 1;
                    // NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside the view pass
                    // to the windows below.
                    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                    wmParams.gravity = Gravity.CENTER;
                    wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmParams.x = screenWidth;
                    wmParams.y = 0;
                    mAVChatHuatiFloatView.setLayoutParams(wmParams);
                    // The view is cached only after addView succeeds, so a failed add leaves
                    // getFloatView null and the next call tries again.
                    try {
                        wm.addView(mAVChatHuatiFloatView, wmParams);
                        AvChatCache.getInstance().setFloatView(mAVChatHuatiFloatView);
                    } catch (Exception e) {
                        LogUtil2.getInstance().error(e);
                    }
                }
            }
            if (AvChatCache.getInstance().getFloatView() != null) {
                AvChatCache.getInstance().getFloatView().setMsg(msg);
            }
        }else{
            if (mAVChatHuatiFloatView == null){
                mAVChatHuatiFloatView = new AVChatHuatiFloatView(AppContext.getContext());
                // Attached to this activity's content FrameLayout, so this view goes away with the
                // activity, unlike the overlay.
                final FrameLayout content = (FrameLayout) ((ViewGroup)getWindow().getDecorView()).findViewById(android.R.id.content);
                content.addView(mAVChatHuatiFloatView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                mAVChatHuatiFloatView.setLayoutParams(layoutParams);
                final TextView mChattingHuatiContent = (TextView) mAVChatHuatiFloatView.findViewById(R.id.chatting_huati_content);
                final View mChattingHuatiClose = mAVChatHuatiFloatView.findViewById(R.id.chatting_huati_close);
                mChattingHuatiContent.setText(msg);
                // Removing the view and nulling the field makes the next call build a fresh view
                // instead of calling setMsg on a detached one.
                mChattingHuatiClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(mAVChatHuatiFloatView);
                        mAVChatHuatiFloatView = null;
                    }
                });
            }else {
                mAVChatHuatiFloatView.setMsg(msg);
            }
        }
    }

    /**
     * Built on the first mission fetch and kept for the activity's lifetime; onResume, onStop and
     * onDestroy forward to it.
     */
    private MissionIncomingView mMissionIncomingView;

    /**
     * isShow true fetches the mission with this id and shows the banner; false asks an existing
     * banner to cancel that id.
     */
    public void getOrCancelMissionInfo(final int id, boolean isShow) {
        if (isShow) {
            // No banner is shown while the room float window or a call overlay is up, or in the
            // room player, live-start, comment or mission screens. The class-name test is exact,
            // so subclasses of those screens are not excluded.
            if (RoomState.getInstance().isFloatWindowShown()
                    || (this.getClass().toString().equals(RoomPlayerNewActivity.class.toString()))
                    || (this.getClass().toString().equals(RoomStartLiveNewActivity.class.toString()))
                    || this.getClass().toString().equals(SweetCircleCommentActivity.class.toString())
                    || this.getClass().toString().equals(MissionActivity.class.toString())
                    || AvChatCache.getInstance().isOverlayShowing()) {
                return;
            }
            // Login params plus the id are posted. The banner appears only when result is 1 and
            // data is present; failures go only to the base handler.
            HashMap<String, String> params = CommonUtil.getLoginParams();
            params.put("id", "" + id);
            HttpRequestHelper.post(ServerConfig.getUrl("/social/mission/get"), new RequestParams(params),
                    new JsonResponseHandler(MissionGetResponse.class) {
                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse response) {
                            if (response.getResult() == 1) {
                                MissionGetResponse mGetResponse = ((MissionGetResponse) response);
                                if (mGetResponse.getData() != null)
                                    addMissionIncomingLayout(mGetResponse.getData(), id);
                            }
                        }
                    });
        } else {
            if (mMissionIncomingView != null){
                mMissionIncomingView.cancel(id);
            }
        }
    }

    /**
     * The one MissionIncomingView per activity is reused and shown on the content FrameLayout with
     * the fetched user info and mission id.
     */
    private void addMissionIncomingLayout(MissionGetResponse.MissionUserInfo userInfo, final int id) {
        final FrameLayout content = (FrameLayout) ((ViewGroup) getWindow().getDecorView()).findViewById(android.R.id.content);
        if (mMissionIncomingView == null) {
            mMissionIncomingView = new MissionIncomingView(this);
        }
        mMissionIncomingView.show(content, userInfo, id);
    }
}
