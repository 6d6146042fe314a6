/*
 * Loads pages from Connector.MINE_RATTLE, sending user_id as xk_login_user_id. Mode 1 builds a new
 * AttentionAdapter; mode 2 only notifies it. state_i holds the last page requested. last_num and
 * flag detect an append that adds nothing, and flag then changes how message 1 on mHandler is
 * handled; the adapter is given mHandler. The receiver is registered in onCreate and unregistered
 * in onDestroy.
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
import android.os.Message;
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
import com.elrodex.parse.Mine_MyRattleParse;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of 叨叨 posts for user_id. Page 1 reloads whenever a "com.elrodex.elrodex.Transpond"
 * broadcast arrives.
 */
public class MoreRattle extends Activity implements XListView.IXListViewListener{

	/**
	 * The current adapter, set only by a mode-1 response and null until the first such response
	 * arrives.
	 */
	private BaseAdapter Refresh_date;
	
	private View include;
	private TextView mTitle;
	private TextView title_lift_btn,title_right_btn;
	private XListView mListView;
	
	private List<MyRattleModle> rattle_list = null;
	private Handler mHandler;
	private String user_id,user_name,avater,vip,is_writer;
	private LinearLayout no_data;
	private ProgressBar mine_progressBar;
	/**
	 * Last page requested. A mode-1 response sets it back to 1.
	 */
	private	int state_i = 1;
	/**
	 * List size seen after the previous append. An append that leaves the size unchanged sets
	 * flag.
	 */
	private int last_num = 0;
	/**
	 * Becomes true once an append has added nothing new; onRefresh clears it.
	 */
	private boolean flag =false;
	MyBroadcastReciver broadcastReciver;
	DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_rattle);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.avatar_)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.avatar_)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.avatar_) // 设置下载的图片是否缓存在内存中
			.cacheInMemory(true).cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
			.build();
		
		
		user_name = getIntent().getStringExtra("user_name");
		user_id = getIntent().getStringExtra("user_id");
		avater = getIntent().getStringExtra("avater");
		vip = getIntent().getStringExtra("vip");
		is_writer = getIntent().getStringExtra("is_writer");
		state_i =1;
		broadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrodex.elrodex.Transpond");
		// Registered here and unregistered in onDestroy, so reloads happen only while this
		// activity exists.
		registerReceiver(broadcastReciver, intentFilter);
		initView();
		initListener();
		getMyRattleData(state_i,1);
	}

	
	@Override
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
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setText("叨叨");
		mTitle.setTextColor(title);
		
		mListView = (XListView) findViewById(R.id.more_rattle_list);
		no_data = (LinearLayout) findViewById(R.id.no_data);
		mine_progressBar = (ProgressBar) findViewById(R.id.mine_progressBar);
		rattle_list = new ArrayList<MyRattleModle>();
		
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		// Created without a looper on the main thread, so its messages and posted runnables all
		// run on the UI thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				// While flag is false, message 1 loads the next page after 2 s. Once an append has
				// returned nothing new, message 1 only completes the footer's automatic refresh.
				if (flag == false) {		
					if (msg.what == 1) {		
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									state_i++;
									// 添加数据
									getMyRattleData(state_i,2);
									// The request is asynchronous, so this only redraws the
									// existing rows; the new ones appear when onSuccess notifies
									// again.
									Refresh_date.notifyDataSetChanged();					
									onLoad();	
								}
								
							},2000);		
						}	
				}else if(flag == true){
					if (msg.what == 1) {
						mListView.ziDongfooterRefreshingComplete();
					}
				}				
			}
		};
	}
	
	private void initListener() {
		no_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mine_progressBar.setVisibility(View.VISIBLE);
				// Shows the progress bar and reloads page 1 in mode 1; the response hides the bar
				// again.
				getMyRattleData(1,1);
			}
		});
		title_lift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			overridePendingTransition(R.anim.right_begin_exit,
					R.anim.right_end_exit);
			finish();
		}
		return false;
	}

	// 访问网络线程
	private void getMyRattleData(final int page,final int mode) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 设置超时时间
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("paging", page+"");
		params.put("xk_login_user_id",user_id);
		httpClient.post(Connector.MINE_RATTLE,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}
					
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String content) {
						Log.d("tag", "我的叨叨数据"+content+"\ni = "+page);
						
						if (content != null) {
							// Responses in both modes are parsed into rattle_list. Mode-1 callers
							// such as onRefresh and the receiver clear the list first so rows are
							// not duplicated.
							List<MyRattleModle> myatten_list = Mine_MyRattleParse.getRattleParseParse(content,
									rattle_list);
							if (mode==1) {
								// A body of exactly "NULL" means there are no posts, so the
								// no-data panel replaces the list.
								if (content.equals("NULL")) {
									state_i = 1;
									mListView.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
									no_data.setBackgroundResource(R.drawable.no_data);
									mine_progressBar.setVisibility(View.GONE);
								} else {
									state_i = 1;
									mListView.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
									mine_progressBar.setVisibility(View.GONE);
								}
								AttentionAdapter attentionAdapter = new AttentionAdapter(MoreRattle.this, 
										myatten_list, user_id, user_name, avater, vip,is_writer, "",mHandler);
								Refresh_date = attentionAdapter;
								mListView.setAdapter(attentionAdapter);
							} else {
								// The first append compares against 0. For example, if page 2
								// leaves 20 items and page 3 still leaves 20, flag becomes true.
								if (myatten_list.size() == last_num) {
									flag = true;
									}
								last_num = myatten_list.size();				
								if (Refresh_date != null) {
									Refresh_date.notifyDataSetChanged();
								}
							}
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");	
					}
				});
	}

	
	@Override
	public void onRefresh() {
		// Cleared at once so that message 1 resumes paging.
		flag =false;
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {		
				rattle_list.clear();
				getMyRattleData(1,1);
				// Called right after the request is issued, so the indicators stop before the
				// response arrives.
				onLoad();
			}
			
		},2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				state_i++;
				getMyRattleData(state_i,2);	
				// Like the handler path, this only redraws existing rows, if page 1 has made the
				// adapter; onSuccess shows the new ones.
				if (Refresh_date != null) {
					Refresh_date.notifyDataSetChanged();
				}
				onLoad();
			}
			
		},2000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
    private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, but the action is checked again before the
			// list is cleared and page 1 is reloaded.
			if(intent.getAction().equals("com.elrodex.elrodex.Transpond")){
				rattle_list.clear();
				getMyRattleData(1,1);				
			}
			
		}
	}
	
}
