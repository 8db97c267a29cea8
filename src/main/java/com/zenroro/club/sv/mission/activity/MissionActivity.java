/*
 * Runs a matching screen where the user asks the server to be paired in video or audio mode while
 * a camera preview from the shared MissionStreamer runs behind the controls. A tap on the apply
 * button may pass through a mobile-data prompt and a video warning dialog before an ask request is
 * posted. A successful ask switches the screen into a connecting state: it registers an IM
 * observer that updates a live count and starts a countdown. A leave request is posted on cancel,
 * back press, timeout and onStop, and resets that state on success. The shared state that ties
 * these paths together is chatType, isMatching, isRequesting and countDownTimer.
 */
package com.zenroro.club.sv.mission.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.UserTipsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.mission.MissionStreamer;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.message.dialog.VideoTipDialog;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;

public class MissionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photo;
    private GLSurfaceView preview;
    private View topView;
    private LinearLayout tipsContent;
    private View tipsView;
    private View videoMenuLayout;
    private View audioMenuLayout;
    private View videoMenu;
    private View audioMenu;
    private BeautyPopupWindow beautyPopup;

    private TextView applyButton;
    private TextView applyTips;
    private View connectingView;
    private View connectingStatus;
    private View connectingClose;
    private TextView connectingNum;
    private TextView connectingNumTips;

    /**
     * Starts as VIDEO. It decides whether onResume restarts the preview, which type value an ask
     * sends, and whether the video warning dialog may appear.
     */
    private AVChatType chatType = AVChatType.VIDEO;

    /**
     * Total matching time. With 60, the countdown in showConnecting runs for 60 * 1000 = 60000 ms.
     */
    private int timeoutSeconds = 60;
    private CountDownTimer countDownTimer;
    /**
     * True from a successful ask until resetConnecting runs. It decides what back press does and
     * whether incoming counts are shown.
     */
    private boolean isMatching;

    @Override
    protected void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // With fitsSystemWindows off, content draws under the status bar, so initViews pushes the
        // top view down by the status bar height.
        immersionBar.fitsSystemWindows(false);
        immersionBar.statusBarDarkFont(ImmersionBar.isSupportStatusBarDarkFont());
        immersionBar.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        // Keeps the screen awake while the preview runs and a match is pending.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();

        // Runs after initViews because it needs the preview surface found there.
        startPreview();
        loadUserTips();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // In audio mode the camera was closed by switchChatType, so the preview restarts only for
        // video.
        if(chatType == AVChatType.VIDEO) {
            MissionStreamer.getInstance().startPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MissionStreamer.getInstance().release();
        // The animation is stopped and the observer unregistered even if no match was ever
        // started. Passing false is still made here.
        setConnectingAnimation(false);
        observeMessages(false);
        // Cancelling the timer keeps onFinish from posting a leave request after the activity is
        // gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        MissionStreamer.getInstance().stopPreview();
        MissionStreamer.getInstance().closeCamera();
        // A leave request is sent on every stop, even when no match was asked for. Together with
        // closing the camera, this makes leaving the screen end any pending match. onResume
        // restarts the preview in video mode.
        requestMission(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back press handles one thing at a time: it first hides the tips overlay, then cancels a
        // pending match while staying on screen, and only otherwise closes.
        if(tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
        } else if(isMatching) {
            requestMission(false);
        } else {
            finish();
        }
    }


    /**
     * Shared by ask and leave. A call made while any request is in flight returns at once and is
     * not queued. Both response callbacks clear the flag.
     */
    private boolean isRequesting = false;

    private void requestMission(final boolean isApply) {
        if(isRequesting) {
            return;
        }
        isRequesting = true;
        String url = isApply ? ServerConfig.getUrl("/social/mission/ask") : ServerConfig.getUrl("/social/mission/leave");
        HashMap<String, String> parameters = CommonUtil.getLoginParams();
        String type;
        // AUDIO sends "3" and any other type sends "4". Only the ask request carries this
        // parameter. A leave request sends just the login parameters.
        if(chatType == AVChatType.AUDIO) {
            type = "3";
        } else {
            type = "4";
        }
        if(isApply) {
            parameters.put("type", type);
        }

        HttpRequestHelper.post(
                url,
                new RequestParams(parameters),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // Clearing the flag first lets the user retry after a network failure.
                        isRequesting = false;
                        super.onFailure(throwable);
                        CommonUtil.showToast(MissionActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        isRequesting = false;
                        // Only result 1 changes the screen state. A successful ask enters the
                        // connecting state and a successful leave restores the idle state. Every
                        // other result leaves isMatching and the views as they were.
                        if(response.getResult() == 1) {
                            if(isApply) {
                                showConnecting();
                            } else {
                                resetConnecting();
                            }
                        }  else if(response.getResult() == -21001) {
                            final CommonDialog dialog = new CommonDialog(MissionActivity.this);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setMessage(response.getMsg());
                            dialog.setPositiveButton("去认证", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    verifyClick(dialog, v);
                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if(response.getResult() == -10008) {
                            final CommonDialog dialog = new CommonDialog(MissionActivity.this);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setMessage(response.getMsg());
                            dialog.setPositiveButton("充值", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    rechargeClick(dialog, v);
                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            CommonUtil.showToast(MissionActivity.this, response.getMsg());
                        }
                    }

                    private void verifyClick(CommonDialog dialog, View v) {
                        dialog.dismiss();
                        VerifyHelper.startVerify(MissionActivity.this);
                    }

                    private void rechargeClick(CommonDialog dialog, View v) {
                        dialog.dismiss();
                        openRecharge();
                    }
                }
        );
    }

    /**
     * The preference is read with a default of TRUE, so the dialog shows until something stores
     * false under "video_she_huang". The cast expects a Boolean to be stored there.
     */
    private void startMissionWithCheck() {
        // 视频聊天需要显示警告信息
        if(chatType == AVChatType.VIDEO && (Boolean) PreferenceHelper.getInstance(MissionActivity.this, "file_settings").get("video_she_huang", Boolean.TRUE)) {
            VideoTipDialog dlg = new VideoTipDialog(MissionActivity.this);
            // Android calls the dismiss listener however the dialog closes, so the ask is sent
            // after any dismissal, not only after a confirm.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestMission(true);
                }
            });
            dlg.show();
        } else {
            requestMission(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mission_exit:
                finish();
                break;
            case R.id.mission_apply_btn:
                // The prompt appears only when a network is up and it is not Wi-Fi. Once
                // confirmed, the static RoomFlags.floatWindowShown flag turns later taps into just
                // a toast for as long as the flag stays true. With Wi-Fi or no network the ask
                // goes straight through, and a failed request ends in the network toast.
                if(NetworkUtil.isNetAvailable(this) && !NetworkUtil.isWifi(this)){
                    if(RoomFlags.floatWindowShown){
                        CommonUtil.showToast(MissionActivity.this, "正在使用手机流量");
                        startMissionWithCheck();
                    }else {
                        final CommonDialog dialog = new CommonDialog(MissionActivity.this);
                        dialog.setMessage("您目前处于非WIFI环境，是否继续？");
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                RoomFlags.floatWindowShown = true;
                                startMissionWithCheck();
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }else {
                    startMissionWithCheck();
                }
                break;
            case R.id.mission_beauty:
                // The popup is built once, bound to the streamer's beauty manager, and reused on
                // later taps.
                if(beautyPopup == null) {
                    beautyPopup = new BeautyPopupWindow(this);
                    beautyPopup.bindBeautyManager(MissionStreamer.getInstance().getBeautyManager());
                }
                beautyPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            // Both menu buttons toggle the mode, so each one only flips the current chatType.
            case R.id.mission_menu_video:
            case R.id.mission_menu_audio:
                switchChatType();
                break;
            // Only a leave request is sent here. The connecting view stays until that request
            // succeeds and resetConnecting runs.
            case R.id.mission_connecting_close:
                requestMission(false);
                break;
            case R.id.mission_tips_close:
                tipsView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user's own uid as both roomid and tuid. On result 1 with non-null data and
     * userinfo, it loads appface into the photo view with a placeholder drawable. Failures and
     * other results are ignored, leaving the photo as laid out.
     */
    private void loadUserTips() {
        HashMap<String, String> parameters = CommonUtil.getLoginParams();
        parameters.put("roomid", DeviceInfo.getInstance().getUid() + "");
        parameters.put("tuid", DeviceInfo.getInstance().getUid() + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_tips/v2"), new RequestParams(parameters), new JsonResponseHandler(UserTipsResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {}

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if( response.getResult() == 1) {
                    UserTipsResponse result = (UserTipsResponse) response;
                    if( result.getData() == null || result.getData().getUserinfo() == null) {
                        return;
                    }
                    CommonUtil.loadImageTransform(getApplicationContext(), result.getData().getUserinfo().getAppface(), R.drawable.video_pa_boy_bg, photo);
                }
            }
        });
    }

    /**
     * Only hands the surface to the streamer. The preview itself is started in onResume.
     */
    private void startPreview() {
        MissionStreamer.getInstance().init(this, preview);
    }

    private void openRecharge() {
        Intent intent = new Intent(this, RechargeDialogActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    /**
     * True registers the observer and false unregisters it. showConnecting and resetConnecting
     * make this call in pairs.
     */
    private void observeMessages(boolean flag) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, flag);
    }

    /**
     * Looks only at messages whose session id is "911" and whose type is custom_system_tips. The
     * attachment is cast to CustomMsgAttachment. For type 220 its number replaces the connecting
     * count, but only while isMatching is true. All other types are ignored.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (IMMessage message : messages) {
                if (message.getSessionId() != null && message.getSessionId().equals("911") &&
                        MessageType.typeOf(message) == MessageType.custom_system_tips) {
                    CustomMsgAttachment attachment = (CustomMsgAttachment) message.getAttachment();
                    switch (attachment.getType()) {
                        case 220:
                            if(isMatching){
                                connectingNum.setText(String.valueOf(attachment.getNum()));
                            }
                            break;
                    }
                }
            }
        }
    };

    private void setConnectingAnimation(boolean f) {
        // The background is cast to AnimationDrawable. If there is no background, the status view
        // is simply hidden and nothing animates.
        AnimationDrawable anim = (AnimationDrawable) connectingStatus.getBackground();
        if(anim != null) {
            if(f) {
                connectingStatus.setVisibility(View.VISIBLE);
                if (!anim.isRunning()) {
                    anim.start();
                }
            } else {
                connectingStatus.setVisibility(View.GONE);
                if(anim.isRunning()) {
                    anim.stop();
                }
            }
        } else {
            connectingStatus.setVisibility(View.GONE);
        }
    }

    private void showConnecting() {
        observeMessages(true);

        // The count restarts at 0 on each new match, before any observer event can update it.
        connectingNum.setText(String.valueOf(0));

        isMatching = true;
        applyButton.setVisibility(View.GONE);
        applyTips.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        connectingView.setVisibility(View.VISIBLE);
        setConnectingAnimation(true);

        // Any earlier timer is cancelled first so only one countdown can fire onFinish.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timer runs 60000 ms with 1000 ms ticks when timeoutSeconds is 60. onTick does
        // nothing, so only the end matters.
        countDownTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A timeout posts a leave request. The views reset only when that request
                // succeeds.
                requestMission(false);

                if(DeviceInfo.getInstance().getSex() == 2) {
                    CommonUtil.showToast(MissionActivity.this,"当前暂无合适的蜜友，请稍后再试");
                } else {
                    CommonUtil.showToast(MissionActivity.this,"当前暂无合适的蜜友，请稍后再试");
                }

                // Clearing the field here means a later resetConnecting finds no timer to cancel.
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Restores the idle state. The tips label comes back only if it has text. initViews sets it to
     * "" when the intent gave none, so in that case it stays hidden.
     */
    public void resetConnecting() {
        observeMessages(false);
        isMatching = false;
        applyButton.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(applyTips.getText())) {
            applyTips.setVisibility(View.VISIBLE);
        }
        topView.setVisibility(View.VISIBLE);
        connectingView.setVisibility(View.GONE);
        setConnectingAnimation(false);
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Switching to audio hides the surface and closes the camera. Switching back shows the surface
     * and starts the preview through the streamer again.
     */
    private void switchChatType() {
        if(chatType == AVChatType.VIDEO) {
            audioMenuLayout.setVisibility(View.VISIBLE);
            videoMenuLayout.setVisibility(View.GONE);
            chatType = AVChatType.AUDIO;
            preview.setVisibility(View.GONE);

            MissionStreamer.getInstance().stopPreview();
            MissionStreamer.getInstance().closeCamera();
        } else {
            videoMenuLayout.setVisibility(View.VISIBLE);
            audioMenuLayout.setVisibility(View.GONE);
            chatType = AVChatType.VIDEO;
            preview.setVisibility(View.VISIBLE);
            MissionStreamer.getInstance().startPreview();
        }
    }

    private void initViews() {
        photo = (ImageView) findViewById(R.id.mission_photo);

        preview = (GLSurfaceView) findViewById(R.id.mission_preview);

        topView = findViewById(R.id.mission_top);
        // The cast assumes topView's parent is a RelativeLayout. The status bar height is added to
        // the existing top margin, so a 10 px margin with a 60 px bar becomes 70 px.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        lp.setMargins(0, lp.topMargin + ImmersionBar.getStatusBarHeight(this), 0, 0);
        topView.setLayoutParams(lp);


        videoMenuLayout = findViewById(R.id.mission_menu_video_layout);
        audioMenuLayout = findViewById(R.id.mission_menu_audio_layout);
        videoMenu = findViewById(R.id.mission_menu_video);
        audioMenu = findViewById(R.id.mission_menu_audio);
        videoMenu.setOnClickListener(this);
        audioMenu.setOnClickListener(this);

        applyButton = (TextView) findViewById(R.id.mission_apply_btn);
        applyTips = (TextView) findViewById(R.id.mission_apply_tips);
        applyButton.setOnClickListener(this);
        findViewById(R.id.mission_exit).setOnClickListener(this);
        findViewById(R.id.mission_beauty).setOnClickListener(this);

        connectingView = findViewById(R.id.mission_connecting);
        connectingClose = findViewById(R.id.mission_connecting_close);
        connectingClose.setOnClickListener(this);
        connectingNum = (TextView) findViewById(R.id.mission_connecting_num);
        connectingNumTips = (TextView) findViewById(R.id.mission_connecting_num_tips);
        connectingStatus = findViewById(R.id.mission_connecting_status);
        connectingView.setVisibility(View.GONE);

        tipsView = findViewById(R.id.mission_tips);
        // The overlay shows at most once while the preference holds. "mission_tips" defaults to
        // TRUE and is set to FALSE as soon as a non-empty tips array is shown. If the intent has
        // no array, the preference stays true for a later visit.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this, "file_settings");
        boolean showTips = (Boolean) preferenceHelper.get("mission_tips", Boolean.TRUE);
        String[] tipsArray = getIntent().getStringArrayExtra("tips_content");
        String tipsChatting = getIntent().getStringExtra("tips_chatting");
        // "tips_chatting" is parsed as HTML. When it is empty or missing, the label is blanked and
        // hidden, which resetConnecting relies on.
        if(!TextUtils.isEmpty(tipsChatting)) {
            applyTips.setText(Html.fromHtml(tipsChatting));
        } else {
            applyTips.setText("");
            applyTips.setVisibility(View.GONE);
        }
        if(showTips && tipsArray != null && tipsArray.length > 0) {
            tipsContent = (LinearLayout) findViewById(R.id.mission_tips_content);
            preferenceHelper.put("mission_tips", Boolean.FALSE);
            // Each tip becomes a horizontal row with a bullet and the text, 20 dp left and 30 dp
            // right margin. The first row gets 25 dp above it and later rows 22 dp.
            for(int i = 0; i < tipsArray.length; ++ i) {
                LinearLayout item = new LinearLayout(this);
                item.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                item_lp.leftMargin = ScreenUtil.dip2px(20);
                item_lp.rightMargin = ScreenUtil.dip2px(30);
                if(i == 0) {
                    item_lp.topMargin = ScreenUtil.dip2px(25);
                } else {
                    item_lp.topMargin = ScreenUtil.dip2px(22);
                }
                item.setLayoutParams(item_lp);
                TextView text1 = new TextView(this);
                LinearLayout.LayoutParams text_lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text_lp1.rightMargin = ScreenUtil.dip2px(5);
                text1.setLayoutParams(text_lp1);
                text1.setTextSize(14);
                text1.setTextColor(getResources().getColor(R.color.gray_0c));
                text1.setText("·");
                TextView text2 = new TextView(this);
                LinearLayout.LayoutParams text_lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text2.setLayoutParams(text_lp2);
                text2.setTextSize(14);
                text2.setTextColor(getResources().getColor(R.color.gray_0c));
                text2.setText(tipsArray[i]);
                item.addView(text1);
                item.addView(text2);
                tipsContent.addView(item);
            }
            tipsView.setVisibility(View.VISIBLE);
            // The close button gets its listener only when the overlay is actually shown.
            findViewById(R.id.mission_tips_close).setOnClickListener(this);
        }

        if(DeviceInfo.getInstance().getSex() == 2) {
            applyButton.setText("呼叫蜜友");
            connectingNumTips.setText("位蜜友已收到你的速配邀请");
        } else {
            applyButton.setText("呼叫蜜友");
            connectingNumTips.setText("位蜜友已收到你的速配邀请");
        }
    }

}
