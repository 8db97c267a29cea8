/*
 * Receives WeChat Pay results and shows the outcome as a toast. The WeChat API handle created in
 * onCreate decodes each incoming intent and calls onResp, which acts only on pay responses. A pay
 * result updates two global flags and then closes the activity.
 */
package com.zenroro.club.sv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.flags.GlobalFlags;
import com.zenroro.club.sv.room.state.RoomFlags;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private String payResultMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the application context and the two-argument factory, so the SDK's default
        // signature-check setting applies.
        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), AppConfig.getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other command types are ignored and leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                // 0 is success, -1 a general error and -2 a user cancel; only success enables
                // GlobalFlags and clears RoomFlags.defaultEnabled.
                case 0: {
                    payResultMessage = "支付成功";
                    GlobalFlags.enabled = true;
                    RoomFlags.defaultEnabled = false;
                    break;
                }
                case -1: {
                    payResultMessage = "出现异常,请重新尝试";
                    GlobalFlags.enabled = false;
                    break;
                }
                case -2: {
                    payResultMessage = "支付中断";
                    GlobalFlags.enabled = false;
                    break;
                }
            }
            // Any other error code leaves payResultMessage unchanged, so the toast repeats the
            // previous message or shows an empty one.
            CommonUtil.showToast(this, payResultMessage);
            this.finish();
        }
    }
}
