/*
 * Shows a scrolling list of entries for the user id passed in the intent, fetched page by page
 * from Connector.FRIEND_RATTLE and displayed through AttentionAdapter in an XListView.
 * Pull-to-refresh, the no-data view and a "com.elrodex.elrodex.Transpond" broadcast each reload
 * page 1. Load-more raises state_i and requests the next page. Every response is parsed into the
 * shared rattle_list. A page-1 response builds and installs a fresh adapter. A later page only
 * notifies the adapter already installed, so rattle_list, state_i and Refresh_date are the state
 * the refresh, load-more and receiver paths share.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.AttentionAdapter;
import com.elrodex.model.MyRattleModle;
import com.elrodex.parse.FriendRattleParse;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

//好友的 关注 
public class AttentionRattle extends Activity implements
		XListView.IXListViewListener {

	private TextView mTitle;
	/**
	 * Title-bar buttons. The left one closes the screen, and the right one is hidden in initView.
	 */
	private TextView title_right_btn, title_lift_btn;
	/**
	 * Intent extras read in onCreate, and each is null when the caller did not put it. user_id
	 * picks whose entries are requested, and the rest go unchanged into AttentionAdapter. The
	 * request itself sends the logged-in id from preferences, not xk_login_user_id.
	 */
	private String user_name, user_id, xk_login_user_id, avater, vip,
			is_writer;

	/**
	 * Title-bar container. The back button and the title are looked up inside it, not in the whole
	 * layout.
	 */
	private View include;
	// 图片
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private XListView mListView;
	private LinearLayout no_data;
	private ProgressBar mine_progressBar;
	/**
	 * Created in initView and never replaced. It is cleared before page-1 reloads and handed to
	 * the parser with every response.
	 */
	private List<MyRattleModle> rattle_list = null;
	/**
	 * Page number of the last request. It starts at 1, is reset to 1 by pull-to-refresh and by the
	 * reload broadcast, and is raised before each load-more request.
	 */
	private int state_i;
	/**
	 * The adapter built from the first page-1 response. It stays null until such a response
	 * arrives, and later pages only call notifyDataSetChanged on it once it is there.
	 */
	private BaseAdapter Refresh_date;
	/**
	 * Created in initView. It delays refresh and load-more by 2000 ms and is also passed into each
	 * AttentionAdapter.
	 */
	private Handler mHandler;

	MyBroadcastReciver broadcastReciver;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_rattle);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Loading, empty-URI and failed images all show the same avatar drawable. Images are
		// cached in memory and on disc and drawn with corner radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_) // resource or drawable
				.showImageForEmptyUri(R.drawable.avatar_) // resource or drawable
				.showImageOnFail(R.drawable.avatar_) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build();
		user_name = getIntent().getStringExtra("user_name");
		user_id = getIntent().getStringExtra("user_id");
		xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");
		avater = getIntent().getStringExtra("avater");
		vip = getIntent().getStringExtra("vip");
		is_writer = getIntent().getStringExtra("is_writer");

		// Starts at 1 to match the first request sent at the end of onCreate, so the first
		// load-more asks for page 2.
		state_i = 1;

		/**broastcast*/
		broadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrodex.elrodex.Transpond");
		// The receiver registered here is unregistered in onDestroy. A
		// "com.elrodex.elrodex.Transpond" broadcast reloads page 1.
		registerReceiver(broadcastReciver, intentFilter);

		// initView must run first, because the listeners and the request use no_data,
		// title_lift_btn, rattle_list and mListView, which it assigns.
		initView();
		initListener();
		getMyRattleData(user_id, 1);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReciver);
	}
	private void initView() {
		Resources resource = getBaseContext().getResources();
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);

		mTitle = (TextView) include.findViewById(R.id.title);
		// 设置颜色
		ColorStateList title = resource
				.getColorStateList(R.color.text_color1);
		mTitle.setText("叨叨");
		mTitle.setTextColor(title);

		mListView = (XListView) findViewById(R.id.more_rattle_list);
		no_data = (LinearLayout) findViewById(R.id.no_data);
		mine_progressBar = (ProgressBar) this
				.findViewById(R.id.mine_progressBar);

		// Must exist before any response arrives, since both success branches use it.
		rattle_list = new ArrayList<MyRattleModle>();
		// Turns on the load-more footer, whose callbacks, like refresh, come to this activity
		// through setXListViewListener.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
	}

	private void initListener() {
		no_data.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty-state view shows the progress bar and asks again for page 1.
				mine_progressBar.setVisibility(View.VISIBLE);
				getMyRattleData(user_id, 1);
			}
		}));
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 响应按键
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) plays the exit animation and finishes.
		// Returning false in every case reports the key as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			overridePendingTransition(R.anim.right_begin_exit,
					R.anim.right_end_exit);
			finish();
		}
		return false;
	}

	// 我的好友叨叨
	private void getMyRattleData(String userid, final int page) {
		// The logged-in id comes from the "user_info" preferences. When it is absent or empty it
		// is sent as "0".
		String xk_user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(
				"user_id", "");
		if (xk_user_id.equals("")) {
			xk_user_id = "0";
		}
		/***************************************************************************************/
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 20000 ms, that is a 20-second timeout.
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// Page number as text, e.g. page 3 is sent as "paging=3".
		params.put("paging", page + "");
		params.put("xk_login_user_id", xk_user_id);
		
		httpClient.get(Connector.FRIEND_RATTLE,params, new AsyncHttpResponseHandler() {
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}
					@SuppressWarnings("deprecation")
					public void onSuccess(String json) {
						Log.d("C2", "别人的叨叨数据"  +  json);
						if("NULL".equals(json)){
							
						}
						// A null body leaves the list and adapter untouched.
						if (json != null) {
							// Page 1 clears the list, parses into it and installs a new adapter.
							// It works the same whether the call came from onCreate, refresh, the
							// no-data view or the receiver.
							if (page == 1) {
								rattle_list.clear();
								List<MyRattleModle> myatten_list = FriendRattleParse
										.getFriendRattleParse(json, rattle_list);
								AttentionAdapter attAdapter = new AttentionAdapter(
										AttentionRattle.this, myatten_list,
										xk_login_user_id, user_name, avater,
										vip, is_writer,"",mHandler);
								mListView.setAdapter(attAdapter);
								Refresh_date = attAdapter;
							} else {
								// A later page arriving before any page-1 response only fills
								// rattle_list. There is no adapter yet to notify.
								FriendRattleParse
										.getFriendRattleParse(json, rattle_list);
								if (Refresh_date != null) {
									Refresh_date.notifyDataSetChanged();
								}
							}
						}
					};
					public void onFailure(java.lang.Throwable error) {
						Log.d("C2", "attention error = " +  error);
						super.onFailure(error);
					};
					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
					};
				});
		/***************************************************************************************/
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// After 2 s it clears the list, resets the page to 1 and requests page 1. It then calls
		// onLoad right away, so the header stops before the asynchronous response comes back.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				rattle_list.clear();
				state_i = 1;
				getMyRattleData(user_id, 1);
				onLoad();
			}
		}, 2000);
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// After 2 s, e.g. state_i 1 becomes 2 and page 2 is requested. The notify here runs on the
		// current contents, and the new page appears when the response's own notify runs.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				state_i = state_i + 1;
				getMyRattleData(user_id, state_i);
				if (Refresh_date != null) {
					Refresh_date.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Shared by refresh and load-more. It stops both the header and footer indicators whichever
	 * one started, and labels the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	/**广播的接收器*/
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action added to the IntentFilter in onCreate triggers a reload from page 1,
			// after which load-more goes on from page 2.
			if (intent.getAction().equals("com.elrodex.elrodex.Transpond")) {
				rattle_list.clear();
				state_i = 1;
				getMyRattleData(user_id, 1);
			}
		}
	}
}
