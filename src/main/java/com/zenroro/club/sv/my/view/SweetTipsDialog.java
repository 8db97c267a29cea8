/*
 * Shows a dialog that prompts the user to send one fixed gift, found by id in GiftCache, to
 * another user, with a title chosen by tipType. The constructor builds the views through
 * setupViews, and clicks then go to onClick. There, confirm posts the send request, the help
 * button opens a web page and the close button dismisses. On the send response, result 1 calls the
 * listener, -5 opens the recharge screen, any other result shows the server's message, and the
 * dialog is dismissed each time.
 */
package com.zenroro.club.sv.my.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SweetTipsDialog extends Dialog implements View.OnClickListener {
	/**
	 * Weak, so the dialog does not hold the activity; get() is used for strings, intents and the
	 * transition.
	 */
	private WeakReference<Activity> activityRef;
	private IMGiftBean.IMGift giftBean;

	private ImageView giftImage;
	private ImageView closeButton;

	// 提示类型，决定标题文案
	private int tipType;

	private SendSuccessListener listener;
	/**
	 * Sent as touid in the gift request.
	 */
	private String targetUid;

	private TextView titleText;
	private TextView confirmButton;
	private TextView sweetPageButton;


	public SweetTipsDialog(WeakReference<Activity> activity, String uid, int tipType, SendSuccessListener listener) {
		super(activity.get(), R.style.msDialogTheme);
		this.tipType = tipType;
		this.activityRef = activity;
		this.targetUid = uid;
		this.listener = listener;

		setupViews();
	}

	private void setupViews() {
		Window window = getWindow();
		// The view lookups, click wiring, gift image and title are set up only when a window
		// exists.
		if (window != null) {
			window.setContentView(R.layout.dialog_sweet_tips);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Wrap content in both directions, so the layout's own size decides the dialog's size.
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			giftImage = (ImageView) findViewById(R.id.left_giftimg);
			titleText = (TextView) findViewById(R.id.top_title);
			confirmButton = (TextView) findViewById(R.id.btn_text);
			sweetPageButton = (TextView) findViewById(R.id.to_sweet_page);
			closeButton = (ImageView) findViewById(R.id.dialog_close_btn);
			confirmButton.setOnClickListener(this);
			sweetPageButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			// 在礼物缓存中查找 id 为 50014 的礼物
			if(GiftCache.getInstance().getGiftList() != null){
				for(int i = 0; i < GiftCache.getInstance().getGiftList().size(); i++){
					if("50014".equals(((IMGiftBean.IMGift) GiftCache.getInstance().getGiftList().get(i)).getGiftid())){
						giftBean = (IMGiftBean.IMGift) GiftCache.getInstance().getGiftList().get(i);
						// The first match wins; if none is found, giftBean stays null and the
						// image keeps its layout default.
						break;
					}

				}
			}

			if (giftBean != null) {
				// Loaded through the application context; RESOURCE caches only the decoded image
				// on disk, and the image cross-fades in.
				RequestBuilder<Drawable> requestBuilder = Glide.with(AppContext.getContext())
						.load(giftBean.getGiftUrl());
				requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
				requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
				requestBuilder.into(giftImage);
			}

			// Any other tipType keeps the title text from the layout.
			if(tipType == 1) {
				titleText.setText("成为Ta的密友，查看Ta的动态吧");
			} else if(tipType == 2) {
				titleText.setText("成为Ta的密友，才可发送数字或图片");
			}

			// Back presses and outside touches do not close it; dismiss() is called only by the
			// close button and by the send handler.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
	}


	// 发送礼物
	private void sendGift() {
		Map<String, String> params = CommonUtil.getLoginParams();
		params.put("touid", targetUid);
		params.put("giftId", "50014");
		// One gift of the fixed id to targetUid, added on top of the login params.
		params.put("giftNum", "1");
		HttpRequestHelper.post(ServerConfig.getUrl("/social/gift/send"), new RequestParams(params),
				new JsonResponseHandler(IMSendGiftNewResponse.class) {
					@Override
					public void onFailure(Throwable e) {
						// The dialog closes before the toast on a network failure.
						dismiss();
						CommonUtil.showToastWithAppContext(activityRef.get().getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) { // 送礼成功
							if (listener != null)
								listener.sendSuccess();
						} else if (response.getResult() == -5) { // 跳转到充值页面
							Intent intent = new Intent(activityRef.get(), RechargeDialogActivity.class);
							activityRef.get().startActivity(intent);
							activityRef.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);

						} else { // 显示错误
							CommonUtil.showToastWithAppContext(response.getMsg());
						}
						// Reached for each result code, after the listener has run on success.
						dismiss();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dialog_close_btn: {
				dismiss();
				break;
			}
			case R.id.btn_text: {
				sendGift();
				break;
			}
			case R.id.to_sweet_page:{
				// Leaves the dialog open; the help page URL goes in the hall_master_data extra for
				// the web activity.
				Intent intent = new Intent(activityRef.get(), BannerWebViewActivity.class);
				intent.putExtra("hall_master_data", ServerConfig.getUrl("/h5/help/level_intimacy"));
				activityRef.get().startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Called only when the server returns result 1, before the dialog is dismissed.
	 */
	public interface SendSuccessListener {
		public void sendSuccess();
	}
}
