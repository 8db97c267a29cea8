/*
 * Reuses the self-introduction layout, shows its question line and fills the editor with the
 * existing answer. Save posts the question id and the trimmed answer. The SaveResultHandler closes
 * this screen with RESULT_OK only when the server returns result 1, and that result in turn lets
 * AddProblemAcitivty close.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.View;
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
 * Answers one question (extras "id", "answertitle" the question, "mAnswers" the answer so far);
 * save sends /account/update_answer and finishes with RESULT_OK.
 */
public class MyAnswerActivity extends BaseActivity {
	private EditText answerEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_oneself);
		((TextView) findViewById(R.id.top_title)).setText("我的回答");
		TextView question = (TextView) findViewById(R.id.introduce_question);
		// The shared layout's question line is made visible here so the question appears above the
		// answer editor.
		question.setText(getIntent().getStringExtra("answertitle"));
		question.setVisibility(View.VISIBLE);
		answerEdit = (EditText) findViewById(R.id.introduce_edit);
		answerEdit.setHint("写下你的回答");
		answerEdit.setText(getIntent().getStringExtra("mAnswers"));
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		findViewById(R.id.top_right_text).setOnClickListener(v -> save());
	}

	private void save() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		// getIntExtra falls back to 0, so a missing id extra is sent as "0".
		params.put("id", "" + getIntent().getIntExtra("id", 0));
		params.put("answer", answerEdit.getText().toString().trim());
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_answer"), new RequestParams(params),
				new SaveResultHandler(this, null));
	}
}
