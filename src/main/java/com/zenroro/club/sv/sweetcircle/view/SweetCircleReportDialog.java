/*
 * The constructor sets the dialog at the bottom and adds one tappable row per entry of the
 * sweet_circle_report_reasons array. A tap calls report, which posts the moment id and that reason
 * with the login parameters and reacts in the response handler. The dialog stays open until the
 * server accepts the report or the user cancels.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.wealove.chat.R;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.HashMap;

/**
 * Reports a moment: tapping a reason sends /feed/dynamic/report (dynamic_id, reason); the server's
 * message is shown and the dialog closes once the report is taken.
 */
public class SweetCircleReportDialog extends Dialog {
    private final String dynamicId;

    public SweetCircleReportDialog(Activity activity, String dynamicId) {
        super(activity, R.style.msDialogTheme);
        this.dynamicId = dynamicId;
        setContentView(R.layout.dialog_sweet_circle_report);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout reasons = (LinearLayout) findViewById(R.id.dialog_sweet_circle_report_reasons);
        // Rows come from the string array, so changing the reasons needs only that resource. The
        // text shown on a row is exactly the reason sent.
        for (final String reason : activity.getResources().getStringArray(R.array.sweet_circle_report_reasons)) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.dialog_sweet_circle_option_item, reasons, false);
            item.setText(reason);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(reason);
                }
            });
            reasons.addView(item);
        }
        findViewById(R.id.dialog_sweet_circle_report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void report(String reason) {
        // The request starts from the login parameters map, so dynamic_id and reason travel
        // alongside them.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("dynamic_id", dynamicId);
        params.put("reason", reason);
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/dynamic/report"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                CommonUtil.showToastWithAppContext(response.getMsg());
                // A result of 1 closes the dialog. Any other result leaves it open after the
                // server's message, so another reason can be picked.
                if (response.getResult() == 1) {
                    dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure shows the fixed fail_to_net text and keeps the dialog open for
                // another try.
                CommonUtil.showToastWithAppContext(getContext().getString(R.string.fail_to_net));
            }
        });
    }
}
