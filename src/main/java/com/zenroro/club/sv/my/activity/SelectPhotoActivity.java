package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.my.TagResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the activity_motion layout. The tag list screens built on it set up its title bar with
 * setupTagList and fill its list from a *_cfg endpoint with loadTags.
 */
public class SelectPhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_motion);
	}
	
	/** What a tag list screen does with the tags its endpoint sent. */
	protected interface TagsListener {
		void onTags(List<TagResponse.Tags> tags);
	}

	/**
	 * Shows title, makes back finish the screen, and hands the right text's taps to save (no save
	 * hides the right text). Returns the list the tags go in.
	 */
	protected ListView setupTagList(CharSequence title, View.OnClickListener save) {
		((TextView) findViewById(R.id.top_title)).setText(title);
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		if (save == null) {
			findViewById(R.id.top_right_text).setVisibility(View.GONE);
		} else {
			findViewById(R.id.top_right_text).setOnClickListener(save);
		}
		return (ListView) findViewById(R.id.motion_list);
	}

	/**
	 * POSTs params to path and hands the tags to listener; a result other than 1 toasts the
	 * server message, a network failure toasts fail_to_net.
	 */
	protected void loadTags(String path, HashMap<String, String> params, final TagsListener listener) {
		HttpRequestHelper.post(ServerConfig.getUrl(path), new RequestParams(params),
				new JsonResponseHandler(TagResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() != 1) {
							CommonUtil.showToast(SelectPhotoActivity.this, response.getMsg());
							return;
						}
						listener.onTags(((TagResponse) response).getData());
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
					}
				});
	}

}
