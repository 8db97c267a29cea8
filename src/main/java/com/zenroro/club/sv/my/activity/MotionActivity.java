package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.wealove.chat.R;
import com.zenroro.club.sv.bean.http.my.TagResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.TagAdapter;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the tags of one tag group (extras "tagid", "tagtitle", and "SelectedtagId" the ids chosen
 * so far) from /account/tag_cfg; a tap ticks or unticks a tag, save sends the ticked ids to
 * /account/update_tag and finishes with RESULT_OK.
 */
public class MotionActivity extends SelectPhotoActivity {
	private final List<TagResponse.Tags> tags = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("tagtitle"));
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		findViewById(R.id.top_right_text).setOnClickListener(v -> save());
		final ListView list = (ListView) findViewById(R.id.motion_list);
		final TagAdapter adapter = new TagAdapter(this, tags);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			tags.get(position).setClick(!tags.get(position).isClick());
			adapter.notifyDataSetChanged();
		});
		final List<String> selected = getIntent().getStringArrayListExtra("SelectedtagId");
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("tagid", "" + getIntent().getIntExtra("tagid", 0));
		HttpRequestHelper.post(ServerConfig.getUrl("/account/tag_cfg"), new RequestParams(params),
				new JsonResponseHandler(TagResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() != 1) {
							CommonUtil.showToast(MotionActivity.this, response.getMsg());
							return;
						}
						for (TagResponse.Tags tag : ((TagResponse) response).getData()) {
							tag.setClick(selected != null && selected.contains(tag.getId()));
							tags.add(tag);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
					}
				});
	}

	private void save() {
		List<String> ids = new ArrayList<>();
		for (TagResponse.Tags tag : tags) {
			if (tag.isClick()) {
				ids.add(tag.getId());
			}
		}
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("tagid", "" + getIntent().getIntExtra("tagid", 0));
		params.put("tags", TextUtils.join(",", ids));
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_tag"), new RequestParams(params),
				new JsonResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							setResult(RESULT_OK);
							finish();
						} else {
							CommonUtil.showToast(MotionActivity.this, response.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
					}
				});
	}
}
