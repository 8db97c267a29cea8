/*
 * Serves as the shared base of live room screens: it builds the room from a server info request,
 * reacts to chat room events delivered through ChatRoomManager and to system notices from NIM, and
 * sends gifts, likes, chat lines and barrages over HTTP. Subclasses supply the layout, the views,
 * the playback start, the error display and the kicked dialog. Most push callbacks post to a
 * main-thread Handler and then update eventView, which has to be bound through bindMessageView
 * first. roomType, read from the intent in onCreate, picks the branch in many handlers, while the
 * audience count and the like mode live in fields these callbacks share. The NIM message observer
 * lives from onCreate to onDestroy, while the chat room listener is registered in enterRoom and
 * removed in showLoading and exitChatRoom.
 */
package com.zenroro.club.sv.room.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.bean.http.RoomOnlineListResponse;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendBarrageResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendGiftResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendLikeResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.chatroom.manager.ChatRoomManager;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.room.fragment.LiveRoomFragment2;
import com.zenroro.club.sv.room.fragment.RoomFragmentPresenter;
import com.zenroro.club.sv.room.fragment.RoomPlayerFragment;
import com.zenroro.club.sv.liveroom.state.MessageType;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.LiveRoomView;
import com.zenroro.club.sv.room.view.RoomEventView;
import com.zenroro.club.sv.message.dialog.RoomInviteDialog;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.message.type.CustomMessageType;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingWindowView;
import com.zenroro.club.sv.room.view.NoMoneyDialog;
import com.zenroro.club.sv.room.view.NoticeDialog;
import com.zenroro.club.sv.room.view.RoomBottomDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialogType;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.thirdparty.share.ShareDialog;
import com.zenroro.club.sv.thirdparty.share.ShareManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.tauth.Tencent;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间共用抽象父类
 */
public abstract class RoomBaseActivity extends BaseActivity implements LiveRoomView, ChatRoomManager.ChatRoomListener {

    /**
     * Presenter used for back handling, camera switching, live reset and link-mic refresh.
     * handleBackPressed and respondLinkMic cope with it being null, but switchCamera and
     * resetLiveState call it directly.
     */
    protected RoomFragmentPresenter presenter;
    /**
     * Player fragment that is told when the anchor enters and that gets the stream url for
     * accepted link-mic requests. It is never assigned in this class, and onReceiveMasterInCome
     * uses it without a null check.
     */
    protected RoomPlayerFragment playerFragment;

    /**
     * Read from the "room_type" intent extra in onCreate, defaulting to 1. The code branches on 1
     * and 2: for example only type 1 loads the online list and sends thumbs-ups, and only type 2
     * gets link-mic request dialogs.
     */
    protected int roomType;//直播间type
    /**
     * Set on the first showMainDialog call, so the main fragment is created at most once per
     * activity instance.
     */
    private boolean mainDialogShown;
    protected LiveRoomFragment2 mainFragment;
    /**
     * Set by bindMessageView. Most callbacks use it without a null check, so events must not reach
     * them before binding.
     */
    protected RoomEventView eventView;
    /**
     * Audience count shown through setMicState. Online list data overwrites it with the server
     * figure, while room info, user enter, self list update and anchor exit move it by one.
     */
    protected int onlineCount;//观众人数

    /**
     * Chooses how sendThumbsUp sends a like: true uses the HTTP sendLike request, false a chat
     * room custom message. loadRoomInfo sets it from likeFlag (1 gives false), and a like reply
     * with realLike 0 clears it.
     */
    protected boolean likeEnabled;
    /**
     * Set false in onCreate and true in onDestroy. showTitle checks it so that no alert dialog is
     * built after destruction.
     */
    protected boolean destroyed;
    /**
     * True only while the last chat room status was LOGINED. isPlaying ORs it with
     * ChatRoomManager's entered state.
     */
    protected boolean chatLoggedIn;

    /**
     * 是否暂停
     */
    protected boolean stopped;
    /**
     * At most one of each is kept: showTitle and the -21 gift result dismiss and drop the previous
     * instance before they build and show a new one.
     */
    private CommonDialog alertDialog, royalDialog;
    private ShareDialog shareDialog;
    /**
     * Share data passed into showShareDialog or fetched by the first successful share request.
     * Once it is set, later shares skip the network fetch.
     */
    private RoomShareResponse.RoomShare roomShare;

    /**
     * Fetched lazily by getWindowManager and reused by closeRoom for the floating window.
     */
    private WindowManager windowManager;
    private RoomInviteDialog inviteDialog;
    private NoMoneyDialog noMoneyDialog;
    private NoticeDialog noticeDialog;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     * onDestroy nulls it, after which postToHandler drops work.
     */
    private Handler handler = new Handler();
    /**
     * One NoticeDialog is reused for all notices. If it is already showing it is dismissed first,
     * so the new url, content and description replace the old ones before it is shown again.
     */
    private void showNoticeDialog(String url, String content, String desc) {
        if (noticeDialog == null) {
            noticeDialog = new NoticeDialog(this);
        }
        if (noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        noticeDialog.setNotice(url, content, desc);
        noticeDialog.show();
    }

    /**
     * Only type 1 rooms send anything. With likeEnabled the like goes through the HTTP sendLike
     * call, whose reply may turn likeEnabled off. Otherwise a custom chat room message carries the
     * like directly.
     */
    private void sendThumbsUp(final String streamId) {
        LogUtil2.getInstance().info("thumbsupTcp");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (roomType == 1) {
                    if (likeEnabled) {
                        sendLike(streamId, RoomState.getInstance().getChatRoomId());
                    } else {
                        // The attachment serializes to an empty string, so the only data this
                        // message carries is the remote extension set below: type 1 and realLike
                        // 0.
                        MsgAttachment msgAttachment = new MsgAttachment() {
                            @Override
                            public String toJson(boolean b) {
                                return "";
                            }
                        };
                        ChatRoomMessage message =
                                ChatRoomMessageBuilder.createChatRoomCustomMessage(RoomState.getInstance().getChatRoomId(), msgAttachment);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", 1);
                        map.put("realLike", 0);
                        message.setRemoteExtension(map);
                        NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomService.class)
                                .sendMessage(message, true);
                    }
                }
            }
        });
    }

    /**
     * 直播间分享
     * @param sharePlatform 分享平台
     */
    private void shareRoom(int sharePlatform) {
        // Without cached share data it reports failure through onShareFailed and stops.
        // shareDialog must already exist, and showShareDialog creates it before any share path
        // reaches this method.
        if (roomShare == null) {
            onShareFailed();
            return;
        }
        // The share status is set to Room before sharing. The url comes from the cached share and
        // the icon, content, title and image from its share config.
        ShareManager.setShareStatus(ShareManager.ShareStatus.Room);
        ShareBean shareBean = new ShareBean();
        shareBean.setTargetUrl(roomShare.getShareUrl());
        shareBean.setImageIconURL(roomShare.getShareCfg().getIcon());
        shareBean.setShareContent(roomShare.getShareCfg().getContent());
        shareBean.setShareTitle(roomShare.getShareCfg().getTitle());
        shareBean.setImg(roomShare.getShareCfg().getImg());
        shareDialog.share(shareBean, sharePlatform);
    }

    /**
     * Hook with an empty body. It is called on every failed share path: no share data, a non-1
     * result, a reply without config, a network failure, or the share dialog's error callback.
     */
    protected void onShareFailed() { }

    /**
     * 子类必须实现
     * @param error
     */
    protected abstract void handleErrorMessage(String error);

    /**
     * Layout passed to setContentView in onCreate, before setupViews runs.
     */
    protected abstract int getLayoutId();

    /**
     * 子类实现
     */
    protected abstract void doStartPlayback();

    /**
     * When a subclass returns true, loadRoomInfo does not show the user's own enter effect.
     */
    protected boolean shouldSkipSelfUpdate() {
        return false;
    }

    /**
     * 子类实现
     */
    protected abstract void onRoomBound();

    /**
     * 子类实现
     */
    protected abstract void handleNetworkChange(Integer status);

    /**
     * Called from onCreate after the layout is set and roomType is read, so implementations can
     * rely on both.
     */
    protected abstract void setupViews();

    /**
     * Copies uid, appface, nickname, score, sort and mystery into a new RoomUserInfo. No other
     * field of the response bean is carried over.
     */
    private RoomUserInfo toRoomUserInfo(ChatRoomUserInfoResponse.ChatRoomUserInfo bean){
        RoomUserInfo userInfo = new RoomUserInfo();
        userInfo.setUid(bean.getUid());
        String appface = bean.getAppface();
        String nickname = bean.getNickname();
        int score = bean.getScore();
        int sort = bean.getSort();
        int mystery=bean.getMystery();
        userInfo.setAppface(appface);
        userInfo.setNickname(nickname);
        userInfo.setScore(score);
        userInfo.setSort(sort);
        userInfo.setMystery(mystery);
        return userInfo;
    }

    /**
     * Registers this activity as a ChatRoomManager listener, then stores the user's own
     * RoomUserInfo in RoomState and merges it into the user list. loadRoomInfo calls it with
     * server data, or with fallback values from DeviceInfo when the request fails. Only nickname,
     * appface, score, sort and mystery from the arguments go into the stored info.
     */
    protected void enterRoom(
            int broadcast_err,
            int sex,
            int level,
            String appface,
            String nickname,
            int score,
            String levelBgColor,
            ChatRoomUserInfoResponse.EffectRank effectRank,
            RoomHonor honor,
            int car, int effect,
            String royal_msg, int sort,int mystery) {
        LogUtil2.getInstance().info("enterRoom");

        registerObservers(true);

        RoomUserInfo roomUserInfo = new RoomUserInfo();
        // The user's own uid is DeviceInfo's uid as a string. Every self check in
        // this class uses the same form.
        roomUserInfo.setUid(DeviceInfo.getInstance().getUid() + "");
        roomUserInfo.setNickname(nickname);
        roomUserInfo.setAppface(appface);
        roomUserInfo.setScore(score);
        roomUserInfo.setSort(sort);
        roomUserInfo.setMystery(mystery);
        RoomState.getInstance().setUserInfo(roomUserInfo);
        // updateSelfInList reads the user info stored just above, so storing it has to come first.
        updateSelfInList();
    }

    /**
     * In type 1 rooms the anchor card is shown at once from RoomState. onRoomBound then gives the
     * subclass its turn, with eventView already set.
     */
    @Override
    public void bindMessageView(RoomEventView view) {
        eventView = view;
        if (roomType == 1) {
            eventView.showUserCard(RoomState.getInstance().getAnchorFace(),
                    RoomState.getInstance().getAnchorName());
        }
        onRoomBound();
    }

    @Override
    public void resetLiveState() {
        presenter.resetLive();
    }

    /**
     * In type 1 rooms this sends a thumbs-up for the current room id through sendThumbsUp.
     */
    @Override
    public void dismissDialog() {
        if (roomType == 1) {
            sendThumbsUp(RoomState.getInstance().getRoomId());
        }
    }

    /**
     * The like animation always plays. A chat line is added only when realLike is 1.
     */
    @Override
    public void onThumbsUp(final String account, final String nick, final int realLike, final int sex,
                           final int level, final RoomHonor honor, final int car, final int effect, final int mystery) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (realLike == 1) {
                    eventView.addChatMessage(MessageType.Thumbsup, account, nick, "", level, car, effect, sex, "",
                            honor, mystery, 0);
                }
                eventView.showLikeAnim();
            }
        });
    }

    @Override
    public void onShare(final String nickname, final String portrait) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.addChatMessage(MessageType.Share, nickname, portrait, null, 0, 0, 0, 0, null, null, 0, 0);
            }
        });
    }

    @Override
    public void onFollow(final String nickname, final String account, final int sex, final int level,
                         final RoomHonor honor, final int car, final int effect, final int mystery) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.addChatMessage(MessageType.Follow, nickname, account, "", level, car, effect, sex, "", honor, mystery, 0);
            }
        });
    }

    @Override
    public void onLevelUpTips(final RoomLevelUpTips levelUpTips) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.showLevelUpTips(levelUpTips);
            }
        });
    }

    @Override
    public void onEnterChatRoomResult(EnterChatRoomResultData enterChatRoomResultData) {
        onEnterRoomSuccess();
    }

    private void onEnterRoomSuccess() {
    }

    /**
     * Playback still starts when entering the chat room fails. A NIM login failure is reported
     * only when the client is not in the LOGINED state.
     */
    @Override
    public void onEnterError(Throwable throwable) {
        startPlayback();
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            LoginManager.getInstance().reportNeteaseFail();
        }
    }

    /**
     * Returns true as soon as either the status listener has seen LOGINED or ChatRoomManager
     * reports the room as entered.
     */
    @Override
    public boolean isPlaying() {
        return chatLoggedIn || ChatRoomManager.getInstance().isEntered();
    }

    /**
     * Unregisters the chat room listener and finishes the activity. closeRoom calls this before it
     * opens the floating window.
     */
    @Override
    public void showLoading() {
        registerObservers(false);
        finish();
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Tells the event view that the room closed, if a view is bound.
     */
    @Override
    public void hideFloatView() {
        if (eventView != null) {
            eventView.onRoomClosed();
        }
    }

    @Override
    public void updateRank() {
        eventView.updateRank(1);
    }

    /**
     * Passes 0 to setAudienceCount on the UI thread. Elsewhere the same call receives positive
     * rocketExpire values.
     */
    @Override
    public void onRocketEnd() {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.setAudienceCount(0);
            }
        });
    }

    /**
     * Returns false when no presenter is set, which leaves the back press to the caller. Otherwise
     * the presenter decides.
     */
    @Override
    public boolean handleBackPressed() {
        if (presenter == null) {
            return false;
        }
        return presenter.interceptBack();
    }

    /**
     * Opens a new RoomBottomDialog on each call, anchored to the bottom and closable by back or by
     * an outside touch. Earlier instances are not tracked.
     */
    @Override
    public void updateLiveStatus(boolean isLive, boolean enableChat, boolean enableGift, String streamId, int sendGift) {
        Dialog dialog = new RoomBottomDialog(this, RoomState.getInstance().getChatRoomId(), isLive, enableChat, enableGift, streamId, sendGift);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Passes the code to the main fragment, which exists only after showMainDialog has run.
     */
    @Override
    public void updateOnlineCount(int code) {
        if (mainFragment != null) {
            mainFragment.updateState(code);
        }
    }

    @Override
    public void setFlashEnabled(boolean isFlashChange) {
    }

    @Override
    public void onSoftInputChanged(boolean shown, View view) {
    }

    /**
     * Finishes the activity through showLoading, then adds a KSYFloatingWindowView through the
     * window manager and records it in RoomState. Both the window manager and the view use the
     * application context, not the finishing activity.
     */
    @Override
    public void closeRoom() {
        showLoading();
        WindowManager wm = getWindowManager(getApplicationContext());
        int screenWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        KSYFloatingWindowView windowView = new KSYFloatingWindowView(getApplicationContext());
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The overlay type depends on the API level: TYPE_APPLICATION_OVERLAY from 26, TYPE_PHONE
        // on 25, and TYPE_SYSTEM_ALERT below that. From API 26 apps cannot use the older system
        // types for overlays.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT == 25) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // These flags let touches outside the view reach the windows underneath, and keep the view
        // from taking key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top-left gravity, x at the screen width and y at 0 start the window at the top
        // edge, pushed to the right side.
        params.x = screenWidth;
        params.y = 0;
        windowView.setWindowParams(params);
        // addView can throw, for example when the app lacks overlay permission. The exception is
        // logged and RoomState then gets no float window.
        try {
            wm.addView(windowView, params);
            RoomState.getInstance().setFloatWindow(windowView);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    /**
     * Shows LiveRoomFragment2 with this activity as its presenter. Later calls return at once
     * because of mainDialogShown.
     */
    protected void showMainDialog() {
        if (mainDialogShown) {
            return;
        }
        mainDialogShown = true;
        mainFragment = new LiveRoomFragment2();
        mainFragment.setPresenter(this);
        mainFragment.showFragment(getSupportFragmentManager(), "RoomMainDialogFragment");
    }

    /**
     * Forwards to sendGiftTcp with the current room id as the receiver. anchorBeans travels on as
     * the gift count and anchorAppface in the lastGiftId slot, while giftId passes through
     * unchanged.
     */
    @Override
    public void updateRoomInfo(int giftId, long historyBeanNum, int anchorBeans, String anchorAppface, boolean useCount) {
        String roomId = RoomState.getInstance().getRoomId();
        sendGiftTcp(roomId, giftId, anchorBeans, anchorAppface, useCount);
    }

    /**
     * Caches the WINDOW_SERVICE from the first context it is given. closeRoom passes the
     * application context.
     */
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Sends the gift with the chat room id from RoomState. streamId ends up as the "tuid"
     * parameter of the request.
     */
    private void sendGiftTcp(final String streamId, int giftId, int giftNum, String lastGiftId, boolean useCount) {
        LogUtil2.getInstance().info("giftTcp");
        sendGiftRequest(RoomState.getInstance().getChatRoomId(), streamId, giftId, giftNum,lastGiftId, useCount);
    }

    /**
     * Posted to the UI thread, like the other push callbacks, before eventView is touched.
     */
    @Override
    public void onEvent(final Event event) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.updateEvent(event);
            }
        });
    }

    /**
     * Dispatches on marqueeType: 2 plays the gift win animation, 3 and 4 show messages on two
     * different backgrounds, and 1 appends messages under the sender name. Any other value, or a
     * null list, does nothing. The room id is passed on only in type 1 rooms.
     */
    @Override
    public void onMarqueeMessage(final int marqueeType, final String roomId, final List<RichMessage> richMessages, final String spriteUrl, final String senderNickname, final String from) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (richMessages != null) {
                    if (marqueeType == 2) {
                        eventView.showGiftWinAnim(2, richMessages, spriteUrl, senderNickname, from);
                    } else if (marqueeType == 3) {
                        // A type 3 marquee sent by this user is dropped only when the view shields
                        // the user's own messages. A type 1 marquee from this user is always
                        // dropped.
                        if (eventView.isShieldSelf() && (from != null && from.equals(DeviceInfo.getInstance().getUid() + ""))) {
                            return;
                        }
                        String rooId = (roomType == 1) ? roomId : null;
                        eventView.showMessages(R.drawable.room_marquee_zi_bg, rooId, richMessages);
                    } else if (marqueeType == 4) {
                        String rooId = (roomType == 1) ? roomId : null;
                        eventView.showMessages(R.drawable.room_marquee_fen_bg, rooId, richMessages);
                    } else if (marqueeType == 1) {
                        String rooId = (roomType == 1) ? roomId : null;
                        if (from != null && from.equals(DeviceInfo.getInstance().getUid() + "")) {
                            return;
                        }
                        eventView.appendMessages(rooId, senderNickname, richMessages);
                    }
                }
            }
        });
    }

    @Override
    public void appendRichMessages(String roomId, String author, List<RichMessage> richMessages) {
    }

    @Override
    public void onWeekStar(final WeekStar weekStar) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.showWeekStarInfo(weekStar);
            }
        });
    }

    /**
     * Posts the gift with the login params, receiver uid, chat room id, gift id, count and a fresh
     * msg id; "from"=bag is added only when useCount is true. The result code picks the reaction:
     * 1 applies the reply, -5 opens recharge, -55 shows the no-money dialog, -21 the royal dialog,
     * and any other code toasts the server message.
     */
    public void sendGiftRequest(final String chatRoomId, final String anchorId, int giftId, final int giftNum,String lastGiftId, final boolean useCount) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("tuid", anchorId);
        params.put("chatRoomid", chatRoomId);
        params.put("giftId", giftId + "");
        params.put("giftNum", giftNum + "");
        params.put("msgId", buildMsgId());
        if (useCount) {
            params.put("from", "bag");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/sendGift"), new RequestParams(params),
                new JsonResponseHandler(ChatRoomSendGiftResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        // A success without data changes nothing. With data, the gift id is taken
                        // from the reply rather than from the request.
                        if (entity.getResult() == 1) {
                            ChatRoomSendGiftResponse sendGiftResponse = (ChatRoomSendGiftResponse) entity;
                            if (sendGiftResponse.getData() != null) {
                                onGiftSent(sendGiftResponse.getData(), sendGiftResponse.getData().getGiftId(), giftNum, useCount);
                                // A rocketExpire above 0 goes to setAudienceCount. Zero or less
                                // leaves the display as it was.
                                if (sendGiftResponse.getData().getRocketExpire() > 0) {
                                    eventView.setAudienceCount(sendGiftResponse.getData().getRocketExpire());
                                }
                            }
                        } else if (entity.getResult() == -5) {
                            openRecharge();
                        } else if (entity.getResult() == -55) {
                            showNoMoneyDialog();

                        } else if (entity.getResult() == -21) {
                            // Any earlier royal dialog is dismissed and dropped, so only one is on
                            // screen. The new dialog cannot be cancelled, so one of its two
                            // buttons has to be pressed.
                            if (royalDialog != null && royalDialog.isShowing())
                                royalDialog.dismiss();
                            royalDialog = null;
                            royalDialog = new CommonDialog(RoomBaseActivity.this);
                            royalDialog.setCancelable(false);
                            royalDialog.setCanceledOnTouchOutside(false);
                            royalDialog.setMessage(entity.getMsg());
                            royalDialog.setPositiveButton("知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    royalDialog.dismiss();
                                }
                            });

                            // The second button closes the dialog and opens the "/event/royal"
                            // page in BannerWebViewActivity, with the url passed under
                            // "hall_master_data".
                            royalDialog.setNegativeButton("去升级", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    royalDialog.dismiss();
                                    Intent intent = new Intent(RoomBaseActivity.this, BannerWebViewActivity.class);
                                    intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                                    intent.putExtra("title", "贵族中心");
                                    startActivity(intent);

                                }
                            });
                            royalDialog.show();
                        } else {
                            CommonUtil.showToast(RoomBaseActivity.this, entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });

    }

    /**
     * Starts RechargeDialogActivity. Gift and chat sends reach it on result -5.
     */
    private void openRecharge() {
        Intent intent = new Intent(RoomBaseActivity.this, RechargeDialogActivity.class);
        startActivity(intent);
    }

    /**
     * Merges the stored user info into the event view's user list, and always reads it from
     * RoomState. Type 2 rooms only touch an entry that already exists. Other rooms add the user
     * when absent and otherwise decide by score.
     */
    private void updateSelfInList() {
        RoomUserInfo userInfo = RoomState.getInstance().getUserInfo();
        if (roomType == 2) {
            RoomUserInfo roomUserInfo = eventView.findUserInfo(userInfo.getUid());
            if (roomUserInfo != null) {
                eventView.setUserMuted(roomUserInfo, false);
                // In type 2 rooms an entry for the user that is already listed is unmuted and the
                // count drops by one, for example from 5 to 4.
                eventView.setMicState(--onlineCount);
            }
        } else {
            if (userInfo != null) {
                RoomUserInfo roomUserInfo = eventView.findUserInfo(userInfo.getUid());
                if (roomUserInfo != null) {
                    // An existing entry is replaced only when the stored score is higher: stored
                    // 800 over a listed 600 updates it, while stored 500 leaves it alone.
                    if (userInfo.getScore() > roomUserInfo.getScore()) {
                        eventView.setUserMuted(roomUserInfo, false);
                        eventView.updateUserInfo(userInfo, true);
                    }
                } else {
                    eventView.updateUserInfo(userInfo, true);
                }
            }
        }
    }

    /**
     * Picks the agree or deny endpoint from the flag and names the applicant as "tuid". On result
     * 1 the presenter, if set, refreshes the link-mic list. A server error toasts its message and
     * a network failure toasts the generic network text.
     */
    private void respondLinkMic(boolean agree, String uid) {
        String url = ServerConfig.getUrl(agree ? "/live/linkmic/agree" : "/live/linkmic/deny");
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("tuid", uid);
        HttpRequestHelper.post(url, new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(RoomBaseActivity.this, RoomBaseActivity.this.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        if (entity.getResult() == 1) {
                            if (presenter != null) {
                                presenter.refreshLianMai();
                            }
                        } else {
                            CommonUtil.showToast(RoomBaseActivity.this, entity.getMsg());
                        }
                    }
                });
    }

    private void showInviteDialog(CustomMsgAttachment attachment) {
        if (stopped) {
            return;
        }
        // An invite of type 208 only shows when getSex() is 1. An invite of type 209 needs
        // getSex() to be 2 and non-null friend info. Nothing shows while stopped.
        if (attachment.getTipsType() == 208) {
            if (DeviceInfo.getInstance().getSex() != 1) {
                return;
            }
            // Both invite kinds share a single RoomInviteDialog. A new invite that arrives while
            // it is showing only replaces its content.
            if (inviteDialog == null) {
                inviteDialog = new RoomInviteDialog(this);
                inviteDialog.setCancelable(true);
                inviteDialog.setCanceledOnTouchOutside(true);
            }
            inviteDialog.setInvite(attachment.getRoomId(), attachment.getInviterNickname(),
                    attachment.getInviterAppface(), attachment.getDesc());
            if (!inviteDialog.isShowing()) {
                inviteDialog.show();
            }
        } else if (attachment.getTipsType() == 209) {
            if (DeviceInfo.getInstance().getSex() != 2) {
                return;
            }
            if (attachment.getFriendInfo() == null) {
                return;
            }
            if (inviteDialog == null) {
                inviteDialog = new RoomInviteDialog(this);
                inviteDialog.setCancelable(true);
                inviteDialog.setCanceledOnTouchOutside(true);
            }
            inviteDialog.setFriendInvite(attachment.getRoomId(), attachment.getFriendInfo(), attachment.getDesc());
            if (!inviteDialog.isShowing()) {
                inviteDialog.show();
            }
        }
    }

    /**
     * Asks the event view, if one is bound, to refresh the link-mic list. onLianMaiListUpdated
     * calls this on the UI thread for each list update.
     */
    public void clearRoomScreen() {
        if (eventView != null) {
            eventView.refreshLianMaiList();
        }
    }

    @Override
    public void switchCamera() {
        presenter.switchCamera();
    }

    /**
     * Creates the share dialog once and routes its error callback to onShareFailed, then resolves
     * the share data through requestShare. A null roomShare means the cached or fetched data is
     * used.
     */
    @Override
    public void showShareDialog(int platform, final RoomShareResponse.RoomShare roomShare) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setShareCallback(new ShareDialog.ShareCallback() {
                @Override
                public void onShareError() {
                    onShareFailed();
                }
            });
        }
        requestShare(platform, roomShare);
    }

    /**
     * One NoMoneyDialog is created and reused. show is skipped while it is already visible, so
     * repeated -55 results do not stack dialogs.
     */
    @Override
    public void showNoMoneyDialog() {
        if (noMoneyDialog == null) {
            noMoneyDialog = new NoMoneyDialog(this);
            noMoneyDialog.setCancelable(true);
            noMoneyDialog.setCanceledOnTouchOutside(true);
        }
        if (!noMoneyDialog.isShowing()) {
            noMoneyDialog.show();
        }
    }

    /**
     * A non-null argument replaces the cache. With nothing cached the data is fetched first and
     * shareRoom runs on success; with a cache hit shareRoom runs at once.
     */
    private void requestShare(final int sharePlatform, RoomShareResponse.RoomShare roomShare) {
        if (roomShare != null) {
            this.roomShare = roomShare;
        }
        if (this.roomShare == null) {
            // The fetch shows a cancelable loading dialog that both callbacks dismiss. A reply
            // with a result other than 1, without data or without share config counts as a
            // failure, and nothing is cached.
            final LoadingDialog dialog = LoadingDialogs.showLoading(this, "分享中...", true);
            HashMap<String, String> params = CommonUtil.getLoginParams();
            params.put("roomid", RoomState.getInstance().getRoomId());
            HttpRequestHelper.postWithLoading(dialog, ServerConfig.getUrl("/live/share/get"), new RequestParams(params), new JsonResponseHandler(RoomShareResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                    dialog.dismiss();
                    onShareFailed();
                    CommonUtil.showToast(getActivity(), RoomBaseActivity.this.getString(R.string.fail_to_net));
                }

                @Override
                public void onSuccess(HttpBaseResponse entity) {
                    dialog.dismiss();
                    if (entity.getResult() != 1) {
                        onShareFailed();
                        return;
                    }
                    RoomShareResponse resp = (RoomShareResponse) entity;
                    if (resp.getData() == null || resp.getData().getShareCfg() == null) {
                        onShareFailed();
                        return;
                    }
                    RoomBaseActivity.this.roomShare = resp.getData();
                    shareRoom(sharePlatform);
                }
            });

        } else {
            shareRoom(sharePlatform);
        }

    }

    /**
     * The value passed as roomId is sent as the "msg" text, while "roomid" comes from RoomState. A
     * result of 1 with data echoes the barrage locally through onDanmuSent. Other results toast
     * the server message, and network failures are ignored.
     */
    public void sendBarrage(String chatRoomId, String roomId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("chatRoomid", chatRoomId);
        params.put("msg", roomId);
        params.put("msgId", buildMsgId());
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/sendBarrage"), new RequestParams(params),
                new JsonResponseHandler(ChatRoomSendBarrageResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        if (entity.getResult() == 1) {
                            ChatRoomSendBarrageResponse response = (ChatRoomSendBarrageResponse) entity;
                            if (response.getData() != null) {
                                onDanmuSent(roomId, response.getData());
                            }
                        } else {
                            CommonUtil.showToast(RoomBaseActivity.this, entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    /**
     * Posts one like. A reply with result 1 and data goes to onLikeSent, which may switch
     * likeEnabled off so that later likes take the chat room message path.
     */
    public void sendLike(String roomId, final String chatRoomId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", roomId);
        params.put("chatRoomid", chatRoomId);
        params.put("msgId", buildMsgId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/sendLike"), new RequestParams(params),
                new JsonResponseHandler(ChatRoomSendLikeResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        if (entity.getResult() == 1) {
                            ChatRoomSendLikeResponse response = (ChatRoomSendLikeResponse) entity;
                            if (response.getData() != null) {
                                onLikeSent(response.getData());
                            }
                        } else {
                            CommonUtil.showToast(RoomBaseActivity.this, entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    /**
     * Same request shape as sendBarrage, sent to the chat endpoint, with an extra -5 branch that
     * opens recharge. An empty server message produces no toast.
     */
    public void sendChatMsg(String chatRoomId, final String roomId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("chatRoomid", chatRoomId);
        params.put("msg", roomId);
        params.put("msgId", buildMsgId());
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/chat/sendMsg"), new RequestParams(params),
                new JsonResponseHandler(ChatRoomSendBarrageResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        if (entity.getResult() == 1) {
                            ChatRoomSendBarrageResponse response = (ChatRoomSendBarrageResponse) entity;
                            if (response.getData() != null) {
                                onChatSent(roomId, response.getData());
                            }
                        } else if (entity.getResult() == -5) {
                            openRecharge();
                        } else {
                            if (!TextUtils.isEmpty(entity.getMsg())) {
                                CommonUtil.showToast(RoomBaseActivity.this, entity.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    /**
     * Applies a successful gift reply. The coin and gold values and the stored user's score and
     * sort go into RoomState. The view then gets the timer, an optional win banner, the gift intro
     * line, the user's list entry, any rich text, any treasure box and the seat state.
     */
    public void onGiftSent(final ChatRoomSendGiftResponse.ChatRoomSendGiftData data, final int dbid, final int gaveNum, boolean useCount) {
        RoomState.getInstance().setCoin(data.getCoin());
        RoomState.getInstance().setGold(data.getGold());
        RoomUserInfo userInfo = RoomState.getInstance().getUserInfo();
        if (userInfo != null) {
            RoomState.getInstance().getUserInfo().setScore(data.getScore());
            RoomState.getInstance().getUserInfo().setSort(data.getSort());
        }
        eventView.updateTimer(data.getHistoryBeanNum());
        if (data.getWinCoin() > 0) {
            eventView.showBanner(data.getGiftName(), gaveNum, data.getWinCoin());
        }
        // The intro text joins the gift name and the count, so a gift named Rose sent 3 times
        // reads "送出Rose ×3".
        eventView.showRoomIntro(MessageType.Gift, DeviceInfo.getInstance().getUid() + "",
                data.getNickname(),
                data.getAppface(),
                data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(),
                "送出" + data.getGiftName() + " ×" + gaveNum, dbid,
                gaveNum, data.getRepeatNum(),data.getGiftName(),data.getWinCoin(),data.getShow(), data.getHonor(),data.getMystery(),data.getSupergift(),data.getSvgaurl());

        // 更新或者添加在用户list上
        RoomUserInfo roomUserInfo = eventView.findUserInfo(DeviceInfo.getInstance().getUid() + "");
        // An existing entry for this user is unmuted and given the new score and sort. Otherwise a
        // new entry is built with DeviceInfo.getToken2() as the nickname and the stored appface.
        if (roomUserInfo != null) {
            eventView.setUserMuted(roomUserInfo, false);
            roomUserInfo.setScore(data.getScore());
            roomUserInfo.setSort(data.getSort());
            eventView.updateUserInfo(roomUserInfo, true);
        } else {
            RoomUserInfo self = new RoomUserInfo();
            self.setNickname(DeviceInfo.getInstance().getToken2());
            self.setUid(DeviceInfo.getInstance().getUid() + "");
            self.setScore(data.getScore());
            self.setSort(data.getSort());
            self.setAppface(DeviceInfo.getInstance().getAppface());

            eventView.updateUserInfo(self, true);
        }

        if (data.getRichText() != null) {
            eventView.appendMessages(RoomState.getInstance().getRoomId(), dbid + "", data.getRichText());
        }
        // A treasure box is shown only when its box time is positive and its hash sign is not
        // empty.
        if (data.getTreasure() != null && data.getTreasure().getBoxTime() > 0 && !TextUtils.isEmpty(data.getTreasure().getHashSign())) {
            eventView.showRoomBox(data.getTreasure());
        }

        if (eventView != null) {
            eventView.updateSeatState(data.getCoin(), data.getGold(), data.get_num(), data.getId(), useCount);
        }
    }

    /**
     * realLike 1 echoes a Thumbsup line from this user. realLike 0 turns likeEnabled off. Any
     * other value changes nothing.
     */
    public void onLikeSent(final ChatRoomSendLikeResponse.ChatRoomSendLikeData data) {
        if (data.getRealLike() == 1) {
            eventView.addChatMessage(MessageType.Thumbsup,
                    DeviceInfo.getInstance().getUid() + "",
                    data.getNickname(),
                    data.getAppface(),
                    data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(),
                    "",
                    data.getHonor(),data.getMystery(),0);
        } else if (data.getRealLike() == 0) {
            likeEnabled = false;
        }
    }

    /**
     * Stores the new coin balance, then echoes the barrage as a Danmu line from this user, with
     * the text passed as roomId and the reply's super_dan value.
     */
    public void onDanmuSent(String roomId, final ChatRoomSendBarrageResponse.ChatRoomSendBarrageData data) {
        RoomState.getInstance().setCoin(data.getCoin());
        eventView.addChatMessage(MessageType.Danmu,
                "" + DeviceInfo.getInstance().getUid(),
                data.getNickname(),
                data.getAppface(),
                data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(),
                roomId,
                data.getHonor(), data.getMystery(),data.getSuper_dan());
    }

    /**
     * Echoes the sent text as a Normal line from this user and then stores the coin balance.
     * Unlike onDanmuSent, the last argument is always 0.
     */
    public void onChatSent(String roomId, final ChatRoomSendBarrageResponse.ChatRoomSendBarrageData data) {
        eventView.addChatMessage(MessageType.Normal,
                DeviceInfo.getInstance().getUid() + "",
                data.getNickname(),
                data.getAppface(),
                data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(),
                roomId,
                data.getHonor(), data.getMystery(), 0);
        RoomState.getInstance().setCoin(data.getCoin());
    }

    /**
     * uid and time are joined with no separator: for uid 42 at 1000 ms the id is "421000".
     */
    private String buildMsgId() {
        // The id is made from the user's uid and the current time in milliseconds, so
        // two sends by the same user within one millisecond share an id.
        return "" + DeviceInfo.getInstance().getUid() + System.currentTimeMillis();
    }

    /**
     * Requests the room's online list; only loadRoomInfo calls it, for type 1 rooms. On result 1
     * with data it overwrites onlineCount with the server figure, replaces the user list and then
     * merges the user's own entry. Failures are ignored.
     */
    private void loadOnlineList() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/onlinelist"),new RequestParams(params),new JsonResponseHandler(RoomOnlineListResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse entity) {
                if(entity.getResult()==1){
                    RoomOnlineListResponse r = (RoomOnlineListResponse) entity;
                    if(r.getData() != null){
                        onlineCount = r.getData().getOnline();
                        eventView.setMicState(onlineCount);
                        eventView.updateUserList(r.getData().getTops(), true);
                        updateSelfInList();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Builds the room from "/live/room/user_chatroom_info", after first starting the online list
     * request in type 1 rooms. A good reply either closes a type 1 room that is not live, or
     * enters the room and sets up the view. A bad reply reports an error, and a network failure
     * still enters the room with fallback values.
     */
    protected void loadRoomInfo() {
        if (roomType == 1) {
            loadOnlineList();
        }
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"),
                new RequestParams(params), new JsonResponseHandler(ChatRoomUserInfoResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        if (entity.getResult() == 1) {
                            ChatRoomUserInfoResponse response = (ChatRoomUserInfoResponse) entity;
                            if (response.getData() != null) {
                                ChatRoomUserInfoResponse.ChatRoomUserInfo data = response.getData();
                                if (data != null) {
                                    // The gender from the server is written back only when it
                                    // differs from DeviceInfo's value.
                                    if (DeviceInfo.getInstance().getSex() != data.getSex())
                                        LoginManager.getInstance().setGender(data.getSex());
                                    // A type 1 room whose islive is 0 counts as not live. The
                                    // subclass shows its error with a null message, the floating
                                    // window is released, and none of the setup below runs.
                                    if (roomType == 1 && data.getIslive() == 0) {
                                        handleErrorMessage(null);
                                        FloatWindowManager.getInstance().release();
                                    } else {
                                        // A likeFlag of 1 turns likeEnabled off. Any other value
                                        // turns it on.
                                        likeEnabled = !(data.getLikeFlag() == 1);
                                        enterRoom(data.getBroadcast_err(), data.getSex(), data.getLevel(),
                                                data.getAppface(), data.getNickname(), data.getScore(),
                                                data.getLevelBgColor(), data.getEffectRank(), data.getHonor(), data.getCar(), data.getEffect(),
                                                data.getRoyal_msg(), data.getSort(), data.getMystery());
                                        eventView.setRoomNumId(response.getData().getRoom_numid());
                                        eventView.updateTimer(data.getHistoryBeanNum());
                                        eventView.updateRank(data.getFollow());

                                        if(data.getEvent() != null){
                                            eventView.showEventLayout(data.getEvent());
                                        }
                                        // Type 2 rooms reset the count to 1. Type 1 rooms add one
                                        // for this user, unless the stream info reports status 0,
                                        // in which case its content is posted as a Master system
                                        // line instead.
                                        if(roomType == 2){
                                            onlineCount = 1;
                                        }else{
                                            if(data.getStreamInfo() != null && data.getStreamInfo().getStatus() == 0){
                                                eventView.addSystemMessage(MessageType.Master, "", getString(R.string.room_system_title), data.getStreamInfo().getContent());
                                            }else{
                                                onlineCount++;
                                            }
                                        }

                                        // The admin ids are stored through setBlockedWords, and
                                        // the user's own uid is checked with isBlocked. Type 2
                                        // rooms always get room type 1 and loading on. Type 1
                                        // rooms get that only when the check passes, and room type
                                        // 0 with loading off when it fails.
                                        RoomState.getInstance().setBlockedWords(data.getAdmins());
                                        if (roomType == 2 || (roomType == 1 && RoomState.getInstance().isBlocked("" + DeviceInfo.getInstance().getUid()))) {
                                            RoomState.getInstance().setRoomType(1);
                                            eventView.setLoading(true);
                                        } else {
                                            RoomState.getInstance().setRoomType(0);
                                            eventView.setLoading(false);
                                        }
                                        // Every treasure box in the list is shown, with none of
                                        // the box time or hash checks that gift replies apply.
                                        if (data.getTreasure()!=null && data.getTreasure() .size()>0){
                                            for(RoomBox bean :data.getTreasure()){
                                                eventView.showRoomBox(bean);
                                            }
                                        }
                                        if(data.getDayGirlGod() != null){
                                            eventView.showDayGirlGod(data.getDayGirlGod());
                                        }
                                        // A firstPay above 0 enables chat and sets the shared
                                        // RoomFlags.defaultEnabled. onResume reads that flag and
                                        // turns chat off again when it is false.
                                        if (data.getFirstPay()>0){
                                            RoomFlags.defaultEnabled=true;
                                            eventView.setChatEnabled(true);
                                        }else{
                                            RoomFlags.defaultEnabled=false;
                                            eventView.setChatEnabled(false);
                                        }
                                        if (data.getRocketExpire() > 0) {
                                            eventView.setAudienceCount(data.getRocketExpire());
                                        }
                                        // The user's own enter effect takes rank, tips and bgType
                                        // from effectRank, falling back to 0, an empty string and
                                        // 0 when it is null.
                                        if (!shouldSkipSelfUpdate()) {
                                            int car=0;
                                            String levelBgColor="";
                                            int bgType=0;
                                            if (data.getEffectRank()!=null){
                                                car=data.getEffectRank().getRank();
                                                levelBgColor=data.getEffectRank().getTips();
                                                bgType=data.getEffectRank().getBgType();
                                            }
                                            eventView.showEnterEffect(DeviceInfo.getInstance().getUid() + "", data.getSex(), data.getLevel(), data.getNickname(), data.getLevelBgColor(),car,levelBgColor,
                                                    bgType, data.getHonor(), data.getCar(), data.getEffect(), data.getRoyal_msg());
                                        }
                                        // Both branches return, so the error handling below runs
                                        // only for a result other than 1 or for missing data.
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                        // After the error is shown, type 2 rooms still start playback and type 1
                        // rooms release the floating window.
                        handleErrorMessage("获取直播间信息失败");
                        if (roomType == 2) {
                            startPlayback();
                        } else if (roomType == 1) {
                            FloatWindowManager.getInstance().release();
                        }
                    }

                    // A network failure still enters the room, with broadcast_err 5, the stored
                    // sex and appface, getToken2() as the nickname, and zeros or nulls for
                    // everything else.
                    @Override
                    public void onFailure(Throwable error) {
                        enterRoom(5, DeviceInfo.getInstance().getSex(), 0, DeviceInfo.getInstance().getAppface(),
                                DeviceInfo.getInstance().getToken2(), 0, null, null, null, 0, 0, null, 0, 0);
                    }
                });
    }

    @Override
    public void onNotice(String notice) {

    }

    @Override
    public void onWorldTips(String content) {
        if (eventView != null) {
            eventView.showWorldTips(content);
        }
    }

    /**
     * Hook with an empty body. It receives null when the showTitle dialog is closed, and the error
     * text from onMessageAlert.
     */
    protected void onAlertDismissed(String error) {

    }

    @Override
    public void onNetworkChanged(Integer status) {
        handleNetworkChange(status);
    }

    @Override
    public void onSystemMessage(final String content) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.addSystemMessage(MessageType.System, "", getString(R.string.room_system_title), content);
            }
        });
    }

    /**
     * Only the anchor leaving a type 1 room changes the count, lowering it by one; the anchor is
     * the member whose account equals RoomState's room id. Members with an empty account are
     * ignored.
     */
    @Override
    public void onRoomMemberExit(ChatRoomMember member) {
        LogUtil2.getInstance().info("onRoomMemberExit-->nick:" + member.getNick() + ", uid:" + member.getAccount());
        postToHandler(new Runnable() {
            @Override
            public void run() {
                String liveId = member.getAccount();
                if (TextUtils.isEmpty(liveId)) {
                    return;
                }
                // 主播离开
                if (roomType == 1 && member.getAccount().equals(RoomState.getInstance().getRoomId())) {
                    eventView.setMicState(--onlineCount);
                }
            }
        });
    }

    @Override
    public void onMemberEnter(final ChatRoomMember member) {
    }

    /**
     * Ignores null users, empty uids and the user's own uid. When the entrant is already listed,
     * the count drops by one and then rises by one, so 10 stays 10. A new entrant takes 10 to 11.
     */
    @Override
    public void onUserEnter(final ChatRoomUserInfoResponse.ChatRoomUserInfo user) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (user != null && !TextUtils.isEmpty(user.getUid())
                        && !user.getUid().equals("" + DeviceInfo.getInstance().getUid())) {
                    // An entrant whose uid equals the room id is the anchor. Type 1 rooms mute its
                    // existing list entry and adjust the count, type 2 rooms turn loading on and
                    // refresh the admin state, and both show the anchor card.
                    if (user.getUid().equals(RoomState.getInstance().getRoomId())) {
                        // 主播进入
                        if (roomType == 1) {
                            RoomUserInfo userInfo = eventView.findUserInfo(user.getUid());
                            if (userInfo != null) {
                                eventView.setUserMuted(userInfo, true);
                                onlineCount--;
                            }
                            eventView.setMicState(++onlineCount);
                        } else if (roomType == 2) {
                            eventView.setLoading(true);
                            eventView.refreshAdminState();
                        }
                        eventView.showUserCard(toRoomUserInfo(user).getAppface(), toRoomUserInfo(user).getNickname());
                    } else if (user.getUid().equals("" + DeviceInfo.getInstance().getUid())) {
                        if (RoomState.getInstance().isBlocked("" + DeviceInfo.getInstance().getUid())) {
                            if (RoomState.getInstance().getRoomType() != 1) {
                                RoomState.getInstance().setRoomType(1);
                                eventView.setLoading(true);
                            }
                        } else {
                            RoomState.getInstance().setRoomType(0);
                            eventView.setLoading(false);
                        }
                        RoomUserInfo userInfo = eventView.findUserInfo(user.getUid());
                        if (userInfo != null) {
                            eventView.setUserMuted(userInfo, false);
                            onlineCount--;
                        }
                        eventView.updateUserInfo(toRoomUserInfo(user), true);
                        eventView.setMicState(++onlineCount);
                    } else {
                        RoomUserInfo userInfo = eventView.findUserInfo(user.getUid());
                        if (userInfo != null) {
                            eventView.setUserMuted(userInfo, false);
                            onlineCount--;
                        }
                        eventView.updateUserInfo(toRoomUserInfo(user), true);
                        eventView.setMicState(++onlineCount);
                    }
                    // Every entrant accepted above gets an enter effect, with rank, tips and
                    // bgType from effectRank, or 0, null and 0 when it is absent.
                    String tips;
                    int rank;
                    int bgType;
                    if (user.getEffectRank() != null) {
                        rank = user.getEffectRank().getRank();
                        tips = user.getEffectRank().getTips();
                        bgType = user.getEffectRank().getBgType();
                    } else {
                        tips = null;
                        rank = 0;
                        bgType = 0;
                    }
                    eventView.showEnterEffect(user.getUid(), user.getSex(), user.getLevel(), user.getNickname(),
                            user.getLevelBgColor(), rank, tips, bgType, user.getHonor(), user.getCar(), user.getEffect(),
                            user.getRoyal_msg());
                }
            }
        });
    }

    /**
     * A null info or a null tops list is ignored. Otherwise the count takes the server value and
     * the whole list is handed to the view.
     */
    @Override
    public void onOnlineListUpdated(final RoomOnlineListResponse.RoomOnlineInfo info) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (info != null && info.getTops() != null) {
                    onlineCount = info.getOnline();
                    eventView.setMicState(onlineCount);
                    if (roomType != 2) {
                        RoomUserInfo self = RoomState.getInstance().getUserInfo();
                        if (self != null) {
                            // 自己在列表中时，按较高的贡献值替换
                            RoomUserInfo match = null;
                            for (RoomUserInfo item : info.getTops()) {
                                if (item.getUid().equals(self.getUid())) {
                                    match = item;
                                    break;
                                }
                            }
                            // The user's own entry is swapped for the stored info only when the
                            // stored score is higher. Stored 500 over a listed 300 removes the
                            // listed entry and appends the stored one at the end of tops.
                            if (match != null && self.getScore() > match.getScore()) {
                                info.getTops().remove(match);
                                info.getTops().add(self);
                            }
                        }
                    }
                    eventView.updateUserList(info.getTops(), false);
                }
            }
        });
    }

    /**
     * Applies a gift sent by a room member: it updates the timer, updates or adds the sender in
     * the user list, shows the intro and any valid treasure box. The existing entry is looked up
     * by fromAccount, while a new entry is built with uid. Only the rocket update is posted to the
     * handler; the other view calls run on the calling thread.
     */
    @Override
    public void onReceiveGiftMessage(String fromAccount, String uid, String nickname, String appface, int giftId,
            int giftNum, int repeatNum, long historyBeanNum, int reserved, int winCoin, String giftName, int sex,
            int level, int show, int score, RoomBox box, RoomHonor honor, int costlevel, int rcostlevel,
            final int rocketExpire, int mystery, int sort, int supergift, String svgaurl) {
        System.currentTimeMillis();
        eventView.updateTimer(historyBeanNum);
        RoomUserInfo roomUserInfo = eventView.findUserInfo(fromAccount);
        if (roomUserInfo != null) {
            eventView.setUserMuted(roomUserInfo, false);
            roomUserInfo.setScore(score);
            roomUserInfo.setSort(sort);
            eventView.updateUserInfo(roomUserInfo, true);
        } else {
            RoomUserInfo sender = new RoomUserInfo();
            sender.setNickname(nickname);
            sender.setUid(uid);
            sender.setScore(score);
            sender.setSort(sort);
            sender.setAppface(appface);
            eventView.updateUserInfo(sender, true);
        }
        eventView.showRoomIntro(MessageType.Gift, uid, nickname, appface, level, costlevel, rcostlevel, sex,
                "送出" + giftName + " ×" + giftNum, giftId, giftNum, repeatNum, giftName, winCoin, show, honor,
                mystery, supergift, svgaurl);
        if (box != null && box.getBoxTime() > 0 && !TextUtils.isEmpty(box.getHashSign())) {
            LogUtil2.getInstance().debug("onReceiveGiftMessage:addRoomBox");
            eventView.showRoomBox(box);
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (rocketExpire > 0) {
                    eventView.setAudienceCount(rocketExpire);
                }
            }
        });
    }

    /**
     * Reason 13003 shows the kicked dialog, while 404 and any other reason go to
     * handleErrorMessage with distinct texts. Then type 2 rooms start playback, type 1 rooms
     * release the floating window, and a NIM login failure is reported when the client is not
     * logged in.
     */
    @Override
    public void onChatRoomError(final int reason) {
        if (reason == 13003) {
            showKickedDialog("您被管理员踢出了直播间");
        } else if (reason == 404) {
            handleErrorMessage("聊天室不存在");
        } else {
            handleErrorMessage("聊天室异常");
        }
        if (roomType == 2) {
            startPlayback();
        } else if (roomType == 1) {
            FloatWindowManager.getInstance().release();
        }

        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            LoginManager.getInstance().reportNeteaseFail();
        }
    }

    /**
     * Only blacklisting and an invalid room are handled. An invalid room shows an error only in
     * type 1 rooms, and other kick reasons do nothing here.
     */
    @Override
    public void onChatRoomKickOut(ChatRoomKickOutEvent kickOutEvent) {
        if (kickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
            showKickedDialog("您被管理员踢出了直播间");
        } else if (kickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
            if (roomType == 1) {
                handleErrorMessage("聊天室无效");
            }
        }
    }

    /**
     * Subclass shows the given text. It is used for error reason 13003 and for blacklist kicks.
     */
    protected abstract void showKickedDialog(String text);

    @Override
    public void onChatRoomReconnect() {
    }

    /**
     * Keeps chatLoggedIn in step with the chat room status: only LOGINED sets it true, and
     * CONNECTING, LOGINING, UNLOGIN, NET_BROKEN and KICKOUT set it false. Any other status leaves
     * it unchanged.
     */
    @Override
    public void onChatRoomStatusChanged(ChatRoomStatusChangeData statusChangeData) {
        StatusCode status = statusChangeData.status;
        if (status == StatusCode.CONNECTING) {
            chatLoggedIn = false;
        } else if (status == StatusCode.LOGINING) {
            chatLoggedIn = false;
        } else if (status == StatusCode.LOGINED) {
            chatLoggedIn = true;
        } else if (status == StatusCode.UNLOGIN) {
            chatLoggedIn = false;
            // On UNLOGIN the SDK's enter error code for the current chat room is logged, and it is
            // shown as a toast unless it is 415.
            int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(RoomState.getInstance().getChatRoomId());
            LogUtil2.getInstance().debug("chat room enter error code:" + errorCode);
            if (errorCode != 415) {
                CommonUtil.showToast(this, "未登录,code=" + errorCode);
            }
        } else if (status == StatusCode.NET_BROKEN) {
            chatLoggedIn = false;
            CommonUtil.showToast(this, getString(R.string.net_broken));
        } else if (status == StatusCode.KICKOUT) {
            chatLoggedIn = false;
        }
    }

    @Override
    public void onMemberBlocked(ChatRoomMember member) {

    }

    @Override
    public void onBlackListRemoved(ChatRoomMember member) {

    }

    /**
     * The id list is always stored, but only type 1 rooms react. The toast fires only on a change:
     * gaining the role while room type is not 1, or losing it while room type is 1. Repeated
     * updates with the same list stay silent.
     */
    @Override
    public void onAdminListUpdated(final List<String> adminIds) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                RoomState.getInstance().setBlockedWords(adminIds);
                if (roomType == 1) {
                    if (RoomState.getInstance().isBlocked("" + DeviceInfo.getInstance().getUid())) {
                        if (RoomState.getInstance().getRoomType() != 1) {
                            RoomState.getInstance().setRoomType(1);
                            eventView.setLoading(true);
                            CommonUtil.showToast(RoomBaseActivity.this, "你已被设为管理员");
                        }
                    } else {
                        if (RoomState.getInstance().getRoomType() == 1) {
                            CommonUtil.showToast(RoomBaseActivity.this, "你已被解除管理员");
                        }
                        RoomState.getInstance().setRoomType(0);
                        eventView.setLoading(false);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveBlackListAdd(ChatRoomMember member) {
        LogUtil2.getInstance().info("onReceiveBlackListAdd-->nick:" + member.getNick() + ", uid:" + member.getAccount());
    }

    @Override
    public void onWheelSurfBao(ChatRoomUserInfoResponse.WheelSurfBao bao){

    }

    @Override
    public void onWheelSurfAward(String text) {
        if (eventView != null) {
            eventView.addSystemMessage(MessageType.WheelSurfAward, "", "", text);
        }
    }

    @Override
    public int getLiveState(){
        return roomType;
    }

    /**
     * Messages without a nickname are dropped. Type 0 becomes a Normal line and any other type a
     * Danmu line carrying super_dan. Both pass the anchor face from RoomState as the avatar
     * argument.
     */
    @Override
    public void onReceiveTextMessage(final String fromUid, final String message, final int type, final String nickName, final int sex,
                                     final int level, final RoomHonor honor, final int car, final int effect, final int mystery, final int super_dan) {
        LogUtil2.getInstance().info("onReceiveTextMessage-->content:" + message + ", type:" + type+",message.getFromAccount():"+fromUid);
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                if (type == 0) {
                    eventView.addChatMessage(MessageType.Normal, fromUid, nickName, RoomState.getInstance().getAnchorFace(),
                            level, car, effect, sex, message, honor,  mystery, 0);
                } else {
                    eventView.addChatMessage(MessageType.Danmu, fromUid, nickName, RoomState.getInstance().getAnchorFace(),
                            level, car, effect, sex, message, honor, mystery, super_dan);
                }
            }
        });
    }

    /**
     * In type 1 rooms this adds a Master system line and tells the player fragment that the anchor
     * entered, so playerFragment must be set. onMasterMessage does the same without the player
     * call.
     */
    @Override
    public void onReceiveMasterInCome(final String anchorId, final String message) {
        Log.e("RoomBaseActivity", "onReceiveMasterInCome");
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomType == 1) {
                    //主播入场
                    eventView.addSystemMessage(MessageType.Master, anchorId, getString(R.string.room_system_title), message);
                    playerFragment.onAnchorEnter();
                }
            }
        });
    }

    @Override
    public void onMasterMessage(final String anchorId, final String message) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomType == 1) {
                    //主播入场
                    eventView.addSystemMessage(MessageType.Master, anchorId, getString(R.string.room_system_title), message);
                }
            }
        });
    }

    /**
     * Hands the error straight to the onAlertDismissed hook on the UI thread. No dialog is shown
     * here.
     */
    @Override
    public void onMessageAlert(final String error) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                onAlertDismissed(error);
            }
        });
    }

    /**
     * Each call builds a new CommonDialog. Both buttons dismiss it and then run the given
     * listener, so okClick and cancelClick must be non-null.
     */
    @Override
    public void showDialog(boolean cancelable, String mesage, String ok, View.OnClickListener okClick, String cancel, View.OnClickListener cancelClick) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(mesage);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setPositiveButton(ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                okClick.onClick(v);
            }
        });
        dialog.setNegativeButton(cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelClick.onClick(v);
            }
        });
        dialog.show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startPlayback() {
        doStartPlayback();
    }

    @Override
    public void onRedBag(final RedBagMsg redBagMsg) {

    }

    @Override
    public void onDayGirlGod(final List<String> tops) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                eventView.showDayGirlGod(tops);
            }
        });
    }

    @Override
    public void onLianMaiListUpdated(LianMaiListResponse.LianMaiListData data) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                clearRoomScreen();
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing after destruction. Any previous alert is dismissed
     * and replaced by a non-cancelable one, whose single button closes it and calls
     * onAlertDismissed with null.
     */
    @Override
    public void showTitle(final String title) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                alertDialog = null;
                alertDialog = new CommonDialog(RoomBaseActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage(title);
                alertDialog.setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        onAlertDismissed(null);
                    }
                });
                // show is wrapped so that a failure to show, such as a window token that is no
                // longer valid, is logged instead of crashing.
                try {
                    alertDialog.show();
                } catch (Exception e) {
                    LogUtil2.getInstance().error(e);
                }

            }
        });
    }

    @Override
    public void showErrorTip(int errorCode, String message) {
        sendChatMessage(errorCode, message);
    }

    /**
     * errorCode 0 sends the text as a chat message and 1 as a barrage, both to the chat room id
     * from RoomState. Any other value sends nothing.
     */
    private void sendChatMessage(int errorCode, String message) {
        LogUtil2.getInstance().error("chatMsgTcp");
        if (errorCode == 0) {
            sendChatMsg(RoomState.getInstance().getChatRoomId(), message);
        } else if (errorCode == 1) {
            sendBarrage(RoomState.getInstance().getChatRoomId(), message);
        }
    }

    /**
     * Drops the runnable once onDestroy has nulled the handler, so late callbacks posted through
     * here never reach the views after destruction.
     */
    protected void postToHandler(Runnable runnable) {
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }

    /**
     * Every result is passed to Tencent's SDK with the share dialog as the listener. Request 10100
     * with result 10103, 10104 or 11103 is also passed to handleResultData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog);
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, shareDialog);
        }
    }

    /**
     * The layout is set before setupViews, and roomType is read (default 1) before setupViews and
     * before the NIM message observer is registered. The screen is kept on while the activity is
     * visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;
        setContentView(getLayoutId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        roomType = getIntent().getIntExtra("room_type", 1);
        setupViews();
        observeMessages(true);
        stopped = false;
    }

    /**
     * Marks the activity destroyed and stops NIM message observation. It then clears queued
     * runnables and nulls the handler, so postToHandler ignores later posts.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        observeMessages(false);
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Clears stopped so invites show again, and reapplies the chat-disabled state when
     * RoomFlags.defaultEnabled is false and a view is bound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        if (!RoomFlags.defaultEnabled){
            if (eventView!=null){
                eventView.setChatEnabled(false);
            }
        }
    }

    /**
     * While stopped is set, showInviteDialog ignores incoming invites.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Receives NIM messages while the activity lives and acts only on custom system tips from
     * session "911". The tips type then selects the reaction: 208 and 209 invites, 217 notice, 223
     * link-mic request, 225 and 224 link-mic answers, 226 cancel, and 201 coin and gold update.
     * Other types are ignored.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (IMMessage message : messages) {
                if (message.getSessionId() != null && message.getSessionId().equals("911")
                        && CustomMessageType.typeOf(message) == CustomMessageType.custom_system_tips) {
                    CustomMsgAttachment attachment = (CustomMsgAttachment) message.getAttachment();
                    LogUtil2.getInstance().error("attachment.getTipsType():" + attachment.getTipsType());
                    if (attachment.getTipsType() == 208 || attachment.getTipsType() == 209) {
                        showInviteDialog(attachment);
                    }else if(attachment.getTipsType() == 217){
                        //房间公告
                        showNoticeDialog(attachment.getNoticeUrl(), attachment.getContent(),attachment.getDesc());
                    }else if(attachment.getTipsType() == 223){
                        //收到连麦申请
                        if(roomType == 2){
                            // Type 2 rooms get a confirm dialog for each request. Agreeing or
                            // refusing dismisses it and posts the answer for the applicant uid
                            // through respondLinkMic.
                            LianMaiConfirmDialog confirmDialog = new LianMaiConfirmDialog(RoomBaseActivity.this);
                            confirmDialog.setData(attachment.getAppface(), attachment.getNickname(), attachment.getLevel(), attachment.getSubtitle(), "申请和你语音连麦", "同意", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    respondLinkMic(true, attachment.getApplyUid());
                                }
                            }, "拒绝", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    respondLinkMic(false, attachment.getApplyUid());
                                }
                            });
                            confirmDialog.show();
                        }
                    }else if(attachment.getTipsType() == 225){
                        // An accepted request in a type 1 room shows the accept dialog, starts
                        // link-mic playback with the notice's url when a player fragment exists,
                        // and tells the event view.
                        if(roomType == 1){
                            //连麦同意
                            new LianMaiDialog(RoomBaseActivity.this, LianMaiDialogType.Accept).show();
                            if(playerFragment != null){
                                playerFragment.startLianMai(attachment.getLianMaiUrl());
                            }
                            if(eventView != null){
                                eventView.onLianMaiResult();
                            }
                        }
                    }else if(attachment.getTipsType() == 224){
                        // A refusal in a type 1 room shows the refuse dialog and tells the event
                        // view, but starts no playback.
                        if(roomType == 1){
                            //连麦拒绝
                            new LianMaiDialog(RoomBaseActivity.this, LianMaiDialogType.Refuse).show();
                            if(eventView != null){
                                eventView.onLianMaiResult();
                            }
                        }
                    }else if(attachment.getTipsType() == 226){
                        //连麦取消
                        if(roomType == 1){
                            // A cancel in a type 1 room toasts the notice's tips text and calls
                            // hideLoading.
                            CommonUtil.showToast(RoomBaseActivity.this, attachment.getTips());
                            hideLoading();
                        }
                    }else if (attachment.getTipsType() == 201) {
                        // The gender is written back only when it differs from the stored
                        // getSex() value.
                        if (DeviceInfo.getInstance().getSex() != attachment.getSex())
                            LoginManager.getInstance().setGender(attachment.getSex());
                        // Coin and gold go into RoomState, the stored user's score takes the gold
                        // value, and the seat state is refreshed with zero counts and useCount
                        // false.
                        RoomState.getInstance().setCoin(attachment.getCoin());
                        RoomState.getInstance().setGold(attachment.getGold());
                        RoomUserInfo userInfo = RoomState.getInstance().getUserInfo();
                        if (userInfo != null) {
                            RoomState.getInstance().getUserInfo().setScore(attachment.getGold());
                        }
                        if (eventView != null) {
                            eventView.updateSeatState(attachment.getCoin(), attachment.getGold(), 0, 0, false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Registers or unregisters messageObserver with NIM. onCreate and onDestroy call it as a pair.
     */
    private void observeMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
    }

    /**
     * Adds or removes this activity as a ChatRoomManager listener. enterRoom adds it, and
     * showLoading and exitChatRoom remove it.
     */
    protected void registerObservers(boolean register) {
        ChatRoomManager.getInstance().registerListener(this, register);
    }

    /**
     * The listener is removed before the exit call to ChatRoomManager.
     */
    protected void exitChatRoom() {
        registerObservers(false);
        ChatRoomManager.getInstance().exitRoom();
    }
}
