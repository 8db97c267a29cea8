package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.wealove.chat.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.my.TagResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.TagAdapter;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.List;

/**
 * The questions a user can answer (/account/question_cfg; ticked: answered already). A tap opens
 * MyAnswerActivity on it; once that answer is saved this screen finishes with RESULT_OK.
 */
public class AddProblemAcitivty extends BaseActivity {
	private static final int REQUEST_ANSWER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motion);
		((TextView) findViewById(R.id.top_title)).setText("添加问答");
		findViewById(R.id.top_right_text).setVisibility(View.GONE);
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		final ListView list = (ListView) findViewById(R.id.motion_list);
		HttpRequestHelper.post(ServerConfig.getUrl("/account/question_cfg"), new RequestParams(CommonUtil.getLoginParams()),
				new JsonResponseHandler(TagResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() != 1) {
							CommonUtil.showToast(AddProblemAcitivty.this, response.getMsg());
							return;
						}
						final List<TagResponse.Tags> questions = ((TagResponse) response).getData();
						list.setAdapter(new TagAdapter(AddProblemAcitivty.this, questions));
						list.setOnItemClickListener((parent, view, position, id) -> {
							Intent intent = new Intent(AddProblemAcitivty.this, MyAnswerActivity.class);
							intent.putExtra("id", Integer.parseInt(questions.get(position).getId()));
							intent.putExtra("answertitle", questions.get(position).getName());
							startActivityForResult(intent, REQUEST_ANSWER);
						});
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ANSWER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
