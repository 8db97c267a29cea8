/*
 * Edits the remark name of the friend given by the "uid" extra. onCreate reads the nickname, the
 * current remark and the uid, then initView prefills the field (using the nickname as its hint),
 * focuses it and opens the keyboard. Saving posts the text to /social/friend/remark. On result 1
 * it returns the remark in the "remarkname" result extra, stores it in remark_name_file under the
 * uid, and finishes.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class SetRemarkNameActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleText;
	private RelativeLayout backLayout;
	
	private TextView saveText;
	private EditText remarkEdit;
	private String nickname;
	private String remarkName;
	private String uid;
	private PreferenceHelper prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remarkname);
		prefs = PreferenceHelper.getInstance(this, "remark_name_file");
		nickname = getIntent().getStringExtra("nickname");
		remarkName = getIntent().getStringExtra("remarkname");
		uid = getIntent().getStringExtra("uid");
		initView();
	} 
	
	public void initView(){
		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText("备注名");
		backLayout = (RelativeLayout)findViewById(R.id.top_back);
		backLayout.setOnClickListener(this);
		
		saveText = (TextView)findViewById(R.id.top_right_text);
		saveText.setText("保存");
		saveText.setOnClickListener(this);
		
		remarkEdit = (EditText)findViewById(R.id.remarkname_text);
		// Caps input at 8 characters, so longer typed or pasted text is cut off.
		remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		if(!TextUtils.isEmpty(nickname)){
			remarkEdit.setHint(nickname);
		}else{
			remarkEdit.setHint("");
		}
		
		if(!TextUtils.isEmpty(remarkName)){
			remarkEdit.setText(remarkName);
			// Puts the cursor after the existing remark so the user can keep typing.
			remarkEdit.setSelection(remarkName.length());
		}else{
			remarkEdit.setText("");
		}
		remarkEdit.setFocusable(true);
		remarkEdit.setFocusableInTouchMode(true);
		remarkEdit.requestFocus();
		remarkEdit.setOnClickListener(this);
		
		// The keyboard is requested 300 ms later, not right away, so it comes after the focus
		// request above.
		remarkEdit.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				CommonUtil.toggleSoftInput(true, SetRemarkNameActivity.this, remarkEdit);
			}
		}, 300);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remarkname_text:
			// Tapping the field refocuses it and moves the cursor to the end of any text.
			remarkEdit.requestFocus();
			String remarkName = remarkEdit.getText().toString();
			if(!TextUtils.isEmpty(remarkName)){
				remarkEdit.setSelection(remarkName.length());
			}
			
			break;
		case R.id.top_right_text:
			String remarkName_t = remarkEdit.getText().toString();
			// An empty field is still saved, as an empty string.
			saveRemarkName(TextUtils.isEmpty(remarkName_t) ? "" : remarkName_t);
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void saveRemarkName(final String remarkName){
		// Shows the progress dialog, which both callbacks dismiss.
		loading();
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("tuid", uid);
		if(!TextUtils.isEmpty(remarkName)){
			params.put("remarkname", remarkName);
		}else{
			params.put("remarkname", "");
		}
		RequestParams requestParams = new RequestParams(params);
		HttpRequestHelper.post(ServerConfig.getUrl("/social/friend/remark"), requestParams, new JsonResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgerssDialog();
				if(response.getResult() == 1){
					CommonUtil.showToast(SetRemarkNameActivity.this, "保存成功");
					Intent intent = new Intent();
					// The result extra and the stored value are set only after success, so a
					// failure leaves the caller's result and the saved value as they were.
					intent.putExtra("remarkname", remarkName);
					setResult(RESULT_OK, intent);
					prefs.put(uid, remarkName);
					finish();
				}else {
					// A result other than 1 keeps the screen open with the text in place.
					CommonUtil.showToast(getApplicationContext(), response.getMsg());
				}
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				CommonUtil.showToast(SetRemarkNameActivity.this, getString(R.string.fail_to_net));
				dismissProgerssDialog();
			}
		});
	}
	
}
