/*
 * Hosts a one-to-one chat screen. It builds the message list and input panels from the fragment
 * arguments and listens for incoming messages and read receipts through the IM SDK. It also holds
 * a balance bean (mEnergyQMDBean), fetched from the chat_room endpoint on each resume, which gates
 * sending text, gifts and calls. Incoming gift messages feed the gift animation managers, while
 * custom system tips from session "911" drive balance updates, warnings, upgrade notices and
 * week-star views. Outgoing text passes either a local threshold check or a server check, is sent,
 * and is then billed. Calls go through a server check before launch. Until the first balance
 * response arrives, sending text, gifts or calls shows an error instead.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.IntimacyDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.IMEventResponse;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.IntimacyResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.gift.widget.GiftDisplayItem;
import com.zenroro.club.sv.gift.widget.GiftFrameLayout;
import com.zenroro.club.sv.gift.widget.GiftPanelManager;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinManager;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinMessage;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.dialog.AVChatCallDialog;
import com.zenroro.club.sv.message.dialog.GuideBoyDialog;
import com.zenroro.club.sv.message.dialog.RoomInviteDialog;
import com.zenroro.club.sv.message.dialog.VerifyPromptDialog;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.message.custom.attachment.GiftAttachment;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.my.view.SweetTipsDialog;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.view.NoticeDialog;
import com.zenroro.club.sv.room.view.gift.BigGiftPanel;
import com.zenroro.club.sv.room.view.gift.GiftCacheCleaner;
import com.zenroro.club.sv.room.view.gift.GiftConfirmDialog;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.DeviceUtils;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanel;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.wealove.chat.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the ModuleProxy that the Container hands to the input and list panels, so the panels
 * call back into this fragment to send messages, send gifts, start calls and read the balance
 * bean.
 */
public class MessageFragment extends Fragment implements ModuleProxy {
    protected static final String TAG = "MessageActivity";


    /**
     * One shared option with anti-spam switched off. sendMessage attaches it only when the balance
     * bean reports isNoAntiSpam; every other message keeps the SDK default.
     */
    private static final NIMAntiSpamOption disableAntiSpam = new NIMAntiSpamOption();

    static {
        disableAntiSpam.enable = false;
    }

    // 聊天对象
    protected String sessionId; // p2p对方Account
    protected SessionTypeEnum sessionType;
    /**
     * Read once from the arguments in parseIntent. The first successful balance fetch acts on
     * values 1 and 2 and then resets the field to 0, so later resumes do not start another call.
     */
    protected int toStartType;// 0为文字发消息，1为语音通话，2为视频通话


    // modules
    protected InputPanel inputPanel;
    protected MessageListPanel messageListPanel;


    private PreferenceHelper strangerSpUtils;


    // 礼物底部弹窗
    private BigGiftPanel mBigGiftPanel;

    //自定义云信输入框和消息列表
    private Container container;
    private View rootView;
    private SessionCustomization customization;



    // 充值dialog
    private CommonDialog msDialog;

    /**
     * Rebuilt on every -21 gift response; any dialog already showing is dismissed first.
     */
    private CommonDialog mGifTipsDialog;

    /**
     * One instance serves both type 208 and type 209 upgrade tips, so a new tip rewrites the
     * content of a dialog already on screen.
     */
    private RoomInviteDialog mUserUpgradeTipsDialog;

    /**
     * Null until the first successful chat_room response. calculateBeanCoinGold treats a stored
     * value of -1 as unknown and skips the delta animation for it. Sending text, sending gifts,
     * starting calls and refreshing the intimacy level all stop early while this is null.
     */
    private EnergyQMDBean mEnergyQMDBean;

    /**
     * tvEnergy shows coins or beans depending on sex, and tvGold shows gold. energyAnim and
     * goldAnim are floating delta labels that fade out over the counters.
     */
    private TextView tvEnergy, tvGold, tvSweet,energyAnim,goldAnim;

    private TextView mTopTipsContent;
    private ImageView mTopTipsImg;
    private ViewGroup mTopTipsLayout;

    // 充值类
    private RechargeHelper rechargeHelper;

    /**
     * Built lazily on the first need_verify response and reused afterwards. Its confirm button
     * finishes the host activity.
     */
    private VerifyPromptDialog mVerifyDialog;

    private IntimacyDialog intimacyDialog;

    private NoticeDialog mWeekTop1Dialog;


    /**
     * Receives each gift display item from the incoming-message observer and distributes them
     * across the three frame layouts below.
     */
    private GiftPanelManager giftControl;

    private GiftFrameLayout giftFrameLayout1;
    private GiftFrameLayout giftFrameLayout2;
    private GiftFrameLayout giftFrameLayout3;

    /**
     * Receives rich win messages posted through the handler. It is given the same frame layout
     * twice, so win banners share a single on-screen slot.
     */
    private GiftWinManager mGiftWinControl;
    private GiftWinFrameLayout mGiftWinFrameLayout;


    private BannerView mBannerView;

    private LinearLayout mWeekStarLayout;
    private ImageView mWeekStarIcon;
    private TextView mWeekStarContent;

    /**
     * True between onResume and onStop. Big-gift animations and upgrade dialogs are shown only
     * while it is set.
     */
    private boolean isResume = false;

    /**
     * Counts immediate retries of the gift-config request. getGiftConfig stops retrying once the
     * count reaches 5.
     */
    private int getGiftConfigCount = 0;

    /**
     * Replaced on every result-12 call check; the previous dialog is cancelled before the new one
     * is created.
     */
    private AVChatCallDialog newBarTipsDialog;


    /**
     * Both delegating hooks null-check inputPanel because the panel is only created in
     * onActivityCreated, after the view exists.
     */
    @Override
    public void barOnClick() {
        if (inputPanel != null) {
            inputPanel.onBarClick();
        }

    }

    @Override
    public void showQuweiLayout() {
        if (inputPanel != null) {
            inputPanel.showQuweiLayout();
        }

    }


    /**
     * The fragment always reports single (not batch) sending to the panels.
     */
    @Override
    public boolean isSendMany(){
        return false;
    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        return mEnergyQMDBean;
    }

    /**
     * The delta shown follows the user's sex: beans for women (2), coins for men.
     */
    @Override
    public void coinOrBeanTips(int coin, int bean) {
        // Example: a gift price of coin 10 and bean 5 shows "+5" to a sex-2 user and "+10" to
        // anyone else.
        if (DeviceInfo.getInstance().getSex() == 2) {
            energyAnim(bean);
        } else {
            energyAnim(coin);
        }
    }



    /**
     * A positive delta shows "+n", becomes visible at animation start, fades from alpha 1 to 0
     * over 1200 ms and is hidden at the end. A negative delta only sets the text (for example
     * "-8"), with no animation and no visibility change. Zero is ignored.
     */
    private void energyAnim(int time){
        if(time == 0){
            return;
        }
        if(time > 0){
            energyAnim.setText("+" + time);
            ObjectAnimator animator = ObjectAnimator.ofFloat(energyAnim,"alpha",1.0f,0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    energyAnim.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    energyAnim.setVisibility(View.GONE);
                }
            });
            animator.setDuration(1200);
            animator.start();
        }else{
            energyAnim.setText("" + time);
        }

    }

    /**
     * Mirrors energyAnim for the gold label. For example, a gold delta of 12 shows "+12" and fades
     * over 1200 ms, while a negative delta only rewrites the text.
     */
    private void goldAnim(int time){
        if(time == 0){
            return;
        }
        if(time > 0){
            goldAnim.setText("+" + time);
            ObjectAnimator animator = ObjectAnimator.ofFloat(goldAnim,"alpha",1.0f,0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    goldAnim.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    goldAnim.setVisibility(View.GONE);
                }
            });
            animator.setDuration(1200);
            animator.start();
        }else{
            goldAnim.setText("" + time);
        }
    }

    /**
     * Diffs the new totals against the stored bean and animates the change, then stores the new
     * totals. Example: stored coin 100 and new coin 130 for sex 1 gives energyAnim(30) and the
     * label "130". If the stored coin is -1, the label is still set but no animation runs. Users
     * whose sex is neither 1 nor 2 get only the gold update. Nothing happens while the bean is
     * null.
     */
    private void calculateBeanCoinGold(int coin,int bean,int gold){
        if(mEnergyQMDBean != null){
            // Men (1) see coins in the energy counter and women (2) beans; gold is shown to
            // both.
            if(DeviceInfo.getInstance().getSex() == 1){
                int coinChange = coin - mEnergyQMDBean.getCoin();
                if(coinChange != 0&&mEnergyQMDBean.getCoin() != -1){
                    energyAnim(coinChange);
                    //能量动画显示
                }
                tvEnergy.setText("" + coin);
            }else if(DeviceInfo.getInstance().getSex() == 2){
                int beanChange = bean - mEnergyQMDBean.getBean();
                if(beanChange != 0&&mEnergyQMDBean.getBean() != -1){
                    energyAnim(beanChange);
                }
                tvEnergy.setText("" + bean);
            }
            int goldChange = gold - mEnergyQMDBean.getGold();
            if(goldChange != 0&&mEnergyQMDBean.getGold() != -1){
                goldAnim(goldChange);
            }
            tvGold.setText(gold + "");
            // All three stored values are overwritten even when the counter shows only one of
            // them, so the next diff is taken against these totals.
            mEnergyQMDBean.setCoin(coin);
            mEnergyQMDBean.setBean(bean);
            mEnergyQMDBean.setGold(gold);
        }
    }


    /**
     * Registers or unregisters the same two observer fields. The SDK matches them by instance, so
     * parseIntent (true) and onDestroy (false) must pass these exact objects.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
    }

    /**
     * Walks each incoming batch. Messages the list panel claims take the gift path and then skip
     * the system-tip branch. Other messages from session "911" with the system-tips type are
     * dispatched by attachment type. The full batch, including skipped ones, is finally handed to
     * the list panel.
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }
                    for (IMMessage message : messages
                            ) {
                        if (messageListPanel.isMyMessage(message)) {// 自己的消息

                            // Both gift message types are read through GiftAttachment; the cast
                            // assumes that the type check guarantees this attachment class.
                            if (MessageType.typeOf(message) == MessageType.custom_gift ||
                                    MessageType.typeOf(message) == MessageType.custom_sweet_circle_gift) {
                                GiftAttachment giftAttachment = (GiftAttachment) message.getAttachment();
                                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
                                boolean haveData = true;
                                // A gift is drawn only when the sender's user info and avatar are
                                // available. Otherwise the gift animation, win tip and big-gift
                                // effect are all skipped for that message.
                                if (userInfo == null || TextUtils.isEmpty(userInfo.getAvatar())) {
                                    haveData = false;
                                }
                                if (haveData) {
                                    if (giftAttachment.getGiftId() != null) {
                                        // The display text is built as "送了" + count + "个" + name,
                                        // and the timestamp is the local receive time rather than
                                        // the message time.
                                        GiftDisplayItem giftDisplayItem = new GiftDisplayItem(giftAttachment.getGiftId()
                                                , "送了" + giftAttachment.getGiftNum() + "个" + giftAttachment.getGiftName(),
                                                giftAttachment.getGiftNum(), 0, ServerConfig.getGiftUrl(giftAttachment.getGiftId()),
                                                sessionId, userInfo.getName(), userInfo.getAvatar(), System.currentTimeMillis());
                                        giftControl.addGift(giftDisplayItem);

                                        // A win tip appears only for a positive winGold.
                                        // showGiftWinTips then chooses between a local banner for
                                        // the current user and a rich animated message for anyone
                                        // else.
                                        if (giftAttachment.getWinGold() > 0) {
                                            showGiftWinTips(message.getFromAccount(), userInfo.getName(),
                                                    giftAttachment.getGiftNum(), giftAttachment.getGiftName(), giftAttachment.getWinGold(), userInfo.getAvatar(), giftAttachment.getGiftId());
                                        }

                                        // The full-screen effect runs only while resumed; the gift
                                        // id must parse as an integer for Integer.valueOf here.
                                        if (isResume && mBigGiftPanel != null) {
                                            mBigGiftPanel.showGift(Integer.valueOf(giftAttachment.getGiftId()), giftAttachment.getGiftType(), giftAttachment.getGiftNum(), userInfo.getAvatar(), giftAttachment.getGiftEffect());
                                        }
                                    }
                                }
                            }

                            continue;
                        }
                        // Only tips from session "911" with the system-tips type reach the
                        // dispatch below. Any unmatched type code falls through and is only
                        // listed.
                        if (message.getSessionId() != null && message.getSessionId().equals("911")) {
                            if (MessageType.typeOf(message) == MessageType.custom_system_tips) {
                                CustomMsgAttachment customMsgAttachment = (CustomMsgAttachment) message.getAttachment();
                                // Type 202 opens the intimacy dialog only when the tip's target
                                // uid, turned into a string, equals the open chat's account. Tips
                                // aimed at other conversations are ignored.
                                if (customMsgAttachment.getType() == 202 && ("" + customMsgAttachment.getTargetUid()).equals(sessionId)) {
                                    showIntimacyDialog();

                                } else if (customMsgAttachment.getType() == 201) {
                                    // 刷新币余额
                                    // 校验用户当前是否的平台和数据中保存的是否一致
                                    if (DeviceInfo.getInstance().getSex() != customMsgAttachment.getSex()) {
                                        // The tip's sex replaces the stored gender through
                                        // LoginManager whenever the two differ.
                                        LoginManager.getInstance().setGender(customMsgAttachment.getSex());
                                    }
                                    // Balance tips that arrive before the first chat_room response
                                    // are dropped, because there are no stored totals to diff
                                    // against.
                                    if(mEnergyQMDBean != null){
                                        calculateBeanCoinGold(customMsgAttachment.getCoin(),customMsgAttachment.getBean(),customMsgAttachment.getGold());
                                    }
                                } else if (customMsgAttachment.getType() == 206) {
                                    // Types 206, 207, 216 and 229 each insert a local warning tip,
                                    // kinds 1 to 4, into the target user's conversation; only 216
                                    // passes the tip's content text.
                                    MessageContentHelper.createWarnTipsMessage("" + customMsgAttachment.getTargetUid(), 1, true,"");

                                } else if (customMsgAttachment.getType() == 207) {
                                    MessageContentHelper.createWarnTipsMessage("" + customMsgAttachment.getTargetUid(), 2, true,"");

                                } else if (customMsgAttachment.getType() == 216) {
                                    MessageContentHelper.createWarnTipsMessage("" + customMsgAttachment.getTargetUid(), 3, true,customMsgAttachment.getContent());

                                } else if (customMsgAttachment.getType() == 229) {
                                    MessageContentHelper.createWarnTipsMessage("" + customMsgAttachment.getTargetUid(), 4, true,"");
                                } else if (customMsgAttachment.getType() == 208 || customMsgAttachment.getType() == 209) {
                                    // Both upgrade types go to one handler, which filters them by
                                    // the viewer's sex and by isResume.
                                    showUserUpgradeDialog(customMsgAttachment);
                                } else if (customMsgAttachment.getType() == 213) {
                                    showWeekStarInfo(customMsgAttachment.getWeekStar());
                                } else if (customMsgAttachment.getType() == 212) {
                                    showLevelUpTips(customMsgAttachment.getLevelUpTips());
                                }else if (customMsgAttachment.getType() == 214) {
                                    showGuideBoyDialog();
                                }else if (customMsgAttachment.getType() == 215) {
                                    showGirlGuide();
                                } else if(customMsgAttachment.getType() == 217){
                                    // The uid and avatar are passed along, but only the content is
                                    // used by showWeekTop1Dialog.
                                    showWeekTop1Dialog(customMsgAttachment.getUid(),customMsgAttachment.getContent(),customMsgAttachment.getAppface());
                                }
                            }
                        }

                    }
                    // Runs once per batch after the loop, so the list sees every message,
                    // including those handled as gifts above.
                    messageListPanel.onIncomingMessage(messages);

                }
            };

    /**
     * Panels are not built here; parseIntent builds them in onActivityCreated, once rootView and
     * the arguments are both available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        init(rootView);
        showGirlGuide();
        return rootView;
    }

    /**
     * Binds the views and click targets. For women (sex 2) energy and gold open the earning page,
     * for men both open recharge. The top icon row is hidden for men and when features are
     * disabled.
     */
    private void init(View view) {

        // Stored preferences under the "match_uids" name.
        strangerSpUtils = PreferenceHelper.getInstance(getActivity(), "match_uids");

        mTopTipsLayout = view.findViewById(R.id.message_top_tips);
        mTopTipsImg = view.findViewById(R.id.message_top_tips_icon);
        mTopTipsContent = view.findViewById(R.id.message_top_tips_content);
        // Kept hidden until a chat_room response carries tips.
        mTopTipsLayout.setVisibility(View.GONE);


        // The top icon row is hidden for sex 1 here, and again below when features are disabled,
        // so either condition hides it.
        if(DeviceInfo.getInstance().getSex() == 1){
            view.findViewById(R.id.message_top_icon_layout).setVisibility(View.GONE);
        }

        //初始化能量值、贡献值、甜蜜度 和 初始化动画
        tvEnergy = view.findViewById(R.id.p2p_chat_energy);
        tvGold = view.findViewById(R.id.p2p_chat_gold);
        tvSweet = view.findViewById(R.id.p2p_chat_qinmidu);
        energyAnim = view.findViewById(R.id.tv_anim_energy);
        goldAnim = view.findViewById(R.id.tv_anim_gold);
        if(DeviceInfo.getInstance().getSex() == 2){
            if(getActivity() == null){
                return;
            }
            tvEnergy.setBackground(getActivity().getResources().getDrawable(R.drawable.im_session_beans));
            //能量
            tvEnergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    // Both the energy and gold counters open the same earning page. The URL comes
                    // from the "make_url" preference in "file_settings" and falls back to the
                    // server path /event/make when that preference is empty.
                    String mUrl = (String) PreferenceHelper.getInstance(getActivity(), "file_settings").get("make_url", "");
                    if (!TextUtils.isEmpty(mUrl)) {
                        intent.putExtra("hall_master_data", mUrl);
                    } else {
                        intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/make"));
                    }
                    intent.putExtra("title", "我要赚钱");
                    startActivity(intent);
                }
            });
            //贡献
            tvGold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);

                    String mUrl = (String) PreferenceHelper.getInstance(getActivity(), "file_settings").get("make_url", "");
                    if (!TextUtils.isEmpty(mUrl)) {
                        intent.putExtra("hall_master_data", mUrl);
                    } else {
                        intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/make"));
                    }
                    intent.putExtra("title", "我要赚钱");
                    startActivity(intent);
                }
            });
        }else{
            if(getActivity() == null){
                return;
            }
            // For any sex other than 2, both counters use the money background and open
            // RechargeActivity.
            tvEnergy.setBackground(getActivity().getResources().getDrawable(R.drawable.im_session_money));
            tvEnergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    startActivity(intent);
                }
            });
            tvGold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    startActivity(intent);
                }
            });
            //充值
        }

        //甜蜜度
        tvSweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intimacy request is issued only when a session listener is registered with
                // the UI kit.
                if (NimUIKitImpl.getSessionListener() != null) {
                    showIntimacyDialog();
                }
            }
        });

        //获取礼物框布局，获取中奖框布局
        initGiftView(view);

        //获取Banner View
        initEventView(view);

        //获取周星 View 并设置点击事件
        mWeekStarLayout = view.findViewById(R.id.p2p_week_star);
        mWeekStarIcon = view.findViewById(R.id.p2p_week_star_gift_icon);
        mWeekStarContent = view.findViewById(R.id.p2p_week_star_text);

        // The click target is the link stored as the view tag by showWeekStarInfo. Before any week
        // star has been shown the tag is null, and a click does nothing.
        mWeekStarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent.putExtra("hall_master_data",url);
                    intent.putExtra("title", "恋爱周星榜");
                    startActivity(intent);
                }
            }
        });


        // Used for full-screen gift effects, level-up tips and local win banners; onDestroy
        // releases it.
        mBigGiftPanel = (BigGiftPanel) view.findViewById(R.id.big_gift_panel);

        if(LoginManager.getInstance().isFeatureDisabled()){
            view.findViewById(R.id.message_top_icon_layout).setVisibility(View.GONE);
        }

    }



    private void initEventView(View view){
        mBannerView = view.findViewById(R.id.message_banner);
    }

    /**
     * Collects position-1 and position-2 events in list order and stops as soon as at least one of
     * each has been seen. Example: positions [1, 3, 2, 1] yield [1, 2] and break at the third
     * item, and because a PK event is present the pager is sized 100x67 dp. A list with only
     * position-1 events uses 68x60 dp.
     */
    private void showEventLayout(List<Event> eventList) {
        if (eventList != null && eventList.size() > 0) {
            mBannerView.setVisibility(View.VISIBLE);
            List<Event> filterPk = new ArrayList<>();
            boolean hasPK = false;
            boolean hasTop = false;
            for(Event event : eventList){
                if(event.getPosition() == 1){
                    hasTop = true;
                    filterPk.add(event);
                }else if(event.getPosition() == 2){
                    hasPK = true;
                    filterPk.add(event);
                }
                if(hasPK&&hasTop){
                    break;
                }
            }
            // An event list made up only of other positions leaves filterPk empty, so the banner
            // is hidden even though it was made visible above.
            if(filterPk.size() > 0){
                mBannerView.setVisibility(View.VISIBLE);
                int width,height;
                if(hasPK){
                    width = ScreenUtil.dip2px(100);
                    height = ScreenUtil.dip2px(67);
                }else{
                    width = ScreenUtil.dip2px(68);
                    height = ScreenUtil.dip2px(60);
                }
                mBannerView.setViewPagerLayoutParams(width,height);
                // A fresh factory and data list are set on every call, so each event response
                // fully replaces the banner content before it restarts.
                mBannerView.setViewFactory(new BannerViewFactory());
                mBannerView.setDataList(filterPk);
                mBannerView.start();
            }else{
                mBannerView.setVisibility(View.GONE);
            }
        } else {
            mBannerView.setVisibility(View.GONE);
        }
    }


    /**
     * The three gift frames are handed to one GiftPanelManager, so up to three gift displays can
     * be on screen at once. The win frame uses background style 1.
     */
    private void initGiftView(View view) {
        //礼物框
        giftFrameLayout1 = view.findViewById(R.id.im_gift_layout1);
        giftFrameLayout2 = view.findViewById(R.id.im_gift_layout2);
        giftFrameLayout3 = view.findViewById(R.id.im_gift_layout3);
        giftControl = new GiftPanelManager(getActivity());
        giftControl.setGiftLayouts(giftFrameLayout1, giftFrameLayout2, giftFrameLayout3);


        //中奖提示框
        mGiftWinFrameLayout = view.findViewById(R.id.im_gift_win_layout);
        mGiftWinFrameLayout.setGiftBg(1);
        mGiftWinControl = new GiftWinManager(getActivity());
        mGiftWinControl.setGiftWinLayouts(mGiftWinFrameLayout, mGiftWinFrameLayout);
    }

    /**
     * Fetches balances, sweet level, verification and top tips for the peer. It returns early when
     * there is no session or when the peer is the current user. On failure it hides the counters
     * and retries through the handler. On success it resets the retry count, fills the counters
     * and acts on any pending call type.
     */
    private void getEnergyAndQMD(final String tuid) {


        if (TextUtils.isEmpty(sessionId) || tuid.equals("" + DeviceInfo.getInstance().getUid())) {
            return;
        }

        Map map = CommonUtil.getLoginParams();
        map.put("tuid", tuid);
        HttpRequestHelper.post(ServerConfig.getUrl("/social/im/chat_room"), new RequestParams(map), new JsonResponseHandler(EnergyQMDResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (!isAdded()) {
                    return;
                }

                tvEnergy.setVisibility(View.GONE);
                tvSweet.setVisibility(View.GONE);
                tvGold.setVisibility(View.GONE);
                // The counter is checked before the retry and incremented inside the delayed
                // runnable, so the values 0 through 4 allow five retries, each two seconds apart.
                // The retry uses sessionId, which is the value onResume passes as tuid.
                if (getEnergyCount < 5 && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getEnergyCount++;
                            getEnergyAndQMD(sessionId);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (!isAdded()) {
                    return;
                }

                // Reset before the handler check, so any success clears the retry budget for later
                // failures.
                getEnergyCount = 0;

                // onDestroy nulls the handler, so a response arriving after destruction stops here
                // without touching views.
                if (handler == null) {
                    return;
                }

                if (response.getResult() == 1) {
                    EnergyQMDResponse energyQMDResponse = (EnergyQMDResponse) response;
                    if (energyQMDResponse.getData() != null) {
                        mEnergyQMDBean = energyQMDResponse.getData();
                        if(DeviceInfo.getInstance().getSex() == 1){
                            tvEnergy.setText(mEnergyQMDBean.getCoin() + "");
                        }else if(DeviceInfo.getInstance().getSex() == 2){
                            tvEnergy.setText(mEnergyQMDBean.getBean() + "");
                        }
                        tvGold.setText(mEnergyQMDBean.getGold()+"");
                        setSweetLevel(energyQMDResponse.getData().getSweetLevel());
                        tvEnergy.setVisibility(View.VISIBLE);
                        // The sweet level stays hidden when features are disabled; energy and gold are still
                        // shown.
                        if (LoginManager.getInstance().isFeatureDisabled()) {
                            tvSweet.setVisibility(View.GONE);
                        } else {
                            tvSweet.setVisibility(View.VISIBLE);
                        }
                        tvGold.setVisibility(View.VISIBLE);
                        // Called once the bean exists, so the input panel can refresh the gift
                        // coin it shows.
                        inputPanel.updateGiftCoin();


                        // The pending call from the arguments starts only after the balance is
                        // known, because startAudioVideoCall needs the bean. Audio asks for the
                        // record permission with request code 200, and video asks for camera and
                        // record permissions with code 100. A denial opens the settings dialog;
                        // the video path shows a toast if that dialog throws.
                        switch (toStartType) {
                            case 1:
                                AndPermissionCheck audioPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                                    @Override
                                    public void onFailed(int requestCode, List<String> deniedPermissionList) {
                                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(MessageFragment.this.getActivity(), requestCode).show();
                                    }

                                    @Override
                                    public void onSucceed(int requestCode, List<String> grantedPermissionList) {
                                        startAudioVideoCall(AVChatType.AUDIO);
                                    }
                                });

                                audioPermissionCheck.checkPermission(MessageFragment.this.getActivity(), 200, Manifest.permission.RECORD_AUDIO);
                                break;
                            case 2:
                                AndPermissionCheck videoPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                                    @Override
                                    public void onFailed(int requestCode, List<String> deniedPermissionList) {
                                        try {
                                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(MessageFragment.this.getActivity(), requestCode).show();
                                        } catch (Exception e) {
                                            CommonUtil.showToast(getActivity(), "请手动开启权限");
                                        }


                                    }

                                    @Override
                                    public void onSucceed(int requestCode, List<String> grantedPermissionList) {
                                        startAudioVideoCall(AVChatType.VIDEO);
                                    }
                                });
                                videoPermissionCheck.checkPermission(MessageFragment.this.getActivity(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                                break;
                        }
                        // Cleared after one use; otherwise each resume, which refetches, would
                        // relaunch the call.
                        toStartType = 0;

                        // A non-empty need_verify text shows the prompt on every fetch. The dialog
                        // is dismissed first when already showing, so its message is refreshed,
                        // and confirming finishes the activity.
                        if (!TextUtils.isEmpty(energyQMDResponse.getData().getNeed_verify())) {
                            if (mVerifyDialog == null) {
                                mVerifyDialog = new VerifyPromptDialog(MessageFragment.this.getActivity());
                                mVerifyDialog.setConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mVerifyDialog != null) {
                                            mVerifyDialog.dismiss();
                                        }

                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                            mVerifyDialog.setMessage(energyQMDResponse.getData().getNeed_verify());
                            if (mVerifyDialog.isShowing()) {
                                mVerifyDialog.dismiss();
                            }
                            mVerifyDialog.show();
                        }

                        // Content and icon are replaced only when non-empty, so a tips object
                        // without content keeps the previous text visible.
                        if(energyQMDResponse.getData().getTips() != null){
                            mTopTipsLayout.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getContent())){
                                mTopTipsContent.setText(energyQMDResponse.getData().getTips().getContent());
                            }
                            if(!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getIcon())){
                                CommonUtil.loadImageCrossFade(getContext().getApplicationContext(),
                                        energyQMDResponse.getData().getTips().getIcon(),0,mTopTipsImg);
                            }
                        }else{
                            mTopTipsLayout.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // A non-1 result hides all three counters and, unlike a network failure, does
                    // not retry.
                    tvEnergy.setVisibility(View.GONE);
                    tvSweet.setVisibility(View.GONE);
                    tvGold.setVisibility(View.GONE);
                }


            }
        });


    }

    /**
     * Fetches banner events and the week-star entry for the peer, skipping an empty session and
     * self-chat. Network failure shows a toast; a non-1 result toasts the server message.
     */
    private void getIMEvent(final String tuid) {

        if (TextUtils.isEmpty(sessionId) || tuid.equals("" + DeviceInfo.getInstance().getUid())) {
            return;
        }

        Map map = CommonUtil.getLoginParams();
        map.put("tuid", tuid);
        HttpRequestHelper.post(ServerConfig.getUrl("/social/im/event"), new RequestParams(map), new JsonResponseHandler(IMEventResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (!isAdded()) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                CommonUtil.showToastWithAppContext(getActivity().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {

                if (!isAdded()) {
                    return;
                }

                if (response.getResult() == 1) {
                    IMEventResponse imEventResponse = (IMEventResponse) response;
                    if (imEventResponse.getData() != null) {

                        if (imEventResponse.getData().getEvent() != null) {
                            showEventLayout(imEventResponse.getData().getEvent());
                        }
                        WeekStar weekstar = imEventResponse.getData().getWeekstar();
                        if (weekstar != null) {
                            // The tuid is overwritten with the current user's uid so that the
                            // match check in showWeekStarInfo accepts this entry.
                            weekstar.setTuid("" + DeviceInfo.getInstance().getUid());
                            showWeekStarInfo(weekstar);
                        }

                    }
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    CommonUtil.showToast(getActivity(), response.getMsg());
                }


            }
        });


    }

    private void setSweetLevel(int sweetLevel) {
        // Example: level 3 shows "Lv3".
        tvSweet.setText("Lv" + sweetLevel);
    }

    /**
     * 初始化Arguments
     */
    private void parseIntent() {
        // getArguments must be non-null, and "account" supplies sessionId for every request in
        // this fragment. The session type is always P2P, whatever the arguments hold.
        sessionId = getArguments().getString("account");
        toStartType = getArguments().getInt("toStartType");
        rechargeHelper = new RechargeHelper();
        sessionType = SessionTypeEnum.P2P;
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        customization = (SessionCustomization) getArguments().getSerializable("customization");
        container = new Container(getActivity(), sessionId, sessionType, this);
        // Existing panels are reloaded with the new container instead of being rebuilt, so they
        // keep their views when parseIntent runs again on an already-built fragment.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanel(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, getActionList(),getActivity());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        // Registered here rather than in onCreateView, after messageListPanel exists, because the
        // incoming observer dereferences it. onDestroy unregisters.
        registerObservers(true);

        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }

    }

    /**
     * Returns a new list holding any customization actions, or an empty list when customization or
     * its actions are null; subclasses may override it.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parseIntent();
        // Gift config is requested only when the cache is empty, so a second chat screen reuses
        // the list already loaded.
        if(GiftCache.getInstance().getGiftList() != null&&GiftCache.getInstance().getGiftList().size() > 0){
            return;
        }
        getGiftConfig();
    }

    /**
     * Forwards the result to both panels, which must already exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * **************************** 监听 ****************************
     */

    @Override
    public void onInputPanelExpand() {
        // Reloads the list to the latest messages before scrolling, so the newest message stays
        // visible above the expanded input.
        messageListPanel.jumpReload();
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long presses on messages are refused while a voice recording is in progress.
        return !inputPanel.isRecording();
    }

    /**
     * The handler is cleared and nulled before the panels are torn down, which cancels pending
     * balance retries and win-animation posts. Observers are unregistered after the list panel is
     * destroyed, and the gift managers are released last.
     */
    @Override
    public void onDestroy() {
        if (inputPanel != null) {
            inputPanel.releaseBQMM();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(mBigGiftPanel != null){
            mBigGiftPanel.release();
        }

        super.onDestroy();

        messageListPanel.onDestroy();
        registerObservers(false);

        if (giftControl != null) {
            giftControl.release();
        }
        if (mGiftWinControl != null) {
            mGiftWinControl.release();
        }


    }

    public void refreshMessageList() {
        messageListPanel.refreshMessageList();
    }

    public void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    private void sendMsgReceipt() {
        messageListPanel.sendReceipt();
    }

    // 是否允许发送消息
    protected boolean isAllowSendMessage(final IMMessage message) {
        return true;
    }

    /**
     * 已读回执观察者
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {
                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {
                    receiveReceipt();
                }
            };

    /**
     * ****************************** 输入框 ************************************
     */

    @Override
    public void sendFakeMessage(IMMessage message) {
        // Saves the message locally as already successful, without sending it to the server; the
        // true flag asks the SDK to notify observers of the new record.
        inputPanel.clearInputText();
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }

    /**
     * Returns false only when there is no network or no balance bean; once either send path starts
     * it returns true, even if the server later refuses. The fast path needs coin >= checkMinBean,
     * sweetLevel >= checkMinSweetLevel and privateMsg == 1. Example: coin 50, min 20, sweet 3, min
     * 2 and privateMsg 1 sends directly. Any shortfall goes through the server check instead.
     */
    @Override
    public boolean sendMessage(IMMessage message,File file) {

        if (NetworkUtils.getNetworkType(getActivity()) == -1) {
            CommonUtil.showToast(getActivity(), "没有网络连接,请检查你的网络环境");
            return false;
        }

        if (mEnergyQMDBean == null) {
            CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
            return false;
        }
        // Must run before either send path so that the option travels with the message.
        if (mEnergyQMDBean.isNoAntiSpam()) {
            message.setNIMAntiSpamOption(disableAntiSpam);
        }
        if (mEnergyQMDBean.getCoin() >= mEnergyQMDBean.getCheckMinBean() && mEnergyQMDBean.getSweetLevel() >= mEnergyQMDBean.getCheckMinSweetLevel() && mEnergyQMDBean.getPrivateMsg() == 1) {
            showSetPush(message);
            sureSendMessage(message);
        } else {
            // The loading dialog is passed to imCheck, which owns its dismissal; the listener
            // below reacts only to the result.
            final LoadingDialog loadingDialog = LoadingDialogs.show(getActivity(), "正在发送中", true);
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    if (getActivity() == null) {
                        return;
                    }

                    if (response == null) {
                        CommonUtil.showToast(getActivity(), "您的网络不稳定哟");
                        return;
                    }

                    // On success the coin balance is updated only when _mycoin is non-negative,
                    // and the message is then sent exactly as on the fast path.
                    if (response.getResult() == 1) {
                        ImCheckResponse checkResponse = (ImCheckResponse) response;
                        if (checkResponse.getData() != null) {
                            if (checkResponse.getData().get_mycoin() >= 0) {
                                mEnergyQMDBean.setCoin(checkResponse.getData().get_mycoin());
                            }
                        }
                        showSetPush(message);
                        sureSendMessage(message);
                    } else if(response.getResult() == -5){
                        judgeBalanceDialog();
                    } else if (response.getResult() == 12) {
                        SweetTipsDialog sweetTipsDialog = new SweetTipsDialog(new WeakReference<>(getActivity()), sessionId, 2, new SweetTipsDialog.SendSuccessListener() {
                            @Override
                            public void sendSuccess() {
                                CommonUtil.showToastWithAppContext("恭喜你成为Ta的蜜友");
                            }
                        });
                        sweetTipsDialog.show();
                    } else if(response.getResult() == 20){
                        CommonDialog dialog = new CommonDialog(getContext());
                        dialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                        dialog.setPositiveButton("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(getContext(), VerifyActivity.class);
                                startActivity(intent);

                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if(response.getResult() == -10015 ){
                        RealNameAuthDialog realNameAuthDialog = new RealNameAuthDialog(getContext(), "去视频认证", response.getMsg(), VideoAuthActivity.class);
                        realNameAuthDialog.show();
                    } else if(response.getResult() == -10016){
                        RealNameAuthDialog realNameAuthDialog = new RealNameAuthDialog(getContext(), "知道了", response.getMsg(), null);
                        realNameAuthDialog.show();
                    } else {
                        CommonUtil.showToast(getActivity(), response.getMsg());
                    }
                }
            });

            // The same rechargeHelper serves the message checks, billing and call checks. Each
            // path sets its listener immediately before issuing its request, so the listener
            // matches that request.
            rechargeHelper.imCheck(loadingDialog, sessionId, null, message,0);
        }

        return true;
    }

    /**
     * Replaces the message's config with one that turns push off; any config set earlier on this
     * message is lost.
     */
    public void showSetPush(IMMessage message) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false; // 不推送
        message.setConfig(config);
    }

    /**
     * Clears the input, then sends through the SDK. onMsgSend updates the list immediately after
     * the call returns, before any callback fires. When the SDK reports success, the message is
     * billed through sendMessageKF with a category derived from its type, and the returned
     * balances update the counters.
     */
    public void sureSendMessage(final IMMessage message) {
        // send message to server and save to db
        inputPanel.clearInputText();
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        if (getActivity() == null) {
                            return;
                        }

                        if (response == null) {
                            if (isAdded()) {
                                CommonUtil.showToast(getActivity(), getString(R.string.fail_to_net));
                            }
                            return;
                        }

                        if (mEnergyQMDBean == null) {
                            if (isAdded()) {
                                CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
                            }
                            return;
                        }

                        // Balances are applied before the result check, so even a non-1 billing
                        // response that carries data updates the counters before its message is
                        // shown.
                        RechargeSuccessResponse rechargeSuccessResponse = (RechargeSuccessResponse) response;
                        if (rechargeSuccessResponse.getData() == null) {
                            return;
                        }
                        calculateBeanCoinGold(rechargeSuccessResponse.getData().get_mycoin(),
                                rechargeSuccessResponse.getData().get_mybean(),
                                rechargeSuccessResponse.getData().get_mygold());
                        // Writes the coin a second time and refreshes the input panel's gift coin,
                        // which calculateBeanCoinGold alone does not do.
                        updateEnergyQMDBeanCoin(rechargeSuccessResponse.getData().get_mycoin());

                        if (response.getResult() != 1) {
                            if (isAdded()) {
                                CommonUtil.showToast(getActivity(), response.getMsg());
                            }
                            return;
                        }
                    }
                });
                rechargeHelper.sendMessageKF(sessionId, rechargeHelper.getCatergory(MessageType.typeOf(message).getValue()), message.getUuid(), message,0);
            }

            @Override
            public void onFailed(int code) {
                // Code 7101 means the sender is blocked by the peer; every other failure code and
                // any exception show the generic unstable-network toast.
                if (code == 7101) {
                    //对方拉黑,不能聊天
                    if (isAdded()) {
                        CommonUtil.showToast(MessageFragment.this.getActivity(), "你已被对方拉黑, 不能聊天");
                    }
                } else {
                    if (isAdded()) {
                        CommonUtil.showToast(getActivity(), "您的网络不稳定哟");
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (isAdded()) {
                    CommonUtil.showToast(getActivity(), "您的网络不稳定哟");
                }
            }
        });

        messageListPanel.onMsgSend(message); // 更新界面上的消息状态
    }

    private GuideBoyDialog mGuideBoyDialog;

    /**
     * 男性引导弹窗
     */
    private void showGuideBoyDialog() {
        // Created once and reused on later type-214 tips.
        if(mGuideBoyDialog == null){
            mGuideBoyDialog = new GuideBoyDialog(getActivity());
        }

        mGuideBoyDialog.show();
    }


    private void showGirlGuide(){
    }


    /**
     * 获取礼物配置
     */
    private void getGiftConfig() {
        // Fetches the gift list into GiftCache. A failure retries immediately, with no delay,
        // until getGiftConfigCount reaches 5. The cache is written only when the IM list is
        // present, and the off-list is passed along with it.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/social/gift/giftlist"), new RequestParams(params), new JsonResponseHandler(IMGiftBeanResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (!isAdded()) {
                    return;
                }

                if (getGiftConfigCount < 5) {
                    getGiftConfigCount++;
                    getGiftConfig();
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (!isAdded()) {
                    return;
                }
                if (response == null) {
                    return;
                }

                if (response.getResult() == 1) {
                    IMGiftBeanResponse imGiftBeanResponse = (IMGiftBeanResponse) response;
                    if (imGiftBeanResponse.getData() != null) {
                        if (imGiftBeanResponse.getData().getIm_giftlist() != null) {
                            GiftCache.getInstance().setGiftList(imGiftBeanResponse.getData().getIm_giftlist(), imGiftBeanResponse.getData().getOff_giftlist());
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts one gift send. Backpack gifts add from=bag, and the loading dialog cannot be
     * cancelled. Success updates sweet level, coins and the price animation. -5 opens recharge,
     * -21 shows an upgrade prompt, and any other code becomes a toast.
     */
    private void requestGiftAPI(final String giftId, final int giftNum, final int giftCoin, final String giftName, final boolean isBackpack) {
        Map map = CommonUtil.getLoginParams();
        map.put("touid", sessionId);
        map.put("giftId", giftId);
        map.put("giftNum", "" + giftNum);
        if (isBackpack) {
            map.put("from", "bag");
        }

        final LoadingDialog loadingDialog = LoadingDialogs.show(getActivity(), "正在发送中", false);

        HttpRequestHelper.postWithLoading(loadingDialog, ServerConfig.getUrl("/social/gift/send"), new RequestParams(map), new JsonResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (!isAdded()) {
                    return;
                }
                LoadingDialogs.dismiss(loadingDialog);
                if (response.getResult() == 1) {
                    IMSendGiftNewResponse sendGiftResponse = (IMSendGiftNewResponse) response;
                    if (mEnergyQMDBean == null) {
                        CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
                        return;
                    }

                    // A backpack gift whose response has isim 1 starts a video call and returns,
                    // skipping the counter updates below. Any other backpack gift updates the
                    // panel's remaining count for that item.
                    if(isBackpack){
                        if(sendGiftResponse.getData().getIsim() == 1){
                            //包裹视频通话
                            startAudioVideoCall(AVChatType.VIDEO);
                            return;
                        }else{
                            if(inputPanel != null){
                                inputPanel.updateBackpack(sendGiftResponse.getData().getId(),sendGiftResponse.getData().get_num());
                            }
                        }
                    }

                    mEnergyQMDBean.setSweetLevel(sendGiftResponse.getData().getSweetLevel());
                    // Women (sex 2) see beans in the energy counter, so the coin value from the
                    // response is not written there.
                    if(DeviceInfo.getInstance().getSex() != 2){
                        tvEnergy.setText(sendGiftResponse.getData().get_mycoin()+"");

                    }
                    setSweetLevel(sendGiftResponse.getData().getSweetLevel());
                    tvEnergy.setVisibility(View.VISIBLE);
                    if (LoginManager.getInstance().isFeatureDisabled()) {
                        tvSweet.setVisibility(View.GONE);
                    } else {
                        tvSweet.setVisibility(View.VISIBLE);
                    }
                    // Also stores the coin in the bean and refreshes the input panel's gift coin
                    // after a successful send.
                    updateEnergyQMDBeanCoin(sendGiftResponse.getData().get_mycoin());
                    // The price delta is animated by sex through coinOrBeanTips; a missing price
                    // object skips the animation.
                    if(sendGiftResponse.getData().get_price() != null){
                        coinOrBeanTips(sendGiftResponse.getData().get_price().getCoin(),sendGiftResponse.getData().get_price().getBean());
                    }
                } else if(response.getResult() == -5){
                    judgeBalanceDialog();
                } else if (response.getResult() == -21) {
                    // The old dialog is dismissed and replaced so that its message always matches
                    // this response. It cannot be cancelled, and "去升级" opens the /event/royal
                    // page.
                    if (mGifTipsDialog != null && mGifTipsDialog.isShowing()) {
                        mGifTipsDialog.dismiss();
                    }
                    mGifTipsDialog = null;
                    mGifTipsDialog = new CommonDialog(rootView.getContext());
                    mGifTipsDialog.setCancelable(false);
                    mGifTipsDialog.setCanceledOnTouchOutside(false);
                    mGifTipsDialog.setMessage(response.getMsg());
                    mGifTipsDialog.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mGifTipsDialog.dismiss();
                        }
                    });
                    mGifTipsDialog.setNegativeButton("去升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mGifTipsDialog.dismiss();
                            Intent intent = new Intent(rootView.getContext(), BannerWebViewActivity.class);
                            intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                            intent.putExtra("title", "贵族中心");
                            startActivity(intent);
                        }
                    });
                    mGifTipsDialog.show();
                } else {
                    CommonUtil.showToast(rootView.getContext(), response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (!isAdded()) {
                    return;
                }
                LoadingDialogs.dismiss(loadingDialog);
                CommonUtil.showToast(getActivity(), MessageFragment.this.getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Fetches the intimacy level and refreshes the level label. Does nothing until balance data
     * exists. When features are disabled the level is still updated but the dialog is not shown.
     */
    private void showIntimacyDialog() {
        Map map = CommonUtil.getLoginParams();
        map.put("tuid", sessionId);

        HttpRequestHelper.post(ServerConfig.getUrl("/social/friend/level"), new RequestParams(map), new JsonResponseHandler(IntimacyResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (!isAdded()) {
                    return;
                }

                if (response.getResult() == 1) {
                    final IntimacyResponse intimacyResponse = (IntimacyResponse) response;
                    if (intimacyResponse.getData() != null) {

                        if (mEnergyQMDBean == null) {
                            return;
                        }
                        mEnergyQMDBean.setSweetLevel(intimacyResponse.getData().getLevel());

                        setSweetLevel(intimacyResponse.getData().getLevel());

                        // Any intimacy dialog already on screen is replaced by a new one built
                        // from the latest level data.
                        if (intimacyDialog != null && intimacyDialog.isShowing()) {
                            intimacyDialog.dismiss();
                            intimacyDialog = null;
                        }

                        intimacyDialog = new IntimacyDialog(getActivity(), intimacyResponse.getData());
                        // Both call buttons check the network first; startAudioVideoCall then
                        // dismisses this dialog once its check is issued.
                        intimacyDialog.setAudioClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtil.isNetAvailable(getActivity())) {
                                    startAudioVideoCall(AVChatType.AUDIO);
                                } else {
                                    CommonUtil.showToast(getActivity(), getActivity().getString(R.string.network_is_not_available));
                                }
                            }
                        });
                        intimacyDialog.setVideoClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtil.isNetAvailable(getActivity())) {
                                    startAudioVideoCall(AVChatType.VIDEO);
                                } else {
                                    CommonUtil.showToast(getActivity(), getActivity().getString(R.string.network_is_not_available));
                                }
                            }
                        });
                        if (!LoginManager.getInstance().isFeatureDisabled()) {
                            intimacyDialog.show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (!isAdded()) {
                    return;
                }
                CommonUtil.showToast(MessageFragment.this.getContext(), MessageFragment.this.getString(R.string.fail_to_net));
            }
        });
    }


    /**
     * Needs the balance bean, then totals the gift value before the local confirm check. Example:
     * 3 gifts at 52 coins gives 156. When confirmation is needed, the send happens only from the
     * dialog's OK button, and ticking the clean option turns off future reminders.
     */
    @Override
    public void sendGiftMessage(final String giftId, final int giftNum, final int giftCoin, final String giftName, final boolean isBackpack) {
        Context mContext = getActivity();

        if (mEnergyQMDBean == null) {
            CommonUtil.showToast(mContext, DeviceUtils.getErrorMessage(4));
            return;
        }
        //礼物价值
        int giftPrice = giftNum * giftCoin;
        GiftCacheCleaner.GiftCheckResult result = GiftCacheCleaner.check(mContext, true, giftPrice);
        if (result.needConfirm()) {// 需要确认时先弹窗
            GiftConfirmDialog dialog = new GiftConfirmDialog(mContext, result.getContent(), giftName, giftNum, new GiftConfirmDialog.GiftConfirmListener() {
                @Override
                public void GiftOkClick(boolean useClean) {
                    if(useClean){
                        GiftCacheCleaner.setNeverRemind(mContext,true);
                    }
                    requestGiftAPI(giftId, giftNum, giftCoin, giftName, isBackpack);
                }
            });

            dialog.show();

        } else {
            requestGiftAPI(giftId, giftNum, giftCoin, giftName, isBackpack);
        }

    }



    @Override
    public void onPause() {
        super.onPause();
        // Clearing the chatting account tells the SDK that no conversation is in the foreground
        // while this screen is paused.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();

        // Marks this peer as the foreground conversation, then refetches balances and events on
        // every resume, so returning from recharge refreshes the counters.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getEnergyAndQMD(sessionId);
        getIMEvent(sessionId);
        // Set after the fetches start; onStop clears it.
        isResume = true;


    }



    /**
     * Created at field initialisation on the thread that builds the fragment. It carries balance
     * retries and win-animation posts, and onDestroy nulls it, so every use checks it for null
     * first.
     */
    private Handler handler = new Handler();
    /**
     * Retry count for the balance request; a success resets it to 0.
     */
    private int getEnergyCount = 0;

    @Override
    public void onStop() {
        super.onStop();
        isResume = false;
    }

    private void showGiftWinTips(String uid, String name, int giftCount, String giftName, int winGold, String appface, String giftId) {

        // Compares the sender uid with the current user's uid as a string. The user's own wins
        // show a local banner; other senders get the rich animated message.
        if (uid.equals(String.valueOf(DeviceInfo.getInstance().getUid()))) {
            showLocalWinTips(giftName, giftCount, winGold);
        } else {
            setGiftWinModel(uid, name, giftCount, giftName, winGold, appface, giftId);
        }
    }

    /**
     * Builds three coloured text segments: the sender name, the gift count and name, and the win
     * amount formatted by formatWanCount. It posts them as a type-1 win message with the sender
     * avatar.
     */
    private void setGiftWinModel(String uid, String name, int giftCount, String giftName, int winGold, String appface, String giftId) {

        List<RichMessage> mWinRich = new ArrayList<>();

        RichMessage mMeta1 = new RichMessage();
        mMeta1.setType("text");
        mMeta1.setContent(name);
        mMeta1.setColor("#f2ff1f");
        mWinRich.add(mMeta1);

        RichMessage mMeta2 = new RichMessage();
        mMeta2.setType("text");
        mMeta2.setContent(" 送的" + giftCount + "个\"" + giftName + "\"");
        mMeta2.setColor("#ffffff");
        mWinRich.add(mMeta2);

        RichMessage mMeta3 = new RichMessage();
        mMeta3.setType("text");
        mMeta3.setContent("喜中" + CommonUtil.formatWanCount(winGold) + "能量！");
        mMeta3.setColor("#19ffc1");
        mWinRich.add(mMeta3);

        showGiftWinAnim(1, mWinRich, appface, giftId + "", uid);
    }

    private void showLevelUpTips(RoomLevelUpTips roomLevelUpTips) {
        // Level-up tips are shown only when their uid is either the peer or the current user; a
        // null tip, uid or session drops them.
        if (roomLevelUpTips == null || roomLevelUpTips.getUid() == null || sessionId == null ||
                !(roomLevelUpTips.getUid().equals(sessionId) || roomLevelUpTips.getUid().equals("" + DeviceInfo.getInstance().getUid()))) {
            return;
        }

        if(mBigGiftPanel != null){
            mBigGiftPanel.showLevelUpTips(roomLevelUpTips);
        }
    }


    private void showLocalWinTips(String giftName, int giftNum, int winGold) {
        if(mBigGiftPanel != null){
            mBigGiftPanel.showBanner(giftName,giftNum,winGold);
        }
    }

    private void showWeekStarInfo(WeekStar weekStar) {
        LogUtil2.getInstance().info("showWeekStarInfo");
        // Requires a gift icon URL, a link and a tuid that matches the peer or the current user.
        // Once shown, the layout is never hidden again here; later entries only replace its icon,
        // text and link tag.
        if (weekStar == null || weekStar.getGiftUrl() == null || weekStar.getUrl() == null || sessionId == null ||
                weekStar.getTuid() == null || !(weekStar.getTuid().equals(sessionId) || weekStar.getTuid().equals("" + DeviceInfo.getInstance().getUid()))) {
            return;
        }
        if(mWeekStarLayout.getVisibility()  != View.VISIBLE){
            mWeekStarLayout.setVisibility(View.VISIBLE);
        }
        Context mContext = getActivity();
        if(mContext != null){
            RequestBuilder<Drawable> mRequest = Glide.with(mContext.getApplicationContext()).load(weekStar.getGiftUrl());
            mRequest.apply(new RequestOptions().placeholder(R.drawable.default_im_gift_icon).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
            mRequest.into(mWeekStarIcon);
        }
        mWeekStarContent.setText(weekStar.getMsg());
        // The link is kept as the view tag for the click listener set in init.
        mWeekStarLayout.setTag(weekStar.getUrl());
    }

    /**
     * 显示周星第一弹窗
     *
     * @param uid
     * @param content
     * @param apface
     */
    private void showWeekTop1Dialog(String uid, String content, String apface) {
        // The dialog is created once and reused. If it is already showing, it is dismissed and
        // shown again with the new content.
        if (!isAdded()) {
            return;
        }

        if (mWeekTop1Dialog == null) {
            mWeekTop1Dialog = new NoticeDialog(getActivity());
        }
        if (mWeekTop1Dialog.isShowing()) {
            mWeekTop1Dialog.dismiss();
        }
        mWeekTop1Dialog.setNotice(null, content, null);
        mWeekTop1Dialog.show();
    }

    /**
     * Posts to the handler, so the message is added on the handler's thread and not at all after
     * onDestroy. An empty giftIcon maps to image id 0; otherwise it must parse as an integer.
     */
    private void showGiftWinAnim(final int type, final List<RichMessage> richMessages, final String avatar, final String giftIcon, final String uid) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mGiftWinControl.addMessage(new GiftWinMessage(type, giftIcon + "", "", ServerConfig.getGiftImageUrl(TextUtils.isEmpty(giftIcon) ? 0 : Integer.valueOf(giftIcon)), avatar, System.currentTimeMillis(),uid, richMessages));
                }
            });
        }
    }

    /**
     * Ignored while the fragment is not resumed. Type 208 shows only to men (sex 1) and type 209
     * only to women (sex 2) with star info. Both share one dialog instance, which is updated in place
     * if it is already showing.
     */
    private void showUserUpgradeDialog(CustomMsgAttachment attachment) {
        if (!isResume) {
            return;
        }
        if(attachment.getType() == 208){
            if (DeviceInfo.getInstance().getSex() != 1) {
                return;
            }
            if (mUserUpgradeTipsDialog == null) {
                mUserUpgradeTipsDialog = new RoomInviteDialog(getContext());
                mUserUpgradeTipsDialog.setCancelable(true);
                mUserUpgradeTipsDialog.setCanceledOnTouchOutside(true);
            }

            mUserUpgradeTipsDialog.setUpgradeInfo(attachment.getNickname(), attachment.getLevelName(),attachment.getLevelIcon(),attachment.getAppface());
            if(!mUserUpgradeTipsDialog.isShowing()){
                mUserUpgradeTipsDialog.show();
            }
        } else if(attachment.getType() == 209){
            if (DeviceInfo.getInstance().getSex() != 2) {
                return;
            }
            if(attachment.getStarInfo() == null){
                return;
            }
            if (mUserUpgradeTipsDialog == null) {
                mUserUpgradeTipsDialog = new RoomInviteDialog(getContext());
                mUserUpgradeTipsDialog.setCancelable(true);
                mUserUpgradeTipsDialog.setCanceledOnTouchOutside(true);
            }
            mUserUpgradeTipsDialog.setStarUpgradeInfo(attachment.getNickname(),attachment.getStarInfo(),attachment.getAppface());
            if(!mUserUpgradeTipsDialog.isShowing()){
                mUserUpgradeTipsDialog.show();
            }
        }

    }


    /**
     * Stores the new coin balance and refreshes the input panel's gift coin. The energy label is
     * left alone for women (sex 2), who see beans there.
     */
    @Override
    public void updateEnergyQMDBeanCoin(int coin) {
        if (mEnergyQMDBean != null) {
            mEnergyQMDBean.setCoin(coin);
            inputPanel.updateGiftCoin();
            if (DeviceInfo.getInstance().getSex() != 2) {
                tvEnergy.setText("" + coin);
            }
        }
    }

    /**
     * Returns true when a panel consumed the press. The input panel is asked first, then the
     * message list, and false lets the host activity handle it.
     */
    public boolean onBackPressed() {

        // 尝试让InputPanel消化掉点击事件
        if (inputPanel.collapse(true)) {
            return true;
        }

        // 尝试让MessageListPanel消化掉点击事件
        if (messageListPanel.onBackPressed()) {
            return true;
        }

        return false;
    }



    /**
     * Requires network, no call overlay currently showing, and a balance bean. It then sets the
     * result listener and issues the call check under a loading dialog, and dismisses any open
     * intimacy dialog straight away instead of waiting for the result.
     */
    @Override
    public void startAudioVideoCall(final AVChatType avChatType) {

        if (NetworkUtil.isNetAvailable(getActivity())) {

            if(AvChatCache.getInstance().isOverlayShowing()){
                CommonUtil.showToast(getActivity(),"当前正在通话中");
                return;
            }

            if (mEnergyQMDBean == null) {
                CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
                return;
            }

            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    if (getActivity() == null) {
                        return;
                    }

                    if (response == null) {
                        CommonUtil.showToast(getActivity(), getString(R.string.fail_to_net));
                        return;
                    }

                    int result = response.getResult();
                    // On success it closes the room float window if one is shown, stores a
                    // non-negative coin balance, and launches the call with the check data. A null
                    // data object launches nothing.
                    if (result == 1) {
                        if(RoomState.getInstance().isFloatWindowShown()){
                            RoomState.getInstance().closeRoom(MessageFragment.this.getContext());
                        }
                        ImCheckResponse checkResponse = (ImCheckResponse) response;
                        if (checkResponse.getData() != null) {
                            if (checkResponse.getData().get_mycoin() >= 0) {
                                mEnergyQMDBean.setCoin(checkResponse.getData().get_mycoin());
                            }
                            CallLauncher.startCall(sessionId, avChatType.getValue(), 1, checkResponse.getData(),0);
                        }
                    }else if(response.getResult() == -5){
                        judgeBalanceDialog();
                    }  else if (response.getResult() == 12) {
                        // Result 12 maps audio to 4 and video to 3 for AVChatCallDialog; any other
                        // type stays 0. Any earlier dialog is cancelled first.
                        int avChatTypeInt = 0;

                        if(avChatType == AVChatType.AUDIO){
                            avChatTypeInt = 4;
                        }else if(avChatType == AVChatType.VIDEO){
                            avChatTypeInt = 3;
                        }
                        if(newBarTipsDialog != null){
                            newBarTipsDialog.cancel();
                            newBarTipsDialog = null;
                        }
                        newBarTipsDialog = new AVChatCallDialog(container,getActivity(),avChatTypeInt);
                        newBarTipsDialog.setCancelable(true);
                        newBarTipsDialog.setCanceledOnTouchOutside(true);
                        newBarTipsDialog.show();



                    }  else if (response.getResult() == -10008) {
                        // The -10008 dialog is reused, but its buttons are rebound each time. Its
                        // recharge button opens the same recharge sheet as result -5.
                        if (msDialog == null) {
                            msDialog = new CommonDialog(getContext());
                            msDialog.setCanceledOnTouchOutside(true);
                        }
                        msDialog.setMessage(response.getMsg());
                        msDialog.setPositiveButton("充值", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                msDialog.dismiss();
                                judgeBalanceDialog();
                            }
                        });
                        msDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                msDialog.dismiss();
                            }
                        });
                        msDialog.show();

                    } else if (response.getResult() == -10009) {
                        // -10009 uses the dialog's default content, while -10015 shows the server
                        // text with a video-auth button.
                        RealNameAuthDialog realNameAuthDialog = new RealNameAuthDialog(getContext());
                        realNameAuthDialog.show();
                    } else if(response.getResult() == -10015 ){
                        RealNameAuthDialog realNameAuthDialog = new RealNameAuthDialog(getContext(), "去视频认证", response.getMsg(), VideoAuthActivity.class);
                        realNameAuthDialog.show();
                    }else {
                        CommonUtil.showToast(getActivity(), response.getMsg());
                    }
                }
            });

            final LoadingDialog loadingDialog = LoadingDialogs.show(getActivity(), "正在请求...", false);
            rechargeHelper.aVChatCheck(getActivity(),loadingDialog, sessionId, avChatType, 0);

            if(intimacyDialog != null&&intimacyDialog.isShowing()){
                intimacyDialog.dismiss();
            }

        } else {
            if(getActivity() == null){
                return;
            }
            CommonUtil.showToast(getActivity(), getActivity().getString(R.string.network_is_not_available));
        }


    }

    /**
     * Opens the recharge sheet with a slide-up transition; getActivity must be non-null at this
     * point.
     */
    private void judgeBalanceDialog() {
        Intent intent = new Intent(getActivity(), RechargeDialogActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.alpha_out);
    }

    @Override
    public void setAudioPlayMode() {
        // The host activity must be a P2PMessageActivity for this cast to succeed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((P2PMessageActivity) activity).setEarIcon();
        }
    }




    /**
     * Builds one banner page per event. Position 1 shows an icon with optional text. Position 2
     * shows a PK background, optional tips and red (left) versus blue (right) team scores. Every
     * page opens the event's link with its title.
     */
    public class BannerViewFactory implements BannerView.ViewFactory<Event> {

        @Override
        public View create(Event data, int position, ViewGroup container) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.event_banner_item_layout, null);

            View normalLayout = view.findViewById(R.id.event_normal_layout);
            View pkLayout = view.findViewById(R.id.event_pk_layout);

            if (data.getPosition() == 1) {
                pkLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                ImageView topImg = view.findViewById(R.id.event_normal_top_img);
                TextView content = view.findViewById(R.id.event_normal_text);
                if(TextUtils.isEmpty(data.getFont())){
                    content.setVisibility(View.GONE);
                }else{
                    content.setVisibility(View.VISIBLE);
                    content.setText(data.getFont());
                }
                RequestBuilder<Drawable> mRequest = Glide.with(getActivity().getApplicationContext()).load(data.getIcon());
                mRequest.apply(new RequestOptions().placeholder(0).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
                mRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                mRequest.into(topImg);
            } else if (data.getPosition() == 2) {
                normalLayout.setVisibility(View.GONE);
                pkLayout.setVisibility(View.VISIBLE);
                ImageView topImg = view.findViewById(R.id.event_pk_bg);
                RequestBuilder<Drawable> mRequest = Glide.with(getActivity().getApplicationContext()).load(data.getIcon());
                mRequest.apply(new RequestOptions().placeholder(0).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
                mRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                mRequest.into(topImg);

                TextView tips = view.findViewById(R.id.event_pk_tips);
                if (!TextUtils.isEmpty(data.getTips())) {
                    tips.setText(data.getTips());
                    tips.setVisibility(View.VISIBLE);
                } else {
                    tips.setVisibility(View.GONE);
                }

                LinearLayout mTeamLayout = view.findViewById(R.id.event_pk_content_layout);
                // The team row needs both teams in the extend data; otherwise it is hidden and
                // only the background and tips show.
                if (data.getExtend() == null || data.getExtend().getTeamBlue() == null || data.getExtend().getTeamRed() == null) {
                    mTeamLayout.setVisibility(View.GONE);
                } else {
                    mTeamLayout.setVisibility(View.VISIBLE);
                    TextView teamTitle1 = view.findViewById(R.id.event_pk_team_title1);
                    TextView teamTitle2 = view.findViewById(R.id.event_pk_team_title2);
                    TextView teamScore1 = view.findViewById(R.id.event_pk_team_score1);
                    TextView teamScore2 = view.findViewById(R.id.event_pk_team_score2);
                    teamTitle1.setText(data.getExtend().getTeamRed().getTeamName());
                    teamTitle2.setText(data.getExtend().getTeamBlue().getTeamName());
                    teamScore1.setText(String.valueOf(data.getExtend().getTeamRed().getTeamNum()));
                    teamScore2.setText(String.valueOf(data.getExtend().getTeamBlue().getTeamNum()));
                }

            }
            // Captured as final locals so the click listener opens the link and title this page
            // was built with.
            final String link = data.getLink();
            final String title = data.getTitle();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent.putExtra("hall_master_data", link);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
            return view;
        }

    }
}
