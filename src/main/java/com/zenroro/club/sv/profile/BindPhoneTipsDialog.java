/*
 * Shows a wrap-content dialog that can only be left through its two buttons: confirm opens
 * BindPhoneActivity and dismisses, and close just dismisses.
 */
package com.zenroro.club.sv.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.wealove.chat.R;

/**
 * 绑定手机提示弹窗
 */
public class BindPhoneTipsDialog extends Dialog {
	
	
	private Context context;
	private Window window;

	private View confirmButton;

	private View closeButton;
	

	public BindPhoneTipsDialog(Context context) {
		super(context, R.style.msDialogTheme);
		this.context = context;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initViews();
	}

	private void initViews() {
		// Layout and size are set on the window first, since the lookups below search that content
		// view.
		window = getWindow();
		if(window != null) {
			window.setContentView(R.layout.dialog_bind_phone_tips);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView content=findViewById(R.id.dialog_bind_phone_content);
		closeButton=findViewById(R.id.dialog_bind_phone_close);
		confirmButton = findViewById(R.id.dialog_bind_phone_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BindPhoneActivity.class);
				context.startActivity(intent);
				dismiss();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Replaces the default confirm handler entirely, so a listener passed here must open the bind
	 * screen or dismiss the dialog itself if that is still wanted.
	 */
	public void setConfirmClickListener(View.OnClickListener listener){
		if(confirmButton!=null){
			confirmButton.setOnClickListener(listener);
		}
	}

}
