/*
 * Changes the logged-in user's password. The three fields are checked locally in order: old, then
 * new, then confirm. Each failed check shows a one-button dialog and stops. Only when all three
 * pass are the old password and both new entries posted to the server. On server success, tapping
 * OK logs the user out and returns to the login screen; on refusal, the server's message is shown
 * and the form stays. Text watchers on the two new-password fields rewrite their content as the
 * user types.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.utils.swipeBackLayout.SwipeBackLayout;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One click handler serves back and submit; onClick tells them apart by view id.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private SwipeBackLayout swipeBackLayout;
	private TextView titleView;
	private RelativeLayout backButton;
	private EditText oldPasswordInput;

	private EditText newPasswordInput;

	private EditText confirmPasswordInput;

	private TextView submitButton;

	/**
	 * Cached in onCreate before setupTitleAndClicks reads the title string from it.
	 */
	private Resources resources;

	/**
	 * Shared by every validation and response dialog; each new dialog replaces the reference, and
	 * the button handlers dismiss whatever dialog the field holds when tapped.
	 */
	private CommonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		resources = getResources();
		// Must run before setupTitleAndClicks, which uses the title, back and submit views that
		// initViews looks up.
		initViews();
		setupTitleAndClicks();
	}

	private void setupTitleAndClicks() {
		String titleStr = resources.getString(R.string.update_pwd);
		titleView.setText(titleStr);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void submitNewPassword() {
		// Progress is shown before the request; both callbacks dismiss it before showing anything
		// else.
		loading();

		String oldPwd = oldPasswordInput.getText().toString();
		String newPwd = newPasswordInput.getText().toString();
		String confirmPwd = confirmPasswordInput.getText().toString();

		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("old_password", oldPwd);
		params.put("new_password1", newPwd);
		// The new password goes up twice, as new_password1 and new_password2, taken from the new
		// and confirm fields.
		params.put("new_password2", confirmPwd);

		HttpRequestHelper.post(ServerConfig.getUrl("/account/edit_password"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable throwable) {
				dismissProgerssDialog();
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse resp) {
				dismissProgerssDialog();
				// A result of 1 means changed: OK logs out through onClickQuit and closes this
				// screen; any other result only dismisses, leaving the inputs as typed.
				if (resp.getResult() == 1) {
					dialog = new CommonDialog(UpdatePasswordActivity.this);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage(resp.getMsg());
					dialog.setPositiveButton(getResources().getString(R.string.btn_ok), (v -> {
						dialog.dismiss();
						onClickQuit();
						finish();
					}));
					dialog.show();
				} else {
					dialog = new CommonDialog(UpdatePasswordActivity.this);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage(resp.getMsg());
					dialog.setPositiveButton(getResources().getString(R.string.btn_ok), (v -> {
						dialog.dismiss();
					}));
					dialog.show();
				}
			}
		});

	}

	private void validateAndSubmit() {
		// Short-circuits on the first failing check, so the user sees at most one dialog and later
		// checks don't run.
		if (checkOldPassword()) {
			if (checkNewPassword()) {
				if (checkConfirmPassword()) {
					submitNewPassword();
				}
			}
		}

	}

	private void initViews() {
		swipeBackLayout = (SwipeBackLayout) findViewById(R.id.dragBackLayout);
		// Completing the swipe-back gesture closes the screen the same way the back button does.
		swipeBackLayout.setOnFinishScroll(new SwipeBackLayout.OnFinishScrollListener() {
			@Override
			public void onFinishScroll() {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.top_title);
		backButton = (RelativeLayout) findViewById(R.id.top_back);
		oldPasswordInput = (EditText) findViewById(R.id.update_pwd_old);
		newPasswordInput = (EditText) findViewById(R.id.update_pwd_new);
		confirmPasswordInput = (EditText) findViewById(R.id.update_pwd_new_two);
		submitButton = (TextView) findViewById(R.id.update_pwd_btn);

		newPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = newPasswordInput.getText().toString();
				String tmp = newPasswordInput.getText().toString();
				// When stripping changes the text, the field is rewritten and the cursor moved to
				// the end; setText fires this callback again, and the equality check skips the
				// rewrite once stripping leaves the text unchanged.
				String strNoReplace = CommonUtil.stripFileNameChars(tmp.toString());
				if (tmp.equals(strNoReplace) == false) {
					newPasswordInput.setText(strNoReplace);
					newPasswordInput.setSelection(strNoReplace.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		confirmPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = confirmPasswordInput.getText().toString();
				String tmp = confirmPasswordInput.getText().toString();
				String strNoReplace = CommonUtil.stripFileNameChars(tmp.toString());
				if (tmp.equals(strNoReplace) == false) {
					confirmPasswordInput.setText(strNoReplace);
					confirmPasswordInput.setSelection(strNoReplace.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 校验新密码
	 */
	public boolean checkNewPassword() {
		String newPwd = newPasswordInput.getText().toString();
		// Whole-string match of one or more ASCII letters or digits: "abc123" passes, while
		// "abc_12" and "密码1234" fail.
		String regEx = "^[A-Za-z0-9]+$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(newPwd);

		// Checks run as empty, then length within 4 to 16 inclusive, then characters: "abc" fails
		// on length, 17 characters fail on length, "ab c1" fails on characters.
		if (TextUtils.isEmpty(newPwd)) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("请输入新密码");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else if (newPwd.length() < 4 || newPwd.length() > 16) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("新密码长度有误");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else if (!m.matches()) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("格式有误,只能为数字、字母");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		}

		return true;
	}

	/**
	 * 校验确认密码
	 */
	public boolean checkConfirmPassword() {
		// Here newPwd holds the confirm field and newPwd1 the new-password field.
		String newPwd = confirmPasswordInput.getText().toString();
		String newPwd1 = newPasswordInput.getText().toString();
		String regEx = "^[A-Za-z0-9]+$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(newPwd);

		if (TextUtils.isEmpty(newPwd)) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("再次输入新密码不能为空");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else if (newPwd.length() < 4 || newPwd.length() > 16) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("再次输入新密码长度有误");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else if (!m.matches()) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("格式有误,只能为数字、字母");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else {
			// Compared only after the confirm text passes the same three rules as the new
			// password; the comparison is exact and case-sensitive, so "Abc1" and "abc1" differ.
			if (!newPwd1.equals(newPwd)) {
				dialog = new CommonDialog(this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessage("两次输入密码不一致");
				dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return false;
			}
			return true;
		}
	}

	/**
	 * 校验旧密码
	 */
	public boolean checkOldPassword() {
		// Only emptiness and the 4 to 16 length range are checked here; any characters are
		// accepted.
		String oldPwd = oldPasswordInput.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("请输入旧密码");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} else if (oldPwd.length() < 4 || oldPwd.length() > 16) {
			dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("旧密码长度有误");
			dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Views other than back and submit fall through and are ignored.
		switch (viewId) {

			case R.id.top_back:
				finish();
				break;

			case R.id.update_pwd_btn:
				validateAndSubmit();
				break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onClickQuit() {
		LoginManager.getInstance().logout();
		ActivityStack.finishActivitiesAbove(this);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition( R.anim.slide_in_from_bottom, R.anim.alpha_out);
		finish();
	}
}
