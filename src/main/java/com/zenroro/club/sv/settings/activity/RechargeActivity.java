/*
 * Runs the recharge screen. It lists price options fetched from the server and lets the user pick
 * a payment tab: Alipay, WeChat, the huaweipay tab shown in one-key mode, or bean exchange. It
 * then starts the matching order request. Each pay method sets the shared paying flag and
 * pendingFee, posts an order to the server, then hands the reply to the Alipay or WeChat SDK.
 * Alipay results come back on a worker thread and are routed through resultHandler to the main
 * thread. onResume clears paying and reloads the wallet and price list, so returning from an
 * external payment app refreshes the balances.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.LoadingDialog2;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.PayResult;
import com.zenroro.club.sv.bean.RechargeRebate;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.PayProportionResponse;
import com.zenroro.club.sv.bean.http.RealNameResponse;
import com.zenroro.club.sv.bean.http.UserWalletResponse;
import com.zenroro.club.sv.bean.http.recharge.AlipayResponse;
import com.zenroro.club.sv.bean.http.recharge.HuaweiPayResponse;
import com.zenroro.club.sv.bean.http.recharge.WeChatResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.activity.LoveRecordActivity;
import com.zenroro.club.sv.my.view.NoScrollGridView;
import com.zenroro.club.sv.my.view.WrapContentListView;
import com.zenroro.club.sv.flags.GlobalFlags;
import com.zenroro.club.sv.recharge.adapter.PriceAdapter;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wealove.chat.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself, so one onClick switch handles the tabs, navigation links and
 * exchange button by view id.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lineLayout;
    /**
     * Cash rate read from /wallet/exchange_rate alongside exchangeRate.
     */
    private float cashRate;
    private EditText beanPriceInput;
    private String realName;
    private TextView exchangeLoveView;
    private TextView tipText1;
    private TextView tipText2;
    private Button exchangeButton;

    private RelativeLayout topBack;
    private RelativeLayout topRightLayout;
    private LinearLayout loveBeanMenu;
    private LinearLayout bottomMenu;
    private TextView energyNumView;
    private TextView loveNumView;
    private TextView goldNumView;
    private RelativeLayout payBannerMenu;
    private TextView agreementLink;

    private NoScrollGridView rechargeGrid;
    private PriceAdapter priceAdapter;
    private ArrayList<RechargeRebate> rebateList;
    /**
     * Current left edge of the tab underline as a fraction of the parent width; moveTabIndicator
     * animates from this value to the new one, so it must always hold the last animation's end
     * point.
     */
    private float sliderOffset = 0;

    private PreferenceHelper settingsStore;

    /**
     * Starts at -1 and rises on each successful pay_cfg load; only the first load, where it
     * becomes 0, reveals the agreement and service tips.
     */
    private int loadCount = -1;
    /**
     * First-pay amount from pay_cfg, -1 until loaded; the rebate whose price equals it is marked
     * as the first-pay offer, and it decides which dialogs appear after payment.
     */
    private int firstPay = -1;
    /**
     * Price of the order last started, cast to int; the reward dialog is shown after payment only
     * when this is 300 or more.
     */
    private int pendingFee = -1;

    private IWXAPI wxApi;

    /**
     * Set by loadRealNameInfo: 1 when the reply has no data, 2 when bank name or number is
     * missing, 3 when both are present.
     */
    private int authStatus;

    /**
     * Signature returned with the Alipay order; verifyAlipay sends it back with the SDK result and
     * empties it when the reply arrives.
     */
    private String alipaySign = "";

    /**
     * Beans-to-energy multiplier from /wallet/exchange_rate; it is 0 until that call succeeds, so
     * the hint computes 0 before then.
     */
    private float exchangeRate;

    private int roomId;
    /**
     * Rate from pay_cfg used for the Alipay coin parameter and passed to the price adapter; it
     * stays 0 until pay_cfg succeeds.
     */
    private int firstPayRate;

    private LinearLayout huaweiLayout;
    private LinearLayout wechatLayout;
    private LinearLayout beanLayout;
    private LinearLayout alipayLayout;

    /**
     * Payment tab index: 0 Alipay, 1 WeChat, 2 bean exchange, 3 the huaweipay tab; initViews
     * overwrites this default according to one-key mode.
     */
    private int selectedTab = 0;

    private LoadingDialog2 progressDialog;

    /**
     * Blocks a second order while one is in flight; cleared on request failure, on a non-success
     * reply, when the Alipay result arrives, and on every onResume.
     */
    private boolean paying;

    /**
     * Latest text of the bean input, refreshed on every edit.
     */
    private String inputAmount;

    private TextView serviceLink;

    /**
     * Sends price as both fee and coin; requestHuaweiPay multiplies the coin by 100, so price 30
     * posts coin 3000 with total_fee 30.
     */
    private void payHuawei(long price, int tab) {
        if (paying) {
            return;
        }
        paying = true;
        pendingFee = (int) price;
        requestHuaweiPay(price, price, tab);
    }

    private void onPaySuccess() {
        RoomFlags.defaultEnabled = false;
        CommonUtil.showToast(this, "支付成功");
        // With firstPay above 0 a non-cancelable loading dialog is shown. The reward check below
        // can then replace progressDialog: firstPay 6 with pendingFee 300 creates both dialogs and
        // leaves the reward one in the field.
        if (firstPay > 0) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.setCancelable(false);
            progressDialog.setLoadingStyle();
            progressDialog.show();
        }

        // The reward dialog needs an order of at least 300 and firstPay already loaded (0 or
        // more); with firstPay still -1 neither branch runs.
        if (firstPay > 0 && pendingFee >= 300) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.setRewardStyle();
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (firstPay == 0 && pendingFee >= 300) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.setRewardStyle();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Refreshes the coin, bean and gold counts so the new balance shows.
        loadWallet();
    }

    private void setTab(int tab) {
        // Returning early stops the underline from replaying an animation to the spot it already
        // occupies.
        if (this.selectedTab == tab) {
            return;
        }
        this.selectedTab = tab;
        moveTabIndicator();

        // Redraws the price grid after the tab change.
        priceAdapter.notifyDataSetChanged();
    }

    private void payByTab(int price) {
        // The bean tab hides the grid in onClick, so a price tap there only shows a toast; WeChat
        // is checked for installation before any order is posted.
        if (selectedTab == 0) {
            payAlipay(price, selectedTab);
        } else if (selectedTab == 1) {
            if (!wxApi.isWXAppInstalled()) {
                showWeChatNotInstalled();
            } else {
                payWeChat(price, selectedTab);
            }
        } else if (selectedTab == 2) {
            CommonUtil.showToast(this, "蜜友豆");
        } else if (selectedTab == 3) {
            payHuawei(price, selectedTab);
        }
    }

    private void moveTabIndicator() {
        // Offsets are fractions of the parent width that match adjustLineWidth: two half-width
        // slots in one-key mode, three third-width slots otherwise. For example, moving from
        // WeChat to beans animates 0.333 to 0.667.
        float from = sliderOffset;
        if (LoginManager.getInstance().isOneKeyEnabled()) {
            // Tabs 3 and 0 share the left slot because only one of them is visible in each mode;
            // the WeChat tab is hidden here, so tab 1 never reaches this branch.
            if (selectedTab == 3 || selectedTab == 0) {
                sliderOffset = 0F;
            } else if (selectedTab == 2) {
                sliderOffset = 0.5F;
            }
        } else {
            if (selectedTab == 0) {
                sliderOffset = 0F;
            } else if (selectedTab == 1) {
                sliderOffset = 0.33333334F;
            } else if (selectedTab == 2) {
                sliderOffset = 0.6666667F;
            }
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, from,
                Animation.RELATIVE_TO_PARENT, sliderOffset,
                Animation.RELATIVE_TO_PARENT, 0F,
                Animation.RELATIVE_TO_PARENT, 0F);
        animation.setDuration(300L);
        // Keeps the line at its end position after the 300 ms slide, since the layout parameters
        // themselves never move.
        animation.setFillAfter(true);
        lineLayout.startAnimation(animation);
    }

    /**
     * Binds views and chooses the visible payment tabs. selectedTab is assigned directly rather
     * than through setTab, so no animation runs, and sliderOffset 0 already matches both starting
     * tabs.
     */
    private void initViews() {
        this.topBack = (RelativeLayout) findViewById(R.id.top_back);
        this.topRightLayout = (RelativeLayout) findViewById(R.id.top_right_text);
        this.loveBeanMenu = (LinearLayout) findViewById(R.id.lovebeanmenu);
        this.goldNumView = (TextView) findViewById(R.id.recharge_my_gold_num);

        this.rechargeGrid = (NoScrollGridView) findViewById(R.id.recharge_grid);
        this.bottomMenu = (LinearLayout) findViewById(R.id.bottom_skingtitle_menu);
        this.tipText1 = (TextView) findViewById(R.id.bottom_skingtitle_text1);
        this.agreementLink = (TextView) findViewById(R.id.bottom_skingtitle_textright1);
        this.agreementLink.setOnClickListener(this);
        this.tipText2 = (TextView) findViewById(R.id.bottom_skingtitle_text2);
        this.serviceLink = (TextView) findViewById(R.id.bottom_skingtitle_textright2);
        this.serviceLink.setOnClickListener(this);

        this.energyNumView = (TextView) findViewById(R.id.recharge_my_energy_num);
        this.loveNumView = (TextView) findViewById(R.id.recharge_my_love_num);
        this.payBannerMenu = (RelativeLayout) findViewById(R.id.pay_banner_menu);
        this.exchangeButton = (Button) findViewById(R.id.exchange_price_btn);
        this.exchangeLoveView = (TextView) findViewById(R.id.exchangeLoveNumber);
        this.lineLayout = (LinearLayout) findViewById(R.id.recharge_line_layout);
        this.beanPriceInput = (EditText) findViewById(R.id.lovebean_price);
        WrapContentListView tipList = (WrapContentListView) findViewById(R.id.recharge_list);

        huaweiLayout = (LinearLayout) findViewById(R.id.recharge_huawei);
        alipayLayout = (LinearLayout) findViewById(R.id.recharge_alipay);
        wechatLayout = (LinearLayout) findViewById(R.id.recharge_wechat);
        beanLayout = (LinearLayout) findViewById(R.id.recharge_bean);

        // One-key mode shows only the huaweipay tab beside beans; otherwise Alipay and WeChat are
        // shown.
        if (LoginManager.getInstance().isOneKeyEnabled()) {
            selectedTab = 3;
            huaweiLayout.setVisibility(View.VISIBLE);
            alipayLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
        } else {
            selectedTab = 0;
            huaweiLayout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.VISIBLE);
            wechatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the price list for the login channel. It runs on every onResume, so the list is
     * cleared and refilled rather than appended to.
     */
    private void loadPayConfig() {
        loading();
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("channel", "" + LoginManager.getInstance().getChannel());

        HttpRequestHelper.post(ServerConfig.getUrl("/pay/pay_cfg"), new RequestParams(params), new JsonResponseHandler(PayProportionResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // The dialog opened by loading() is dismissed on both outcomes.
                dismissProgerssDialog();
                CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                // Only result 1 counts as success; other results leave the previous list in place
                // without a message.
                if (response.getResult() == 1) {
                    PayProportionResponse resp = (PayProportionResponse) response;
                    if (resp != null && resp.getData() != null) {
                        firstPay = resp.getData().getFirst_pay();
                        firstPayRate = resp.getData().getRate();
                        // Clearing and then calling addAll keeps the same list object, so the
                        // adapter built in initListeners sees the new items.
                        rebateList.clear();
                        for (RechargeRebate rebate : resp.getData().getPrice_list()) {
                            // Marks the item whose price equals first_pay as the first-pay offer
                            // with rebate 50; first_pay 6 flags the item priced 6.
                            if (resp.getData().getFirst_pay() == rebate.getPrice()) {
                                rebate.setRebate(50);
                                rebate.setFirst_pay(true);
                            }
                        }
                        rebateList.addAll(resp.getData().getPrice_list());
                        loadCount++;
                        if (loadCount == 0) {
                            tipText1.setVisibility(View.VISIBLE);
                            agreementLink.setVisibility(View.VISIBLE);
                            tipText2.setVisibility(View.VISIBLE);
                            serviceLink.setVisibility(View.VISIBLE);
                        }

                        // Gives the adapter the pay_cfg rate before redrawing.
                        priceAdapter.setRate(resp.getData().getRate());
                        priceAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Posts a huaweipay_trade order; payType is not sent. On success with data, payWithHuaweiData
     * receives it and paying stays set. Any other reply clears paying and shows the server
     * message.
     */
    private void requestHuaweiPay(long fee, long coin, final int payType) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", "" + roomId);
        params.put("coin", String.valueOf(coin * 100L));
        params.put("total_fee", String.valueOf(fee));

        HttpRequestHelper.post(ServerConfig.getUrl("/pay/huaweipay_trade"), new RequestParams(params),
                new JsonResponseHandler(HuaweiPayResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        paying = false;
                        CommonUtil.showToast(RechargeActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 with non-null data continues the payment; every other case ends
                        // it below.
                        if (response.getResult() == 1) {
                            HuaweiPayResponse resp = (HuaweiPayResponse) response;
                            if (resp.getData() != null) {
                                HuaweiPayResponse.HuaweiPayData data = resp.getData();
                                payWithHuaweiData(data);
                                return;
                            }
                        }
                        paying = false;
                        CommonUtil.showToast(RechargeActivity.this, response.getMsg());
                    }
                });
    }

    private void payWithHuaweiData(HuaweiPayResponse.HuaweiPayData data){

    }

    /**
     * Wires click handlers, creates the list and adapter that loadPayConfig fills, and sets the
     * tip texts. It must run before the first onResume, because loadPayConfig and setTab use
     * rebateList and priceAdapter.
     */
    private void initListeners() {
        this.payBannerMenu.setOnClickListener(this);
        huaweiLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        this.beanLayout.setOnClickListener(this);

        this.topBack.setOnClickListener(this);
        this.topRightLayout.setOnClickListener(this);
        this.exchangeButton.setOnClickListener(this);

        rebateList = new ArrayList<>();
        priceAdapter = new PriceAdapter(this, 0, rebateList);
        rechargeGrid.setAdapter(priceAdapter);

        tipText1.setText("1.充值即代表同意");
        // Html.fromHtml applies the font color so the link text stands apart from the plain tip.
        agreementLink.setText(Html.fromHtml("<font color='#31afff'>《用户充值协议》</font>"));
        tipText2.setText("2.充值遇到问题或单笔充值更大金额,请 ");
        serviceLink.setText(Html.fromHtml("<font color='#31afff'>联系客服></font>"));

        // A grid tap pays for the tapped price through the current tab.
        rechargeGrid.setOnItemClickListener((AdapterView, view, position, id) -> onPriceItemClick(AdapterView, view, position, id));

        this.beanPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recomputes the energy hint on every edit; empty text hides it.
            @Override
            public void afterTextChanged(Editable editable) {
                inputAmount = editable.toString();
                if (inputAmount.length() <= 0) {
                    exchangeLoveView.setVisibility(View.GONE);
                    exchangeLoveView.setText(Html.fromHtml("可兑换<font color='#ff5676' >" + "0" + "</font>能量"));
                } else {
                    exchangeLoveView.setVisibility(View.VISIBLE);
                    // Building the BigDecimal from String.valueOf keeps the float rate free of
                    // binary noise, and DOWN rounding drops fractions. For example, input 15 at
                    // rate 0.5 gives 7.5 and shows 7.
                    String exchangeNumber = new BigDecimal(inputAmount).multiply(new BigDecimal(String.valueOf(exchangeRate))).setScale(0, RoundingMode.DOWN).toPlainString();
                    exchangeLoveView.setText(Html.fromHtml("可兑换<font color='#ff5676' >" + exchangeNumber + "</font>能量"));
                }
            }
        });
    }

    /**
     * Sizes the underline to one tab's width from the screen width: half in one-key mode, a third
     * otherwise. A 1080 px screen gives 540 or 360.
     */
    private void adjustLineWidth() {
        LinearLayout.LayoutParams lineParams = (android.widget.LinearLayout.LayoutParams) lineLayout.getLayoutParams();
        if (LoginManager.getInstance().isOneKeyEnabled()) {
            lineParams.width = (int) (ScreenMetrics.screenWidth / 2f);
        } else {
            lineParams.width = (int) (ScreenMetrics.screenWidth / 3f);
        }
        lineLayout.setLayoutParams(lineParams);
    }

    /**
     * position indexes rebateList, the list that backs the grid adapter.
     */
    private void onPriceItemClick(AdapterView<?> AdapterView, View view, int position, long id) {
        payByTab(rebateList.get(position).getPrice());
    }

    // Blocks until Alipay returns, so it is run on a worker thread
    private void alipayPay(final String sign) {
        // The second argument asks the SDK to show its own loading indicator; payV2 returns the
        // result map only once the payment flow ends.
        PayTask alipay = new PayTask(RechargeActivity.this);
        Map<String, String> result = alipay.payV2(sign, true);

        Log.i("msp", result.toString());

        // The result goes to resultHandler with what 1, so UI work happens on the main thread, not
        // on this worker.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        resultHandler.sendMessage(msg);
    }

    /**
     * Dismisses the prompt and opens the WeChat download page with an ACTION_VIEW intent.
     */
    private void onDownloadWeChatClick(CommonDialog dlg, View view) {
        dlg.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://weixin.qq.com");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Same guard as payAlipay. After the SDK is launched, paying stays set until a failed request
     * or the next onResume clears it.
     */
    public void payWeChat(long price, int tab) {
        if (paying) {
            return;
        }
        paying = true;
        pendingFee = (int) price;
        requestWeChatTrade(price, price, tab);
    }

    /**
     * Runs alipayPay off the main thread because payV2 blocks until the payment ends.
     */
    protected void startAlipayThread(final String sign) {
        Runnable payRunnable = () -> alipayPay(sign);

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Posts the typed bean count to /wallet/exchange. On success it clears the input, which hides
     * the energy hint through afterTextChanged, and writes the new coin and bean balances.
     */
    protected void exchangeBean(String bean) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("bean", bean);
        HttpRequestHelper.post(ServerConfig.getUrl("/wallet/exchange"), new RequestParams(params), new JsonResponseHandler(UserWalletResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtil.showToast(RechargeActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    UserWalletResponse resp = (UserWalletResponse) response;
                    if (resp.getData() != null) {
                        CommonUtil.showToast(RechargeActivity.this, "兑换成功");
                        beanPriceInput.setText("");
                        energyNumView.setText("" + resp.getData().get_mycoin());
                        loveNumView.setText("" + resp.getData().get_mybean());

                        int dd = resp.getData().get_mybean();
                        // The hint is set to the full new bean balance times the rate as a float;
                        // 40 beans at 0.5 gives 20.0. The view stays hidden until the user types
                        // again.
                        exchangeLoveView.setText(Html.fromHtml("(可兑换<font color='#ff5676' >" + (float) (dd * exchangeRate) + "</font>能量)"));
                    }
                } else {
                    CommonUtil.showToast(RechargeActivity.this, response.getMsg());
                }
            }
        });
    }

    /**
     * Offers to download WeChat; tapping outside the dialog also dismisses it.
     */
    public void showWeChatNotInstalled() {
        final CommonDialog dlg = new CommonDialog(this);

        dlg.setCanceledOnTouchOutside(true);
        dlg.setMessage("未安装微信,是否马上下载");
        dlg.setPositiveButton(getResources().getString(R.string.btn_ok), (view) -> onDownloadWeChatClick(dlg, view));
        dlg.setNegativeButton(getResources().getString(R.string.btn_cancel), (view) -> {
            dlg.dismiss();
        });
        dlg.show();
    }

    /**
     * Called at creation and each time the bean tab is chosen, so the rate is current before the
     * user types; it also resets the hint to 0.
     */
    protected void loadExchangeRate() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/wallet/exchange_rate"), new RequestParams(params), new JsonResponseHandler(UserWalletResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtil.showToast(RechargeActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    UserWalletResponse resp = (UserWalletResponse) response;
                    if (resp.getData() != null) {
                        exchangeRate = resp.getData().getRate();
                        cashRate = resp.getData().getCash_rate();
                        String loveString = loveNumView.getText().toString();

                        int loveBean = 0;
                        if (!TextUtils.isEmpty(loveString)) {
                            loveBean = Integer.valueOf(loveString);
                        }
                        exchangeLoveView.setText(Html.fromHtml("(可兑换<font color='#ff5676' >" + "0" + "</font>能量)"));
                    }
                }
            }
        });
    }

    /**
     * Rejects only empty input; any other text is passed on to exchangeBean.
     */
    public boolean checkExchangeInput() {
        String beanNumber = this.beanPriceInput.getText().toString();
        if (beanNumber == null || "".equals(beanNumber)) {
            CommonUtil.showToast(this, "请输入要兑换的蜜友豆数量");
            return false;
        }
        return true;
    }

    /**
     * Builds the WeChat SDK pay request from the server's prepay fields only when return_msg
     * equals OK; otherwise the signature error string is shown. packageValue is the fixed value
     * the SDK uses for app payments.
     */
    public void sendWeChatPay(WeChatResponse.WeChatData data) {
        if (data.getReturn_msg().equals("OK")) {
            PayReq request = new PayReq();
            request.appId = data.getAppid();
            request.partnerId = data.getMch_id();
            request.prepayId = data.getPrepay_id();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = data.getNonce_str();
            request.timeStamp = data.getTimestamp();
            request.sign = data.getSign();
            request.extData = "app data";
            // sendReq hands off to WeChat; balances refresh through onResume's loadWallet when
            // this screen resumes.
            wxApi.sendReq(request);
        } else {
            CommonUtil.showToast(RechargeActivity.this, getString(R.string.pay_result_signature));
        }
    }

    /**
     * Posts an Alipay order. Unlike the other order methods, coin is multiplied by firstPayRate:
     * fee 30 at rate 120 sends coin 3600.
     */
    protected void requestAlipayTrade(long fee, long coin, final int payType) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", "" + roomId);
        params.put("coin", String.valueOf(coin * firstPayRate));
        params.put("total_fee", String.valueOf(fee));
        params.put("paytype", "0");

        HttpRequestHelper.post(ServerConfig.getUrl("/pay/alipay_trade"), new RequestParams(params), new JsonResponseHandler(AlipayResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                paying = false;
                CommonUtil.showToast(RechargeActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    AlipayResponse resp = (AlipayResponse) response;
                    if (resp != null && resp.getData() != null) {
                        AlipayResponse.AlipayData data = resp.getData();
                        // The SDK receives sign_data, while sign is kept for verifyAlipay after
                        // payment.
                        startAlipayThread(data.getSign_data());
                        alipaySign = data.getSign();
                        return;
                    }
                }
                paying = false;
                CommonUtil.showToast(RechargeActivity.this, response.getMsg());
            }
        });
    }

    //加载用户钱包
    public void loadWallet() {
        // Result 1 fills coin, bean and gold from the response and makes the three counts visible.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/user/wallet"), new RequestParams(params), new JsonResponseHandler(CoinResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if (response != null) {
                        CoinResponse resp = (CoinResponse) response;
                        int coin = resp.getData().getCoin();
                        energyNumView.setText("" + coin);
                        loveNumView.setText("" + resp.getData().getBean());
                        goldNumView.setText("" + resp.getData().getGold());
                        goldNumView.setVisibility(View.VISIBLE);
                        energyNumView.setVisibility(View.VISIBLE);
                        loveNumView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Request codes checked in onActivityResult; both lead to the same real-name reload.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE2 = 2;

    /**
     * Sorts the account's verification state into authStatus; realName is stored only when the
     * bank details are incomplete.
     */
    public void loadRealNameInfo() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/account/verifyInfo_v2"), new RequestParams(params), new JsonResponseHandler(RealNameResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if (response != null) {
                        RealNameResponse resp = (RealNameResponse) response;
                        if (resp.getData() != null) {
                            // A null or empty bank name or number counts as missing.
                            if (resp.getData().getBankName() == null || "".equals(resp.getData().getBankName())
                                    || resp.getData().getBankNum() == null || "".equals(resp.getData().getBankNum())) {
                                realName = resp.getData().getRealname();
                                authStatus = 2;
                            } else {
                                authStatus = 3;
                            }
                        } else {
                            authStatus = 1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a WeChat order with coin times 100 and the device system name. On success,
     * sendWeChatPay starts the SDK and paying stays set.
     */
    protected void requestWeChatTrade(long fee, long coin, final int payType) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // roomid comes from the launching intent and is 0 when the extra is absent.
        params.put("roomid", "" + roomId);
        params.put("coin", String.valueOf(coin * 100L));
        params.put("total_fee", String.valueOf(fee));
        params.put("deviceSystemName", "android");
        params.put("paytype", "0");

        HttpRequestHelper.post(ServerConfig.getUrl("/pay/newWxPay"), new RequestParams(params), new JsonResponseHandler(WeChatResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                paying = false;
                CommonUtil.showToast(RechargeActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    WeChatResponse resp = (WeChatResponse) response;
                    if (resp != null && resp.getData() != null) {
                        WeChatResponse.WeChatData data = resp.getData();
                        sendWeChatPay(data);
                        return;
                    }
                }
                paying = false;
                CommonUtil.showToast(RechargeActivity.this, response.getMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code reloads real-name info, but only when the started screen returned
        // RESULT_OK.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadRealNameInfo();
            }
        } else if (requestCode == REQUEST_CODE2) {
            if (resultCode == RESULT_OK) {
                loadRealNameInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Payment tabs show the price grid and bottom tips and hide the bean panel; the bean tab
        // does the reverse and refetches the exchange rate.
        switch (v.getId()) {
            case R.id.recharge_alipay:
                bottomMenu.setVisibility(View.VISIBLE);
                setTab(0);
                rechargeGrid.setVisibility(View.VISIBLE);
                loveBeanMenu.setVisibility(View.GONE);
                break;
            case R.id.recharge_wechat:
                bottomMenu.setVisibility(View.VISIBLE);
                setTab(1);
                rechargeGrid.setVisibility(View.VISIBLE);
                loveBeanMenu.setVisibility(View.GONE);
                break;
            case R.id.recharge_huawei:
                bottomMenu.setVisibility(View.VISIBLE);
                setTab(3);
                rechargeGrid.setVisibility(View.VISIBLE);
                loveBeanMenu.setVisibility(View.GONE);
                break;
            case R.id.recharge_bean:
                bottomMenu.setVisibility(View.GONE);
                setTab(2);
                loadExchangeRate();
                rechargeGrid.setVisibility(View.GONE);
                loveBeanMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.top_back:
                // Reports RESULT_OK to the caller when the user goes back.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.top_right_text:
                startActivity(new Intent(this, LoveRecordActivity.class));
                break;
            case R.id.exchange_price_btn:
                if (checkExchangeInput()) {
                    exchangeBean(beanPriceInput.getText().toString());
                }
                break;
            case R.id.bottom_skingtitle_textright1:
                Intent k = new Intent(RechargeActivity.this, BannerWebViewActivity.class);
                // The agreement page address from ServerConfig.getPrivacyUrl() is passed under the
                // hall_master_data extra.
                k.putExtra("hall_master_data", ServerConfig.getPrivacyUrl());
                k.putExtra("title", "充值协议");
                startActivity(k);
                break;
            case R.id.bottom_skingtitle_textright2:
                // 跳转客服
                LoginManager.getInstance().openCustomerService(this);
                break;
            case R.id.pay_banner_menu:
                Intent review = new Intent(this, BannerWebViewActivity.class);
                // The event page URL is the host plus /event/pay/ and the current uid.
                review.putExtra("hall_master_data", ServerConfig.getHttpHost() + "/event/pay/" + DeviceInfo.getInstance().getUid());
                review.putExtra("title", "充值有礼");
                startActivity(review);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views; adjustLineWidth then needs
        // lineLayout, and initListeners needs the bound views.
        setContentView(R.layout.activity_recharge);
        this.settingsStore = PreferenceHelper.getInstance(this, "file_settings");
        int uid = (Integer) settingsStore.get("Customer_uid", 0);
        roomId = getIntent().getIntExtra("roomid", 0);

        // The WeChat API is registered with the app id before any sendReq.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.getWxAppId());
        wxApi.registerApp(AppConfig.getWxAppId());

        initViews();
        adjustLineWidth();
        initListeners();
        // Rate and real-name info load once here; the wallet and price list load in onResume
        // instead.
        loadExchangeRate();
        loadRealNameInfo();
    }

    @Override
    protected void onResume() {
        // When GlobalFlags.enabled is set, repeats onPaySuccess's dialog rules and wallet refresh
        // without its toast, then clears the flag so this runs once.
        if (GlobalFlags.enabled) {
            if (firstPay > 0) {
                progressDialog = new LoadingDialog2(RechargeActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setLoadingStyle();
                progressDialog.show();
            }
            if (firstPay > 0 && pendingFee >= 300) {
                progressDialog = new LoadingDialog2(RechargeActivity.this);
                progressDialog.setRewardStyle();
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (firstPay == 0 && pendingFee >= 300) {
                progressDialog = new LoadingDialog2(RechargeActivity.this);
                progressDialog.setRewardStyle();
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            loadWallet();
            GlobalFlags.enabled = false;
        }

        // Clears paying on every resume, so a payment left in an external app does not block the
        // next tap.
        paying = false;
        super.onResume();
        // The wallet and price list reload on each resume; with the flag set, loadWallet runs
        // twice.
        loadWallet();
        loadPayConfig();
    }

    /**
     * Created with the activity on the main thread, so messages posted from the Alipay worker are
     * handled there.
     */
    private Handler resultHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clears paying first, so any outcome allows a new order.
                    paying = false;
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success shows the dialogs and refreshes balances, then sends the result
                        // and stored sign for verification.
                        onPaySuccess();
                        verifyAlipay(payResult.getResult());
                    } else {
                        // Each other listed status has its own toast; any unlisted code falls
                        // through to the generic failure toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CommonUtil.showToast(RechargeActivity.this, "支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            CommonUtil.showToast(RechargeActivity.this, "订单支付失败");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            CommonUtil.showToast(RechargeActivity.this, "取消支付");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            CommonUtil.showToast(RechargeActivity.this, "网络连接出错");
                        } else {
                            CommonUtil.showToast(RechargeActivity.this, "支付失败");
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the stored sign and the SDK result to /pay/isverify; alipaySign is emptied when a
     * reply arrives, and the result value is not acted on.
     */
    protected void verifyAlipay(String content) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("sign", alipaySign);
        params.put("content", content);

        HttpRequestHelper.post(ServerConfig.getUrl("/pay/isverify"), new RequestParams(params), new JsonResponseHandler(AlipayResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtil.showToast(RechargeActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                response.getResult();
                alipaySign = "";
            }
        });
    }

    /**
     * Slides the view right by 0.3 of its parent width over 300 ms and keeps it there; the Alipay
     * variant below does the same.
     */
    public void setTranslateAnimationWeiXin(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.3f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public void setTranslateAnimationAlipay(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.3f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Sets paying and pendingFee before the request so a repeated tap is ignored; fee serves as
     * both the amount and the coin base.
     */
    public void payAlipay(long fee, int tab) {
        if (paying) {
            return;
        }
        paying = true;
        pendingFee = (int) fee;
        requestAlipayTrade(fee, fee, tab);
    }
}
