package com.zenroro.club.sv.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * Dialog shown after a recharge: the loading style tells that the first-recharge bonus is on its
 * way, the reward style that the bonus of a large recharge was granted. The button closes it, or
 * runs the confirm listener when one is set.
 */
public class LoadingDialog2 extends Dialog {
	private ImageView iconView;
	private TextView titleView;
	private TextView messageView;
	private TextView confirmButton;
	private View.OnClickListener confirmListener;

	public LoadingDialog2(Context context) {
		super(context, R.style.msDialogTheme);
		initView();
	}

	/**
	 * Binds the layout once and shows the loading style until another style is chosen.
	 */
	public void initView() {
		if (titleView != null) {
			return;
		}
		setContentView(R.layout.dialog_pay_result);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		iconView = (ImageView) findViewById(R.id.pay_result_icon);
		titleView = (TextView) findViewById(R.id.pay_result_title);
		messageView = (TextView) findViewById(R.id.pay_result_message);
		confirmButton = (TextView) findViewById(R.id.pay_result_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		setLoadingStyle();
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	/** First recharge: the bonus is being granted. */
	public void setLoadingStyle() {
		iconView.setImageResource(R.drawable.pay_result_loading);
		titleView.setText(R.string.pay_result_title);
		messageView.setText(R.string.pay_result_first_pay);
	}

	/** Large recharge: the bonus has been granted. */
	public void setRewardStyle() {
		iconView.setImageResource(R.drawable.pay_result_reward);
		titleView.setText(R.string.pay_result_title);
		messageView.setText(R.string.pay_result_reward);
	}
}
