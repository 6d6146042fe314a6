/*
 * Shows one viewpoint's detail page in a WebView and lets the user share it. onCreate reads the
 * id, title and summary extras from the launching Intent, loads a detail URL built from the id and
 * keeps a separate share URL built from the same id. The header's left button closes the screen
 * and the right button opens the share dialog, which uses the title, summary and share URL
 * captured in onCreate.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.elrodex.R;
import com.elrodex.tool.Connector;

public class ShiDianDetailActivity extends Activity implements View.OnClickListener{
	private TextView title_lift_btn;
	private TextView title_right_share_btn;
	private TextView mTitle;
	private String id,title,pic_one,summary;
	private WebView webView;
	private String url,share_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shidian_detail);
		title_lift_btn=(TextView)findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_share_btn=(TextView)findViewById(R.id.title_right_share_btn);
		title_right_share_btn.setVisibility(View.VISIBLE);
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText("视点详情");
		title_lift_btn.setOnClickListener(this);
		title_right_share_btn.setOnClickListener(this);
		webView=(WebView)findViewById(R.id.webview);
		id=getIntent().getStringExtra("id");
		title=getIntent().getStringExtra("title");
		pic_one=getIntent().getStringExtra("pic_one");
		summary=getIntent().getStringExtra("summary");
		webView.getSettings().setJavaScriptEnabled(true);
		// Each link the page follows is loaded back into this same WebView, so browsing stays
		// inside the activity.
		webView.setWebViewClient(new WebViewClient(){ 
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
	               view.loadUrl(url);   //使用当前WebView处理跳转    
	              return true;    //true表示此事件在此处被处理，不需要再广播     
	           }
	           
	        }); 
		// The id is appended as is; if the "id" extra is absent, getStringExtra returns null and
		// the query becomes "?id=null".
		url=Connector.SHIDIAN_DETAIL+"?id="+id;
		webView.loadUrl(url);
		// The shared link differs from the loaded page and fills the title link, text, URL and
		// site URL in showShare.
		share_url=Connector.SHIDIAN_SHARE_DETAIL+"?id="+id;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lift_btn:
			finish();
			break;
		case R.id.title_right_share_btn:
			// Not silent and no platform, so the share UI opens with no platform preselected.
			showShare(false, null);
			break;
		}
	}
	private void showShare(boolean silent, String platform) { 
		OnekeyShare oks = new OnekeyShare();  
		oks.setTitle(title);
		oks.setTitleUrl(share_url);
		// The summary is the list row's subtitle, which ShiDianAdapter passes.
		oks.setText(summary+"【分享自醒客】\n"+share_url);	 
		String url_shareImage = "http://www.shareimg.example/static/shidian/logoz.jpg";
		oks.setImageUrl(url_shareImage);  
		oks.setUrl(share_url);
		oks.setSite("醒客");
		oks.setSiteUrl(share_url);
		oks.setSilent(silent);   
		// The only call here passes null, so this branch is skipped.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}
}
