/*
 * Shows one user's works in a pull-to-refresh list that can also load more pages from the server.
 * onCreate reads the user id and name from the Intent, sets up the title bar and list, and
 * requests page 1. getWorksData sends the id and page number in a GET request. A first load
 * (loadType 1) clears works_list and builds a new adapter, while a paging load (loadType 2) passes
 * the same works_list to the parser and notifies the existing adapter. onRefresh and onLoadMore
 * wait two seconds on mHandler, then stop the list's indicators and make the request, sharing
 * page, works_list and base_adapter with the response callbacks.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.adapter.ProductionAdapter;
import com.elrodex.model.UserWorksMoble;
import com.elrodex.parse.User_Works_Parse;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品
 */
public class Production extends Activity  implements XListView.IXListViewListener {
	private XListView listView;
	private View include;
	private String id;
	private String user_name;
	private TextView title_lift_btn;
	private TextView mTitle;
	private TextView title_right_btn;
	private List<UserWorksMoble> works_list;
	private LinearLayout no_data;
	private int page;
	/**
	 * Null until the first loadType-1 response arrives; onLoadMore checks this to choose between a
	 * first load and a paging load.
	 */
	private BaseAdapter base_adapter;
	/**
	 * Created in onCreate, so the delayed refresh and load-more runnables run on the UI thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.production);
		// Page number sent as "paging". It starts at 1, onLoadMore advances it, and onRefresh
		// reloads from page 1.
		page = 1;
		mHandler = new Handler();
		id = getIntent().getStringExtra("id");// 用户id
		user_name = getIntent().getStringExtra("user_name");
		works_list = new ArrayList<UserWorksMoble>();
		initView();
		initListener();
		// Initial request with loadType 1, so the callback builds the adapter.
		getWorksData(id, page, 1);
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.my_production);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// 标头
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		mTitle = (TextView) include.findViewById(R.id.title);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		// Colour list applied to the title text a few lines below.
		ColorStateList csl = getBaseContext().getResources().getColorStateList(
				R.color.text_color1);
		mTitle.setText(user_name + "的作品");
		mTitle.setTextColor(csl);

		no_data = (LinearLayout) findViewById(R.id.no_data);
	}

	/**
	 * 监听事件
	 */
	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The exit animation is set before finish() so it replaces the default transition.
				overridePendingTransition(R.anim.right_begin_exit,
						R.anim.right_end_exit);
				finish();
			}
		});
	}

	/**
	 * 获取作品数据
	 * 
	 * @param userid
	 * @param paging_type
	 */
	private void getWorksData(String userid, int paging_type, final int loadType) {
		// loadType 1 replaces the shown list and adapter; loadType 2 parses into works_list and
		// refreshes the existing adapter, and on failure steps page back by one.
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout of 20000 ms, that is 20 seconds.
		client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// The page number is sent as a string, e.g. page 3 becomes "3".
		params.put("paging", paging_type + "");
		client.get(Connector.GET_USER_WORKS, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "作品 数量  = " + content);
						// A null body changes no views and leaves the list as it was.
						if (content != null) {
							if (loadType == 1) {
								// The literal "NULL" reply hides the list and shows the no-data
								// layout, but the body is still handed to the parser below.
								if (content.equals("NULL")) {
									listView.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
									no_data.setBackgroundResource(R.drawable.no_data);
								} else {
									listView.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
								}
								// Clearing first makes a refresh replace the old rows instead of
								// adding to them.
								works_list.clear();
								List<UserWorksMoble> parsed_list = User_Works_Parse
										.getUserWorksDataParse(content,
												works_list);
								ProductionAdapter production_adapter = new ProductionAdapter(
										getApplicationContext(), parsed_list);
								listView.setAdapter(production_adapter);
								base_adapter = production_adapter;
							} else {
								User_Works_Parse
										.getUserWorksDataParse(content,
												works_list);
								// base_adapter is non-null here, because loadType 2 is sent only
								// when onLoadMore finds an adapter already set.
								base_adapter.notifyDataSetChanged();
							}
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
						if (loadType == 2) {
							page--; // 加载失败的页下次重新请求
						}
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
					}
				});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Both pull actions wait 2000 ms before requesting.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// Reset to 1 with loadType 1, so the adapter is rebuilt from a cleared list.
				page = 1;
				getWorksData(id, page, 1);
			}

		}, 2000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// The page advances before the request and goes back if that request fails; while
				// no first page is shown, page 1 is loaded as the first load.
				page = base_adapter == null ? 1 : page + 1;
				getWorksData(id, page, base_adapter == null ? 1 : 2);
			}
		}, 2000);
	}

	private void onLoad() {
		// The header and footer indicators are stopped before the request starts, not when its
		// response arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");

	}
}
