/*
 * Drives a compact recharge dialog that first loads the coin rate, first-pay amount and price
 * list, then a second config that picks two price-list entries for the left and right buttons. A
 * tap on either button starts a purchase through the channel held in payType. Alipay gets a
 * server-signed order paid on a worker thread, WeChat gets a prepay order handed to its SDK, and
 * channel 3 gets a server trade request. The shared payInProgress flag blocks a second order until
 * the current one fails, is handed off or reports back. Alipay results return through payHandler,
 * which shows the outcome, reloads the config and asks the server to verify the result.
 */
package com.zenroro.club.sv.base.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.PayResult;
import com.zenroro.club.sv.bean.RechargeRebate;
import com.zenroro.club.sv.bean.http.PayProportionResponse;
import com.zenroro.club.sv.bean.http.recharge.AlipayResponse;
import com.zenroro.club.sv.bean.http.recharge.HuaweiPayResponse;
import com.zenroro.club.sv.bean.http.recharge.WeChatResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.flags.GlobalFlags;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeDialogActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout leftBtnMenu;
	private RelativeLayout rightBtnMenu;
	private RelativeLayout rechargeMoneyMenu;
	private TextView leftCoinsText;
	private TextView leftMoneyText;
	private TextView rightCoinsText;
	private TextView rightMoneyText;
	private ImageView closeButton;
	private TextView wechatRechargeView;
	private TextView alipayRechargeView;
	private TextView huaweiRechargeView;
	private IWXAPI wxApi;
	private int leftPrice;
	private int rightPrice;
	/**
	 * Holds the sign from the last Alipay trade so verifyAlipayResult can send it with the
	 * returned result; a successful verify call resets it to empty.
	 */
	private String alipaySign = "";
	/**
	 * Energy per unit of price, from pay_cfg; it scales both button labels and the coin value sent
	 * with an Alipay trade.
	 */
	private int coinRate;
	private LoadingDialog2 resultDialog;
	//0=支付宝  1=微信   3=华为
	private int payType = 0;
	/**
	 * Two positions into priceList, filled by initCfg: the first feeds the left button, the second
	 * the right; both are 0 until then.
	 */
	private int[] priceIndexes = new int[2];
	private List<RechargeRebate> priceList = new ArrayList<RechargeRebate>();
	/**
	 * -1 until pay_cfg loads; a positive value makes success show a confirm dialog that closes the
	 * activity.
	 */
	private int firstPayAmount = -1;
	/**
	 * Set just before a trade request and cleared when it fails, when WeChat is handed the
	 * request, or when the Alipay result arrives; while set, the recharge methods ignore taps.
	 */
	private boolean payInProgress;

	/**
	 * Created on the UI thread with the activity, so results posted from the Alipay worker thread
	 * run here and can touch views; only what == 1 is handled.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Cleared first so another order can start whatever the outcome.
				RechargeDialogActivity.this.payInProgress = false;
			    @SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			    /**
			     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			     */
			    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
			    String resultStatus = payResult.getResultStatus();
			    // 判断resultStatus 为9000则代表支付成功
			    if (TextUtils.equals(resultStatus, "9000")) {
			        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
			    	RoomFlags.defaultEnabled = false;
			        CommonUtil.showToast(RechargeDialogActivity.this, "支付成功");
			        // Without a positive first-pay amount no dialog appears and the activity stays
			        // open after success.
			        if(firstPayAmount > 0){
			        	resultDialog = new LoadingDialog2(RechargeDialogActivity.this);
			        	resultDialog.initView();
			        	resultDialog.setOnConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							resultDialog.dismiss();
							closeActivity();
						}
					});
			        	resultDialog.show();
			        }
			        // Reloads prices so the buttons reflect the account after payment, then sends
			        // the result with the stored sign for server verification.
			        loadPayConfig();
			        verifyAlipayResult(payResult.getResult());
			    } else {
			        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
			    	if (TextUtils.equals(resultStatus, "8000")) {
		                CommonUtil.showToast(RechargeDialogActivity.this, "支付结果确认中");
		            } else  if (TextUtils.equals(resultStatus, "4000")) {
		            	CommonUtil.showToast(RechargeDialogActivity.this, "订单支付失败");
		            }else  if (TextUtils.equals(resultStatus, "6001")) {
		            	CommonUtil.showToast(RechargeDialogActivity.this, "取消支付");
		            }else  if (TextUtils.equals(resultStatus, "6002")) {
		            	CommonUtil.showToast(RechargeDialogActivity.this, "网络连接出错");
		            }else {
		            	CommonUtil.showToast(RechargeDialogActivity.this, "支付失败");
		            }
			    	// Every non-success status closes the dialog after its toast.
			    	closeActivity();
			    }
			}
		};
	};
	
	/**
	 * Every close path goes through here so finish is always paired with the fade-in and
	 * slide-to-bottom exit animation.
	 */
	private void closeActivity(){
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_to_bottom);
	}
	
	/**
	 * First config step: posts login params plus the channel to pay_cfg and, on result 1 with
	 * data, stores rate, first-pay amount and price list before calling loadInitConfig, which
	 * indexes into that list. Other results are ignored silently.
	 */
	private void loadPayConfig() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("channel", ""+LoginManager.getInstance().getChannel());
		HttpRequestHelper.post(ServerConfig.getUrl("/pay/pay_cfg"), new RequestParams(params), new JsonResponseHandler(PayProportionResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				dismissProgerssDialog();
				CommonUtil.showToast(RechargeDialogActivity.this, getString(R.string.fail_to_net));
			}
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getResult() != 1)
					return;
				PayProportionResponse payResponse = (PayProportionResponse) response;
				if(payResponse.getData() != null){
					coinRate = payResponse.getData().getRate();
					firstPayAmount = payResponse.getData().getFirst_pay();
					priceList = payResponse.getData().getPrice_list();
					loadInitConfig();
				}
			}
		});
	}

	private void onHuaweiPayReady(HuaweiPayResponse.HuaweiPayData data) {
	}
	
	/**
	 * Sends coin as coin * 100 with total_fee as given; rechargeHuawei passes the price for both,
	 * so price 6 posts coin 600 and total_fee 6. The paytype argument is not sent.
	 */
	private void requestHuaweiPay(long total_fee, long coin, int paytype) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("coin", String.valueOf(coin * 100));
		params.put("total_fee", String.valueOf(total_fee));
		HttpRequestHelper.post(
				ServerConfig.getUrl("/pay/huaweipay_trade"),
				new RequestParams(params), new JsonResponseHandler(HuaweiPayResponse.class) {
					@Override
					public void onFailure(Throwable arg0) {
						payInProgress = false;
						CommonUtil.showToast(RechargeDialogActivity.this, getString(R.string.fail_to_net));
					}
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							HuaweiPayResponse huaweiResponse = (HuaweiPayResponse) response;
							if (huaweiResponse.getData() != null) {
								HuaweiPayResponse.HuaweiPayData data = huaweiResponse.getData();
								onHuaweiPayReady(data);
								return;
							}
						}
						payInProgress = false;
						CommonUtil.showToast(RechargeDialogActivity.this, response.getMsg());
					}
				});
	}
	
	
	/**
	 * Second config step, run after pay_cfg succeeds. It stops silently unless the result is 1 and
	 * data, pay and the android index array are all present.
	 */
	private void loadInitConfig() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/cfg/initCfg"), new RequestParams(params), new JsonResponseHandler(PayProportionResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				CommonUtil.showToast(RechargeDialogActivity.this, getString(R.string.fail_to_net));
			}
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				PayProportionResponse payResponse = (PayProportionResponse) response;
				if(response.getResult() != 1)
					return;
				if(payResponse.getData() == null){
					return;
				}
				if(payResponse.getData().getPay() == null){
					return;
				}
				if(payResponse.getData().getPay().getAndorid() == null){
					return;
				}
				priceIndexes = payResponse.getData().getPay().getAndorid();
				if(firstPayAmount>0){
					// The branches below replace this first-recharge background whenever the
					// rebate is zero or more.
					leftBtnMenu.setBackground(getResources().getDrawable(R.drawable.frist_rec_btn));
				}
				// A positive rebate adds that percentage of the base energy: price 6, rate 10,
				// rebate 20 gives 6*10*20/100 + 6*10 = 12 + 60 = 72; integer division drops any
				// fraction.
				if(priceList.get(priceIndexes[0]).getRebate()>0){
					leftBtnMenu.setBackground(getResources().getDrawable(R.drawable.recharge_money_discount_btn));
					leftPrice = priceList.get(priceIndexes[0]).getPrice();
					leftCoinsText.setText(leftPrice * coinRate * priceList.get(priceIndexes[0]).getRebate() / 100 + leftPrice * coinRate+"能量");
					leftMoneyText.setText(leftPrice+"元");
				}else if(priceList.get(priceIndexes[0]).getRebate() == 0){
					leftBtnMenu.setBackground(getResources().getDrawable(R.drawable.recharge_money_btn));
					leftPrice = priceList.get(priceIndexes[0]).getPrice();
					leftCoinsText.setText(leftPrice * coinRate+"能量");
					leftMoneyText.setText(leftPrice+"元");
				}
				
				if(priceList.get(priceIndexes[1]).getRebate()>0){
					rightBtnMenu.setBackground(getResources().getDrawable(R.drawable.recharge_money_discount_btn));
					rightPrice = priceList.get(priceIndexes[1]).getPrice();
					rightCoinsText.setText(rightPrice * coinRate * priceList.get(priceIndexes[1]).getRebate() / 100+ rightPrice*coinRate+"能量");
					rightMoneyText.setText(rightPrice+"元");
				}else{
					rightBtnMenu.setBackground(getResources().getDrawable(R.drawable.recharge_money_btn));
					rightPrice = priceList.get(priceIndexes[1]).getPrice();
					rightCoinsText.setText(rightPrice * coinRate+"能量");
					rightMoneyText.setText(rightPrice+"元");
				}
				
			}
		});
	}

	private void initViews(){
		((TextView) findViewById(R.id.dialog_to_task)).setOnClickListener(this);
		leftCoinsText = (TextView) findViewById(R.id.left_btn_number);
		leftMoneyText = (TextView) findViewById(R.id.left_btn_money);
		rightCoinsText = (TextView) findViewById(R.id.right_btn_number);
		rightMoneyText = (TextView) findViewById(R.id.right_btn_money);
		closeButton = (ImageView) findViewById(R.id.close_ico);
		wechatRechargeView = (TextView) findViewById(R.id.wechat_recharge);
		alipayRechargeView = (TextView) findViewById(R.id.zfb_recharge);
		huaweiRechargeView = (TextView) findViewById(R.id.huawei_recharge);
		leftBtnMenu = (RelativeLayout) findViewById(R.id.left_btn_menu);
		rightBtnMenu = (RelativeLayout) findViewById(R.id.right_btn_menu);
		rechargeMoneyMenu = (RelativeLayout) findViewById(R.id.rechargemoney_menu);
		closeButton.setOnClickListener(this);
		wechatRechargeView.setOnClickListener(this);
		alipayRechargeView.setOnClickListener(this);
		leftBtnMenu.setOnClickListener(this);
		rightBtnMenu.setOnClickListener(this);
		rechargeMoneyMenu.setOnClickListener(this);
		// The one-key flag picks channel 3 and shows only its button; otherwise Alipay is the
		// default and the Alipay and WeChat buttons are shown.
		if(LoginManager.getInstance().isOneKeyEnabled()){
			payType = 3;
			huaweiRechargeView.setVisibility(View.VISIBLE);
			alipayRechargeView.setVisibility(View.GONE);
			wechatRechargeView.setVisibility(View.GONE);
		}else{
			payType = 0;
			huaweiRechargeView.setVisibility(View.GONE);
			alipayRechargeView.setVisibility(View.VISIBLE);
			wechatRechargeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on the thread from startAlipayThread because payV2 waits for the Alipay flow to finish;
	 * the result map goes to payHandler with what = 1 so the UI thread handles it.
	 */
	private void alipayPay(String sign_data) {
		PayTask aliPay = new PayTask(this);
		Map<String, String> result = aliPay.payV2(sign_data, true);
		Log.i("msp", result.toString());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        payHandler.sendMessage(msg);
	}

	private void openWeChatDownload(final CommonDialog dialog, View v) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");

		Uri content_url = Uri.parse("http://weixin.qq.com");
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Returns at once while another order is pending; otherwise marks one pending and passes the
	 * price as both fee and coin.
	 */
	private void rechargeHuawei(long total_fee, int paytype) {
		if (payInProgress) {
			return;
		}
		payInProgress = true;
		requestHuaweiPay(total_fee, total_fee, paytype);
	}

	/**
	 * Dispatches on payType: 0 Alipay, 1 WeChat after checking the app is installed, 3 the server
	 * channel; any other value does nothing.
	 */
	private void recharge(int total_fee) {
		if(payType == 0)
			rechargeAlipay(total_fee, payType);
		else if (payType == 1) {
			if (!wxApi.isWXAppInstalled()) {
				showWeChatNotInstalledDialog();
			} else {
				rechargeWeChat(total_fee, payType);
			}
		} else if (payType == 3) {
			rechargeHuawei(total_fee, payType);
		}
	}
	
	/**
	 * Builds the PayReq from the server's prepay fields only when return_msg equals OK, and clears
	 * payInProgress in both branches once the request is sent or rejected.
	 */
	public void launchWeChatPay(final WeChatResponse.WeChatData weChatData) {
		if(weChatData.getReturn_msg().equals("OK")){
			PayReq req = new PayReq();
			req.appId = weChatData.getAppid();
			req.partnerId = weChatData.getMch_id();
			req.prepayId = weChatData.getPrepay_id();
			req.packageValue = "Sign=WXPay";
			req.nonceStr = weChatData.getNonce_str();
			req.timeStamp = weChatData.getTimestamp();
			req.sign = weChatData.getSign();
			req.extData = "app data";
			wxApi.sendReq(req);
			payInProgress = false;
		}else{
			payInProgress = false;
			CommonUtil.showToast(this, getString(R.string.pay_result_signature));
		}
	}

	/**
	 * Coin is scaled by coinRate: price 6 at rate 10 posts coin 60 and total_fee 6. Success with
	 * data starts the payment thread and keeps the trade's sign; anything else clears
	 * payInProgress and toasts.
	 */
	protected void requestAlipayTrade(long total_fee, long coin, int paytype) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("roomid", ""+DeviceInfo.getInstance().getUid());
		params.put("coin", String.valueOf(coin * coinRate));
		params.put("total_fee", String.valueOf(total_fee));
		params.put("paytype", ""+paytype);
		HttpRequestHelper.post(ServerConfig.getUrl("/pay/alipay_trade"), new RequestParams(params), new JsonResponseHandler(AlipayResponse.class) {
			
			@Override
			public void onFailure(Throwable arg0) {
				payInProgress = false;
				CommonUtil.showToast(RechargeDialogActivity.this, getString(R.string.fail_to_net));
			}
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					AlipayResponse alipayResponse = (AlipayResponse) response;
					if(alipayResponse != null && alipayResponse.getData() != null){
						AlipayResponse.AlipayData alipayData = alipayResponse.getData();
						startAlipayThread(alipayData.getSign_data());
						alipaySign = alipayData.getSign();
						return;
					}
				}
				payInProgress = false;
				CommonUtil.showToast(RechargeDialogActivity.this, response.getMsg());
			}
		});
	}

	/**
	 * Unlike the Alipay path, coin is scaled by 100, and paytype is always sent as 0 whatever was
	 * passed in.
	 */
	protected void requestWeChatTrade(long total_fee, long coin, int paytype) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("roomid", ""+DeviceInfo.getInstance().getUid());
		params.put("coin", String.valueOf(coin * 100));
		params.put("total_fee", String.valueOf(total_fee));
		params.put("deviceSystemName", "android");
		params.put("paytype", "0");
		HttpRequestHelper.post(ServerConfig.getUrl("/pay/newWxPay"), new RequestParams(params), new JsonResponseHandler(WeChatResponse.class) {
			@Override
			public void onFailure(Throwable arg0) {
				payInProgress = false;
				CommonUtil.showToast(RechargeDialogActivity.this, getString(R.string.fail_to_net));
			}
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					WeChatResponse weChatResponse = (WeChatResponse) response;
					if(weChatResponse != null && weChatResponse.getData() != null){
						WeChatResponse.WeChatData weChatData = weChatResponse.getData();
						launchWeChatPay(weChatData);
						return;
					}
				}
				payInProgress = false;
				CommonUtil.showToast(RechargeDialogActivity.this, response.getMsg());
			}
		});
	}

	/**
	 * Success only clears alipaySign and the response result does not change the flow; on failure
	 * the sign stays set.
	 */
	protected void verifyAlipayResult(String content) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("sign", alipaySign);
		params.put("content", content);
		HttpRequestHelper.post(ServerConfig.getUrl("/pay/isverify"), new RequestParams(params), new JsonResponseHandler(AlipayResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				CommonUtil.showToast(RechargeDialogActivity.this, getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				response.getResult();
				alipaySign = "";
			}
		});
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	@Override
	public void onClick(View v) {
		// Channel taps only change payType and swap highlight backgrounds; the price buttons start
		// a purchase at the price loaded for that side.
		switch (v.getId()) {
			case R.id.close_ico:
				closeActivity();
				break;
			case R.id.wechat_recharge:{
				payType = 1;
				wechatRechargeView.setBackground(getResources().getDrawable(R.drawable.shape_rect_corners_2_ffeb45));
				alipayRechargeView.setBackground(getResources().getDrawable(R.drawable.shape_rect_corners_2_transparent_stroke_1dp_e3e3e3));
			}break;
			case R.id.zfb_recharge:{
				payType = 0;
				alipayRechargeView.setBackground(getResources().getDrawable(R.drawable.shape_rect_corners_2_ffeb45));
				wechatRechargeView.setBackground(getResources().getDrawable(R.drawable.shape_rect_corners_2_transparent_stroke_1dp_e3e3e3));
			}break;
			case R.id.rechargemoney_menu:{
				// Opens the full recharge screen and leaves this dialog open.
				startActivity(new Intent(RechargeDialogActivity.this, RechargeActivity.class));
			}break;	
			case R.id.left_btn_menu:{
				recharge(leftPrice);
			}break;	
			case R.id.right_btn_menu:{
				recharge(rightPrice);
			}break;
			case R.id.dialog_to_task:
				// Sex 1 uses the in-app jump. Otherwise the page opens with the saved
				// make_url, falling back to the server's /event/make. The dialog closes in both
				// cases.
				if(DeviceInfo.getInstance().getSex() == 1){
					BannerClickHelper.jumpToPage(new WeakReference<Activity>(this), "task", null);
				}else{
					Intent intent = new Intent(this, BannerWebViewActivity.class);
					PreferenceHelper hp = PreferenceHelper.getInstance(this, "file_settings");
					String url1 = (String) hp.get("make_url", "");
					if(!TextUtils.isEmpty(url1)){
						intent.putExtra("hall_master_data", url1);
					}else{
						intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/make"));
					}
					intent.putExtra("title", getString(R.string.my_income));
					startActivity(intent);
				}
				// Ends without the custom exit animation that closeActivity applies.
				finish();
				break;
			default:
				break;
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recharge_layout);
		// The WeChat API must exist before any recharge tap, since recharge uses it to check that
		// the app is installed.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.getWxAppId());
		wxApi.registerApp(AppConfig.getWxAppId());
		initViews();
		loadPayConfig();
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to the running dialog refreshes prices and button labels.
		loadPayConfig();
	}

	@Override
	protected void onResume() {
		// The flag is cleared after handling, so this block runs once each time it is set. It
		// mirrors the Alipay success path: confirm dialog with a positive first-pay amount,
		// otherwise an immediate close, plus a config reload.
		if (GlobalFlags.enabled) {
			if(firstPayAmount > 0){
	        	resultDialog = new LoadingDialog2(RechargeDialogActivity.this);
	        	resultDialog.initView();
	        	resultDialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resultDialog.dismiss();
					closeActivity();
				}
			});
	        	resultDialog.show();
	        }else{
	        	closeActivity();
	        }
	        loadPayConfig();
			GlobalFlags.enabled = false;
		}
		super.onResume();
	}

	/**
	 * Shares the one-pending-order guard with the other channels and passes the price as both fee
	 * and coin.
	 */
	public void rechargeAlipay(long total_fee, int paytype) {
		if (payInProgress) {
			return;
		}
		payInProgress = true;
		requestAlipayTrade(total_fee, total_fee, paytype);
	}
	
	/**
	 * Same guard; requestWeChatTrade scales the coin argument by 100.
	 */
	public void rechargeWeChat(long total_fee, int paytype) {
		if (payInProgress) {
			return;
		}
		payInProgress = true;
		requestWeChatTrade(total_fee, total_fee, paytype);
	}

	/**
	 * A new untracked thread per payment, ending once payV2 returns and the message is posted.
	 */
	protected void startAlipayThread(final String sign_data) {
		final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	alipayPay(sign_data);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
	}

	/**
	 * Shown when WeChat is chosen but not installed; confirm opens the WeChat site, cancel or an
	 * outside tap dismisses, and payInProgress is never set on this path.
	 */
	public void showWeChatNotInstalledDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage("未安装微信,是否马上下载");
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok), (View v) -> openWeChatDownload(dialog, v));
		dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), (View v) -> dialog.dismiss());
		dialog.show();
	}
	
}
