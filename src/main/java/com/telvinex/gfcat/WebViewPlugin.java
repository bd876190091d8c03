package com.telvinex.gfcat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView over the activity's content, with JavaScript on and the WebViewPluginInterface bridge.
 */
public class WebViewPlugin {
	private WebView mWebView = null;

	public void Init(String name, Activity activity) {
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the WebView, not in the browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new WebViewPluginInterface(activity), name);
		activity.addContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void LoadURL(String url) {
		mWebView.loadUrl(url);
	}

	public void SetVisibility(boolean visibility) {
		mWebView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public WebView GetWebView() {
		return mWebView;
	}
}
