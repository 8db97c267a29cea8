/*
 * Lets the user pick one report reason from a server-supplied list and file a report against the
 * user in the "touid" extra. onCreate reads the target, the isMaster flag and a saved blacklist
 * choice, then builds the list with a footer that holds the submit button and blacklist toggle. It
 * then loads the reasons from /user/reportCfg into reportContents. Tapping a row moves the single
 * selection, which is tracked by selectedPosition and by each item's click flag. The submit button
 * opens a confirm dialog, and OK posts /user/add_report, which closes the screen on result 1.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.ReportResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private RelativeLayout backLayout;
	private ListView reportList;
	private List<ReportResponse.ReportContent> reportContents = new ArrayList<ReportResponse.ReportContent>();
	private ReportAdapter adapter;
	/**
	 * -1 means no reason chosen yet, and showConfirmDialog refuses to go on while it stays
	 * negative.
	 */
	private int selectedPosition = -1;//选择的位置
	private TextView reportButton;
	private String targetUid;
	private RelativeLayout blackChoiceLayout;
	private ImageView blackChoiceImage;
	/**
	 * Saved under "report_black" in file_settings, so the toggle keeps its state for the next
	 * report.
	 */
	private boolean isBlack;
	private PreferenceHelper prefs;
	/**
	 * When true, the title changes, the blacklist row is hidden and submitReport always sends
	 * is_black "0".
	 */
	private boolean isMaster = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		prefs = PreferenceHelper.getInstance(this, "file_settings");
		// The default false applies until the toggle has been saved once.
		isBlack = (Boolean) prefs.get("report_black", false);
		targetUid = getIntent().getStringExtra("touid");
		isMaster = getIntent().getBooleanExtra("isMaster",
				false);
		initView();
		loadReportConfig();
	}

	public void initView() {
		titleText = (TextView) findViewById(R.id.top_title);
		backLayout = (RelativeLayout) findViewById(R.id.top_back);
		backLayout.setOnClickListener(this);
		reportList = (ListView) findViewById(R.id.report_list);

		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.report_bottom_layout, null);
		reportButton = (TextView) bottomView.findViewById(R.id.report_btn);
		reportButton.setOnClickListener(this);
		blackChoiceImage = (ImageView) bottomView
				.findViewById(R.id.report_black_choice);
		blackChoiceLayout = (RelativeLayout) bottomView
				.findViewById(R.id.report_black_choice_layout);
		blackChoiceImage.setOnClickListener(this);
		// Needs blackChoiceImage, so it must run after the footer's views are looked up.
		refreshBlackChoice();
		// The footer takes the list position right after the last reason, which is why
		// onReportItemClick checks the position against reportContents.size().
		reportList.addFooterView(bottomView);

		adapter = new ReportAdapter();
		reportList.setAdapter(adapter);
		reportList
				.setOnItemClickListener((parent, view, position, id) -> onReportItemClick(
						parent, view, position, id));
		if (isMaster) {
			titleText.setText("举报主播");
			// 目前直接隐藏了黑名单功能。
			blackChoiceLayout.setVisibility(View.GONE);
		} else {
			titleText.setText(getString(R.string.report_title));
		}
	}

	private void onReportItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Tapping the row that is already selected changes nothing.
		if (selectedPosition == position) {
			return;
		}
		// With 3 reasons the footer is position 3, fails this check and is ignored.
		if (position < reportContents.size()) {
			// The new row is flagged before the old one is cleared, and the old one is cleared
			// only when a previous pick exists (selectedPosition >= 0).
			reportContents.get(position).setClick(true);
			if (selectedPosition >= 0) {
				reportContents.get(selectedPosition).setClick(false);
			}
			selectedPosition = position;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads reportContents directly, so each notifyDataSetChanged redraws the rows from the items'
	 * click flags.
	 */
	class ReportAdapter extends BaseAdapter {

		public ReportAdapter() {

		}

		@Override
		public int getCount() {
			return reportContents.size();
		}

		@Override
		public Object getItem(int position) {
			return reportContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given; otherwise it reuses the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ReportActivity.this).inflate(
						R.layout.report_item_layout, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.report_item_name);
				holder.choiceImage = (ImageView) convertView
						.findViewById(R.id.report_item_choice);
				holder.lineView = (TextView) convertView
						.findViewById(R.id.report_item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReportResponse.ReportContent content = reportContents.get(position);
			holder.nameText.setText(content.getName());
			// The selected reason gets black text and the choice_yes icon; every other reason gets
			// gray text and choice_no.
			if(content.isClick()){
				holder.nameText.setTextColor(getResources().getColor(R.color.black));
				holder.choiceImage.setImageResource(R.drawable.choice_yes);
			}else {
				holder.choiceImage.setImageResource(R.drawable.choice_no);
				holder.nameText.setTextColor(getResources().getColor(R.color.gray_99));
			}
			
			// Only the last reason row hides its divider line.
			if(position == reportContents.size()-1){
				holder.lineView.setVisibility(View.GONE);
			}else{
				holder.lineView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameText;
			ImageView choiceImage;
			TextView lineView;
		}
	}

	public void loadReportConfig(){
		HashMap<String, String> params = CommonUtil.getLoginParams();
		RequestParams requestParams = new RequestParams(params);
		HttpRequestHelper.post(ServerConfig.getUrl("/user/reportCfg"),requestParams, new JsonResponseHandler(ReportResponse.class){

			@Override
			public void onFailure(Throwable arg0) {
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getResult() == 1){
					ReportResponse innerResponse = (ReportResponse)response;
					// Reasons are appended, not replaced, and only when the list is present and
					// non-empty; a result other than 1 toasts the server message instead.
					if(innerResponse.getData() != null && innerResponse.getData().getList() != null && innerResponse.getData().getList().size() > 0){
						reportContents.addAll(innerResponse.getData().getList());
						adapter.notifyDataSetChanged();
					}
				}else {
					CommonUtil.showToast(getApplicationContext(), response.getMsg());
				}
			}
		});		
	}

	/**
	 * 显示确认对话框 
	 */
	public void showConfirmDialog(){
		// Without a chosen reason, it toasts a prompt and shows no dialog.
		if(selectedPosition < 0){
			CommonUtil.showToast(this, "请选择举报理由");
			return;
		}
		// The reason is taken when the dialog opens and is passed on unchanged to onConfirmReport.
		final ReportResponse.ReportContent content = reportContents.get(selectedPosition);
		CommonDialog commonDialog = new CommonDialog(this);
		commonDialog.setCanceledOnTouchOutside(true);
		commonDialog.setMessage("确定要这样做吗?");
		commonDialog.setPositiveButton(
				getResources().getString(R.string.btn_ok),
				view -> onConfirmReport(commonDialog, content, view));
		commonDialog.setNegativeButton(
				getResources().getString(R.string.btn_cancel),
				view -> commonDialog.dismiss());
		commonDialog.show();
	}

	private void onConfirmReport(CommonDialog commonDialog,
			ReportResponse.ReportContent content, View view) {
		commonDialog.dismiss();
		// The reason id goes to the server as a string.
		submitReport(content.getRid() + "");
	}
	
	
	public void submitReport(String rid){
		// Shows the progress dialog, which both callbacks dismiss.
		loading();
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("rid", rid);
		params.put("touid", targetUid);
		// Sends "1" only when the toggle is on and the target is not a master; for example,
		// isBlack true with isMaster true sends "0".
		params.put("is_black", (isBlack && !isMaster)?"1":"0");
		RequestParams requestParams = new RequestParams(params);
		HttpRequestHelper.post(ServerConfig.getUrl("/user/add_report"),requestParams, new JsonResponseHandler(HttpBaseResponse.class){

			@Override
			public void onFailure(Throwable arg0) {
				CommonUtil.showToast(ReportActivity.this, getString(R.string.fail_to_net));
				dismissProgerssDialog();
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgerssDialog();
				if(response.getResult() == 1){
					CommonUtil.showToast(ReportActivity.this, "举报成功");
					// Only a result of 1 closes the screen; other results keep it open with the
					// selection intact, so the user can try again.
					finish();
				}else {
					CommonUtil.showToast(getApplicationContext(), response.getMsg());
				}
			}
		});		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.report_btn:
			showConfirmDialog();
			break;
		case R.id.report_black_choice:
			// Flips the choice, saves it at once and redraws the icon.
			isBlack = !isBlack;
			prefs.put("report_black", isBlack);
			refreshBlackChoice();
			break;
		default :
			break;
		}
	}
	
	
	/**
	 * Shows the on drawable when blacklisting is chosen and the off drawable otherwise.
	 */
	private void refreshBlackChoice(){
		if(isBlack){
			blackChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}else {
			blackChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.off));
		}
	}
}
