/*
 * Marks the user's current trade in the list that loadTags delivers by comparing it with each
 * trade's string id. A missing "tradeid" extra becomes "0", which marks nothing unless some trade
 * has id "0". A tap posts the chosen trade id. The SaveResultHandler hands back the trade name and
 * closes the screen only when the server answers with result 1; otherwise the list stays open.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.my.TagResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.TagAdapter;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.HashMap;

/**
 * Picks the user's industry from /account/trade_cfg (extra "tradeid" is ticked); a tap saves it
 * with /account/update_trade and hands its name back under "tradeName".
 */
public class IndustryChoiceActivity extends SelectPhotoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView list = setupTagList("选择行业", null);
		// Joining with an empty string turns the int into text, such as 12 into "12", so it can be
		// compared with getId's string.
		final String current = "" + getIntent().getIntExtra("tradeid", 0);
		loadTags("/account/trade_cfg", CommonUtil.getLoginParams(), trades -> {
			for (TagResponse.Tags trade : trades) {
				trade.setClick(current.equals(trade.getId()));
			}
			list.setAdapter(new TagAdapter(IndustryChoiceActivity.this, trades));
			list.setOnItemClickListener((parent, view, position, id) -> save(trades.get(position)));
		});
	}

	private void save(final TagResponse.Tags trade) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("trade_id", trade.getId());
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_trade"), new RequestParams(params),
				new SaveResultHandler(this, new Intent().putExtra("tradeName", trade.getName())));
	}
}
