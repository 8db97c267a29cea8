package com.zenroro.club.sv.util;

import android.content.Context;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.wealove.chat.R;

/**
 * The look of the carrier's one-key login page.
 */
public class NimUiConfigs {
    public static UnifyUiConfig buildConfig(Context context) {
        return new UnifyUiConfig.Builder()
                .setNavigationTitle(context.getString(R.string.app_name))
                .setLoginBtnText("本机号码一键登录")
                .setPrivacyText("登录即同意用户协议和隐私政策")
                .build();
    }
}
