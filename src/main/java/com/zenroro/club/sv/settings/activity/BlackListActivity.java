/*
 * Lists blocked users and lets the user remove one through a long-press popup followed by a
 * confirmation dialog. blackFriends is the one list shared by the adapter, the load callback and
 * the removal callback. Each change to it is followed by notifyDataSetChanged, and either the
 * empty layout or the ListView is made visible depending on whether entries remain. onCreate runs
 * initView, setupList and loadBlackList in that order, because setupList needs the views and
 * loading needs the adapter. Leaving through the back button returns RESULT_OK to the caller.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.bean.http.BlackListResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.options.adapter.BlackListAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

	private BlackListAdapter blackAdapter;
	/**
	 * Handed to BlackListAdapter by reference, so changing this list and notifying the adapter is
	 * how the rows update.
	 */
	private List<Friends> blackFriends = new ArrayList<Friends>();
	private ListView blackListView;
	private TextView titleView;
	private RelativeLayout backLayout;
	private LinearLayout emptyLayout;
	/**
	 * Created on the first long press and reused afterwards.
	 */
	private RecentConstactsItemLongClickPopuWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list_layout);
		initView();
		setupList();
		loadBlackList();
	}

	/**
	 * The progress dialog opened by loading is dismissed in both callbacks. Result 1 with a
	 * non-empty blacklist shows the list, an empty or null list shows the empty layout, and any
	 * other result toasts the server's message.
	 */
	private void loadBlackList() {
		loading();
		HashMap<String, String> param = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/user/list_black"), new RequestParams(param),
				new JsonResponseHandler(BlackListResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						dismissProgerssDialog();
						CommonUtil.showToast(BlackListActivity.this, getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse hsr) {
						dismissProgerssDialog();
						BlackListResponse resp = (BlackListResponse) hsr;
						if (resp != null && resp.getResult() == 1) {
							if (resp.getData() != null && resp.getData().getBlacklist() != null
									&& resp.getData().getBlacklist().size() > 0) {
								emptyLayout.setVisibility(View.GONE);
								blackListView.setVisibility(View.VISIBLE);
								// Entries are appended to whatever the list already holds.
								blackFriends.addAll(resp.getData().getBlacklist());
								blackAdapter.notifyDataSetChanged();
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
								blackListView.setVisibility(View.GONE);
							}
						} else {
							CommonUtil.showToast(BlackListActivity.this, resp.getMsg());
						}
					}
				});
	}

	private void setupList() {
		backLayout.setOnClickListener(this);
		blackAdapter = new BlackListAdapter(blackFriends, this);
		blackListView.setAdapter(blackAdapter);
		blackListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if(popupWindow == null){
					popupWindow = new RecentConstactsItemLongClickPopuWindow(BlackListActivity.this,104,-1);
				}
				// The listener is replaced on every long press, so the popup acts on the row
				// pressed last. The int it receives is not used.
				popupWindow.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {
					@Override
					public void click(int the) {
						confirmRemove(position);
					}
				});
				// The popup is centred over the activity's root layout.
				popupWindow.showAtLocation((View) findViewById(R.id.my_black_list_layout), Gravity.CENTER, 0, 0);
				return true;
			}
		});
	}

	private void removeFromBlackList(final int position) {
		Map<String, String> param = CommonUtil.getLoginParams();
		// The uid is read when the request is sent. The same entry is removed locally on
		// success.
		final Friends friend = blackFriends.get(position);
		param.put("touid", friend.getUid() + "");
		HttpRequestHelper.post(ServerConfig.getUrl("/user/remove_black"), new RequestParams(param),
				new JsonResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(BlackListActivity.this, getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse hsr) {
						if (hsr != null && hsr.getResult() == 1) {
							// remove(Object) matches by equals, so the captured entry is removed
							// even if its index has shifted while the request was pending.
							blackFriends.remove(friend);
							blackAdapter.notifyDataSetChanged();
							// Removing the last entry switches back to the empty layout.
							if (blackFriends.size() <= 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								blackListView.setVisibility(View.GONE);
							}
							CommonUtil.showToast(BlackListActivity.this, "操作成功");
						} else {
							CommonUtil.showToast(BlackListActivity.this, hsr.getMsg());
						}
					}
				});
	}


	/**
	 * Nothing is sent until the positive button is pressed. The negative button only dismisses the
	 * dialog.
	 */
	private void confirmRemove(final int position) {
		final CommonDialog removeDialog = new CommonDialog(this);
		removeDialog.setMessage("确定移除吗？");
		removeDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request is sent before the dialog closes, and its reply arrives later.
				removeFromBlackList(position);
				removeDialog.dismiss();
			}
		});
		removeDialog.setNegativeListener(view->removeDialog.dismiss());
		removeDialog.show();
	}

	public void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(getString(R.string.settings_blacklist));
		blackListView = (ListView) findViewById(R.id.my_black_list);
        emptyLayout = (LinearLayout) findViewById(R.id.no_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// The result carries an empty Intent with no extras.
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
