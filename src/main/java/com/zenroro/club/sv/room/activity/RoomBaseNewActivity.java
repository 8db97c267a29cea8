/*
 * Base screen for a live or voice chat room: it receives room events through
 * ChatRoomManager.ChatRoomListener and drives a RoomEventView, which attachView supplies. Outgoing
 * chat, barrage, gift and like actions are sent as HTTP posts, and their success handlers update
 * RoomState and the view. Most listener callbacks are re-posted through a Handler created with the
 * activity, so view work runs on the main thread; once onDestroy nulls that Handler, later posts
 * are dropped. roomType selects behaviour throughout, and values 1 and 2 take separate branches.
 * Subclasses supply the layout, intent parsing, views, bindData, toasts, banning and room
 * teardown, and onCreate calls getLayoutId, readIntent and initViews2 in that order.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.manager.share.ShareDialog;
import com.zenroro.club.sv.manager.share.ShareManager;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.message.dialog.RoomInviteDialog;
import com.zenroro.club.sv.room.bean.MarqueeMessage;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.fragment.RoomMainFragment;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingWindowView;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.LiveRoomView;
import com.zenroro.club.sv.room.view.NoMoneyDialog;
import com.zenroro.club.sv.room.view.NoticeDialog;
import com.zenroro.club.sv.room.view.RoomBottomDialog;
import com.zenroro.club.sv.room.view.RoomEventView;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialogType;
import com.zenroro.club.sv.room.view.marquee.MarqueeSendGiftLayout;
import com.zenroro.club.sv.room.view.marquee.MarqueeSystemFrameLayout;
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
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract room activity that is both the LiveRoomView callback target and the chat-room listener.
 * A subclass must provide a layout containing the two marquee views looked up in onCreate, because
 * onCreate casts and uses them right after initViews2. Behaviour that differs between room kinds
 * is chosen by roomType, with empty hook methods (onShareFail, onLianMaiReply, onLianMaiStart,
 * showToastOnRedirect, onRoomRedirectRequest) for subclasses to override.
 */
public abstract class RoomBaseNewActivity extends BaseActivity implements LiveRoomView, ChatRoomManager.ChatRoomListener {

    /**
     * Read by nearly every callback to pick a branch. Value 1 and value 2 each have dedicated
     * handling, and any other value falls into the generic else-branches, for example in
     * refreshSelfInfo and onOnlineList.
     */
    protected int roomType;
    /**
     * Assigned only in attachView. Callbacks that call it without a null check depend on
     * attachView having run before those events arrive.
     */
    protected RoomEventView roomMainView;
    /**
     * Tracks the chat-room link from onStatusChanged: only LOGINED sets it true. isChatConnected
     * ORs it with the manager's own entered flag.
     */
    protected boolean connected;
    /**
     * Decides how a touch in roomType 1 is sent. true means the HTTP like request is used; false
     * means a custom chat-room message carrying realLike 0 is sent instead. It comes from likeFlag
     * in onSelfInfoResponse and is cleared when a like response reports realLike 0.
     */
    protected boolean liked;
    /**
     * Count shown through setMicState. Online-list responses overwrite it, member updates and
     * exits move it by one, and onSelfInfoResponse sets it to 1 for roomType 2.
     */
    protected int onlineCount;
    /**
     * Rebuilt from scratch for every -21 gift result, after any dialog still on screen is
     * dismissed, so at most one is tracked at a time.
     */
    private CommonDialog royalDialog;
    /**
     * Replaced on each showError call; the previous dialog is dismissed first so only the newest
     * error stays on screen.
     */
    private CommonDialog errorDialog;
    /**
     * Created lazily in onShareRequest. shareRoom calls it without a check, so sharing has to go
     * through onShareRequest first.
     */
    private ShareDialog shareHelper;
    /**
     * Cached share configuration. Once set, later requestShare calls skip the network and share
     * directly.
     */
    private RoomShareResponse.RoomShare shareInfo;
    /**
     * Cached by getWindowManager on first use; later calls ignore the context they are given.
     */
    private WindowManager windowManager;
    /**
     * A single dialog reused for both invite kinds; each invite rewrites its content.
     */
    private RoomInviteDialog inviteDialog;
    private NoMoneyDialog tipsDialog;
    private NoticeDialog noticeDialog;
    /**
     * Set in onStop and cleared in onCreate and onRestart.
     */
    protected boolean stopped;
    /**
     * Queue view for system-style marquees fed by showMarquee; looked up in onCreate and released
     * in onDestroy.
     */
    private MarqueeSystemFrameLayout marqueeSystemLayout;
    /**
     * Queue view for gift marquees fed by showRichMarquee; clicking it can redirect to the room
     * the current message carries.
     */
    private MarqueeSendGiftLayout marqueeGiftLayout;
    /**
     * Guards the gift-marquee click so only one redirect request goes out. This class only sets it
     * to true; until something clears it, further marquee clicks do nothing.
     */
    protected boolean switching;

    /**
     * Listener for incoming IM messages, registered in onCreate and removed in onDestroy. Only
     * messages with session id "911" and type custom_system_tips are handled. The attachment type
     * picks one branch, and every branch ends in continue, so a message triggers at most one
     * action.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {

        @Override
        public void onEvent(List<IMMessage> imMessageList) {
            if (imMessageList != null && !imMessageList.isEmpty()) {
                for (IMMessage message : imMessageList) {
                    // Equality is tested on the literal, so messages with a null session id are
                    // skipped rather than throwing.
                    if (message.getSessionId() != null && message.getSessionId().equals("911")) {
                        com.zenroro.club.sv.message.model.MessageType messageType = com.zenroro.club.sv.message.model.MessageType.typeOf(message);

                        if (messageType == com.zenroro.club.sv.message.model.MessageType.custom_system_tips) {
                            // The cast assumes custom_system_tips messages always carry a
                            // CustomMsgAttachment; any other attachment class would throw here.
                            final CustomMsgAttachment attachment = (CustomMsgAttachment) message.getAttachment();
                            // Both types go to showInviteDialog, which splits them again and
                            // checks the user's sex for each.
                            if (attachment.getType() == 208 || attachment.getType() == 209) {
                                showInviteDialog(attachment);
                                continue;
                            }

                            // Type 201 syncs account state: gender is pushed to LoginManager only
                            // when it differs from the device copy, coin and gold go into
                            // RoomState, and gold also becomes the user's score. The view gets the
                            // new balances with count 0, id 0 and fromBag false.
                            if (attachment.getType() == 201) {
                                if (DeviceInfo.getInstance().getSex() != attachment.getSex()) {
                                    LoginManager.getInstance().setGender(attachment.getSex());
                                }
                                RoomState.getInstance().setCoin(attachment.getCoin());
                                RoomState.getInstance().setGold(attachment.getGold());
                                if (RoomState.getInstance().getUserInfo() != null) {
                                    RoomState.getInstance().getUserInfo().setScore(attachment.getGold());
                                }
                                if (roomMainView != null) {
                                    roomMainView.updateBalances(attachment.getCoin(), attachment.getGold(), 0, 0, false);
                                }
                                continue;
                            }

                            // Type 217 shows a notice built from the attachment's title, content
                            // and target.
                            if (attachment.getType() == 217) {
                                showNoticeDialog(attachment.getTitle(), attachment.getContent(), attachment.getTarget());
                                continue;
                            }

                            // Type 223 applies only in roomType 2. Each button dismisses the
                            // dialog and then passes its agree flag and the attachment's apply id
                            // to onLianMaiReply. That hook is empty here, so the reply has no
                            // effect unless a subclass overrides it.
                            if (attachment.getType() == 223) {
                                if (roomType == 2) {
                                    final LianMaiConfirmDialog confirmDialog = new LianMaiConfirmDialog(getActivity());
                                    confirmDialog.setData(attachment.getAppface(), attachment.getNickname(), attachment.getLevel(), attachment.getDescription(), "申请和你语音连麦", "同意", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmDialog.dismiss();
                                            onLianMaiReply(true, attachment.getApplyId());
                                        }
                                    }, "拒绝", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmDialog.dismiss();
                                            onLianMaiReply(false, attachment.getApplyId());
                                        }
                                    });
                                    confirmDialog.show();
                                }
                                continue;
                            }

                            // Type 225 hands the attachment's LianMai info to the onLianMaiStart
                            // hook, in roomType 1 only.
                            if (attachment.getType() == 225) {
                                if (roomType == 1) {
                                    onLianMaiStart(attachment.getLianMaiInfo());
                                }
                                continue;
                            }

                            // Type 224 applies in roomType 1: a Refuse-type LianMaiDialog is shown
                            // and the event layer is hidden when a view is attached.
                            if (attachment.getType() == 224) {
                                if (roomType == 1) {
                                    new LianMaiDialog(getActivity(), LianMaiDialogType.Refuse).show();
                                    if (roomMainView != null) {
                                        roomMainView.hideEventLayer();
                                    }
                                }
                                continue;
                            }

                            // Type 226 applies in roomType 1: the server's text is toasted and
                            // stopLianmai runs, which is empty here and can be overridden.
                            if (attachment.getType() == 226) {
                                if (roomType == 1) {
                                    CommonUtil.showToastWithAppContext(attachment.getMsg());
                                    stopLianmai();
                                }
                                continue;
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Created during construction, so it posts to the main thread. onDestroy clears it and sets it
     * to null, and runOnMainThreadWith then discards new work.
     */
    private Handler handler = new Handler();

    /**
     * Invites are dropped while the screen is stopped. Type 208 is shown only when the device sex
     * is 1, and type 209 only when it is 2 and a chat group is present. If the dialog is already
     * open, only its content is replaced, so a second invite overwrites the first instead of
     * stacking.
     */
    private void showInviteDialog(CustomMsgAttachment attachment) {
        if (stopped) {
            return;
        }
        if (attachment.getType() == 208) {
            if (DeviceInfo.getInstance().getSex() != 1) {
                return;
            }
            if (inviteDialog == null) {
                inviteDialog = new RoomInviteDialog(getActivity());
                inviteDialog.setCancelable(true);
                inviteDialog.setCanceledOnTouchOutside(true);
            }
            inviteDialog.setGroupInvite(attachment.getInviter(), attachment.getGroupName(), attachment.getGroupIcon(), attachment.getTarget());
            if (!inviteDialog.isShowing()) {
                inviteDialog.show();
            }
        } else if (attachment.getType() == 209) {
            if (DeviceInfo.getInstance().getSex() != 2) {
                return;
            }
            if (attachment.getChatGroup() == null) {
                return;
            }
            if (inviteDialog == null) {
                inviteDialog = new RoomInviteDialog(getActivity());
                inviteDialog.setCancelable(true);
                inviteDialog.setCanceledOnTouchOutside(true);
            }
            inviteDialog.setChatGroupInvite(attachment.getInviter(), attachment.getChatGroup(), attachment.getTarget());
            if (!inviteDialog.isShowing()) {
                inviteDialog.show();
            }
        }
    }

    /**
     * A notice already on screen is dismissed before the new text is set and shown again, so each
     * notice is displayed as a fresh dialog.
     */
    private void showNoticeDialog(String tag1,String content,String tag2) {
        if(noticeDialog == null) {
            noticeDialog = new NoticeDialog(getActivity());
        }
        if(noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        noticeDialog.setNotice(tag1, content, tag2);
        noticeDialog.show();
    }

    /**
     * Reached when a gift or chat request returns result -5.
     */
    private void openRecharge() {
        startActivity(new Intent(this, RechargeDialogActivity.class));
    }

    /**
     * Runs on the UI thread and only in roomType 1. When liked is true the like goes through
     * sendLikeRequest; otherwise a custom chat-room message with an empty JSON attachment is sent,
     * carrying the remote extension {type: 1, realLike: 0}.
     */
    private void sendThumbsUp(final String roomId) {
        LogUtil2.getInstance().info("thumbsupTcp");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (roomType == 1) {
                    if (liked) {
                        sendLikeRequest(roomId, RoomState.getInstance().getChatRoomId());
                    } else {
                        MsgAttachment attachment = new MsgAttachment() {
                            @Override
                            public String toJson(boolean b) {
                                return "";
                            }
                        };
                        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(RoomState.getInstance().getChatRoomId(), attachment);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", 1);
                        map.put("realLike", 0);
                        message.setRemoteExtension(map);
                        NIMClient.getService(ChatRoomService.class).sendMessage(message, true);
                    }
                }
            }
        });
    }

    /**
     * Requires cached shareInfo; without it the failure hook runs. The URL and the ShareCfg icon,
     * content, title and image are copied into a ShareBean. ShareManager's status is set to Room
     * before sharing, and shareHelper then shares with the chosen share type.
     */
    private void shareRoom(int shareType) {
        if (shareInfo == null) {
            onShareFail();
            return;
        }
        ShareBean shareBean = new ShareBean();
        ShareManager.setShareStatus(ShareManager.ShareStatus.Room);
        shareBean.setTargetUrl(shareInfo.getShareUrl());
        shareBean.setImageIconURL(shareInfo.getShareCfg().getIcon());
        shareBean.setShareContent(shareInfo.getShareCfg().getContent());
        shareBean.setShareTitle(shareInfo.getShareCfg().getTitle());
        shareBean.setImg(shareInfo.getShareCfg().getImg());
        shareHelper.share(shareBean, shareType);
    }

    /**
     * Empty hook. It runs when no share info is available, when the share request fails or returns
     * no usable data, and when ShareDialog reports a failure.
     */
    protected void onShareFail() {

    }

    /**
     * Copies uid, avatar, nickname, score, sort and mystery into a new RoomUserInfo; no other
     * response fields are carried over.
     */
    private RoomUserInfo toRoomUserInfo(ChatRoomUserInfoResponse.ChatRoomUserInfo userInfo) {
        RoomUserInfo info = new RoomUserInfo();
        info.setUid(userInfo.getUid());
        String appface = userInfo.getAppface();
        String nickname = userInfo.getNickname();
        int score = userInfo.getScore();
        int sort = userInfo.getSort();
        int mystery = userInfo.getMystery();
        info.setAppface(appface);
        info.setNickname(nickname);
        info.setScore(score);
        info.setSort(sort);
        info.setMystery(mystery);
        return info;
    }

    /**
     * Merges the stored self entry into the displayed user list. In roomType 2, a listed self
     * entry is passed to setUserMuted(false) and onlineCount drops by one. In other rooms, a
     * listed entry is replaced only when the local score is higher, and a missing one is added.
     * Called from enterRoom and after loadOnlineList.
     */
    private void refreshSelfInfo() {
        RoomUserInfo self = RoomState.getInstance().getUserInfo();
        if (roomType == 2) {
            RoomUserInfo info = this.roomMainView.findUserInfo(self.getUid());
            if (info != null) {
                roomMainView.setUserMuted(info, false);
                onlineCount--;
                roomMainView.setMicState(onlineCount);
            }
        } else {
            if (self != null) {
                RoomUserInfo info = this.roomMainView.findUserInfo(self.getUid());
                if (info != null) {
                    if (self.getScore() > info.getScore()) {
                        roomMainView.setUserMuted(info, false);
                        roomMainView.updateUserInfo(self, true);
                    }
                } else {
                    roomMainView.updateUserInfo(self, true);
                }
            }
        }
    }

    /**
     * Forwards to onChatRoomEntered, which has an empty body, so entering the room triggers
     * nothing further here.
     */
    @Override
    public void onEnterResult(EnterChatRoomResultData enterChatRoomResultData) {
        onChatRoomEntered();
    }

    private void onChatRoomEntered() {
    }

    /**
     * Called from attachView once roomMainView has been set.
     */
    protected abstract void bindData();

    @Override
    public boolean isLiving() {
        return false;
    }

    @Override
    public boolean isChatConnected() {
        return this.connected || ChatRoomManager.getInstance().isEntered();
    }

    /**
     * Type 0 sends a normal chat message and type 1 sends a barrage; any other type is ignored.
     * Both use the chat room id currently stored in RoomState.
     */
    private void sendChatMessage(final int type, final String msg) {
        LogUtil2.getInstance().error("chatMsgTcp");
        if (type == 0) {// text message
            sendChatRequest(RoomState.getInstance().getChatRoomId(), msg);
        } else if (type == 1) {// barrage danmu
            sendBarrage(RoomState.getInstance().getChatRoomId(), msg);
        }
    }

    /**
     * The user's uid followed by the time in milliseconds: 1000 and 5000 give
     * "10005000". Two calls in the same millisecond give the same id.
     */
    private String generateMsgId() {
        return "" + DeviceInfo.getInstance().getUid() + System.currentTimeMillis();
    }

    /**
     * Runs in onCreate after readIntent and before the marquee views are looked up, so it can rely
     * on the parsed intent data.
     */
    protected abstract void initViews2();

    /**
     * A non-null obj replaces the cache. If nothing is cached, /live/share/get is posted with the
     * room id under a loading dialog. Only result 1 with both data and ShareCfg present is cached
     * and shared; every other outcome calls onShareFail, and a network failure also shows a toast.
     */
    private void requestShare(final int shareType, RoomShareResponse.RoomShare obj) {
        if (obj != null) {
            shareInfo = obj;
        }
        if (shareInfo == null) {
            final LoadingDialog loadingDialog = LoadingDialogs.create(RoomBaseNewActivity.this, "分享中...", true);
            HashMap<String, String> loginParams = CommonUtil.getLoginParams();
            loginParams.put("roomid", RoomState.getInstance().getRoomId());
            HttpRequestHelper.postWithLoading(loadingDialog, ServerConfig.getUrl("/live/share/get"), new RequestParams(loginParams), new JsonResponseHandler(RoomShareResponse.class) {

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    loadingDialog.dismiss();
                    if (response.getResult() == 1) {
                        RoomShareResponse shareResp = (RoomShareResponse) response;
                        if (shareResp.getData() != null && shareResp.getData().getShareCfg() != null) {
                            shareInfo = shareResp.getData();
                            shareRoom(shareType);
                            return;
                        }
                    }
                    onShareFail();
                }

                @Override
                public void onFailure(Throwable error) {
                    loadingDialog.dismiss();
                    onShareFail();
                    CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
                }
            });
        } else {
            shareRoom(shareType);
        }
    }

    /**
     * Lazily cached. The first context passed in supplies the service, and enterFloatWindow passes
     * the application context.
     */
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    /**
     * Receives the seat id forwarded by onLianMaiSeat.
     */
    protected abstract void onSeatUpdate(Integer integer);

    /**
     * Looks up the fragment by the tag "roomMainFragment"; if it is not attached, the warning is
     * dropped.
     */
    @Override
    public void notifyFragment(int type) {
        RoomMainFragment fragment = (RoomMainFragment) getSupportFragmentManager().findFragmentByTag("roomMainFragment");
        if (fragment != null) {
            fragment.showNetWarning(type);
        }
    }

    @Override
    public void showFollowUpdate() {
        roomMainView.updateRank(1);
    }

    /**
     * Logs, then posts the gift for the current chat room. The argument order matches
     * sendGiftRequest, so giftNum becomes that method's giftId and number becomes its giftNum.
     */
    private void sendGift(String tuid, int giftNum, int number, String msgExtra, boolean fromBag) {
        LogUtil2.getInstance().info("giftTcp");
        sendGiftRequest(RoomState.getInstance().getChatRoomId(), tuid, giftNum, number, msgExtra, fromBag);
    }

    /**
     * Routes into sendChatMessage, so type and msg act as the chat type (0 or 1) and the text to
     * send.
     */
    @Override
    public void showErrorTip(int type, String msg) {
        sendChatMessage(type, msg);
    }

    /**
     * The long target uid becomes a string; for example uid 42, giftNum 7 and number 3 post tuid
     * "42", giftId "7" and giftNum "3".
     */
    @Override
    public void onSendGift(int giftNum, long tuid, int number, String msgExtra, boolean fromBag) {
        sendGift(String.valueOf(tuid), giftNum, number, msgExtra, fromBag);
    }

    /**
     * bindData runs only after roomMainView is set, so subclasses can use the view there.
     */
    @Override
    public void attachView(RoomEventView view) {
        this.roomMainView = view;
        bindData();
    }

    /**
     * Touches count as likes only in roomType 1; the current room id goes to sendThumbsUp.
     */
    @Override
    public void onRoomTouched() {
        if (roomType == 1) {
            sendThumbsUp(RoomState.getInstance().getRoomId());
        }
    }

    /**
     * The list data is not used; the view is told to refresh its LianMai display on the main
     * thread.
     */
    @Override
    public void onLianMaiList(LianMaiListResponse.LianMaiListData listData) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                refreshLianMai();
            }
        });
    }

    public void refreshLianMai() {
        if (roomMainView != null) {
            roomMainView.updateLianMai();
        }
    }

    @Override
    public void onMemberMute(ChatRoomMember member) {
    }

    @Override
    public void onMemberKick(ChatRoomMember member) {
    }

    /**
     * Reports the floating-window manager's mute flag, which toggleMediaOutput flips.
     */
    @Override
    public boolean getMenuState() {
        return FloatWindowManager.getInstance().isMuted();
    }

    /**
     * Posted to the main thread and skipped when the activity is finishing. The dialog cannot be
     * cancelled, so the only way out is its button, which also calls showToastOnRedirect with
     * null. If show throws, the exception is logged and nothing else happens.
     */
    @Override
    public void showError(final String error) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing()) {
                    return;
                }
                if (errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                }
                errorDialog = null;
                errorDialog = new CommonDialog(getActivity());
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setMessage(error);
                errorDialog.setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        showToastOnRedirect(null);
                    }
                });
                try {
                    errorDialog.show();
                } catch (Exception e) {
                    LogUtil2.getInstance().error(e);
                }
            }
        });
    }

    /**
     * Builds a RoomBottomDialog for the current chat room, pinned to the bottom of the screen,
     * that closes on back or outside touch.
     */
    @Override
    public void showRoomSetting(boolean isRobot, boolean isGod, boolean noRobot, String roomId, int mode) {
        Dialog dialog = new RoomBottomDialog(this, RoomState.getInstance().getChatRoomId(), isRobot, isGod, noRobot, roomId, mode);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The ShareDialog and its failure callback are created once per activity; later requests reuse
     * them.
     */
    @Override
    public void onShareRequest(int shareType, RoomShareResponse.RoomShare obj) {
        if (shareHelper == null) {
            shareHelper = new ShareDialog(this);
            shareHelper.setShareCallback(new ShareDialog.ShareCallback() {

                @Override
                public void onFail() {
                    onShareFail();
                }
            });
        }

        requestShare(shareType, obj);
    }

    /**
     * Captured into a final local so the posted Runnable can use it; the view update happens on
     * the main thread.
     */
    @Override
    public void showWeekStar(WeekStar weekStar) {
        final WeekStar weekStar1 = weekStar;
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.showWeekStarInfo(weekStar1);
            }
        });
    }

    /**
     * Posts a rocket update with expiry 0.
     */
    @Override
    public void refreshRocket() {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.updateRocket(0);
            }
        });
    }

    @Override
    public void onLevelUp(final RoomLevelUpTips tips) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.showLevelUpTips(tips);
            }
        });
    }

    @Override
    public void onDayGirlGod(final List<String> list) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.showDayGirlGod(list);
            }
        });
    }

    /**
     * Called for a blacklist kick-out and for enter error 13003, each time with the same text.
     */
    protected abstract void showBanned(String msg);

    /**
     * Only two reasons are handled: blacklisting calls showBanned, and an invalid room shows a
     * toast in roomType 1 only. Other reasons are ignored.
     */
    @Override
    public void onKickOut(ChatRoomKickOutEvent event) {
        if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
            showBanned("您被管理员踢出了直播间");
        } else if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
            if (roomType == 1) {
                showToast("聊天室无效");
            }
        }
    }

    /**
     * Nothing happens unless both the info and its top list are present. Outside roomType 2, if
     * the local self entry scores higher than the server's copy, the server entry is removed and
     * the local one is appended at the end. The break right after that edit is what keeps the
     * for-each loop from touching the modified list. The list then goes to the view with false,
     * whereas loadOnlineList passes true.
     */
    @Override
    public void onOnlineList(final RoomOnlineListResponse.RoomOnlineInfo info) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (info != null && info.getTops() != null) {
                    onlineCount = info.getOnline();
                    roomMainView.setMicState(onlineCount);
                    if (roomType != 2) {
                        RoomUserInfo self = RoomState.getInstance().getUserInfo();
                        if (self != null) {
                            List<RoomUserInfo> userInfos = info.getTops();
                            for (RoomUserInfo user : userInfos) {
                                if (user.getUid().equals(self.getUid())) {
                                    // 如果本地更新的分数更大，则把原来的删除，加入本地的
                                    if (self.getScore() > user.getScore()) {
                                        info.getTops().remove(user);
                                        info.getTops().add(self);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    roomMainView.updateUserList(info.getTops(), false);
                }
            }
        });
    }

    /**
     * Posted and skipped when no view is attached.
     */
    @Override
    public void onWheelAward(final ChatRoomUserInfoResponse.WheelSurfBao wheelSurfBao) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (roomMainView != null) {
                    roomMainView.showWheelSurf(wheelSurfBao);
                }
            }
        });
    }

    @Override
    public void onWheelSurfAward(final String content) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (roomMainView != null) {
                    roomMainView.showSystemMessage(MessageType.WheelSurfAward, "", "", content);
                }
            }
        });
    }

    /**
     * Not posted through the handler; it calls the view on whatever thread delivers the notice.
     */
    @Override
    public void onNotice(String notice) {
        if (roomMainView != null) {
            roomMainView.showNotice(notice);
        }
    }

    /**
     * Shown only in roomType 1, as a Master-type system message under the room system title.
     */
    @Override
    public void onSystemNotice(final String uid, final String content) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (roomType == 1) {
                    roomMainView.showSystemMessage(MessageType.Master, uid, getString(R.string.room_system_title), content);
                }
            }
        });
    }

    /**
     * Delegates teardown to the subclass's finishRoom.
     */
    @Override
    public void leaveRoom() {
        finishRoom();
    }

    @Override
    public void resetLiveState() {

    }

    /**
     * The room is left first. The IM failure is reported only when the IM client is not logged in.
     */
    @Override
    public void onNetError(Throwable e) {
        leaveRoom();
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            LoginManager.getInstance().reportNeteaseFail();
        }
    }

    /**
     * roomType 2 leaves the room after the message, while roomType 1 only tears down the floating
     * window. Either way, the IM failure is reported when the IM client is not logged in.
     */
    @Override
    public void onEnterError(int code) {
        // Maps the code to a message: 13003 calls showBanned, 404 shows one toast, and any other
        // code shows a generic one.
        if (code == 13003) {
            showBanned("您被管理员踢出了直播间");
        } else if (code == 404) {
            showToast("聊天室不存在");
        } else {
            showToast("聊天室异常");
        }
        // Only roomType 2 leaves the room; roomType 1 keeps the activity and destroys the floating
        // window.
        if (roomType == 2) {
            leaveRoom();
        } else if (roomType == 1) {
            FloatWindowManager.getInstance().destroy();
        }
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            LoginManager.getInstance().reportNeteaseFail();
        }
    }

    protected abstract void finishRoom();

    /**
     * Unregisters the room observers and finishes the activity, but does not call exitChatRoom;
     * release does both.
     */
    @Override
    public void exitRoom() {
        registerObservers(false);
        finish();
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Shows the reusable NoMoneyDialog unless it is already visible; sendGiftRequest calls this on
     * result -55.
     */
    @Override
    public void showFloatWindow() {
        if (tipsDialog == null) {
            tipsDialog = new NoMoneyDialog(this);
            tipsDialog.setCancelable(true);
            tipsDialog.setCanceledOnTouchOutside(true);
        }
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

    @Override
    public void onManagerNotice(String msg, String tag) {
    }

    @Override
    public void onMicState(boolean isOpen) {

    }

    /**
     * Each button dismisses the dialog before running its listener. The listeners are called
     * directly, so both must be non-null.
     */
    @Override
    public void showConfirm(boolean isCancelable, String msg, String positiveTxt, final View.OnClickListener onPsListener, String negativeTxt, final View.OnClickListener onNgListener) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setPositiveButton(positiveTxt, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onPsListener.onClick(v);
            }
        });
        dialog.setNegativeButton(negativeTxt, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onNgListener.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * The uid list is stored through setBlockedWords, and in roomType 1 the user's own uid is
     * checked with isBlocked. Example: RoomState type 0 with own uid listed sets type 1, sets
     * loading true and shows a toast. Type 1 with own uid no longer listed shows a toast and
     * resets type 0. When nothing changes, no toast is shown.
     */
    @Override
    public void onAdminsChanged(final List<String> uids) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                RoomState.getInstance().setBlockedWords(uids);
                if (roomType == 1) {
                    if (RoomState.getInstance().isBlocked("" + DeviceInfo.getInstance().getUid())) {
                        if (RoomState.getInstance().getRoomType() != 1) {
                            RoomState.getInstance().setRoomType(1);
                            roomMainView.setLoading(true);
                            CommonUtil.showToastWithAppContext("你已被设为管理员");
                        }
                    } else {
                        if (RoomState.getInstance().getRoomType() == 1) {
                            CommonUtil.showToastWithAppContext("你已被解除管理员");
                        }
                        RoomState.getInstance().setRoomType(0);
                        roomMainView.setLoading(false);
                    }
                }
            }
        });
    }

    /**
     * Only LOGINED marks the link as connected. UNLOGIN also logs the chat room's enter error
     * code, and NET_BROKEN also shows a toast. Any status not listed leaves connected unchanged.
     */
    @Override
    public void onStatusChanged(ChatRoomStatusChangeData status) {
        StatusCode code = status.status;
        if (code == StatusCode.CONNECTING) {
            connected = false;
        } else if (code == StatusCode.LOGINING) {
            connected = false;
        } else if (code == StatusCode.LOGINED) {
            connected = true;
        } else if (code == StatusCode.UNLOGIN) {
            connected = false;
            int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(RoomState.getInstance().getChatRoomId());
            LogUtil2.getInstance().debug("chat room enter error code:" + errorCode);
        } else if (code == StatusCode.NET_BROKEN) {
            connected = false;
            CommonUtil.showToastWithAppContext(getString(R.string.net_broken));
        } else if (code == StatusCode.KICKOUT) {
            connected = false;
        }
    }

    /**
     * Observers are registered before the current user's info is stored. The self uid is the
     * user's uid as a string, and the score comes from coin.
     */
    protected void enterRoom(int reason, int androidClient, int level, String headurl, String nickName, int coin, String money, ChatRoomUserInfoResponse.EffectRank richMoneyVip, RoomHonor honor, int richRank, int family, String fromWhere, int sort, int mystery) {
        LogUtil2.getInstance().info("enterRoom");
        registerObservers(true);
        RoomUserInfo info = new RoomUserInfo();
        info.setUid("" + DeviceInfo.getInstance().getUid());
        info.setNickname(nickName);
        info.setAppface(headurl);
        info.setScore(coin);
        info.setSort(sort);
        info.setMystery(mystery);
        // The entry stored here is the one refreshSelfInfo and onOnlineList compare against the
        // server list.
        RoomState.getInstance().setUserInfo(info);
        refreshSelfInfo();
    }

    /**
     * Asks the server for the user's chat-room profile and room state. On a network failure,
     * enterRoom still runs, with reason 5, the device's cached sex, avatar and nickname, and zero
     * coin, so the user still appears in the room.
     */
    protected void loadOnlineListOrSelf() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"), new RequestParams(params), new JsonResponseHandler(ChatRoomUserInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                onSelfInfoResponse(response);
            }

            @Override
            public void onFailure(Throwable error) {
                enterRoom(5, DeviceInfo.getInstance().getSex(), 0, DeviceInfo.getInstance().getAppface(),
                        DeviceInfo.getInstance().getNickname(), 0, null, null, null, 0, 0, null, 0, 0);
            }
        });
    }

    /**
     * Applies the profile response. A successful result fills RoomState and the view; a failed
     * result or missing data shows a toast and then leaves the room (roomType 2) or destroys the
     * floating window (roomType 1).
     */
    protected void onSelfInfoResponse(HttpBaseResponse response) {
        if (response.getResult() == 1) {
            ChatRoomUserInfoResponse userInfoResponse = (ChatRoomUserInfoResponse) response;
            if (userInfoResponse.getData() != null) {
                ChatRoomUserInfoResponse.ChatRoomUserInfo data = userInfoResponse.getData();
                if (DeviceInfo.getInstance().getSex() != data.getSex()) {
                    LoginManager.getInstance().setGender(data.getSex());
                }
                // In roomType 1, a room that is not live (islive 0) ends setup: a toast with null
                // text and floating-window teardown, with no enterRoom call.
                if (roomType == 1 && data.getIslive() == 0) {
                    showToast(null);
                    FloatWindowManager.getInstance().destroy();
                    return;
                }
                // likeFlag 1 leaves liked false, so sendThumbsUp will use the custom-message path;
                // any other value turns on the HTTP like path.
                liked = data.getLikeFlag() != 1;
                enterRoom(data.getBroadcast_err(), data.getSex(), data.getLevel(), data.getAppface(), data.getNickname(),
                        data.getScore(), data.getLevelBgColor(), data.getEffectRank(), data.getHonor(),
                        data.getCar(), data.getEffect(), data.getRoyal_msg(), data.getSort(), data.getMystery());
                roomMainView.setRoomNumId(data.getRoom_numid());
                roomMainView.updateBeanNum(data.getHistoryBeanNum());
                roomMainView.updateRank(data.getFollow());
                if (data.getEvent() != null) {
                    roomMainView.showEventLayout(data.getEvent());
                }
                // roomType 2 starts the count at 1. Otherwise a stream status of 0 posts its
                // content as a system message and the count is left alone; in every other case the
                // count rises by one.
                if (roomType == 2) {
                    onlineCount = 1;
                } else if (data.getStreamInfo() != null && data.getStreamInfo().getStatus() == 0) {
                    roomMainView.showSystemMessage(MessageType.Master, "", getString(R.string.room_system_title),
                            data.getStreamInfo().getContent());
                } else {
                    onlineCount++;
                }
                RoomState.getInstance().setBlockedWords(data.getAdmins());
                // Resulting RoomState type: roomType 0 gives 0; roomType 1 gives 1 when the own
                // uid is in the admin list and 0 when it is not; roomType 2 always gives 1.
                // Loading is set true exactly when the type becomes 1.
                if (roomType != 2 && (roomType != 1 || !RoomState.getInstance().isBlocked("" + DeviceInfo.getInstance().getUid()))) {
                    RoomState.getInstance().setRoomType(0);
                    roomMainView.setLoading(false);
                } else {
                    RoomState.getInstance().setRoomType(1);
                    roomMainView.setLoading(true);
                }
                // Each listed treasure box is added to the view in the order received.
                if (data.getTreasure() != null && data.getTreasure().size() > 0) {
                    for (RoomBox box : data.getTreasure()) {
                        roomMainView.addRoomBox(box);
                    }
                }
                if (data.getDayGirlGod() != null) {
                    roomMainView.showDayGirlGod(data.getDayGirlGod());
                }
                // Stores the first-pay flag in the shared RoomFlags, which onResume checks later
                // to keep the first-pay entry hidden.
                if (data.getFirstPay() > 0) {
                    RoomFlags.defaultEnabled = true;
                    roomMainView.showFirstPay(true);
                } else {
                    RoomFlags.defaultEnabled = false;
                    roomMainView.showFirstPay(false);
                }
                if (data.getRocketExpire() > 0) {
                    roomMainView.updateRocket(data.getRocketExpire());
                }
                if (data.getRedbag() != null) {
                    RedBagMsg redBagMsg = new RedBagMsg();
                    redBagMsg.setRedbaginfo(data.getRedbag());
                    roomMainView.showRedBag(redBagMsg);
                }
                if (data.getWheel_bao() != null) {
                    roomMainView.showWheelSurf(data.getWheel_bao());
                }
                // The header update is skipped while a redirect is in progress. When no effect
                // rank is present, rank 0, empty tips and background type 0 are used.
                if (!isRedirecting()) {
                    int rank = 0;
                    String tips = "";
                    int bgType = 0;
                    if (data.getEffectRank() != null) {
                        rank = data.getEffectRank().getRank();
                        tips = data.getEffectRank().getTips();
                        bgType = data.getEffectRank().getBgType();
                    }
                    roomMainView.updateRoomHeader(String.valueOf(DeviceInfo.getInstance().getUid()), data.getSex(), data.getLevel(),
                            data.getNickname(), data.getLevelBgColor(), rank, tips, bgType, data.getHonor(),
                            data.getCar(), data.getEffect(), data.getRoyal_msg());
                }
                return;
            }
        }
        showToast("获取直播间信息失败");
        if (roomType == 2) {
            leaveRoom();
        } else if (roomType == 1) {
            FloatWindowManager.getInstance().destroy();
        }
    }

    /**
     * Messages without a nickname are dropped. Type 0 is added as Normal with mystery forced to 0,
     * and any other type as Danmu with the sender's mystery. Both use the anchor's face from
     * RoomState as the avatar.
     */
    @Override
    public void onTextMessage(final String fromAccount, final String content, final int type, final String nickName, final int level, final int levelBgColor, final RoomHonor honor, final int richVipLevel, final int family, final int sort, final int mystery) {
        LogUtil2.getInstance().info("onReceiveTextMessage-->content:" + content + ", type:" + type + ",message.getFromAccount():" + fromAccount);
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                if (type == 0) {
                    roomMainView.addChatMessage(MessageType.Normal, fromAccount, nickName, RoomState.getInstance().getAnchorFace(), levelBgColor, richVipLevel, family, level, content, honor, sort, 0);
                } else {
                    roomMainView.addChatMessage(MessageType.Danmu, fromAccount, nickName, RoomState.getInstance().getAnchorFace(), levelBgColor, richVipLevel, family, level, content, honor, sort, mystery);
                }
            }
        });

    }

    /**
     * Runs on the caller's thread except for the rocket update, which is posted. The sender's list
     * entry gets the new score and sort, or a new entry is created from the message. For example,
     * giftName "Rose" with giftNum 3 produces the tip "送出Rose ×3".
     */
    @Override
    public void onGiftReceived(String fromAccount, String uidString, String nickName, String headurl, int giftId, int giftNum, int repeatNum, long receiveNum, int giftLevel, int winCoin, String giftName, int sex, int level, int showLevel, int score, RoomBox treasure, RoomHonor honor, int costLevel, int rcostLevel, final int rocketExpire, int mystery, int sort, int luckyGift, String svgaUrl) {
        roomMainView.updateBeanNum(receiveNum);
        RoomUserInfo info = roomMainView.findUserInfo(fromAccount);
        if (info != null) {
            roomMainView.setUserMuted(info, false);
            info.setScore(score);
            info.setSort(sort);
            roomMainView.updateUserInfo(info, true);
        } else {
            info = new RoomUserInfo();
            info.setNickname(nickName);
            info.setUid(uidString);
            info.setScore(score);
            info.setSort(sort);
            info.setAppface(headurl);
            roomMainView.updateUserInfo(info, true);
        }
        String tips = "送出" + giftName + " ×" + giftNum;
        roomMainView.addGiftMessage(MessageType.Gift, uidString, nickName, headurl, level, costLevel, rcostLevel, sex, tips, giftId, giftNum, repeatNum, giftName, winCoin, showLevel, honor, mystery, luckyGift, svgaUrl);
        // 有宝箱就显示
        if (treasure != null && treasure.getBoxTime() > 0 && !TextUtils.isEmpty(treasure.getHashSign())) {
            LogUtil2.getInstance().debug("onReceiveGiftMessage:addRoomBox");
            roomMainView.addRoomBox(treasure);
        }
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (rocketExpire > 0) {
                    roomMainView.updateRocket(rocketExpire);
                }
            }
        });
    }

    /**
     * RoomState coin, gold and self score are updated before the view. The user's own list entry
     * is found by the uid string, or created when missing.
     */
    public void onSendGiftSuccess(ChatRoomSendGiftResponse.ChatRoomSendGiftData data, int giftId, int giftNum, boolean fromBag) {
        RoomState.getInstance().setCoin(data.getCoin());
        RoomState.getInstance().setGold(data.getGold());
        if (RoomState.getInstance().getUserInfo() != null) {
            RoomState.getInstance().getUserInfo().setScore(data.getScore());
            RoomState.getInstance().getUserInfo().setSort(data.getSort());
        }
        roomMainView.updateBeanNum(data.getHistoryBeanNum());
        // The win-coin banner appears only when the response reports coins won.
        if (data.getWinCoin() > 0) {
            roomMainView.showWinCoin(data.getGiftName(), giftNum, data.getWinCoin());
        }
        roomMainView.addGiftMessage(MessageType.Gift, "" + DeviceInfo.getInstance().getUid(), data.getNickname(), data.getAppface(),
                data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(),
                "送出" + data.getGiftName() + " ×" + giftNum, giftId, giftNum, data.getRepeatNum(), data.getGiftName(),
                data.getWinCoin(), data.getShow(), data.getHonor(), data.getMystery(), data.getSupergift(),
                data.getSvgaurl());
        RoomUserInfo info = roomMainView.findUserInfo("" + DeviceInfo.getInstance().getUid());
        if (info != null) {
            roomMainView.setUserMuted(info, false);
            info.setScore(data.getScore());
            info.setSort(data.getSort());
            roomMainView.updateUserInfo(info, true);
        } else {
            info = new RoomUserInfo();
            info.setNickname(DeviceInfo.getInstance().getNickname());
            info.setUid("" + DeviceInfo.getInstance().getUid());
            info.setScore(data.getScore());
            info.setSort(data.getSort());
            info.setAppface(DeviceInfo.getInstance().getAppface());
            roomMainView.updateUserInfo(info, true);
        }
        // A non-empty rich text list is also shown as a gift marquee for the current room, with
        // the gift id as a string.
        if (data.getRichText() != null && data.getRichText().size() > 0) {
            showRichMarquee(RoomState.getInstance().getRoomId(), "" + giftId, data.getRichText());
        }
        if (data.getTreasure() != null && data.getTreasure().getBoxTime() > 0
                && !TextUtils.isEmpty(data.getTreasure().getHashSign())) {
            roomMainView.addRoomBox(data.getTreasure());
        }
        if (roomMainView != null) {
            roomMainView.updateBalances(data.getCoin(), data.getGold(), data.get_num(), data.getId(), fromBag);
        }
    }

    /**
     * realLike 1 adds a Thumbsup line for the user. realLike 0 clears liked, so the next touch
     * sends the custom chat-room message instead. Any other value changes nothing.
     */
    public void onSendLikeSuccess(ChatRoomSendLikeResponse.ChatRoomSendLikeData data) {
        if (data.getRealLike() == 1) {
            roomMainView.addChatMessage(MessageType.Thumbsup, "" + DeviceInfo.getInstance().getUid(), data.getNickname(),
                    data.getAppface(), data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(), "",
                    data.getHonor(), data.getMystery(), 0);
        } else if (data.getRealLike() == 0) {
            liked = false;
        }
    }

    /**
     * Updates the coin balance and echoes the barrage locally as Danmu, with the server's
     * super_dan value as the last argument.
     */
    public void onSendBarrageSuccess(String msg, ChatRoomSendBarrageResponse.ChatRoomSendBarrageData data) {
        RoomState.getInstance().setCoin(data.getCoin());
        roomMainView.addChatMessage(MessageType.Danmu, "" + DeviceInfo.getInstance().getUid(), data.getNickname(),
                data.getAppface(), data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(), msg,
                data.getHonor(), data.getMystery(), data.getSuper_dan());
    }

    /**
     * Echoes the message locally and stores the new coin balance. When bindphone is 1, a dialog
     * offers to open BindPhoneActivity.
     */
    public void onSendChatSuccess(String msg, ChatRoomSendBarrageResponse.ChatRoomSendBarrageData data) {
        roomMainView.addChatMessage(MessageType.Normal, "" + DeviceInfo.getInstance().getUid(), data.getNickname(),
                data.getAppface(), data.getLevel(), data.getCostlevel(), data.getRcostlevel(), data.getSex(), msg,
                data.getHonor(), data.getMystery(), 0);
        RoomState.getInstance().setCoin(data.getCoin());
        if (data.getBindphone() == 1) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage("为保护账户安全，请绑定手机号\n(绑定后，可领300积分奖励)");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("快速绑定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(RoomBaseNewActivity.this, BindPhoneActivity.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onRedBag(final RedBagMsg redbagMsg) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (roomMainView != null) {
                    roomMainView.showRedBag(redbagMsg);
                }
            }
        });
    }

    /**
     * Posted, and dropped when the rich text is null. Group 1 goes to the gift marquee and skips
     * the user's own sends; its room id is kept only in roomType 1, so marquee clicks can redirect
     * only there. Group 2 plays the win animation. Group 3 uses the first background, filtered for
     * the user's own sends when the view asks. Group 4 uses the second background. Other groups
     * are ignored.
     */
    @Override
    public void onMarquee(final int group, final String roomId, final List<RichMessage> richMessage, final String uid, final String giftId, final String sendUName) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (richMessage == null) {
                    return;
                }
                if (group == 1) {
                    String roomId1 = null;
                    if (roomType == 1) {
                        roomId1 = roomId;
                    }
                    if (sendUName != null && sendUName.equals("" + DeviceInfo.getInstance().getUid())) {
                        return;
                    }
                    showRichMarquee(roomId1, giftId, richMessage);
                } else if (group == 2) {
                    roomMainView.showGiftWinAnim(2, richMessage, uid, giftId, sendUName);
                } else if (group == 3) {
                    if (roomMainView.shouldFilterSelf()) {
                        if (sendUName != null && sendUName.equals("" + DeviceInfo.getInstance().getUid())) {
                            return;
                        }
                    }
                    showMarquee(R.drawable.room_marquee_zi_bg, roomType == 1 ? roomId : null, richMessage);
                } else if (group == 4) {
                    showMarquee(R.drawable.room_marquee_fen_bg, roomType == 1 ? roomId : null, richMessage);
                }
            }
        });
    }

    /**
     * layoutIndex is used as a drawable resource id for the message background; the message is
     * queued on the system marquee.
     */
    public void showMarquee(int layoutIndex, String roomId, List<RichMessage> richMessage) {
        MarqueeMessage marqueeMessage = new MarqueeMessage();
        marqueeMessage.setBgResId(layoutIndex);
        marqueeMessage.setRichText(richMessage);
        marqueeMessage.setRoomid(roomId);
        marqueeSystemLayout.addMessage(marqueeMessage);
    }

    /**
     * An empty gift id becomes 0; a non-numeric one makes Integer.valueOf throw
     * NumberFormatException.
     */
    @Override
    public void showRichMarquee(String roomId, String giftId, List<RichMessage> richMessage) {
        MarqueeMessage marqueeMessage = new MarqueeMessage();
        marqueeMessage.setRichText(richMessage);
        marqueeMessage.setRoomid(roomId);
        marqueeMessage.setGiftId(TextUtils.isEmpty(giftId) ? 0 : Integer.valueOf(giftId));
        marqueeGiftLayout.addMessage(marqueeMessage);
    }

    @Override
    public void onMemberEnter(ChatRoomMember member) {

    }

    /**
     * Posted. Null updates, updates without a uid, and updates for the current user are dropped
     * first.
     */
    @Override
    public void onMemberUpdate(final ChatRoomUserInfoResponse.ChatRoomUserInfo userInfo) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (userInfo == null || TextUtils.isEmpty(userInfo.getUid())
                        || userInfo.getUid().equals("" + DeviceInfo.getInstance().getUid())) {
                    return;
                }
                // The member's uid matches the room id. In roomType 1, the net count change is +1
                // only when the member was not already listed; for example, 5 stays 5 for a listed
                // member and becomes 6 otherwise. roomType 2 switches to loading and signals the
                // master's entry.
                if (userInfo.getUid().equals(RoomState.getInstance().getRoomId())) {
                    if (roomType == 1) {
                        RoomUserInfo info = roomMainView.findUserInfo(userInfo.getUid());
                        if (info != null) {
                            roomMainView.setUserMuted(info, true);
                            onlineCount--;
                        }
                        onlineCount++;
                        roomMainView.setMicState(onlineCount);
                    } else if (roomType == 2) {
                        roomMainView.setLoading(true);
                        roomMainView.onMasterEnter();
                    }
                    roomMainView.showUserCard(toRoomUserInfo(userInfo).getAppface(), toRoomUserInfo(userInfo).getNickname());
                } else if (userInfo.getUid().equals("" + DeviceInfo.getInstance().getUid())) {// self
                    if (RoomState.getInstance().isBlocked("" + DeviceInfo.getInstance().getUid())) {
                        if (RoomState.getInstance().getRoomType() != 1) {
                            RoomState.getInstance().setRoomType(1);
                            roomMainView.setLoading(true);
                        }
                    } else {
                        RoomState.getInstance().setRoomType(0);
                        roomMainView.setLoading(false);
                    }
                    RoomUserInfo info = roomMainView.findUserInfo(userInfo.getUid());
                    if (info != null) {
                        roomMainView.setUserMuted(info, false);
                        onlineCount--;
                    }
                    roomMainView.updateUserInfo(toRoomUserInfo(userInfo), true);
                    onlineCount++;
                    roomMainView.setMicState(onlineCount);
                } else {// others
                    // Other members: an existing entry goes through setUserMuted(false) and is
                    // replaced, and the count rises by one only for a new member; for example, 5
                    // stays 5 for a listed member and becomes 6 for an unlisted one.
                    RoomUserInfo info = roomMainView.findUserInfo(userInfo.getUid());
                    if (info != null) {
                        roomMainView.setUserMuted(info, false);
                        onlineCount--;
                    }
                    roomMainView.updateUserInfo(toRoomUserInfo(userInfo), true);
                    onlineCount++;
                    roomMainView.setMicState(onlineCount);
                }
                // Without an effect rank the header gets level 0, a null color and type 0.
                int level = 0;
                String levelBgColor = null;
                int type = 0;
                if (userInfo.getEffectRank() != null) {
                    level = userInfo.getEffectRank().getRank();
                    levelBgColor = userInfo.getEffectRank().getTips();
                    type = userInfo.getEffectRank().getBgType();
                }
                roomMainView.updateRoomHeader(userInfo.getUid(), userInfo.getSex(), userInfo.getLevel(), userInfo.getNickname(), userInfo.getLevelBgColor(), level, levelBgColor, type, userInfo.getHonor(), userInfo.getCar(), userInfo.getEffect(), userInfo.getRoyal_msg());
            }
        });
    }

    @Override
    public void onMemberExit(ChatRoomMember member) {

    }

    /**
     * Account and nick are logged before the null check in the posted code. Only in roomType 1,
     * and only when the leaving account equals the room id, is the count reduced.
     */
    @Override
    public void onRoomMemberExit(ChatRoomMember member) {
        LogUtil2.getInstance().info("onRoomMemberExit-->nick:" + member.getNick() + ", uid:" + member.getAccount());
        final ChatRoomMember member1 = member;
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(member1.getAccount())) {
                    return;
                }
                if (roomType == 1 && member1.getAccount().equals(RoomState.getInstance().getRoomId())) {
                    onlineCount--;
                    roomMainView.setMicState(onlineCount);
                }
            }
        });
    }

    @Override
    public void onSystemMessage(final String msg) {
        runOnMainThreadWith(new Runnable() {

            @Override
            public void run() {
                roomMainView.showSystemMessage(MessageType.System, "", getString(R.string.room_system_title), msg);
            }
        });
    }

    @Override
    public void onLianMaiSeat(Integer seatId) {
        onSeatUpdate(seatId);
    }

    @Override
    public void showBeautyPanel(boolean b, View view) {
    }

    /**
     * The sharer's id goes in as the uid and the content as the nickname; all other message fields
     * are empty or zero.
     */
    @Override
    public void onShare(String pid, String content) {
        final String pid1 = pid;
        final String content1 = content;
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.addChatMessage(MessageType.Share, pid1, content1, null, 0, 0, 0, 0, null, null, 0, 0);
            }
        });
    }

    @Override
    public void onFollow(final String uidString, final String nickName, final int sex, final int level, final RoomHonor honor, final int levelBgColor, final int richVipLevel, final int family) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.addChatMessage(MessageType.Follow, uidString, nickName, "", level, levelBgColor, richVipLevel, sex, "", honor, family, 0);
            }
        });
    }

    @Override
    public void onEvent2(final Event event) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView.updateEvent(event);
            }
        });
    }

    protected void onLianMaiReply(boolean agree, String roomId) {

    }

    /**
     * Only realLike 1 adds a chat line, while the like animation plays for every event.
     */
    @Override
    public void onThumbsUp(final String pid, final String nickName, final int realLike, final int sex, final int level, final RoomHonor honor, final int levelBgColor, final int richVipLevel, final int family) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                if (realLike == 1) {
                    roomMainView.addChatMessage(MessageType.Thumbsup, pid, nickName, "", level, levelBgColor, richVipLevel, sex, "", honor, family, 0);
                }
                roomMainView.showLikeAnim();
            }
        });
    }

    @Override
    public void onCameraState(String msg) {
    }

    @Override
    public void stopLianmai() {
    }

    @Override
    public void onRoomHidden() {
        if (roomMainView != null) {
            roomMainView.onHidden();
        }
    }

    /**
     * The roomType parameter shadows the field; it is the string passed to showToastOnRedirect.
     */
    @Override
    public void onRoomRedirect(final String roomType) {
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                showToastOnRedirect(roomType);
            }
        });
    }

    @Override
    public int getRoomType() {
        return roomType;
    }

    /**
     * Empty hook. The error dialog's button calls it with null, and onRoomRedirect calls it with
     * the new room type.
     */
    protected void showToastOnRedirect(String roomType) {
    }

    protected void onLianMaiStart(String info) {
    }

    @Override
    public void switchCamera() {
    }

    /**
     * The marquees above the room give way while a panel (the gift panel) covers the room.
     */
    @Override
    public void setControlsVisible(boolean visible) {
        // Alpha, not visibility: the bands show and hide themselves as messages come and go.
        float alpha = visible ? 1f : 0f;
        if (marqueeSystemLayout != null) {
            marqueeSystemLayout.setAlpha(alpha);
        }
        if (marqueeGiftLayout != null) {
            marqueeGiftLayout.setAlpha(alpha);
        }
    }

    /**
     * The menu's sound switch: the room's stream goes silent or plays its sound again
     * (getMenuState tells which).
     */
    @Override
    public void toggleMediaOutput() {
        // Flips the floating-window manager's mute flag, which getMenuState returns.
        FloatWindowManager.getInstance().setMuted(!FloatWindowManager.getInstance().isMuted());
    }

    /**
     * Unlike exitRoom, it also exits the chat room through the manager, after the observers are
     * unregistered.
     */
    protected void release() {
        registerObservers(false);

        ChatRoomManager.getInstance().exitChatRoom();
    }

    protected void registerObservers(boolean register) {
        ChatRoomManager.getInstance().registerObservers(this, register);
    }

    protected abstract int getLayoutId();

    protected abstract void readIntent(Intent intent);

    protected abstract void showToast(String msg);

    @Override
    public Activity getActivity() {
        return this;
    }

    protected boolean isRedirecting() {
        return false;
    }

    /**
     * After onDestroy the handler is null, so posted work is silently discarded instead of
     * reaching a dead view.
     */
    protected void runOnMainThreadWith(Runnable runnable) {
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }

    /**
     * On result 1 with data, the count and top list from the server replace the view's values and
     * refreshSelfInfo then merges the local self entry. Network failures are ignored.
     */
    protected void loadOnlineList() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/onlinelist"), new RequestParams(params), new JsonResponseHandler(RoomOnlineListResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    RoomOnlineListResponse resp = (RoomOnlineListResponse) response;
                    if (resp.getData() != null) {
                        onlineCount = ((RoomOnlineListResponse) response).getData().getOnline();
                        roomMainView.setMicState(onlineCount);
                        roomMainView.updateUserList(((RoomOnlineListResponse) response).getData().getTops(), true);
                        refreshSelfInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Posts the barrage with a uid-plus-time message id and the room id. Result 1 with data echoes
     * it locally, any other result shows the server message, and network failures are ignored.
     */
    public void sendBarrage(String chatRoomId, final String msg) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("chatRoomid", chatRoomId);
        params.put("msg", msg);
        params.put("msgId", generateMsgId());
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/sendBarrage"), new RequestParams(params), new JsonResponseHandler(ChatRoomSendBarrageResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ChatRoomSendBarrageResponse resp = (ChatRoomSendBarrageResponse) response;
                    if (resp.getData() != null) {
                        onSendBarrageSuccess(msg, resp.getData());
                    }
                } else {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * The from=bag parameter is added only for bag gifts. Result 1 applies the success and the
     * rocket expiry, -5 opens recharge, -55 shows the NoMoneyDialog, -21 shows a dialog that can
     * open /event/royal in a web view, and any other result shows the server's message.
     */
    public void sendGiftRequest(String chatRoomId, String tuid, int giftId, final int giftNum, String msgExtra, final boolean fromBag) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("tuid", tuid);
        params.put("chatRoomid", chatRoomId);
        params.put("giftId", "" + giftId);
        params.put("giftNum", "" + giftNum);
        params.put("msgId", generateMsgId());
        if (fromBag) {
            params.put("from", "bag");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/sendGift"), new RequestParams(params), new JsonResponseHandler(ChatRoomSendGiftResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ChatRoomSendGiftResponse resp = (ChatRoomSendGiftResponse) response;
                    if (resp.getData() != null) {
                        onSendGiftSuccess(resp.getData(), resp.getData().getGiftId(), giftNum, fromBag);
                        if (resp.getData().getRocketExpire() > 0) {
                            roomMainView.updateRocket(resp.getData().getRocketExpire());
                        }
                    }
                } else if (response.getResult() == -5) {
                    openRecharge();
                } else if (response.getResult() == -55) {
                    showFloatWindow();
                } else if (response.getResult() == -21) {
                    if (royalDialog != null && royalDialog.isShowing()) {
                        royalDialog.dismiss();
                    }
                    royalDialog = null;
                    royalDialog = new CommonDialog(getActivity());
                    royalDialog.setCancelable(false);
                    royalDialog.setCanceledOnTouchOutside(false);
                    royalDialog.setMessage(response.getMsg());
                    royalDialog.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            royalDialog.dismiss();
                        }
                    });
                    royalDialog.setNegativeButton("去升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            royalDialog.dismiss();
                            Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                            intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                            intent.putExtra("title", "贵族中心");
                            startActivity(intent);
                        }
                    });
                    royalDialog.show();
                } else {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Result 1 with data goes to onSendLikeSuccess; other results show the server message and
     * network failures are ignored.
     */
    public void sendLikeRequest(String roomId, String chatRoomId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", roomId);
        params.put("chatRoomid", chatRoomId);
        params.put("msgId", generateMsgId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/sendLike"), new RequestParams(params), new JsonResponseHandler(ChatRoomSendLikeResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ChatRoomSendLikeResponse resp = (ChatRoomSendLikeResponse) response;
                    if (resp.getData() != null) {
                        onSendLikeSuccess(resp.getData());
                    }
                } else {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Like sendBarrage, but it posts to the chat endpoint. Result -5 opens recharge, and other
     * failures show a toast only when the server sent text.
     */
    public void sendChatRequest(String chatRoomId, final String msg) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("chatRoomid", chatRoomId);
        params.put("msg", msg);
        params.put("msgId", generateMsgId());
        params.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/chat/sendMsg"), new RequestParams(params), new JsonResponseHandler(ChatRoomSendBarrageResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ChatRoomSendBarrageResponse resp = (ChatRoomSendBarrageResponse) response;
                    if (resp.getData() != null) {
                        onSendChatSuccess(msg, resp.getData());
                    }
                } else if (response.getResult() == -5) {
                    openRecharge();
                } else if (!TextUtils.isEmpty(response.getMsg())) {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    @Override
    public void enterFloatWindow() {
        // The room is exited first, so this activity finishes while the overlay takes over.
        exitRoom();
        WindowManager wm = getWindowManager(AppContext.getContext());
        int windowWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        KSYFloatingWindowView floatLayout = new KSYFloatingWindowView(getApplicationContext());
        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // The window type depends on the SDK: TYPE_APPLICATION_OVERLAY from Android O on,
        // TYPE_PHONE on API 25, and TYPE_SYSTEM_ALERT below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT == 25) {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        // 设置效果为背景透明.
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置flags.不可聚焦.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // 设置窗口初始停靠位置.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // x is set to the full screen width so the window starts at the right edge, at y 0.
        wmParams.x = windowWidth;
        wmParams.y = 0;
        floatLayout.setWindowParams(wmParams);
        // If addView throws, the error is logged and RoomState keeps no floating window.
        try {
            wm.addView(floatLayout, wmParams);
            RoomState.getInstance().setFloatWindow(floatLayout);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    /**
     * Adds or removes messageObserver for incoming IM messages.
     */
    private void observeMessages(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, enable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before readIntent and initViews2, so subclasses can find their views
        // there.
        setContentView(getLayoutId());
        // Pan mode keeps the input box visible above the keyboard, and the screen stays on while
        // the room is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readIntent(getIntent());
        observeMessages(true);

        initViews2();
        marqueeSystemLayout = (MarqueeSystemFrameLayout) findViewById(R.id.room_marquee_system_layout);
        marqueeGiftLayout = (MarqueeSendGiftLayout) findViewById(R.id.room_marquee_send_gift_layout);
        // A click redirects only when the current gift marquee carries a room id that differs from
        // the current room and no switch is in progress.
        marqueeGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomid = marqueeGiftLayout.getRoomid();
                if(!TextUtils.isEmpty(roomid) && !roomid.equals(RoomState.getInstance().getRoomId()) && !switching) {
                    switching = true;
                    onRoomRedirectRequest(roomid);
                }
            }
        });

        // stopped goes back to false here and again on restart.
        stopped = false;

    }

    @Override
    protected void onDestroy() {
        // Listeners and marquee resources are released before super.onDestroy.
        observeMessages(false);
        if(marqueeGiftLayout != null) {
            marqueeGiftLayout.release();
        }
        if(marqueeSystemLayout != null) {
            marqueeSystemLayout.release();
        }
        super.onDestroy();
        // Pending posts are cancelled and the handler nulled, so any later runOnMainThreadWith
        // call becomes a no-op.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the first-pay flag is off, the first-pay entry is hidden again on every resume.
        if (!RoomFlags.defaultEnabled && roomMainView != null) {
            roomMainView.showFirstPay(false);
        }
    }

    /**
     * After this point, showInviteDialog drops invites until the screen restarts.
     */
    @Override
    protected void onStop() {
        // The flag is set after super.onStop.
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
    }

    /**
     * Empty hook that the gift-marquee click calls with the target room id after setting
     * switching.
     */
    public void onRoomRedirectRequest(String roomid) {

    }
}
