package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.wealove.chat.R;

/**
 * Tells that a user passed the zhima (Alipay credit) verification. Extra "zhima" is true when the
 * viewer has not passed it yet: then a button leads to the verifications screen.
 */
public class ZhimaVerifyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhima_verify);
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(getString(R.string.zhima_verify_title));
		RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
		topBack.setOnClickListener(this);
		TextView verifyButton = (TextView) findViewById(R.id.zhima_verify_btn);
		verifyButton.setOnClickListener(this);
		boolean viewerUnverified = getIntent().getBooleanExtra("zhima", false);
		verifyButton.setVisibility(viewerUnverified ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back) {
			finish();
		} else if (id == R.id.zhima_verify_btn) {
			startActivity(new Intent(this, VerifyActivity.class));
			finish();
		}
	}
}
