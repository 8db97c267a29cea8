/*
 * Loads the server's help page into a ProgressWebView by POSTing the login query parameters, and
 * repeats that POST for links that stay on the same origin. initWebView turns on JavaScript, picks
 * a cache mode from the network state, shows JavaScript alerts as toasts and closes the progress
 * dialog when a page finishes. The back key and the top back button both step back through web
 * history before closing the screen. A customer-service button is shown on top of the page.
 */
package com.zenroro.club.sv.settings.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import org.apache.http.util.EncodingUtils;

/**
 * WebView页，用以展示帮助页面
 */
public class NewUserGuideActivity extends BaseActivity implements View.OnClickListener {

	private ProgressWebView webView;
	private TextView titleView;
	private RelativeLayout backLayout;
	/**
	 * Set in onCreate before initView and initWebView run; it serves both as the first address
	 * loaded and as the origin that isSameOrigin compares against.
	 */
	private String url;
	private ImageView customerButton;
	private View unreadView;

	private void initWebView() {
		backLayout.setOnClickListener(this);
		// Built once and reused for the first load and for every intercepted same-origin link.
		final String postData = LoginManager.getInstance().buildQueryParams();
		webView.getSettings().setJavaScriptEnabled(true);
		if (NetworkUtils.isNetworkAvailable(this)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.setWebChromeClientListener(new ProgressWebView.WebChromeClientListener() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				CommonUtil.showToast(getApplicationContext(), message);
				result.confirm();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgerssDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String requestUrl) {
				// Links to another origin return false, so the WebView loads them itself as a
				// plain GET without the login data.
				if (!isSameOrigin(requestUrl)) {
					return false;
				}
				// Returning true cancels the page's own GET; the POST with the login data is
				// posted to run after this callback returns.
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.postUrl(requestUrl, EncodingUtils.getBytes(postData, "UTF-8"));
					}
				});
				return true;
			}
		});
		// On API 19 and up with a network this replaces the cache mode chosen above.
		if (Build.VERSION.SDK_INT >= 19 && NetworkUtils.isNetworkAvailable(this)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
	}

	private boolean isSameOrigin(String target) {
		if (url == null || target == null) {
			return false;
		}
		Uri base = Uri.parse(url);
		Uri dest = Uri.parse(target);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(dest.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(dest.getHost())
				&& base.getPort() == dest.getPort();
	}

	public void initView() {
		titleView = (TextView) findViewById(R.id.top_title);
		backLayout = (RelativeLayout) findViewById(R.id.top_back);
		customerButton = (ImageView)findViewById(R.id.customer_btn);
		unreadView = findViewById(R.id.customer_unread);
		customerButton.setOnClickListener(this);

		titleView.setText(getString(R.string.my_guide));
		webView = (ProgressWebView) findViewById(R.id.webviewabout);
	}

	@Override
	public void onBackPressed() {
		// Steps back through web history first, so the screen closes only once the first page is
		// showing.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_btn:
			LoginManager.getInstance().openCustomerService(this);
			break;
		case R.id.top_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_webview_layout);
		url = ServerConfig.getUrl("/h5/help");
		initView();
		initWebView();
		// The customer-service button is made visible only after the web view has been set up.
		customerButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
