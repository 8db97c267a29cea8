/*
 * The anchor's pre-live setup screen, which also hosts the live room once broadcasting begins.
 * Before start it loads the cover and region from the before_live endpoint and lets the anchor
 * edit the title, pick a share icon, switch camera, open the beauty panel or replace the cover.
 * Start hides the setup layout, shows RoomMainDialogFragment and posts start_live. The response
 * fills the shared RoomState singleton, which the RoomFragmentPresenter created in readIntent uses
 * to render, join the chat room and push the stream, while a Timer drives a five-tick countdown.
 * On mobile data the static RoomFlags.floatWindowShown flag gates a confirmation, and exitRoom
 * either finishes at once or requests end-of-live statistics.
 */
package com.zenroro.club.sv.room.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RewardDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.AnchorLiveResponse;
import com.zenroro.club.sv.bean.http.EndLiveTipsResponse;
import com.zenroro.club.sv.bean.http.LiveStatusResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.NetStateUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.live.activity.ReplaceLiveCoverActivity;
import com.zenroro.club.sv.live.view.StartLiveTipsDialog;
import com.zenroro.club.sv.room.view.EndLiveDialog;
import com.zenroro.club.sv.room.view.TipsDialog;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.fragment.RoomMainDialogFragment;
import com.zenroro.club.sv.room.fragment.RoomFragmentPresenter;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * desc   : 新版直播间页面， 也就是 -> “开播页面”
 */
public class RoomStartLiveNewActivity extends RoomBaseNewActivity implements View.OnClickListener {

    //----------核心操作区域分割线----------//

    private RelativeLayout rootLayout;          // 整个activity_room_start_live_layout对应的root,即 -> R.id.room_main_parent
    private RelativeLayout liveRelative;        // 开播前的布局容器,即 -> R.id.tolive_rela
    private ImageView countdownImage;           // 显示计时图片
    private Timer countdownTimer;               // 倒计时定时器
    private TimerTask countdownTask;            // 负责计时的任务，每一秒执行一次
    /**
     * Counts Timer ticks from 1 to 5. It is incremented on the Timer thread and read by the
     * Handler, and tick 5 sets it back to 0.
     */
    private int countdownValue;                 // 倒计时进度值
    protected RoomMainDialogFragment mainDialogFragment;     // 开播后显示的主界面弹窗
    /**
     * Set on the first showMainDialog call, so the dialog fragment is created at most once per
     * activity instance.
     */
    private boolean mainDialogShown;            // 是否已经显示mainDialogFragment
    protected RoomFragmentPresenter liveFragment; // 推流相关的fragment

    //----------房间背景相关分割线----------//

    private String roomBgUrl;                   // 房间背景url地址
    /**
     * Comes from bg_statue in before_live, is passed to ReplaceLiveCoverActivity, and is replaced
     * by that activity's result.
     */
    private int roomBgStatus;                   // 背景状态

    //----------防重复点击的相关分割线----------//

    private long lastStartClickTime = 0;

    //----------开播前的相关布局组件分割线----------//

    private LinearLayout contentLayout;         // 开播前的内容布局容器
    private ImageView cameraButton;             // 摄像头
    private ImageView backButton;               // 退出按钮
    private ImageView coverImage;               // 房间背景图,点击该图片会跳转修改封面
    private EditText titleEdit;                 // 房间标题
    private TextView startButton;               // 开始直播按钮
    private TextView regionText;                // 显示当前地址位置
    private ImageView positionIcon;             // 显示为一个地址的图标
    private View shareLayout;                   // 分享布局
    private ImageView pyqShareIcon;             // 朋友圈分享按钮
    private ImageView wechatShareIcon;          // 微信分享按钮
    private ImageView qqShareIcon;              // qq分享按钮
    private ImageView qzoneShareIcon;           // qq空间分享按钮
    private View beautyButton;                          //美颜按钮
    /**
     * -1 means no icon is selected; values 0 to 3 match the four icons handled in
     * selectShareChannel.
     */
    private int selectedShareIndex = -1;                //选中的分享平台
    private BeautyPopupWindow beautyPopup;              //美颜弹窗

    //----------开播相关的数据分割线----------//

    private CommonDialog exitDialog;                    // 退出直播确认框
    private TipsDialog tipDialog;                       // 提示弹出框
    /**
     * onResume and onShareFail start the live with this info only while pendingStart is true, then
     * clear both fields so it runs once.
     */
    private AnchorLiveResponse.AnchorLive pendingLive;  // 待开播的直播信息
    private boolean pendingStart;                       // 等待开始

    //----------公共变量池分割线-------//

    private boolean liveStarted;                         // 是否直播正式开始
    /**
     * Opened on the "file_settings" store; it holds room_share_last_click, which onCreate reads
     * and onLiveInfoReceived resets.
     */
    private PreferenceHelper settingsCache;                 // 设置缓存


    //----------内部变量分割线----------//

    /**
     * desc   : 倒计时消息处理的Handler
     */
    private Handler messageHandler = new Handler();

    /**
     * desc : 网络状态监听器
     */
    private NetStateUtil.NetStateListener netStateListener = new NetStateUtil.NetStateListener() {
        @Override
        public void onNetworkChanged(int netType) {
            // With no network the listener only shows a toast; streaming state is left as it is.
            if (netType == NetworkUtils.NETWORK_NONE) {        // 未监测到网络
                CommonUtil.showToast(RoomStartLiveNewActivity.this, "没有监测到网络,请检查网络连接");
            } else if (netType == NetworkUtils.NETWORK_MOBILE) {
                // RoomFlags.floatWindowShown is accessed through the class, so once the user
                // agrees on any screen, later changes to mobile data only show a toast.
                if (RoomFlags.floatWindowShown) {
                    CommonUtil.showToast(RoomStartLiveNewActivity.this, "正在使用手机流量直播");
                } else {
                    // Streaming is paused before asking. Confirm sets the shared flag and resumes
                    // the stream; cancel leaves through exitRoom(false), which ends the live
                    // normally.
                    liveFragment.pauseStreaming();
                    showConfirm(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RoomFlags.floatWindowShown = true;
                            liveFragment.startStreaming();
                        }
                    }, "取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitRoom(false);
                        }
                    });
                }
            }
        }
    };

    //---------核心方法分割线----------//

    /**
     * 用于退出房间
     *
     * @param ignoreNetError 是否要忽略网络错误
     */
    private void exitRoom(boolean ignoreNetError) {
        // Before the live has started there is nothing to release, so the activity just finishes.
        if (liveStarted) {
            liveFragment.setPreview(null);                  // 关闭预览
            // A network type of -1 is treated as no connection, so the end-live request is skipped
            // and resources are released locally. showToastOnRedirect passes true to force this
            // path.
            if (ignoreNetError || NetworkUtils.getNetworkType(RoomStartLiveNewActivity.this) == -1) {        // 判断网络是否连接
                release();                              // 释放资源
                finish();                               // 关闭activity
            } else {
                // Here release and the statistics dialog happen only if the request succeeds; on
                // failure the activity stays open after a toast.
                requestEndLive();                       // 请求结束直播并显示统计
            }

        } else {
            // 尚未开播时直接退出
            finish();
        }
    }

    /**
     * 加载房间的相关数据
     */
    private void loadRoomInfo() {
        // Posts the login parameters to before_live. Failure only shows a toast, so the cover and
        // region keep their layout defaults.
        String url = ServerConfig.getUrl("/live/anchor/before_live");
        HashMap<String, String> params = CommonUtil.getLoginParams();
        RequestParams rp = new RequestParams(params);
        HttpRequestHelper.post(url, rp, new JsonResponseHandler(LiveStatusResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only a result of 1 is handled; any other result is ignored without a message.
                if (response.getResult() == 1) {
                    LiveStatusResponse lsr = (LiveStatusResponse) response;
                    String bgUrl = lsr.getData().getRoombg();
                    roomBgUrl = bgUrl;
                    roomBgStatus = lsr.getData().getBg_statue();
                    // The cover URL is also stored in RoomState, so other room code can read the
                    // same value.
                    RoomState.getInstance().setCoverUrl(bgUrl);

                    // An empty region hides the location icon but leaves the region text
                    // unchanged.
                    if (!TextUtils.isEmpty(lsr.getData().getRegion())) {
                        regionText.setText(lsr.getData().getRegion());
                        positionIcon.setVisibility(View.VISIBLE);
                    } else {
                        positionIcon.setVisibility(View.GONE);
                    }

                    // An empty URL keeps whatever image coverImage already shows.
                    if (!TextUtils.isEmpty(bgUrl)) {        // 加载房间背景
                        CommonUtil.loadImageCrossFade(RoomStartLiveNewActivity.this, bgUrl, 0, coverImage);
                    }
                }
            }
        });

    }

    /**
     * 用于动态隐藏带动画效果的的view
     *
     * @param aniView
     */
    private void hideWithAnimation(final View aniView) {
        // The view stays visible during push_down_out and becomes GONE only in onAnimationEnd, so
        // it keeps its layout space until the animation ends.
        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                aniView.setVisibility(View.GONE);
            }
        });
        aniView.startAnimation(hideAnimation);
    }

    /**
     * Positive button of exitDialog. The dialog is dismissed before exitRoom runs, because
     * exitRoom may finish the activity.
     */
    private void onExitConfirmed(View confirmButton) {
        exitDialog.dismiss();
        exitRoom(false);
    }

    private void onExitCancelled(View cancelButton) {
        exitDialog.dismiss();
    }

    private void initViews() {

        // 按屏幕高度设置主布局尺寸，宽高比为400:695
        rootLayout = (RelativeLayout) findViewById(R.id.room_main_parent);
        // The fields are changed directly on the root layout's existing LayoutParams object.
        ViewGroup.LayoutParams vglp = rootLayout.getLayoutParams();
        int roomHeight = (int) (ScreenMetrics.screenHeight + ScreenUtil.dip2px(40.0F));
        // Width is 400/695 of the height, multiplied before dividing so integer division loses
        // less. Example: height 1920 plus dip2px(40)=120 gives 2040, and 400*2040/695 = 1174.
        int roomWidth = 400 * roomHeight / 695;
        vglp.height = roomHeight;
        vglp.width = roomWidth;

        countdownImage = (ImageView) findViewById(R.id.room_start_live_time);
        liveRelative = findViewById(R.id.tolive_rela);
        contentLayout = findViewById(R.id.tolive_content_layout);
        cameraButton = findViewById(R.id.tolive_camera);
        backButton = findViewById(R.id.tolive_backimage1);
        coverImage = findViewById(R.id.toliveimg);
        titleEdit = findViewById(R.id.tolive_title);
        startButton = findViewById(R.id.tolive_btn1);
        regionText = findViewById(R.id.tolive_btn2);
        positionIcon = findViewById(R.id.tolive_postionimg);
        shareLayout = findViewById(R.id.tolive_share_layout);
        // The share row starts hidden, but its icons still get click listeners and the selection
        // state is still kept.
        shareLayout.setVisibility(View.GONE);
        beautyButton = findViewById(R.id.tolive_beauty_btn);

        // Tapping the setup container hides the soft keyboard; onClick handles it.
        liveRelative.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        startButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);

        pyqShareIcon = findViewById(R.id.tolive_share_pyq);
        wechatShareIcon = findViewById(R.id.tolive_share_wechat);
        qqShareIcon = findViewById(R.id.tolive_share_qq);
        qzoneShareIcon = findViewById(R.id.tolive_share_qzone);

        pyqShareIcon.setOnClickListener(this);
        wechatShareIcon.setOnClickListener(this);
        qqShareIcon.setOnClickListener(this);
        qzoneShareIcon.setOnClickListener(this);
    }

    /**
     * 将直播时长（秒）格式化为时间字符串
     */
    private String formatLiveTime(int live_Time) {

        // Zero or negative seconds return this default unchanged.
        String formatTime = "00:00";    // 基本直播时间为 00:00
        if (live_Time <= 0) {
            return formatTime;
        }

        int minute = live_Time / 60;        // live_Time的单位是秒

        // Example: 125 s gives minute 2 and second 5, so "02:05".
        if (minute < 60) {                  // 直播时间小于60分钟
            int second = live_Time % 60;
            formatTime = padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            int hour = minute / 60;
            // hour is greater than 99 from 360000 s upward, and the result is then capped at
            // "99:59:59".
            if (hour > 99) {
                formatTime = "99:59:59";
            } else {
                minute = minute % 60;
                // Same as live_Time % 60. Example: 3725 s gives hour 1, minute 62 % 60 = 2 and
                // second 3725-3600-120 = 5, so "01:02:05".
                int second = live_Time - hour * 3600 - minute * 60;
                formatTime = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
            }
        }
        return formatTime;
    }

    private void selectShareChannel(int index) {
        // Tapping the selected icon again turns it back to normal and clears the selection to -1.
        if (selectedShareIndex == index) {
            if (index == 0) {
                pyqShareIcon.setImageResource(R.drawable.room_pyq_normal);
            } else if (index == 1) {
                wechatShareIcon.setImageResource(R.drawable.room_wechat_normal);
            } else if (index == 2) {
                qqShareIcon.setImageResource(R.drawable.room_qq_normal);
            } else if (index == 3) {
                qzoneShareIcon.setImageResource(R.drawable.room_qzone_normal);
            }
            selectedShareIndex = -1;
        } else {
            // Any other index first resets all four icons to normal. An index outside 0 to 3 is
            // still stored, but no icon is highlighted.
            pyqShareIcon.setImageResource(R.drawable.room_pyq_normal);
            wechatShareIcon.setImageResource(R.drawable.room_wechat_normal);
            qqShareIcon.setImageResource(R.drawable.room_qq_normal);
            qzoneShareIcon.setImageResource(R.drawable.room_qzone_normal);
            if (index == 0) {
                pyqShareIcon.setImageResource(R.drawable.room_pyq_click);
            } else if (index == 1) {
                wechatShareIcon.setImageResource(R.drawable.room_wechat_click);
            } else if (index == 2) {
                qqShareIcon.setImageResource(R.drawable.room_qq_click);
            } else if (index == 3) {
                qzoneShareIcon.setImageResource(R.drawable.room_qzone_click);
            }
            selectedShareIndex = index;
        }
    }

    private void showExitDialog() {
        // Built once and reused. It cannot be cancelled by back or an outside touch, so only its
        // two buttons close it.
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setMessage("你确认退出直播吗?");
            exitDialog.setPositiveButton(getResources().getString(R.string.btn_ok), v -> onExitConfirmed(v));
            exitDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), v -> onExitCancelled(v));
        }
        // Prevents showing the same dialog twice when finishRoom is called again while it is open.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void startCountdown() {
        countdownImage.setVisibility(View.VISIBLE);
        // Each call replaces the field. A Handler created without a Looper binds to the calling
        // thread's looper, so image changes run on that thread.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // The image follows the shared counter: ticks 1 to 4 show countdown4 down to
                // countdown1, and tick 5 stops the Timer, hides the image and resets the counter.
                if (countdownValue == 1) {
                    countdownImage.setImageResource(R.drawable.countdown4);
                } else if (countdownValue == 2) {
                    countdownImage.setImageResource(R.drawable.countdown3);
                } else if (countdownValue == 3) {
                    countdownImage.setImageResource(R.drawable.countdown2);
                } else if (countdownValue == 4) {
                    countdownImage.setImageResource(R.drawable.countdown1);
                } else if (countdownValue == 5) {
                    stopCountdown();
                    countdownImage.setVisibility(View.GONE);
                    countdownValue = 0;
                }
                super.handleMessage(msg);
            }
        };
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownValue++;
                Message message = new Message();
                message.what = countdownValue;
                // onDestroy sets the handler to null first, so ticks that arrive late are dropped
                // instead of posted.
                if (messageHandler != null) {
                    messageHandler.sendMessage(message);                // 在主线程切换倒计时图片
                }
            }
        };
        // The first tick fires after 1 s and then one per second, so the image is hidden 5 s after
        // the countdown starts.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }


    /**
     * 请求开启直播
     */
    private void requestStartLive() {
        // The UI switches to live mode before the server answers. A network failure or a result
        // other than 1 finishes the activity.
        hideWithAnimation(liveRelative);            // 隐藏开播前的布局
        showMainDialog();                           // 显示MainDialogFragment
        final LoadingDialog dialog = LoadingDialogs.show(RoomStartLiveNewActivity.this, "正在请求中", false);
        String url = ServerConfig.getUrl("/live/anchor/start_live");
        HashMap<String, String> param = CommonUtil.getLoginParams();
        RequestParams rp = new RequestParams(param);
        HttpRequestHelper.postWithLoading(dialog, url, rp, new JsonResponseHandler(AnchorLiveResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                LoadingDialogs.dismiss(dialog);
                finish();
                CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                LoadingDialogs.dismiss(dialog);
                if (response.getResult() == 1) {
                    AnchorLiveResponse.AnchorLive alv = ((AnchorLiveResponse) response).getData();
                    // Null data leaves the activity in live mode with nothing started.
                    if (alv != null) {
                        onLiveInfoReceived(alv);
                    }
                } else {
                    finish();
                    CommonUtil.showToast(RoomStartLiveNewActivity.this, response.getMsg());
                }
            }
        });

    }



    /**
     * Both start paths in onClick come through here.
     */
    private void startLive() {
        requestStartLive();
    }

    private void stopCountdown() {
        // Null-safe and can be called again; both the fifth tick and onDestroy call it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTimer = null;
        countdownTask = null;
    }

    /**
     * 根据开播信息进入聊天室并开始推流
     *
     * @param live
     */
    private void startLiveWithInfo(AnchorLiveResponse.AnchorLive live) {
        // RoomState is filled first because the next lines read the stream address, stream name
        // and chat room id back from it.
        RoomState.getInstance().setRoomTitle(live.getRtmp());
        RoomState.getInstance().setAnchorFace(live.getAppface());
        RoomState.getInstance().setAnchorName(live.getNickname());
        RoomState.getInstance().setChatRoomId(live.getChatRoom().getChatRoomid());

        // Stream info is set before startRender and startStreaming, which are called after it.
        liveFragment.setStreamInfo(RoomState.getInstance().getStreamAddress(), RoomState.getInstance().getStreamName());

        startCountdown();           // 进行倒计时动画效果
        liveFragment.startRender();


        liveFragment.joinChatRoom(RoomState.getInstance().getChatRoomId(), live.getRoomtoken()); // 进入聊天室
        liveFragment.startStreaming();      // 开始推流
        // From here on, exitRoom ends the live through the server instead of just finishing.
        liveStarted = true;

        loadOnlineListOrSelf();
    }


    /**
     * 直播间一切都准备好时的回调
     *
     * @param live
     */
    private void onLiveInfoReceived(AnchorLiveResponse.AnchorLive live) {
        // Resets the stored share choice to 0, so the next setup screen highlights icon 0 at
        // creation.
        settingsCache.put("room_share_last_click", 0);
        startLiveWithInfo(live);
    }

    private String padTwoDigits(int value) {
        // Values 0 to 9 get a leading zero; others are returned as they are. Examples: 7 gives
        // "07", 42 gives "42", -3 gives "-3".
        return value >= 0 && value < 10 ? "0" + Integer.toString(value) : "" + value;
    }

    @Override
    protected void onShareFail() {
        // Same pending-start logic as onResume; clearing both fields means only the first of the
        // two starts the live.
        AnchorLiveResponse.AnchorLive live = pendingLive;
        if (live != null && pendingStart) {
            startLiveWithInfo(live);
            pendingStart = false;
            pendingLive = null;
        }
    }

    @Override
    protected void showBanned(String msg) {
        CommonUtil.showToastWithAppContext(msg);
    }

    @Override
    public void resetLiveState() {
        liveFragment.resetLive();
    }

    @Override
    protected void showToastOnRedirect(String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            // The dialog is reused across calls, but its message and button listener are replaced
            // on each call.
            if (tipDialog == null) {
                tipDialog = new TipsDialog(this);
                tipDialog.setCancelable(false);
                tipDialog.setCanceledOnTouchOutside(false);
            }
            tipDialog.setTips(errorCode, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    // Passes true so the exit skips the network check and the end-live request.
                    exitRoom(true);
                }
            });
            // If the dialog is already open, only its text changes and streaming is not paused
            // again.
            if (!tipDialog.isShowing()) {
                liveFragment.pauseStreaming();
                tipDialog.show();
            }
        } else {
            // An empty error code exits at once without any dialog.
            exitRoom(true);
        }
    }

    @Override
    public boolean isLianmaiActive() {
        // Returns false before readIntent has created the fragment.
        if (liveFragment != null) {
            return liveFragment.isLianmaiActive();
        }
        return false;
    }

    @Override
    protected void onLianMaiReply(boolean status, String tuid) {
        // status picks the agree or deny endpoint; the target user id is added to the login
        // parameters.
        String url = ServerConfig.getUrl(status ? "/live/linkmic/agree" : "/live/linkmic/deny");
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("tuid", tuid);
        RequestParams rp = new RequestParams(params);
        HttpRequestHelper.post(url, rp, new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if (liveFragment != null) {
                        // Only a successful reply refreshes the link-mic state; failures show the
                        // server message.
                        liveFragment.refreshLinkMic();
                    }
                } else {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }
        });

    }

    @Override
    protected void showToast(String msg) {
        CommonUtil.showToastWithAppContext(msg);
    }

    @Override
    public boolean getMenuState() {
        // Reports whether the microphone is muted, and false while there is no fragment.
        if (liveFragment == null) {
            return false;
        }
        return liveFragment.isMicMuted();
    }

    @Override
    protected void finishRoom() {
        // A finish request from the room always goes through the exit confirmation dialog.
        showExitDialog();
    }

    @Override
    protected void enterRoom(int operation, int platformId, int gid, String nickname, String headImg, int chatRoomId, String liveImg,
                             ChatRoomUserInfoResponse.EffectRank rank, RoomHonor roomHonor, int streamType, int anchorInfo, String socketIp, int socketPort, int hiddenPlatform) {
        super.enterRoom(operation, platformId, gid, nickname, headImg, chatRoomId, liveImg, rank, roomHonor, streamType, anchorInfo, socketIp, socketPort, hiddenPlatform);
        // A positive operation joins using that value alone; otherwise all the room details are
        // passed to joinRoomWithInfo.
        if (operation > 0) {
            ChatRoomManager.getInstance().joinRoom(operation);
        } else {
            ChatRoomManager.getInstance().joinRoomWithInfo(platformId, gid, nickname, headImg, chatRoomId, liveImg, rank, roomHonor, streamType, anchorInfo, socketIp, socketPort, hiddenPlatform);
        }
    }

    @Override
    public void onCameraState(String info) {
        // The stream is paused before the camera error is shown.
        liveFragment.pauseStreaming();
        showError(info);
    }

    @Override
    protected void initViews2() {

        // Places liveFragment in R.id.room_main, so readIntent must already have created it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.room_main,
                liveFragment);
        transaction.commit();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_start_live_layout;    // 直播间
    }

    @Override
    protected void bindData() {


    }

    @Override
    protected void readIntent(Intent intent) {
        // Missing extras default to 0, 400 and 1000.
        liveFragment = RoomFragmentPresenter.newInstance(getIntent().getIntExtra("start_live_param_high_px", 0),
                getIntent().getIntExtra("start_live_param_bitrate_min", 400),
                getIntent().getIntExtra("start_live_param_bitrate_max", 1000)); // 传递直播的一些变量参数

        // The fragment gets this activity as its view before any streaming call is made.
        liveFragment.attachView(this);      // 绑定当前的view

    }

    @Override
    public void onSystemNotice(String msg, String actTarget) {

    }


    /**
     * 请求结束直播，成功后显示直播统计
     */
    public void requestEndLive() {
        // Both outcomes dismiss the progress dialog. Only a successful reply with data calls
        // release and shows the statistics.
        loading();
        String url = ServerConfig.getUrl("/live/room/on_wheat");
        HashMap<String, String> params = CommonUtil.getLoginParams();
        RequestParams rp = new RequestParams(params);
        HttpRequestHelper.post(url, rp, new JsonResponseHandler(EndLiveTipsResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgerssDialog();
                CommonUtil.showToast(RoomStartLiveNewActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                if (response.getResult() == 1) {
                    EndLiveTipsResponse elr = (EndLiveTipsResponse) response;
                    if (elr.getData() != null) {
                        EndLiveTipsResponse.EndLiveTips elt = elr.getData();
                        if (elt != null) {
                            release();
                            // This method does not finish the activity; EndLiveDialog gets the
                            // activity through setActivity.
                            showEndLiveTips(elt);        // 结束直播提示相关的Dialog
                        }
                    }
                } else {
                    CommonUtil.showToast(RoomStartLiveNewActivity.this, response.getMsg());
                }
            }
        });

    }

    /**
     * 来展示结束直播的一些Dialog
     *
     * @param endLiveTips
     */
    public void showEndLiveTips(EndLiveTipsResponse.EndLiveTips endLiveTips) {
        EndLiveDialog dl = new EndLiveDialog(this);
        dl.setCancelable(false);
        dl.setCanceledOnTouchOutside(false);
        dl.setActivity(this);
        // The server live time, in seconds, goes through formatLiveTime; for example, 3725 is
        // shown as "01:02:05".
        dl.setLiveTime(formatLiveTime(Integer.valueOf(endLiveTips.getLive_time())));
        dl.setCashNum(String.valueOf(endLiveTips.getCash_num()));
        dl.setGoldNum(String.valueOf(endLiveTips.getGold_num()));
        dl.setFansNum(String.valueOf(endLiveTips.getFans_num()));
        dl.setViewNum(String.valueOf(endLiveTips.getView_num()));
        dl.show();
        // The reward dialog opens on top of the statistics only when cash or gold is positive.
        if (endLiveTips.getCash_num() > 0 || endLiveTips.getGold_num() > 0) {
            new RewardDialog(RoomStartLiveNewActivity.this, endLiveTips.getCash_num(),
                    endLiveTips.getGold_num()).show();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base onCreate
        // runs.
        roomType = 2;
        super.onCreate(savedInstanceState);
        ChatRoomManager.getInstance().registerListener(this);       // 注册为全局的监听器
        settingsCache = PreferenceHelper.getInstance(this, "file_settings");
        // The shared RoomState singleton is cleared before this room fills it, and cleared
        // again in onDestroy.
        RoomState.getInstance().reset();                      // 重置所有参数
        // The room id is the current user's uid as a string.
        RoomState.getInstance().setRoomId("" + DeviceInfo.getInstance().getUid());        // 以当前用户的平台id作为房间id
        initViews();                                // 初始化相关的视图信息
        loadRoomInfo();                             // 加载直播前的房间信息,如房间背景地址等
        NetStateUtil.register(getApplicationContext(), netStateListener);   // 注册网络监听
        // selectedShareIndex starts at -1, so this call highlights the stored index instead of
        // toggling it; the default is 0.
        selectShareChannel((Integer) settingsCache.get("room_share_last_click", 0));

        // 开播提示，最多显示两次
        PreferenceHelper mSettingsCache = PreferenceHelper.getInstance(this, "file_settings");
        // The count is stored in the preferences, so the tips dialog appears on at most two
        // launches in total.
        int start_live_hits_countes = (Integer) mSettingsCache.get("start_live_tips_counts", 0);
        if (start_live_hits_countes < 2) {
            StartLiveTipsDialog startLiveTipsDialog = new StartLiveTipsDialog(this);
            startLiveTipsDialog.show();     // 显示开启直播的Dialog
            start_live_hits_countes++;
            mSettingsCache.put("start_live_tips_counts", start_live_hits_countes);
        }

    }

    @Override
    protected void onDestroy() {
        // The handler is set to null before the Timer is stopped, so a tick that is already
        // running cannot post to a destroyed activity.
        messageHandler = null;
        stopCountdown();
        liveFragment.release();
        // Exceptions from unregistering are swallowed so that the rest of the teardown still runs.
        try {
            NetStateUtil.unregister(getApplicationContext());
        } catch (Exception e) {
        }
        super.onDestroy();
        // RoomState is cleared after the base teardown.
        RoomState.getInstance().reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnchorLiveResponse.AnchorLive live = pendingLive;
        if (live != null && pendingStart) {
            startLiveWithInfo(live);
            pendingStart = false;
            pendingLive = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 用于显示MainDialogFragment
     */
    protected void showMainDialog() {
        // The flag prevents stacking a second dialog fragment when the start flow runs again.
        if (!mainDialogShown) {
            mainDialogShown = true;
            mainDialogFragment = new RoomMainDialogFragment();
            mainDialogFragment.setPresenter(this);
            mainDialogFragment.show(getSupportFragmentManager(), "RoomMainDialogFragment");             // 显示MainDialogFragment的视图
        }
    }

    @Override
    protected void onSeatUpdate(Integer integer) {
        if (integer.intValue() != 0) {
            integer.intValue();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tolive_rela) {
            // Tapping the background only hides the keyboard.
            CommonUtil.toggleSoftInput(false, this, titleEdit);
        } else if (id == R.id.tolive_btn1) {
            // 有网络但不是WIFI时
            if (NetworkUtil.isNetAvailable(this) && !NetworkUtil.isWifi(RoomStartLiveNewActivity.this)) {
                // 尚未允许使用手机流量直播
                if (!RoomFlags.floatWindowShown) {
                    // On mobile data without earlier consent, the start steps run inside the
                    // confirm callback, and the return below skips the normal path.
                    showConfirm(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RoomFlags.floatWindowShown = true;
                            CommonUtil.toggleSoftInput(false, RoomStartLiveNewActivity.this, titleEdit);
                            if (!titleEdit.getText().toString().equals("")) {
                                changeRoomName(titleEdit.getText().toString());
                            }
                            long currentTime = System.currentTimeMillis();
                            // 2000 ms debounce. lastStartClickTime starts at 0, so the first tap
                            // always passes. Taps at 1000 and 2500 ms start once, and a third tap
                            // at 3100 ms starts again.
                            if (currentTime - lastStartClickTime >= 2000) {
                                lastStartClickTime = currentTime;
                                startLive();
                            }
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitRoom(false);
                        }
                    });
                    return;
                } else {
                    // With consent already given, a toast is shown and the normal start path below
                    // continues.
                    CommonUtil.showToast(this, "正在使用手机流量直播");
                }
            }
            CommonUtil.toggleSoftInput(false, this, titleEdit);
            // An empty title is not sent, so the server keeps its current room name.
            if (!titleEdit.getText().toString().equals("")) {
                changeRoomName(titleEdit.getText().toString()); // 将房间名上传到服务器
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastStartClickTime >= 2000) {
                lastStartClickTime = currentTime;
                startLive();
            }
        } else if (id == R.id.tolive_camera) {              // 切换前置或后置摄像头
            liveFragment.switchCamera();
        } else if (id == R.id.toliveimg) {
            Intent intent = new Intent(RoomStartLiveNewActivity.this, ReplaceLiveCoverActivity.class);
            intent.putExtra("live_replace", roomBgUrl);
            intent.putExtra("bg_statue", roomBgStatus);
            // 10055 is matched in onActivityResult to receive the new cover.
            startActivityForResult(intent, 10055);

        } else if (id == R.id.tolive_backimage1) {
            // The back icon finishes directly, without the confirmation dialog used by finishRoom.
            finish();
        } else if (id == R.id.tolive_share_pyq) {
            selectShareChannel(0);
        } else if (id == R.id.tolive_share_wechat) {
            selectShareChannel(1);
        } else if (id == R.id.tolive_share_qq) {
            selectShareChannel(2);
        } else if (id == R.id.tolive_share_qzone) {
            selectShareChannel(3);
        } else if (id == R.id.tolive_beauty_btn) {
            // Passes false, so the setup content hides while the beauty popup is open and comes
            // back when it is dismissed.
            showBeautyPanel(false, findViewById(R.id.tolive_rela));
        }

    }

    @Override
    public void leaveRoom() {
        super.leaveRoom();
    }


    /**
     * 用于修改房间名称,调用后台接口
     *
     * @param name
     */
    public void changeRoomName(String name) {
        // Nothing is done with the reply, and no failure callback is overridden here.
        final HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomname", name);
        String url = ServerConfig.getUrl("/live/anchor/change_roomname");
        RequestParams rp = new RequestParams(params);
        HttpRequestHelper.post(url, rp, new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                response.getResult();
            }
        });


    }


    @Override
    public void switchCamera() {
        liveFragment.switchCamera();
    }

    /**
     * The anchor's sound switch is his microphone.
     */
    @Override
    public void toggleMediaOutput() {
        // Flips the current mute state each time it is called.
        liveFragment.setMicMuted(!liveFragment.isMicMuted());
    }

    @Override
    public void showBeautyPanel(boolean selected, View button) {
        // Created once and bound to the fragment's beauty parameters; later calls reuse it.
        if (beautyPopup == null) {
            beautyPopup = new BeautyPopupWindow(this);
            beautyPopup.bindBeautyManager(liveFragment.getBeautyParams());
        }
        // When selected is true, no dismiss listener is set and the content layout stays as it is.
        if (selected) {
            beautyPopup.setOnDismissListener(null);
        } else {
            beautyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contentLayout.setVisibility(View.VISIBLE);
                }
            });
            contentLayout.setVisibility(View.GONE);
        }
        beautyPopup.showAtLocation(button, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 更新封面图
        if (requestCode == 10055) {
            if (resultCode == Activity.RESULT_OK) {
                String coverUrl_replace = data.getStringExtra("livebg");
                // The cover changes only for RESULT_OK with a non-empty livebg extra; a missing
                // bg_statue extra becomes 0.
                if (!TextUtils.isEmpty(coverUrl_replace)) {
                    roomBgUrl = coverUrl_replace;
                    roomBgStatus = data.getIntExtra("bg_statue", 0);
                    CommonUtil.loadImageCrossFade(RoomStartLiveNewActivity.this, coverUrl_replace, 0, coverImage);
                }
            }
        }
    }



}
