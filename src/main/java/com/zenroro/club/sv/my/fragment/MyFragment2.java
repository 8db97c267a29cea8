/*
 * Shows the signed-in user's own profile page: the header, friend, follow and fan counts, a wallet
 * or income panel, and a four-column grid of feature modules. initViews picks a male or female
 * layout and module list from the session's sex. Once the view is ready and the fragment is
 * visible, loadData fills the page from three HTTP requests (user info, task red dots, and income
 * for female users), and their callbacks bind the results into the views. bindUserRoom also stores
 * the verify state, avatar and auth tag that the click handlers read later. Header and panel
 * clicks go through onClick, and grid clicks are routed by module id in onItemClick.
 */
package com.zenroro.club.sv.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.http.MyCashResponse;
import com.zenroro.club.sv.bean.http.TaskGetAllResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.my.ModularModel;
import com.zenroro.club.sv.common.api.ApiUrl;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpClient;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.session.UserSession;
import com.zenroro.club.sv.common.utils.PrefsUtil;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.manager.LoginCacheManager;
import com.zenroro.club.sv.login.manager.LoginManager;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.activity.LiveManageActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.my.adapter.ModularAdapter;
import com.zenroro.club.sv.settings.activity.GreetActivity;
import com.zenroro.club.sv.settings.activity.NewUserGuideActivity;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.settings.activity.SettingsActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.utils.CommonUtil;
import com.zenroro.club.sv.videoauth.launcher.VideoAuthLauncher;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles plain view clicks through onClick and grid cell clicks through onItemClick, both using
 * activityRef as the Context for the Intents they start.
 */
public class MyFragment2 extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Set in initViews and used as the Context for intents, toasts and image loads; the network
     * failure callbacks check that it still holds an activity before showing a toast.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set in onDestroy; bindUserRoom returns at once when it is true, so a user-info response that
     * arrives late does not bind into views.
     */
    private boolean isDestroyed = false;
    /**
     * Points at whichever edit button initViews leaves visible, so the click listener is attached
     * to the visible one.
     */
    private View editButton;
    private ImageView headerBg;

    // top
    private View topLayout;
    private ImageView photo;
    private TextView nickname;
    private LinearLayout sexLayout;
    private ImageView sexIcon;
    private TextView sexText;
    private LinearLayout levelLayout;
    private TextView levelText;
    /**
     * Its tag holds the server's verify state, starting at -1 until user info is bound; onClick
     * reads the tag to decide whether video auth can open.
     */
    private TextView authText;
    private LinearLayout honorLayout;

    // 好友
    private LinearLayout friendMenu;
    private LinearLayout followMenu;
    private LinearLayout fansMenu;
    private TextView friendText;
    private TextView followText;
    private TextView fansText;

    // boy
    private View boyParent;
    /**
     * The boy fields are assigned only in the sex == 1 branch of initViews, so for any other user
     * they stay null.
     */
    private ImageView boyMoneyOval;
    private TextView boyWalletEnergy;
    private TextView boyWalletScore;
    private TextView boyWalletBeanText;

    // girl
    private View girlParent;
    /**
     * The girl fields are assigned only in the female branch of initViews and are filled by
     * bindCash and the female branch of bindTaskData.
     */
    private ImageView girlMoneyOval;
    private TextView girlIncomeToday1;
    private TextView girlIncomeToday2;
    private TextView girlIncomeYesterday1;
    private TextView girlIncomeYesterday2;
    private TextView girlIncomeMonth1;
    private TextView girlIncomeMonth2;
    /**
     * Shown only when bindCash gets amounts in yuan; hidden when amounts are shown as score and
     * beans.
     */
    private View girlYuan3;
    private View girlYuan2;
    private View girlYuan1;

    /**
     * Copied from getIsVerfy in bindUserRoom and sent to RechargeActivity as the isVerify extra;
     * stays 0 until user info arrives.
     */
    private int verifyState;
    /**
     * Avatar URL from the last user-info response, passed to UserInfoActivity; null until that
     * response is bound.
     */
    private String appFace;
    /**
     * True when a female user's getIsMaster() is 1; when false, bindUserRoom removes the
     * live-management module (id 5) from the grid.
     */
    private boolean isMaster;

    private RecyclerView modularList;
    private ModularAdapter modularAdapter;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static MyFragment2 newInstance() {
        Bundle bundle = new Bundle();
        MyFragment2 fragment = new MyFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before isViewPrepared is set, because loadData proceeds only when
        // that flag and isFragmentVisible are both true.
        initViews(view);
        isViewPrepared = true;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    private void initViews(View view) {
        activityRef = new WeakReference<Activity>(getActivity());

        // Adds top padding equal to the status bar height so the content starts below the status
        // bar.
        int statusHeight = ImmersionBar.getStatusBarHeight(this);
        View container = view.findViewById(R.id.ll_content);
        container.setPadding(0, statusHeight, 0, 0);

        editButton = view.findViewById(R.id.my_edit);
        // With the alternate skin the default edit button is hidden and a second one is shown;
        // editButton is reassigned so the listener goes on the visible button.
        if (LoginManager.getInstance().isAlternateSkin()) {
            editButton.setVisibility(View.GONE);
            editButton = view.findViewById(R.id.my_youyue_edit);
            editButton.setVisibility(View.VISIBLE);
        }
        editButton.setOnClickListener(v ->
                startActivity(new Intent(activityRef.get(), EditUserAlbumActivity.class)));

        headerBg = (ImageView) view.findViewById(R.id.iv_header_bg);

        topLayout = view.findViewById(R.id.my_top_layout);
        topLayout.setOnClickListener(this);
        photo = (ImageView) view.findViewById(R.id.my_photo);
        photo.setOnClickListener(this);
        nickname = (TextView) view.findViewById(R.id.my_nickname);
        nickname.setOnClickListener(this);
        sexLayout = (LinearLayout) view.findViewById(R.id.ll_sex);
        sexIcon = (ImageView) view.findViewById(R.id.iv_sex_icon);
        sexText = (TextView) view.findViewById(R.id.my_sex);
        levelLayout = (LinearLayout) view.findViewById(R.id.ll_level);
        levelText = (TextView) view.findViewById(R.id.my_level);
        authText = (TextView) view.findViewById(R.id.my_auth);
        // -1 marks that no user info has been bound yet; bindUserRoom replaces it with the verify
        // state.
        authText.setTag(-1);
        authText.setOnClickListener(this);
        honorLayout = (LinearLayout) view.findViewById(R.id.my_honor);

        friendText = (TextView) view.findViewById(R.id.my_friend_text);
        followText = (TextView) view.findViewById(R.id.my_follow_text);
        fansText = (TextView) view.findViewById(R.id.my_fans_text);
        friendMenu = (LinearLayout) view.findViewById(R.id.my_friend_menu);
        followMenu = (LinearLayout) view.findViewById(R.id.my_follow_menu);
        fansMenu = (LinearLayout) view.findViewById(R.id.my_fans_menu);
        friendMenu.setOnClickListener(this);
        followMenu.setOnClickListener(this);
        fansMenu.setOnClickListener(this);

        // money
        girlYuan3 = view.findViewById(R.id.my_item_girl_yuan_3);
        girlYuan2 = view.findViewById(R.id.my_item_girl_yuan_2);
        girlYuan1 = view.findViewById(R.id.my_item_girl_yuan_1);

        // 模块
        boyParent = view.findViewById(R.id.my_boy_parent);
        girlParent = view.findViewById(R.id.my_girl_parent);
        modularList = (RecyclerView) view.findViewById(R.id.rv_my_modular);
        // Four columns, so the ten female modules fill rows of 4, 4 and 2 and the seven male
        // modules fill rows of 4 and 3.
        modularList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        modularAdapter = new ModularAdapter();
        modularAdapter.setOnItemClickListener(this);
        modularList.setAdapter(modularAdapter);
        // Only sex 1 gets the male layout; every other value, including 0, falls into the female
        // branch, while loadUserInfo requests cash only for sex 2.
        if (UserSession.getInstance().getSex() == 1) {// 男
            boyParent.setVisibility(View.VISIBLE);
            girlParent.setVisibility(View.GONE);
            headerBg.setImageResource(R.drawable.bg_my_boy_header);
            // The wallet row is made clickable only here, so this click target exists only for
            // male users.
            view.findViewById(R.id.ll_money).setOnClickListener(this);
            boyMoneyOval = (ImageView) view.findViewById(R.id.iv_money_oval);
            boyWalletEnergy = (TextView) view.findViewById(R.id.my_item_boy_wallet_energy);
            boyWalletScore = (TextView) view.findViewById(R.id.my_item_boy_wallet_score);
            boyWalletBeanText = (TextView) view.findViewById(R.id.my_item_boy_wallet_bean);
            modularAdapter.setNewData(getBoyModules());

            // Sex and level badges get colored backgrounds to match the male header; the female
            // branch uses its own colors.
            sexLayout.setBackgroundResource(R.drawable.bg_my_radius_18_96e3ff);
            sexIcon.setImageResource(R.drawable.icon_my_men);
            levelLayout.setBackgroundResource(R.drawable.bg_my_radius_18_75c78f);
        } else {// 女
            boyParent.setVisibility(View.GONE);
            girlParent.setVisibility(View.VISIBLE);
            headerBg.setImageResource(R.drawable.bg_my_girl_header);
            view.findViewById(R.id.ll_my_girl_money).setOnClickListener(this);
            girlMoneyOval = (ImageView) view.findViewById(R.id.iv_my_girl_money_oval);
            girlIncomeToday1 = (TextView) view.findViewById(R.id.my_item_girl_income_today1);
            girlIncomeToday2 = (TextView) view.findViewById(R.id.my_item_girl_income_today2);
            girlIncomeYesterday1 = (TextView) view.findViewById(R.id.my_item_girl_income_yesterday1);
            girlIncomeYesterday2 = (TextView) view.findViewById(R.id.my_item_girl_income_yesterday2);
            girlIncomeMonth1 = (TextView) view.findViewById(R.id.my_item_girl_income_month1);
            girlIncomeMonth2 = (TextView) view.findViewById(R.id.my_item_girl_income_month2);
            modularAdapter.setNewData(getGirlModules());

            sexLayout.setBackgroundResource(R.drawable.bg_my_radius_18_ff9696);
            sexIcon.setImageResource(R.drawable.icon_my_women);
            levelLayout.setBackgroundResource(R.drawable.bg_my_radius_18_e8d176);
        }
    }

    /**
     * 女模块
     */
    private List<ModularModel> getGirlModules() {
        List<ModularModel> temp = new ArrayList<>();
        temp.add(new ModularModel(2, R.drawable.icon_my_shipinliaojia, "视频聊价"));
        temp.add(new ModularModel(3, R.drawable.icon_my_yaoqing, "邀请有礼"));
        temp.add(new ModularModel(4, R.drawable.icon_my_money, "我的钱包"));
        temp.add(new ModularModel(5, R.drawable.icon_my_zhiboguanli, "直播管理", false));
        temp.add(new ModularModel(6, R.drawable.icon_my_renzheng, "我的认证"));
        temp.add(new ModularModel(7, R.drawable.icon_my_dengji, "我的等级"));
        temp.add(new ModularModel(8, R.drawable.icon_my_zhaohu, "自动打招呼"));
        temp.add(new ModularModel(9, R.drawable.icon_my_guizu, "贵族中心"));
        temp.add(new ModularModel(10, R.drawable.icon_my_help, "帮助与咨询"));
        temp.add(new ModularModel(11, R.drawable.icon_my_setting, "设置"));
        return temp;
    }

    /**
     * 男模块
     */
    private List<ModularModel> getBoyModules() {
        List<ModularModel> temp = new ArrayList<>();
        temp.add(new ModularModel(12, R.drawable.icon_my_nengliang, "赚能量"));
        temp.add(new ModularModel(3, R.drawable.icon_my_yaoqing, "邀请有礼"));
        temp.add(new ModularModel(9, R.drawable.icon_my_guizu, "贵族中心"));
        temp.add(new ModularModel(7, R.drawable.icon_my_dengji, "我的等级"));
        temp.add(new ModularModel(6, R.drawable.icon_my_renzheng, "我的认证"));
        temp.add(new ModularModel(10, R.drawable.icon_my_help, "帮助与咨询"));
        temp.add(new ModularModel(11, R.drawable.icon_my_setting, "设置"));
        return temp;
    }

    @Override
    public void loadData() {
        if (isViewPrepared && isFragmentVisible) {
            loadAvatar();
            refreshData();
        }
    }

    /**
     * Starts two independent requests whose callbacks may finish in either order; loadUserInfo
     * also starts the cash request for female users.
     */
    public void refreshData() {
        loadUserInfo();
        loadTaskLight();
    }

    /**
     * Shows the avatar cached in UserSession before the network answers; bindUserRoom later
     * reloads the photo from the server value.
     */
    private void loadAvatar() {
        String avatar = UserSession.getInstance().getAppface();
        if (!TextUtils.isEmpty(avatar)) {
            CommonUtil.loadImage(activityRef.get(), avatar, R.drawable.default_newblogfaceico, photo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {// 不在最前端显示
            isFragmentVisible = false;
            onInvisible();
        } else {// 重新显示到最前端中
            isFragmentVisible = true;
            onVisible();
        }
    }

    /**
     * Nothing needs to be paused when the page is hidden.
     */
    @Override
    protected void onInvisible() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids open the recharge screen. Coin and love values are parsed back from the
            // texts bindUserRoom wrote; an empty text (Integer.valueOf("") throws) or a null boy
            // view for a female user falls into the catch, and 0 is sent.
            case R.id.ll_money:
            case R.id.my_item_girl_wallet:
                Intent intent = new Intent(activityRef.get(), RechargeActivity.class);
                try {
                    intent.putExtra("coin", Integer.valueOf(boyWalletEnergy.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("coin", 0);
                }
                try {
                    intent.putExtra("love", Integer.valueOf(boyWalletBeanText.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("love", 0);
                }
                intent.putExtra("isVerify", verifyState);
                startActivity(intent);
                break;
            // Uses the make_url saved in the file_settings preferences when it is present,
            // otherwise the server path /event/make.
            case R.id.ll_my_girl_money:
                intent = new Intent(getActivity(), BannerWebViewActivity.class);
                String doIncome = (String) PrefsUtil.getInstance(activityRef.get(), "file_settings").get("make_url", "");
                if (!TextUtils.isEmpty(doIncome)) {
                    intent.putExtra("hall_master_data", doIncome);
                } else {
                    intent.putExtra("hall_master_data", ApiUrl.getUrl("/event/make"));
                }
                intent.putExtra("title", getString(R.string.my_income));
                startActivity(intent);
                break;
            // A tag of -1 means user info was never bound, so a failure toast is shown; any bound
            // state, verified or not, opens the video auth flow.
            case R.id.my_auth:
                if ((Integer) authText.getTag() == -1) {
                    CommonUtil.showToast(activityRef.get(), "信息请求失败");
                } else {
                    VideoAuthLauncher.start(activityRef.get());
                }
                break;
            // The fans extra selects the list tab: "1" friends, "2" following, "3" fans.
            case R.id.my_friend_menu:
                intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", "1");
                startActivity(intent);
                break;
            case R.id.my_follow_menu:
                intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", "2");
                startActivity(intent);
                break;
            case R.id.my_fans_menu:
                intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", "3");
                startActivity(intent);
                break;
            // The header, avatar and nickname all open the user's own profile; appFace is null if
            // user info has not loaded yet.
            case R.id.my_top_layout:
            case R.id.my_photo:
            case R.id.my_nickname:
                intent = new Intent(activityRef.get(), UserInfoActivity.class);
                intent.putExtra("touid", UserSession.getInstance().getUid());
                intent.putExtra("appface", appFace);
                startActivity(intent);
                break;
        }
    }

    /**
     * 请求个人信息
     */
    public void loadUserInfo() {
        // Female users also fetch their income; that request runs alongside the user-info request,
        // not after it.
        if (UserSession.getInstance().getSex() == 2) {
            loadMyCash();
        }
        HashMap<String, String> hashMap = CommonUtil.getBaseParams();
        HttpClient.request(ApiUrl.getUrl("/account/userinfo"), new RequestParams(hashMap), new JsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only a result of 1 is bound; any other result code is ignored without a message.
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse infoResponse = (ToUserRoomInfoResponse) response;
                    if (infoResponse.getData() != null) {
                        bindUserRoom(infoResponse.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The toast is shown only while the weak reference still holds an activity.
                if (activityRef != null && activityRef.get() != null) {
                    CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
                }
            }
        });
    }

    /**
     * 获取模块红点状态
     */
    private void loadTaskLight() {
        HashMap<String, String> hashMap = CommonUtil.getBaseParams();
        HttpClient.request(ApiUrl.getUrl("/task/light_v2"), new RequestParams(hashMap), new JsonResponseHandler(TaskGetAllResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // bindTaskData is called even when getData() is null, and it clears the module red
                // dots in that case.
                if (response.getResult() == 1) {
                    TaskGetAllResponse taskGetAllResponse = (TaskGetAllResponse) response;
                    bindTaskData(taskGetAllResponse.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (activityRef != null && activityRef.get() != null) {
                    CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
                }
            }
        });
    }

    /**
     * Sets red-dot data on grid models found by id, not position, so removing module 5 does not
     * upset the lookups. Male: module 12 gets boy_make, module 3 gets invite, and a nonzero wallet
     * type shows the header wallet dot. Female: a nonzero make type shows the income dot, and
     * invite, wallet and autosayhi go to modules 3, 4 and 8.
     */
    private void bindTaskData(TaskGetAllResponse.TaskLightData taskData) {
        List<ModularModel> models = modularAdapter.getData();
        if (UserSession.getInstance().getSex() == 1) {//我是男士
            if (taskData != null) {
                models.get(models.indexOf(new ModularModel(12))).setOval(taskData.getBoy_make());
                models.get(models.indexOf(new ModularModel(3))).setOval(taskData.getInvite());
                if (taskData.getWallet() != null && taskData.getWallet().getType() != 0) {
                    boyMoneyOval.setVisibility(View.VISIBLE);
                } else {
                    boyMoneyOval.setVisibility(View.GONE);
                }
            } else {
                // With no task data the male modules' dots are cleared, and the wallet dot is set
                // visible.
                models.get(models.indexOf(new ModularModel(12))).setOval(null);
                models.get(models.indexOf(new ModularModel(3))).setOval(null);
                boyMoneyOval.setVisibility(View.VISIBLE);
            }
        } else {//我是女士
            if (taskData != null) {
                if (taskData.getMake() != null && taskData.getMake().getType() != 0) {
                    girlMoneyOval.setVisibility(View.VISIBLE);
                } else {
                    girlMoneyOval.setVisibility(View.GONE);
                }
                models.get(models.indexOf(new ModularModel(3))).setOval(taskData.getInvite());
                models.get(models.indexOf(new ModularModel(4))).setOval(taskData.getWallet());
                models.get(models.indexOf(new ModularModel(8))).setOval(taskData.getAutosayhi());
            } else {
                girlMoneyOval.setVisibility(View.GONE);
                models.get(models.indexOf(new ModularModel(3))).setOval(null);
                models.get(models.indexOf(new ModularModel(4))).setOval(null);
                models.get(models.indexOf(new ModularModel(8))).setOval(null);
            }
        }
        // setOval changes the models in place, so the adapter must be told to redraw the grid.
        modularAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定信息到界面上
     */
    private void bindUserRoom(ToUserRoomInfoResponse.ToUserRoom userRoom) {
        // Stops binding if the fragment was destroyed while the request was in flight.
        if (isDestroyed) return;
        if (userRoom != null) {
            // If the server reports a different sex than the session holds, a "login expired"
            // kick-out dialog is shown and nothing else is bound.
            if (UserSession.getInstance().getSex() != userRoom.getSex()) {
                NIMInitManager.getInstance().showKickOutDialog("登录已过期", activityRef);
                return;
            }
            // Keeps the session's phone-binding and account fields in step with the server.
            UserSession.getInstance().setBindphone(userRoom.getBindphone());
            UserSession.getInstance().setAppuser(userRoom.getAppuser());
            appFace = userRoom.getAppface();
            // For a female user who is not a master, the live-management module is removed by
            // value through the list's remove(Object), which matches using ModularModel's
            // equality.
            if (UserSession.getInstance().getSex() == 2) {
                isMaster = userRoom.getIsMaster() == 1;
                if (!isMaster) {
                    modularAdapter.getData().remove(new ModularModel(5));
                    modularAdapter.notifyDataSetChanged();
                }
            }
            if (userRoom.getNickname() != null && !userRoom.getNickname().equals("")) {
                nickname.setText(userRoom.getNickname());
            }
            // A non-empty honor color sets the nickname color; otherwise it is white on the
            // alternate skin and black on the default one.
            if (userRoom.getHonor() != null && !TextUtils.isEmpty(userRoom.getHonor().getColor())) {
                nickname.setTextColor(Color.parseColor(userRoom.getHonor().getColor()));
            } else if (LoginManager.getInstance().isAlternateSkin()) {
                nickname.setTextColor(0xFFFFFFFF);
            } else {
                nickname.setTextColor(0xFF000000);
            }
            friendText.setText(String.valueOf(userRoom.getFriendCount()));
            followText.setText(String.valueOf(userRoom.getFollowCount()));
            fansText.setText(String.valueOf(userRoom.getFansCount()));
            sexText.setText(String.valueOf(userRoom.getAge()));
            // Female users see their charm level, and everyone else sees their wealth level.
            levelText.setText(String.valueOf(userRoom.getSex() == 2 ? userRoom.getCharmLevel() : userRoom.getWealthLevel()));
            // Wallet texts are written only for sex 1, the case where initViews found these views;
            // onClick later parses them back as integers.
            if (userRoom.getSex() == 1) {
                boyWalletEnergy.setText(String.valueOf(userRoom.getCoin()));
                boyWalletScore.setText(String.valueOf(userRoom.getGold()));
                boyWalletBeanText.setText(String.valueOf(userRoom.getBean()));
            }
            // A verify state of 1 gets the highlighted badge; any other value gets the gray badge.
            if (userRoom.getIsVerfy() == 1) {// 已认证
                authText.setBackground(getResources().getDrawable(R.drawable.bg_my_radius_18_80d9d1));
                authText.setTextColor(getResources().getColor(com.sdk.R.color.white));
            } else {// 未认证
                authText.setTextColor(getResources().getColor(R.color.gray_99));
                authText.setBackground(getResources().getDrawable(R.drawable.bg_my_radius_18_e6e6e6));
            }
            verifyState = userRoom.getIsVerfy();// 1已认证
            // Replaces the -1 placeholder, which lets the auth badge click open video auth.
            authText.setTag(userRoom.getIsVerfy());
            // appface
            String appface = userRoom.getAppface();
            // Reloads the photo from the server URL, and when it differs from the session's
            // avatar, saves the session under its cache key so the next loadAvatar shows the new
            // one.
            if (!TextUtils.isEmpty(appface)) {
                CommonUtil.loadImage(activityRef.get(), appface, R.drawable.default_newblogfaceico, photo);
                if (!appface.equals(UserSession.getInstance().getAppface())) {
                    UserSession.getInstance().setAppface(appface);
                    LoginCacheManager.getInstance().save(UserSession.getInstance(), UserSession.getInstance().getCacheKey());
                }
            }
            // 获取勋章
            if (userRoom.getHonor() != null && userRoom.getHonor().getU() != null && userRoom.getHonor().getU().size() > 0) {
                honorLayout.setVisibility(View.VISIBLE);
                honorLayout.removeAllViews();
                for (HonorRoom honor : userRoom.getHonor().getU()) {
                    // Each medal is 15dp tall with a 4dp gap; its width is half the server width
                    // converted to dp, so a width of 60 gives 30dp.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(honor.getWidth() / 2), ScreenUtil.dip2px(15));
                    layoutParams.rightMargin = ScreenUtil.dip2px(4);
                    ImageView imageView = new ImageView(activityRef.get());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Glide is given the application context, so the load is not tied to the
                    // activity's lifecycle; the URL is built from the "user" type and the medal
                    // id.
                    Glide.with(activityRef.get().getApplicationContext()).load(ApiUrl.getImageUrl("user", honor.getHid())).into(imageView);
                    honorLayout.addView(imageView);
                }
            } else {
                honorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other two requests, a non-1 result here shows the server's message as a toast.
     */
    private void loadMyCash() {
        HashMap<String, String> hashMap = CommonUtil.getBaseParams();
        HttpClient.request(ApiUrl.getUrl("/user/mycash"), new RequestParams(hashMap), new JsonResponseHandler(MyCashResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MyCashResponse cashResponse = (MyCashResponse) response;
                    if (cashResponse.getData() != null) {
                        MyCashResponse.MyCash myCash = cashResponse.getData();
                        bindCash(myCash);
                    }
                } else {
                    CommonUtil.showToast(activityRef.get(), response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (activityRef != null && activityRef.get() != null) {
                    CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
                }
            }
        });
    }

    /**
     * When getYuan() is 1, each period shows one amount with its yuan mark and the second line is
     * hidden. Otherwise there are two lines, score then beans: today_gold 120 and today_bean 30
     * show "120积分" above "30蜜友豆".
     */
    private void bindCash(MyCashResponse.MyCash myCash) {
        if (myCash != null) {
            if (myCash.getYuan() == 1) {
                girlYuan3.setVisibility(View.VISIBLE);
                girlYuan2.setVisibility(View.VISIBLE);
                girlYuan1.setVisibility(View.VISIBLE);
                girlIncomeToday1.setText(String.valueOf(myCash.getToday()));
                girlIncomeYesterday1.setText(String.valueOf(myCash.getYesterday()));
                girlIncomeMonth1.setText(String.valueOf(myCash.getMonth()));
                girlIncomeToday2.setVisibility(View.GONE);
                girlIncomeYesterday2.setVisibility(View.GONE);
                girlIncomeMonth2.setVisibility(View.GONE);
            } else {
                girlYuan3.setVisibility(View.GONE);
                girlYuan2.setVisibility(View.GONE);
                girlYuan1.setVisibility(View.GONE);
                girlIncomeToday1.setText(myCash.getToday_gold() + "积分");
                girlIncomeYesterday1.setText(myCash.getYesterday_gold() + "积分");
                girlIncomeMonth1.setText(myCash.getMonth_gold() + "积分");
                girlIncomeToday2.setText(myCash.getToday_bean() + "蜜友豆");
                girlIncomeYesterday2.setText(myCash.getYesterday_bean() + "蜜友豆");
                girlIncomeMonth2.setText(myCash.getMonth_bean() + "蜜友豆");
                girlIncomeToday2.setVisibility(View.VISIBLE);
                girlIncomeYesterday2.setVisibility(View.VISIBLE);
                girlIncomeMonth2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ModularModel model = ((ModularAdapter) adapter).getData().get(position);
        switch (model.getId()) {
            case 1:
                startActivity(new Intent(activityRef.get(), SweetCircleListActivity.class));
                break;
            case 2:
                // Cases 2, 7 and 9 open a web page with a fixed title and server path, launched
                // through the activity rather than the fragment.
                Intent intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                intent.putExtra("title", "视频聊价");
                intent.putExtra("hall_master_data", ApiUrl.getUrl("/event/jump/vprice"));
                activityRef.get().startActivity(intent);
                break;
            case 3:
                // The invite page URL comes from file_settings preferences; when it is empty a
                // toast asks the user to contact support and nothing opens.
                String inviteUrl = (String) PrefsUtil.getInstance(activityRef.get(), "file_settings").get("invite_url", "");
                if (!TextUtils.isEmpty(inviteUrl)) {
                    intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                    intent.putExtra("title", "邀请有礼");
                    intent.putExtra("hall_master_data", inviteUrl);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "模块异常，请联系客服", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                // Opens recharge the same way the wallet row click in onClick does, sending 0 for
                // any wallet text that cannot be parsed.
                intent = new Intent(activityRef.get(), RechargeActivity.class);
                try {
                    intent.putExtra("coin", Integer.valueOf(boyWalletEnergy.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("coin", 0);
                }
                try {
                    intent.putExtra("love", Integer.valueOf(boyWalletBeanText.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("love", 0);
                }
                intent.putExtra("isVerify", verifyState);
                startActivity(intent);
                break;
            case 5:
                startActivity(new Intent(activityRef.get(), LiveManageActivity.class));
                break;
            case 6:
                startActivity(new Intent(activityRef.get(), VerifyActivity.class));
                break;
            case 7:
                intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                intent.putExtra("title", "我的等级");
                intent.putExtra("hall_master_data", ApiUrl.getUrl("/event/jump/mylevel"));
                activityRef.get().startActivity(intent);
                break;
            case 8:
                startActivity(new Intent(activityRef.get(), GreetActivity.class));
                break;
            case 9:
                intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                intent.putExtra("title", "贵族中心");
                intent.putExtra("hall_master_data", ApiUrl.getUrl("/event/royal"));
                activityRef.get().startActivity(intent);
                break;
            case 10:
                startActivity(new Intent(activityRef.get(), NewUserGuideActivity.class));
                break;
            case 11:
                startActivity(new Intent(activityRef.get(), SettingsActivity.class));
                break;
            case 12:
                // Opens the earn-energy page only when a URL is stored under this exact preference
                // key; when none is stored the click does nothing.
                String boyWalletEnd = (String) PrefsUtil.getInstance(activityRef.get(), "file_settings").get(" boy_make_url", "");
                if (!TextUtils.isEmpty(boyWalletEnd)) {
                    intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                    intent.putExtra("title", "赚能量");
                    intent.putExtra("hall_master_data", boyWalletEnd);
                    startActivity(intent);
                }
                break;
        }
    }
}
