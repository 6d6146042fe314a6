/*
 * Shows one of several message lists for the logged-in user, picked by the launching Intent's
 * flags: mentions, new fans plus the fans list, private messages, or a viewpoint request whose
 * reply is only logged. Each loader posts to a Connector endpoint. On page one its success
 * callback builds a fresh adapter; on later pages it parses into the kept list and notifies the
 * current adapter. The mode field refresh_type and the page counter i are shared by the
 * pull-to-refresh and load-more callbacks, which call the loader for the current mode. A
 * registered receiver reloads lists, relays a hide request, or opens a logout dialog that clears
 * stored credentials and ends the process.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.Attention_And_Fans_Adapter;
import com.elrodex.adapter.MineMentionAdapter;
import com.elrodex.adapter.NewFansAdapter;
import com.elrodex.adapter.PrivateLetterAdapter;
import com.elrodex.model.AttentionDataModel;
import com.elrodex.model.MyMentionModel;
import com.elrodex.model.MyNewFansModel;
import com.elrodex.model.MyPrivateMessageModel;
import com.elrodex.parse.AttentionParse;
import com.elrodex.parse.Mine_MentionParse;
import com.elrodex.parse.Mine_MyNewFansParse;
import com.elrodex.parse.Mine_PrivateMessageParse;
import com.elrodex.tool.Connector;
import com.elrodex.view.ExitDialog;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户@我的   - type == 0
 * 新粉丝    - type == 1	
 * 新最评论	  - type == 2
 * 
 * 私信界面    - type == 3
 * 
 * 视点    - type == 4
 * 
 */
public class AtMeActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Second list, used only in mode 1 for new fans. hideFansView hides it, the two labels and the
	 * divider below it in modes 0 and 4.
	 */
	private ListView mNewFansList;
	private TextView mNoNewFansTv;
	private TextView mOldFansTv;
	private View mFansLine;
	private TextView mTitle;
	
	/**
	 * 当前列表数据的类型
	 */
	private int refresh_type = 0;
	
	/**
	 * 返回按钮
	 */
	private TextView mLeftTitleTv;

	/**
	 * Configured in initViews to decode as RGB_565 and used only to pause image loading while
	 * mListView scrolls. The adapters are handed imageLoader and options instead.
	 */
	private BitmapUtils bitmapUtils;
	private MineMentionAdapter mentionAdapter;

	/**
	 * Page counter shared by every mode. onLoadMore increments it before fetching, and refresh
	 * resets it to 1. getMentionData reads it directly for both its paging parameter and its
	 * page-one check.
	 */
	int i = 1;
	private LinearLayout no_data;
	private ProgressBar mine_progressBar;

	/**
	 * 下拉刷新listView
	 */
	private XListView mListView;

	/**
	 * 下拉刷新的 handler
	 */
	private Handler mHandler;

	/**
	 * Allocated in initViews. A loader clears its list before parsing page one into it, and parses
	 * later pages into the same list before notifying the adapter.
	 */
	List<MyMentionModel> mention_list = null;
	List<MyNewFansModel> newfans_list = null;
	List<MyPrivateMessageModel> private_message_list = null;

	/**
	 * 刷新Adapter
	 */
	private BaseAdapter Refresh_date;
	/**
	 * Adapter of mNewFansList, kept apart from Refresh_date because mode 1 shows new fans and the
	 * fans list in two ListViews at once. Only the later-page branch of getNewFansData notifies
	 * it.
	 */
	private BaseAdapter Refresh_date_newfans;

	// 私信
	List<MyPrivateMessageModel> old_private_message = null;

	/**
	 * Read from the "user_info" preferences, and an empty string if none is stored. Every request
	 * except the viewpoint one sends it as xk_login_user_id. The logout dialog blanks it in
	 * storage.
	 */
	private String xk_login_user_id;

	ImageLoader imageLoader;
	DisplayImageOptions options;
	String avatar, id, user_name, vip, is_writer;
	MyBroadcastReciver broadcastReciver;

	/**
	 * Order matters here. The loader and options must exist before initViews, because initViews
	 * calls setAdapter, which starts requests whose callbacks hand both to adapters. The layout
	 * must also be set before initViews looks up views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Shared by every adapter built here: images are cached in memory and on disc, EXIF
		// orientation is respected, and corners are rounded with a 10-pixel radius.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		setContentView(R.layout.message_detail);

		initViews();

		// Registered here and unregistered in onDestroy.
		broadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrodex.elrodex.More");
		intentFilter.addAction("com.example.elrodex.MyPushMessageReceiver");
		intentFilter.addAction("com.elrodex.elrodex.Transpond");
		intentFilter.addAction("com.elrodex.elrodex.FriendCommunication");
		intentFilter.addAction("com.elrodex.elrodex.More-qiehuan");
		registerReceiver(broadcastReciver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReciver);
	}


	private void initViews() {
		// The caller picks the mode through the Intent flags. For a value with no branch in
		// setAdapter, such as 3, nothing loads, but refresh_type keeps that value. So with flags
		// 3, a pull-to-refresh still loads private messages.
		refresh_type = getIntent().getFlags();

		bitmapUtils = new BitmapUtils(getApplicationContext());
		// 设置图片的显示格式
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		SharedPreferences info = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		xk_login_user_id = info.getString("user_id", "");

		mHandler = new Handler();

		// Created before setAdapter starts any request, since the success callbacks clear and fill
		// these lists.
		mention_list = new ArrayList<MyMentionModel>();
		newfans_list = new ArrayList<MyNewFansModel>();
		
		// 私信
		old_private_message = new ArrayList<MyPrivateMessageModel>();
		private_message_list = new ArrayList<MyPrivateMessageModel>();

		mListView = (XListView) findViewById(R.id.message_list);
		no_data = (LinearLayout) findViewById(R.id.message_no_data);
		mine_progressBar = (ProgressBar) findViewById(R.id.message_progressBar);

		attenton_list = new ArrayList<AttentionDataModel>();

		mNewFansList = (ListView) findViewById(R.id.message_newfans_list);
		mNoNewFansTv = (TextView) findViewById(R.id.new_fans_tv);
		mOldFansTv = (TextView) findViewById(R.id.all_fans_tv);
		mFansLine = findViewById(R.id.fans_line);
		mTitle = (TextView) findViewById(R.id.title);
		mLeftTitleTv = (TextView) findViewById(R.id.title_lift_btn);
		// 设置返回按钮 事件
		mLeftTitleTv.setBackgroundResource(R.drawable.returna);
		mLeftTitleTv.setVisibility(View.VISIBLE);
		
		
		// Turns on the load-more footer. This activity is the listener for both pull-to-refresh
		// and load-more.
		mListView.setPullLoadEnable(true);
		// 设置监听器
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		
		setAdapter(refresh_type);

		mLeftTitleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}
	
	/**
	 * Sets the title and starts the first load for a mode. Mode 1 fires two independent requests:
	 * new fans into mNewFansList, and page one of the fans list (type "1") into mListView. Mode 2
	 * only sets a title and leaves the fan views as they are.
	 */
	private void setAdapter(int type) {
		switch (type) {
		case 0:
			mTitle.setText(R.string.mine_aite_mine);
			hideFansView();
			//加载@我的数据
			getMentionData(1);
			break;
		case 1:
			mTitle.setText(R.string.mine_new_fans);
			//加载新粉丝数据
			getNewFansData(1);
			//加载粉丝列表数据
			getAttentionData(xk_login_user_id, "1", 1);
			break;
			
			case 2:
				//新的最评论
			mTitle.setText(R.string.mine_xinzuo);
			break;

		case 4:
			// 加载 视点界面
			mTitle.setText(R.string.shi_dian);
			hideFansView();
			getShiDian();
			break;

		default:
			break;
		}
	}
	
	private void hideFansView() {
		mNewFansList.setVisibility(View.GONE);
		mNoNewFansTv.setVisibility(View.GONE);
		mOldFansTv.setVisibility(View.GONE);
		mFansLine.setVisibility(View.GONE);
	}
	
	private void getMentionData(final int page) {
		// Posts with a 20-second timeout. The page argument is not read, so which page is
		// requested, and whether the adapter is rebuilt, both depend on the field i.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);

		RequestParams params = new RequestParams();
		params.put("paging", "" + i);
		params.put("xk_login_user_id", xk_login_user_id);

		httpClient.post(Connector.MINE_MENTION, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.d("tag", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("tag", "/@我的数据" + content);
						// Each loader's success path records its mode, so refresh and load-more
						// follow whichever list loaded last.
						refresh_type = 0;

						if (content != null) {

							// On page one the list is cleared and reparsed, and a new adapter
							// replaces the old one as Refresh_date. On later pages the parse goes
							// into mention_list, and the current Refresh_date is notified.
							if (i == 1) {
								mention_list.clear();
								List<MyMentionModel> mentions = Mine_MentionParse
										.getMentionParse(content, mention_list);

								// The server answers with the literal "NULL" when there is nothing
								// to show, and the list then gives way to the no-data image. The
								// parse above still runs on that text first.
								if (content.equals("NULL")) {
									mListView.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
									no_data.setBackgroundResource(R.drawable.no_data);
									mine_progressBar.setVisibility(View.GONE);
								} else {
									mListView.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
									mine_progressBar.setVisibility(View.GONE);
								}

								mentionAdapter = new MineMentionAdapter(
										AtMeActivity.this, 0, mentions,
										xk_login_user_id, options, imageLoader);

								Refresh_date = mentionAdapter;

								mListView.setAdapter(mentionAdapter);

							} else {

								Mine_MentionParse
										.getMentionParse(content, mention_list);

								Refresh_date.notifyDataSetChanged();

							}

						}

					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("tag", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("tag", "onFinish");
					}
				});

	}
	
	/**
	 * 获取私信列表数据
	 * 
	 * @param paging
	 */
	private void getPrivateMessage(final int paging, final int type) {
		// A type of 1 rebuilds the adapter from page one. Any other value (load-more passes 2)
		// parses into private_message_list and notifies Refresh_date. Unlike the mention loader,
		// paging comes from the argument.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);

		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("paging", "" + paging);

		httpClient.post(Connector.PRIVATE_MESSAGE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.d("tag", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("tag", "私信列表数据 =" + content);

						// Only here does refresh_type become 3, which routes later refreshes and
						// load-mores to private messages.
						refresh_type = 3;

						if (content != null) {
							if (type == 1) {
								if (content.equals("NULL")) {
									mListView.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
									no_data.setBackgroundResource(R.drawable.no_data);
									mine_progressBar.setVisibility(View.GONE);
								} else {

									mListView.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
									mine_progressBar.setVisibility(View.GONE);
								}

								private_message_list.clear();
								List<MyPrivateMessageModel> messages = Mine_PrivateMessageParse
										.getPrivateMessageParse(content,
												private_message_list);

								PrivateLetterAdapter privateLetterAdapter = new PrivateLetterAdapter(
										getApplicationContext(), messages,
										xk_login_user_id, options, imageLoader);
								mListView.setAdapter(privateLetterAdapter);
								Refresh_date = privateLetterAdapter;

							} else {
								Mine_PrivateMessageParse.getPrivateMessageParse(
										content, private_message_list);
								Refresh_date.notifyDataSetChanged();
							}

						}

					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("tag", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("tag", "onFinish");
						// Runs after success or failure. The null check covers a finish that
						// happens before any adapter was set.
						if (Refresh_date != null) {
							Refresh_date.notifyDataSetChanged();
						}
					}
				});

	}

	private void getNewFansData(final int page) {
		
		// Sends only the user id with no paging, so each call fetches the whole new-fans set. It
		// writes only to mNewFansList and Refresh_date_newfans, never to mListView.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);

		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);

		httpClient.post(Connector.MINE_NEW_FANS, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.d("tag", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("tag", "新粉丝===========" + content);
						// Records mode 1, the same value the fans list uses. Refresh and load-more
						// then page through the fans list in mListView, not through the new fans.
						refresh_type = 1;
						if (content != null) {

							// On "NULL" the new-fans list is hidden, but its label stays visible
							// with a no-new-fans text, so the header area does not disappear.
							if (page == 1) {
								if (content.equals("NULL")) {
									mNewFansList.setVisibility(View.GONE);
									mNoNewFansTv.setText("暂无新粉丝");
									mNoNewFansTv.setVisibility(View.VISIBLE);
								} else {
									mNoNewFansTv.setVisibility(View.VISIBLE);
									mNoNewFansTv.setText("新粉丝");
									mNewFansList.setVisibility(View.VISIBLE);
								}
								newfans_list.clear();
								List<MyNewFansModel> new_fans = Mine_MyNewFansParse
										.getNewFansParse(content, newfans_list);

								Log.d("tag", "atten_list.size-----"
										+ new_fans.size());

								NewFansAdapter newfangsAdapter = new NewFansAdapter(
										AtMeActivity.this, new_fans,
										xk_login_user_id, options, imageLoader);
								Refresh_date_newfans = newfangsAdapter;
								mNewFansList.setAdapter(newfangsAdapter);

							} else {

								Mine_MyNewFansParse.getNewFansParse(content,
										newfans_list);

								Refresh_date_newfans.notifyDataSetChanged();

							}

						}
						
						//显示view   老粉丝
						mOldFansTv.setVisibility(View.VISIBLE);
						// Runs after every success, even when the body is null, so the all-fans
						// label and divider appear only once the new-fans request has returned.
						mFansLine.setVisibility(View.VISIBLE);
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("tag", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "attention content = " + content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("tag", "onFinish");
					}
				});

	}

	List<AttentionDataModel> attenton_list = null;
	/**
	 * 获取到关注  - 粉丝列表
	 * 
	 * @param userid
	 * @param type
	 * @param pagine
	 */
	private void getAttentionData(final String userid, final String type,
			final int pagine) {
		// Loads the fans list for userid with the given type string and page number, and leaves
		// refresh_type unchanged. Page one creates the adapter with the "is_me" marker and makes
		// it Refresh_date. Later pages parse into attenton_list and notify Refresh_date.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);

		RequestParams params = new RequestParams();

		params.put("userid", userid);
		params.put("type", type);
		params.put("paging", "" + pagine);
		params.put("xk_login_user_id", xk_login_user_id);

		httpClient.post(Connector.GET_ATTENTION_DATA, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						Log.d("C2", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "关注 粉丝   = " + content);
						if (content != null) {

							if (pagine == 1) {

								attenton_list.clear();
								List<AttentionDataModel> atten_list = AttentionParse
										.getAttentiondataParse(content,
												attenton_list);

								// Applies the same "NULL" rule as the other lists, except that
								// this loader leaves the progress bar as it is.
								if (content.equals("NULL")) {
									mListView.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
									no_data.setBackgroundResource(R.drawable.no_data);
								} else {

									mListView.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);

								}

								Attention_And_Fans_Adapter af = new Attention_And_Fans_Adapter( 
										AtMeActivity.this, atten_list, userid,
										type, xk_login_user_id, "is_me",
										options, imageLoader);
								mListView.setAdapter(af);
								Refresh_date = af;

							} else {

								AttentionParse.getAttentiondataParse(content,
										attenton_list);

								Refresh_date.notifyDataSetChanged();
							}

						}

					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
						// Stops the refresh header and load-more footer once this request ends,
						// whether it succeeded or failed.
						onLoad();

					}
				});

	}
	
	private void getShiDian() {

		// Posts with no parameters and only logs the reply, so mode 4 shows nothing beyond its
		// title.
		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.setTimeout(20000);

		RequestParams params = new RequestParams();

		httpClient.post(Connector.SHIDIAN, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.d("tag", "视点--------onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("tag", "视点=" + content);
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("tag", "attention error = " + error);
						super.onFailure(error);
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "attention content = " + content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("tag", "onFinish");
					}
				});

	}



	// 完成刷新操作，重置下拉刷新或上拉刷新状态
	private void onLoad() {
		// Stops both XListView indicators and sets its refresh-time label to an empty string.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {

		// Waits two seconds before reloading. onLoad runs first, so the header closes before the
		// new request returns.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();

				refresh();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {

		// Counted up before the delayed task, which reads i when it fires two seconds later. After
		// a first load i is 1, so the first load-more requests page 2, and a refresh sets it back
		// to 1.
		i = i + 1;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Mode 1 pages the fans list in mListView, and the other modes without a case
				// fetch nothing. Mode 3 passes 2, so getPrivateMessage adds to the list rather
				// than rebuilding it.
				switch (refresh_type) {
				case 0:
					getMentionData(i);
					break;
				case 1:
					getAttentionData(xk_login_user_id, "1", i);
					break;
				case 3:
					getPrivateMessage(i, 2);
					break;

				default:
					break;
				}

				// 列表数据尚未加载时没有 adapter
				if (Refresh_date != null) {
					Refresh_date.notifyDataSetChanged();
				}

				onLoad();

			}
		}, 2000);
	}

	// 刷新
	private void refresh() {

		// Reloads page one for whatever mode refresh_type holds. The notify below runs before any
		// reply arrives, and each reply redraws on its own.
		i = 1;

		switch (refresh_type) {
		case 0:
			getMentionData(1);
			break;
		case 1:
			getAttentionData(xk_login_user_id, "1", 1);
			break;
		case 3:
			getPrivateMessage(1, 1);
			break;

		default:
			break;
		}

		if (Refresh_date != null) {
			Refresh_date.notifyDataSetChanged();
		}

	}

	/**
	 * Shows the exit dialog, with a listener only on the yes button. On yes, phone, password and
	 * user_id are each written empty with a separate commit, and then System.exit(0) ends the
	 * process.
	 */
	private void LogoutWindow(View view) {
		// 创建退出对话框
		Dialog popupWindowView = new ExitDialog(this, R.style.My_Dialog);

		// 设置它的ContentView
		popupWindowView.setContentView(R.layout.exit_popup);
		popupWindowView.show();

		final TextView dialog_yes = (TextView) popupWindowView
				.findViewById(R.id.dialog_yes);
		// 确定按钮
		dialog_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences info = getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				info.edit().putString("phone", "").commit();
				info.edit().putString("password", "").commit();
				info.edit().putString("user_id", "").commit();

				System.exit(0);

			}
		});
	}

	/**
	 * 广播接受者
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Log.d("tag", "Mine MyBroadcastReciver---action=" + action);

			// This action and "More-qiehuan" do the same thing: they rebroadcast to
			// "com.example.elrodex.Mine" with state "gone".
			if (action.equals("com.elrodex.elrodex.More")) {

				Intent i = new Intent();
				i.setAction("com.example.elrodex.Mine");
				i.putExtra("state", "gone");
				sendBroadcast(i);
			} else if (action.equals("com.example.elrodex.MyPushMessageReceiver")) {

				// A "logout" message opens the logout dialog. Any other message reloads page one
				// of the current mode. In mode 1 that reload is the new-fans list, not the fans
				// list.
				String logout = intent.getStringExtra("message");
				Log.d("tag", "Mine -接收到广播 ");
				if (logout.equals("logout")) {
					// 用来把view转换成Popwindow需要的视图类型View
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.mine, null);
					LogoutWindow(view);

				} else {

					if (refresh_type == 0)
						getMentionData(1);

					if (refresh_type == 1)
						getNewFansData(1);

					if (refresh_type == 3)
						getPrivateMessage(1, 1);
				}

			} else if (action.equals("com.elrodex.elrodex.Transpond")) {

				// Reloads the current mode from page one, resetting the page counter to 1.
				refresh();

			} else if (action.equals("com.elrodex.elrodex.FriendCommunication")) {

				// 如果刷新的状态为 3
				if (refresh_type == 3)
					getPrivateMessage(1, 1);

			} else if (action.equals("com.elrodex.elrodex.More-qiehuan")) {

				Intent i = new Intent();
				i.setAction("com.example.elrodex.Mine");
				i.putExtra("state", "gone");
				sendBroadcast(i);
			}

		}

	}

}
