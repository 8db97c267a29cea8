/*
 * Fills the editor with the current introduction and a hint chosen by the "sex" extra. A value of
 * 1 gives the first wording; any other value, including a missing extra, gives the second. The
 * title bar's right text saves the trimmed text. The SaveResultHandler returns that text and
 * closes the screen only on result 1; otherwise the screen and its text stay.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.wealove.chat.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.HashMap;

/**
 * Edits the self-introduction (extras "intro", the current text, and "sex" for the hint); save
 * sends /account/update_intro and hands the saved text back under "intro".
 */
public class IntroduceOneselfActivity extends BaseActivity {
	private EditText introEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_oneself);
		((TextView) findViewById(R.id.top_title)).setText("自我介绍");
		introEdit = (EditText) findViewById(R.id.introduce_edit);
		introEdit.setHint(getIntent().getIntExtra("sex", 0) == 1 ? "介绍一下帅帅的你吧～" : "介绍一下可爱的你吧～");
		// A missing "intro" extra gives null, which setText shows as an empty field.
		introEdit.setText(getIntent().getStringExtra("intro"));
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		findViewById(R.id.top_right_text).setOnClickListener(v -> save(introEdit.getText().toString().trim()));
	}

	private void save(final String intro) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("intro", intro);
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_intro"), new RequestParams(params),
				new SaveResultHandler(this, new Intent().putExtra("intro", intro)));
	}
}
