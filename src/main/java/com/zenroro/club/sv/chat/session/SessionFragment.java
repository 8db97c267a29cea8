/*
 * Runs a one-to-one chat screen with a peer account. startSession builds a Container and creates
 * or reloads the message list and input panels, then asks the server for the peer's balances,
 * sweet level, tips, event banner and week star. Outgoing text, gifts and calls first pass a
 * server check, through RechargeHelper or the gift endpoint, before NIM sends anything, and each
 * response writes new balances into energyQmdBean and animates the change on screen. An NIM
 * observer is registered in onActivityCreated and removed in onDestroy; it passes incoming batches
 * to the list panel and reacts to gift attachments and to system tips from session "911". The
 * text-send, gift and call paths stop with an error toast while energyQmdBean is null, so
 * getEnergyAndQMD must succeed before any of them can send.
 */
package com.zenroro.club.sv.chat.session;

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
import android.util.Log;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.valnezo.store.ValnezoStore;
import com.loopj.android.http.RequestParams;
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
import com.zenroro.club.sv.bqmm.EmojiManager;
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
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.message.avchat.call.CallLauncher;
import com.zenroro.club.sv.message.dialog.AVChatCallDialog;
import com.zenroro.club.sv.message.dialog.RoomInviteDialog;
import com.zenroro.club.sv.message.dialog.VerifyPromptDialog;
import com.zenroro.club.sv.message.extension.ChatLauncher;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.message.extension.attachment.GiftAttachment;
import com.zenroro.club.sv.message.type.MessageType;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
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
import com.zenroro.club.sv.room.state.RoomState;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanel;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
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
 * 单聊会话界面
 */
public class SessionFragment extends Fragment implements ModuleProxy {
    /**
     * One anti-spam option object is shared by every instance of the fragment. It is attached to
     * an outgoing message only when the loaded energyQmdBean reports isNoAntiSpam.
     */
    private static final NIMAntiSpamOption antiSpamOption = new NIMAntiSpamOption();

    static {
        // Set once when the class loads. Because the object is static and shared, any later change
        // to it would reach every fragment.
        antiSpamOption.enable = false;
    }
    // p2p对方Account
    protected String sessionAccount;
    // 聊天类型
    protected SessionTypeEnum sessionType;
    // modules
    protected InputPanel inputPanel;
    /**
     * Null until the first startSession call. Most callbacks check it together with inputPanel
     * before forwarding anything.
     */
    protected MessageListPanel messageListPanel;

    /**
     * Set true in onResume and false in onStop, not in onPause, so it stays true while the screen
     * is paused but still visible. It gates the big gift animation and the upgrade dialogs.
     */
    private boolean resumed = false;

    /**
     * Inflated in onCreateView. The panels are bound to it, and the gift error dialogs take their
     * context from it.
     */
    private View rootView;

    /**
     * Top tips strip. getEnergyAndQMD shows or hides it, and startSession hides it on every
     * account change.
     */
    private ViewGroup tipsLayout;
    private TextView tipsContent;
    private ImageView tipsIcon;
    /**
     * energyText shows coins when sex is 1 and beans when sex is 2. goldText shows gold for both.
     */
    private TextView energyText,sweetLevelText,goldText;
    /**
     * Floating delta labels that energyAnim and goldAnim fade out over 1200 ms.
     */
    private TextView energyAnimText,goldAnimText;

    /**
     * Balances and limits for the current peer. It stays null until a chat_room request succeeds,
     * and startSession clears it on every account change. Send, gift and call paths refuse to run
     * while it is null.
     */
    private EnergyQMDBean energyQmdBean;
    /**
     * Rebuilt on every successful level request, so the audio and video listeners always belong to
     * the newest dialog.
     */
    private IntimacyDialog intimacyDialog; //亲密度弹框
    private VerifyPromptDialog verifyDialog; //校验对话框
    private AVChatCallDialog callWaitDialog; //通话请稍后弹窗
    private SessionCustomization customization;

    /**
     * Created in onActivityCreated. Each check flow sets its result listener right before the
     * request it issues, so the response is routed to the flow that started it.
     */
    private RechargeHelper rechargeHelper;

    /**
     * Built once and reused for result -10008. Its message and both buttons are set again on each
     * use.
     */
    private CommonDialog callConfirmDialog; //通话费用确认弹窗
    private CommonDialog royalConfirmDialog; //贵族少于条件弹窗

    //礼物列表
    private GiftFrameLayout giftLayout1, giftLayout2, giftLayout3;
    /**
     * The only win layout; initGiftView hands it to the win manager as both of its slots.
     */
    private GiftWinFrameLayout giftWinLayout;
    private GiftPanelManager giftPanelManager;
    /**
     * Queues GiftWinMessage banners. Items reach it only through showGiftWinAnim, on the handler.
     */
    private GiftWinManager giftWinManager;

    //大礼物红包
    private BigGiftPanel bigGiftPanel;

    //banner  活动列表
    private BannerView bannerView;

    /**
     * Reused across messages of type 217. If it is already open, it is dismissed and shown again
     * with the new content.
     */
    private NoticeDialog weekTop1Dialog;
    //周星
    private LinearLayout weekStarLayout;
    /**
     * Loaded by Glide from the week star gift URL, with a default gift icon as placeholder.
     */
    private ImageView weekStarGiftIcon;
    private TextView weekStarText;
    /**
     * Shows new coin or bean and gold values and floats the difference from the stored values.
     * Sex 1 shows coin and sex 2 shows bean; gold is always shown. A stored
     * value of -1 shows the new number without an animation. Example: stored coin 100 and new coin
     * 130 gives "+30". All three stored values are overwritten, including the one not on screen.
     * Nothing happens until energyQmdBean has been loaded.
     */
    private void calculateBeanCoinGold(int coin,int bean,int gold){
        if(energyQmdBean!=null){
            // A sex value other than 1 or 2 leaves energyText unchanged, but the coin and bean
            // values below are still stored.
            if(DeviceInfo.getInstance().getSex() == 1){
                int coinDif=coin-energyQmdBean.getCoin();
                if(coinDif!=0&& energyQmdBean.getCoin()!=-1){
                    energyAnim(coinDif);
                }
                energyText.setText(coin+"");

            }else if(DeviceInfo.getInstance().getSex() == 2){
                int beanDif = bean - energyQmdBean.getBean();
                if (beanDif != 0&& energyQmdBean.getBean()!=-1) {
                    energyAnim(beanDif);
                }
                energyText.setText(bean + "");
            }

            // Gold is diffed and shown for every sex, independent of the coin or bean branch
            // above.
            int goldDif=gold-energyQmdBean.getGold();
            if(goldDif!=0&& energyQmdBean .getGold()!=-1){
                goldAnim(goldDif);
            }
            goldText.setText(gold+"");

            // The stored values are written only after the diffs are taken, so the next call's
            // diff is measured from this call. Example: stored gold 50, then a call with 45, shows
            // "-5" and stores 45.
            energyQmdBean.setCoin(coin);
            energyQmdBean.setBean(bean);
            energyQmdBean.setGold(gold);
        }
    }
    /**
     * Puts a signed delta into energyAnimText and fades its alpha from 1 to 0 over 1200 ms. The
     * view is made visible when the fade starts and hidden when it ends. A delta of 0 returns at
     * once, with no label.
     */
    private void energyAnim(int energy){
        if(energy==0){
            return;
        }
        // Positive deltas need an explicit "+". Negative ones already carry their minus sign: 30
        // shows "+30" and -20 shows "-20".
        if(energy>0){
            energyAnimText.setText("+"+energy);
        }else{
            energyAnimText.setText(""+energy);
        }

        // Each call creates and starts its own animator on the same text view.
        ObjectAnimator animator=ObjectAnimator.ofFloat(energyAnimText,"alpha",1.0f,0.0f);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                energyAnimText.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE rather than INVISIBLE, so the label takes no layout space between
                // animations.
                energyAnimText.setVisibility(View.GONE);
            }
        });
        animator.setDuration(1200);
        animator.start();

    }
    /**
     * Same fade as energyAnim, applied to goldAnimText. A delta of 0 returns before any text is
     * set.
     */
    private void goldAnim(int gold){
        if(gold==0){
            return;
        }
        if(gold>0){
            goldAnimText.setText("+"+gold);
        }else{
            goldAnimText.setText(gold+"");
        }
        ObjectAnimator animator=ObjectAnimator.ofFloat(goldAnimText,"alpha",1.0f,0.0f);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                goldAnimText.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                goldAnimText.setVisibility(View.GONE);
            }
        });
        animator.setDuration(1200);
        animator.start();
    }
    /**
     * Counts retries of the chat_room load. Any success response resets it to 0, and retries stop
     * once it reaches 5.
     */
    private int energyRetries=0;
    /**
     * Loads the balances, sweet level, verify prompt and top tips for the peer. It does nothing
     * without a current session, or when the account equals the user's own uid.
     */
    private void getEnergyAndQMD(final String account){
        // Checks the field sessionAccount, not the argument. A call made before any session exists
        // does nothing.
        if(TextUtils.isEmpty(sessionAccount)){
            return;
        }
        if(account.equals(""+DeviceInfo.getInstance().getUid())){
            return;
        }
        Map<String,String> params= CommonUtil.getLoginParams();
        // The peer is sent as tuid, alongside the login parameters from CommonUtil.
        params.put("tuid", account);
        RequestParams requestParams=new RequestParams(params);
        HttpRequestHelper.request(ServerConfig.getUrl("/social/im/chat_room"), requestParams, new JsonResponseHandler(EnergyQMDResponse.class) {

            @Override
            public void onFailure(Throwable arg0) {
                // On failure all three counters are hidden until a later success shows them again.
                energyText.setVisibility(View.GONE);
                sweetLevelText.setVisibility(View.GONE);
                goldText.setVisibility(View.GONE);
                // Retries every 2000 ms. The counter is raised inside the delayed runnable, so
                // after the first failure at most five more attempts run (counter 0 to 4 posts, 5
                // stops). Each retry reads sessionAccount when it runs, so after a switch it
                // fetches the new peer. A null handler, set in onDestroy, stops retries.
                if(energyRetries<5&&handler!=null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            energyRetries++;
                            getEnergyAndQMD(sessionAccount);
                        }
                    }, 2000);
                }

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Reset on any response that reaches onSuccess, even one whose result is not 1.
                energyRetries=0;
                // handler is null only after onDestroy, so a late response does not touch the
                // views.
                if(handler==null){
                    return;
                }
                if(response.getResult()==1){
                    EnergyQMDResponse energyQMDResponse=(EnergyQMDResponse)response;
                    if(energyQMDResponse.getData()!=null){
                        // The whole bean is replaced, so values from earlier incremental updates
                        // give way to the server's numbers.
                        energyQmdBean=energyQMDResponse.getData();
                        if(DeviceInfo.getInstance().getSex() == 1){
                            energyText.setText(""+energyQmdBean.getCoin());
                        }else if(DeviceInfo.getInstance().getSex() == 2){
                            energyText.setText(""+energyQmdBean.getBean());
                        }
                        goldText.setText(""+energyQmdBean.getGold());
                        setSweetLevel(energyQMDResponse.getData().getSweetLevel());
                        energyText.setVisibility(View.VISIBLE);
                        goldText.setVisibility(View.VISIBLE);
                        sweetLevelText.setVisibility(View.VISIBLE);
                        // Lets the input panel's gift UI read the new coin value from the bean
                        // through getIMEnergyQMDBean.
                        inputPanel.updateGiftCoin();
                        // A non-empty need_verify text opens a blocking prompt. Its confirm button
                        // finishes the host activity.
                        if(!TextUtils.isEmpty(energyQMDResponse.getData().getNeed_verify())){
                            // The prompt is built once. If it is already showing, it is dismissed
                            // and shown again so the new content is visible.
                            if(verifyDialog==null){
                                verifyDialog =new VerifyPromptDialog(getActivity());
                                verifyDialog.setOnConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(verifyDialog !=null){
                                            verifyDialog.dismiss();
                                        }
                                        if(getActivity()!=null){
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                            verifyDialog.setContent(energyQMDResponse.getData().getNeed_verify());
                            if(verifyDialog.isShowing()){
                                verifyDialog.dismiss();
                            }
                            verifyDialog.show();
                        }

                        // A null tips object hides the strip. An empty content or icon keeps
                        // whatever the strip showed before.
                        if(energyQMDResponse.getData().getTips()!=null){
                            tipsLayout.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getContent())){
                                tipsContent.setText(energyQMDResponse.getData().getTips().getContent());
                            }
                            if(!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getIcon())){
                                CommonUtil.loadImageCrossFade(getContext().getApplicationContext(), energyQMDResponse.getData().getTips().getIcon(), 0, tipsIcon);
                            }
                        }else{
                            tipsLayout.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // A result other than 1 hides the counters and does not retry.
                    energyText.setVisibility(View.GONE);
                    sweetLevelText.setVisibility(View.GONE);
                    goldText.setVisibility(View.GONE);
                }
            }

        });
    }
    /**
     * Counts failed gift list loads. The shown code only increments it and never resets it, so the
     * limit of five applies per fragment instance.
     */
    private int giftConfigRetries=0;
    /**
     * Downloads the gift catalogue into GiftCache, both im_giftlist and off_giftlist.
     * onActivityCreated calls it only when the cache is empty. On failure it calls itself again at
     * once, with no delay, while fewer than five retries have run.
     */
    private void getGiftConfig(){
        HashMap<String,String> params= CommonUtil.getLoginParams();
        HttpRequestHelper.request(ServerConfig.getUrl("/social/gift/giftlist"), new RequestParams(params), new JsonResponseHandler(IMGiftBeanResponse.class) {

            @Override
            public void onFailure(Throwable arg0) {
                if(giftConfigRetries<5){
                    giftConfigRetries++;
                    getGiftConfig();
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                if(res!=null&&res.getResult()==1){
                    IMGiftBeanResponse response=(IMGiftBeanResponse)res;
                    // Storing needs a non-null im_giftlist. off_giftlist is passed as received and
                    // may be null.
                    if(response.getData()!=null && response.getData().getIm_giftlist()!=null){
                        GiftCache.getInstance().setGiftList(response.getData().getIm_giftlist(), response.getData().getOff_giftlist());
                    }
                }
            }
        });
    }
    /**
     * Fetches the event banners and week star for the peer. It has the same session and self-chat
     * guards as getEnergyAndQMD and is called alongside it from startSession and onResume.
     */
    private void getIMEvent(final String account){
        if(TextUtils.isEmpty(sessionAccount)){
            return;
        }
        if(account.equals(""+DeviceInfo.getInstance().getUid())){
            return;
        }
        Map<String,String> params=CommonUtil.getLoginParams();
        params.put("tuid",account);
        RequestParams requestParams=new RequestParams(params);
        HttpRequestHelper.request(ServerConfig.getUrl("/social/im/event"), requestParams, new JsonResponseHandler(IMEventResponse.class) {

            @Override
            public void onFailure(Throwable arg0) {
                if(getActivity()==null){
                    return;
                }
                // A network failure only shows a toast; unlike the balance load, nothing is
                // retried.
                CommonUtil.showToast(getActivity(),getActivity().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult()==1){
                    IMEventResponse eventResponse=(IMEventResponse)response;
                    if(eventResponse.getData()!=null) {
                        if(eventResponse.getData().getEvent()!=null) {
                            // A null event list leaves the banner as it was. showEventLayout hides
                            // it only for a non-null empty list.
                            showEventLayout(eventResponse.getData().getEvent());
                        }
                        WeekStar weekStar=eventResponse.getData().getWeekstar();
                        if(weekStar!=null){
                            // The week star target is overwritten with the user's own uid,
                            // which always passes the peer-or-self match in showWeekStarInfo.
                            weekStar.setTuid(""+DeviceInfo.getInstance().getUid());
                            showWeekStarInfo(weekStar);
                        }
                    }

                }else {
                    CommonUtil.showToast(getActivity(), response.getMsg());
                }
            }

        });
    }
    /**
     * Requests the friend level for the current peer and writes it into energyQmdBean and the
     * level label. It then opens a new IntimacyDialog whose audio and video buttons call
     * startAudioVideoCall after a network check.
     */
    private void showIntimacyDialog(){
        if(TextUtils.isEmpty(sessionAccount)){
            return;
        }
        HashMap<String,String> params=CommonUtil.getLoginParams();
        params.put("tuid",sessionAccount);
        HttpRequestHelper.request(ServerConfig.getUrl("/social/friend/level"), new RequestParams(params), new JsonResponseHandler(IntimacyResponse.class) {

            @Override
            public void onFailure(Throwable arg0) {
                if(getContext()==null){
                    return;
                }
                CommonUtil.showToast(getContext(),getContext().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult()==1){
                    IntimacyResponse intimacyResponse=(IntimacyResponse)response;
                    if(intimacyResponse.getData()!=null){
                        // Without loaded balances the response is dropped, and no level is stored
                        // and no dialog is shown.
                        if(energyQmdBean==null){
                            return;
                        }
                        energyQmdBean.setSweetLevel(intimacyResponse.getData().getLevel());
                        setSweetLevel(intimacyResponse.getData().getLevel());
                        // The old dialog is closed before it is replaced, so two level dialogs are
                        // never stacked.
                        if(intimacyDialog!=null&&intimacyDialog.isShowing()){
                            intimacyDialog.dismiss();
                            intimacyDialog=null;
                        }
                        intimacyDialog=new IntimacyDialog(getActivity(),intimacyResponse.getData());
                        intimacyDialog.setOnAudioCallListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(NetworkUtil.isNetAvailable(getActivity())){
                                    startAudioVideoCall(AVChatType.AUDIO);
                                }else{
                                    CommonUtil.showToast(getActivity(),getActivity().getString(R.string.network_is_not_available));
                                }
                            }
                        });
                        intimacyDialog.setOnVideoCallListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(NetworkUtil.isNetAvailable(getActivity())){
                                    startAudioVideoCall(AVChatType.VIDEO);
                                }else{
                                    CommonUtil.showToast(getActivity(),getActivity().getString(R.string.network_is_not_available));
                                }
                            }
                        });
                        // The dialog is built but not shown while LoginManager reports busy.
                        if(!LoginManager.getInstance().isBusy()){
                            intimacyDialog.show();
                        }
                    }
                }
            }
        });
    }
    /**
     * Switches the fragment to a peer. The same account returns early and keeps every panel and
     * value. Any other value first hides the tips and clears energyQmdBean; an empty account then
     * returns, leaving the old sessionAccount but no balances. Must run after onCreateView,
     * because it uses rootView and the bound views.
     */
    public void startSession(String account) {
        if (account != null && sessionAccount != null && account.equals(sessionAccount)) {
            return;
        }
        tipsLayout.setVisibility(View.GONE);
        energyQmdBean=null;
        if(TextUtils.isEmpty(account)){
            return;
        }
        sessionAccount = account;
        sessionType = SessionTypeEnum.P2P;
        customization = ChatLauncher.getP2pCustomization();

        // Each session gets a new Container carrying this fragment as the ModuleProxy, so both
        // panels call back into the methods below.
        Container container = new Container(getActivity(), sessionAccount, sessionType, this);

        // Panels are created on the first session and reloaded for later ones, so the same views
        // under rootView are reused.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanel(container, rootView, null, false, false);
        } else {
            messageListPanel.reload(container, null);
        }

        if (inputPanel == null) {
            // getActionList reads the customization assigned a few lines above, so that assignment
            // must come first.
            inputPanel = new InputPanel(container, rootView, getActionList(), getActivity());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
        // Counters and week star stay hidden until the requests below succeed for the new peer.
        weekStarLayout.setVisibility(View.GONE);
        energyText.setVisibility(View.GONE);
        sweetLevelText.setVisibility(View.GONE);
        goldText.setVisibility(View.GONE);
        getEnergyAndQMD(sessionAccount);
        getIMEvent(sessionAccount);
    }

    public String getSessionAccount(){
        return sessionAccount;
    }
    public void hideInputKeyboard(){
        if(inputPanel!=null){
            inputPanel.hideInputKeyBord();
        }
    }
    /**
     * Binds the views under the inflated root and sets their click handlers. The counters' targets
     * depend on the user's sex at the time this runs. Called from onCreateView, so getActivity
     * must already be attached.
     */
    private void init(View view) {
        tipsLayout=(ViewGroup)view.findViewById(R.id.message_top_tips);
        tipsIcon=(ImageView)view.findViewById(R.id.message_top_tips_icon);
        tipsContent=(TextView)view.findViewById(R.id.message_top_tips_content);
        tipsLayout.setVisibility(View.GONE);

        energyText=(TextView)view.findViewById(R.id.p2p_chat_energy);
        goldText=(TextView)view.findViewById(R.id.p2p_chat_gold);
        sweetLevelText=(TextView)view.findViewById(R.id.p2p_chat_qinmidu);

        energyAnimText=(TextView)view.findViewById(R.id.tv_anim_energy);
        goldAnimText=(TextView)view.findViewById(R.id.tv_anim_gold);

        // For sex 2 both counters open the earn page, using the stored make_url or
        // /event/make if none is stored. Any other sex opens recharge.
        if(DeviceInfo.getInstance().getSex() == 2){
            energyText.setBackground(getActivity().getResources().getDrawable(R.drawable.im_session_beans));
            energyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), BannerWebViewActivity.class);
                    // make_url is read from the file_settings preferences on every tap, so a
                    // stored value changes the target without rebinding.
                    String url= (String)PreferenceHelper.getInstance(getActivity(),"file_settings").get("make_url","");
                    if(!TextUtils.isEmpty(url)){
                        intent.putExtra("hall_master_data",url);
                    }else{
                        intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/make"));
                    }
                    intent.putExtra("title","我要赚钱");
                    startActivity(intent);
                }
            });
            goldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), BannerWebViewActivity.class);
                    String url= (String)PreferenceHelper.getInstance(getActivity(),"file_settings").get("make_url","");
                    if(!TextUtils.isEmpty(url)){
                        intent.putExtra("hall_master_data",url);
                    }else{
                        intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/make"));
                    }
                    intent.putExtra("title","我要赚钱");
                    startActivity(intent);
                }
            });
        }else{
            energyText.setBackground(getActivity().getResources().getDrawable(R.drawable.im_session_money));
            energyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), RechargeActivity.class);
                    startActivity(intent);
                }
            });
            goldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), RechargeActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Tapping the level label requests the current level and opens the intimacy dialog.
        sweetLevelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntimacyDialog();
            }
        });
        initGiftView(view);
        initEventView(view);
        weekStarLayout=(LinearLayout)view.findViewById(R.id.p2p_week_star);
        weekStarGiftIcon=(ImageView)view.findViewById(R.id.p2p_week_star_gift_icon);
        weekStarText=(TextView)view.findViewById(R.id.p2p_week_star_text);
        weekStarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the URL last set by showWeekStarInfo. While no URL is set,
                // TextUtils.isEmpty is true and the tap does nothing.
                String url=(String)weekStarLayout.getTag();
                if(!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent.putExtra("hall_master_data", url);
                    intent.putExtra("title", "恋爱周星榜");
                    startActivity(intent);
                }
            }
        });
        // Used for big gift effects, level up tips and the sender's own win tips; released in
        // onDestroy.
        bigGiftPanel=(BigGiftPanel)view.findViewById(R.id.big_gift_panel);
    }


    private void initEventView(View view){
        bannerView=(BannerView)view.findViewById(R.id.message_banner);
    }

    /**
     * The three GiftFrameLayouts go to GiftPanelManager, which queues GiftDisplayItems into them.
     * The single win layout is passed to the win manager twice, so both of its slots share one
     * view.
     */
    private void initGiftView(View view){
        giftLayout1 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout1);
        giftLayout2 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout2);
        giftLayout3 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout3);
        giftPanelManager =new GiftPanelManager(getActivity());
        giftPanelManager.setGiftLayouts(giftLayout1,giftLayout2,giftLayout3);

        giftWinLayout=(GiftWinFrameLayout)view.findViewById(R.id.im_gift_win_layout);
        giftWinLayout.setGiftBg(1);
        giftWinManager=new GiftWinManager(getActivity());
        giftWinManager.setGiftWinLayouts(giftWinLayout,giftWinLayout);
    }

    /**
     * Copies the customization's actions into a new list, which is empty when customization or its
     * actions are null. Called only when the input panel is first created.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    /**
     * Opens the recharge dialog activity with a slide-up entry. Used for result -5 and for the
     * recharge button of the call cost dialog.
     */
    private void judgeBalanceDialog(){
        Intent intent=new Intent(getActivity(), RechargeDialogActivity.class);
        getActivity().startActivity(intent);
        // Must come right after startActivity for the transition to apply to that launch.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.alpha_out);
    }

    @Override
    public void barOnClick() {
        if (inputPanel != null) {
            inputPanel.onBarClick();
        }
    }

    @Override
    public void coinOrBeanTips(int coinOrBean,int bean) {
        // Sex 2 animates the bean change, any other sex the coin change.
        if(DeviceInfo.getInstance().getSex() ==2){
            energyAnim(bean);
        }else{
            energyAnim(coinOrBean);
        }
    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        // Lets the panels read the shared bean. The value is null until the balances load.
        return energyQmdBean;
    }
    @Override
    public boolean isLongClickEnabled() {
        if (messageListPanel != null && inputPanel != null) {
            return !inputPanel.isRecording();//录音时禁止菜单
        }
        return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init bqmm sdk
        EmojiManager.init(getActivity());
        ValnezoStore.setUnicodeEmojiDrawableProvider(
                EmojiManager.UnicodeEmojiProvider::getDrawable);
        //load gift
        if(GiftCache.getInstance().getGiftList()==null||GiftCache.getInstance().getGiftList().size()<=0){
            getGiftConfig();
        }
        // Paired with registerObservers(false) in onDestroy, using the same observer instances.
        registerObservers(true);
        rechargeHelper= new RechargeHelper();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageListPanel == null || inputPanel == null) {
            return;
        }
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if(inputPanel!=null){
            inputPanel.releaseBQMM();
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        if(bigGiftPanel!=null){
            bigGiftPanel.release();
        }
        super.onDestroy();
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
        // Unregisters after the list panel is torn down, using the same observer fields that were
        // registered.
        registerObservers(false);
        if(giftPanelManager!=null){
            giftPanelManager.release();
        }
        if(giftWinManager!=null){
            giftWinManager.release();
        }
    }

    /**
     * Handles each incoming batch after a session exists. Gift messages that the list panel
     * matches with isMyMessage drive the gift animations, and custom system tips from session
     * "911" drive balance, level and dialog updates. The whole batch then goes to the list panel.
     * An empty or null batch, or one arriving before the panels exist, is ignored.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            if (messageListPanel != null && inputPanel != null) {
                for (IMMessage message : messages) {
                    //自己的消息
                    if (messageListPanel.isMyMessage(message)) {
                        // Only the two gift message types animate; other matched messages just
                        // reach the list.
                        if(MessageType.getType(message)== MessageType.custom_gift||MessageType.getType(message)== MessageType.custom_sweet_circle_gift){
                            GiftAttachment attachment = (GiftAttachment) message.getAttachment();
                            UserInfo userInfo= NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
                            boolean canShow=true;
                            // The sender's user info must carry an avatar, or the gift is not
                            // animated at all.
                            if(userInfo==null||TextUtils.isEmpty(userInfo.getAvatar())){
                                canShow=false;
                            }
                            if(canShow){
                                if(attachment.getGiftId()!=null) {
                                    // The queued item uses sessionAccount as its target and stamps
                                    // the current time. A null gift id skips every effect for this
                                    // message.
                                    GiftDisplayItem giftDisplayItem = new GiftDisplayItem(attachment.getGiftId(), "送了" + attachment.getGiftNum() + "个" + attachment.getGiftName(), attachment.getGiftNum(), 0, ServerConfig.getGiftUrl(attachment.getGiftId()), sessionAccount, userInfo.getName(), userInfo.getAvatar(), Long.valueOf(System.currentTimeMillis()));
                                    giftPanelManager.addGift(giftDisplayItem);
                                    // A positive winCoin adds a win tip. showGiftWinTips picks the
                                    // local panel or the banner queue by sender.
                                    if(attachment.getWinCoin()>0) {
                                        showGiftWinTips(message.getFromAccount(), userInfo.getName(), attachment.getGiftNum(), attachment.getGiftName(), attachment.getWinCoin(), userInfo.getAvatar(), attachment.getGiftId());
                                    }
                                    // The full-screen effect runs only while resumed. The gift id
                                    // is parsed with Integer.valueOf here.
                                    if(resumed && bigGiftPanel!=null) {
                                        bigGiftPanel.showBigGift(Integer.valueOf(attachment.getGiftId()), attachment.getPrice(), attachment.getGiftNum(), userInfo.getAvatar(), attachment.getExtra());
                                    }
                                }
                            }
                        }
                    }else if(message.getSessionId() != null && message.getSessionId().equals("911")){
                        // Only custom_system_tips are dispatched, by their integer type; other
                        // message types from this session only reach the list panel.
                        if(MessageType.getType(message)== MessageType.custom_system_tips){
                            CustomMsgAttachment attachment=(CustomMsgAttachment) message.getAttachment();
                            if(attachment.getType()==202){
                                // Type 202 opens the level dialog only when the attachment's uid
                                // matches the open peer.
                                if(!TextUtils.isEmpty(sessionAccount)&&(""+attachment.getUid()).equals(sessionAccount)) {
                                    showIntimacyDialog();
                                }
                            }else if(attachment.getType()==201){
                                // The sex is synced before it is read below, so the
                                // balance shown matches the updated code.
                                if(DeviceInfo.getInstance().getSex()!=attachment.getVersionCode()){
                                    LoginManager.getInstance().setVersionCode(attachment.getVersionCode());
                                }
                                // Same update as calculateBeanCoinGold, driven by the attachment
                                // values: coin or bean depending on sex, then gold. A
                                // stored -1 skips the animation.
                                if(energyQmdBean!=null) {
                                    if(DeviceInfo.getInstance().getSex() == 1){
                                        int coinDif = attachment.getCoin() - energyQmdBean.getCoin();
                                        if (coinDif != 0&& energyQmdBean.getCoin()!=-1) {
                                            energyAnim(coinDif);
                                        }
                                        energyQmdBean.setCoin(attachment.getCoin());
                                        energyText.setText(attachment.getCoin() + "");
                                    }else if(DeviceInfo.getInstance().getSex() == 2){
                                        int beanDif = attachment.getBean() - energyQmdBean.getBean();
                                        if (beanDif != 0 && energyQmdBean.getBean()!=-1) {
                                            energyAnim(beanDif);
                                        }
                                        energyQmdBean.setBean(attachment.getBean());
                                        energyText.setText(attachment.getBean() + "");
                                    }
                                    int goldDif=attachment.getGold()-energyQmdBean.getGold();
                                    if(goldDif!=0&&energyQmdBean .getGold()!=-1){
                                        goldAnim(goldDif);
                                    }
                                    energyQmdBean.setGold(attachment.getGold());
                                    goldText.setText(attachment.getGold()+"");
                                }
                            }else if(attachment.getType()==206){
                                // Types 206, 207, 216 and 229 each create a warning tips message
                                // for the attachment uid with modes 1 to 4 in that order. Only 216
                                // passes the attachment's extra text.
                                MessageContentHelper.createWarnTipsMessage(attachment.getUid()+"",1,true,"");
                            }else if(attachment.getType()==207){
                                MessageContentHelper.createWarnTipsMessage(attachment.getUid()+"",2,true,"");
                            }else if(attachment.getType()==216){
                                MessageContentHelper.createWarnTipsMessage(attachment.getUid()+"",3,true,attachment.getExtra());
                            }else if(attachment.getType()==229){
                                MessageContentHelper.createWarnTipsMessage(attachment.getUid()+"",4,true,"");
                            }else if(attachment.getType()==208||attachment.getType()==209){
                                // Types 208 and 209 are filtered again by sex and resumed inside
                                // showUserUpgradeDialog.
                                showUserUpgradeDialog(attachment);
                            }else if(attachment.getType()==213){

                                // Type 213 carries a week star, shown only if its tuid matches the
                                // peer or the user.
                                showWeekStarInfo(attachment.getWeekStar());
                            }else if(attachment.getType()==212){

                                showLevelUpTips(attachment.getLevelUpTips());
                            }else if(attachment.getType()==217){

                                // Type 217 fills the reused notice dialog with sender, content and
                                // ext.
                                showWeekTop1Dialog(attachment.getFrom(),attachment.getContent(),attachment.getExt());
                            }
                        }

                    }
                }
                // The list panel gets every message of the batch, including the ones handled
                // above.
                messageListPanel.onIncomingMessage(messages);
            }
        }
    };
    /**
     * Shows the notice only while the fragment is added, so a message arriving after detach
     * creates no dialog.
     */
    private void showWeekTop1Dialog(String from,String msg,String msgExt){
        if(isAdded()) {
            if(weekTop1Dialog==null){
                weekTop1Dialog=new NoticeDialog(getActivity());
            }
            if(weekTop1Dialog.isShowing()){
                weekTop1Dialog.dismiss();
            }
            weekTop1Dialog.setContent(from,msg,msgExt);
            weekTop1Dialog.show();
        }
    }
    /**
     * Forwards receipts only when both panels exist.
     */
    public void receiveReceipt() {
        if (messageListPanel != null && inputPanel != null) {
            messageListPanel.receiveReceipt();
        }
    }

    /**
     * The receipt list itself is not read; any receipt event makes the list panel refresh its
     * receipt state.
     */
    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            receiveReceipt();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        if (inputPanel != null) {
            inputPanel.onPause();
        }
        if (messageListPanel != null) {
            messageListPanel.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageListPanel != null) {
            messageListPanel.onResume();
        }
        if(!TextUtils.isEmpty(sessionAccount)){
            NIMClient.getService(MsgService.class).setChattingAccount(sessionAccount, sessionType);

            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getEnergyAndQMD(sessionAccount);
            getIMEvent(sessionAccount);
        }
        // Set even when no session exists, so gift effects and upgrade dialogs may run as soon as
        // a session starts.
        resumed=true;
    }

    //注册监听
    private void registerObservers(boolean register) {
        // The flag chooses between registering and unregistering both observers in one place.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messageObserver, register);
        service.observeMessageReceipt(receiptObserver, register);
    }

    //输入面板弹起时滚动到底部可见
    @Override
    public void onInputPanelExpand() {
        // Expanding the keyboard or panel reloads the list and scrolls to the last message.
        // Nothing happens before a session.
        if(messageListPanel==null){
            return;
        }
        messageListPanel.jumpReload();
        messageListPanel.scrollToBottom();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here rather than in onPause, so effects keep running while the screen is still
        // visible.
        resumed=false;
    }

    @Override
    public void shouldCollapseInputPanel() {
        if(messageListPanel!=null&&inputPanel!=null) {
            inputPanel.collapse(false);
        }
    }

    @Override
    public void showQuweiLayout() {
        if(inputPanel!=null){
            inputPanel.showQuweiLayout();
        }
    }

    @Override
    public boolean isSendMany() {
        // This screen always sends to a single peer.
        return false;
    }

    @Override
    public boolean sendMessage(final IMMessage message,File file) {
        // A network type of -1 is the case reported by this no-connection toast.
        if (NetworkUtils.getNetworkType(getActivity()) == -1) {
            CommonUtil.showToast(getActivity(),"没有网络连接,请检查你的网络环境");
            return false;
        }

        if(energyQmdBean==null||TextUtils.isEmpty(sessionAccount)){
            CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
            return false;
        }

        // The shared option is attached before either send path, so it also applies to messages
        // sent after the server check.
        if(energyQmdBean.isNoAntiSpam())
        {
            message.setNIMAntiSpamOption(antiSpamOption);
        }
        // Local fast path: enough coins, a high enough sweet level and privateMsg 1 send at once
        // without a server check. Example: coin 50, checkMinBean 30, level 3, checkMinSweetLevel
        // 2, privateMsg 1 sends now; coin 20 goes through imCheck.
        if(energyQmdBean.getCoin()>=energyQmdBean.getCheckMinBean()&&energyQmdBean.getSweetLevel()>=energyQmdBean.getCheckMinSweetLevel()&&energyQmdBean.getPrivateMsg()==1){
            showSetPush(message);
            sureSendMessage(message);
        }else{
            LoadingDialog dialog= LoadingDialogs.show(getActivity(),"正在发送中",true);
            rechargeHelper.setRechargeResultListener(
                    (response) -> {
                // A null response clears the input and shows a network toast; the message is not
                // sent.
                if(response==null){
                    inputPanel.clearInputText();
                    CommonUtil.showToast(getActivity(), "您的网络不稳定哟");
                    return;
                }
                if(response.getResult()==1){
                    ImCheckResponse imCheckResponse=(ImCheckResponse)response;
                    // A negative coin value in the check leaves the stored coin unchanged.
                    if(imCheckResponse.getData()!=null && imCheckResponse.getData().get_mycoin() >= 0){
                        energyQmdBean.setCoin(imCheckResponse.getData().get_mycoin());
                    }
                    showSetPush(message);
                    sureSendMessage(message);
                }else if(response.getResult()==-5){
                    judgeBalanceDialog();
                } else if (response.getResult() == 12) {
                    new SweetTipsDialog(new WeakReference<>(getActivity()),
                            sessionAccount,
                            2,
                            new SweetTipsDialog.SendSuccessListener() {
                                @Override
                                public void sendSuccess() {
                                    CommonUtil.showToastWithAppContext("恭喜你成为Ta的蜜友");
                                }
                            }).show();
                }else if(response.getResult()==20){
                    final CommonDialog authDialog = new CommonDialog(getContext());
                    authDialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                    authDialog.setPositiveButton("去认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authDialog.dismiss();
                            Intent intent = new Intent(getContext(), VerifyActivity.class);
                            startActivity(intent);
                        }
                    });
                    authDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authDialog.dismiss();
                        }
                    });
                    authDialog.show();
                }else if(response.getResult() == -10015) {
                    new RealNameAuthDialog(getContext(), "去视频认证", response.getMsg(), VideoAuthActivity.class).show();
                } else if (response.getResult() == -10016) {
                    new RealNameAuthDialog(getContext(), "知道了", response.getMsg(), null).show();
                }else{
                    CommonUtil.showToast(getActivity(), response.getMsg());
                }
            });
            // The listener is set before imCheck, which receives the loading dialog, the peer and
            // the message.
            rechargeHelper.imCheck(dialog, sessionAccount, null,  message, 0);
        }
        return true;
    }

    @Override
    public void setAudioPlayMode() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((EasyChatActivity) activity).setEarIcon();
        }
    }

    /**
     * Replaces the message's config with a new CustomMessageConfig whose enablePush is false. Any
     * config set earlier on the message is discarded.
     */
    public void showSetPush(final IMMessage message){
        CustomMessageConfig config=new CustomMessageConfig();
        config.enablePush=false;
        message.setConfig(config);
    }
    /**
     * Clears the input, hands the message to NIM and adds it to the list at once. After NIM
     * confirms, it reports the message through sendMessageKF and applies the balances that call
     * returns. Failures map 7101 to a blocked toast and everything else to a network toast.
     */
    public void sureSendMessage(final IMMessage message){
        // Runs before the guards, so the input is emptied even when the send is skipped.
        inputPanel.clearInputText();
        if (messageListPanel != null && inputPanel != null) {
            if(TextUtils.isEmpty(sessionAccount)){
                return;
            }
            // send message to server and save to db
            NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // Replaces the result listener again, this time for the sendMessageKF report.
                    rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                        @Override
                        public void result(HttpBaseResponse response) {
                            if(response==null){
                                return;
                            }
                            if(energyQmdBean==null){
                                CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
                                return;
                            }
                            // Balances from the report are applied even when its result is not 1;
                            // only then is the server message shown.
                            RechargeSuccessResponse res=(RechargeSuccessResponse)response;
                            if(res!=null && res.getData()!=null){
                                // calculateBeanCoinGold animates the deltas against the stored
                                // values and stores them. updateEnergyQMDBeanCoin then stores the
                                // coin again and refreshes the gift panel.
                                calculateBeanCoinGold(res.getData().get_mycoin(),res.getData().get_mybean(),res.getData().get_mygold());
                                updateEnergyQMDBeanCoin(res.getData().get_mycoin());

                                if(response.getResult() != 1){
                                    CommonUtil.showToast(getActivity(),response.getMsg());
                                }
                            }
                        }
                    });
                    // The category comes from the message type's value, and the uuid ties the
                    // report to this NIM message.
                    rechargeHelper.sendMessageKF(sessionAccount, rechargeHelper.getCatergory(MessageType.getType(message).getValue()), message.getUuid(), message, 0);
                }

                @Override
                public void onFailed(int code) {
                    if (code == 7101) {
                        CommonUtil.showToast(getActivity(), "你已被对方拉黑, 不能聊天");
                    } else {
                        CommonUtil.showToast(getActivity(), "您的网络不稳定哟");
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    Log.i("SessionFragment","sendMessage "+exception.toString());
                    CommonUtil.showToast(getActivity(),"您的网络不稳定哟");
                }
            });
            // Added to the list right after dispatch, before any NIM callback, so the user sees it
            // while sending.
            messageListPanel.onMsgSend(message);
        }
    }

    /**
     * Posts a gift to /social/gift/send with touid, giftId and giftNum, adding from=bag for
     * backpack gifts. A success writes the returned coin and sweet level into the bean and the
     * counters; other results map to recharge, an upgrade prompt or a toast.
     */
    private void requestGiftAPI(final String giftId, final int num, final int price, final String giftName, final boolean fromBag){
        if(TextUtils.isEmpty(sessionAccount)){
            return;
        }
        Map<String,String> params=CommonUtil.getLoginParams();
        params.put("touid",sessionAccount);
        params.put("giftId", giftId);
        params.put("giftNum", num + "");
        if(fromBag){
            params.put("from", "bag");
        }
        LoadingDialog dialog= LoadingDialogs.show(getActivity(),"正在发送中",false);
        HttpRequestHelper.requestWithLoading(dialog, ServerConfig.getUrl("/social/gift/send"), new RequestParams(params), new JsonResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // The loading dialog is dismissed first in both callbacks, before any early
                // return.
                LoadingDialogs.dismiss(dialog);
                if(getActivity()==null){
                    return;
                }
                CommonUtil.showToast(getActivity(),getActivity().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                LoadingDialogs.dismiss(dialog);
                if (res.getResult() == 1) {
                    final IMSendGiftNewResponse response = (IMSendGiftNewResponse) res;
                    if(energyQmdBean==null){
                        CommonUtil.showToast(getActivity(),DeviceUtils.getErrorMessage(4));
                        return;
                    }

                    if (fromBag) {
                        // A backpack gift whose response has isim 1 starts a video call and skips
                        // every counter update below.
                        if (response.getData().getIsim() == 1) {
                            startAudioVideoCall(AVChatType.VIDEO);
                            return;
                        }
                        if (inputPanel != null) {
                            // Updates the backpack entry with the returned id and remaining count.
                            inputPanel.updateBackpack(response.getData().getId(), response.getData().get_num());
                        }
                    }
                    energyQmdBean.setSweetLevel(response.getData().getSweetLevel());
                    // For sex 2 energyText shows beans, so the coin value is stored but
                    // not written there.
                    if(DeviceInfo.getInstance().getSex() != 2) {
                        energyText.setText(""+response.getData().get_mycoin());
                    }
                    setSweetLevel(response.getData().getSweetLevel());
                    energyText.setVisibility(View.VISIBLE);
                    sweetLevelText.setVisibility(View.VISIBLE);
                    updateEnergyQMDBeanCoin(response.getData().get_mycoin());
                    // The price delta animates on energyText; coinOrBeanTips picks coin or bean by
                    // sex.
                    if(response.getData().get_price()!=null){
                        coinOrBeanTips(response.getData().get_price().getCoin(),response.getData().get_price().getBean());
                    }
                } else if(res.getResult()==-5){
                    judgeBalanceDialog();
                }else if(res.getResult()==-21) {
                    if (royalConfirmDialog != null && royalConfirmDialog.isShowing()) {
                        royalConfirmDialog.dismiss();
                    }
                    royalConfirmDialog = null;
                    royalConfirmDialog = new CommonDialog(rootView.getContext());
                    royalConfirmDialog.setCancelable(false);
                    royalConfirmDialog.setCanceledOnTouchOutside(false);
                    royalConfirmDialog.setMessage(res.getMsg());
                    royalConfirmDialog.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            royalConfirmDialog.dismiss();
                        }
                    });
                    royalConfirmDialog.setNegativeButton("去升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            royalConfirmDialog.dismiss();
                            Intent intent=new Intent(rootView.getContext(), BannerWebViewActivity.class);
                            intent.putExtra("hall_master_data",ServerConfig.getUrl("/event/royal"));
                            intent.putExtra("title","贵族中心");
                            startActivity(intent);
                        }
                    });
                    royalConfirmDialog.show();
                }else{
                    // Uses rootView's context for the toast, unlike the failure path, which uses
                    // the activity.
                    CommonUtil.showToast(rootView.getContext(), res.getMsg());
                }
            }
        });
    }
    @Override
    public void startAudioVideoCall(AVChatType avChatType) {
        if(TextUtils.isEmpty(sessionAccount)){
            return;
        }
        if (NetworkUtil.isNetAvailable(getActivity())) {

            // A visible call overlay means a call is already running, and a second one is refused.
            if(AvChatCache.getInstance().isOverlayShowing()){
                CommonUtil.showToast(getActivity(),"当前正在通话中");
                return ;
            }
            if(energyQmdBean==null){
                CommonUtil.showToast(getActivity(), DeviceUtils.getErrorMessage(4));
                return;
            }
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse res) {
                    if(res==null){
                        CommonUtil.showToast(getActivity(),getString(R.string.fail_to_net));
                    } else if (res.getResult() == 1) {
                        // Leaves the current room before the call so both do not run at once.
                        if(RoomState.getInstance().isInRoom()){
                            RoomState.getInstance().leaveRoom(getContext());
                        }
                        ImCheckResponse response = (ImCheckResponse) res;
                        if(response.getData()!=null){
                            if(response.getData().get_mycoin()>=0){
                                energyQmdBean.setCoin(response.getData().get_mycoin());
                            }
                            // Nothing starts if the check returns no data. A negative coin value
                            // is not stored.
                            CallLauncher.startCall(sessionAccount, avChatType.getValue(), 1, response.getData(),0);
                        }

                    } else if(res.getResult()==-5){
                        judgeBalanceDialog();
                    }else if(res.getResult()==12) {
                        // Result 12 maps audio to dialog type 4 and video to 3. The dialog is
                        // built only once, so it keeps the type from the first time this branch
                        // runs.
                        int type = 0;
                        if ((avChatType == AVChatType.AUDIO) ) {
                            type = 4;
                        } else if ((avChatType == AVChatType.VIDEO) ) {
                            type = 3;
                        }

                        if(callWaitDialog==null){
                            callWaitDialog=new AVChatCallDialog(null,getActivity(),type);
                            callWaitDialog.setCancelable(true);
                            callWaitDialog.setCanceledOnTouchOutside(true);
                        }

                        callWaitDialog.show();
                    }else if(res.getResult() == -10008){
                        // -10008 reuses one dialog. Its message and both buttons are set again
                        // each time, and its recharge button opens judgeBalanceDialog.
                        if(callConfirmDialog==null){
                            callConfirmDialog=new CommonDialog(getContext());
                            callConfirmDialog.setCanceledOnTouchOutside(true);
                        }
                        callConfirmDialog.setMessage(res.getMsg());
                        callConfirmDialog.setPositiveButton("充值", v -> {
                            callConfirmDialog.dismiss();
                            judgeBalanceDialog();
                        });

                        callConfirmDialog.setNegativeButton("取消", v-> {
                            callConfirmDialog.dismiss();
                        });

                        callConfirmDialog.show();
                    }else if(res.getResult() == -10009) {
                        // -10009 uses the RealNameAuthDialog constructor that takes no other
                        // arguments.
                        new RealNameAuthDialog(getContext()).show();
                    } else if(res.getResult() == -10015) {
                        new RealNameAuthDialog(getContext(), "去视频认证", res.getMsg(), VideoAuthActivity.class).show();
                    } else {
                        CommonUtil.showToast(getActivity(), res.getMsg());
                    }
                }
            });
            LoadingDialog dialog= LoadingDialogs.show(getActivity(),"正在请求...",false);
            rechargeHelper.aVChatCheck(getActivity(),dialog, sessionAccount, avChatType, 0 );
            // The intimacy dialog closes as soon as the check is sent, not when it answers.
            if(intimacyDialog!=null&&intimacyDialog.isShowing()) {
                intimacyDialog.dismiss();
            }
        } else {
            CommonUtil.showToast(getActivity(),getActivity().getString(R.string.network_is_not_available));
        }
    }

    @Override
    public void sendGiftMessage(final String giftId, final int num, final int price, final String giftName, final boolean fromBag) {
        Context context = getActivity();
        if (energyQmdBean == null) {
            CommonUtil.showToast(context, DeviceUtils.getErrorMessage(4));
            return;
        }
        GiftCacheCleaner.GiftCheckResult result = GiftCacheCleaner.check(context, true, num * price);
        if (result.needConfirm()) {
            new GiftConfirmDialog(context,result.getTips(), giftName, num, new GiftConfirmDialog.GiftConfirmListener() {
                @Override
                public void GiftOkClick(boolean noPrompt) {
                    if(noPrompt) {
                        // Ticking the no-prompt box stores that choice through GiftCacheCleaner
                        // before the gift is sent.
                        GiftCacheCleaner.setNoPrompt(context, true);
                    }
                    requestGiftAPI(giftId, num, price, giftName, fromBag);
                }
            }).show();
        } else {
            requestGiftAPI(giftId, num, price, giftName, fromBag);
        }
    }

    @Override
    public void sendFakeMessage(IMMessage msg) {
        inputPanel.clearInputText();
        msg.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
    }

    /**
     * Formats the label as "Lv" plus the level: 3 shows "Lv3".
     */
    private void setSweetLevel(int sweetLevel){
        sweetLevelText.setText("Lv"+sweetLevel);
    }

    @Override
    public void updateEnergyQMDBeanCoin(int coin) {
        if (messageListPanel == null || inputPanel == null) {
            return;
        }
        if (energyQmdBean != null) {
            energyQmdBean.setCoin(coin);
            inputPanel.updateGiftCoin();
            if(DeviceInfo.getInstance().getSex() != 2) {
                energyText.setText(""+coin);
            }
        }
    }
    /**
     * Needs tips with a uid and an open session. The tip goes to the big gift panel if the uid is
     * the peer's or the user's own.
     */
    private void showLevelUpTips(RoomLevelUpTips tips){
        //对方或自己的升级提示都显示
        if(tips!=null&&tips.getUid()!=null&& sessionAccount!=null) {
            if (tips.getUid().equals(sessionAccount)||tips.getUid().equals(""+DeviceInfo.getInstance().getUid())) {
                if(bigGiftPanel!=null) {
                    bigGiftPanel.showLevelUpTips(tips);
                }
            }
        }
    }
    /**
     * Needs a gift icon URL, a page URL, a tuid and an open session. A tuid that is neither the
     * peer's nor the user's own leaves the banner unchanged.
     */
    private void showWeekStarInfo(WeekStar weekStar){
        LogUtil2.getInstance().info("showWeekStarInfo");
        if(weekStar!=null&&weekStar.getGiftUrl()!=null&& weekStar.getUrl() !=null&& sessionAccount!=null&&weekStar.getTuid()!=null) {
            if (weekStar.getTuid().equals(sessionAccount)||weekStar.getTuid().equals(""+DeviceInfo.getInstance().getUid())) {
                if(weekStarLayout.getVisibility()!=View.VISIBLE) {
                    weekStarLayout.setVisibility(View.VISIBLE);
                }

                Context activity = getActivity();
                // Without an activity the icon is not loaded, but the text and tag are still set.
                if(activity != null) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(activity.getApplicationContext()).load(weekStar.getGiftUrl());
                    requestBuilder.apply(new RequestOptions()
                            .error(0).dontAnimate().placeholder(R.drawable.default_im_gift_icon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL));
                    requestBuilder.into(weekStarGiftIcon);
                }
                weekStarText.setText(weekStar.getMsg());
                // The tap handler bound in init reads this tag as the page to open.
                weekStarLayout.setTag(weekStar.getUrl());
            }
        }
    }
    /**
     * One dialog serves both type 208 and type 209 messages, and is created on first use.
     */
    private RoomInviteDialog roomInviteDialog;
    /**
     * Ignored unless resumed. Type 208 applies only for sex 1, and 209 only for sex
     * 2 with levelInfo present. One dialog is reused; new content is set but it is not shown
     * a second time while open.
     */
    private void showUserUpgradeDialog(CustomMsgAttachment attachment){
        if(!resumed) {
            return;
        }
        if(attachment.getType() ==208) {
            if(DeviceInfo.getInstance().getSex() != 1) {
                return;
            }
            if (roomInviteDialog == null) {
                roomInviteDialog = new RoomInviteDialog(getContext());
                roomInviteDialog.setCancelable(true);
                roomInviteDialog.setCanceledOnTouchOutside(true);
            }
            roomInviteDialog.setNobleUpgrade(attachment.getLevel(),attachment.getTitle(),attachment.getIcon(),attachment.getExt());
            if (!roomInviteDialog.isShowing()) {
                roomInviteDialog.show();
            }
        } else if(attachment.getType() ==209) {
            if(DeviceInfo.getInstance().getSex() != 2){
                return;
            }
            if(attachment.getLevelInfo()==null){
                return;
            }
            if(roomInviteDialog == null){
                roomInviteDialog = new RoomInviteDialog(getContext());
                roomInviteDialog.setCancelable(true);
                roomInviteDialog.setCanceledOnTouchOutside(true);
            }
            roomInviteDialog.setLevelUpgrade(attachment.getLevel(),attachment.getLevelInfo(),attachment.getExt());
            if(!roomInviteDialog.isShowing()){
                roomInviteDialog.show();
            }
        }
    }

    /**
     * When the sender's uid is the user's own, the win shows as a local tip on the big gift panel;
     * otherwise it becomes a banner in the win queue.
     */
    private void showGiftWinTips(String fromUid,String name,int giftNum,String giftName,int totalCoin,String avatar,String giftId){
        if(fromUid.equals(String.valueOf(DeviceInfo.getInstance().getUid()))){
            showLocalWinTips(giftName,giftNum,totalCoin);
        }else{
            setGiftWinModel(fromUid,name,giftNum,giftName,totalCoin,avatar,giftId);
        }
    }
    private void showLocalWinTips(String giftName, int giftNum, int totalCoin){
        if(bigGiftPanel != null){
            bigGiftPanel.showWinTips(giftName, giftNum, totalCoin);
        }
    }
    /**
     * Builds the banner from three coloured text parts: the sender's name, the gift count and
     * name, and the win amount formatted by formatWanCount. It is queued with type 1.
     */
    private void setGiftWinModel(String fromUid, String name, int giftNum, String giftName, int totalCoin, String avatar, String giftId){
        List<RichMessage> richMessages=new ArrayList<>();
        RichMessage richMessage=new RichMessage();
        richMessage.setType("text");
        richMessage.setContent(name);
        richMessage.setColor("#f2ff1f");
        richMessages.add(richMessage);

        RichMessage richMessage2=new RichMessage();
        richMessage2.setType("text");
        richMessage2.setContent(" 送的"+giftNum+"个\""+giftName+"\"");
        richMessage2.setColor("#ffffff");
        richMessages.add(richMessage2);

        RichMessage richMessage3=new RichMessage();
        richMessage3.setType("text");
        richMessage3.setContent("喜中"+ CommonUtil.formatWanCount(totalCoin)+"能量！");
        richMessage3.setColor("#19ffc1");
        richMessages.add(richMessage3);

        showGiftWinAnim(1,richMessages,avatar,""+giftId,fromUid);
    }
    /**
     * Posts onto the handler, so the banner is added on the handler's thread after current work.
     * After onDestroy handler is null and the banner is dropped.
     */
    private void showGiftWinAnim(final int type, final List<RichMessage> messageList,final String avatar,final String giftId,final String fromUid){
        if(handler!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty gift id gives image id 0; any other id is parsed with
                    // Integer.valueOf.
                    giftWinManager.addGiftWin(new GiftWinMessage(type, giftId+"", "", ServerConfig.getGiftImageUrl(TextUtils.isEmpty(giftId)?0:Integer.valueOf(giftId)), avatar, Long.valueOf(System.currentTimeMillis()), fromUid, messageList));
                }
            });
        }
    }

    /**
     * Keeps events with position 1 or 2 and stops once both positions have appeared. Example:
     * positions [1, 1, 2, 1] keep the first three. Any position 2 sizes the pager to 100 by 67 dp,
     * otherwise 68 by 60. A null or empty list, or no matching position, hides the banner.
     */
    private void showEventLayout(List<Event> events){
        if(events!=null&&events.size()>0){
            bannerView.setVisibility(View.VISIBLE);
            int width=0;
            int height=0;
            List<Event> eventList=new ArrayList<>();
            boolean canEventShow=false;
            boolean canPkShow=false;
            for(Event event:events){
                if(event.getPosition()==1){
                    eventList.add(event);
                    canEventShow=true;
                }else if(event.getPosition()==2){
                    eventList.add(event);
                    canPkShow=true;
                }
                if(canPkShow&&canEventShow){
                    break;
                }
            }
            if(eventList.size()>0){
                bannerView.setVisibility(View.VISIBLE);
                if(canPkShow){
                    width= ScreenUtil.dip2px(100);
                    height=ScreenUtil.dip2px(67);
                }else{
                    width= ScreenUtil.dip2px(68);
                    height=ScreenUtil.dip2px(60);
                }
                bannerView.setViewPagerLayoutParams(width,height);
                bannerView.setViewFactory(new EventBannerFactory());
                bannerView.setDataList(eventList);
                bannerView.start();
            }else{
                bannerView.setVisibility(View.GONE);
            }
        }else{
            bannerView.setVisibility(View.GONE);
        }

    }
    /**
     * Created when the fragment object is constructed and nulled in onDestroy. The null checks
     * elsewhere rely on that as a destroyed flag.
     */
    private Handler handler=new Handler();

    /**
     * Builds one banner page per event. Position 1 shows an icon with optional text; position 2
     * shows a background, optional tips and the red and blue team scores. Other positions leave
     * both layouts as inflated. Tapping any page opens the event link with its title.
     */
    public class EventBannerFactory implements BannerView.ViewFactory<Event>{

        @Override
        public View create(final Event event, int position, ViewGroup container) {
            View view= LayoutInflater.from(getActivity()).inflate(R.layout.event_banner_item_layout,null);
            View normalLayout=view.findViewById(R.id.event_normal_layout);
            View pkLayout=view.findViewById(R.id.event_pk_layout);
            if(event.getPosition()==1){
                pkLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                ImageView topImage=(ImageView)view.findViewById(R.id.event_normal_top_img);
                TextView textView=(TextView)view.findViewById(R.id.event_normal_text);

                if(TextUtils.isEmpty(event.getFont())){
                    textView.setVisibility(View.GONE);
                }else{
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(event.getFont());
                }
                RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity().getApplicationContext()).load(event.getIcon());
                requestBuilder.apply(new RequestOptions().placeholder(0).diskCacheStrategy(DiskCacheStrategy.ALL));
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(topImage);
            }else if(event.getPosition()==2){
                normalLayout.setVisibility(View.GONE);
                pkLayout.setVisibility(View.VISIBLE);
                ImageView pkBgImage=(ImageView)view.findViewById(R.id.event_pk_bg);
                RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity().getApplicationContext()).load(event.getIcon());
                requestBuilder.apply(new RequestOptions().placeholder(0).diskCacheStrategy(DiskCacheStrategy.ALL));
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(pkBgImage);

                TextView pkText=(TextView)view.findViewById(R.id.event_pk_tips);
                if(!TextUtils.isEmpty(event.getTips())){
                    pkText.setText(event.getTips());
                    pkText.setVisibility(View.VISIBLE);
                }else{
                    pkText.setVisibility(View.GONE);
                }

                LinearLayout teamLayout=(LinearLayout)view.findViewById(R.id.event_pk_content_layout);
                // Team rows need extend and both teams. Red fills the left column and blue the
                // right.
                if(event.getExtend()!=null&&event.getExtend().getTeamBlue()!=null&&event.getExtend().getTeamRed()!=null){
                    teamLayout.setVisibility(View.VISIBLE);
                    TextView leftTitle=(TextView)view.findViewById(R.id.event_pk_team_title1);
                    TextView rightTitle=(TextView)view.findViewById(R.id.event_pk_team_title2);
                    TextView leftScore=(TextView)view.findViewById(R.id.event_pk_team_score1);
                    TextView rightScore=(TextView)view.findViewById(R.id.event_pk_team_score2);
                    leftTitle.setText(event.getExtend().getTeamRed().getTeamName());
                    rightTitle.setText(event.getExtend().getTeamBlue().getTeamName());
                    leftScore.setText(String.valueOf(event.getExtend().getTeamRed().getTeamNum()));
                    rightScore.setText(String.valueOf(event.getExtend().getTeamBlue().getTeamNum()));
                }else{
                    teamLayout.setVisibility(View.GONE);
                }
            }
            // Link and title are read once when the page is built, so the click opens the values
            // from that moment.
            final String link=event.getLink();
            final String title=event.getTitle();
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
