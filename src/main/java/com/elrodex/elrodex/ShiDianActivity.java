/*
 * Shows a paged list of viewpoint entries in an XListView, posting a paging number to the SHIDIAN
 * endpoint. getHttpShiDian_header loads the current page (1 on first load and after a pull
 * refresh) and replaces both the list and the adapter. getHttpShiDian_footer appends later pages
 * to mList, and creates the adapter if none exists yet. onRefresh and onLoadMore adjust the shared
 * page field and run the request 2 s later on mHandler, so initViews must run first to create that
 * handler and the list view.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.ShiDianAdapter;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.ShiDianModel;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 视点页面
 */
public class ShiDianActivity extends Activity implements
		XListView.IXListViewListener {
	
	private BaseAdapter refresh_date;
	private XListView mListView;
	private TextView mTitle;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ShiDianAdapter mAdapter;
	private TextView title_left_btn;
	private TextView title_lift_btn;
	/**
	 * Replaced on every header load; the adapter built at that point reads this same list, so
	 * footer appends followed by notifyDataSetChanged show up.
	 */
	private ArrayList<ShiDianModel> mList;
	private String url;
	/**
	 * The first load asks for page 1. A pull refresh sets it back to 1 before reloading, and each
	 * load-more raises it before its request.
	 */
	private int page=1;
	/**
	 * Only read in onLoadMore; nothing shown here sets it to false, so every load-more raises
	 * page.
	 */
	private boolean isAutoLoad = true;
	private Handler mHandler;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shidian);
		Log.v("create", "shidianCreate");
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				 .cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)) // 是否图片加圆角
				.build(); // 创建配置过得DisplayImage
		Log.v("create", "..............");
		initViews();
		getHttpShiDian_header();
	}

	private void getHttpShiDian_header() {
		System.out.println("getHttpShiDian");
		final AsyncHttpClient httpClient=new AsyncHttpClient();
		httpClient.setTimeout(20000);
		//创建一个RequestParams对象，这个对象类似于一个map结构
		RequestParams params=new RequestParams();
		//设置参数
		//给指定参数设置值
		params.put("paging", page+"");
		//发起请求
		httpClient.post(Connector.SHIDIAN, params,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						Log.d("tag", "视点----onStart");
						Log.d("url", Connector.SHIDIAN);
						super.onStart();
					};

					public void onSuccess(String content) {
						Log.d("tag", "视点数据" + content);
						/** 初始化视点列表 **/
						mList=Jsonanalysis.parseShiDian(ShiDianActivity.this,content);
						mAdapter=new ShiDianAdapter(ShiDianActivity.this, mList, options, imageLoader);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						// The refresh spinner is stopped on both success and failure.
						mListView.stopRefresh();
						return;
						
					};

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable httpException) {
						mListView.stopRefresh();
						super.onFailure(statusCode, headers, responseBody, httpException);
						Log.d("tag", "onFailure---httpException=" + httpException.toString());
					};
				});
	}
	private void getHttpShiDian_footer() {
		System.out.println("getHttpShiDian");
		final AsyncHttpClient httpClient=new AsyncHttpClient();
		httpClient.setTimeout(20000);
		//创建一个RequestParams对象，这个对象类似于一个map结构
		RequestParams params=new RequestParams();
		//设置参数
		//给指定参数设置值
		params.put("paging", page+"");
		//发起请求
		httpClient.post(Connector.SHIDIAN, params,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						Log.d("tag", "视点----onStart");
						Log.d("url", Connector.SHIDIAN);
						super.onStart();
					};

					public void onSuccess(String content) {
						Log.d("tag", "视点数据" + content);
						/** 初始化视点列表 **/
						ArrayList<ShiDianModel> arrayList = Jsonanalysis.parseShiDian(ShiDianActivity.this,content);
						// A null or empty result is treated as the last page: the spinner stops
						// and a toast is shown.
						if(arrayList!=null&&arrayList.size()>0)
						{
							mList.addAll(arrayList);
							if(mAdapter!=null)
							{
								mAdapter.notifyDataSetChanged();	
							}else{
								mAdapter=new ShiDianAdapter(ShiDianActivity.this, mList, options, imageLoader);
								mListView.setAdapter(mAdapter);
							}
							// stopLoadMore runs in every branch, including failure, so the footer
							// never stays spinning.
							mListView.stopLoadMore();
						}else{
							mListView.stopLoadMore();
							Toast.makeText(ShiDianActivity.this, "最后一页", 2).show();
						}
						
					};

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable httpException) {
						super.onFailure(statusCode, headers, responseBody, httpException);
						mListView.stopLoadMore();
						Log.d("tag", "onFailure---httpException=" + httpException.toString());
					};
				});
	}
	
	private void initViews() {
		mHandler=new Handler();
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText("视点");
		title_lift_btn=(TextView)findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		
				mList = new ArrayList<ShiDianModel>();
				
				mListView=(XListView)findViewById(R.id.xlv_shidian);
				
				// Both pull refresh and load more are enabled, and their callbacks come to this
				// activity's onRefresh and onLoadMore.
				mListView.setPullRefreshEnable(true);
				mListView.setPullLoadEnable(true);
				/** 设置监听器 **/
				mListView.setXListViewListener(this);
				title_lift_btn.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						finish();
						
					}
				});
				
				
	}
	@Override
	public void onRefresh() {
		// Refresh restarts from page 1. The request goes out 2 s later.
		page=1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getHttpShiDian_header();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Example: from page 1, a load-more requests page 2, and a pull refresh sets page back to
		// 1.
		if (isAutoLoad) {
			page++;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getHttpShiDian_footer();
			}
		}, 2000);
		
	}
}
