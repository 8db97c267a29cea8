/*
 * Runs the on-screen overlay of a live room. It inflates the layer layout, binds its views and
 * implements RoomEventView, so the room presenter pushes chat lines, gifts, user lists, timers and
 * events into it. The presenter must be set through setRoomPresenter before the view is created.
 * User taps go through onClick, the menu listener and the popups back to the presenter, or to HTTP
 * posts built from CommonUtil login params. Shared state includes the roomUsers vector that the
 * top-user adapter renders, a handler that onDestroy sets to null, five CountDownTimers that
 * onDestroy cancels, and a speech recognizer driven by touch events on the voice button.
 */
package com.zenroro.club.sv.room.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flashanimation.view.FlashView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.lrecyclerview.ScrollSpeedLinearLayoutManger;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.GetGiftListResponse;
import com.zenroro.club.sv.bean.http.LianMaiSweetTipsResponse;
import com.zenroro.club.sv.bean.http.RoomBoxResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.gift.widget.GiftDisplayItem;
import com.zenroro.club.sv.gift.widget.GiftFrameLayout;
import com.zenroro.club.sv.gift.widget.GiftPanelManager;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinManager;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinMessage;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.live.activity.UserGoldCouponActivity;
import com.zenroro.club.sv.live.view.RoundProgressBar;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.my.view.UPMarqueeView;
import com.zenroro.club.sv.online.adapter.RoomUserAdapter;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.chat.FlashAnimController;
import com.zenroro.club.sv.room.chat.RoomMessageController;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.view.LiveRoomView;
import com.zenroro.club.sv.room.view.RoomEventView;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.state.RideGiftHelper;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.RoomBarrageLayout;
import com.zenroro.club.sv.room.view.RoomHeartLayout;
import com.zenroro.club.sv.room.view.RoomInputPopup;
import com.zenroro.club.sv.room.view.RoomMenuPopup;
import com.zenroro.club.sv.room.view.SendGiftPopup;
import com.zenroro.club.sv.room.view.SharePopup;
import com.zenroro.club.sv.room.view.UserInfoDialog;
import com.zenroro.club.sv.room.view.gift.BigGiftPanel;
import com.zenroro.club.sv.room.view.gift.GiftBoxLayout;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiListView;
import com.zenroro.club.sv.room.view.lianmai.LianmaiSettingDialog;
import com.zenroro.club.sv.room.view.redbag.RedBagDialog;
import com.zenroro.club.sv.room.view.roomin.RoomInLevelLayout;
import com.zenroro.club.sv.room.view.roomin.RoomInRankLayout;
import com.zenroro.club.sv.room.view.setting.RoomSettingDialog;
import com.zenroro.club.sv.room.view.wheelsurf.WheelSurfPopup;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.IatResultParser;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import rich.text.view.click.OnTextClickListener;

/**
 * Serves as the presenter's view (RoomEventView), as the single click handler for the bound
 * controls, and as the text-click listener for rich chat lines. The message controller receives
 * this instance in both of the last two roles.
 */
public class LiveRoomFragment extends Fragment implements View.OnClickListener, RoomEventView, OnTextClickListener {

    /**
     * Created on the first showAnnounce call and reused after that; onHidden dismisses it if it is
     * showing.
     */
    private RoomInputPopup inputPopup;


    /**
     * Bound to the looper of the thread that constructs the fragment. onDestroy sets it to null,
     * so every use first checks for null, and work that arrives after destroy is dropped instead
     * of posted.
     */
    private Handler handler = new Handler();
    /**
     * Must be injected through setRoomPresenter before onViewCreated runs. If it is still null
     * there, the host activity is finished and no views are bound.
     */
    LiveRoomView roomPresenter;
    private RoomHeartLayout heartLayout;
    private PreferenceHelper settingsStore;
    /**
     * Set in onViewCreated. Dialog, popup, toast and intent code reads it through get() and relies
     * on the activity still being alive.
     */
    WeakReference<Activity> activityRef;
    /**
     * Runs the three gift banner rows. bindViews builds a new instance on every bind, and
     * onDestroy releases it.
     */
    private GiftPanelManager giftPanelManager;
    private GiftFrameLayout imGiftLayout1;
    private GiftFrameLayout imGiftLayout2;
    private GiftFrameLayout imGiftLayout3;
    /**
     * Runs the two win-banner rows that showGiftWinAnim feeds; onDestroy releases it.
     */
    private GiftWinManager giftWinManager;
    private GiftWinFrameLayout imGiftWinLayout1;
    private GiftWinFrameLayout imGiftWinLayout2;
    /**
     * The only use here is dismissing it in hideEventLayer while it is showing.
     */
    LianMaiDialog lianmaiDialog;
    private GiftBoxLayout giftBoxLayout;
    private TextView boxWinCoin;
    private FrameLayout boxWinLayout;
    private View bottomMsgInput;

    /**
     * A touch counts as outside when its raw X is left of the view's left edge or right of its
     * right edge, or when its raw Y is more than 40 px above the view's top. Anything below the
     * view counts as inside. For a button at x=100, width 80, top y=1000, a touch at (150, 950) is
     * outside and (150, 1200) is inside.
     */
    private static boolean isTouchOutside(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + v.getWidth()
                || event.getRawY() < location[1] - 40;
    }

    /**
     * This same vector instance is handed to the top-user adapter in bindViews. The list is
     * therefore mutated in place and then shown with notifyDataSetChanged, never replaced. Vector
     * keeps the single add and remove calls synchronized.
     */
    private Vector<RoomUserInfo> roomUsers = new Vector<>();
    private RecyclerView topUserList;
    /**
     * Renders roomUsers directly, so an item position is an index into that vector.
     */
    private RoomUserAdapter topUserAdapter;
    private ImageView masterPhoto;
    private View followButton;
    private TextView masterNickname;
    private TextView onlineNum;
    private UPMarqueeView topMasterRank;
    private LinearLayout jqLayout;
    private TextView jqNumber;

    private ImageView followTips;

    private View bottomLayout;
    private View switchCameraButton;
    private View sendGiftButton;
    private View exitButton;
    private View menuButton;
    private View beautyButton;
    private View lianmaiButton;
    private View wheelSurfButton;
    private View voiceLayout;
    private Button voiceInputButton;

    private RoomMenuPopup menuPopup;
    private SharePopup sharePopup;
    private SendGiftPopup giftSendPopup;
    private WheelSurfPopup wheelSurfPopup;

    private RelativeLayout giftConnProgressLayout;
    /**
     * Ring that shows the remaining combo window. Its getMax() sets the starting value of each
     * countdown.
     */
    private RoundProgressBar giftSendProgress;
    private SimpleDraweeView giftSendConnImg;
    private TextView giftConnNum;

    private FrameLayout roomTouchLayout;
    private RelativeLayout shareTipsMenu;
    private RelativeLayout shareTipsClose;
    /**
     * Created once per fragment instance and kept across view rebinds. It is stopped in onDestroy,
     * and paused and resumed with the fragment in onStop and onResume.
     */
    private RoomMessageController roomMsgPresenter;

    /**
     * Danmu overlay. onToggleDanmu only changes its visibility, while new barrage items are gated
     * on danmuEnabled.
     */
    private RoomBarrageLayout barrageLayout;

    private LinearLayout roomInLayout;
    private TextView roomInLevelText;
    private TextView roomInNickname;

    private RoomInLevelLayout roomInLevelLayout;
    private RoomInRankLayout roomInRankLayout;

    private BigGiftPanel bigGiftPanel;
    private FlashView rideView;
    /**
     * Plays ride animations on rideView. Its loop-end callback drains pendingRideQueue one entry
     * at a time.
     */
    private FlashAnimController rideController;

    private View redBagLayout;
    private TextView redBagNum;
    private TextView redBagCountdown;

    private View wheelSurfGiftLayout;
    private ImageView wheelSurfGiftIcon;
    private TextView wheelSurfCountdown;

    private LinearLayout eventLayout;
    private ImageView eventTopImg;
    private TextView eventText;

    private RelativeLayout pkLayout;
    private ImageView pkBg;
    private LinearLayout pkContentLayout;
    private TextView pkTeamTitle1;
    private TextView pkTeamTitle2;
    private TextView pkTeamScore1;
    private TextView pkTeamScore2;
    private TextView pkTips;

    private RelativeLayout voiceInputLayout;
    private ImageView voiceInputIcon;
    private ImageView voiceInputUnread;
    private ImageView voiceInputCancel;

    /**
     * Created lazily in startSpeech once the audio and storage permissions are granted. Every
     * speech method treats null as "not available" and resets the voice UI.
     */
    private SpeechRecognizer speechRecognizer;

    private LinearLayout firstRechargeLayout;
    private SimpleDraweeView firstRechargeIcon;

    private LinearLayout weekStarLayout;
    private ImageView weekStarGiftIcon;
    private TextView weekStarText;

    private LinearLayout rocketCountdownLayout;
    private TextView rocketCountdownText;
    private TextView watermark;
    private LianMaiListView lianmaiList;


    /**
     * Maps a voice state to overlay visibility: 0 hides the overlay and clears the float window's
     * recording flag, 1 shows the recording icon, 2 shows the unread icon, and 3 shows the cancel
     * icon. Any other value changes nothing.
     */
    private void updateVoiceUi(int state) {
        if (state == 0) {
            voiceInputLayout.setVisibility(View.GONE);
            voiceInputButton.setBackgroundResource(R.drawable.live_menu_voice_normal);
            // Tells the float window that recording stopped, so it can react while the room is
            // minimized.
            FloatWindowManager.getInstance().setVoiceRecording(false);
        } else if (state == 1) {
            // 正在录制
            voiceInputLayout.setVisibility(View.VISIBLE);
            voiceInputIcon.setVisibility(View.VISIBLE);
            voiceInputUnread.setVisibility(View.GONE);
            voiceInputCancel.setVisibility(View.GONE);
            // Only state 1 sets the float window's recording flag; states 2 and 3 leave it as it
            // was.
            FloatWindowManager.getInstance().setVoiceRecording(true);
        } else if (state == 2) {
            voiceInputLayout.setVisibility(View.VISIBLE);
            voiceInputIcon.setVisibility(View.GONE);
            voiceInputUnread.setVisibility(View.VISIBLE);
            voiceInputCancel.setVisibility(View.GONE);
        } else if (state == 3) {
            // 不想发了
            voiceInputLayout.setVisibility(View.VISIBLE);
            voiceInputIcon.setVisibility(View.GONE);
            voiceInputUnread.setVisibility(View.GONE);
            voiceInputCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a gift and a positive count, shows the combo badge (gift image and "x" count), fills
     * the ring and starts the countdown runner. Without them, it hides the badge only if the ring
     * has already run down to zero, so an active combo is not cut short.
     */
    private void showGiftProgress(GetGiftListResponse.Gift gift, int count) {
        if (gift != null && count > 0) {
            AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setAutoPlayAnimations(true);
            // Fresco's generic builder type is cast to the pipeline builder so setUri can take the
            // gift URL string. The old controller is reused to avoid re-creating the image view
            // state.
            AbstractDraweeControllerBuilder b = ((PipelineDraweeControllerBuilder) builder).setUri(gift.getGiftUrl());
            b.setOldController(giftSendConnImg.getController());
            AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) b).build();
            giftSendConnImg.setController(controller);
            giftConnNum.setText("x" + count);

            giftConnProgressLayout.setVisibility(View.VISIBLE);

            // Removing any pending tick before re-posting keeps exactly one countdown chain
            // running. Otherwise each new combo would speed the ring up.
            if (handler != null) {
                handler.removeCallbacks(giftProgressRunner);
            }
            giftProgressRunner.setRemaining(giftSendProgress.getMax());
            giftSendProgress.setProgress(giftSendProgress.getMax());
            if (handler != null) {
                handler.post(giftProgressRunner);
            }
            // A tap on the badge refills the ring and the runner, then asks the popup to resend
            // the selected gift as the next combo step.
            giftConnProgressLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    giftProgressRunner.setRemaining(giftSendProgress.getMax());
                    giftSendProgress.setProgress(giftSendProgress.getMax());
                    giftSendPopup.sendComboGift();
                }
            });
        } else {
            // A zero progress means the runner already finished. It is then cleared from the
            // handler and the popup's selection is reset so the next open starts clean.
            if (giftSendProgress.getProgress() == 0) {
                if (handler != null) {
                    handler.removeCallbacks(giftProgressRunner);
                }
                giftConnProgressLayout.setVisibility(View.INVISIBLE);
                giftSendPopup.setSelectedGift(null);
            }
        }
    }

    /**
     * Counts the combo ring down in steps of 30 every 30 ms, re-posting itself on the handler
     * until it reaches zero, then hides the badge and clears the popup's selected gift.
     */
    class GiftProgressRunner implements Runnable {
        /**
         * Starts full. This reads the progress view, so the runner can only be built after
         * bindViews has found giftSendProgress.
         */
        private int remaining = giftSendProgress.getMax();

        public void setRemaining(int value) {
            this.remaining = value;
        }

        @Override
        public void run() {
            // The progress shown is the value before subtracting. The ring therefore shows the
            // full max on the first tick and zero on the final tick.
            if (remaining > 0) {
                giftSendProgress.setProgress(remaining);
                // With a max of 3000, the ring takes 100 steps of 30 ms, so a combo window lasts
                // about 3 seconds.
                remaining -= 30;
                if (handler != null) {
                    handler.postDelayed(giftProgressRunner, 30);
                }
            } else {
                if (handler != null) {
                    handler.removeCallbacks(giftProgressRunner);
                }
                giftSendProgress.setProgress(0);
                giftConnProgressLayout.setVisibility(View.INVISIBLE);
                // Clearing the selection lets the popup's next dismiss skip showGiftProgress.
                giftSendPopup.setSelectedGift(null);
            }
        }

    }

    /**
     * Built in bindViews only when the progress layout exists. Callers that post it rely on that.
     */
    private GiftProgressRunner giftProgressRunner;

    /**
     * Despite its name, this shows the follow hint if the follow button is still visible, then
     * schedules hideFollowTipRunnable to hide it 60 seconds later. startFollowTimer calls it after
     * its delay.
     */
    private void hideFollowTip() {
        if (followButton.getVisibility() == View.VISIBLE) {
            followTips.setVisibility(View.VISIBLE);
            followTips.removeCallbacks(hideFollowTipRunnable);
            // Removing the earlier callback first makes repeated calls restart the 60-second
            // window instead of stacking hides.
            followTips.postDelayed(hideFollowTipRunnable, 60 * 1000);
        }
    }

    /**
     * Reads the "setting_link_mis" preference, defaulting to true, and opens the link-mic settings
     * dialog at the bottom for the current room.
     */
    private void showLianmaiDialog() {
        boolean linkMsState = (Boolean) settingsStore.get("setting_link_mis", true);
        LianmaiSettingDialog dialog = new LianmaiSettingDialog(activityRef.get(), linkMsState);
        dialog.setRoomId(RoomState.getInstance().getRoomId());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the room settings dialog at the bottom of the screen for the current room id; it can
     * be closed by back or by an outside tap.
     */
    private void showRoomSettingDialog() {
        RoomSettingDialog dialog = new RoomSettingDialog(activityRef.get(), false);
        dialog.setRoomId(RoomState.getInstance().getRoomId());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The red bag dialog opens only while the red bag badge is visible; otherwise a toast says the
     * bags are gone. Both the badge click and the chat link lead here.
     */
    private void openRedBag() {
        if ((redBagLayout != null) && (redBagLayout.getVisibility() == View.VISIBLE)) {
            new RedBagDialog(activityRef.get(), LiveRoomFragment.this).show();
        } else {
            CommonUtil.showToastWithAppContext("已抢完");
        }
    }

    /**
     * The position indexes roomUsers directly, because the adapter renders that same vector.
     */
    private RoomUserAdapter.ItemClickListener userItemClickListener = new RoomUserAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            RoomUserInfo roomUserInfo = roomUsers.get(position);
            showGiftPopup(roomUserInfo.getUid(), roomUserInfo.getNickname(), roomUserInfo.getMystery());
        }
    };

    /**
     * Counts down to the moment a red bag can be grabbed. showRedBag replaces it and onDestroy
     * cancels it.
     */
    private CountDownTimer redBagTimer;

    /**
     * Counts down the wheel gift's remaining time. showWheelSurf replaces it and onDestroy cancels
     * it.
     */
    private CountDownTimer wheelSurfTimer;

    /**
     * FIFO of ride ids waiting for the current animation to finish. hideRoomBox clears it.
     */
    private Deque<Integer> pendingRideQueue = new LinkedList<Integer>();

    /**
     * If a ride is already playing, the id is queued for playNextRide. Otherwise its path is
     * resolved and played at once. Ids without a path are dropped, and nothing happens without a
     * ride view.
     */
    private void playRide(int giftId) {
        if (rideView != null) {
            LogUtil2.getInstance().error("sym", "mRideView.isPlaying():" + rideView.isPlaying());
            if (rideView.isPlaying()) {
                // Queued ids are resolved only when dequeued, so a missing path is found out at
                // play time.
                pendingRideQueue.add(giftId);
            } else {
                String path = RideGiftHelper.getRidePath(giftId);
                if (!TextUtils.isEmpty(path)) {
                    playRideGift(path);
                }
            }
        }
    }

    /**
     * A new dialog is built for each showGiftPopup call; the old one is dismissed first.
     */
    private UserInfoDialog userInfoDialog;

    /**
     * Whether the five-minute share hint timer runs. onViewCreated sets it to false when the hint
     * was shown less than one day ago.
     */
    private boolean showTips = true;

    /**
     * Slides the view in with push_down_in. The view is made visible at animation start so it is
     * drawn during the slide. A missing animation resource is logged and the view is left as it
     * was.
     */
    private void showViewAnim(final View view) {
        try {
            Animation ani = AnimationUtils.loadAnimation(activityRef.get(), R.anim.push_down_in);
            ani.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            view.startAnimation(ani);
        } catch (Resources.NotFoundException e) {
            LogUtil2.getInstance().error(e);
        }
    }

    /**
     * Slides the view out with push_down_out and makes it INVISIBLE only when the animation ends,
     * so it keeps its layout space.
     */
    private void hideViewAnim(final View view) {
        try {
            Animation ani = AnimationUtils.loadAnimation(activityRef.get(), R.anim.push_down_out);
            ani.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(ani);
        } catch (Resources.NotFoundException e) {
            LogUtil2.getInstance().error(e);
        }

    }

    /**
     * Reports a failed recognizer initialization with its error code in a toast; success is
     * silent.
     */
    private InitListener speechInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                CommonUtil.showToast(activityRef.get(), "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写结果回调接口，isLast等于true时会话结束。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // The end of speech only resets the overlay. The text still arrives through onResult.
            updateVoiceUi(0);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Each partial result is stored under its sentence number, so a later result with the
            // same sn replaces the earlier one.
            collectSpeechResult(results);
            if (isLast) {
                // On the last result, the stored pieces are joined in insertion order and handed
                // to the presenter through showErrorTip with code 0. An empty transcript is not
                // sent.
                StringBuffer ret = new StringBuffer();
                for (String key : speechResults.keySet()) {
                    ret.append(speechResults.get(key));
                }

                if (!TextUtils.isEmpty(ret.toString())) {
                    roomPresenter.showErrorTip(0, ret.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Any recognizer error just hides the voice overlay.
            updateVoiceUi(0);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * A LinkedHashMap, so joining the values keeps the order in which the sentence numbers first
     * arrived. startSpeech clears it before each session.
     */
    private HashMap<String, String> speechResults = new LinkedHashMap<String, String>();

    /**
     * 参数设置
     */
    public void configureSpeechParams() {
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 设置听写引擎
        speechRecognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", "json");
        // 设置语言
        speechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        speechRecognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter("vad_bos", "6000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter("vad_eos", "10000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter("asr_ptt", "1");
        // 设置音频保存格式和路径
        speechRecognizer.setParameter("audio_format", "wav");
        // The recording goes to the activity's cache directory, so activityRef must still hold the
        // activity when parameters are set.
        speechRecognizer.setParameter("asr_audio_path", activityRef.get().getCacheDir() + "/msc/room_iat.wav");
    }

    /**
     * 解析语音识别结果
     */
    private void collectSpeechResult(RecognizerResult results) {
        // The text comes from IatResultParser. The sn field is read separately from the same JSON
        // string to use as the map key.
        String text = IatResultParser.parseIatResult(results.getResultString());
        String sn = null;
        //读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString returns an empty string when sn is absent. A parse failure leaves sn null,
            // and the map still accepts a null key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Results with the same sn overwrite each other, and the last write wins.
        speechResults.put(sn, text);
    }

    /**
     * Binds every overlay view and listener. giftProgressRunner must be built after the progress
     * views. The message controller is created once per fragment instance but loadHistory() runs on every
     * bind. Ends by loading the wallet balance.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View bindView) {

        RelativeLayout masterLayout = bindView.findViewById(R.id.live_master_layout);
        roomTouchLayout = bindView.findViewById(R.id.room_touch_layout);
        roomTouchLayout.setOnClickListener(this);
        masterPhoto = bindView.findViewById(R.id.live_master_photo);
        masterNickname = bindView.findViewById(R.id.live_master_nickname);
        onlineNum = bindView.findViewById(R.id.live_online_num);
        followButton = bindView.findViewById(R.id.livefollow);
        // Room type 2 never shows the follow button.
        if (roomPresenter != null && roomPresenter.getRoomType() == 2) {
            followButton.setVisibility(View.GONE);
        }
        topMasterRank = bindView.findViewById(R.id.live_top_master_rank);
        // The ranking marquee flips every 10 seconds.
        topMasterRank.setFlipInterval(10000);
        topMasterRank.setOnClickListener(this);
        followTips = bindView.findViewById(R.id.live_follow_master_tips);
        LinearLayout topLeftLayout = bindView.findViewById(R.id.live_top_left);
        LinearLayout topLayout = bindView.findViewById(R.id.live_top_layout);
        jqLayout = bindView.findViewById(R.id.live_jq_layout);
        jqNumber = bindView.findViewById(R.id.master_jqnumber);
        masterPhoto.setOnClickListener(this);
        followButton.setOnClickListener(this);
        jqLayout.setOnClickListener(this);

        topUserList = bindView.findViewById(R.id.live_top_user_layout);
        // The top user list scrolls horizontally through the custom speed-controlled layout
        // manager.
        final ScrollSpeedLinearLayoutManger manager = new ScrollSpeedLinearLayoutManger(activityRef.get());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        topUserList.setLayoutManager(manager);
        // The adapter gets the roomUsers vector itself, which is why that field must not be
        // reassigned.
        topUserAdapter = new RoomUserAdapter(activityRef.get(), roomUsers);
        topUserList.setAdapter(topUserAdapter);
        topUserAdapter.setOnItemClickListener(userItemClickListener);

        bottomLayout = bindView.findViewById(R.id.live_bottom_layout);
        bottomMsgInput = bindView.findViewById(R.id.live_bottom_msg_input);
        switchCameraButton = bindView.findViewById(R.id.live_bottom_switch_camera);//切换镜头
        sendGiftButton = bindView.findViewById(R.id.live_bottom_send_gift);//礼物
        exitButton = bindView.findViewById(R.id.live_bottom_exit);
        menuButton = bindView.findViewById(R.id.live_bottom_menu);
        beautyButton = bindView.findViewById(R.id.live_bottom_beauty);//美颜
        lianmaiButton = bindView.findViewById(R.id.live_bottom_lianmai);//连麦
        wheelSurfButton = bindView.findViewById(R.id.live_bottom_wheel_surf);
        wheelSurfPointTip = bindView.findViewById(R.id.live_bottom_wheel_surf_point);
        voiceLayout = bindView.findViewById(R.id.live_bottom_voice_layout);
        voiceInputButton = bindView.findViewById(R.id.live_bottom_voice_input);//语音

        bottomLayout.setOnClickListener(this);
        bottomMsgInput.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        lianmaiButton.setOnClickListener(this);
        wheelSurfButton.setOnClickListener(this);

        shareTipsMenu = bindView.findViewById(R.id.room_share_tips_menu);
        shareTipsClose = bindView.findViewById(R.id.room_share_tips_close);
        shareTipsClose.setOnClickListener(this);

        giftConnProgressLayout = bindView.findViewById(R.id.gift_conn_progress_layout);
        giftSendProgress = bindView.findViewById(R.id.gift_send_progress);
        giftSendConnImg = bindView.findViewById(R.id.gift_send_conn_img);
        giftConnNum = bindView.findViewById(R.id.gift_conn_num);

        // The runner reads the progress view when it is built, so it is created here, after the
        // view lookups.
        if (giftConnProgressLayout != null) {
            giftProgressRunner = new GiftProgressRunner();
        }

        RecyclerView listView = bindView.findViewById(R.id.room_msg_list_view);
        // The controller is kept across rebinds of the same fragment instance, and the history is
        // reloaded into the new list view each time.
        if (roomMsgPresenter == null) {
            roomMsgPresenter = new RoomMessageController(activityRef, listView, this, this);
        }
        roomMsgPresenter.loadHistory();

        barrageLayout = bindView.findViewById(R.id.room_barrage_layout);

        roomInLayout = bindView.findViewById(R.id.room_in_layout);
        roomInLevelText = bindView.findViewById(R.id.room_in_level);
        roomInNickname = bindView.findViewById(R.id.room_in_nickname);
        roomInLayout.setVisibility(View.GONE);

        roomInLevelLayout = bindView.findViewById(R.id.room_in_level_layout);
        roomInRankLayout = bindView.findViewById(R.id.room_in_rank_layout);

        imGiftLayout1 = bindView.findViewById(R.id.im_gift_layout1);
        imGiftLayout2 = bindView.findViewById(R.id.im_gift_layout2);
        imGiftLayout3 = bindView.findViewById(R.id.im_gift_layout3);
        // New managers are built on every bind and use getActivity(), not the weak reference.
        giftPanelManager = new GiftPanelManager(getActivity());
        giftPanelManager.setGiftLayouts(imGiftLayout1, imGiftLayout2, imGiftLayout3);

        imGiftWinLayout1 = bindView.findViewById(R.id.im_gift_win_layout1);
        // 1 and 2 pick a different background for each of the two win-banner rows.
        imGiftWinLayout1.setGiftBg(1);
        imGiftWinLayout2 = bindView.findViewById(R.id.im_gift_win_layout2);
        imGiftWinLayout2.setGiftBg(2);
        giftWinManager = new GiftWinManager(getActivity());
        giftWinManager.setGiftWinLayouts(imGiftWinLayout1, imGiftWinLayout2);

        heartLayout = bindView.findViewById(R.id.room_heart_layout);

        bigGiftPanel = bindView.findViewById(R.id.big_gift_panel);
        rideView = bindView.findViewById(R.id.room_ride_flashview);
        // When a ride animation finishes a loop, the next queued ride is started.
        rideController = new FlashAnimController(rideView, new FlashAnimController.OnLoopEndListener() {
            @Override
            public void onAnimationLoopEnd() {
                playNextRide();
            }
        });
        // The controller is started once per bind; onDestroy stops it.
        rideController.start();

        redBagLayout = bindView.findViewById(R.id.room_red_bag_layout);
        redBagLayout.setOnClickListener(this);
        redBagNum = bindView.findViewById(R.id.room_red_bag_num);
        redBagCountdown = bindView.findViewById(R.id.room_red_bag_countdown);

        wheelSurfGiftLayout = bindView.findViewById(R.id.room_wheel_surf_bao_gift_layout);
        wheelSurfGiftLayout.setOnClickListener(this);
        wheelSurfGiftIcon = bindView.findViewById(R.id.room_wheel_surf_bao_gift);
        wheelSurfCountdown = bindView.findViewById(R.id.room_wheel_surf_bao_gift_countdown);

        eventLayout = bindView.findViewById(R.id.room_event_layout);
        eventTopImg = bindView.findViewById(R.id.room_event_top_img);
        eventText = bindView.findViewById(R.id.room_event_text);


        pkLayout = bindView.findViewById(R.id.live_pk_layout);
        pkBg = bindView.findViewById(R.id.live_pk_bg);
        pkContentLayout = bindView.findViewById(R.id.live_pk_content_layout);
        pkTeamTitle1 = bindView.findViewById(R.id.live_pk_team_title1);
        pkTeamTitle2 = bindView.findViewById(R.id.live_pk_team_title2);
        pkTeamScore1 = bindView.findViewById(R.id.live_pk_team_score1);
        pkTeamScore2 = bindView.findViewById(R.id.live_pk_team_score2);
        pkTips = bindView.findViewById(R.id.live_pk_tips);


        giftBoxLayout = bindView.findViewById(R.id.room_gift_box_layout);
        boxWinLayout = bindView.findViewById(R.id.room_box_win_layout);
        boxWinCoin = bindView.findViewById(R.id.room_box_win_coin);

        // Any room type other than 1 (including the case where the presenter is missing) shows the
        // wheel button and hides link-mic and voice input. Only type 1 binds the voice overlay
        // views and touch handling.
        if (roomPresenter != null && roomPresenter.getRoomType() != 1) {
            wheelSurfButton.setVisibility(View.VISIBLE);
            lianmaiButton.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceInputLayout = bindView.findViewById(R.id.live_voice_input_layout);
            voiceInputIcon = bindView.findViewById(R.id.live_voice_input_icon);
            voiceInputUnread = bindView.findViewById(R.id.live_voice_input_unread);
            voiceInputCancel = bindView.findViewById(R.id.live_voice_input_cancel);

            // Press-and-hold voice input. Down starts a session, up or cancel stops it, and
            // sliding outside the button toggles the cancel state. Returning false lets the button
            // still receive its normal touch handling.
            voiceInputButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isPressing = true;
                        // startSpeech may create the recognizer only after its permission check
                        // succeeds, so on a press before that, beginSpeech finds it null and just
                        // resets the overlay.
                        startSpeech();
                        beginSpeech();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        // 停止录音
                        isPressing = false;
                        // Releasing outside the button cancels the session and drops the audio;
                        // releasing inside stops listening and lets the result arrive.
                        stopSpeech(isTouchOutside(v, event));
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Any move clears the pressing flag, so beginSpeech will not start a
                        // session after the finger has started moving.
                        isPressing = false;
                        // 移出按钮以外，松开取消发送
                        updateSpeechCancelState(isTouchOutside(v, event));
                    }
                    return false;
                }
            });
        }

        firstRechargeLayout = bindView.findViewById(R.id.room_first_recharge_layout);
        firstRechargeIcon = bindView.findViewById(R.id.room_first_recharge_icon);
        firstRechargeLayout.setOnClickListener(this);

        weekStarLayout = bindView.findViewById(R.id.room_week_star);
        weekStarGiftIcon = bindView.findViewById(R.id.room_week_star_gift_icon);
        weekStarText = bindView.findViewById(R.id.room_week_star_text);
        weekStarLayout.setOnClickListener(this);

        rocketCountdownLayout = bindView.findViewById(R.id.room_rocket_count_down_layout);
        rocketCountdownText = bindView.findViewById(R.id.room_rocket_count_down_text);

        watermark = bindView.findViewById(R.id.live_watermark);

        lianmaiList = bindView.findViewById(R.id.room_lianmai_list_layout);
        lianmaiList.setOnUpdateRoomInfoListener(this);
        // Loads the link-mic list as soon as the view is bound; updateLianMai and setRoomNumId
        // load it again later.
        lianmaiList.getList();

        // The wallet balance is stored in RoomState for other screens; nothing here shows it.
        loadCoinBalance();
    }

    /**
     * Creates the gift popup only once. The firstRecharge flag is used only at that creation, so
     * later calls with a different value change nothing.
     */
    private void ensureSendGiftPopup(boolean firstRecharge) {
        if (giftSendPopup == null) {
            giftSendPopup = new SendGiftPopup(activityRef.get(),
                    getView().findViewById(R.id.live_master_layout), firstRecharge);
            giftSendPopup.setPresenter(roomPresenter);
            giftSendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the gift popup restores the presenter controls and slides the bottom
                    // bar back in, reversing what the gift button did.
                    roomPresenter.setControlsVisible(true);
                    showViewAnim(bottomLayout);
                    // Outside room type 2, a gift still selected at dismiss starts the combo
                    // countdown badge with its count.
                    if (roomPresenter.getRoomType() != 2) {
                        if (giftSendPopup.getSelectedGift() != null) {
                            showGiftProgress(giftSendPopup.getSelectedGift(), giftSendPopup.getSelectedCount());
                        }
                    }
                }
            });
        }
    }

    /**
     * Restarts a 180-second timer that then calls hideFollowTip, which shows the follow hint if
     * the user still has not followed. Cancelling first means repeated calls never leave two
     * timers running.
     */
    private void startFollowTimer() {
        if (followTimer != null) {
            followTimer.cancel();
            followTimer = null;
        }
        if (followTimer == null) {
            // The one-second tick interval is unused, because onTick does nothing.
            followTimer = new CountDownTimer(180 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    hideFollowTip();
                }
            };
        }
        followTimer.start();
    }

    private CountDownTimer followTimer;

    private CountDownTimer shareTipsTimer;

    /**
     * After five minutes the share hint appears and the time is saved. The timer object is kept,
     * so a second call restarts the same countdown.
     */
    private void startShareTipTimer() {
        // 5分钟后显示分享提示
        if (shareTipsTimer == null) {
            shareTipsTimer = new CountDownTimer(300000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    shareTipsMenu.setVisibility(View.VISIBLE);
                    long showTime = System.currentTimeMillis();
                    // The saved "show_time" is what onViewCreated compares against to skip the
                    // hint for one day.
                    settingsStore.put("show_time", String.valueOf(showTime));
                }
            };
        }
        shareTipsTimer.start();
    }

    /**
     * Created by updateRocket and replaced on each call.
     */
    private CountDownTimer rocketCountdown;

    /**
     * A null event hides the top banner. Otherwise its icon, text and click target are set, and a
     * tap opens the event link in the banner web view with the event title.
     */
    private void showTopEvent(Event event) {
        if (event != null) {
            eventLayout.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(activityRef.get().getApplicationContext()).load(event.getIcon());
            requestBuilder.apply(new RequestOptions().placeholder(0).diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            requestBuilder.into(eventTopImg);
            eventText.setText(event.getFont());
            // Link and title are copied into finals when the banner is bound, so a tap uses this
            // event even after the Event object changes.
            final String link = event.getLink();
            final String title = event.getTitle();
            eventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent.putExtra("hall_master_data", link);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });

        } else {
            eventLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null event hides the PK banner. Otherwise it shows the background and the optional tips,
     * plus the team names and scores when both teams are present.
     */
    private void showPkEvent(Event event) {
        if (event != null) {
            pkLayout.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(activityRef.get().getApplicationContext()).load(event.getIcon());
            requestBuilder.apply(new RequestOptions().placeholder(0).diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            requestBuilder.into(pkBg);
            if (!TextUtils.isEmpty(event.getTips())) {
                pkTips.setText(event.getTips());
                pkTips.setVisibility(View.VISIBLE);
            } else {
                pkTips.setVisibility(View.GONE);
            }
            // Scores are shown only when the extend block and both teams are present; otherwise
            // the whole score row is hidden.
            if (event.getExtend() != null
                    && event.getExtend().getTeamBlue() != null
                    && event.getExtend().getTeamRed() != null) {
                pkContentLayout.setVisibility(View.VISIBLE);
                // Red is always drawn on side 1 and blue on side 2, whatever order the server
                // uses.
                pkTeamTitle1.setText(event.getExtend().getTeamRed().getTeamName());
                pkTeamTitle2.setText(event.getExtend().getTeamBlue().getTeamName());
                pkTeamScore1.setText(String.valueOf(event.getExtend().getTeamRed().getTeamNum()));
                pkTeamScore2.setText(String.valueOf(event.getExtend().getTeamBlue().getTeamNum()));
            } else {
                pkContentLayout.setVisibility(View.GONE);
            }
            final String link = event.getLink();
            final String title = event.getTitle();
            pkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent.putExtra("hall_master_data", link);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });

        } else {
            pkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a follow request in which both follow_uid and roomid carry the current room id. On
     * result 1 it toasts success and calls updateRank(1) to hide the follow UI; otherwise it shows
     * the server message.
     */
    private void followMaster() {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("follow_uid", RoomState.getInstance().getRoomId());
        paramsMap.put("roomid", RoomState.getInstance().getRoomId());
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/fans/follow"), params, new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtil.showToastWithAppContext(getString(R.string.follow_success));
                    updateRank(1);
                } else {
                    CommonUtil.showToast(activityRef.get(), response.getMsg());
                }
            }
        });
    }

    /**
     * When more than 20 users are online, an extra "-10001" entry is appended with score
     * onlineCount - 20 and sort -1. An existing one is first removed and then re-added. With 57
     * online, the entry gets score 37.
     */
    private void addRoomOwnerInfo() {
        if (onlineCount > 20) {
            RoomUserInfo ownerInfo = findUserInfo("-10001");
            if (ownerInfo == null) {
                ownerInfo = new RoomUserInfo();
                ownerInfo.setUid("-10001");
            } else {
                // Reuses the existing object but takes it out of the list first, so the add below
                // never leaves two of them.
                setUserMuted(ownerInfo, false);
            }
            // Because this runs after sorting and trimming, the entry stays at the end;
            // trimUserList also skips this uid when truncating.
            ownerInfo.setScore(onlineCount - 20);
            ownerInfo.setSort(-1);
            roomUsers.add(ownerInfo);
        }
    }

    /**
     * Blocks repeated link-mic taps while a permission check or request is in flight; a denied
     * permission clears it.
     */
    boolean lianmaiRequesting = false;

    /**
     * Posts the link-mic ask request. The response is handled by LianMaiWaitCallback, which gets
     * this fragment and the room id.
     */
    final void requestLianmai(String roomID) {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", roomID);
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/linkmic/ask"), params, new LianMaiWaitCallback(this, LianMaiSweetTipsResponse.class, roomID));
    }

    /**
     * Posts the link-mic check request for the room. The response goes to LianMaiApplyCallback
     * with this fragment and the room id.
     */
    private void checkLianmai(String roomID) {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", roomID);
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/linkmic/check"), params, new LianMaiApplyCallback(this, LianMaiSweetTipsResponse.class, roomID));
    }

    /**
     * Fetches the wallet with only the login params. On result 1 with data present, the coin count
     * is stored in RoomState; failures are ignored.
     */
    private void loadCoinBalance() {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();

        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/user/wallet"), params, new JsonResponseHandler(CoinResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CoinResponse coinResponse = (CoinResponse) response;
                    if (coinResponse.getData() != null) {
                        RoomState.getInstance().setCoin(coinResponse.getData().getCoin());
                    }
                }
            }
        });
    }

    /**
     * Checks storage and audio permissions. The first time they are granted, it creates and
     * configures the recognizer. A denial shows the system settings dialog and resets the voice
     * overlay.
     */
    private void startSpeech() {
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int rt, List<String> grantPermissions) {
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createRecognizer(activityRef.get(), speechInitListener);
                    configureSpeechParams();
                }
            }

            @Override
            public void onFailed(int rt, List<String> deniedPermissions) {
                // 存在未授权的权限
                AndPermission.defaultSettingDialog(getActivity(), rt).show();
                updateVoiceUi(0);
            }
        }).checkPermission(getActivity(), 100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The old transcript is cleared right after the check is launched, whatever its outcome.
        speechResults.clear();
    }

    /**
     * Lazily creates the wheel popup once; onRoomClosed shows it.
     */
    private void ensureWheelSurfPopup() {
        if (wheelSurfPopup == null) {
            wheelSurfPopup = new WheelSurfPopup(activityRef.get());
        }
    }

    /**
     * Red dot on the wheel button. It stays hidden once the wheel has been opened, through the
     * "wheel_surf_tips_point" preference.
     */
    private View wheelSurfPointTip;

    /**
     * During an active session, switches the overlay between recording (1) and cancel (3) as the
     * finger leaves or re-enters the button. A missing recognizer resets the overlay; no session
     * means no change.
     */
    private void updateSpeechCancelState(boolean isCancel) {
        if (speechRecognizer == null) {
            updateVoiceUi(0);
            return;
        }
        if (!isRecognizing) {
            return;
        }

        // 之前的状态一致，不更新UI状态
        if (lastVoiceCancel == isCancel) {
            return;
        }
        lastVoiceCancel = isCancel;

        if (isCancel) {
            updateVoiceUi(3);
        } else {
            updateVoiceUi(1);
        }
    }

    /**
     * True between a successful startListening and stopSpeech; it gates cancel-state updates.
     */
    private boolean isRecognizing = false;
    /**
     * Reset to false by each beginSpeech, so every session starts in the recording state.
     */
    private boolean lastVoiceCancel = false;

    /**
     * Always hides the overlay. A cancel discards the audio through cancel(); otherwise
     * stopListening lets the recognizer deliver a final result to onResult.
     */
    private void stopSpeech(boolean isCancel) {
        if (speechRecognizer == null) {
            updateVoiceUi(0);
            return;
        }
        updateVoiceUi(0);
        if (isCancel) {
            speechRecognizer.cancel();
        } else {
            speechRecognizer.stopListening();
        }
        isRecognizing = false;
    }

    /**
     * Set on press and cleared on release or move. beginSpeech starts listening only while it is
     * true.
     */
    private boolean isPressing = false;

    /**
     * Starts listening only if the recognizer exists and the finger is still down. A non-success
     * code is reported in a toast and the overlay is hidden; success marks the session active and
     * shows the recording state.
     */
    private void beginSpeech() {
        if (speechRecognizer == null) {
            updateVoiceUi(0);
            return;
        }
        lastVoiceCancel = false;
        // lastVoiceCancel is reset before this check, so even a skipped start leaves the cancel
        // state clear.
        if (!isPressing) {
            return;
        }
        int code = speechRecognizer.startListening(recognizerListener);
        if (code != ErrorCode.SUCCESS) {
            CommonUtil.showToast(activityRef.get(), "听写失败,错误码：" + code);
            updateVoiceUi(0);
        } else {
            isRecognizing = true;
            updateVoiceUi(1);
        }
    }

    /**
     * Schedules one adapter refresh, replacing any pending one. When the last refresh time is not
     * ahead of the clock, it posts at once; otherwise it waits 500 ms.
     */
    private void refreshUserList() {
        long delay = System.currentTimeMillis() - lastRefreshTime;
        if (delay >= 0) {
            if (handler != null) {
                handler.removeCallbacks(refreshUsersRunnable);
                handler.post(refreshUsersRunnable);
            }
        } else {
            if (handler != null) {
                handler.removeCallbacks(refreshUsersRunnable);
                handler.postDelayed(refreshUsersRunnable, 500);
            }
        }
    }

    /**
     * Gates new barrage items in addChatMessage; the menu toggle also hides or shows the layer.
     */
    private boolean danmuEnabled = true;

    /**
     * Set by setLoading and passed to the menu popup when it opens.
     */
    private boolean isMenuShown = false;

    /**
     * Every action dismisses the menu first. Settings actions need a connected chat and otherwise
     * show a toast.
     */
    private RoomMenuPopup.RoomMenuListener roomMenuListener = new RoomMenuPopup.RoomMenuListener() {

        @Override
        public void onLianmaiSetting() {
            menuPopup.dismiss();
            if (roomPresenter.isChatConnected()) {
                showLianmaiDialog();
            } else {
                CommonUtil.showToast(activityRef.get(), "聊天未连接，请等待重连");
            }
        }

        @Override
        public void onSwitchCamera() {
            menuPopup.dismiss();
            roomPresenter.switchCamera();
        }

        @Override
        public void onBeauty() {
            // 打开美颜设置对话框
            menuPopup.dismiss();
            roomPresenter.showBeautyPanel(true, getView().findViewById(R.id.live_master_layout));
        }

        @Override
        public void onMediaOutput() {
            menuPopup.dismiss();
            roomPresenter.toggleMediaOutput();
        }

        @Override
        public void onShare() {
            shareTipsMenu.setVisibility(View.GONE);
            menuPopup.dismiss();
            // Sharing from the menu goes through refreshRoom, which lazily creates the share popup
            // and anchors it to the menu button.
            refreshRoom();
        }

        @Override
        public void onRoomSetting() {
            menuPopup.dismiss();
            if (roomPresenter.isChatConnected()) {
                showRoomSettingDialog();
            } else {
                CommonUtil.showToast(activityRef.get(), "聊天未连接，请等待重连");
            }
        }

        @Override
        public void onToggleDanmu() {
            menuPopup.dismiss();
            // The toast shows the new state, then the barrage layer visibility and the flag are
            // flipped together.
            if (danmuEnabled) {
                CommonUtil.showToast(activityRef.get(), "关闭弹幕");
                barrageLayout.setVisibility(View.INVISIBLE);
            } else {
                CommonUtil.showToast(activityRef.get(), "打开弹幕");
                barrageLayout.setVisibility(View.VISIBLE);
            }
            danmuEnabled = !danmuEnabled;
        }

        @Override
        public void onFloatWindow() {
            menuPopup.dismiss();
            // Float window mode is refused during link-mic. Otherwise the overlay permission is
            // checked first.
            if (roomPresenter.isLianmaiActive()) {
                CommonUtil.showToast(activityRef.get(), "连麦中不支持小窗化");
                return;
            }
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int rt, List<String> grantPermissions) {
                    // The current chat lines are copied into RoomState before the presenter
                    // switches to the float window, replacing any earlier copy.
                    RoomState.getInstance().clearRoomMessages();
                    RoomState.getInstance().getRoomMessages().addAll(roomMsgPresenter.getMessages());
                    roomPresenter.enterFloatWindow();
                }

                @Override
                public void onFailed(int rt, List<String> deniedPermissions) {
                    // 存在未授权的权限
                    SettingDialog dialog = AndPermission.defaultSettingDialog(activityRef.get());
                    dialog.setTitle("友好提醒");
                    dialog.setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能");
                    dialog.setPositiveButton("好，去设置");
                    dialog.show();
                }
            }).checkSystemAlertWindowPermission(activityRef.get(), 100);
        }
    };

    /**
     * Orders users by sort, higher first, then by score, higher first; nulls go to the end. For
     * example, (sort 2, score 5) comes before (sort 2, score 3), which comes before (sort 1, score
     * 99).
     */
    public class UserInfoComparator implements Comparator<RoomUserInfo> {

        @Override
        public int compare(RoomUserInfo lhs, RoomUserInfo rhs) {
            // A null left side counts as greater, so null entries sink to the end of the sorted
            // list.
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }
            int sort1 = lhs.getSort();
            int sort2 = rhs.getSort();
            if (sort1 < sort2) {
                return 1;
            }
            if (sort1 > sort2) {
                return -1;
            }
            int score1 = lhs.getScore();
            int score2 = rhs.getScore();
            if (score1 < score2) {
                return 1;
            }
            if (score1 > score2) {
                return -1;
            }
            // Equal sort and score compare as equal, so Collections.sort, being stable, keeps
            // their previous relative order.
            return 0;
        }

    }

    /**
     * Created in onViewCreated. Sort calls are wrapped in try/catch, so a failed sort leaves the
     * list as it was.
     */
    private UserInfoComparator userComparator;

    /**
     * Updated by each adapter refresh and by a reset in updateUserList; refreshUserList compares
     * against it.
     */
    private long lastRefreshTime = 0;// 刷新用户列表的时间

    /**
     * The one place that records the refresh time before redrawing the top user list from
     * roomUsers.
     */
    private Runnable refreshUsersRunnable = new Runnable() {
        @Override
        public void run() {
            lastRefreshTime = System.currentTimeMillis();
            topUserAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Posted with a 3-second delay in updateRoomHeader; removed before each re-post so the last
     * entrant gets the full time.
     */
    private Runnable hideRoomInRunnable = new Runnable() {
        @Override
        public void run() {
            roomInLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Hides the follow hint 60 seconds after hideFollowTip showed it.
     */
    private Runnable hideFollowTipRunnable = new Runnable() {

        @Override
        public void run() {
            followTips.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the box prize banner 3 seconds after it opens.
     */
    private Runnable hideBoxWinRunnable = new Runnable() {
        @Override
        public void run() {
            boxWinLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Takes queued ride ids in arrival order and plays the first one that resolves to a path.
     * Entries without a path are skipped by recursion, and an empty queue ends the chain.
     */
    private void playNextRide() {
        if (pendingRideQueue.size() == 0) {
            return;
        }
        int giftId = pendingRideQueue.pollFirst();
        String path = RideGiftHelper.getRidePath(giftId);
        if (TextUtils.isEmpty(path)) {
            // Each recursive call removes one entry, so the recursion ends once the queue is
            // empty.
            playNextRide();
        } else {
            playRideGift(path);
        }
    }

    /**
     * Handing a path to the controller is what starts the animation; its loop-end callback then
     * continues the queue.
     */
    private void playRideGift(String path) {
        if (rideView == null) {
            return;
        }
        rideController.setPath(path);
    }

    /**
     * First removes duplicate uids, then cuts the list to 20 entries while keeping any "-10001"
     * entry. Any exception is logged and the list is left partly processed.
     */
    private void trimUserList() {
        try {
            // 去重
            HashSet<String> saved = new HashSet<>();
            List<RoomUserInfo> saving = new ArrayList<>();
            // Walking from the end, the first time a uid is seen it is kept; earlier entries with
            // the same uid are collected for removal. The entry nearest the end is the one that is
            // kept.
            for (int left = roomUsers.size() - 1; left >= 0; --left) {
                if (!saved.add(roomUsers.get(left).getUid())) {
                    saving.add(roomUsers.get(left));
                }
            }
            // removeAll drops every element equal to a collected one.
            roomUsers.removeAll(saving);
            saved.clear();
            saving.clear();

            // 截断20位
            int size = roomUsers.size();
            // With 25 entries, indices 24 down to 20 are collected, except any with uid "-10001",
            // and removed, leaving the first 20 plus that entry.
            if (size > 20) {
                for (int i = size - 1; i >= 20; --i) {
                    if (!roomUsers.get(i).getUid().equals("-10001")) {
                        saving.add(roomUsers.get(i));
                    }
                }
                roomUsers.removeAll(saving);
            }
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    /**
     * Builds a chat line with only type, uid, nickname and text, and appends it through the
     * message controller. The red bag, wheel and notice paths all use it.
     */
    @Override
    public void showSystemMessage(MessageType type, String uid, String nickname, String msg) {
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(type);
        bean.setUid(uid);
        bean.setNickname(nickname);
        bean.setMsg(msg);
        roomMsgPresenter.addMessage(bean);
    }

    /**
     * The banner is shown only if the big gift panel was bound.
     */
    @Override
    public void showWinCoin(String title, int uid, int status) {
        if (bigGiftPanel != null) {
            bigGiftPanel.showBanner(title, uid, status);
        }
    }

    /**
     * True only while the wheel popup is showing.
     */
    @Override
    public boolean shouldFilterSelf() {
        if (wheelSurfPopup != null && wheelSurfPopup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The coins and gold are applied only while the gift popup is showing; otherwise they are
     * dropped. A bag gift's count is set whenever the gift went from the bag, so a hidden popup
     * keeps its bag counts.
     */
    @Override
    public void updateBalances(int coin, int gold, int bagNum, int giftId, boolean fromBag) {
        if (giftSendPopup != null && giftSendPopup.isShowing()) {
            giftSendPopup.setCoin(coin);
            giftSendPopup.setGold(gold);
        }
        if (giftSendPopup != null && fromBag) {
            giftSendPopup.setBagNum(giftId, bagNum);
        }
    }

    /**
     * Replaces the whole list, sorts, dedupes and trims it, and appends the "-10001" entry. A
     * reset redraws at once and cancels any pending refresh; otherwise the redraw goes through
     * refreshUserList.
     */
    @Override
    public void updateUserList(List<RoomUserInfo> users, boolean reset) {
        roomUsers.clear();
        roomUsers.addAll(users);
        try {
            Collections.sort(roomUsers, userComparator);
        } catch (Exception e) {
        }
        trimUserList();
        addRoomOwnerInfo();
        // A reset also stamps lastRefreshTime, because it skips the runnable that would normally
        // record it.
        if (reset) {
            if (handler != null) {
                handler.removeCallbacks(refreshUsersRunnable);
            }
            lastRefreshTime = System.currentTimeMillis();
            topUserAdapter.notifyDataSetChanged();
        } else {
            refreshUserList();
        }
    }

    /**
     * Shows the treasure box after its countdown. Opening it posts the box's hashSign with the
     * room and chat room ids. A win shows the coin amount for 3 seconds and adds a chat line as
     * the current user. A null box is ignored.
     */
    @Override
    public void addRoomBox(final RoomBox box) {
        if (box == null) {
            return;
        }
        // The delay is box.getCountDown() seconds; a box with countdown 5 appears after 5000 ms.
        // Posting on the layout ties the delay to that view.
        giftBoxLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftBoxLayout.showBox(box, new GiftBoxLayout.GiftBoxCallback() {
                    @Override
                    public void onOpen() {
                        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
                        paramsMap.put("roomid", RoomState.getInstance().getRoomId());
                        paramsMap.put("chatRoomid", RoomState.getInstance().getChatRoomId());
                        // hashSign identifies this box instance to the prize endpoint.
                        paramsMap.put("hashSign", box.getHashSign());
                        RequestParams params = new RequestParams(paramsMap);
                        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/treasurePrize"), params, new JsonResponseHandler(RoomBoxResponse.class) {
                            @Override
                            public void onSuccess(HttpBaseResponse response) {
                                if (response.getResult() == 1) {
                                    RoomBoxResponse roomBoxResponse = (RoomBoxResponse) response;
                                    if (roomBoxResponse.getData() != null) {
                                        int coin = roomBoxResponse.getData().getCoin();
                                        boxWinCoin.setText(coin + "");
                                        boxWinLayout.setVisibility(View.VISIBLE);
                                        boxWinLayout.removeCallbacks(hideBoxWinRunnable);
                                        // Removing the pending hide first gives each new win a
                                        // full 3 seconds on screen.
                                        boxWinLayout.postDelayed(hideBoxWinRunnable, 3 * 1000);

                                        // The chat line uses the local user's uid with the
                                        // nickname, face, levels and message returned by the
                                        // server, with normal style 0.
                                        addChatMessage(MessageType.Normal, DeviceInfo.getInstance().getUid() + "",
                                                roomBoxResponse.getData().getNickname(),
                                                roomBoxResponse.getData().getAppface(),
                                                roomBoxResponse.getData().getLevel(),
                                                roomBoxResponse.getData().getCostlevel(),
                                                roomBoxResponse.getData().getRcostlevel(),
                                                roomBoxResponse.getData().getSex(),
                                                roomBoxResponse.getData().getMsg(), roomBoxResponse.getData().getHonor(),
                                                roomBoxResponse.getData().getMystery(), 0);
                                    }
                                } else {
                                    CommonUtil.showToast(activityRef.get(), response.getMsg());
                                }
                            }
                        });
                    }
                });
            }
        }, box.getCountDown() * 1000);
    }

    /**
     * Resets the overlay to an empty room: placeholder face and name, follow UI hidden, zero
     * online count and counters, and no rank, events, week star, watermark, barrage, link-mic,
     * combo badge, users, big gifts, rides, messages, red bag or wheel gift.
     */
    @Override
    public void hideRoomBox() {
        masterPhoto.setImageResource(R.drawable.default_newblogfaceico);
        masterNickname.setText("加载中");
        followButton.setVisibility(View.GONE);
        followTips.setVisibility(View.GONE);
        // setMicState stores the online count, so passing 1 also means addRoomOwnerInfo adds no
        // extra entry.
        setMicState(1);
        updateBeanNum(0);
        showDayGirlGod(null);
        updateRocket(0);
        giftBoxLayout.clearBox();
        setRoomNumId(null);
        showEventLayout(null);
        showWeekStarInfo(null);
        barrageLayout.clear();
        lianmaiList.clear();
        giftConnProgressLayout.setVisibility(View.INVISIBLE);
        showRoomUsers();
        if (bigGiftPanel != null) {
            bigGiftPanel.clear();
        }
        // Clearing the queue before clearing the bitmap keeps a finishing ride from starting the
        // next queued one.
        pendingRideQueue.clear();
        rideView.clearBitmap();
        roomMsgPresenter.clearMessages();
        showRedBag(null);
        showWheelSurf(null);
    }

    /**
     * The text update is posted on the handler, so the number is set on that handler's thread;
     * after destroy it is dropped.
     */
    @Override
    public void updateBeanNum(long timer) {
        if (handler != null) {
            final long data = timer;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jqNumber.setText(data + "");
                }
            });
        }
    }

    /**
     * Replaces any running rocket countdown. Zero or negative seconds hide it. Otherwise the
     * remaining time is shown right away and then every second until it ends and hides.
     */
    @Override
    public void updateRocket(int seconds) {
        if (rocketCountdown != null) {
            rocketCountdown.cancel();
            rocketCountdown = null;
        }
        if (seconds <= 0) {
            rocketCountdownLayout.setVisibility(View.GONE);
            return;
        }
        rocketCountdownLayout.setVisibility(View.VISIBLE);
        // Seconds are turned into milliseconds for both the first label and the timer length; 90
        // seconds gives a 90000 ms countdown.
        long millis = seconds * 1000;
        rocketCountdownText.setText(TimeUtil.formatTime(millis));
        rocketCountdown = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // One second is added to the remaining milliseconds before formatting. With 4000
                // ms left, the value formatted is 5000 ms.
                rocketCountdownText.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
            }

            @Override
            public void onFinish() {
                rocketCountdownText.setText(TimeUtil.formatTime(1000));
                rocketCountdownLayout.setVisibility(View.GONE);
            }
        };
        rocketCountdown.start();
    }

    /**
     * Appends one user. The list is sorted, trimmed and refreshed only when refresh is true, so
     * batched calls can defer that work to the last one.
     */
    @Override
    public void updateUserInfo(RoomUserInfo userInfo, boolean refresh) {
        roomUsers.add(userInfo);
        if (refresh) {
            try {
                Collections.sort(roomUsers, userComparator);
            } catch (Exception e) {
            }
            trimUserList();
            addRoomOwnerInfo();
            refreshUserList();
        }
    }

    /**
     * Empty values are skipped, so a partial update keeps the face or name already shown.
     */
    @Override
    public void showUserCard(String appface, String nickname) {
        if (!TextUtils.isEmpty(appface)) {
            CommonUtil.loadCenterCropImage(activityRef.get().getApplicationContext(), appface, R.drawable.default_newblogfaceico, masterPhoto);
        }
        if (!TextUtils.isEmpty(nickname)) {
            masterNickname.setText(nickname);
        }
    }

    /**
     * Delivers one gift event to up to four places. It adds a chat line when showMsg is 1, a win
     * chat line plus a win banner when winCoin is positive, a gift banner row every time (through
     * the handler), and a big-gift animation when that panel exists.
     */
    @Override
    public void addGiftMessage(MessageType type, final String uid, final String nickname, final String appface,
                                int level, int costlevel, int rcostlevel, int sex, String msg,
                                final int giftId, final int giftCount, final int giftCombo, final String giftName,
                                int winCoin, int showMsg, RoomHonor honor, int mystery, int giftStyle, String giftExtra) {
        // showMsg set to 1 is the only value that adds the normal gift chat line.
        if (showMsg == 1) {
            RoomMsgBean bean = new RoomMsgBean();
            bean.setType(type);
            bean.setUid(uid);
            bean.setNickname(nickname);
            bean.setAppface(appface);
            bean.setMsg(msg);
            bean.setLevel(level);
            bean.setCostlevel(costlevel);
            bean.setRcostlevel(rcostlevel);
            bean.setSex(sex);
            bean.setGiftId(giftId);
            bean.setMystery(mystery);
            // The honor tag is applied only when present, but the nickname color is taken from any
            // non-null honor.
            if (honor != null) {
                if (honor.getU() != null) {
                    bean.setHonor(honor.getU());
                }
                bean.setNicknameColor(honor.getColor());
            }
            roomMsgPresenter.addMessage(bean);
        }
        // A positive win adds a Win-type chat line and a three-part rich message: yellow nickname,
        // white gift count and name, and green win amount formatted by formatWanCount.
        if (winCoin > 0) {
            RoomMsgBean bean = new RoomMsgBean();
            bean.setType(MessageType.Win);
            bean.setUid(uid);
            bean.setNickname(nickname);
            bean.setAppface(appface);
            bean.setWinCoin(winCoin);
            bean.setMsg(msg);
            bean.setLevel(level);
            bean.setCostlevel(costlevel);
            bean.setRcostlevel(rcostlevel);
            bean.setSex(sex);
            bean.setGiftId(giftId);
            bean.setMystery(mystery);
            if (honor != null) {
                if (honor.getU() != null) {
                    bean.setHonor(honor.getU());
                }
                bean.setNicknameColor(honor.getColor());
            }
            roomMsgPresenter.addMessage(bean);
            List<RichMessage> winMessages = new ArrayList<>();
            RichMessage nameMessage = new RichMessage();
            nameMessage.setType("text");
            nameMessage.setContent(nickname);
            nameMessage.setColor("#f2ff1f");
            winMessages.add(nameMessage);
            RichMessage giftMessage = new RichMessage();
            giftMessage.setType("text");
            giftMessage.setContent(" 送的" + giftCount + "个\"" + giftName + "\"");
            giftMessage.setColor("#ffffff");
            winMessages.add(giftMessage);
            RichMessage coinMessage = new RichMessage();
            coinMessage.setType("text");
            coinMessage.setContent("喜中" + CommonUtil.formatWanCount(winCoin) + "能量！");
            coinMessage.setColor("#19ffc1");
            winMessages.add(coinMessage);
            showGiftWinAnim(1, winMessages, appface, "" + giftId, uid);
        }
        // The gift row is queued through the handler with a timestamp of when it is posted; once
        // the handler is gone, no row is added.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    giftPanelManager.addGift(new GiftDisplayItem("" + giftId, "送了" + giftCount + "个" + giftName,
                            giftCount, giftCombo, ServerConfig.getGiftImageUrl(giftId), uid, nickname, appface,
                            Long.valueOf(System.currentTimeMillis())));
                }
            });
        }
        // The big-gift animation runs even when showMsg is 0 and there is no win.
        if (bigGiftPanel != null) {
            bigGiftPanel.showGift(giftId, giftStyle, giftCount, appface, giftExtra);
        }
    }

    /**
     * Position 1 updates the top banner and position 2 the PK banner. Other positions and null are
     * ignored without hiding anything.
     */
    @Override
    public void updateEvent(Event event) {
        if (event != null) {
            if (event.getPosition() == 1) {
                showTopEvent(event);
            } else if (event.getPosition() == 2) {
                showPkEvent(event);
            }
        }
    }

    /**
     * Always cancels the previous countdown first. With message text, it posts a system chat line.
     * With bag info, it shows the badge, the count when above 1, and either a ready label or a
     * countdown. Anything else hides the badge.
     */
    @Override
    public void showRedBag(RedBagMsg redBagMsg) {
        if (redBagTimer != null) {
            redBagTimer.cancel();
            redBagTimer = null;
        }
        if (redBagMsg != null) {
            if (!TextUtils.isEmpty(redBagMsg.getMsg())) {
                showSystemMessage(MessageType.RedBagSended, "0", null, redBagMsg.getMsg());
            }
            if (redBagMsg.getRedbaginfo() != null) {
                redBagLayout.setVisibility(View.VISIBLE);
                // A single bag shows no count badge; two or more show the number.
                if (redBagMsg.getRedbaginfo().getCount() > 1) {
                    redBagNum.setVisibility(View.VISIBLE);
                    redBagNum.setText(String.valueOf(redBagMsg.getRedbaginfo().getCount()));
                } else {
                    redBagNum.setVisibility(View.GONE);
                }
                int countdown = redBagMsg.getRedbaginfo().getCountdown();
                // A zero or negative countdown means the bag can be grabbed now, so the ready
                // label and the clickable chat line are posted right away.
                if (countdown <= 0) {
                    redBagCountdown.setText("开抢");
                    showSystemMessage(MessageType.RedBagSended, "0", null, "人气红包开抢了！点我>>");
                } else {
                    redBagTimer = new CountDownTimer(countdown * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Adding 1000 ms shifts the label up by one second; with 9000 ms left
                            // the value formatted is 10000 ms.
                            redBagCountdown.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                        }

                        @Override
                        public void onFinish() {
                            redBagCountdown.setText(TimeUtil.formatTime(1000));
                            redBagCountdown.setText("开抢");
                            showSystemMessage(MessageType.RedBagSended, "0", null, "人气红包开抢了！点我>>");
                        }
                    };
                    redBagTimer.start();
                }
                // Returning here skips the hide below. Only a null message or one without bag info
                // reaches it.
                return;
            }
        }
        redBagLayout.setVisibility(View.GONE);
    }

    /**
     * Linear search by uid over the shared vector. A null uid on an entry, or a concurrent change,
     * throws inside the loop and is swallowed, giving null.
     */
    @Override
    public RoomUserInfo findUserInfo(String uid) {
        Vector<RoomUserInfo> users = this.roomUsers;
        if (users != null) {
            try {
                for (RoomUserInfo info : users) {
                    if (info.getUid().equals(uid)) {
                        return info;
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Appends a chat line built from the sender fields. A Danmu message while danmu is enabled is
     * also added as a barrage item, and tapping it opens the sender's user dialog.
     */
    @Override
    public void addChatMessage(MessageType type, final String uid, String nickname, String appface, int level, int costlevel, int rcostlevel, int sex, String msg, RoomHonor honor, final int mystery, int normalStyle) {
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(type);
        bean.setUid(uid);
        bean.setNickname(nickname);
        bean.setAppface(appface);
        bean.setMsg(msg);
        bean.setLevel(level);
        bean.setCostlevel(costlevel);
        bean.setRcostlevel(rcostlevel);
        bean.setMystery(mystery);
        if (honor != null) {
            if (honor.getU() != null) {
                bean.setHonor(honor.getU());
            }
            bean.setNicknameColor(honor.getColor());
        }
        bean.setSex(sex);
        roomMsgPresenter.addMessage(bean);
        // Turning danmu off only stops new barrage items; the chat line above is still added.
        if ((type == MessageType.Danmu) && danmuEnabled) {
            barrageLayout.addBarrage(mystery, normalStyle, honor, sex, level, costlevel, rcostlevel, nickname, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uid.equals(RoomState.getInstance().getRoomId());
                    RoomUserInfo userInfo = findUserInfo(uid);
                    if (userInfo != null) {
                        showGiftPopup(uid, userInfo.getNickname(), mystery);
                    } else {
                        showGiftPopup(uid, "", mystery);
                    }
                }
            });
        }
    }

    /**
     * Each room tap adds one floating heart.
     */
    @Override
    public void showLikeAnim() {
        heartLayout.addHeart();
    }

    /**
     * Status 1 means followed: the hint and its timer are removed and the follow button hidden.
     * Any other status shows the button, and in room type 1 restarts the three-minute hint timer.
     */
    @Override
    public void updateRank(int status) {
        if (status == 1) {
            followTips.setVisibility(View.GONE);
            if (followTimer != null) {
                followTimer.cancel();
                followTimer = null;
            }
            // If the button is already gone, the method returns at once; nothing else follows in
            // either case.
            if (followButton.getVisibility() != View.GONE) {
                followButton.setVisibility(View.GONE);
            } else {
                return;
            }
        } else {
            if (roomPresenter.getRoomType() == 1) {
                startFollowTimer();
            }
            followButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextClick(TextView v, String sort) {
    }

    @Override
    public void onListClick() {

    }

    /**
     * Tapping a nickname opens the input popup with that nickname passed along; untagged views are
     * ignored.
     */
    @Override
    public void onNicknameClick(TextView v) {
        String nickname = (String) v.getTag(R.id.room_msg_tag_nickname);
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        showAnnounce(nickname);
    }

    /**
     * Adds a noble-style system line only when the honor has a color and a room block with a
     * title; otherwise nothing is added.
     */
    public void addHonorMessage(MessageType type, String uid, String nickname, String msg, RoomHonor honor) {
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(type);
        bean.setUid(uid);
        bean.setNickname(nickname);
        if (honor != null && honor.getColor() != null) {
            if (honor.getRoom() != null && honor.getRoom().getTitle() != null) {
                bean.setNicknameColor(honor.getColor());
                bean.setRoom(honor.getRoom());
                bean.setMsg(msg);
                roomMsgPresenter.addMessage(bean);
            }
        }

    }

    /**
     * Special uid tags route chat links. unit_share opens the share popup, the red bag tag opens
     * the red bag, and the two wheel tags open the wheel through onRoomClosed. Any other uid opens
     * that user's dialog.
     */
    @Override
    public void onUidClick(TextView v) {
        String uid = (String) v.getTag(R.id.room_msg_tag_uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        switch (uid) {
            case "unit_share":
                shareTipsMenu.setVisibility(View.GONE);
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                if (sharePopup == null) {
                    sharePopup = new SharePopup(activityRef.get(), roomPresenter, null);
                }
                sharePopup.show(menuButton);
                break;
            case "unit_red_bag_get":
                // 打开红包界面
                openRedBag();
                break;
            // Both wheel tags call onRoomClosed, which opens the wheel popup when chat is
            // connected.
            case "unit_wheel_surf_bao":
                onRoomClosed();
                break;
            case "unit_wheel_surf_award":
                onRoomClosed();
                break;
            default:
                int mystery = 0;
                try {
                    // A missing or non-integer mystery tag throws and is caught, leaving 0.
                    mystery = (int) v.getTag(R.id.room_msg_tag_mystery);
                } catch (Exception e) {
                }
                RoomUserInfo userInfo = findUserInfo(uid);
                if (userInfo != null) {
                    showGiftPopup(uid, userInfo.getNickname(), mystery);
                } else {
                    showGiftPopup(uid, "", mystery);
                }
                break;
        }
    }

    private int onlineCount;

    /**
     * Stores the count for addRoomOwnerInfo and shows it formatted by CommonUtil.formatCount.
     */
    @Override
    public void setMicState(int onlineCount) {
        this.onlineCount = onlineCount;
        onlineNum.setText(CommonUtil.formatCount(onlineCount, true));
    }

    /**
     * Removes the user. With refresh, the rest is re-sorted, trimmed, given the "-10001" entry and
     * redrawn; without it the caller handles that. addRoomOwnerInfo uses the no-refresh form.
     */
    @Override
    public void setUserMuted(RoomUserInfo userInfo, boolean refresh) {
        roomUsers.remove(userInfo);
        if (refresh) {
            try {
                Collections.sort(roomUsers, userComparator);
            } catch (Exception e) {
            }
            trimUserList();
            addRoomOwnerInfo();
            refreshUserList();
        }
    }

    /**
     * Posts the link-mic level request for the room. Network failure and non-1 results show
     * toasts; success is silent.
     */
    public void requestLinkmicLevel(String roomid) {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", roomid);
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/linkmic/level"), params, new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    CommonUtil.showToast(activityRef.get(), response.getMsg());
                }
            }
        });
    }

    /**
     * Shows the first-recharge entry with its animated icon when enabled and hides it, stopping
     * the animation, when not. Calls that do not change visibility leave the icon as it is. It
     * then makes sure the gift popup exists.
     */
    @Override
    public void showFirstPay(boolean enabled) {
        // 处理首冲礼包
        if (enabled) {
            if (firstRechargeLayout.getVisibility() == View.GONE) {
                firstRechargeLayout.setVisibility(View.VISIBLE);
                AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setAutoPlayAnimations(true);
                AbstractDraweeControllerBuilder b = ((PipelineDraweeControllerBuilder) builder).setUri(Uri.parse("res://" + activityRef.get().getPackageName() + "/2131232568"));
                b.setOldController(firstRechargeIcon.getController());
                AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) b).build();
                firstRechargeIcon.setController(controller);
            }
        } else {
            if (firstRechargeLayout.getVisibility() == View.VISIBLE) {
                firstRechargeLayout.setVisibility(View.GONE);
                // Stopping a running animation when hiding keeps it from running unseen.
                DraweeController controller = firstRechargeIcon.getController();
                if (controller != null) {
                    Animatable animat = controller.getAnimatable();
                    if (animat != null && animat.isRunning()) {
                        animat.stop();
                    }
                }
            }
        }
        // Only the first call that creates the popup passes this flag to it.
        ensureSendGiftPopup(enabled);
    }

    /**
     * Empties the user list and schedules a redraw.
     */
    public void showRoomUsers() {
        roomUsers.clear();
        refreshUserList();
    }

    /**
     * Single dispatcher for all bound controls, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the empty room area both adds a heart and tells the presenter.
            case R.id.room_touch_layout:
                showLikeAnim();
                roomPresenter.onRoomTouched();
                break;
            case R.id.live_top_master_rank:
                Intent i = new Intent(activityRef.get(), NewRankingListActivity.class);
                // The marquee decides whether the ranking opens on the hourly or the daily page.
                if (topMasterRank.isHourRank()) {
                    i.putExtra("page", "rank_rcost_hour");
                } else {
                    i.putExtra("page", "rank_rcost_day");
                }
                startActivity(i);
                break;
            case R.id.livefollow:
                followMaster();
                break;

            case R.id.live_bottom_lianmai:
                // 连麦
                if (lianmaiRequesting) {
                    return;
                }
                lianmaiRequesting = true;
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int rt, List<String> grantPermissions) {
                        checkLianmai(RoomState.getInstance().getRoomId());
                    }

                    @Override
                    public void onFailed(int rt, List<String> deniedPermissions) {
                        lianmaiRequesting = false;
                        // 存在未授权的权限
                        AndPermission.defaultSettingDialog(activityRef.get(), rt).show();
                    }
                }).checkPermission(activityRef.get(), 100, Manifest.permission.RECORD_AUDIO);
                break;

            case R.id.live_bottom_menu:
                // 更多菜单
                if (menuPopup == null) {
                    menuPopup = new RoomMenuPopup(activityRef.get(), roomPresenter, roomMenuListener);
                }
                // The link-mic preference, danmu state and loading flag are read each time the
                // menu opens, so it reflects the current state.
                boolean linkMsState = (Boolean) settingsStore.get("setting_link_mis", true);
                menuPopup.showMenu(v, danmuEnabled, isMenuShown, roomPresenter.getMenuState(), linkMsState);
                break;
            case R.id.live_bottom_send_gift:
                // 礼物
                if (giftSendPopup == null) {
                    ensureSendGiftPopup(false);
                }
                // Opening the gift panel resets the selection, reloads the gifts, hides the bottom
                // bar and shows the popup at the bottom. Without a chat connection, only a toast
                // is shown.
                if (roomPresenter.isChatConnected()) {
                    // 显示礼物发礼物对话框
                    giftSendPopup.setSelectedGift(null);
                    giftSendPopup.refreshGifts();
                    hideViewAnim(bottomLayout);
                    giftSendPopup.showAtLocation(getView().<View>findViewById(R.id.live_master_layout), Gravity.BOTTOM, 0, 0);
                    // Any running combo countdown is stopped and its badge hidden while the panel
                    // is open; dismissing may start a new one.
                    if (handler != null) {
                        handler.removeCallbacks(giftProgressRunner);
                    }
                    giftSendProgress.setProgress(0);
                    giftConnProgressLayout.setVisibility(View.INVISIBLE);
                } else {
                    CommonUtil.showToast(activityRef.get(), "聊天未连接，请等待重连");
                }
                break;
            case R.id.live_bottom_switch_camera:
                // 切换镜头
                roomPresenter.switchCamera();
                break;
            case R.id.live_bottom_wheel_surf:
                // 轮盘
                onRoomClosed();
                break;
            case R.id.live_bottom_beauty:
                roomPresenter.showBeautyPanel(true, getView().findViewById(R.id.live_master_layout));
                break;
            case R.id.live_bottom_msg_input:
                showAnnounce(null);
                break;
            case R.id.live_bottom_exit:
                roomPresenter.exitRoom();
                break;
            case R.id.live_master_photo:
                // Tapping the anchor photo opens the user dialog for the room id with the anchor
                // name and mystery 0, but only once a room id is known.
                if (!TextUtils.isEmpty(RoomState.getInstance().getRoomId())) {
                    showGiftPopup(RoomState.getInstance().getRoomId(), RoomState.getInstance().getAnchorName(), 0);
                }
                break;
            case R.id.live_jq_layout:
                Intent intent = new Intent(activityRef.get(), UserGoldCouponActivity.class);
                intent.putExtra("roomid", RoomState.getInstance().getRoomId());
                startActivity(intent);
                break;
            case R.id.room_first_recharge_layout:
                // 跳转充值
                Intent recharge = new Intent(activityRef.get(), RechargeActivity.class);
                activityRef.get().startActivity(recharge);
                break;
            case R.id.room_week_star:
                // 跳转周星榜网页
                String weekStarUrl = (String) weekStarLayout.getTag();
                if (!TextUtils.isEmpty(weekStarUrl)) {
                    Intent intent1 = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent1.putExtra("hall_master_data", weekStarUrl);
                    intent1.putExtra("title", "恋爱周星榜");
                    startActivity(intent1);
                }

                break;
            case R.id.room_red_bag_layout:
                openRedBag();
                break;
            case R.id.room_wheel_surf_bao_gift_layout:
                onRoomClosed();
                break;
            // Closing the share hint also drops its timer, so it will not reappear during this
            // fragment's life.
            case R.id.room_share_tips_close:
                if (shareTipsTimer != null) {
                    shareTipsTimer.cancel();
                    shareTipsTimer = null;
                }
                shareTipsMenu.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_layer, container, false);
    }

    /**
     * Releases the chat room observers and animation views, stops the message refresh and ride
     * player, and clears handler callbacks. The handler is then set to null so later posts are
     * skipped. All timers are cancelled and the recognizer is destroyed.
     */
    @Override
    public void onDestroy() {
        // ChatRoomManager is a singleton, so removing its observers and releasing it affects any
        // other user of that instance too.
        ChatRoomManager.getInstance().removeObservers();
        ChatRoomManager.getInstance().release();
        if (roomInLevelLayout != null) {
            roomInLevelLayout.release();
        }
        if (roomInRankLayout != null) {
            roomInRankLayout.release();
        }

        if (firstRechargeIcon != null && firstRechargeIcon.getVisibility() == View.VISIBLE) {
            DraweeController controller = firstRechargeIcon.getController();
            if (controller != null) {
                Animatable animat = controller.getAnimatable();
                if (animat != null && animat.isRunning()) {
                    animat.stop();
                }
            }
        }

        if (roomMsgPresenter != null) {
            roomMsgPresenter.stopRefresh();
        }

        if (rideController != null) {
            rideController.stop();
        }
        if (bigGiftPanel != null) {
            bigGiftPanel.release();
        }
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(refreshUsersRunnable);
            if (giftProgressRunner != null) {
                handler.removeCallbacks(giftProgressRunner);
            }
            // After this, methods that post through the handler return or skip their work.
            handler = null;
        }

        if (giftPanelManager != null) {
            giftPanelManager.release();
        }

        if (giftWinManager != null) {
            giftWinManager.release();
        }

        if (followTimer != null) {
            followTimer.cancel();
            followTimer = null;
        }

        if (shareTipsTimer != null) {
            shareTipsTimer.cancel();
            shareTipsTimer = null;
        }

        if (rocketCountdown != null) {
            rocketCountdown.cancel();
            rocketCountdown = null;
        }

        if (redBagTimer != null) {
            redBagTimer.cancel();
            redBagTimer = null;
        }

        if (wheelSurfTimer != null) {
            wheelSurfTimer.cancel();
            wheelSurfTimer = null;
        }

        // cancel stops any session in progress before destroy frees the recognizer.
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The message controller is resumed before the fragment's own onResume.
     */
    @Override
    public void onResume() {
        if (roomMsgPresenter != null) {
            roomMsgPresenter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // The controller's onPause is tied to this fragment's onStop, not its onPause.
        if (roomMsgPresenter != null) {
            roomMsgPresenter.onPause();
        }
        super.onStop();
    }

    /**
     * Saves the activity reference, checks that a presenter was injected, binds the views and
     * attaches itself to the presenter. It then loads preferences to decide whether to start the
     * share hint timer and whether to show the wheel red dot.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference<>(getActivity());
        // Without a presenter the activity is finished and no views are bound, so the other
        // methods must not be called after that.
        if (roomPresenter == null) {
            activityRef.get().finish();
            return;
        }
        userComparator = new UserInfoComparator();
        // Asks java.util.Arrays for the legacy merge sort before any user list is sorted.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        bindViews(view);
        sendGiftButton.setVisibility(View.VISIBLE);
        roomPresenter.attachView(this);
        // settingsStore is assigned after bindViews, so anything during binding that reads it
        // would see null.
        settingsStore = PreferenceHelper.getInstance(activityRef.get(), "file_settings");
        String lastShareTime = (String) settingsStore.get("show_time", "");
        if (!TextUtils.isEmpty(lastShareTime)) {
            if (!"".equals(String.valueOf(lastShareTime))) {
                // The days since the last hint use integer division. Shown 30 hours ago gives
                // 108000000 / 86400000 = 1, so it shows again; 20 hours ago gives 0, so it does
                // not.
                lastShowTime = Long.parseLong(lastShareTime);
                long curr = System.currentTimeMillis();
                long diff = curr - lastShowTime;
                long days = diff / (1000 * 60 * 60 * 24);
                if (days >= 1) {
                    showTips = true;
                } else {
                    showTips = false;
                }
            }
        }
        // The red dot defaults to visible until onRoomClosed stores false.
        boolean wheelSurTips = (boolean) settingsStore.get("wheel_surf_tips_point", true);
        if (wheelSurTips) {
            wheelSurfPointTip.setVisibility(View.VISIBLE);
        } else {
            wheelSurfPointTip.setVisibility(View.GONE);
        }
        // showTips starts as true, so a device with no saved time always starts the timer.
        if (showTips) {
            startShareTipTimer();
        }
    }

    /**
     * The flag is pushed to the menu right away if it is open, and stored for the next time it
     * opens.
     */
    @Override
    public void setLoading(boolean flag) {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.updateMenuState(flag);
        }
        isMenuShown = flag;
    }

    /**
     * Time of the last share hint, parsed from the "show_time" preference.
     */
    long lastShowTime;

    /**
     * Despite the name, this opens the wheel popup when chat is connected, clearing and saving the
     * red dot state the first time; otherwise it shows a toast.
     */
    @Override
    public void onRoomClosed() {
        if (roomPresenter.isChatConnected()) {
            if (wheelSurfPointTip.getVisibility() == View.VISIBLE) {
                wheelSurfPointTip.setVisibility(View.GONE);
                settingsStore.put("wheel_surf_tips_point", false);
            }
            ensureWheelSurfPopup();
            wheelSurfPopup.showAtLocation(getView().<View>findViewById(R.id.live_master_layout), Gravity.BOTTOM, 0, 0);
        } else {
            CommonUtil.showToast(activityRef.get(), "聊天未连接，请等待重连");
        }

    }

    /**
     * Cancels any earlier countdown. A non-null value refreshes an open wheel popup, posts its
     * message, loads the gift icon and shows the entry, with a countdown when positive. Null hides
     * the entry.
     */
    @Override
    public void showWheelSurf(final ChatRoomUserInfoResponse.WheelSurfBao wSurf) {
        if (wheelSurfTimer != null) {
            wheelSurfTimer.cancel();
            wheelSurfTimer = null;
        }
        if (wSurf != null) {
            if (wheelSurfPopup != null && wheelSurfPopup.isShowing()) {
                wheelSurfPopup.refreshBao();
            }
            if (!TextUtils.isEmpty(wSurf.getMsg())) {
                showSystemMessage(MessageType.WheelSurfBao, "0", null, wSurf.getMsg());
            }
            String gifUrl = ServerConfig.getGiftImageUrl(wSurf.getGiftid());
            CommonUtil.loadCenterCropImage(AppContext.getContext(), gifUrl, 0, wheelSurfGiftIcon);

            wheelSurfGiftLayout.setVisibility(View.VISIBLE);

            int count = wSurf.getCountdown();
            // A zero or negative countdown leaves the entry shown with no timer and no label
            // update.
            if (count > 0) {
                wheelSurfTimer = new CountDownTimer(count * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        wheelSurfCountdown.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, an open wheel popup is told first, then the entry is
                        // hidden.
                        if (wheelSurfPopup != null && wheelSurfPopup.isShowing()) {
                            wheelSurfPopup.onBaoFinished();
                        }
                        wheelSurfCountdown.setText(TimeUtil.formatTime(1000));
                        wheelSurfGiftLayout.setVisibility(View.GONE);
                    }
                };
                wheelSurfTimer.start();
            }
        } else {
            wheelSurfGiftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Queues a win banner through the handler; after destroy nothing is queued. An empty gift id
     * uses the image URL for gift 0.
     */
    @Override
    public void showGiftWinAnim(int level, List<RichMessage> msgList, String appface, String giftId, String uid) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The parameters are read inside the runnable, which Java allows because they are
                // effectively final.
                GiftWinMessage bean = new GiftWinMessage(level, giftId + "",
                        "", ServerConfig.getGiftImageUrl(TextUtils.isEmpty(giftId) ? 0 : Integer.valueOf(giftId)),
                        appface, Long.valueOf(System.currentTimeMillis()),
                        uid, msgList);
                giftWinManager.addMessage(bean);
            }
        });
    }

    @Override
    public void showLevelUpTips(RoomLevelUpTips tips) {
        if (bigGiftPanel != null) {
            bigGiftPanel.showLevelUpTips(tips);
        }
    }

    /**
     * Hides the week-star entry unless both the gift image and the link are present. Otherwise it
     * loads the icon, sets the text and stores the link in the tag for onClick.
     */
    @Override
    public void showWeekStarInfo(WeekStar weekStar) {
        if (weekStar == null || weekStar.getGiftUrl() == null || weekStar.getUrl() == null) {
            weekStarLayout.setVisibility(View.GONE);
            return;
        }
        if (weekStarLayout.getVisibility() != View.VISIBLE) {
            weekStarLayout.setVisibility(View.VISIBLE);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(activityRef.get().getApplicationContext()).load(weekStar.getGiftUrl());
        requestBuilder.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        requestBuilder.into(weekStarGiftIcon);

        weekStarText.setText(weekStar.getMsg());
        // The tag carries the URL that the room_week_star case opens.
        weekStarLayout.setTag(weekStar.getUrl());
    }

    /**
     * A non-empty list starts the ranking marquee; null or empty hides it and stops flipping.
     */
    @Override
    public void showDayGirlGod(List<String> list) {
        if (list != null && list.size() > 0) {
            topMasterRank.setVisibility(View.VISIBLE);
            topMasterRank.setInfos(list);
        } else {
            topMasterRank.setVisibility(View.GONE);
            topMasterRank.stopFlipping();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

    }

    /**
     * Null or empty hides both banners. Otherwise it picks a top (position 1) and a PK (position
     * 2) event and binds both, passing null to hide one that is missing.
     */
    @Override
    public void showEventLayout(List<Event> events) {
        if (events == null || events.size() == 0) {
            pkLayout.setVisibility(View.GONE);
            eventLayout.setVisibility(View.GONE);
            return;
        }
        Event eventTop = null;
        Event eventPk = null;
        for (Event event : events) {
            if (event.getPosition() == 1) {
                eventTop = event;
            } else if (event.getPosition() == 2) {
                eventPk = event;
            }
            // The loop stops as soon as both slots are filled, so a later event for the same slot
            // can still replace an earlier one before that. For [top A, top B, pk C] the result is
            // top B and pk C.
            if (eventTop != null && eventPk != null) {
                break;
            }
        }
        showTopEvent(eventTop);
        showPkEvent(eventPk);
    }

    @Override
    public void hideEventLayer() {
        if (lianmaiDialog != null && lianmaiDialog.isShowing()) {
            lianmaiDialog.dismiss();
        }
    }

    /**
     * The room was hidden: every popup and dialog the overlay has open is closed.
     */
    @Override
    public void onHidden() {
        hideEventLayer();
        PopupWindow[] popups = {menuPopup, sharePopup, giftSendPopup, wheelSurfPopup, inputPopup};
        for (PopupWindow popup : popups) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
        if (userInfoDialog != null && userInfoDialog.isShowing()) {
            userInfoDialog.dismiss();
        }
    }

    /**
     * A room notice is added to the chat list as a system line. Empty notices are dropped.
     */
    @Override
    public void showNotice(String notice) {
        if (!TextUtils.isEmpty(notice) && isAdded()) {
            showSystemMessage(MessageType.System, "", getString(R.string.room_system_title), notice);
        }
    }

    /**
     * The anchor entered the room: the link-mic list is loaded again.
     */
    @Override
    public void onMasterEnter() {
        updateLianMai();
    }

    /**
     * Opens the share popup anchored to the menu button, creating it on first use.
     */
    @Override
    public void refreshRoom() {
        if (sharePopup == null) {
            sharePopup = new SharePopup(activityRef.get(), roomPresenter, null);
        }
        sharePopup.show(menuButton);
    }

    /**
     * Announces a user entering the room, unless that user is the room id itself. It picks the
     * rank layout, the level layout or a plain 3-second line, in that order of priority. It then
     * plays a ride when one is given and is forced or belongs to the local user.
     */
    @Override
    public void updateRoomHeader(String uid, int level, int costlevel, String nickname, String enterMsg,
                                 int sex, String signare, int mystery, RoomHonor honor, int rideId, int forceRide, String sys) {
        if (uid.equals(RoomState.getInstance().getRoomId())) {
            return;
        }
        // A signature with a positive sex and mystery shows rank style 0 and hides the other two
        // entry views.
        if (!TextUtils.isEmpty(signare) && sex > 0 && mystery > 0) {
            roomInRankLayout.show(0, uid, sex, signare, nickname, mystery, honor);
            roomInLayout.removeCallbacks(hideRoomInRunnable);
            roomInLayout.setVisibility(View.INVISIBLE);
            roomInLevelLayout.setVisibility(View.INVISIBLE);
        } else if (honor != null && honor.getRoom() != null) {
            roomInRankLayout.show(1, uid, sex, signare, nickname, mystery, honor);
            roomInLayout.removeCallbacks(hideRoomInRunnable);
            roomInLayout.setVisibility(View.INVISIBLE);
            roomInLevelLayout.setVisibility(View.INVISIBLE);
        } else if (!TextUtils.isEmpty(enterMsg)) {
            // An enter message uses the level layout and hides the plain line.
            roomInLevelLayout.show(level, costlevel, nickname, enterMsg);
            roomInLayout.removeCallbacks(hideRoomInRunnable);
            roomInLayout.setVisibility(View.INVISIBLE);
        } else {
            // The plain line never covers a rank or level entry that is still showing.
            if (roomInLevelLayout.getVisibility() == View.VISIBLE
                    || roomInRankLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            roomInLevelText.setVisibility(View.GONE);
            roomInLayout.setVisibility(View.VISIBLE);
            roomInNickname.setText(nickname);

            roomInLayout.removeCallbacks(hideRoomInRunnable);
            // Re-posting the hide gives each new entrant a full 3 seconds.
            roomInLayout.postDelayed(hideRoomInRunnable, 3000);
        }
        if (rideId > 0) {
            // The honor line is posted only together with a ride that actually plays.
            if (forceRide == 1 || uid.equals(DeviceInfo.getInstance().getUid() + "")) {
                playRide(rideId);
                if (!TextUtils.isEmpty(sys)) {
                    addHonorMessage(MessageType.SystemNoble, uid, nickname, sys, honor);
                }
            }
        }
    }

    /**
     * Dismisses any existing user dialog and builds a new one for this user, so two are never open
     * at once.
     */
    @Override
    public void showGiftPopup(String uid, String nickname, int mystery) {
        if (userInfoDialog != null) {
            if (userInfoDialog.isShowing()) {
                userInfoDialog.dismiss();
            }
            userInfoDialog = null;
        }
        userInfoDialog = new UserInfoDialog(activityRef.get());
        userInfoDialog.setCancelable(true);
        userInfoDialog.setCanceledOnTouchOutside(true);
        userInfoDialog.setPresenter(roomPresenter);
        userInfoDialog.setUser(uid, nickname, mystery);
        userInfoDialog.show();
    }

    @Override
    public void showAnnounce(String nickName) {
        if (inputPopup == null) {
            inputPopup = new RoomInputPopup(activityRef.get(), roomPresenter, activityRef);
        }
        // A call while the input popup is already open is ignored, including its nickname.
        if (!inputPopup.isShowing()) {
            inputPopup.show(getView().findViewById(R.id.live_master_layout), Gravity.BOTTOM, 0, 0, nickName);
        }
    }

    @Override
    public void showMessages(int msgType, String name, List<RichMessage> msgList) {
    }

    @Override
    public void appendMessages(String name, String nickName, List<RichMessage> msgList) {
    }

    /**
     * Always true for this class.
     */
    public boolean isLayerFragment() {
        return true;
    }

    /**
     * Reloads the link-mic list if it was bound.
     */
    @Override
    public void updateLianMai() {
        if (this.lianmaiList != null) {
            this.lianmaiList.getList();
        }
    }

    /**
     * An empty name hides the watermark. Otherwise it shows the prefixed account name and reloads
     * the link-mic list.
     */
    @Override
    public void setRoomNumId(String name) {
        if (TextUtils.isEmpty(name)) {
            watermark.setVisibility(View.GONE);
        } else {
            StringBuilder stringBuilder = new StringBuilder("账号：");
            stringBuilder.append(name);
            watermark.setText(String.valueOf(stringBuilder));
            watermark.setVisibility(View.VISIBLE);
            this.lianmaiList.getList();
        }
    }

    /**
     * Must be called before the fragment's view is created; onViewCreated finishes the activity
     * when this is still null.
     */
    public void setRoomPresenter(LiveRoomView roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

}
