/*
 * Shows the page named by the "hall_master_data" extra in a WebView inside a swipe-back layout.
 * Every link is loaded back into the same view by GET. onCreate reads the title, then initView
 * binds the views, and initWebView sets up the clients and loads the page, in that order. A page's
 * file-chooser request opens an image picker. The picked image returns through onActivityResult
 * with request code 2 and is handed to the stored callback. The same pageJump and pageTitle bridge
 * as the banner screen is exposed to scripts.
 */
package com.zenroro.club.sv.live.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.SwipeBackHelper;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

public class KeFuActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView titleView;
    private ProgressWebView webView;
    private String title;
    private String jsInterfaceName = "clientToHtml";

    public void initView() {
    	SwipeBackHelper.attach(findViewById(R.id.dragBackLayout));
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
    public void onClick(View v) {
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
    	// Kept local. pageJump reads the extra again later to compare origins.
    	String bannerurl = getIntent().getStringExtra("hall_master_data");

        backView.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // On API 19+ with a network, this cache mode is replaced by LOAD_NO_CACHE further down.
        if(NetworkUtils.isNetworkAvailable(KeFuActivity.this)){
  			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
  		}else{
  			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
  		} 
		
		webView.setWebChromeClientListener(new ProgressWebView.WebChromeClientListener() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				CommonUtil.showToast(getApplicationContext(), message);
				result.confirm();
				return true;
			}
		});
		
		webView.addJavascriptInterface(this, jsInterfaceName);
		// Alerts appear as a non-cancelable dialog, but the result is confirmed immediately, so
		// the script does not wait for the button.
		webView.setWebChromeClient(new WebChromeClient(){
	       
	        @Override  
	         public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result){  
	            AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext()).setTitle("xxx"+"提示").setMessage(message).setPositiveButton("确定", null);   
	            b2.setCancelable(false);  
	            b2.setIcon(R.drawable.ic_launcher);  
	            b2.create().show();  
	            result.confirm();  
	            return true;  
	            }  
	           // Returning true commits this activity to delivering a value to the callback, which
	           // happens in onActivityResult.
	           @Override
				public boolean onShowFileChooser(WebView webView,
						ValueCallback<Uri[]> filePathCallback,
						FileChooserParams fileChooserParams) {
	        	   KeFuActivity.this.openFileChooser(filePathCallback);
				return true;
			}        
	            
	    });
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgerssDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

        });
		
		if (Build.VERSION.SDK_INT >= 19 && NetworkUtils.isNetworkAvailable(this)) {    		
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
		}
		webView.loadUrl(bannerurl);
    }
    
	/**
	 * Each callback receives at most one result and is cleared afterwards. The single-Uri callback
	 * is served by request code 1 and the array callback by request code 2.
	 */
	public ValueCallback<Uri> filePathCallback;
	public ValueCallback<Uri[]> filePathCallbacks;
	
	/**
	 * A cancelled or empty result yields null for code 1 and an empty array for code 2. Either way
	 * the page's chooser still receives an answer. Clearing the field afterwards means a later
	 * result cannot reach a stale callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			if (filePathCallback == null) {
				return;
			}
			Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
			break;
		case 2:
			if (filePathCallbacks == null) {
				return;
			}
			Uri data = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
			if (data != null) {
				filePathCallbacks.onReceiveValue(new Uri[] { data });
			} else {
				filePathCallbacks.onReceiveValue(new Uri[] {});
			}
			filePathCallbacks = null;
			break;
		default:
			break;
		}

	}
	
	/**
	 * Stores the callback before launching. A chooser wraps a GET_CONTENT request limited to
	 * openable images. Request code 2 routes the answer to the array branch of onActivityResult.
	 */
	public void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
	    this.filePathCallbacks = filePathCallback;
	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	    i.addCategory(Intent.CATEGORY_OPENABLE);
	    i.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
		        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
	    startActivityForResult(chooserIntent, 2);

	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        title = getIntent().getStringExtra("title");

        initView();
        initWebView();
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back steps through history only when the current history index is above 0. Otherwise the
        // default handling applies, which can close the screen.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
        	if(webView.copyBackForwardList().getCurrentIndex() > 0){
        		webView.goBack(); 
                return true; 
        	}
        }
        return super.onKeyDown(keyCode, event); 
    }

	@JavascriptInterface
	public void pageJump(final String pagename,final String param){
		// Runs on the UI thread. The check uses the banner screen's sharesOrigin rule against the
		// start URL, so only pages from that origin can trigger jumps.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (BannerWebViewActivity.sharesOrigin(webView.getUrl(), getIntent().getStringExtra("hall_master_data"))) {
					BannerClickHelper.jumpToPage(new WeakReference<>(KeFuActivity.this), pagename,param);
				}
			}
		});
	}
	@JavascriptInterface
	public void pageTitle(final String text){
		// Empty text shows a fixed fallback and keeps the stored title. Other text becomes the new
		// title.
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
