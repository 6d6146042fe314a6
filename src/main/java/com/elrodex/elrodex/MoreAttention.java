/*
 * Paged list of fans (type "1") or followed users (any other type) of the user in the "id" extra,
 * seen by the logged-in user whose id comes from the "user_info" preferences. getAttentionData
 * posts to Connector.GET_ATTENTION_DATA. Page 1 clears attenton_list, parses into it and builds a
 * new Attention_And_Fans_Adapter; later pages parse into the same list and only notify the
 * existing adapter. The XListView refresh and load-more callbacks post delayed requests that reset
 * or advance the page counter i, and every request ends by stopping the list's indicators.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.Attention_And_Fans_Adapter;
import com.elrodex.model.AttentionDataModel;
import com.elrodex.parse.AttentionParse;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MoreAttention extends Activity implements
		XListView.IXListViewListener {
	private String id, type;
	private TextView mTitle;
	private TextView title_lift_btn,title_right_btn;
	private LinearLayout no_data;
	List<AttentionDataModel> attenton_list = null;
	private View include;
	private XListView more_attention_list;
	private BaseAdapter baseAdapter;
	private Handler mHandler;
	SharedPreferences userInfo;
	/**
	 * Stays an empty string when no "user_id" is stored, and that empty value is still sent as
	 * xk_login_user_id.
	 */
	private String xk_login_user_id = "";
	private String user_state;
	DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_attention);
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		user_state = getIntent().getStringExtra("user_state");

		attenton_list = new ArrayList<AttentionDataModel>();
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised here, before options and the adapter that receives
		// it are used.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.avatar_)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.avatar_)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.avatar_) // 设置下载的图片是否缓存在内存中
			.cacheInMemory(false).cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
			.build();
		initView();
		initListener();
		getAttentionData(id, type, 1);
		
	}

	private void initView() {
		mHandler = new Handler();
		Resources resource = getBaseContext().getResources();
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		// type must be non-null here. "1" selects the fans title; any other value selects the
		// follows title.
		if (type.equals("1")) {
			mTitle.setText("粉丝");
		} else {
			mTitle.setText("关注");
		}
		mTitle.setTextColor(title);

		more_attention_list = (XListView) findViewById(R.id.more_attention_list);
		no_data = (LinearLayout) findViewById(R.id.no_data);
		// Turns on the load-more footer. Because this activity is the listener, pulls call back
		// into onRefresh and onLoadMore.
		more_attention_list.setPullLoadEnable(true);
		more_attention_list.setXListViewListener(this);
		
	}
	 
	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) finishes the activity with the slide-out
		// animation. Returning false leaves every key unconsumed by this method.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			overridePendingTransition(R.anim.right_begin_exit,
					R.anim.right_end_exit);
			finish();
		}
		return false;
	}

	// 访问网络线程
	private void getAttentionData(final String userid, final String type,
			final int pagine) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 设置超时时间
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("userid", userid); // userid 对方ID
		params.put("xk_login_user_id", xk_login_user_id); // xk_login_user_id
															// 自己ID
		params.put("type", type);
		params.put("paging", pagine + ""); // 分页从1开始以后根据需求递增
		httpClient.post(
				 Connector.GET_ATTENTION_DATA,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String content) {
						Log.d("tag", "关注 或 粉丝 数据  = " + content);
						if (content != null) {
							if (pagine == 1) {
								// Clearing first makes a refresh replace the old rows instead of
								// appending page 1 again behind them.
								attenton_list.clear();
								// The parser writes into attenton_list, and the list it returns is
								// the one the new adapter is built on.
								List<AttentionDataModel> atten_list = AttentionParse
										.getAttentiondataParse(content,
												attenton_list);
								// A body of exactly "NULL" means there are no entries, so the
								// no-data panel replaces the list. The adapter is still rebuilt in
								// both cases.
								if (content.equals("NULL")) {
									more_attention_list.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
									no_data.setBackgroundResource(R.drawable.no_data);
								} else {
									more_attention_list
											.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
								}
								  
								Attention_And_Fans_Adapter af = new Attention_And_Fans_Adapter(
										MoreAttention.this, atten_list, userid,
										type, xk_login_user_id, user_state,options,imageLoader);
								more_attention_list.setAdapter(af);
								baseAdapter = af;
							} else {
								// Later pages are parsed into attenton_list without building a new
								// adapter. baseAdapter stays null until a page-1 response has set
								// it.
								AttentionParse.getAttentiondataParse(content,
										attenton_list);

								if (baseAdapter != null) {
									baseAdapter.notifyDataSetChanged();
								}
							}
						}

					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable error) {
						Log.d("tag", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("tag", "粉丝列表-------onFinish");
						onLoad();
					}
				});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This broadcast carries no extras and is sent on every destroy, whatever the outcome of
		// the loads.
		Intent intent = new Intent();
		intent.setAction("com.elrodex.elrodex.MoreAttention");
		sendBroadcast(intent);
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, resets i to 1 and asks for page 1, whose response clears the list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				i = 1;
				getAttentionData(id, type, 1);
			}
		}, 2000);
	}

	// 当前已加载的页码
	private int i = 1;
	@Override
	public void onLoadMore() {
		// i is incremented before each request, so after page 1 the first load-more asks for page
		// 2 and the next for page 3. i is never reduced when a request fails or returns nothing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				i++;
				getAttentionData(id, type, i);
			}
		}, 2000);
	}

	private void onLoad() {
		more_attention_list.stopRefresh();
		more_attention_list.stopLoadMore();
		// An empty string leaves the refresh-time label blank.
		more_attention_list.setRefreshTime("");
	}
}
