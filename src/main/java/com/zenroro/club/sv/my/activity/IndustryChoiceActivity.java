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

import java.util.HashMap;
import java.util.List;

/**
 * Picks the user's industry from /account/trade_cfg (extra "tradeid" is ticked); a tap saves it
 * with /account/update_trade and hands its name back under "tradeName".
 */
public class IndustryChoiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motion);
		((TextView) findViewById(R.id.top_title)).setText("选择行业");
		findViewById(R.id.top_right_text).setVisibility(View.GONE);
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		final ListView list = (ListView) findViewById(R.id.motion_list);
		final String current = "" + getIntent().getIntExtra("tradeid", 0);
		HttpRequestHelper.post(ServerConfig.getUrl("/account/trade_cfg"), new RequestParams(CommonUtil.getLoginParams()),
				new JsonResponseHandler(TagResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() != 1) {
							CommonUtil.showToast(IndustryChoiceActivity.this, response.getMsg());
							return;
						}
						final List<TagResponse.Tags> trades = ((TagResponse) response).getData();
						for (TagResponse.Tags trade : trades) {
							trade.setClick(current.equals(trade.getId()));
						}
						list.setAdapter(new TagAdapter(IndustryChoiceActivity.this, trades));
						list.setOnItemClickListener((parent, view, position, id) -> save(trades.get(position)));
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
					}
				});
	}

	private void save(final TagResponse.Tags trade) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("trade_id", trade.getId());
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_trade"), new RequestParams(params),
				new JsonResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							setResult(RESULT_OK, new Intent().putExtra("tradeName", trade.getName()));
							finish();
						} else {
							CommonUtil.showToast(IndustryChoiceActivity.this, response.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
					}
				});
	}
}
