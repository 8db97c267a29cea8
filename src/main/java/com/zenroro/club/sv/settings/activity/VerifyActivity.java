/*
 * Shows the user's three verification items (real name, video, zhima) and refreshes their status
 * from the server on every onResume, so returning from any verification screen updates the tips.
 * Tapping the zhima item while it is unverified runs an Alipay flow: requestAlipayAuth fetches
 * signing data, startAlipayAuth runs the blocking AuthTask on a new thread, authHandler receives
 * the result on the main thread, and submitZhimaCode sends the auth code to the server. The
 * zhimaUnverified flag, written only by setVerifyTips, decides between that flow and opening
 * ZhimaVerifyActivity.
 */
package com.zenroro.club.sv.settings.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.AuthResult;
import com.zenroro.club.sv.bean.http.AlipayAuthoriResponse;
import com.zenroro.club.sv.bean.http.VerifyResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.my.activity.ZhimaVerifyActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.Map;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
	
	private MyItemLayout realNameItem;
	private MyItemLayout zhimaItem, videoItem;
	
	// true while zhima verification is still missing
	private boolean zhimaUnverified = false;
	
	/**
	 * Status 0 shows the "unverified" tip in style 2; any other value clears the tip. Only the
	 * zhima item, recognised by its view id, updates zhimaUnverified.
	 */
	private void setVerifyTips(int status, MyItemLayout layout) {
		if (status == 0) {
			if (layout.getId() == R.id.activity_verify_zhima) {
				zhimaUnverified = true;
			}
			layout.setRightTips(2, "未认证");
		} else {
			if (layout.getId() == R.id.activity_verify_zhima) {
				zhimaUnverified = false;
			}
			layout.setRightTips(0, null);
		}
	}
	
	/**
	 * Builds the query string from the server-provided data and runs AuthTask.authV2 off the main
	 * thread because that call blocks until the user finishes with Alipay. The result map comes
	 * back through authHandler with what = 2.
	 */
	public void startAlipayAuth(AlipayAuthoriResponse.AlipayAuthor alipayAuthorData) {
		Map<String, String> params = CommonUtil.buildAlipayParams(alipayAuthorData);
		final String authParams = CommonUtil.mapToQueryString(params);
		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AuthTask对象
				AuthTask authTask = new AuthTask(VerifyActivity.this);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(authParams, true);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				authHandler.sendMessage(msg);
			}
		};
		
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler authHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					// The auth code goes to the server for verification; the item is marked
					// verified only after that request succeeds.
					submitZhimaCode(authResult.getAuthCode());

				} else {
					// 其他状态值则为授权失败
					CommonUtil.showToast(VerifyActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()));

				}
			}
				break;
			}
		};
	};
	
	/**
	 * Asks the server for the Alipay signing data. A non-1 result or missing data ends the flow
	 * without a message, so the tap has no visible effect.
	 */
	public void requestAlipayAuth() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/account/aliLogin"), new RequestParams(params), new JsonResponseHandler(AlipayAuthoriResponse.class) {

			@Override
			public void onFailure(Throwable error) {
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() != 1) {
					return;
				}
				AlipayAuthoriResponse apResponse = (AlipayAuthoriResponse)response;
				if (apResponse.getData() == null) {
					return;
				}
				startAlipayAuth(apResponse.getData());
			}
		
		});
	}
	
	/**
	 * Maps userverify to the real-name item, approve to the video item and zhimaverify to the
	 * zhima item. A non-1 result shows the server's message and leaves the tips unchanged.
	 */
	public void loadVerifyStatus() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/user/verify"), new RequestParams(params), new JsonResponseHandler(VerifyResponse.class) {

			@Override
			public void onFailure(Throwable error) {
				CommonUtil.showToast(VerifyActivity.this, getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() != 1) {
					CommonUtil.showToast(VerifyActivity.this, response.getMsg());
					return;
				}
				VerifyResponse verifyResponse = (VerifyResponse)response;
				if (verifyResponse.getData() == null) {
					return;
				}
				setVerifyTips(verifyResponse.getData().getUserverify(), realNameItem);
				setVerifyTips(verifyResponse.getData().getApprove(), videoItem);
				setVerifyTips(verifyResponse.getData().getZhimaverify(), zhimaItem);
			}
		
		});
	}
	
	public void submitZhimaCode(String code) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("code", code);
		HttpRequestHelper.post(ServerConfig.getUrl("/account/zhimaVerify"), new RequestParams(params), new JsonResponseHandler(ToUserRoomInfoResponse.class) {

			@Override
			public void onFailure(Throwable error) {
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				// On success with data, the zhima item is marked verified locally. This clears
				// zhimaUnverified, so the next tap opens ZhimaVerifyActivity instead of restarting
				// Alipay authorization.
				if (response.getResult() == 1) {
					ToUserRoomInfoResponse rResponse = (ToUserRoomInfoResponse)response;
					if (rResponse.getData() == null) {
						return;
					}
					setVerifyTips(1, zhimaItem);
				}
			}
		
		});
	}
	
	public void initView() {
		TextView titleText = (TextView) findViewById(R.id.top_title);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_back);
		topLayout.setOnClickListener(this);
		titleText.setText("我的认证");
		
		realNameItem = (MyItemLayout) findViewById(R.id.activity_verify_realname);
		videoItem = (MyItemLayout) findViewById(R.id.activity_verify_video);
		zhimaItem = (MyItemLayout) findViewById(R.id.activity_verify_zhima);
		
		realNameItem.setOnClickListener(this);
		videoItem.setOnClickListener(this);
		zhimaItem.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadVerifyStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.activity_verify_video:
			VerifyHelper.startVerify(this);
			break;
		case R.id.activity_verify_realname:
			startActivity(new Intent(this, NewRealNameActivity.class));
			break;
		case R.id.activity_verify_zhima:
			// zhimaUnverified starts false, so a tap before loadVerifyStatus has answered opens
			// ZhimaVerifyActivity with "zhima" set to false.
			if (zhimaUnverified) {
				requestAlipayAuth();
			} else {
				Intent intent = new Intent(this, ZhimaVerifyActivity.class);
				intent.putExtra("zhima", false);
				startActivity(intent);
			}
			break;
		}
	}
}
