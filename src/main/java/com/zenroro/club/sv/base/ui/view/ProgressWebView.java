/*
 * Adds a horizontal ProgressBar as a child of the WebView and installs its own WebChromeClient.
 * That client feeds page progress into the bar and forwards JavaScript alerts to an optional
 * listener.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top; JavaScript alerts go to the listener.
 */
public class ProgressWebView extends WebView {

    /**
     * Returning true means the listener handles the alert itself and must confirm or cancel the
     * JsResult.
     */
    public interface WebChromeClientListener {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    private final ProgressBar progressBar;
    private WebChromeClientListener chromeListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Three dp become pixels through the density (9px at density 3), and the last two
        // arguments place the bar at the top-left of the page.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * context.getResources().getDisplayMetrics().density), 0, 0));
        // A later setWebChromeClient call from outside replaces this client, and both the bar
        // updates and the alert forwarding stop.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (chromeListener != null) {
                    return chromeListener.onJsAlert(view, url, message, result);
                }
                // Without a listener the default WebChromeClient handling applies.
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void setWebChromeClientListener(WebChromeClientListener listener) {
        this.chromeListener = listener;
    }
}
