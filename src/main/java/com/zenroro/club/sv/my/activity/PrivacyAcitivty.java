package com.zenroro.club.sv.my.activity;

import android.os.Bundle;

import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;

/**
 * The privacy policy (settings' privacy row): the web page screen on the policy's address.
 */
public class PrivacyAcitivty extends BannerWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("hall_master_data", ServerConfig.getPrivacyUrl());
        getIntent().putExtra("title", "用户隐私政策");
        super.onCreate(savedInstanceState);
    }
}
