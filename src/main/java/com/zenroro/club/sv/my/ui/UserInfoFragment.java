/*
 * Shows a user's profile page inside a header view pager: verification badges, id, trade and
 * intro, a medal summary, skill chips, up to six interest rows, written answers and a top-three
 * fans strip. newInstance packs the target uid, a serialized ToUserRoom and an image URL into
 * arguments. onViewCreated reads them back, then runs initViews, bindUserInfo and loadTopRank in
 * that order, since binding and the network callback both write into views that initViews looks
 * up. bindUserInfo draws only on the passed ToUserRoom, while loadTopRank fetches the fans ranking
 * from the server. onClick opens the medal, video verification, zhima verification and fans
 * ranking screens.
 */
package com.zenroro.club.sv.my.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.CornerTextView;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPagerFragment;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.bean.http.UserTopRankResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Answer;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Table;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.TableTag;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.ToUserRoom;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.UserGoldCouponActivity;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.my.activity.MedalActivity;
import com.zenroro.club.sv.my.activity.VideoVerifyAcitivty;
import com.zenroro.club.sv.my.activity.ZhimaVerifyActivity;
import com.zenroro.club.sv.my.view.AnswerAdapter;
import com.zenroro.club.sv.my.view.FlowLayout;
import com.zenroro.club.sv.my.view.WrapContentListView;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoFragment extends HeaderViewPagerFragment implements View.OnClickListener{

	// 基本信息
	private View verifyVideoLayout;
	private ImageView verifyVideoIcon;
	private View zhimaLayout;
	private ImageView zhimaIcon;
	private TextView numidText;
	private TextView tradeText;
	private TextView introText;

	// 专业能力
	private View medalLayout;
	private ImageView medalIcon;
	private TextView medalTitle;
	private TextView medalInfo;
	private TextView skillTitle;
	private FlowLayout skillLayout;

	// 兴趣爱好
	private View tagLayout;
	/**
	 * Indexed in step with the TableTag array in bindUserInfo. initViews fills the slots as 0
	 * sport, 1 food, 2 music, 3 book, 4 travel, 5 movie, so the server's groups are expected in
	 * that order and at most six.
	 */
	private View[] tagRows = new View[6];
	private FlowLayout[] tagFlows = new FlowLayout[6];

	private View fansLayout;
	/**
	 * Three slots for the weekly ranking; loadTopRank stops after handling the last one.
	 */
	private View[] fansRankLayouts = new View[3];
	private ImageView[] fansRankIcons = new ImageView[3];

	// 妙语回答
	private View answerLayout;
	private WrapContentListView answerList;
	private AnswerAdapter answerAdapter;
	/**
	 * Owned by the fragment and handed to AnswerAdapter; bindUserInfo clears and refills it rather
	 * than passing on the response list itself.
	 */
	private List<ToUserRoomInfoResponse.Answer> answers = new ArrayList<Answer>();

	private View scrollView;
	/**
	 * Context for intents and the answer adapter, set in onViewCreated; get() returns null once
	 * the activity has been collected.
	 */
	private WeakReference<Activity> activityRef;
	private String toUid;
	/**
	 * May be null when no user info was passed; bindUserInfo then binds nothing, and the
	 * verification clicks do nothing.
	 */
	private ToUserRoomInfoResponse.ToUserRoom userInfo;
	private String imgUrl;

	/**
	 * Fills the profile sections from userInfo and needs initViews to have run first, because
	 * every view field is used without a null check. Medal, interest and answer sections with no
	 * data are hidden; skills then keep whatever the layout holds.
	 */
	private void bindUserInfo() {
		if (userInfo == null) {
			return;
		}

		// 绑定基本信息
		if (userInfo.getIsVerfy() == 1) {// 视频认证
			verifyVideoIcon.setImageResource(R.drawable.userinfo_verify_ok);
		} else {
			verifyVideoIcon.setImageResource(R.drawable.userinfo_verify_none);
		}
		// An empty zhima value and 未认证 are both treated as unverified; any other text counts as
		// verified.
		if (TextUtils.isEmpty(userInfo.getZhima()) || userInfo.getZhima().equals("未认证")) {// 芝麻信用
			zhimaIcon.setImageResource(R.drawable.userinfo_verify_none);
		} else {
			zhimaIcon.setImageResource(R.drawable.userinfo_verify_ok);

		}

		// String.valueOf makes sure setText gets text; a bare int would be taken as a string
		// resource id.
		numidText.setText(String.valueOf(userInfo.getNumid()));
		if (userInfo.getTrade() != null && !TextUtils.isEmpty(userInfo.getTrade().getName())) {
			tradeText.setText(userInfo.getTrade().getName());
		} else {
			tradeText.setText("未知");
		}

		if (!TextUtils.isEmpty(userInfo.getIntro())) {
			introText.setText(userInfo.getIntro());
		} else {
			introText.setText("");
		}

		// 绑定荣誉勋章
		if (userInfo.getHonor() != null && userInfo.getHonor().getMedal() != null
				&& userInfo.getHonor().getMedal().size() > 0) {
			medalLayout.setVisibility(View.VISIBLE);

			// Only the first medal is shown, with the total given as a count: three medals give
			// the first one's icon and title plus 共3项荣誉.
			HonorTag honorTag = (HonorTag) userInfo.getHonor().getMedal().get(0);
			// The icon URL is built from the medal category and the medal's hid; loading through
			// the application context ties the request to the app rather than to this fragment.
			Glide.with(AppContext.getContext()).load(ServerConfig.getHonorImageUrlById("medal", honorTag.getHid())).into(medalIcon);
			medalTitle.setText(honorTag.getTitle());

			medalInfo.setText("共" + userInfo.getHonor().getMedal().size() + "项荣誉");
		} else {
			medalLayout.setVisibility(View.GONE);
		}

		// sex为1时标题显示Ta喜欢的蜜友
		if (userInfo.getSex() == 1) {
			// Other sex values keep the title from the layout.
			skillTitle.setText("Ta喜欢的蜜友");
		}

		if (userInfo.getSkills() != null && userInfo.getSkills().size() > 0) {
			// Cleared before adding so chips are not duplicated; with no skills the whole block is
			// skipped and the existing children stay.
			skillLayout.removeAllViews();
			for (Skill s : userInfo.getSkills()) {
				// Inflating with the parent but attachToRoot false gives the chip FlowLayout
				// layout params; addView attaches it below.
				CornerTextView tv = (CornerTextView) getLayoutInflater()
						.inflate(R.layout.skill_textview, skillLayout, false);
				tv.setStrokeWidth(1);
				tv.setCornerRadius(ScreenUtil.dip2px(3));
				tv.setStrokeColor(getResources().getColor(R.color.gray_99));
				tv.setText(s.getName());
				skillLayout.addView(tv);
			}
		}

		// 绑定兴趣爱好
		TableTag[] tabletags = userInfo.getTag();
		// 默认隐藏兴趣爱好
		tagLayout.setVisibility(View.GONE);
		// Group i goes to tagRows[i] and tagFlows[i], and the section turns visible at the first
		// non-empty group. For a sport group with two tags and an empty food group, the section
		// and the sport row show two chips and the food row is hidden. Rows past the array length
		// keep their layout visibility.
		if (tabletags != null && tabletags.length > 0) {
			for (int i = 0; i < tabletags.length; i++) {
				List<Table> tags = tabletags[i].getTags();
				if (tags != null && tags.size() > 0) {
					tagFlows[i].removeAllViews();
					tagLayout.setVisibility(View.VISIBLE);
					tagRows[i].setVisibility(View.VISIBLE);
					for (Table t : tags) {
						CornerTextView tv = (CornerTextView) getLayoutInflater()
								.inflate(R.layout.skill_textview, tagFlows[i], false);
						tv.setStrokeWidth(1);
						tv.setCornerRadius(ScreenUtil.dip2px(3));
						tv.setStrokeColor(getResources().getColor(R.color.gray_99));
						tv.setText(t.getName());
						tagFlows[i].addView(tv);
					}
				} else {
					tagRows[i].setVisibility(View.GONE);
				} 
			}
		}

		// 绑定妙语回答
		List<Answer> answers = userInfo.getAnswer();
		if (answers != null && answers.size() > 0) {
			answerLayout.setVisibility(View.VISIBLE);

			this.answers.clear();
			this.answers.addAll(answers);
			// A new adapter is built on each bind, with the activity from activityRef as its
			// context.
			answerAdapter = new AnswerAdapter(activityRef.get(), this.answers);
			answerList.setAdapter(answerAdapter);
		} else {
			answerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up every view that bindUserInfo and loadTopRank write to, and registers this fragment
	 * as the click listener for the medal, verification and fans blocks. toUid must be non-null
	 * here. Viewing one's own uid gives the content 10dp of bottom padding; any other uid gives
	 * 50dp.
	 */
	private void initViews(View view) {
		scrollView = view.findViewById(R.id.activity_userinfo_scrollview);
		View content_Layout = view.findViewById(R.id.activity_userinfo_content_layout);
		if (toUid.equals(DeviceInfo.getInstance().getUid() + "")) {
			content_Layout.setPadding(0, 0, 0, ScreenUtil.dip2px(10));
		}else{
			content_Layout.setPadding(0, 0, 0, ScreenUtil.dip2px(50));
		}
		verifyVideoLayout = view.findViewById(R.id.activity_userinfo_verify_video_layout);
		verifyVideoLayout.setOnClickListener(this);
		verifyVideoIcon = (ImageView) view.findViewById(R.id.activity_userinfo_verify_video);

		zhimaLayout = view.findViewById(R.id.activity_userinfo_verify_zhima_layout);
		zhimaLayout.setOnClickListener(this);
		zhimaIcon = (ImageView) view.findViewById(R.id.activity_userinfo_verify_zhima);
		numidText = (TextView) view.findViewById(R.id.activity_userinfo_numid);
		tradeText = (TextView) view.findViewById(R.id.activity_userinfo_trade);
		introText = (TextView) view.findViewById(R.id.activity_userinfo_intro);

		medalLayout = view.findViewById(R.id.activity_userinfo_medal_layout);
		medalLayout.setOnClickListener(this);
		medalIcon = (ImageView) view.findViewById(R.id.activity_userinfo_medal_icon);
		medalTitle = (TextView) view.findViewById(R.id.activity_userinfo_medal_title);
		medalInfo = (TextView) view.findViewById(R.id.activity_userinfo_medal_info);
		skillTitle = (TextView) view.findViewById(R.id.activity_userinfo_skill_title);
		skillLayout = (FlowLayout) view.findViewById(R.id.activity_userinfo_skill_layout);

		tagLayout = view.findViewById(R.id.userinfo_tag_layout);
		tagRows[0] = view.findViewById(R.id.activity_userinfo_tag_sport_layout);
		tagRows[1] = view.findViewById(R.id.activity_userinfo_tag_food_layout);
		tagRows[2] = view.findViewById(R.id.activity_userinfo_tag_music_layout);
		tagRows[3] = view.findViewById(R.id.activity_userinfo_tag_book_layout);
		tagRows[4] = view.findViewById(R.id.activity_userinfo_tag_travel_layout);
		tagRows[5] = view.findViewById(R.id.activity_userinfo_tag_movie_layout);

		tagFlows[0] = (FlowLayout) view.findViewById(R.id.activity_userinfo_tag_sport);
		tagFlows[1] = (FlowLayout) view.findViewById(R.id.activity_userinfo_tag_food);
		tagFlows[2] = (FlowLayout) view.findViewById(R.id.activity_userinfo_tag_music);
		tagFlows[3] = (FlowLayout) view.findViewById(R.id.activity_userinfo_tag_book);
		tagFlows[4] = (FlowLayout) view.findViewById(R.id.activity_userinfo_tag_travel);
		tagFlows[5] = (FlowLayout) view.findViewById(R.id.activity_userinfo_tag_movie);

		fansLayout = view.findViewById(R.id.activity_userinfo_fans_layout);
		fansRankLayouts[0] = view.findViewById(R.id.activity_userinfo_fans_rank1);
		fansRankLayouts[1] = view.findViewById(R.id.activity_userinfo_fans_rank2);
		fansRankLayouts[2] = view.findViewById(R.id.activity_userinfo_fans_rank3);

		fansRankIcons[0] = (ImageView) view.findViewById(R.id.activity_userinfo_fans_rank_img1);
		fansRankIcons[1] = (ImageView) view.findViewById(R.id.activity_userinfo_fans_rank_img2);
		fansRankIcons[2] = (ImageView) view.findViewById(R.id.activity_userinfo_fans_rank_img3);

		fansLayout.setOnClickListener(this);
		// Stays hidden until loadTopRank gets a result of 1.
		fansLayout.setVisibility(View.GONE);
		answerLayout = view.findViewById(R.id.activity_userinfo_answer_layout);
		answerList = (WrapContentListView) view.findViewById(R.id.activity_userinfo_answer_list);
	}
	
	/**
	 * The argument keys must match the ones onViewCreated reads; the fragment is rebuilt from
	 * these arguments, so nothing is passed through the constructor.
	 */
	public static UserInfoFragment newInstance(String toUid,ToUserRoom toUserInfo,String userimg){
		Bundle args=new Bundle();
		args.putString("toUid",toUid);
		args.putSerializable("toUserInfo",toUserInfo);
		args.putString("imgUrl",userimg);
		UserInfoFragment fragment =new UserInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}



	/**
	 * The header view pager uses this view as its scrolling content; it is null until
	 * onViewCreated has run initViews.
	 */
	@Override
	public View getScrollableView() {
		return scrollView;
	}

	/**
	 * Posts the login parameters plus tuid to the top-rank endpoint. On result 1 the fans section
	 * is shown with all three slots hidden, then slot i shows the avatar of weekList entry i
	 * whenever that avatar is non-null. Any other result hides the section.
	 */
	public void loadTopRank() {
		HashMap<String, String> map = CommonUtil.getLoginParams();
		map.put("tuid", toUid +"");
		RequestParams params = new RequestParams(map);
		HttpRequestHelper.post(ServerConfig.getUrl("/rank/user_top1_rank"), params, new JsonResponseHandler(UserTopRankResponse.class) {

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					fansLayout.setVisibility(View.VISIBLE);
					fansRankLayouts[0].setVisibility(View.GONE);
					fansRankLayouts[1].setVisibility(View.GONE);
					fansRankLayouts[2].setVisibility(View.GONE);
					UserTopRankResponse userRank = (UserTopRankResponse) response;
					if (userRank.getData() != null && userRank.getData().getWeekList() != null
							&& userRank.getData().getWeekList().size() > 0) {
						List<UserBrief> weekList = userRank.getData().getWeekList();
						int n = weekList.size();
						// The loop returns once index 2 is handled. Five entries fill slots 0 to
						// 2; two entries fill slots 0 and 1 and leave slot 2 hidden. An entry with
						// a null avatar leaves its slot hidden but still uses up its index.
						for (int i = 0; i < n; i++) {
							if (weekList.get(i).getAppface() != null) {
								fansRankLayouts[i].setVisibility(View.VISIBLE);
								CommonUtil.loadImageTransform(AppContext.getContext(), weekList.get(i).getAppface(), R.drawable.default_newblogfaceico,
										fansRankIcons[i]);
							}
							if (i == (fansRankLayouts.length -1 )) {
								return;
							}
						}
					}
				} else {
					fansLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// getString needs the fragment to be attached, so a failure that arrives after
				// detachment is dropped.
				if (!UserInfoFragment.this.isAdded()) {
					return;
				}
				CommonUtil.showToast(UserInfoFragment.this.getContext(), UserInfoFragment.this.getString(R.string.fail_to_net));

			}

		});

	}

	/**
	 * Each case builds its intent from activityRef and either toUid or userInfo. Medal and fans
	 * always open; the two verification screens open only when the viewed user is verified.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.activity_userinfo_medal_layout: // 荣誉徽章
			intent = new Intent(activityRef.get(), MedalActivity.class);
			intent.putExtra("touid", toUid + "");
			startActivity(intent);
			break;
		case R.id.activity_userinfo_verify_video_layout:// 视频认证
			if (userInfo != null && userInfo.getIsVerfy() == 1) {
				intent = new Intent(activityRef.get(), VideoVerifyAcitivty.class);
				intent.putExtra("path", userInfo.getVerfy_video());
				intent.putExtra("isver", userInfo.getMyVerfy());
				// The imgUrl argument takes precedence; the user's appface is the fallback when it
				// is empty.
				if (!TextUtils.isEmpty(imgUrl)) {
					intent.putExtra("userimg", imgUrl);
				} else {
					intent.putExtra("userimg", userInfo.getAppface());
				}
				startActivity(intent);
			}
			break;
		case R.id.activity_userinfo_verify_zhima_layout:
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getZhima()) && !userInfo.getZhima().equals("未认证")) {
				intent = new Intent(activityRef.get(), ZhimaVerifyActivity.class);
				// The extra is true when getMyZhima is empty or 未认证, the same unverified test that
				// bindUserInfo uses.
				intent.putExtra("zhima",
						TextUtils.isEmpty(userInfo.getMyZhima()) || userInfo.getMyZhima().equals("未认证"));
				startActivity(intent);
			}
			break;
		case R.id.activity_userinfo_fans_layout:
			intent = new Intent(activityRef.get(), UserGoldCouponActivity.class);
			intent.putExtra("roomid", toUid +"");
			startActivity(intent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_userinfo_page, container, false);
	}

	/**
	 * Arguments are read before initViews, which needs toUid, and views are looked up before
	 * bindUserInfo and loadTopRank write into them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activityRef = new WeakReference<Activity>(getActivity());
		toUid = getArguments().getString("toUid");
		userInfo = (ToUserRoom) getArguments().getSerializable("toUserInfo");
		imgUrl = getArguments().getString("imgUrl");
		initViews(view);
		bindUserInfo();
		loadTopRank();
	}
}
