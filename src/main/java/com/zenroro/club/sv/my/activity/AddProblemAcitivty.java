/*
 * Gets its list view from setupTagList first. The adapter and tap listener are attached only
 * inside the loadTags callback, once the question list has arrived, so taps before then have no
 * handler. Each tap passes the tapped question's id and name to MyAnswerActivity.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zenroro.club.sv.my.view.TagAdapter;
import com.zenroro.club.sv.util.CommonUtil;

/**
 * The questions a user can answer (/account/question_cfg; ticked: answered already). A tap opens
 * MyAnswerActivity on it; once that answer is saved this screen finishes with RESULT_OK.
 */
public class AddProblemAcitivty extends SelectPhotoActivity {
	private static final int REQUEST_ANSWER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView list = setupTagList("添加问答", null);
		loadTags("/account/question_cfg", CommonUtil.getLoginParams(), questions -> {
			list.setAdapter(new TagAdapter(AddProblemAcitivty.this, questions));
			list.setOnItemClickListener((parent, view, position, id) -> {
				Intent intent = new Intent(AddProblemAcitivty.this, MyAnswerActivity.class);
				// The id extra is sent as an int, so the question id must be numeric text;
				// otherwise Integer.parseInt throws NumberFormatException.
				intent.putExtra("id", Integer.parseInt(questions.get(position).getId()));
				intent.putExtra("answertitle", questions.get(position).getName());
				startActivityForResult(intent, REQUEST_ANSWER);
			});
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a saved answer closes this list. A back press from MyAnswerActivity returns
		// RESULT_CANCELED, and the list stays open for another choice.
		if (requestCode == REQUEST_ANSWER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
