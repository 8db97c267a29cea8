/*
 * Shows a web page from the /h5/guide/whatbean path inside a WebView, with JavaScript on and links
 * opened in the same view. onCreate builds the URL and looks up the views, then checks the network
 * type. Only when a network is present does loadWebPage configure and load the WebView. Both the
 * system back key and the top back view step back through the WebView's history before closing the
 * screen.
 */
package com.zenroro.club.sv.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * 规则
 */
public class RuleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Full page address built in onCreate before loadWebPage reads it; the load is skipped when it
     * is empty.
     */
    private String url;

    private RelativeLayout backLayout;
    private TextView titleView;
    private WebView webView;

    /**
     * This method also attaches the top back listener; onCreate attaches it too when there is no
     * network.
     */
    private void loadWebPage() {
        backLayout.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);

        titleView.setText(getString(R.string.my_study));
        webView = (WebView) findViewById(R.id.webviewabout);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first; the screen closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        url = ServerConfig.getUrl("/h5/guide/whatbean");
        initView();
        int type = NetworkUtils.getNetworkType(this);
        // A type of -1 is treated as no network. Returning here skips loadWebPage, so the page is
        // not set up; only the top back listener is attached.
        if (type == -1) {
            backLayout.setOnClickListener(this);
            CommonUtil.showToast(getApplicationContext(), "网络不稳定");
            return;
        }
        loadWebPage();
    }
}
