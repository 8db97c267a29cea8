/*
 * Runs the message-notification settings screen: five switch rows plus a row that opens
 * BeginRemindActivity. onCreate finds the views, binds the listeners, then loadSettings reads the
 * flags from "file_settings" and draws the icons. The four switches of types 1 to 4 flip their
 * flag and icon at once and post the change to /pushsetting/set. requestSetting stores the
 * preference on result 1 and otherwise calls revertSetting to restore both. The
 * personalised-recommendation switch is saved locally only and sends no request.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 信息推送页
 */
public class PnSettingsActivity extends BaseActivity implements View.OnClickListener {
    private boolean previewFlag;
    private boolean strangerFlag;
    private boolean sweetFlag;
    private boolean feeFlag;
    /**
     * Unlike the other four flags, this one defaults to true when nothing has been stored.
     */
    private boolean gxhFlag;        // 个性化推荐设置

    private RelativeLayout backLayout;
    /**
     * This row drives previewFlag, which is sent as type 1 and stored under "setting_preview".
     */
    private MyItemLayout blackListItem;
    private MyItemLayout strangerItem;
    private MyItemLayout sweetItem;
    private MyItemLayout feeItem;
    private MyItemLayout gexinghuaItem;
    private MyItemLayout beginRemindItem;

    private TextView titleView;
    private PreferenceHelper prefs;

    // 给各Item绑定点击监听
    private void bindListeners() {
        backLayout.setOnClickListener(this);
        // The five switch rows react through setRightImgClick, while the reminder row uses the
        // ordinary click handled in onClick.
        blackListItem.setRightImgClick(v -> togglePreview(v));
        strangerItem.setRightImgClick(v -> toggleStranger(v));
        sweetItem.setRightImgClick(v -> toggleSweet(v));
        feeItem.setRightImgClick(v -> toggleFee(v));
        gexinghuaItem.setRightImgClick(v -> toggleGxh(v));
        beginRemindItem.setOnClickListener(this);
    }

    // 从PreferenceHelper中恢复状态
    private void loadSettings() {
        // Each flag is read under its own key, and all default to off except the
        // personalised-recommendation flag.
        previewFlag = (Boolean) prefs.get("setting_preview", false);
        strangerFlag = (Boolean) prefs.get("setting_stranger", false);
        sweetFlag = (Boolean) prefs.get("setting_sweet", false);
        feeFlag = (Boolean) prefs.get("setting_fee", false);
        gxhFlag = (Boolean) prefs.get("setting_gxh", true);

        updateItemImage(blackListItem, previewFlag);
        updateItemImage(strangerItem, strangerFlag);
        updateItemImage(sweetItem, sweetFlag);
        updateItemImage(feeItem, feeFlag);
        updateItemImage(gexinghuaItem, gxhFlag);
    }

    /**
     * The icon flips at once, before the server replies; the preference is saved only when the
     * reply has result 1, and any other reply flips the icon back.
     */
    private void togglePreview(View view) {
        previewFlag = !previewFlag;
        requestSetting(1, previewFlag);
        updateItemImage(blackListItem, previewFlag);
    }

    private void toggleStranger(View view) {
        strangerFlag = !strangerFlag;
        requestSetting(2, strangerFlag);
        updateItemImage(strangerItem, strangerFlag);
    }

    private void toggleSweet(View view) {
        sweetFlag = !sweetFlag;
        requestSetting(3, sweetFlag);
        updateItemImage(sweetItem, sweetFlag);
    }

    private void toggleFee(View view) {
        feeFlag = !feeFlag;
        requestSetting(4, feeFlag);
        updateItemImage(feeItem, feeFlag);
    }

    private void toggleGxh(View view) {
        gxhFlag = !gxhFlag;
        updateItemImage(gexinghuaItem, gxhFlag);
        // The new value is stored at once and is never rolled back, because no server call is made
        // for it.
        prefs.put("setting_gxh", gxhFlag);
    }

    // 根据选中状态更新 右侧图标
    private void updateItemImage(MyItemLayout item, boolean flag) {
        if (flag) {
            item.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            item.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView.setText("消息通知");
        blackListItem = (MyItemLayout) findViewById(R.id.chat_settings_black);
        strangerItem = (MyItemLayout) findViewById(R.id.settings_stranger);
        sweetItem = (MyItemLayout) findViewById(R.id.settings_sweet);
        feeItem = (MyItemLayout) findViewById(R.id.settings_fee);
        beginRemindItem = (MyItemLayout) findViewById(R.id.settings_beginremind);
        gexinghuaItem = (MyItemLayout) findViewById(R.id.settings_gexinghuatuij);

        if (DeviceInfo.getInstance().getSex() != 2) {
            strangerItem.setTextTitle("陌生蜜友");
        } else {
            strangerItem.setTextTitle("陌生蜜友");
        }
    }

    // 发送消息推送设置请求
    public void requestSetting(int type, boolean flag) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("type", type + "");
        if (flag) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/set"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // flag is the value captured at tap time, so the revert restores the value from
                // before the tap. For example, if previewFlag was false, the tap makes it true,
                // and a failure sets it back to false.
                revertSetting(type, flag);
                CommonUtil.showToast(PnSettingsActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse responseData) {

                if (responseData.getResult() == 1) {
                    if (type == 1) {
                        // The stored value is the field as it stands when the reply arrives, not
                        // the captured flag.
                        prefs.put("setting_preview", previewFlag);
                    } else if (type == 2) {
                        prefs.put("setting_stranger", strangerFlag);
                    } else if (type == 3) {
                        prefs.put("setting_sweet", sweetFlag);
                    } else if (type == 4) {
                        prefs.put("setting_fee", feeFlag);
                    }
                } else {
                    revertSetting(type, flag);
                }
            }
        });
    }

    /**
     * Types outside 1 to 4 fall through every branch and change nothing.
     */
    private void revertSetting(int type, boolean flag) {
        if (type == 1) {
            previewFlag = !flag;
            updateItemImage(blackListItem, previewFlag);
        } else if (type == 2) {
            strangerFlag = !flag;
            updateItemImage(strangerItem, strangerFlag);
        } else if (type == 3) {
            sweetFlag = !flag;
            updateItemImage(sweetItem, sweetFlag);
        } else if (type == 4) {
            feeFlag = !flag;
            updateItemImage(feeItem, feeFlag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_beginremind:
                startActivity(new Intent(this, BeginRemindActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pn_settings_layout);
        prefs = PreferenceHelper.getInstance(this, "file_settings");
        // initViews must come before bindListeners and loadSettings, since both use the rows it
        // finds.
        initViews();
        bindListeners();
        loadSettings();
    }
}
