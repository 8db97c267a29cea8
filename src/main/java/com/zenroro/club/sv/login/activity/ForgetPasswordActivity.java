/*
 * Resets a forgotten password using an SMS code. The user selects an area code, requests a code,
 * then submits the phone, the code and the new password twice to the find_password endpoint.
 * Sending a code follows the same flow as the code login screen: a requesting flag blocks
 * duplicate taps and a 60-second ResendCountDownTimer locks the resend text. attemptReset runs
 * five checks in order, and any failure shows a CommonDialog. The two password checks store the
 * entered values in fields that the match check then compares. Both the submit button and the
 * confirm field's keyboard action lead to attemptReset, and a success dialog closes the screen.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.utils.swipeBackLayout.SwipeBackLayout;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener,
        OnEditorActionListener {
    private SwipeBackLayout swipeBackLayout;
    private TextView titleText;
    private RelativeLayout topBack;
    private View areaCodeView;
    private TextView areaCodeText;
    private EditText phoneInput, codeInput, passwordInput, passwordConfirmInput;
    private TextView codeTipsText, codeTipsTime;
    private TextView submitButton;

    /**
     * Built on the first successful code request and restarted on later ones, so only one timer
     * ever drives codeTipsTime.
     */
    private ResendCountDownTimer countDownTimer;
    private Resources resources;
    /**
     * Set before the code request is posted and cleared by either callback. onClick ignores send
     * taps while it is true.
     */
    private boolean requesting;
    /**
     * Holds whichever dialog was created last. Each check overwrites it, and every dismiss button
     * goes through this field, so the buttons act on the newest dialog.
     */
    private CommonDialog dialog;
    /**
     * Filled by checkPassword and checkNewPassword. checkPasswordMatch compares them, so its
     * result is meaningful only after both have run in the same attempt.
     */
    private String password, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        resources = getResources();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps pending ticks from touching codeTipsTime after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code passed when onClick opens AreaCodeActivity; the returned
        // area_code extra replaces the shown area code.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String title = data.getStringExtra("area_code");
            areaCodeText.setText(title);
        }
    }

    /**
     * Same request as the code login screen except that code_type is "2". The area code is taken
     * from the on-screen text.
     */
    private void requestCode() {
        requesting = true;
        String phone = phoneInput.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code_type", "2");
        params.put("area_code", areaCodeText.getText().toString());
        // device_id is CommonUtil.sha1 over the phone text with a fixed suffix, so it depends only
        // on the phone entered.
        params.put("device_id", CommonUtil.sha1(phone + "YOUR_DEVICE_ID_SALT"));
        HttpRequestHelper.post(ServerConfig.getUrl("/passport/phone_code"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        requesting = false;
                        CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        requesting = false;
                        // On result 1 the static send text is hidden and the countdown text takes
                        // its place, made unclickable until the timer ends. Any other result only
                        // shows the server message.
                        if (response.getResult() == 1) {
                            codeTipsText.setVisibility(View.INVISIBLE);
                            codeTipsTime.setVisibility(View.VISIBLE);
                            if (countDownTimer == null) {
                                String tipText = resources.getString(R.string.reg_phone_code_tips_time);
                                countDownTimer = new ResendCountDownTimer(tipText,60 * 1000, 1 * 1000);
                            }
                            codeTipsTime.setClickable(false);
                            countDownTimer.start();
                        } else {
                            CommonUtil.showToast(getApplicationContext(), response.getMsg());
                        }
                    }
                });
    }

    private void onSendCodeClick() {
        if (!checkPhone()) {
            return;
        }
        requestCode();
    }

    /**
     * Also sets the title and puts asterisk masking on both password fields. The editor-action
     * listener on the confirm field lets the keyboard submit the form through onEditorAction.
     */
    private void initListeners() {
        titleText.setText(resources.getString(R.string.forget_pwd));
        topBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeTipsText.setOnClickListener(this);
        codeTipsTime.setOnClickListener(this);
        passwordInput.setTransformationMethod(new PasswordMaskTransformation());
        passwordConfirmInput.setTransformationMethod(new PasswordMaskTransformation());
        passwordConfirmInput.setOnEditorActionListener(this);
    }

    /**
     * Shows every character of a password field as '*' while keeping the real length, so cursor
     * and selection positions still line up with the stored text.
     */
    public class PasswordMaskTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        /**
         * A read-only view of the source: only the length comes from it, and any sub-sequence is
         * wrapped and masked again.
         */
        private class MaskedCharSequence implements CharSequence {

            private CharSequence source;

            public MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return new MaskedCharSequence(source.subSequence(start, end));
            }


        }
    }

    private void initViews() {
        // Swiping the layout away finishes the activity, the same as the back button.
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.dragBackLayout);
        swipeBackLayout.setOnFinishScroll(new SwipeBackLayout.OnFinishScrollListener() {
            @Override
            public void onFinishScroll() {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.top_title);
        topBack = (RelativeLayout) findViewById(R.id.top_back);
        areaCodeView = findViewById(R.id.area_code_view);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaCodeView.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.forget_pwd_phone);
        codeInput = (EditText) findViewById(R.id.forget_pwd_verification_code);
        passwordInput = (EditText) findViewById(R.id.forget_pwd);
        passwordConfirmInput = (EditText) findViewById(R.id.forget_pwd_two);
        codeTipsText = (TextView) findViewById(R.id.forget_pwd_verification_code_tips);
        codeTipsTime = (TextView) findViewById(R.id.forget_pwd_verification_code_tips_time);
        submitButton = (TextView) findViewById(R.id.forget_pwd_btn);
        // Keeps only what CommonUtil.stripFileNameChars leaves. When that changes the text, the
        // result is written back and the cursor moved to its end. setText re-enters this watcher,
        // and the equality test ends that loop once the text stops changing.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordInput.getText().toString();
                // Drop disallowed characters from the typed text
                String txt = passwordInput.getText().toString();
                String lastStr = CommonUtil.stripFileNameChars(txt.toString());
                if (!txt.equals(lastStr)) {
                    passwordInput.setText(lastStr);
                    passwordInput.setSelection(lastStr.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Same filtering as the first password field, applied to the confirmation field.
        passwordConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordConfirmInput.getText().toString();
                String txt = passwordConfirmInput.getText().toString();
                String lastStr = CommonUtil.stripFileNameChars(txt.toString());
                if (!txt.equals(lastStr)) {
                    passwordConfirmInput.setText(lastStr);
                    passwordConfirmInput.setSelection(lastStr.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_code_view:
                Intent intent1 = new Intent(this, AreaCodeActivity.class);
                startActivityForResult(intent1, 100);
                break;
            case R.id.forget_pwd_verification_code_tips:
            case R.id.forget_pwd_verification_code_tips_time:
                // Blocks a second request while one is pending. During the countdown the time text
                // is not clickable, so it never reaches here.
                if (requesting) {
                    return;
                } else {
                    onSendCodeClick();
                }
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.forget_pwd_btn:
                attemptReset();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run left to right and stop at the first failure, so only one dialog appears per
     * attempt. checkPasswordMatch relies on the fields set by the two password checks that run
     * before it.
     */
    private void attemptReset() {
        if (checkPhone() && checkCode() && checkPassword() &&
                checkNewPassword() && checkPasswordMatch()) {
            submitReset();
        }
    }

    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("请输入正确手机号");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    public boolean checkCode() {
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("请输入验证码");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores the field text, then rejects in this order: empty, length outside 4 to 16, then any
     * character other than an ASCII letter or digit. For example "abc" fails on length and
     * "abcd_1" fails on format.
     */
    public boolean checkPassword() {
        password = passwordInput.getText().toString();
        String str = "^[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(password);
        if (TextUtils.isEmpty(password)) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("密码不能为空");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else if (password.length() < 4 || password.length() > 16) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("密码长度有误");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else if (!matcher.matches()) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("密码格式有误，只能为数字、字母");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rules as checkPassword, applied to the confirmation field, with its own messages for
     * the empty and length cases.
     */
    public boolean checkNewPassword() {
        confirmPassword = passwordConfirmInput.getText().toString();
        String rexg = "^[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile(rexg);
        Matcher matcher = pattern.matcher(confirmPassword);
        if (TextUtils.isEmpty(confirmPassword)) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("再次输入密码不能为空");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else if (confirmPassword.length() < 4 || confirmPassword.length() > 16) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("再次输入密码长度有误");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else if (!matcher.matches()) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("密码格式有误，只能为数字、字母");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    public boolean checkPasswordMatch() {
        // Exact, case-sensitive comparison: "Abcd" and "abcd" both pass the format checks but fail
        // here.
        if (!password.equals(confirmPassword)) {
            dialog = new CommonDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("两次密码输入不相同");
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the input fields again rather than using the stored password fields. The progress
     * dialog opened by loading() is closed in both callbacks before anything else is shown.
     */
    private void submitReset() {
        loading();
        String phone = phoneInput.getText().toString();
        String pand1 = passwordInput.getText().toString();
        String pand2 = passwordConfirmInput.getText().toString();
        String msgCode = codeInput.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password1", pand1);
        params.put("password2", pand2);
        params.put("msg_code", msgCode);
        HttpRequestHelper.post(ServerConfig.getUrl("/passport/find_password"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgerssDialog();
                        CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgerssDialog();
                        // Result 1 means the reset was accepted. Any other result shows the server
                        // message in a dialog and leaves the form filled so the user can correct
                        // it.
                        if (response.getResult() == 1) {
                            showResetSuccess();
                        } else {
                            dialog = new CommonDialog(ForgetPasswordActivity.this);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setMessage(response.getMsg());
                            dialog.setPositiveListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * The dialog's button both dismisses it and finishes the screen. Cancelling by a touch outside
     * the dialog leaves this screen open.
     */
    private void showResetSuccess() {
        dialog = new CommonDialog(ForgetPasswordActivity.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(getString(R.string.update_pwd_success));
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ForgetPasswordActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Counterpart of the code login screen's timer: it shows the remaining seconds, then restores
     * tipText and clickability.
     */
    class ResendCountDownTimer extends CountDownTimer {

        private String tipText;

        public ResendCountDownTimer(String tipText, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.tipText = tipText;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 31,800 ms left truncates to "31秒".
            codeTipsTime.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            codeTipsTime.setClickable(true);
            codeTipsTime.setText(tipText);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        logger.debug("keyEvent.getAction(): " + event);
        // A null event gets false, so this listener does not handle the action.
        if (event == null) {
            return false;
        }
        // Acting only on ACTION_UP means one key press submits once, not on both down and up. The
        // down event still returns true at the end.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEND) {
                // Hides the soft keyboard before validation, so it is gone before any dialog
                // appears.
                CommonUtil.toggleSoftInput(false, this, passwordConfirmInput);
                attemptReset();
                return true;
            }
        }
        return true;
    }


}
