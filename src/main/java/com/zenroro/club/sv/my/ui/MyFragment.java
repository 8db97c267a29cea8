/*
 * Builds the profile tab: initViews binds one of two layouts chosen by DeviceInfo's sex and fills
 * the module grid. Once the view exists and is visible, loadData starts requests for user info,
 * task badges, cash (sex 2 only), video auth and real-name state. Each response handler writes
 * into the shared view fields, or into the realNameState and authState fields. handleIncomeClick
 * reads those two states in order, real name first. When a state is still unknown it issues the
 * matching request, and that request's success handler calls handleIncomeClick again. Clicks on
 * header views and grid modules open activities or web pages, keyed by view id or module id.
 */
package com.zenroro.club.sv.my.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.http.GetAuthInfoResponse;
import com.zenroro.club.sv.bean.http.MyCashResponse;
import com.zenroro.club.sv.bean.http.RealNameResponse;
import com.zenroro.club.sv.bean.http.TaskGetAllResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.my.ModularModel;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.login.UserCacheStore;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.activity.LiveRoomManagerActivity;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.adapter.ModularAdapter;
import com.zenroro.club.sv.settings.activity.GreetActivity;
import com.zenroro.club.sv.settings.activity.NewUserGuideActivity;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.settings.activity.SettingsActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The "my" tab. One layout is chosen once from DeviceInfo's sex: 1 shows the boy views,
 * anything else the girl views. Fields bound only in the other branch stay null, so every use of
 * them sits behind the same sex check.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Set in onDestroy. bindUserInfo checks it so that a userinfo response arriving after
     * destruction does not write into views.
     */
    private boolean destroyed = false;
    private View topLayout;
    private View editButton;
    private ImageView ivPhoto;
    private ImageView ivSexIcon;
    private TextView tvSex;
    private TextView tvNickname;
    private TextView tvLevel;
    private TextView tvAuth;

    private LinearLayout honorLayout;
    private LinearLayout llLevel;
    private LinearLayout llSex;

    private TextView tvFriendCount;
    private TextView tvFollowCount;
    private TextView tvFansCount;

    private LinearLayout friendMenu;
    private LinearLayout followMenu;
    private LinearLayout fansMenu;

    /**
     * Copy of the server's verify flag from the last userinfo response. It is passed as "isVerify"
     * whenever the recharge screen is opened, and stays 0 until the first response.
     */
    private int verifyState;
    private RecyclerView rvModular;
    private ImageView ivHeaderBg;
    /**
     * 男端
     */
    private View boyParent, girlParent;
    /**
     * Filled from coin, gold and bean in bindUserInfo. The recharge launches later read the energy
     * and bean values back by parsing this text.
     */
    private TextView tvBoyEnergy, tvBoyScore, tvBoyBean;

    /**
     * Its data list is edited in place by setModularOval and by bindUserInfo (removal of id 5),
     * and each edit is followed by notifyDataSetChanged.
     */
    private ModularAdapter modularAdapter;
    /**
     * Badge dot over the boy money area. applyTaskData shows or hides it from the wallet task
     * entry.
     */
    private ImageView ivMoneyOval;
    /**
     * Badge dot over the girl money area. applyTaskData shows or hides it from the make task
     * entry.
     */
    private ImageView ivGirlMoneyOval;
    /**
     * The views ending in 1 carry the main figure. The views ending in 2 carry the bean line and
     * are visible only when showCash takes the non-yuan branch.
     */
    private TextView todayIncome1, todayIncome2, yesterdayIncome1, yesterdayIncome2, monthIncome1, monthIncome2;
    private View itemGirlYuan1, itemGirlYuan2, itemGirlYuan3;


    /**
     * Avatar URL from the last userinfo response, sent with the profile launch in onClick. It is
     * null until that response binds.
     */
    private String appFace;
    /**
     * Read only for sex 2. When false, bindUserInfo removes the module with id 5 from the grid.
     */
    private boolean isMaster; //是否是直播老板
    /**
     * Taken in initViews. Callbacks and click handlers resolve their context through it, so the
     * failure handlers test it for null before toasting.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Shown when realNameState is 2. The dialog can't be dismissed by back or outside touch. The
     * positive button opens NewRealNameActivity and then dismisses; the negative button only
     * dismisses.
     */
    private void showRealNameDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("通过实名认证后，才可查看，快去认证吧~");
        dialog.setPositiveButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewRealNameActivity.class);
                startActivity(intent);
                dialog.dismiss();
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

    /**
     * A state ladder that checks real name first and video auth second. An unknown state (-1 or
     * -3) starts the matching request with toastError true, and that request re-enters here on
     * success. For example, realNameState 1 with authState 1 falls through both ladders and opens
     * the income web page.
     */
    private void handleIncomeClick() {
        if (realNameState == -1) {
            checkRealName(true);
        } else if (realNameState == 2) {
            showRealNameDialog();
        } else if (realNameState == 3) {
            showRealNameReviewing();
        } else {
            if (authState == -3) { //尚未获取状态
                checkVideoAuth(true);
            } else if (authState == -2) { //未认证
                showVerifyDialog("通过视频认证后，才可查看，快去认证吧~", "去认证");
            } else if (authState == -1) { //不通过
                showVerifyDialog("视频认证失败，是否查看结果详情~", "查看详情");
            } else if (authState == 0) { //审核中
                showVideoReviewing();
            } else {
                // Reached only when realNameState is not -1, 2 or 3 and authState is not -3, -2,
                // -1 or 0. A non-empty make_url stored in the file_settings preferences takes
                // priority over the server's default path.
                Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                String url = (String) PreferenceHelper.getInstance(activityRef.get(), "file_settings").get("make_url", "");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("hall_master_data", url);
                } else {
                    intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/make"));
                }
                intent.putExtra("title", getString(R.string.my_income));
                startActivity(intent);
            }
        }
    }

    /**
     * toastError marks a user click. When true, failures and unknown results toast, and success
     * re-enters handleIncomeClick. loadData passes false, which only records the state silently.
     */
    private void checkRealName(final boolean toastError) {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/account/verifyInfo_v2"), params, new JsonResponseHandler(RealNameResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // A detached fragment cannot call getString, so a late response is dropped and the
                // state stays as it was.
                if (!isAdded()) {
                    return;
                }
                realNameState = -1;
                if (toastError) {
                    CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                if (!isAdded()) {
                    return;
                }
                // Reset to unknown first, so that a result other than 1 or -3 leaves -1 and the
                // next income click fetches again.
                realNameState = -1;
                // Mapping: result 1 with data gives 1, which lets handleIncomeClick continue to
                // the auth checks. Result 1 without data gives 2 (the prompt dialog), and result
                // -3 gives 3 (the reviewing dialog).
                if (res.getResult() == 1) {
                    if (((RealNameResponse) res).getData() != null) {
                        realNameState = 1;
                    } else {
                        realNameState = 2;
                    }
                    // The state is already set to 1 or 2 here, so re-entering handleIncomeClick
                    // does not request the real-name info again.
                    if (toastError) {
                        //再次执行逻辑
                        handleIncomeClick();
                    }
                } else if (res.getResult() == -3) {
                    realNameState = 3;
                    if (toastError) {
                        //再次执行逻辑
                        handleIncomeClick();
                    }
                } else if (toastError) {
                    CommonUtil.showToastWithAppContext(res.getMsg());
                }
            }
        });
    }

    /**
     * -1 means not yet fetched or last fetch failed. 1, 2 and 3 come from the response mapping in
     * checkRealName.
     */
    private int realNameState = -1;

    /**
     * Works like checkRealName for video auth. A successful response with data copies the server
     * state into authState, which is then matched by the branches in handleIncomeClick.
     */
    private void checkVideoAuth(final boolean toastError) {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/approve/get"), params, new JsonResponseHandler(GetAuthInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (!isAdded()) {
                    return;
                }
                authState = -3;
                if (toastError) {
                    CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                if (!isAdded()) {
                    return;
                }
                // Reset to -3 before reading the response, so a missing data object makes the next
                // income click request the auth state again.
                authState = -3;
                GetAuthInfoResponse response = (GetAuthInfoResponse) res;
                // Only result 1 with a non-null data object updates the state. For a user click,
                // any other result toasts the server message instead of re-entering.
                if (res != null && res.getResult() == 1 && response.getData() != null) {
                    authState = response.getData().getState();
                    if (toastError) {
                        handleIncomeClick();
                    }
                } else {
                    if (toastError) {
                        CommonUtil.showToastWithAppContext(res.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Single-button dialog shown for realNameState 3. It can't be dismissed by back or outside
     * touch.
     */
    public void showRealNameReviewing() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("你的实名认证正在审核中，通过后即可查看。");
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stays -3 until a successful checkVideoAuth. handleIncomeClick treats every value other than
     * -3, -2, -1 and 0 as passed.
     */
    private int authState = -3;

    /**
     * Called only from loadUserInfo when the sex is 2. A successful response with data goes to
     * showCash; a result other than 1 toasts the server message.
     */
    private void loadMyCash() {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/user/mycash"), params, new JsonResponseHandler(MyCashResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (activityRef != null && activityRef.get() != null)
                    CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                if (res.getResult() == 1) {
                    MyCashResponse response = (MyCashResponse) res;
                    if (response.getData() != null) {
                        MyCashResponse.MyCash cash = response.getData();
                        showCash(cash);
                    }
                } else {
                    CommonUtil.showToast(activityRef.get(), res.getMsg());
                }
            }
        });
    }

    /**
     * Fetches the badge data for the module grid and money dots. Only result 1 reaches
     * applyTaskData, which also accepts a null data object and treats it as "no badges".
     */
    private void loadTaskLight() {
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/task/light_v2"), params, new JsonResponseHandler(TaskGetAllResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (activityRef != null && activityRef.get() != null)
                    CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                if (res.getResult() == 1) {
                    TaskGetAllResponse response = (TaskGetAllResponse) res;
                    TaskGetAllResponse.TaskLightData taskGetAll = response.getData();
                    applyTaskData(taskGetAll);
                }
            }
        });
    }

    /**
     * indexOf compares with equals, so a probe built from only the id finds the entry that
     * ModularModel's equality treats as equal. A result of -1 means no match, and then nothing
     * changes. For example, id 12 is not in the girl list.
     */
    public void setModularOval(List<ModularModel> data, int modularId, TaskGetAllResponse.TaskLight taskLight) {
        int position = data.indexOf(new ModularModel(modularId));
        if (position >= 0) {
            ModularModel modularModel = data.get(position);
            modularModel.setOval(taskLight);
        }
    }

    /**
     * These ids are the keys onItemClick switches on and setModularOval searches for. List order
     * is display order in the 4-column grid, so these 7 entries fill one row of 4 and one row of
     * 3.
     */
    private List<ModularModel> buildBoyModules() {
        List<ModularModel> models = new ArrayList<>();
        models.add(new ModularModel(12, R.drawable.icon_my_nengliang, "赚能量"));
        models.add(new ModularModel(3, R.drawable.icon_my_yaoqing, "邀请有礼"));
        models.add(new ModularModel(9, R.drawable.icon_my_guizu, "贵族中心"));
        models.add(new ModularModel(7, R.drawable.icon_my_dengji, "我的等级"));
        models.add(new ModularModel(6, R.drawable.icon_my_renzheng, "我的认证"));
        models.add(new ModularModel(10, R.drawable.icon_my_help, "帮助与咨询"));
        models.add(new ModularModel(11, R.drawable.icon_my_setting, "设置"));
        return models;
    }

    /**
     * These 9 entries take three grid rows (4, 4, 1). For a non-master account, bindUserInfo
     * removes id 5, leaving 8 entries in two full rows.
     */
    private List<ModularModel> buildGirlModules() {
        List<ModularModel> models = new ArrayList<>();
        models.add(new ModularModel(2, R.drawable.icon_my_shipinliaojia, "视频聊价"));
        models.add(new ModularModel(3, R.drawable.icon_my_yaoqing, "邀请有礼"));
        models.add(new ModularModel(4, R.drawable.icon_my_money, "我的钱包"));
        models.add(new ModularModel(5, R.drawable.icon_my_zhiboguanli, "直播管理", false));
        models.add(new ModularModel(6, R.drawable.icon_my_renzheng, "我的认证"));
        models.add(new ModularModel(7, R.drawable.icon_my_dengji, "我的等级"));
        models.add(new ModularModel(9, R.drawable.icon_my_guizu, "贵族中心"));
        models.add(new ModularModel(10, R.drawable.icon_my_help, "帮助与咨询"));
        models.add(new ModularModel(11, R.drawable.icon_my_setting, "设置"));
        return models;
    }


    /**
     * Branches on sex because each side has its own money dot, and only that side's dot is bound.
     * The boy branch badges ids 12 and 3; the girl branch badges ids 3, 4 and 8. A null task
     * clears those badges and shows the boy dot but hides the girl dot.
     */
    private void applyTaskData(TaskGetAllResponse.TaskLightData task) {
        List<ModularModel> data = modularAdapter.getData();
        if (DeviceInfo.getInstance().getSex() == 1) {
            if (task != null) {
                setModularOval(data, 12, task.getBoy_make());
                setModularOval(data, 3, task.getInvite());
                // The dot appears only for a wallet entry whose type is non-zero. A missing entry
                // or type 0 hides it.
                if (task.getWallet() != null && task.getWallet().getType() != 0) {
                    ivMoneyOval.setVisibility(View.VISIBLE);
                } else {
                    ivMoneyOval.setVisibility(View.GONE);
                }

            } else {
                setModularOval(data, 12, null);
                setModularOval(data, 3, null);
                ivMoneyOval.setVisibility(View.VISIBLE);
            }

        } else {
            if (task != null) {
                if (task.getMake() != null && task.getMake().getType() != 0) {
                    ivGirlMoneyOval.setVisibility(View.VISIBLE);
                } else {
                    ivGirlMoneyOval.setVisibility(View.GONE);
                }

                setModularOval(data, 3, task.getInvite());
                setModularOval(data, 4, task.getWallet());
                setModularOval(data, 8, task.getAutosayhi());
            } else {
                ivGirlMoneyOval.setVisibility(View.GONE);

                setModularOval(data, 3, null);
                setModularOval(data, 4, null);
                setModularOval(data, 8, null);
            }
        }
        // One refresh after all the badge edits, because setModularOval changes the models without
        // notifying the adapter.
        modularAdapter.notifyDataSetChanged();
    }

    /**
     * Yuan mode (yuan == 1) shows the three yuan views and one plain number per period; for
     * example today 12 shows "12" with the second line hidden. Any other yuan value hides the yuan
     * views and shows two lines per period, gold with one unit suffix and bean with another. A
     * null cash changes nothing.
     */
    private void showCash(MyCashResponse.MyCash cash) {
        if (cash != null) {
            if (cash.getYuan() == 1) {
                itemGirlYuan3.setVisibility(View.VISIBLE);
                itemGirlYuan2.setVisibility(View.VISIBLE);
                itemGirlYuan1.setVisibility(View.VISIBLE);
                todayIncome1.setText(String.valueOf(cash.getToday()));
                yesterdayIncome1.setText(String.valueOf(cash.getYesterday()));
                monthIncome1.setText(String.valueOf(cash.getMonth()));

                todayIncome2.setVisibility(View.GONE);
                yesterdayIncome2.setVisibility(View.GONE);
                monthIncome2.setVisibility(View.GONE);
            } else {
                itemGirlYuan3.setVisibility(View.GONE);
                itemGirlYuan2.setVisibility(View.GONE);
                itemGirlYuan1.setVisibility(View.GONE);
                todayIncome1.setText(cash.getToday_gold() + "积分");
                yesterdayIncome1.setText(cash.getYesterday_gold() + "积分");
                monthIncome1.setText(cash.getMonth_gold() + "积分");

                todayIncome2.setText(cash.getToday_bean() + "蜜友豆");
                yesterdayIncome2.setText(cash.getYesterday_bean() + "蜜友豆");
                monthIncome2.setText(cash.getMonth_bean() + "蜜友豆");

                todayIncome2.setVisibility(View.VISIBLE);
                yesterdayIncome2.setVisibility(View.VISIBLE);
                monthIncome2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the avatar cached in DeviceInfo, so a face shows before the userinfo response arrives.
     * An empty value leaves ivPhoto as the layout set it.
     */
    private void loadAvatar() {
        String s = DeviceInfo.getInstance().getAppface();
        if (!TextUtils.isEmpty(s)) {
            CommonUtil.loadImageTransform(activityRef.get(), s, R.drawable.default_newblogfaceico, ivPhoto);
        }
    }

    /**
     * Binds every view and picks the sex-specific layout. activityRef is set first because the
     * click handlers and network callbacks wired up later read it.
     */
    private void initViews(View view) {
        activityRef = new WeakReference<>(getActivity());
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        View viewContent = view.findViewById(R.id.ll_content);
        // Pads the content by the status bar height so the header starts below the status bar.
        viewContent.setPadding(0, statusBarHeight, 0, 0);

        editButton = view.findViewById(R.id.my_edit);
        // For this package variant, the default edit button is hidden and the field is repointed
        // to the alternate button. The listener below is attached to whichever button is current.
        if (LoginManager.getInstance().isYouyuePackage()) {
            editButton.setVisibility(View.GONE);
            editButton = view.findViewById(R.id.my_youyue_edit);
            editButton.setVisibility(View.VISIBLE);
        }
        editButton.setOnClickListener(v -> onEditAlbumClick(v));

        ivHeaderBg = (ImageView) view.findViewById(R.id.iv_header_bg);

        topLayout = view.findViewById(R.id.my_top_layout);
        topLayout.setOnClickListener(this);

        ivPhoto = (ImageView) view.findViewById(R.id.my_photo);
        ivPhoto.setOnClickListener(this);


        tvNickname = (TextView) view.findViewById(R.id.my_nickname);
        tvNickname.setOnClickListener(this);

        llSex = (LinearLayout) view.findViewById(R.id.ll_sex);
        ivSexIcon = (ImageView) view.findViewById(R.id.iv_sex_icon);
        tvSex = (TextView) view.findViewById(R.id.my_sex);

        llLevel = (LinearLayout) view.findViewById(R.id.ll_level);
        tvLevel = (TextView) view.findViewById(R.id.my_level);

        tvAuth = (TextView) view.findViewById(R.id.my_auth);
        // -1 means "no userinfo yet": onClick then only toasts. bindUserInfo replaces the tag with
        // the server's verify value.
        tvAuth.setTag(-1);
        tvAuth.setOnClickListener(this);

        honorLayout = (LinearLayout) view.findViewById(R.id.my_honor);

        tvFriendCount = (TextView) view.findViewById(R.id.my_friend_text);
        tvFollowCount = (TextView) view.findViewById(R.id.my_follow_text);
        tvFansCount = (TextView) view.findViewById(R.id.my_fans_text);


        friendMenu = (LinearLayout) view.findViewById(R.id.my_friend_menu);
        followMenu = (LinearLayout) view.findViewById(R.id.my_follow_menu);
        fansMenu = (LinearLayout) view.findViewById(R.id.my_fans_menu);


        friendMenu.setOnClickListener(this);
        followMenu.setOnClickListener(this);
        fansMenu.setOnClickListener(this);

        itemGirlYuan3 = view.findViewById(R.id.my_item_girl_yuan_3);
        itemGirlYuan2 = view.findViewById(R.id.my_item_girl_yuan_2);
        itemGirlYuan1 = view.findViewById(R.id.my_item_girl_yuan_1);
        boyParent = view.findViewById(R.id.my_boy_parent);
        girlParent = view.findViewById(R.id.my_girl_parent);

        rvModular = view.findViewById(R.id.rv_my_modular);
        // Four modules per row. This is the column count behind the row arithmetic noted in the
        // two module builders.
        rvModular.setLayoutManager(new GridLayoutManager(getContext(), 4));
        modularAdapter = new ModularAdapter();
        modularAdapter.setOnItemClickListener(this);
        rvModular.setAdapter(modularAdapter);

        // Only the views inside the chosen branch are bound. The wallet fields of the other sex
        // stay null for the life of the fragment.
        if (DeviceInfo.getInstance().getSex() == 1) {
            boyParent.setVisibility(View.VISIBLE);
            girlParent.setVisibility(View.GONE);

            ivHeaderBg.setImageResource(R.drawable.bg_my_boy_header);

            view.findViewById(R.id.ll_money).setOnClickListener(this);
            ivMoneyOval = (ImageView) view.findViewById(R.id.iv_money_oval);
            tvBoyEnergy = (TextView) view.findViewById(R.id.my_item_boy_wallet_energy);
            tvBoyScore = (TextView) view.findViewById(R.id.my_item_boy_wallet_score);
            tvBoyBean = (TextView) view.findViewById(R.id.my_item_boy_wallet_bean);

            // The boy list becomes the adapter's data, so later getData calls in applyTaskData and
            // onItemClick work on this same list.
            modularAdapter.setNewData(buildBoyModules());
            llSex.setBackgroundResource(R.drawable.bg_my_radius_18_96e3ff);
            ivSexIcon.setImageResource(R.drawable.icon_my_men);
            llLevel.setBackgroundResource(R.drawable.bg_my_radius_18_75c78f);
        } else {
            boyParent.setVisibility(View.GONE);
            girlParent.setVisibility(View.VISIBLE);

            ivHeaderBg.setImageResource(R.drawable.bg_my_girl_header);

            view.findViewById(R.id.ll_my_girl_money).setOnClickListener(this);
            ivGirlMoneyOval = (ImageView) view.findViewById(R.id.iv_my_girl_money_oval);
            todayIncome1 = (TextView) view.findViewById(R.id.my_item_girl_income_today1);
            todayIncome2 = (TextView) view.findViewById(R.id.my_item_girl_income_today2);

            yesterdayIncome1 = (TextView) view.findViewById(R.id.my_item_girl_income_yesterday1);
            yesterdayIncome2 = (TextView) view.findViewById(R.id.my_item_girl_income_yesterday2);

            monthIncome1 = (TextView) view.findViewById(R.id.my_item_girl_income_month1);
            monthIncome2 = (TextView) view.findViewById(R.id.my_item_girl_income_month2);

            modularAdapter.setNewData(buildGirlModules());
            llSex.setBackgroundResource(R.drawable.bg_my_radius_18_ff9696);
            ivSexIcon.setImageResource(R.drawable.icon_my_women);
            llLevel.setBackgroundResource(R.drawable.bg_my_radius_18_e8d176);
        }
    }

    /**
     * Opens the album editor from whichever edit button initViews wired.
     */
    private void onEditAlbumClick(View v) {
        startActivity(new Intent(activityRef.get(), EditUserAlbumActivity.class));
    }


    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static MyFragment newInstance() {
        Bundle bundle = new Bundle();
        MyFragment fragment = new MyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * 刷新用户信息和任务提示
     */
    public void refreshAll() {
        // The two requests are independent and may complete in either order. Both may edit the
        // module list, and setModularOval looks entries up by id, so a prior removal of id 5 does
        // not shift the badges.
        loadUserInfo();
        loadTaskLight();
    }

    /**
     * Cash is requested only for sex 2. Any sex other than 1 gets the girl layout, but only 2 gets
     * the cash figures.
     */
    public void loadUserInfo() {
        if (DeviceInfo.getInstance().getSex() == 2) {
            loadMyCash();
        }

        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(paramsMap);
        HttpRequestHelper.post(ServerConfig.getUrl("/account/userinfo"), params, new JsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (activityRef != null && activityRef.get() != null)
                    CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse res) {
                // A result other than 1, or a missing data object, is ignored without a toast.
                if (res.getResult() == 1) {
                    ToUserRoomInfoResponse response = (ToUserRoomInfoResponse) res;
                    if (response.getData() != null) {
                        ToUserRoomInfoResponse.ToUserRoom toUserRoom = response.getData();
                        bindUserInfo(toUserRoom);
                    }
                }
            }
        });
    }

    /**
     * Writes one userinfo response into the header, counters, wallet, auth badge, avatar and honor
     * row. It also stores bind-phone, app-user and avatar values into DeviceInfo.
     */
    private void bindUserInfo(ToUserRoomInfoResponse.ToUserRoom user) {
        if (destroyed) {
            return;
        }
        if (user != null) {
            // If the server's sex differs from the cached one, a kick-out dialog is shown and
            // binding stops. This means the sex-specific fields below are only touched for the
            // layout that was actually bound.
            if (DeviceInfo.getInstance().getSex() != user.getSex()) {
                NIMInitManager.getInstance().showKickOutDialog("登录已过期", activityRef);
                return;
            }

            DeviceInfo.getInstance().setBindphone(user.getBindphone());
            DeviceInfo.getInstance().setAppuser(user.getAppuser());
            appFace = user.getAppface();
            if (DeviceInfo.getInstance().getSex() == 2) {
                isMaster = (user.getIsMaster() == 1);
                if (!isMaster) {
                    // Removes by equality on a probe with id 5. Later responses find nothing left
                    // to remove, so the list stays at 8 entries.
                    modularAdapter.getData().remove(new ModularModel(5));
                    modularAdapter.notifyDataSetChanged();
                }
            }
            if (user.getNickname() != null && !user.getNickname().equals("")) {
                tvNickname.setText(user.getNickname());
            }

            // A non-empty honor color overrides the nickname color. Otherwise the package variant
            // gets white text and every other build gets black.
            if (user.getHonor() != null && !TextUtils.isEmpty(user.getHonor().getColor())) {
                tvNickname.setTextColor(Color.parseColor(user.getHonor().getColor()));
            } else {
                if (LoginManager.getInstance().isYouyuePackage()) {
                    tvNickname.setTextColor(0xFFFFFFFF);
                } else {
                    tvNickname.setTextColor(0xFF000000);
                }
            }
            tvFriendCount.setText("" + user.getFriendCount());
            tvFollowCount.setText("" + user.getFollowCount());
            tvFansCount.setText("" + user.getFansCount());

            tvSex.setText(String.valueOf(user.getAge()));
            // Sex 2 shows the charm level and any other sex the wealth level.
            tvLevel.setText(String.valueOf(user.getSex() == 2 ? user.getCharmLevel() : user.getWealthLevel()));

            // Reached only when DeviceInfo's sex is also 1, after the mismatch check above, so the
            // boy wallet views were bound in initViews.
            if (user.getSex() == 1) {
                tvBoyEnergy.setText(String.valueOf(user.getCoin()));
                tvBoyScore.setText(String.valueOf(user.getGold()));
                tvBoyBean.setText(String.valueOf(user.getBean()));
            }

            // Verify value 1 gets the filled background with white text. Every other value gets
            // the gray style.
            if (user.getIsVerfy() == 1) {
                tvAuth.setBackground(getResources().getDrawable(R.drawable.bg_my_radius_18_80d9d1));
                tvAuth.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvAuth.setTextColor(getResources().getColor(R.color.gray_99));
                tvAuth.setBackground(getResources().getDrawable(R.drawable.bg_my_radius_18_e6e6e6));
            }
            verifyState = user.getIsVerfy();
            // Storing the value as the tag lets the auth click handler pass its -1 check once a
            // response has bound.
            tvAuth.setTag(user.getIsVerfy());

            // A local copy of the same value just assigned to the appFace field.
            String appFace = user.getAppface();
            if (!TextUtils.isEmpty(appFace)) {
                CommonUtil.loadImageTransform(activityRef.get(), appFace, R.drawable.default_newblogfaceico, ivPhoto);
                // When the face changed, DeviceInfo is updated and saved through UserCacheStore
                // under the openId, so the next loadAvatar shows the new face straight away.
                if (!appFace.equals(DeviceInfo.getInstance().getAppface())) {
                    DeviceInfo.getInstance().setAppface(appFace);
                    UserCacheStore.getInstance(activityRef.get()).saveUser(DeviceInfo.getInstance(), DeviceInfo.getInstance().getOpenId());
                }
            }

            // The honor row is cleared and rebuilt on each response so that repeated refreshes
            // don't stack badges. An absent or empty list hides the row.
            if ((user.getHonor() != null) && (user.getHonor().getU() != null) && (user.getHonor().getU().size() > 0)) {
                honorLayout.setVisibility(View.VISIBLE);
                honorLayout.removeAllViews();
                for (HonorRoom honor : user.getHonor().getU()) {
                    // Each badge is half the reported width in dp, 15 dp high, with 4 dp between
                    // badges. For example, a width of 60 becomes 30 dp before conversion to
                    // pixels.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(honor.getWidth() / 2), ScreenUtil.dip2px(15f));
                    layoutParams.rightMargin = ScreenUtil.dip2px(4f);
                    ImageView imageView = new ImageView(activityRef.get());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The image URL is built from the honor id. Loading through the application
                    // context ties the request to the application rather than to this fragment.
                    Glide.with(activityRef.get().getApplicationContext()).load(ServerConfig.getHonorImageUrlById("user", honor.getHid())).into(imageView);
                    honorLayout.addView(imageView);
                }
            } else {
                honorLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_2, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
        // Set only after initViews, so loadData cannot load data into views that are not bound
        // yet.
        isViewCreated = true;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by bindUserInfo to drop userinfo responses that arrive after this point.
        destroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inherited lazyLoad runs on every resume, so a return to this tab can refresh its
        // data.
        lazyLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onHidden() {
    }

    @Override
    public void loadData() {
        if (!isViewCreated || !isVisibleToUser) {
            return;
        }
        loadAvatar();
        refreshAll();
        checkVideoAuth(false);
        checkRealName(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // All three header views open the user's own profile. appFace is null if no userinfo
            // response has bound yet.
            case R.id.my_photo:
            case R.id.my_nickname:
            case R.id.my_top_layout:
                Intent intent = new Intent(activityRef.get(), UserInfoActivity.class);
                intent.putExtra("touid", DeviceInfo.getInstance().getUid());
                intent.putExtra("appface", appFace);
                startActivity(intent);
                break;
            // The three counter menus open the same list screen and differ only by the "fans"
            // extra value.
            case R.id.my_friend_menu:  //好友
                intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", "1");
                startActivity(intent);
                break;
            case R.id.my_follow_menu: //关注
                intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", "2");
                startActivity(intent);
                break;
            case R.id.my_fans_menu: //粉丝
                intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", "3");
                startActivity(intent);
                break;
            // The balances are parsed back from the boy wallet texts. Any exception, such as
            // non-numeric text or an unbound view, sends 0 instead.
            case R.id.ll_money:
            case R.id.my_item_girl_wallet:
                intent = new Intent(activityRef.get(), RechargeActivity.class);
                try {
                    intent.putExtra("coin", Integer.valueOf(tvBoyEnergy.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("coin", 0);
                }

                try {
                    intent.putExtra("love", Integer.valueOf(tvBoyBean.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("love", 0);
                }

                intent.putExtra("isVerify", verifyState);
                startActivity(intent);
                break;
            // The girl money area runs the real-name and video-auth ladder before the income page
            // can open.
            case R.id.ll_my_girl_money:
                handleIncomeClick();
                break;
            case R.id.my_auth:
                // Until bindUserInfo sets a server value, the tag is -1 and the click only toasts
                // a failure message.
                int state = (int) tvAuth.getTag();
                if (state == -1) {
                    CommonUtil.showToast(activityRef.get(), "信息请求失败");
                    return;
                }
                VerifyHelper.startVerify(activityRef.get());
                break;
        }
    }

    /**
     * Single-button dialog shown when authState is 0. It can't be dismissed by back or outside
     * touch.
     */
    public void showVideoReviewing() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("你的视频认证正在审核中，通过后即可查看。");
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Used for both authState -2 and -1; only the message and button label differ. The positive
     * button starts the verify flow through VerifyHelper, then dismisses.
     */
    public void showVerifyDialog(String msg, String btn) {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.setPositiveButton(btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyHelper.startVerify(activityRef.get());
                dialog.dismiss();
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

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The module is found through its id rather than its position, because the list for a
        // non-master girl shrinks after id 5 is removed.
        ModularModel model = ((ModularAdapter) adapter).getData().get(position);
        switch (model.getId()) {
            //贵族中心
            case 9:
                // Noble center: opens the server's royal event page in the web view.
                Intent intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                intent.putExtra("title", "贵族中心");
                intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                activityRef.get().startActivity(intent);
                break;
            //帮助与咨询
            case 10:
                startActivity(new Intent(activityRef.get(), NewUserGuideActivity.class));
                break;
            //设置
            case 11:
                startActivity(new Intent(activityRef.get(), SettingsActivity.class));
                break;
            //充值
            case 4:
                // Same balance parsing as the money click in onClick, with 0 for any unparsable or
                // unbound value.
                intent = new Intent(activityRef.get(), RechargeActivity.class);
                try {
                    intent.putExtra("coin", Integer.valueOf(tvBoyEnergy.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("coin", 0);
                }

                try {
                    intent.putExtra("love", Integer.valueOf(tvBoyBean.getText().toString()));
                } catch (Exception e) {
                    intent.putExtra("love", 0);
                }
                intent.putExtra("isVerify", verifyState);
                startActivity(intent);
                break;
            //等级中心
            case 7:
                intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                intent.putExtra("title", "我的等级");
                intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/jump/mylevel"));
                activityRef.get().startActivity(intent);
                break;
            //约会打招呼
            case 8:
                startActivity(new Intent(activityRef.get(), GreetActivity.class));
                break;
            //甜蜜圈
            case 1:
                startActivity(new Intent(activityRef.get(), SweetCircleListActivity.class));
                break;
            //我的认证
            case 6:
                startActivity(new Intent(activityRef.get(), VerifyActivity.class));
                break;

            //直播管理
            case 5:
                startActivity(new Intent(activityRef.get(), LiveRoomManagerActivity.class));
                break;

            //邀请有礼
            case 3:
                // Invite page URL from the file_settings preferences. An empty value shows a toast
                // and opens nothing.
                String url = (String) PreferenceHelper.getInstance(activityRef.get(), "file_settings").get("invite_url", "");
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                    intent.putExtra("title", "邀请有礼");
                    intent.putExtra("hall_master_data", url);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "模块异常，请联系客服", Toast.LENGTH_SHORT).show();
                }
                break;
            case 12:
                // Energy page URL read from the file_settings preferences. An empty value opens
                // nothing and shows no message.
                url = (String) PreferenceHelper.getInstance(activityRef.get(), "file_settings").get(" boy_make_url", "");
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                    intent.putExtra("title", "赚能量");
                    intent.putExtra("hall_master_data", url);
                    startActivity(intent);
                }
                break;
            //视频聊价
            case 2:
                // Video price page, built from a fixed server path and opened in the web view.
                intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
                intent.putExtra("title", "视频聊价");
                intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/jump/vprice"));
                activityRef.get().startActivity(intent);
                break;
        }

    }
}
