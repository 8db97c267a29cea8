/*
 * Manages the live-start reminder switch and the push list shown beneath it. The switch starts
 * from the "setting_begin" boolean in the "file_settings" preferences. updateRemindSwitch draws it
 * either as the on image with the list visible or as the off image with the list hidden. Tapping
 * the image flips the state and calls saveRemindSetting, which posts to /pushsetting/set and then
 * either stores the new state or calls revertRemindSetting. loadRemindList fills the list once at
 * creation. onCreate sets prefs and remindEnabled before initViews, because initViews draws the
 * switch from them.
 */
package com.zenroro.club.sv.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.PushLiveListResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.options.adapter.PushLiveListAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BeginRemindActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout remindItem;
    private TextView titleView;
    private RelativeLayout backLayout;
    private ListView remindList;
    private PushLiveListAdapter remindAdapter;
    private PreferenceHelper prefs;
    private boolean remindEnabled;

    public BeginRemindActivity() {
        new ArrayList<>();
    }

    private void onRemindSwitchClick(View view) {
        // The switch and list change at once. The stored preference is written only after the
        // server returns result 1; a failure or any other result switches them back.
        remindEnabled = !remindEnabled;
        saveRemindSetting(6, remindEnabled);
        if (remindEnabled) {
            remindList.setVisibility(View.VISIBLE);
        }else{
            remindList.setVisibility(View.GONE);
        }
        updateRemindSwitch(remindItem, remindEnabled);
    }

    /**
     * Sets both the list visibility and the image, so this one call keeps the two in step.
     */
    private void updateRemindSwitch(MyItemLayout item, boolean enabled) {
        if (enabled) {
            remindList.setVisibility(View.VISIBLE);
            item.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            remindList.setVisibility(View.GONE);
            item.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * An adapter is set only for result 1 with a non-empty list. On an empty list or another
     * result, the ListView keeps whatever adapter it had, which is none on the first load.
     */
    public void loadRemindList() {
        HashMap<String, String> param = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/livePushList"), new RequestParams(param),
                new JsonResponseHandler(PushLiveListResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse hsr) {
                        if (hsr.getResult() == 1) {
                            PushLiveListResponse pr = (PushLiveListResponse) hsr;
                            if (pr.getData() != null && pr.getData().getList() != null
                                    && pr.getData().getList().size() > 0) {
                                remindAdapter = new PushLiveListAdapter(pr.getData().getList(), BeginRemindActivity.this);
                                remindList.setAdapter(remindAdapter);
                            }
                        }
                    }
                });
    }

    /**
     * The status sent is the inverse of enable: true sends "0" and false sends "1". For example,
     * turning the switch on from this screen posts type=6 and status=0.
     */
    public void saveRemindSetting(int type, boolean enable) {
        HashMap<String, String> param = CommonUtil.getLoginParams();
        param.put("type", type + "");
        if (enable) {
            param.put("status", "0");
        } else {
            param.put("status", "1");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/set"), new RequestParams(param),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        // Uses the enable value captured when the request was made, so the state
                        // returns to what it was before that tap.
                        revertRemindSetting(enable);
                        CommonUtil.showToast(BeginRemindActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse hsr) {
                        if (hsr.getResult() == 1) {
                            // Stores the current remindEnabled rather than the captured enable.
                            // The two match unless the switch was tapped again before this reply
                            // arrived.
                            prefs.put("setting_begin", remindEnabled);
                        } else {
                            revertRemindSetting(enable);
                        }
                    }
                });
    }

    /**
     * Example: a tap from off to on passes enable=true. On failure, remindEnabled becomes false
     * and the off image and hidden list come back.
     */
    private void revertRemindSetting(boolean enable) {
        remindEnabled = !enable;
        updateRemindSwitch(remindItem, remindEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beginremind_layout);
        prefs = PreferenceHelper.getInstance(this, "file_settings");
        // false is passed as the default, and the returned value is cast to Boolean.
        remindEnabled = (Boolean) prefs.get("setting_begin", false);
        initViews();
        loadRemindList();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView.setText(getString(R.string.settings_beginremind));
        backLayout.setOnClickListener(this);

        remindItem = (MyItemLayout) findViewById(R.id.beginremind_set);
        remindList = (ListView) findViewById(R.id.begin_list);
        updateRemindSwitch(remindItem, remindEnabled);
        remindItem.setRightImgClick(view->this.onRemindSwitchClick(view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        }
    }

}
