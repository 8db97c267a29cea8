/*
 * Shows the user's study-center screen: a list header with avatar, nickname, current half-month
 * period and two level meters (spending and earnings), above a paged list of close friends.
 * onCreate fixes the order: initView finds the views and adds the header, bindListeners creates
 * the list and adapter, then loadFriends and loadCenter start two independent POST requests.
 * loadFriends pages through the friends endpoint, with page and hasMore shared between its
 * callbacks and the pull-up listener. fillCenterData later fills the header and passes a threshold
 * to the adapter, so the adapter must already exist when loadCenter's response arrives.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.adapter.FriendListAdapter;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.bean.http.StudyCenterResponse;
import com.zenroro.club.sv.bean.http.StudyFriendsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Levels passed in by the caller's intent (default 0), used only for the two header badges in
	 * initView; fillCenterData uses same-named locals instead.
	 */
	private int charmLevel;
	private int wealthLevel;

	private TextView ruleButton;

	// top part
	private RelativeLayout topBackLayout;
	private TextView titleText, levelText, skillText;
	private RelativeLayout topRightLayout;
	private ImageView topRightImage;
	
	private PullToRefreshListView charmFriendsList;
	private ListView listView;

	private List<Friends> friendsData;
	private FriendListAdapter friendsAdapter;
	private TextView friendsTips;
	private TextView friendsTipsLine;

	// header view part
	private View headerView;
	private RelativeLayout photoLayout;
	private ImageView photoImage;
	private TextView nicknameText, timeText;
	private TextView energyText, energyCurrentLevel, energyLeaveText, energyLeaveNum;
	private ProgressBar energyProgress;
	private TextView charmText, charmCurrentLevel, charmLeaveText, charmLeaveNum;
	private ProgressBar charmProgress;
	
	/**
	 * Next friends page to request, starting at 1; it is incremented only by the pull-up listener,
	 * and only while hasMore is true.
	 */
	private int page = 1;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_study_layout);
		charmLevel = getIntent().getIntExtra("charmLevel", 0);
		wealthLevel = getIntent().getIntExtra("wealthLevel", 0);
		initView();
		bindListeners();
		loadFriends();
		loadCenter();
	}
	
	private void fillCenterData(StudyCenterResponse.StudyCenterData data) {
		if (data == null) return;
		CommonUtil.loadImageTransform(this,DeviceInfo.getInstance().getAppface(),R.drawable.default_newblogfaceico,photoImage);
		updateTimeRange();
		// The big label shows the higher of this period's and last period's level, e.g. current 3
		// and last 5 gives "Lv.5", while the line below still reports the current 3.
		int wealthLevel = Math.max(data.getCurrWealthLevel(), data.getLastWealthLevel());
		energyText.setText("Lv." + wealthLevel);
		energyCurrentLevel.setText("本期消耗已达Lv." + data.getCurrWealthLevel());
		// At or above the max level, the remaining-points number is hidden and both progress
		// layers are filled to 100. Otherwise the primary layer shows the server's percent and the
		// secondary layer is reset to 0, so a bar filled earlier does not stay full.
		if (data.getCurrWealthLevel() >= data.getMaxWealthLevel()) {
			energyCurrentLevel.setText("本期消耗已达Lv." + data.getCurrWealthLevel());
			energyLeaveText.setText("已达最高级");
			energyLeaveNum.setVisibility(View.GONE);
			energyProgress.setProgress(100);
			energyProgress.setSecondaryProgress(100);
		} else {
			energyLeaveText.setText("距Lv." + (data.getCurrWealthLevel() + 1) + "差");
			energyLeaveNum.setText("" + data.getNextWealthNeedExp());
			energyLeaveNum.setVisibility(View.VISIBLE);
			energyProgress.setProgress((int) data.getWealthPercent());
			energyProgress.setSecondaryProgress(0);
		}
		int charmLevel = Math.max(data.getCurrCharmLevel(), data.getLastCharmLevel());
		charmText.setText("Lv." + charmLevel);
		charmCurrentLevel.setText("本期收益已达Lv." + data.getCurrCharmLevel());
		// Same max-level versus next-level handling as the spending meter above, applied to the
		// charm values.
		if (data.getCurrCharmLevel() >= data.getMaxCharmLevel()) {
			charmLeaveText.setText("已达最高级");
			charmLeaveNum.setVisibility(View.GONE);
			charmProgress.setProgress(100);
			charmProgress.setSecondaryProgress(100);
			
		} else {
			charmLeaveText.setText("距Lv." + (data.getCurrCharmLevel() + 1) + "差");
			charmLeaveNum.setText("" + data.getNextCharmNeedExp());
			charmLeaveNum.setVisibility(View.VISIBLE);
			charmProgress.setProgress(data.getCharmPercent());
			charmProgress.setSecondaryProgress(0);
		}
		// Relies on bindListeners having created friendsAdapter, which onCreate guarantees by
		// calling it before loadCenter.
		friendsAdapter.setSweetLevelThreshold(data.getMaxSweetLevel());
		nicknameText.setText(data.getNickname());
		if (!TextUtils.isEmpty(data.getAppface())) {
			CommonUtil.loadImageTransform(this,data.getAppface(),R.drawable.default_newblogfaceico,photoImage);
		}
	}
	
	/**
	 * Requests the current page of close friends. Page 1 replaces the list and later pages append
	 * to it. An empty or missing list, a non-1 result or a network failure sets hasMore to false,
	 * which stops further pull-up loads.
	 */
	private void loadFriends() {
		loading();
		Map<String, String> params = CommonUtil.getLoginParams();
		params.put("page", page + "");
		HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/match/sweet_friend"), new RequestParams(params), new JsonResponseHandler(StudyFriendsResponse.class) {

			@Override
			public void onFailure(Throwable error) {
				// The pull-up footer is completed on every path, including failure, so the list
				// can load again.
				charmFriendsList.onPullUpRefreshComplete();
				hasMore = false;
				charmFriendsList.setHasMoreData(hasMore);
				dismissProgerssDialog();
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				charmFriendsList.onPullUpRefreshComplete();
				dismissProgerssDialog();
				if (response == null || response.getResult() != 1) {
					hasMore = false;
					charmFriendsList.setHasMoreData(hasMore);
					return;
				}
				StudyFriendsResponse friendsResponse = (StudyFriendsResponse) response;
				// A missing data object leaves hasMore as it was, so the user can still pull up
				// and retry.
				if (friendsResponse.getData() == null) {
					charmFriendsList.setHasMoreData(hasMore);
					return;
				}
				// Clearing only on page 1 makes later pages append; e.g. page 2 adds its items
				// after page 1's.
				if (page == 1)
					friendsData.clear();
				if (friendsResponse.getData().getList() != null && friendsResponse.getData().getList().size() != 0)
				{
					hasMore = true;
					friendsData.addAll(friendsResponse.getData().getList());
				}
				else
					hasMore = false;

				friendsAdapter.notifyDataSetChanged();
				// The header title with the server's total count is shown only when this response
				// actually contained friends; an empty later page leaves the earlier title in
				// place.
				if (friendsResponse.getData().getList() != null && friendsResponse.getData().getList().size() > 0) {
					friendsTips.setText("亲密好友(" + friendsResponse.getData().getCount() + ")");
					friendsTips.setVisibility(View.VISIBLE);
					friendsTipsLine.setVisibility(View.VISIBLE);
				}
				charmFriendsList.setHasMoreData(hasMore);
			}
		
		});
	}
	
	/**
	 * Fetches the study-center summary and hands its data to fillCenterData; a non-1 result or
	 * null response leaves the header showing its initial values.
	 */
	private void loadCenter() {
		loading();
		HashMap<String, String> params = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/user/school_center_v2"), new RequestParams(params), new JsonResponseHandler(StudyCenterResponse.class) {

			@Override
			public void onFailure(Throwable error) {
				dismissProgerssDialog();
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgerssDialog();
				if (response == null || response.getResult() != 1) {
					return;
				}
				StudyCenterResponse centerResponse = (StudyCenterResponse) response;
				fillCenterData(centerResponse.getData());
			}
		
		});
	}

	/**
	 * Must run after initView, because it attaches listeners to the views found there and sets the
	 * adapter on the ListView obtained there.
	 */
	private void bindListeners() {
		topBackLayout.setOnClickListener(this);
		topRightLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		ruleButton.setOnClickListener(this);
		
		friendsData = new ArrayList<Friends>();
		friendsAdapter = new FriendListAdapter(friendsData, this);
		listView.setAdapter(friendsAdapter);
		// position 0 is the header view
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(StudyActivity.this,UserInfoActivity.class);
			// The header occupies list position 0, so position 1 maps to friendsData index 0. The
			// header was added as non-selectable, so it does not reach this listener.
			intent.putExtra("touid", Integer.valueOf(friendsData.get(position-1).getUid()));
			startActivity(intent);
		});
		// Fills nickname and avatar from the cached device info so the header is not blank before
		// loadCenter responds.
		nicknameText.setText(DeviceInfo.getInstance().getNickname());
		CommonUtil.loadImageTransform(this,DeviceInfo.getInstance().getAppface(),R.drawable.default_newblogfaceico,photoImage);
	}
	
	/**
	 * Labels the current half-month period: days 1–15 are the first half, and day 16 to the
	 * month's last day the second. E.g. on day 20 of a 30-day month whose Calendar.MONTH is 5, the
	 * label is "6.16-6.30". The +1 is needed because Calendar.MONTH is zero-based.
	 */
	private void updateTimeRange() {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int startDay = 0, endDay = 0;
		int currentDate = calendar.get(Calendar.DATE);
		if (currentDate >= 1 && currentDate <= 15) {
			startDay = 1;
			endDay = 15;
		} else if (currentDate >= 16 && currentDate <= calendar.getActualMaximum(Calendar.DATE)) {
			startDay = 16;
			endDay = calendar.getActualMaximum(Calendar.DATE);
		}
		timeText.setText(month + "." + startDay + "-" + month +"." + endDay);
	}

	public void initView() {
		charmFriendsList = (PullToRefreshListView)findViewById(R.id.study_charm_friends_list);
		// Pull-down refresh is disabled and only scroll-to-bottom loading is used, so
		// onPullDownToRefresh is never needed.
		charmFriendsList.setPullRefreshEnabled(false);
		charmFriendsList.setScrollLoadEnabled(true);
		
		charmFriendsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					page ++;
					loadFriends();
				}
			}
		});
		
		listView = charmFriendsList.getRefreshableView();
		// The header is inflated without a parent because the ListView adopts it in addHeaderView
		// below.
		headerView = LayoutInflater.from(this).inflate(R.layout.study_top_layout, null);
		
		titleText = (TextView)findViewById(R.id.top_title);
		levelText = (TextView) headerView.findViewById(R.id.item_level);
		skillText = (TextView) headerView.findViewById(R.id.new_like_item_skill);
		
		// Badge kinds 1 and 2 are given the wealth and charm levels from the intent.
		CommonUtil.setLevelBadge(skillText, 1, wealthLevel);
		CommonUtil.setLevelBadge(levelText, 2, charmLevel);
		
		topBackLayout = (RelativeLayout)findViewById(R.id.top_back);
		titleText.setText(getString(R.string.my_study));
		
		topRightLayout = (RelativeLayout)findViewById(R.id.top_right);
		topRightImage = (ImageView)findViewById(R.id.top_right_img);
		topRightImage.setImageDrawable(getResources().getDrawable(R.drawable.study_top_right));
		topRightLayout.setVisibility(View.VISIBLE);
		
		// The header is added here, before bindListeners calls setAdapter; older Android ListView
		// versions reject headers added after the adapter is set.
		listView.addHeaderView(headerView, null, false);
		
		nicknameText = (TextView) headerView.findViewById(R.id.study_nickname);
		photoLayout = (RelativeLayout) headerView.findViewById(R.id.study_photo_layout);
		photoImage = (ImageView) headerView.findViewById(R.id.study_photo_img);
		timeText = (TextView) headerView.findViewById(R.id.study_time);
		energyText = (TextView) headerView.findViewById(R.id.study_energy);
		energyCurrentLevel = (TextView) headerView.findViewById(R.id.study_energy_current_level);
		energyLeaveText = (TextView) headerView.findViewById(R.id.study_energy_leave);
		energyLeaveNum = (TextView) headerView.findViewById(R.id.study_energy_leave_num);
		energyProgress = (ProgressBar) headerView.findViewById(R.id.study_energy_progress);
		energyProgress.setProgress(0);
		charmText = (TextView) headerView.findViewById(R.id.study_charm);
		charmCurrentLevel = (TextView) headerView.findViewById(R.id.study_charm_current_level);
		charmLeaveText = (TextView) headerView.findViewById(R.id.study_charm_leave);
		charmLeaveNum = (TextView) headerView.findViewById(R.id.study_charm_leave_num);
		charmProgress = (ProgressBar) headerView.findViewById(R.id.study_charm_progress);
		charmProgress.setProgress(0);
		ruleButton = (TextView) headerView.findViewById(R.id.study_detail_rule_btn);
		
		friendsTips = (TextView) headerView.findViewById(R.id.study_charm_friends_tips);
		friendsTipsLine = (TextView) headerView.findViewById(R.id.study_charm_friends_tips_line);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_detail_rule_btn:
		// The in-header rule button and the top-right icon share one target: a web view of the
		// rules page, whose URL goes under the "hall_master_data" extra.
		case R.id.top_right:
			Intent intent = new Intent(StudyActivity.this, BannerWebViewActivity.class);
			intent.putExtra("hall_master_data", ServerConfig.getUrl("/h5/guide/rules"));
			intent.putExtra("title", "等级规则");
			startActivity(intent);
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}
}
