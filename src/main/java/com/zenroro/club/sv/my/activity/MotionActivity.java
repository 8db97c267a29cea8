/*
 * Keeps the group's tags in one list shared by the adapter, the tap handler and save. loadTags
 * appends to it, each tap flips a tag's click flag, and save collects the ticked ids. The adapter
 * is attached before any data arrives, so the list is empty until loadTags delivers and
 * notifyDataSetChanged redraws it. The same "tagid" extra, with 0 if missing, goes with both the
 * load and the save.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.my.TagResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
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
		final ListView list = setupTagList(getIntent().getStringExtra("tagtitle"), v -> save());
		final TagAdapter adapter = new TagAdapter(this, tags);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			tags.get(position).setClick(!tags.get(position).isClick());
			adapter.notifyDataSetChanged();
		});
		final List<String> selected = getIntent().getStringArrayListExtra("SelectedtagId");
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("tagid", "" + getIntent().getIntExtra("tagid", 0));
		loadTags("/account/tag_cfg", params, data -> {
			for (TagResponse.Tags tag : data) {
				// A tag starts ticked only if its id is among the ids passed in; without that
				// extra, every tag starts unticked.
				tag.setClick(selected != null && selected.contains(tag.getId()));
				tags.add(tag);
			}
			adapter.notifyDataSetChanged();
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
		// The ticked ids go as one comma-separated string, for example ids 3 and 7 give "3,7";
		// with nothing ticked the value is an empty string.
		params.put("tags", TextUtils.join(",", ids));
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_tag"), new RequestParams(params),
				new SaveResultHandler(this, null));
	}
}
