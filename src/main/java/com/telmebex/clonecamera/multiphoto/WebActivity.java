package com.telmebex.clonecamera.multiphoto;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the more-apps page, whose address is the more_apps_url string. Links open in the same web
 * view.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.more_apps_url));
		setContentView(webView);
	}
}
