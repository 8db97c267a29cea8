/*
 * Shows a banner page in a WebView under a title bar, where both the title-bar back button and the
 * system back key step back through page history before closing. onCreate reads the title and the
 * "get" flag, then initView binds the views and initWebView configures the WebView and loads the
 * URL from the "hall_master_data" extra. That URL is loaded either by GET or by POST with the
 * login query string as the body. Later http and https links use the same method when they share
 * origin with that URL, and GET otherwise. Pages reach pageJump and pageTitle through the
 * JavaScript bridge.
 */
package com.zenroro.club.sv.live.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

import org.apache.http.util.EncodingUtils;

public class BannerWebViewActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView titleView;
    private ProgressWebView webView;
    private String title;
    /**
     * Read from the boolean "get" extra, which defaults to false. While false, the start page and
     * same-origin links are POSTed with the login parameters.
     */
    private boolean useGetMethod;
    
    /**
     * Pages call pageJump and pageTitle on the object registered under this name.
     */
    private String jsInterfaceName = "clientToHtml";

    /**
     * Must run after setContentView and before initWebView, which relies on backView and webView.
     * It also needs title to be set first, because an empty title shows the fixed fallback text.
     */
    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backView = (RelativeLayout) findViewById(R.id.top_back);
        webView = (ProgressWebView) findViewById(R.id.webviewabout);

        if (TextUtils.isEmpty(title)) {
            titleView.setText("\u8be6\u60c5");
        } else {
            titleView.setText(title);
        }
        backView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks from any view other than the back button are ignored.
        int resId = v.getId();
        if (resId != R.id.top_back) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    

    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
    	// The start URL. It is also the origin reference that sharesOrigin checks for link
    	// handling here and for pageJump.
    	final String bannerurl = getIntent().getStringExtra("hall_master_data");
        // Built once and reused as the POST body for the first load and for every same-origin link
        // in POST mode.
        final String verifyParams = LoginManager.getInstance().buildQueryParams();
        
        backView.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 24){    		
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);

		// This is an initial choice only. On API 19+ with a network, the block further down
		// replaces it with LOAD_NO_CACHE, so offline devices fall back to cached pages.
		if(NetworkUtils.isNetworkAvailable(this)){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} 
		
		// Script alerts become toasts and are confirmed at once, so the page script continues
		// without a dialog.
		webView.setWebChromeClientListener(new ProgressWebView.WebChromeClientListener() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				CommonUtil.showToastWithAppContext(message);
				result.confirm();
				return true;
			}
		});
		
		webView.addJavascriptInterface(this, jsInterfaceName);
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				String targeturl = "";
				if (Build.VERSION.SDK_INT >= 21){ 
					targeturl = request.getUrl().toString();
				}else{
					targeturl = request.toString();
				}
				// Returning false for other schemes lets the WebView handle them itself instead of
				// this method reloading them.
				if (!targeturl.startsWith("http:") && !targeturl.startsWith("https:")) {
					return false;
				}
				// POST mode re-sends the login parameters with every page of the banner's site
				if (useGetMethod || !sharesOrigin(targeturl, bannerurl)) {
					// For example, an https start page and a plain-http link to the same host fail
					// sharesOrigin. That link is fetched by GET without the parameters.
					webView.loadUrl(targeturl);
				}else{
					webView.postUrl(targeturl, EncodingUtils.getBytes(verifyParams,"UTF-8"));
				}
				// True tells the WebView not to load the URL itself, because a load has already
				// been issued above.
				return true;
			}        
  
        });
		
		if (Build.VERSION.SDK_INT >= 19) {    		
			if (NetworkUtils.isNetworkAvailable(this)) {
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
		}	
		webView.requestFocusFromTouch();
		
		// Download links are logged and handed to BannerClickHelper as a "download_file" jump
		// instead of being fetched here.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				LogUtil2.getInstance().info("url="+url);
				LogUtil2.getInstance().info("userAgent="+userAgent);
				LogUtil2.getInstance().info("contentDisposition="+contentDisposition);
				LogUtil2.getInstance().info("mimetype="+mimetype);
				LogUtil2.getInstance().info("contentLength="+contentLength);

				BannerClickHelper.jumpToPage(new WeakReference<>(BannerWebViewActivity.this), "download_file", url);
			}
		});
		
		if (useGetMethod) {
			webView.loadUrl(bannerurl);
		} else {
			webView.postUrl(bannerurl, EncodingUtils.getBytes(verifyParams,"UTF-8"));
		}
    }
    
    /**
     * Two URLs match when both are non-null, the base has a host, and the hosts are equal ignoring
     * case. An https base additionally requires an https target, while an http base accepts either
     * scheme. For example, base https with target http on the same host returns false, and base
     * http with target https returns true.
     */
    static boolean sharesOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String host = base.getHost();
        if (host == null || !host.equalsIgnoreCase(target.getHost())) {
            return false;
        }
        return !"https".equalsIgnoreCase(base.getScheme()) || "https".equalsIgnoreCase(target.getScheme());
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        title = getIntent().getStringExtra("title");
        useGetMethod = getIntent().getBooleanExtra("get", false);
        
        initView();
        initWebView();
    }

    @Override
    protected void onDestroy() {
    	// The WebView is destroyed after the activity's own teardown, so it is not used once the
    	// screen is gone.
    	super.onDestroy();
    	webView.destroy();
    }
    
	/**
	 * Bridge calls arrive off the UI thread, so the work is posted to the view. The origin check
	 * runs at that later moment against whatever page is then loaded.
	 */
	@JavascriptInterface
	public void pageJump(final String pagename,final String param){
		
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (sharesOrigin(webView.getUrl(), getIntent().getStringExtra("hall_master_data"))) {
					BannerClickHelper.jumpToPage(new WeakReference<>(BannerWebViewActivity.this), pagename,param);
				}
			}
		});
		
	}
	/**
	 * Empty text shows a fixed fallback and leaves the stored title unchanged. Other text replaces
	 * both the stored and the displayed title.
	 */
	@JavascriptInterface
	public void pageTitle(final String text){
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				if(TextUtils.isEmpty(text)){
					titleView.setText("晴天小站");
				}else{
					title = text;
					titleView.setText(title);
				}
			}
		});
	}
    
    
}
