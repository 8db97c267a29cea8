/*
 * Sends a link card to WeChat or to QQ. share first checks that the bean has a target url. Then,
 * by share type, it either builds a WeChat SDK webpage message or a plain-text ACTION_SEND intent
 * aimed at one app package. Every refusal goes through fail, which shows a toast and tells the
 * optional ShareCallback. Nothing is reported on success.
 */
package com.zenroro.club.sv.manager.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.util.CommonUtil;

/**
 * Shares a link card to WeChat (chat or moments, through the WeChat SDK) or to QQ / QQ zone (the
 * QQ apps' share screen). When the target app is missing or refuses, the callback hears onFail.
 * The share types are those of the room's share panel (SharePopup).
 */
public class ShareDialog {

    /**
     * Share type codes for share(); any other value fails with the generic toast.
     */
    public static final int SHARE_WECHAT = 0;
    public static final int SHARE_WECHAT_MOMENTS = 1;
    public static final int SHARE_QQ = 2;
    public static final int SHARE_QZONE = 3;

    public interface ShareCallback {
        void onFail();
    }

    private final Activity activity;
    private ShareCallback shareCallback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setShareCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }

    public void share(ShareBean bean, int shareType) {
        // A null bean or an empty url fails before any target app is checked.
        if (bean == null || TextUtils.isEmpty(bean.getTargetUrl())) {
            fail("分享失败");
            return;
        }
        if (shareType == SHARE_WECHAT || shareType == SHARE_WECHAT_MOMENTS) {
            shareToWechat(bean, shareType == SHARE_WECHAT_MOMENTS);
        } else if (shareType == SHARE_QQ) {
            shareToApp(bean, "com.tencent.mobileqq", "未安装QQ");
        } else if (shareType == SHARE_QZONE) {
            shareToApp(bean, "com.qzone", "未安装QQ空间");
        } else {
            fail("分享失败");
        }
    }

    private void shareToWechat(ShareBean bean, boolean moments) {
        // A new API object is made on each share, from the application context rather than the
        // activity.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), AppConfig.getWxAppId());
        if (!api.isWXAppInstalled()) {
            fail("未安装微信");
            return;
        }
        // The app is registered only after WeChat is known to be installed.
        api.registerApp(AppConfig.getWxAppId());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = bean.getTargetUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = bean.getShareTitle();
        message.description = bean.getShareContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" plus the current time in ms, so "webpage" with 12345
        // gives "webpage12345"; each request gets its own id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // The moments type maps to the timeline scene; the plain WeChat type goes to a chat.
        req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A false result from sendReq is reported through fail.
        if (!api.sendReq(req)) {
            fail("分享失败");
        }
    }

    private void shareToApp(ShareBean bean, String appPackage, String missingTip) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.getShareTitle());
        // Content and url are joined by one space. Content "Hi" with url U gives "Hi U", and with
        // no content the text is just the url.
        String text = TextUtils.isEmpty(bean.getShareContent()) ? "" : bean.getShareContent() + " ";
        intent.putExtra(Intent.EXTRA_TEXT, text + bean.getTargetUrl());
        intent.setPackage(appPackage);
        // If no activity in appPackage takes this text intent, the app is treated as missing and
        // the app-specific tip is shown.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(missingTip);
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * The toast comes first; the callback runs only if one was set.
     */
    private void fail(String tip) {
        CommonUtil.showToast(activity, tip);
        if (shareCallback != null) {
            shareCallback.onFail();
        }
    }
}
