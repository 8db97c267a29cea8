/*
 * Handles two paid-membership switches, type 15 for invisibility and type 16 for the other mode,
 * whose flags are read from "file_settings" in onCreate and drawn by initView. A tap flips the
 * flag at once and posts it to /pushsetting/set. The switch image and the stored preference change
 * only when the result is 1. Result 23 opens a tip dialog that can lead to the membership centre
 * page, other codes show a toast, and a network failure flips the flag back.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class NobleSettingActivity extends BaseActivity implements View.OnClickListener {
	private PreferenceHelper prefs;
	/**
	 * While a request is pending these flags hold the requested state, and the switch images still
	 * show the last confirmed one.
	 */
	private boolean invisibleFlag;// 隐身设置
	private boolean steriousFlag;// 神秘设置
	private ImageView invisibleSwitch;// 隐身设置
	private ImageView steriousSwitch;// 神秘设置
	/**
	 * Created on the first result 23 and reused afterwards; its message and buttons are set again
	 * each time.
	 */
	private CommonDialog tipDialog;

	private void updateSwitchImage(ImageView swtich, boolean flag) {
		if (flag) {
			swtich.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			swtich.setImageDrawable(getResources().getDrawable(R.drawable.off));
		}
	}

	/**
	 * A true flag is sent as status "0" and a false one as "1"; for example, turning invisibility
	 * on posts type=15 and status=0.
	 */
	public void requestPushSetting(final int type, boolean flag) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("type", type + "");
		if (flag) {
			params.put("status", "0");
		} else {
			params.put("status", "1");
		}
		HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/set"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            private void dismissDialog(View view) {
                tipDialog.dismiss();
            }

            private void openNobleCenter(View view) {
                tipDialog.dismiss();
                Intent intent = new Intent(NobleSettingActivity.this, BannerWebViewActivity.class);
                intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                intent.putExtra("title", "贵族中心");
                startActivity(intent);
            }

            @Override
			public void onFailure(Throwable throwable) {
				// The image was never changed, so flipping the flag back is enough to match the
				// image and the stored preference again.
				if (type == 15) {
					invisibleFlag = !invisibleFlag;
				} else if (type == 16) {
					steriousFlag = !steriousFlag;
				}
				CommonUtil.showToast(NobleSettingActivity.this, getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				// The flag was already flipped in onClick; the switch image and stored preference
				// change only on result 1, and any other result flips the flag back.
				if (response.getResult() != 1 && type == 15) {
					invisibleFlag = !invisibleFlag;
				} else if (response.getResult() != 1 && type == 16) {
					steriousFlag = !steriousFlag;
				}
				if (response.getResult() == 1) {
					if (type == 15) {
						updateSwitchImage(invisibleSwitch, invisibleFlag);
						prefs.put("showInvisible_Flag", invisibleFlag);
					} else if (type == 16) {
						updateSwitchImage(steriousSwitch, steriousFlag);
						prefs.put("showSterious_Flag", steriousFlag);
					}
				} else if (response.getResult() == 23) {
					// 提示升级贵族
					if (tipDialog == null) {
						tipDialog = new CommonDialog(NobleSettingActivity.this);
						tipDialog.setCanceledOnTouchOutside(true);
					}
					tipDialog.setMessage(response.getMsg());
					// The "知道了" button only closes the dialog, while "去升级" closes it and opens
					// BannerWebViewActivity with the membership page URL under the
					// "hall_master_data" extra.
					tipDialog.setPositiveButton("知道了", view -> dismissDialog(view));
					tipDialog.setNegativeButton("去升级", view -> openNobleCenter(view));

					tipDialog.show();
				}else {
					CommonUtil.showToast(NobleSettingActivity.this, response.getMsg());
				}
			}
		});
	}

	public void initView() {
		((TextView) findViewById(R.id.top_title)).setText("贵族设置");
		findViewById(R.id.top_back).setOnClickListener(this);
		invisibleSwitch = (ImageView) findViewById(R.id.setting_Invisible);
		steriousSwitch = (ImageView) findViewById(R.id.setting_sterious);
		invisibleSwitch.setOnClickListener(this);
		steriousSwitch.setOnClickListener(this);
		updateSwitchImage(invisibleSwitch, invisibleFlag);
		updateSwitchImage(steriousSwitch, steriousFlag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.setting_Invisible:
			invisibleFlag = !invisibleFlag;
			requestPushSetting(15, invisibleFlag);
			break;
		case R.id.setting_sterious:
			steriousFlag = !steriousFlag;
			requestPushSetting(16, steriousFlag);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noble);
		prefs = PreferenceHelper.getInstance(this, "file_settings");
		// Both settings default to off when nothing has been stored yet.
		invisibleFlag = (Boolean) prefs.get("showInvisible_Flag", false);
		steriousFlag = (Boolean) prefs.get("showSterious_Flag", false);
		// initView runs after the flags are loaded, so the first images match the stored values.
		initView();
	}
}
