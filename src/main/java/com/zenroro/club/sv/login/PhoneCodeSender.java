/*
 * request fills the caller's params with the code fields and posts them; onSuccess starts a
 * CountDownTimer that drives codeButton's text and clickability, and cancel stops it. requesting
 * is true from the call until either callback runs, so a caller can check isRequesting to skip
 * repeat taps.
 */
package com.zenroro.club.sv.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * Asks /passport/phone_code for an SMS code (phone, code_type, area_code, device_id). On success the
 * button turns unclickable and counts down 60 s, then shows its resend text again.
 */
public class PhoneCodeSender {
    private final TextView codeButton;
    private final String codeType;
    private final String areaCode;
    /**
     * A string resource id, shown on the button when the countdown ends.
     */
    private final int resendText;
    private boolean requesting;
    /**
     * Held only so cancel can stop the running countdown; null until a request succeeds.
     */
    private CountDownTimer countDownTimer;

    public PhoneCodeSender(TextView codeButton, String codeType, String areaCode, int resendText) {
        this.codeButton = codeButton;
        this.codeType = codeType;
        this.areaCode = areaCode;
        this.resendText = resendText;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /** params: what goes with the request besides the code fields (empty, or the session's). */
    public void request(HashMap<String, String> params, String phone) {
        requesting = true;
        final Context context = codeButton.getContext();
        // Writes into the caller's map, so whatever map is passed in ends up carrying these
        // entries.
        params.put("phone", phone);
        params.put("code_type", codeType);
        params.put("area_code", areaCode);
        // device_id is the sha1 of the phone followed by a fixed string, so it depends only on the
        // number.
        params.put("device_id", CommonUtil.sha1(phone + "YOUR_DEVICE_ID_SALT"));
        HttpRequestHelper.post(ServerConfig.getUrl("/passport/phone_code"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        requesting = false;
                        // On network failure the button stays clickable and no countdown starts.
                        CommonUtil.showToast(context.getApplicationContext(), context.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        requesting = false;
                        // Any result other than 1 shows the server message; the button is left as
                        // it was.
                        if (response.getResult() != 1) {
                            CommonUtil.showToast(context.getApplicationContext(), response.getMsg());
                            return;
                        }
                        codeButton.setClickable(false);
                        // 60 000 ms in 1 000 ms ticks; each tick shows whole seconds left, e.g. 45
                        // 300 ms gives "45秒".
                        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                codeButton.setText(millisUntilFinished / 1000 + "秒");
                            }

                            @Override
                            public void onFinish() {
                                // Only here is the button made clickable again.
                                codeButton.setClickable(true);
                                codeButton.setText(resendText);
                            }
                        }.start();
                    }
                });
    }

    /** Stops the countdown; the screen calls it from onDestroy. */
    public void cancel() {
        // Null when no request has succeeded yet, so cancel then does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
