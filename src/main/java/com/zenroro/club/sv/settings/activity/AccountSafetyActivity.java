/*
 * Shows the account-security screen: the account row is filled from the phone-binding flag and
 * account name cached in DeviceInfo, and taps open either a phone-binding screen or a logout
 * screen. The bound field, set in initView, decides whether a tap on the account row starts
 * BindPhoneActivity with request code 100. A RESULT_OK return for that code calls loadAccountInfo,
 * which posts to /account/userinfo and, if the reply carries a non-empty appuser, writes bindphone
 * and appuser back into DeviceInfo and updates the row. onCreate runs initView before any click or
 * result can arrive, because those handlers use accountItem.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {
    private MyItemLayout accountItem;
    /**
     * Tracks whether a phone is bound. It starts from DeviceInfo's bindphone and becomes true
     * after a successful refresh. While it is true, tapping the account row does nothing.
     */
    private boolean bound;

    private void initView() {
        TextView tv = (TextView)findViewById(R.id.top_title);
        RelativeLayout back = (RelativeLayout)findViewById(R.id.top_back);
        back.setOnClickListener(this);
        tv.setText("账号安全");
        accountItem = (MyItemLayout)findViewById(R.id.activity_account);
        // Only a bindphone value of exactly 1 counts as bound; every other value takes the unbound
        // branch.
        if(DeviceInfo.getInstance().getBindphone() == 1){
            bound = true;
            if(!TextUtils.isEmpty(DeviceInfo.getInstance().getAppuser())){
                accountItem.setRightTips(View.INVISIBLE, DeviceInfo.getInstance().getAppuser());
            }else{
                accountItem.setRightTips(View.VISIBLE, DeviceInfo.getInstance().getAppuser());
            }
        }else{
            bound = false;
            accountItem.setRightTips(2, "未绑定");
        }
        accountItem.setOnClickListener(this);
        findViewById(R.id.activity_account_logout).setOnClickListener(this);
    }

    /**
     * Sends only the login params. Anything changes only when the result is 1, data is non-null
     * and appuser is non-empty. A reply with an empty appuser leaves bound false and the row as it
     * was, and a failure is ignored.
     */
    public void loadAccountInfo(){
        HashMap<String,String> param = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/account/userinfo"), new RequestParams(param), new JsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse hsr) {
                if(hsr.getResult() == 1){
                    ToUserRoomInfoResponse toUserRoomInfoResponse = (ToUserRoomInfoResponse) hsr;
                    if(toUserRoomInfoResponse.getData() != null){
                        if(!TextUtils.isEmpty(toUserRoomInfoResponse.getData().getAppuser())){
                            // DeviceInfo is updated first so that the row below reads the freshly
                            // stored name.
                            DeviceInfo.getInstance().setBindphone(toUserRoomInfoResponse.getData().getBindphone());
                            DeviceInfo.getInstance().setAppuser(toUserRoomInfoResponse.getData().getAppuser());
                            bound = true;
                            accountItem.setRightTips(View.INVISIBLE, DeviceInfo.getInstance().getAppuser());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 100 matches the request code passed in onClick. A cancelled binding (result code other
        // than RESULT_OK) triggers no refresh.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadAccountInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        case R.id.activity_account:
            // When already bound, the click leaves the switch with no action.
            if(!bound){
                Intent bindIntent = new Intent(AccountSafetyActivity.this, BindPhoneActivity.class);
                startActivityForResult(bindIntent,100);
            }
            break;
        case R.id.activity_account_logout:
            Intent intent = new Intent(this, LogoutActivity.class);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);
        initView();
    }
}
