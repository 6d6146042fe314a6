/*
 * Shows one help entry in a WebView. The "id" string extra from the launching intent is appended
 * as a query parameter to Connector.HELP_DETAIL and loaded with JavaScript enabled. The left title
 * button closes the screen.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.elrodex.R;
import com.elrodex.tool.Connector;

public class HelpDetailActivity extends Activity {

	private TextView mTitle;
	private WebView webView;
	private TextView title_lift_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shidian_detail);
		title_lift_btn = (TextView) findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("帮助详情");
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		String q_id = getIntent().getStringExtra("id");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 在当前 WebView 内打开链接
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the clicked URL into the same view and returning true keeps every link
				// inside this WebView.
				view.loadUrl(url);
				return true;
			}

		});
		// A missing "id" extra leaves q_id null, and string concatenation then sends "?id=null".
		String url = Connector.HELP_DETAIL + "?id="
				+ q_id;
		webView.loadUrl(url);
	}
}
