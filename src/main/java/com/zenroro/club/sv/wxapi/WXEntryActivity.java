/*
 * Receives WeChat's callbacks for share and login requests and routes each response to the share
 * or login manager. onCreate and onNewIntent pass the incoming intent to the WeChat API, which
 * calls onReq or onResp. Each non-success branch clears the share status and scene and shows a
 * toast; the activity finishes after handling.
 */
package com.zenroro.club.sv.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.manager.share.ShareManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's app-signature check for this handle.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId(), false);
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest callback before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        this.finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        this.finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A success result is routed by command type; cancel, denial and any other error all reset
        // the share state so a later share starts clean.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Type 2 is a message-send (share) response and type 1 is an auth (login)
                // response; success of any other type shows nothing and leaves this activity open.
                if (baseResp.getType() == 2) {
                    CommonUtil.showToast(this, "分享成功");
                    ShareManager.onShareSuccess();
                    this.finish();
                } else if (baseResp.getType() == 1) {
                    // The activity finishes before the auth result reaches LoginManager, so any
                    // screen that opens next is not stacked on this one.
                    this.finish();
                    LoginManager.getInstance().onWechatAuthResult(baseResp);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ShareManager.setShareStatus(ShareManager.ShareStatus.None);
                ShareManager.setShareScene(ShareManager.ShareScene.None);
                CommonUtil.showToast(this,
                        "发送取消");
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ShareManager.setShareStatus(ShareManager.ShareStatus.None);
                ShareManager.setShareScene(ShareManager.ShareScene.None);
                CommonUtil.showToast(this,
                        "发送被拒绝");
                this.finish();
                break;
            default:
                ShareManager.setShareStatus(ShareManager.ShareStatus.None);
                ShareManager.setShareScene(ShareManager.ShareScene.None);
                CommonUtil.showToast(this,
                        "发送返回");
                this.finish();
                break;
        }
    }
}
