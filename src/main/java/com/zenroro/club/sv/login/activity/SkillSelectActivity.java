/*
 * Shows skill labels from the server in a four-column grid, lets the user tick some and posts the
 * chosen ids back. The "edit" extra picks one of two modes. In edit mode a top bar with a save
 * button is shown, and a successful save returns RESULT_OK to the caller. Otherwise only a bottom
 * confirm button is shown, and a successful save leads to either the real-name screen or home. Ids
 * passed in the "sids" extra start out selected.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ItemSpaceDecoration;
import com.zenroro.club.sv.bean.http.SkillLabelResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.my.view.OnVerifyResultListener;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.profile.SkillAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.List;

/**
 * 技能选择
 */
public class SkillSelectActivity extends BaseActivity {

	/**
	 * Built in onCreate before loadSkills is called, so the network callbacks always find it set;
	 * it holds both the label list and the selected ids.
	 */
	private SkillAdapter skillAdapter;
	/**
	 * Read once from the "edit" extra; it decides which buttons are shown, where a successful save
	 * leads and whether back ends the app.
	 */
	private boolean editMode;

	/**
	 * Posts the login params to the skill config endpoint; on success the response data replaces
	 * the adapter's list and the whole grid is redrawn.
	 */
	private void loadSkills() {
		HashMap<String, String> hashMap = CommonUtil.getLoginParams();

		HttpRequestHelper.post(ServerConfig.getUrl("/u/skill/cfg"), new RequestParams(hashMap), new JsonResponseHandler(SkillLabelResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse resp) {
				SkillLabelResponse res = (SkillLabelResponse) resp;
				skillAdapter.setList(res.getData());
				skillAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Joins the selected ids with commas and no trailing comma: ["3", "7", "9"] becomes "3,7,9",
	 * and an empty selection sends an empty string.
	 */
	private void submitSkills() {
		HashMap<String, String> hashMap = CommonUtil.getLoginParams();
		StringBuilder builder = new StringBuilder();
		List<String> ids = skillAdapter.getSelectedIds();
		for (int i = 0; i < ids.size(); i++) {
			if (i < ids.size() - 1) {
				builder.append(ids.get(i)).append(",");
			} else {
				builder.append(ids.get(i));
			}
		}
		hashMap.put("skills", builder.toString());
		// Shows progress before the request; both callbacks below dismiss it first.
		loading();
		HttpRequestHelper.post(ServerConfig.getUrl("/u/skill/set"), new RequestParams(hashMap), new JsonResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable throwable) {
				dismissProgerssDialog();
				CommonUtil.showToast(SkillSelectActivity.this, getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse resp) {
				dismissProgerssDialog();
				// Only a result of 1 counts as saved; any other value shows the server's message
				// and the user stays here to retry.
				if (resp.getResult() == 1) {
					CommonUtil.showToast(SkillSelectActivity.this, "提交成功");
					// Editing: hand an empty RESULT_OK intent back to the screen that opened this
					// one.
					if (editMode) {
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					} else {
						// First-time flow: the next screen depends on the real-name check result.
						LoginManager.getInstance().checkRealNameWithCallback(new OnVerifyResultListener() {
							@Override
							public void onResult(int r) {
								dismissProgerssDialog();
								// A result of 1 opens the real-name screen with toHome set and
								// isBack cleared; any other value goes home flagged as first app
								// use.
								if (r == 1) {
									Intent r_intent = new Intent(SkillSelectActivity.this, NewRealNameActivity.class);
									r_intent.putExtra("toHome", true);
									r_intent.putExtra("isBack", false);
									startActivity(r_intent);
								} else {
									Intent h_intent = new Intent(SkillSelectActivity.this, HomeActivity.class);
									h_intent.putExtra("isfirstapp", true);
									startActivity(h_intent);
								}
								overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
								// Finishes the activities ActivityStack tracks above this one and
								// then this one, so only the newly started screen is left of this
								// flow.
								ActivityStack.finishActivitiesAbove(SkillSelectActivity.this);
								finish();
							}
						});
					}
				} else {
					CommonUtil.showToast(SkillSelectActivity.this, resp.getMsg());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Outside edit mode, leaving without saving closes every tracked activity and kills the
		// process instead of returning to an earlier screen.
		if (!editMode) {
			ActivityStack.finishAllActivities();
			Process.killProcess(Process.myPid());
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_select_layout);

		editMode = getIntent().getBooleanExtra("edit", false);
		// Null when the caller passed no "sids"; the check below handles that.
		List<String> ids = getIntent().getStringArrayListExtra("sids");

		TextView topTitle = findViewById(R.id.top_title);
		TextView title = findViewById(R.id.activity_skill_select_title);
		// A sex of 2 asks the user to describe herself. Any other value asks whom she
		// wants to meet.
		if (DeviceInfo.getInstance().getSex() == 2) {
			topTitle.setText("我的特点");
			title.setText("你是个什么样的妹子?");
		} else {
			topTitle.setText("喜欢的蜜友");
			title.setText("你想遇上什么样的妹子?");
		}

		RecyclerView skillList = findViewById(R.id.activity_skill_select_list);
		skillList.setLayoutManager(new GridLayoutManager(this, 4));
		skillList.setHasFixedSize(true);
		skillAdapter = new SkillAdapter(this);
		// Preselect only for a non-empty list; otherwise the adapter keeps its default selection.
		if (ids != null && ids.size() > 0) {
			skillAdapter.setSelectedIds(ids);
		}
		skillList.setAdapter(skillAdapter);
		skillList.addItemDecoration(new ItemSpaceDecoration(4, 0, 17, 9));

		View confirm = findViewById(R.id.activity_skill_select_ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitSkills();
			}
		});
		View topBarLayout = findViewById(R.id.activity_skill_title);
		// Both save paths, top-right text here and the bottom confirm otherwise, call
		// submitSkills; only one of them is visible at a time.
		if (editMode) {
			topBarLayout.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.GONE);
			findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			TextView textView = findViewById(R.id.top_right_text);
			textView.setText("保存");
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitSkills();
				}
			});
		} else {
			topBarLayout.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
		}

		// Called last, once the adapter is attached, so the success callback fills a grid that is
		// already showing.
		loadSkills();
	}

}
