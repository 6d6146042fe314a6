/*
 * Runs a search screen with two modes: a floating panel of hot keywords, and a scrollable result
 * view with one list of user entries and one of books. HttpClient_reci fetches the keywords and
 * initView1 shows that panel while hiding the results. HttpClient_ShouDongSeek sends the query
 * text, page number and stored user id; page 1 rebuilds both lists through initView2, and later
 * pages only append books. The shared page counter goes up on a footer pull or when the scroll
 * view reaches its bottom, and isAutoLoad blocks further bottom loads until the touch listener
 * sees scrolling stop. The back key and the back icon return from results to keywords, or close
 * the screen when keywords are already shown.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.elrodex.adapter.SeekAdapter2;
import com.elrodex.adapter.SeekStablerAdapter;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Books;
import com.elrodex.model.SeekKeyword;
import com.elrodex.model.Stablers;
import com.elrodex.tool.Connector;
import com.elrodex.tool.Utility;
import com.elrodex.util.NetWorkUtil;
import com.elrodex.view.KeywordsFlow;
import com.elrodex.view.PullToRefreshView;
import com.elrodex.view.ScrollBottomScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 搜索页面
 */
public class SeekActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener, ScrollBottomScrollView.ScrollBottomListener, PullToRefreshView.OnHeaderRefreshListener {
	// 搜索
	private ImageView xk_back_iv, xk_seek_sc;
	private EditText title_lift_edt;
	/**
	 * xk_hint1 shows the user-entry count, xk_hint_content shows the book total taken from the
	 * first book, and both name labels echo the trimmed query text.
	 */
	private TextView xk_seek, xk_hint1, xk_hint2, xk_hint_name,
			xk_hint_content, xk_hint_content_name;
	private ListView xk_seek_listview, xk_seek_listview_content;
	private BaseAdapter Refresh_date, Refresh_date_content;
	private ScrollBottomScrollView mScrollView;

	/**
	 * Holds the last parsed hot-keyword list; initView1 copies at most ten entries from it into
	 * keywords.
	 */
	private List<SeekKeyword> SeekKeywordList;
	/**
	 * reci_li's visibility serves as the mode flag: the back handlers treat GONE as results
	 * showing and VISIBLE as keywords showing.
	 */
	private RelativeLayout reci_li,mRl_KeyWordsFlow;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	private String xk_login_user_id;

	private Handler handler;
	private SeekAdapter2 seekAdapter2;
	private SeekStablerAdapter stablerAdapter;
	// 声明GridView
	private GridView xk_seek_gridview;

	/**
	 * On page 1 this becomes the same list object given to stablerAdapter, so the attention
	 * handler's in-place edits appear after notifyDataSetChanged.
	 */
	private ArrayList<Stablers> listStablers;
	//Utility
	private Utility utility;

	private PullToRefreshView pullToRefreshView;

	/**
	 * Page number sent with each search; a page-1 search resets it to 1, and each follow-up load
	 * increments it before its request.
	 */
	private int page = 1;
	private String result_count;
	// 涌现的关键字
	private KeywordsFlow keywordsFlow;
	/**
	 * Ten fixed slots; slots past the fetched count keep their previous value (null at first), and
	 * all ten are fed to the flow view.
	 */
	private String[] keywords = new String[10];
	private Button btnUpdate;
	/**
	 * One loading dialog is shared by all requests; callers set its dialog_tv text before showing
	 * it, and the request callbacks dismiss it.
	 */
	private Dialog dialog;
	// 是否自动加载,如果当前在加载数据则不会加载
	private boolean isAutoLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek);
		utility=new Utility();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_)
				.showImageForEmptyUri(R.drawable.avatar_)
				.showImageOnFail(R.drawable.avatar_).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)) // 是否图片加圆角
				.build(); // 创建配置过得DisplayImageOption对象
		dialog = new Dialog(this,
				R.style.AlertDialgWriteBg);
		View mview = LayoutInflater.from(this).inflate(R.layout.layout_dialog_loading,
				null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mview);
		dialog.setCanceledOnTouchOutside(true);
		// init must run before the first request and the listener setup below, because both use
		// the views it looks up.
		init();
		HttpClient_reci("");

		// Uses the same branching as onKeyDown, so the icon and the hardware back key behave
		// alike.
		xk_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetwork(SeekActivity.this)) {
					if (reci_li.getVisibility() == View.GONE) {
						title_lift_edt.setText("");
						HttpClient_reci("");
					} else {
						finish();
					}
				} else {
					if (reci_li.getVisibility() == View.GONE) {
						reci_li.setVisibility(View.VISIBLE);
						mScrollView.setVisibility(View.GONE);
					} else {
						finish();
					}
				}

			}
		});

		xk_seek_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is cleared and keywords reloaded only when it holds non-blank text;
				// tapping with a blank field does nothing.
				if (!title_lift_edt.getText().toString().trim().equals("")) {
					title_lift_edt.setText("");
					HttpClient_reci("");
				}

			}
		});
		xk_seek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The untrimmed text is sent, while initView2's labels show the trimmed version.
				String lift_edtString = title_lift_edt.getText().toString();
				((TextView) dialog.findViewById(R.id.dialog_tv)).setText("搜索中···");
				dialog.show();
				HttpClient_ShouDongSeek(lift_edtString,1);
			}
		});
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpClient_reci("");
			}
		});
	}

	/**
	 * The request carries no parameters; the seek argument is not read. Offline, a toast appears
	 * and the dialog is never shown.
	 */
	private void HttpClient_reci(String seek) {
		/** 推荐 大家都在搜点啥 **/
		if (!NetWorkUtil.isNetwork(this)) {
			Toast.makeText(SeekActivity.this, "当前无网络", 200).show();
			return;
		}
		((TextView) dialog.findViewById(R.id.dialog_tv)).setText("正在加载中···");
		dialog.show();
		final AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		String url_reci = Connector.SEEK_RECI;
		httpClient.get(url_reci, new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(String content) {
				// The parsed list replaces SeekKeywordList and goes straight to initView1, which
				// switches the screen back to keyword mode.
				SeekKeywordList = Jsonanalysis.getSeekJson(content);
				initView1(SeekKeywordList);
			};

			@Override
			public void onFinish() {
				// onFinish runs whether the request succeeded or failed, so the dialog closes in
				// both cases.
				dialog.dismiss();
				super.onFinish();
			}

		});

	};

	private void init() {
		// A missing user id is sent as an empty string.
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// The list starts empty so the attention handler has something to scan before any search
		// has run.
		listStablers = new ArrayList<Stablers>();
		/** 获得登录的用户的id */
		xk_login_user_id = sp.getString("user_id", "");

		xk_back_iv = (ImageView) findViewById(R.id.left_return_iv);
		title_lift_edt = (EditText) findViewById(R.id.title_lift_edt);
		xk_seek_sc = (ImageView) findViewById(R.id.xk_seek_sc);
		// 搜索
		xk_seek = (TextView) findViewById(R.id.xk_seek);
		xk_hint1 = (TextView) findViewById(R.id.xk_hint1);
		xk_hint2 = (TextView) findViewById(R.id.xk_hint2);
		xk_hint_name = (TextView) findViewById(R.id.xk_hint1_name);
		xk_hint_content = (TextView) findViewById(R.id.xk_hint_content);
		xk_hint_content_name = (TextView) findViewById(R.id.xk_hintcontent_name);

		mRl_KeyWordsFlow = (RelativeLayout) findViewById(R.id.rl_keywordsflow);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(800l);
		// A tapped keyword is written into the edit field so that the result labels and later
		// pages use it, and then a page-1 search runs.
		keywordsFlow.setOnItemClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v instanceof TextView)
				{
					String keyword = ((TextView) v).getText().toString();
					title_lift_edt.setText(keyword);
					((TextView) dialog.findViewById(R.id.dialog_tv)).setText("搜索中···");
					dialog.show();
					HttpClient_ShouDongSeek(keyword,1);
				}
			}
		});
		xk_seek_listview = (ListView) findViewById(R.id.xk_seek_listview);
		xk_seek_listview_content = (ListView) findViewById(R.id.xk_seek_listview_content);
		reci_li = (RelativeLayout) findViewById(R.id.reci_li);
		btnUpdate = (Button) findViewById(R.id.btn_out);
		// 更新列表中用户的关注状态
		handler = new Handler() {
			public void handleMessage(Message msg_handler) {
				// Only messages whose what equals this code are handled; all others are ignored.
				if (msg_handler.what == 20140520) {
					String attention_id = msg_handler.getData().getString(
							"attention_id");
					String attention_state = msg_handler.getData().getString(
							"state");
					if (listStablers != null) {
						for (int x = 0; x < listStablers.size(); x++) {

							String id = listStablers.get(x).getId();
							if (attention_id.equals(id)) {
								listStablers.get(x).setIs_attention(
										attention_state);

								stablerAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		};

		mScrollView = (ScrollBottomScrollView) findViewById(R.id.seek_sv);
		mScrollView.setScrollBottomListener(this);
		// After the finger lifts, scrollY is polled every 5 ms. When two reads in a row match,
		// scrolling has stopped and isAutoLoad is re-enabled, so scrollBottom can fire again.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			// Message code that tags this listener's own polling messages.
			private int touchEventId = -9983761;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Example: reads of 300 then 340 reschedule the poll, and a second read of
						// 340 counts as stopped.
						if (lastY == scroller.getScrollY()) {
							handleStop(scroller);
							isAutoLoad=true;
						} else {
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId, scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
				}
			};

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 5);
				}
				// Returning false leaves the touch to the scroll view, so scrolling itself is
				// unaffected.
				return false;
			}

			private void handleStop(Object view) {
			}
		});

		pullToRefreshView=(PullToRefreshView) findViewById(R.id.seek_pullToRefreshView_scroll);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	/** 搜索的 接口 书籍和书店 **/
	private void HttpClient_ShouDongSeek(final String seek, final int paging) {
		// 新的搜索从第一页重新计数
		if (paging == 1) {
			page = 1;
		}
		// 注意事先申明最终
		if (!NetWorkUtil.isNetwork(this)) {
			return;
		}
		final AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("seek", seek);
		params.put("paging", paging + "");
		// The id read from user_info in init, sent as an empty string when none is stored.
		params.put("xk_login_user_id", xk_login_user_id);
		httpClient.get(Connector.SEEK_2, params,
						new AsyncHttpResponseHandler() {
							public void onStart() {
								super.onStart();
							};

							public void onSuccess(String content) {
								/** Edit获取搜索内容 **/
								ArrayList<Books> SeekBooks_list = Jsonanalysis
										.getSeekShuJi(content);
								ArrayList<Stablers> listStablers = Jsonanalysis
										.getSeekUserName(content);
								// Page 1 replaces both lists. Later pages only append books; the
								// user-entry list stays as loaded on page 1.
								if (paging == 1) {
									// 关注状态的 handler 读的是字段，与适配器共用这一份
									SeekActivity.this.listStablers = listStablers;
									initView2(SeekBooks_list, listStablers);
								} else {
									// An empty page just ends the footer spinner and leaves the
									// list unchanged.
									if (SeekBooks_list.size() == 0) {
										pullToRefreshView.onFooterRefreshComplete();
									} else {
										seekAdapter2.Addlist(SeekBooks_list);
										seekAdapter2.notifyDataSetChanged();
										Utility.setListViewHeightBasedOnChildren(xk_seek_listview_content);
										pullToRefreshView.onFooterRefreshComplete();
									}
								}
							};

							public void onFailure(Throwable error) {
								page--; // 失败的页下次重新请求
								pullToRefreshView.onFooterRefreshComplete();
							};

							public void onFinish() {
								super.onFinish();
								// Dismisses the dialog after both success and failure, and only
								// when it is showing.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							};

						});
	}

	/** 声明初始View */
	private void initView1(List<SeekKeyword> kws) {
		reci_li.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
		// Bounded by both the list size and the ten slots. Example: 4 keywords fill slots 0–3 and
		// slots 4–9 keep their old contents.
		for (int i = 0; i < kws.size() && i < keywords.length; i++) {
			keywords[i] = kws.get(i).getKeyword();
		}
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
		mRl_KeyWordsFlow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Feeds every slot in array order, null slots included.
	 */
	private void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arrays)
	{
		Random random = new Random();
		for (int i = 0; i < arrays.length; i++)
		{
			String tmp = arrays[i];
			keywordsFlow.feedKeyword(tmp);
		}
	}

	private void initView2(ArrayList<Books> SeekBooks_list,
			List<Stablers> listStablers) {
		// The user count is the size of the returned list; the book total comes from the first
		// book's getBooks_pn_count field, and is 0 when no books came back.
		xk_hint1.setText(listStablers.size() + "");
		xk_hint_name.setText(title_lift_edt.getText().toString().trim());

		stablerAdapter = new SeekStablerAdapter(SeekActivity.this,
				listStablers, xk_login_user_id, handler, options, imageLoader);
		xk_seek_listview.setAdapter(null);
		xk_seek_listview.setDividerHeight(0);
		xk_seek_listview.setAdapter(stablerAdapter);
		Utility.setListViewHeightBasedOnChildren(xk_seek_listview);

		seekAdapter2 = new SeekAdapter2(SeekActivity.this, SeekBooks_list,
				options, imageLoader);
		if (SeekBooks_list.size() == 0) {
			xk_hint_content.setText("" + 0);
		} else {
			xk_hint_content.setText(SeekBooks_list.get(0).getBooks_pn_count()
					+ "");
		}

		xk_hint_content_name
				.setText(title_lift_edt.getText().toString().trim());

		xk_seek_listview_content.setAdapter(null);
		xk_seek_listview_content.setDividerHeight(0);
		xk_seek_listview_content.setAdapter(seekAdapter2);
		Utility.setListViewHeightBasedOnChildren(xk_seek_listview_content);

		// Switches to results mode: the scroll view becomes visible and reci_li goes GONE, which
		// the back handlers read.
		mScrollView.setVisibility(View.VISIBLE);


		reci_li.setVisibility(View.GONE);
		mRl_KeyWordsFlow.setVisibility(View.GONE);
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 means a held back key acts only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (NetWorkUtil.isNetwork(this)) {

				if (reci_li.getVisibility() == View.GONE) {
					title_lift_edt.setText("");
					HttpClient_reci("");
				} else {
					finish();
				}

			} else {

				if (reci_li.getVisibility() == View.GONE) {
					reci_li.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
				} else {
					finish();
				}
			}

		}

		// Returns false for every key, back included, whichever branch above ran.
		return false;
	}

	/**
	 * Waits 2 s, then increments page and searches the current text with it. Example: after page
	 * 1, a pull requests page 2.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉加载分页
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;

				String lift_edtString = title_lift_edt.getText().toString();
				// Moves the cursor to the end of the query text.
				title_lift_edt.setSelection(lift_edtString.length());
				HttpClient_ShouDongSeek(lift_edtString, page);
			}
		}, 2000);
	}

	@Override
	public void scrollBottom() {
		// Runs only while isAutoLoad is true. It shows the footer spinner, requests the next page
		// and clears the flag until the touch listener sees scrolling stop.
		if (isAutoLoad) {
			pullToRefreshView.footerRefreshing();
			page++;
			String lift_edtString = title_lift_edt.getText().toString();
			title_lift_edt.setSelection(lift_edtString.length());
			HttpClient_ShouDongSeek(lift_edtString, page);
			isAutoLoad = false;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull completes at once without reloading anything.
		pullToRefreshView.onHeaderRefreshComplete();
	}

}
