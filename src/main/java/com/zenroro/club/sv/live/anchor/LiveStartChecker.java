/*
 * Checks with the server whether the logged-in user may go live, then opens the matching screen.
 * checkLiveStatus posts the login parameters to /live/anchor/check. A network failure shows a
 * toast. A reply whose result is not 1 shows its msg. A logged-out user goes to LoginActivity.
 * Otherwise startLiveOrApply asks for camera, microphone and storage permissions and, once they
 * are granted, opens either the anchor application form or the start-live screen, depending on the
 * reply's state.
 */
package com.zenroro.club.sv.live.anchor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.MySignGirlResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.room.activity.LiveApplyActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveNewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class LiveStartChecker {

	/**
	 * The context is held weakly so the pending request does not keep a closed Activity alive, and
	 * each callback returns early once it has been collected.
	 */
	public static void checkLiveStatus(final WeakReference<Context> contextRef) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		// The handler is built with MySignGirlResponse.class, which is why onSuccess can cast its
		// argument to that type.
		HttpRequestHelper.post(ServerConfig.getUrl("/live/anchor/check"), new RequestParams(params), new JsonResponseHandler(MySignGirlResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				Context context = contextRef.get();
				if (context == null) {
					return;
				}
				CommonUtil.showToast(context, context.getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse httpBaseResponse) {
				if (contextRef.get() == null) {
					return;
				}
				MySignGirlResponse response = (MySignGirlResponse) httpBaseResponse;
				// Only result 1 goes on; any other value shows the response's msg text as a toast.
				if (response.getResult() == 1) {
					// Login state is read from DeviceInfo when the reply arrives, so a logged-out
					// user is sent to LoginActivity and never reaches the permission step.
					if (!DeviceInfo.getInstance().getLoggedIn()) {
						Intent intent = new Intent(contextRef.get(), LoginActivity.class);
						contextRef.get().startActivity(intent);
					} else {
						startLiveOrApply(contextRef, response.getData());
					}
				} else {
					CommonUtil.showToast(contextRef.get(), httpBaseResponse.getMsg());
				}
			}
		});
	}

	/**
	 * No screen opens until all four permissions are granted. State 0 opens the apply form filled
	 * from the reply's profile fields; any other state opens the start-live screen with room_type
	 * 2 and the height and bitrate bounds from the reply.
	 */
	private static void startLiveOrApply(final WeakReference<Context> contextRef, final MySignGirlResponse.MySignGirl girl) {

		AndPermissionCheck check = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			@Override
			public void onSucceed(int requestCode, List<String> grantedPermissions) {
				// 权限全部申请成功
				if (girl.getState() == 0) {
					Intent intent = new Intent(contextRef.get(), LiveApplyActivity.class);
					intent.putExtra("realname", girl.getRealname());
					intent.putExtra("approve", girl.getApprove());
					intent.putExtra("qq", girl.getQq());
					intent.putExtra("banner", girl.getBanner());
					contextRef.get().startActivity(intent);
				} else {
					Intent intent = new Intent(contextRef.get(), RoomStartLiveNewActivity.class);
					intent.putExtra("room_type", 2);
					intent.putExtra("start_live_param_high_px", girl.getHigh_px());
					intent.putExtra("start_live_param_bitrate_min", girl.getCode_rate_min());
					intent.putExtra("start_live_param_bitrate_max", girl.getCode_rate_max());
					contextRef.get().startActivity(intent);
				}
			}

			// If any permission is denied, only the library's default settings dialog is shown.
			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				// 显示申请权限失败的对话框
				AndPermission.defaultSettingDialog(contextRef.get()).show();
			}
		});
		// Neither callback reads requestCode, so 100 only tags this request.
		check.checkPermission(contextRef.get(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
