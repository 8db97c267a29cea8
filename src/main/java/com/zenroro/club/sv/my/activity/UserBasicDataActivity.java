/*
 * Edits the user's nickname and birthday, and shows the numeric id, sex and a noble-rank notice.
 * onCreate reads everything from the intent and splits a "y/m/d" birthday into year, month and day
 * to preselect three PickerScrollViews. Picker OK writes the chosen date into birthdayText, using
 * its text for display and its tag as the value sent. Save compares the edits with the originals
 * and posts /account/update_nickname, /account/update_birthday or both. pendingCount counts the
 * calls still owed a success, and the last success sets RESULT_OK with the shared intent i and
 * finishes.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.PickerScrollView;
import com.zenroro.club.sv.bean.Pickers;
import com.zenroro.club.sv.bean.http.my.UpdateNameResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/*
 * 用户的基本信息界面
 */
public class UserBasicDataActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView sexText;//性别
	private RelativeLayout saveLayout;
	private RelativeLayout backLayout;
	private EditText usernameEdit;
	private RelativeLayout pickerLayout;
	private PickerScrollView yearPicker;
	private PickerScrollView monthPicker;
	private PickerScrollView dayPicker;
	private TextView pickerOkButton;

	private RelativeLayout birthdayMenu;
	private TextView birthdayText;
	private String originalName;
	private String originalBirthday;
	private TextView numIdText;
	private int numId;
	private String star;
	private int sex;
	private String[] birthdays;
	private int year;
	private int month;
	private int day;
	/**
	 * Set to 1 or 2 before the requests go out, and only successes count it down. A failure leaves
	 * it above zero, so the screen stays open.
	 */
	private int pendingCount;
	/**
	 * Created by whichever success arrives first and shared by both callbacks, so the nickname
	 * extras are still there when the birthday call finishes last.
	 */
	private Intent i;

	private TextView titleLeft;
	private TextView titleRight;
	private ImageView nobleImage;
	/**
	 * 0 shows the rule with the privileges link, 1 shows the noble badge, and 2 shows the
	 * duplicate-name notice. A successful rename turns 2 into 1.
	 */
	private int nicknameOnly;//2昵称可改  1无法改
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userbasicdata);
		// Runs before the intent is read because the code below writes into these views.
		initView();
		originalName = getIntent().getStringExtra("name");
		numId = getIntent().getIntExtra("numid", 0);
		originalBirthday = getIntent().getStringExtra("userBirthday");
		star = getIntent().getStringExtra("userStar");
		sex = getIntent().getIntExtra("userSexr", 0);
		nicknameOnly = getIntent().getIntExtra("nickname_only",0);
		// Expects three numeric parts separated by "/", so "1995/7/3" gives year 1995, month 7,
		// day 3. With no birthday the three fields stay 0.
		if(originalBirthday != null && !originalBirthday.equals("")){
			birthdays = originalBirthday.split("/");
			year = Integer.valueOf(birthdays[0]);
			month = Integer.valueOf(birthdays[1]);
			day = Integer.valueOf(birthdays[2]);
		}

		if(nicknameOnly == 0){
			titleLeft.setText(Html.fromHtml("达到 <font color='#ff464a'>铂金贵族</font> 等级，昵称会被自动设置为专属昵称。"));
			nobleImage.setVisibility(View.GONE);
			titleRight.setVisibility(View.VISIBLE);
		}else if(nicknameOnly == 1){
			titleLeft.setText(Html.fromHtml("你当前贵族等级达到铂金以上，昵称已被设置为专属昵称~"));
			nobleImage.setVisibility(View.VISIBLE);
			titleRight.setVisibility(View.GONE);
		}else if (nicknameOnly == 2){
			titleLeft.setText(Html.fromHtml("因存在重名情况，专属昵称<font color='#ff464a'>设置失败！</font>更换个昵称试试吧~"));
			nobleImage.setVisibility(View.GONE);
			titleRight.setVisibility(View.GONE);
		}

		usernameEdit.setText(originalName);
		numIdText.setText(numId+"");
		// The text adds the star sign in parentheses, while the tag keeps the raw original that
		// isBirthdayChanged compares against.
		birthdayText.setText(originalBirthday+"("+star+")");
		birthdayText.setTag(originalBirthday);
		if(sex == 1){
			sexText.setText("哥哥");
		}else{
			sexText.setText("妹妹");
		}
		initPickers();
	}
	
	private void initPickers(){
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.MONTH);
		// The newest selectable year is 15 years before the current one, and the 35 entries count
		// downward from it.
		int currentYear = calendar.get(Calendar.YEAR)-15;
		calendar.get(Calendar.DAY_OF_MONTH);
		int currentDay = 1;
		List<Pickers> list = new ArrayList<Pickers>();
		for (int i = 0; i < 35; i++) {
			list.add(new Pickers((currentYear-i) + "年", (currentYear-i) + ""));
		}
		yearPicker.setData(list);
		// Because the years run downward, the index is the distance from the top entry; a birth
		// year 3 below the top entry selects index 3.
		yearPicker.setSelected(currentYear-year);
		
		List<Pickers> list3 = new ArrayList<Pickers>();
		// Always lists days 1 to 31 whatever the month, and selects index day - 1.
		for (int i = 0; i < 31; i++) {
			list3.add(new Pickers((i+currentDay) + "日", (i+currentDay) + ""));
		}
		dayPicker.setData(list3);
		dayPicker.setSelected(day - 1);
		
		List<Pickers> list2 = new ArrayList<Pickers>();
		// Months 1 to 12 at indexes 0 to 11, so month 7 selects index 6.
		for (int i = 0; i < 12; i++) {
			list2.add(new Pickers((i+1) + "月", (i+1) + ""));
		}
		monthPicker.setData(list2);
		monthPicker.setSelected(month - 1);
	}

	private void updateBirthdayText(){
		// Reads the selected values back from each picker's show id strings.
		int year = Integer.valueOf(yearPicker.getCurrentPickers().getShowId());
		int month = Integer.valueOf(monthPicker.getCurrentPickers().getShowId());
		int day = Integer.valueOf(dayPicker.getCurrentPickers().getShowId());
		String star = CommonUtil.getConstellation(month, day);
		// The display uses "/" plus the star sign, but the tag uses "-". For 1995, 7 and 3 the
		// text is "1995/7/3(star)" and the tag, which updateBirthday sends, is "1995-7-3".
		String birthday = year +"/"+ month+"/"+day+"("+star+")";
		birthdayText.setText(birthday);
		String sendBirthday = year+"-"+month+"-"+day;
		birthdayText.setTag(sendBirthday);
	}

	public void initView(){
		sexText = (TextView)findViewById(R.id.sexText);
		saveLayout = (RelativeLayout)findViewById(R.id.top_save);
		backLayout = (RelativeLayout)findViewById(R.id.topuserbasic_back);
	    usernameEdit  = (EditText)findViewById(R.id.usernameEditText);
	    
	   pickerLayout = (RelativeLayout)findViewById(R.id.picker_layout);
		yearPicker = (PickerScrollView)findViewById(R.id.picker_year);
		monthPicker = (PickerScrollView)findViewById(R.id.picker_month);
		dayPicker = (PickerScrollView)findViewById(R.id.picker_day);
		pickerOkButton = (TextView)findViewById(R.id.picker_ok);
	    birthdayMenu = (RelativeLayout)findViewById(R.id.birthdaymenu);
	    birthdayText = (TextView)findViewById(R.id.birthdayText);
	    numIdText = (TextView)findViewById(R.id.numidText);
	    birthdayMenu.setOnClickListener(this);
	    pickerOkButton.setOnClickListener(this);
	    backLayout.setOnClickListener(this);
	    saveLayout.setOnClickListener(this);
	    usernameEdit.setOnClickListener(this);

	   titleLeft = (TextView)findViewById(R.id.title_left);
		titleRight = (TextView)findViewById(R.id.title_right);
		nobleImage = (ImageView)findViewById(R.id.noble_img);
		titleRight.setText("了解贵族特权>");
		titleRight.setOnClickListener(this);
	}

	public void updateNickname(String nickname){
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("nickname", nickname);
		RequestParams requestParams = new RequestParams(params);
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_nickname"), requestParams, new JsonResponseHandler(UpdateNameResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getResult() == 1){
					// Counts this success and records the new nickname in DeviceInfo and in the
					// result intent.
					pendingCount --;
					if(i == null){
						i = new Intent();
					}
					String nickName = usernameEdit.getText().toString();
					DeviceInfo.getInstance().setNickname(nickName);
					i.putExtra("updatename", nickName);
					if(nicknameOnly == 2){
						// After a successful rename, a 2 is reported back to the caller as 1.
						nicknameOnly = 1;
					}
					i.putExtra("nickname_only", nicknameOnly);//修改为不可修改
					// Finishes only when this is the last call still pending.
					if(pendingCount == 0){
						setResult(RESULT_OK, i);
						finish();
					}
				}else {
					CommonUtil.showToast(UserBasicDataActivity.this, response.getMsg());
				}
			}
			@Override
			public void onFailure(Throwable arg0) {
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}
		});
	}
	
	public void updateBirthday(String birthday){
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("birthday", birthday);
		RequestParams requestParams = new RequestParams(params);
		HttpRequestHelper.post(ServerConfig.getUrl("/account/update_birthday"), requestParams, new JsonResponseHandler(UpdateNameResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getResult() == 1){
					// Adds no extras of its own; it only counts down and finishes with the shared
					// intent when nothing is left.
					pendingCount --;
					if(i == null){
						i = new Intent();
					}
					if(pendingCount == 0){
						setResult(RESULT_OK, i);
						finish();
					}
				}else {
					CommonUtil.showToast(UserBasicDataActivity.this, response.getMsg());
				}
			}
			@Override
			public void onFailure(Throwable arg0) {
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}
		});
	}
	/*
	 * 判断名字是否修改
	 */
	public boolean isNicknameChanged(){
		// Counts as changed only when an original exists and differs from the field. A null
		// original toasts the network-failure message and counts as unchanged.
		if(originalName != null && !originalName.equals(usernameEdit.getText().toString())){
			return true;
		}else if (originalName == null) {
			CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			return false;
		}else{
			return false;
		}
	}
	
	public boolean isBirthdayChanged(){
		// An empty original birthday counts as unchanged, so no birthday request is sent in that
		// case.
		if(!TextUtils.isEmpty(originalBirthday) && !originalBirthday.equals(birthdayText.getTag()+"")){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_save:
			if(isNicknameChanged() && isBirthdayChanged()){
				// pendingCount is set before any request starts, so the callbacks count down from
				// the right total.
				pendingCount = 2;
				updateBirthday((String)birthdayText.getTag());
				updateNickname(usernameEdit.getText().toString());
			}else if(isNicknameChanged() && !isBirthdayChanged()){
				pendingCount = 1;
				updateNickname(usernameEdit.getText().toString()); 
			}else if(!isNicknameChanged() && isBirthdayChanged()){
				pendingCount = 1;
				updateBirthday((String)birthdayText.getTag());
			}else {
				// With nothing changed, it closes without setting a result.
				finish();
			}
			break;
		case R.id.topuserbasic_back:
			finish();
			break;
		case R.id.birthdaymenu://时间选择
			pickerLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.picker_ok:
			pickerLayout.setVisibility(View.GONE);
			updateBirthdayText();
			break;
		case R.id.usernameEditText:
			// Shows the cursor once the user taps into the name field.
			usernameEdit.setCursorVisible(true);
			break;
		case R.id.title_right:
			//特权中心
			Intent BanNerIntent = new Intent(UserBasicDataActivity.this, BannerWebViewActivity.class);
			// Opens the privileges page in BannerWebViewActivity, passing the /event/royal URL and
			// a title.
			BanNerIntent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
			BanNerIntent.putExtra("title", "贵族中心");
			startActivity(BanNerIntent);
			break;
		default:
			break;
		}
	}
}
