/*
 * Loads the address from the "url" extra into a WebView with JavaScript enabled and shows each
 * title the page reports in the title bar; the back button just finishes the activity.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.elrodex.R;

/**
 * Shows the page of the "url" extra (a banner's link) in a WebView, with the page title on top.
 */
public class WebViewActivity extends Activity {

	private TextView web_view_title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		web_view_title = (TextView) findViewById(R.id.web_view_title);
		findViewById(R.id.web_view_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 在当前 WebView 内打开链接
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView that this handler has dealt with the link, so
				// it only follows the loadUrl call made here.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// This is called again for every page that reports a title, so the bar keeps up as
				// the user follows links.
				web_view_title.setText(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
