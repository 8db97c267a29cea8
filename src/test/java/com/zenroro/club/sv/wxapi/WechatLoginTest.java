/*
 * Plays the WeChat login on the login screen with no real WeChat present. Privacy consent is
 * written to preferences and reg_select_img is tapped before the WeChat button is used. With no
 * WeChat package the button shows a CommonDialog; after installWechat it starts an intent to the
 * WeChat package. deliver builds each reply with the SDK's own classes and sends it through the
 * SDK's channel, so the app's entry activity receives it as if WeChat sent it. A denied reply
 * shows a toast and finishes with no server call. An accepted code logs the stored user in to the
 * server and the IM client and opens the home screen.
 */
package com.zenroro.club.sv.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import server.AppServer;
import server.Store;

/**
 * LoginActivity's WeChat button. Without WeChat the code's download dialog shows; with a
 * WeChat (played here: its package in the package manager) the SDK sends the auth request, and the
 * auth response WeChat sends back (the SDK's own classes build it) reaches WXEntryActivity: a denied
 * one gets its message, an accepted one logs in through /passport/login_wechat and the IM login.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WechatLoginTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void wechatButtonAsksWechatAndItsAnswerLogsIn() throws Exception {
        AppHarness.startServer();
        // Consent is stored before LoginActivity is launched, so the screen starts with it already
        // given.
        AppHarness.writePreferences("user_xy", Collections.singletonMap("user_privacy", true));
        Activity login = AppHarness.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.reg_select_img).performClick();

        login.findViewById(R.id.login_wechat).performClick();
        Dialog noWechat = ShadowDialog.getLatestDialog();
        assertTrue(noWechat instanceof CommonDialog && noWechat.isShowing());
        assertTrue(AppHarness.describe(noWechat).contains("未安装微信"));
        noWechat.dismiss();

        installWechat();
        login.findViewById(R.id.login_wechat).performClick();
        Intent request = AppHarness.nextStarted();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // 1 is the SDK's command type for a SendAuth request.
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Activity entry = deliver(denied, "WXEntryActivity");
        assertEquals("发送被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // Null shows that the denied reply made no login call at all.
        assertNull(AppServer.store().lastRequest("/passport/login_wechat"));

        Store.User known = AppServer.store().user(100002);
        // Gives uid 100002 the openid the store derives from this code, so the accepted reply
        // below logs in this known user; the IM account is then checked against that uid.
        known.wxOpenid = Store.wechatOpenid("wx-code-1");
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wx-code-1";
        deliver(ok, "WXEntryActivity");
        Activity home = AppHarness.follow(5000);
        assertTrue(home instanceof HomeActivity);
        assertEquals("wx-code-1", AppServer.store().lastRequest("/passport/login_wechat").get("code"));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("" + known.uid, NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).getAccount());
    }

    /** WeChat, as the SDK finds it: its package, its signing certificate, the SDK level it serves and its pay entry. */
    public static void installWechat() throws Exception {
        // The SDK's own expected signature is read by reflection, so the fake package passes its
        // signature check without the value being written out here.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // The SDK reads these two metadata keys from WeChat's application info; the level is set
        // to the one the SDK itself reports.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.SDK_INT);
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Installed through the shadow package manager, so the SDK's package lookups find it from
        // then on.
        shadowOf(AppHarness.startApp().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer, sent as the SDK's channel sends it to <package>.wxapi.<entry>, then started as the system would. */
    static Activity deliver(BaseResp resp, String entry) throws Exception {
        Bundle bundle = new Bundle();
        // The reply writes its own fields into the bundle, next to the fixed token key.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppHarness.PACKAGE;
        args.targetClassName = AppHarness.PACKAGE + ".wxapi." + entry;
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // send starts an activity, which Robolectric only records; the next started intent is
        // therefore read back and launched by hand.
        MMessageActV2.send(AppHarness.startApp(), args);
        Intent intent = AppHarness.nextStarted();
        ActivityInfo info = AppHarness.startApp().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // If the manifest declares the entry as an alias, targetActivity names the real class to
        // create; otherwise the component's own name is used.
        Class<? extends Activity> type = Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
        return AppHarness.launch(type, intent);
    }
}
