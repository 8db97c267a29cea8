/*
 * Shows a full-screen local camera preview where the user can adjust beauty settings before
 * placing a video call to the user id passed in the "touid" extra. onCreate enables the NIM RTC
 * engine, sets up the camera capturer and attaches the local renderer. onResume starts the preview
 * and registers the shared AvChatStateControl observer, and onStop undoes both. The call button
 * runs a server check through RechargeHelper. On success the preview is torn down, the activity
 * finishes and CallLauncher starts the call; otherwise a recharge screen, dialog or toast is shown
 * depending on the result code.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.dialog.AVChatCallDialog;
import com.zenroro.club.sv.msg.avchat.receiver.AvChatStateControl;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.avchatkit.config.AVChatConfigs;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.wealove.chat.R;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 美颜设置
 */
public class AVChatBeautySettingsActivity extends BaseActivity {

    private AVChatSurfaceViewRenderer renderer;
    private View beautyButton;
    private View avChatButton;
    private AVChatCameraCapturer cameraCapturer;
    private String targetUid;
    /**
     * Read from the "fromType" extra (0 if absent) and passed unchanged to the server check.
     */
    private int fromType;
    /**
     * Set to VIDEO in onCreate and never reassigned here, so it drives the check, the call type
     * and the dialog choice.
     */
    private AVChatType avChatType;
    private BeautyPopupWindow beautyPopup;
    private RechargeHelper rechargeHelper;
    private AVChatCallDialog callDialog;
    private CommonDialog commonDialog;
    /**
     * Becomes true only after a successful check that returned call data. By then the listener has
     * already disabled RTC and reset the shared state, so onStop and onDestroy skip their own
     * teardown.
     */
    private boolean callConnected;

    /**
     * Opens the recharge screen with a slide-up enter animation; used both for result -5 and for
     * the recharge button of the -10008 dialog.
     */
    private void openRechargeDialog() {
        Intent intent = new Intent(AVChatBeautySettingsActivity.this, RechargeDialogActivity.class);
        startActivity(intent);
        AVChatBeautySettingsActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    /**
     * Makes the status bar transparent and lets content draw beneath it, choosing dark status-bar
     * text where the device supports it.
     */
    @Override
    protected void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar();
        mImmersionBar.fitsSystemWindows(false);
        mImmersionBar.statusBarDarkFont(ImmersionBar.isSupportStatusBarDarkFont());
        mImmersionBar.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avchat_beauty_settings_layout);
        targetUid = getIntent().getStringExtra("touid");
        fromType = getIntent().getIntExtra("fromType", 0);
        avChatType = AVChatType.VIDEO;
        renderer = findViewById(R.id.video_render);
        renderer.setZOrderMediaOverlay(false);
        final View content = findViewById(R.id.close_btn);
        // Because the layout draws under the transparent status bar, the close button is pushed
        // down by the status bar height so it stays below it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.topMargin = ImmersionBar.getStatusBarHeight(this);
        content.setLayoutParams(params);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        beautyButton = findViewById(R.id.to_beauty_setting);
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once and reused; it is bound to the renderer held by the
                // AvChatStateControl singleton, not to this activity's renderer field.
                if (null == beautyPopup) {
                    beautyPopup = new BeautyPopupWindow(AVChatBeautySettingsActivity.this);
                    beautyPopup.bindBeautyManager(AvChatStateControl.getInstance().getRenderer());
                }
                beautyPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });

        avChatButton = findViewById(R.id.to_avchat);
        avChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is created once, but the result listener is replaced on every tap, so
                // only the latest listener handles a response.
                if (rechargeHelper == null) {
                    rechargeHelper = new RechargeHelper();
                }
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        // A null response is treated as a network failure.
                        if (response == null) {
                            CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
                            return;
                        }
                        if (response.getResult() == 1) {
                            // On success any open floating room window is closed before the call
                            // is set up.
                            if (RoomState.getInstance().isFloatWindowShown()) {
                                RoomState.getInstance().closeRoom(AVChatBeautySettingsActivity.this);
                            }
                            // The cast assumes the helper delivers an ImCheckResponse for a result
                            // of 1; if it carries no data, nothing happens and the activity stays
                            // open.
                            ImCheckResponse imResponse = (ImCheckResponse) response;
                            if (imResponse.getData() != null) {
                                // The flag is set before finish() so the later onStop and
                                // onDestroy do not stop the preview or disable RTC a second time.
                                // The engine is released here, then the activity closes, and only
                                // then does CallLauncher start the call with the returned data.
                                callConnected = true;
                                AVChatManager.getInstance().disableRtc();
                                try {
                                    AVChatManager.getInstance().stopVideoPreview();
                                } catch (Exception e) {
                                    LogUtil2.getInstance().error(e);
                                }
                                AvChatStateControl.getInstance().reset();
                                AVChatBeautySettingsActivity.this.finish();
                                CallLauncher.startCall(targetUid, avChatType.getValue(), 1, imResponse.getData(), 0);
                            }
                        } else {
                            if (response.getResult() == -5) {
                                openRechargeDialog();
                            } else if (response.getResult() == 12) {
                                // Since avChatType is fixed to VIDEO in onCreate, only the VIDEO
                                // branch runs here, giving dialogType 3.
                                int dialogType = 0;
                                if (avChatType == AVChatType.AUDIO) {
                                    dialogType = 4;
                                } else if (avChatType == AVChatType.VIDEO) {
                                    dialogType = 3;
                                }

                                // The call dialog is created on first use with that type and
                                // reused after that.
                                if (null == callDialog) {
                                    callDialog = new AVChatCallDialog(null, AVChatBeautySettingsActivity.this, dialogType);
                                    callDialog.setCancelable(true);
                                    callDialog.setCanceledOnTouchOutside(true);
                                }
                                callDialog.show();
                            } else if (response.getResult() == -10008) {
                                // The dialog instance is reused, but its message and buttons are
                                // set again each time, so it always shows the latest server
                                // message.
                                if (null == commonDialog) {
                                    commonDialog = new CommonDialog(AVChatBeautySettingsActivity.this);
                                    commonDialog.setCanceledOnTouchOutside(true);
                                }
                                commonDialog.setMessage(response.getMsg());
                                commonDialog.setPositiveButton("充值", view -> onRecharge(view));
                                commonDialog.setNegativeButton("取消", view -> onCancel(view));
                                commonDialog.show();
                            } else if (response.getResult() == -10009) {
                                RealNameAuthDialog dialog = new RealNameAuthDialog(AVChatBeautySettingsActivity.this);
                                dialog.show();
                            } else {
                                // Any other result code only shows the server message as a toast.
                                CommonUtil.showToastWithAppContext(response.getMsg());
                            }
                        }
                    }

                    private void onCancel(View view) {
                        AVChatBeautySettingsActivity.this.commonDialog.dismiss();
                    }

                    private void onRecharge(View view) {
                        AVChatBeautySettingsActivity.this.commonDialog.dismiss();
                        openRechargeDialog();
                    }

                });

                // A new loading dialog is created for each request and handed to the helper
                // together with the target, call type and fromType; the outcome arrives through
                // the listener set above.
                LoadingDialog mLoadingDialog = LoadingDialogs.create(AVChatBeautySettingsActivity.this, "正在请求...", false);
                rechargeHelper.aVChatCheck(AVChatBeautySettingsActivity.this, mLoadingDialog, targetUid, avChatType, fromType);
            }
        });

        // RTC is enabled before any other engine call here; the capturer, parameters and video are
        // configured next and the local renderer is attached last, while the preview itself starts
        // in onResume.
        AVChatManager.getInstance().enableRtc();
        // The capturer is created and registered with the engine only once per activity instance.
        if (cameraCapturer == null) {
            cameraCapturer = AVChatVideoCapturerFactory.createCameraCapturer(true);
            AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);
        }
        AVChatManager.getInstance().setParameters(new AVChatConfigs().getAvChatParameters());
        AVChatManager.getInstance().enableVideo();
        AVChatManager.getInstance().setupLocalVideoRender(renderer, false, 2);
    }

    @Override
    protected void onDestroy() {
        // If no call was started, the engine and the shared beauty state are released here; after
        // a successful check the listener has already done this.
        if (!callConnected) {
            AVChatManager.getInstance().disableRtc();
            AvChatStateControl.getInstance().reset();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Beauty is initialised with the application context on every resume, before the preview
        // restarts.
        AvChatStateControl.getInstance().initBeauty(AVChatBeautySettingsActivity.this.getApplicationContext());
        try {
            // A preview failure is logged rather than thrown, so the screen still opens.
            AVChatManager.getInstance().startVideoPreview();
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
        // This registration is undone in onStop as long as no call has been launched.
        AvChatStateControl.getInstance().registerObserver(true, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped once a call has been launched, since the listener already stopped the preview.
        // Otherwise the preview is stopped and the observer unregistered each time the screen
        // leaves view, and onResume starts both again.
        if (!callConnected) {
            try {
                AVChatManager.getInstance().stopVideoPreview();
            } catch (Exception e) {
                LogUtil2.getInstance().error(e);
            }
            AvChatStateControl.getInstance().registerObserver(false, null);
        }
    }

}
