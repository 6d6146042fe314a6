/*
 * Shows a paged ranking list of books in one of three categories chosen by tabs, backed by an
 * XListView that supports pull-to-refresh and load-more. falg holds the selected category and page
 * holds the last page requested. Every request goes through HttpClient, which on page 1 builds a
 * fresh ListViewPageAdapter_p and on later pages appends to it. Tab taps, onRefresh, onLoadMore
 * and the handler's messages all read or reset these two fields, so changing the categories means
 * updating each of those branches. The first page of category 1 is requested when the activity is
 * created.
 */
package com.example.elrodex;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.ListViewPageAdapter_p;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Books;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 排行
 * */
public class Library extends Activity implements XListView.IXListViewListener {

	private ImageView san_wen_ph, short_film_ph, multichannel_ph; // 随笔，短片，多片
	private TextView tv_san_wen_ph, tv_short_film_ph, tv_multichannel_ph; // 随笔，短片，多片
	private View include; // 顶部布局
	private XListView listView; // 刷新控件
	private TextView mTitle; // 标题
	private ListViewPageAdapter_p listViewPageAdapter_p; // 适配器
	/**
	 * Same object as listViewPageAdapter_p, held as a BaseAdapter. It is null until the first page
	 * arrives, which onRefresh and onLoadMore check for.
	 */
	private BaseAdapter Refresh_date;
	/**
	 * Assigned twice: initView sets a plain Handler, and onCreate then replaces it with one that
	 * handles messages. The adapter always receives the later one, because adapters are created
	 * only inside response callbacks.
	 */
	private Handler handler;
	// 图片加载
	DisplayImageOptions options;
	// 图片加载器
	ImageLoader imageLoader;

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	/**
	 * Must match the bookclass string sent to HttpClient; every branch maps falg 1, 2 and 3 to
	 * "1", "2" and "3".
	 */
	private int falg = 1; // 标识 1：短片，2：多片，3：散文

	/**
	 * Tab taps and refresh reset it to 1, load-more raises it by one, and a failed request lowers
	 * it by one.
	 */
	private int page = 1; // 页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);

		initView();

		Log.d("create", "..............");
		// 选中与未选中的字条颜色
		Resources resource = getBaseContext().getResources();
		// The selected tab's text is white and the others are orange; each of the three click
		// handlers below sets one tab white and two orange.
		ColorStateList white = resource
				.getColorStateList(R.color.white);
		ColorStateList orange = resource
				.getColorStateList(R.color.orange);

		// 短片点击事件
		short_film_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 字条颜色
				short_film_ph.setImageResource(R.drawable.xk_select_y);
				san_wen_ph.setImageResource(R.drawable.xk_select_w);
				multichannel_ph.setImageResource(R.drawable.xk_select_w);

				tv_short_film_ph.setTextColor(white);
				tv_san_wen_ph.setTextColor(orange);
				tv_multichannel_ph.setTextColor(orange);

				falg = 1;
				// Scrolls to the top and shows the refresh header before the page-1 request; a
				// successful reply calls clickRefreshingComplete to end it.
				listView.setSelection(0);
				listView.clickRefreshing();
				page = 1;
				HttpClient("1", page);
			}
		});
		// 散文
		san_wen_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 字条颜色
				san_wen_ph.setImageResource(R.drawable.xk_select_y);
				short_film_ph.setImageResource(R.drawable.xk_select_w);
				multichannel_ph.setImageResource(R.drawable.xk_select_w);

				tv_short_film_ph.setTextColor(orange);
				tv_san_wen_ph.setTextColor(white);
				tv_multichannel_ph.setTextColor(orange);

				falg = 3;
				listView.setSelection(0);
				listView.clickRefreshing();
				page = 1;
				HttpClient("3", page);

			}
		});

		// 多片
		multichannel_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击切换后，全部基类图片选择
				short_film_ph.setImageResource(R.drawable.xk_select_w);
				san_wen_ph.setImageResource(R.drawable.xk_select_w);
				multichannel_ph.setImageResource(R.drawable.xk_select_y);

				// 文字颜色切换
				tv_short_film_ph.setTextColor(orange);
				tv_san_wen_ph.setTextColor(orange);
				tv_multichannel_ph.setTextColor(white);

				falg = 2;
				listView.setSelection(0);
				listView.clickRefreshing();
				page = 1;
				// The literal 1 equals page here, because page was just reset.
				HttpClient("2", 1);
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 ends the footer loading state. Message 1 shows it and requests the
				// next page for the current category after 2 seconds.
				if (msg.what == 0) {
					listView.ziDongfooterRefreshingComplete();
				}

				if (msg.what == 1) {
					listView.ziDongfooterRefreshing();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Raised before the request so the page fetched is one past the last
							// one loaded; if the request fails, onFailure lowers it again.
							page++;
							// 按当前分类加载下一页
							if (falg == 1) {
								HttpClient("1", page);
							} else if (falg == 2) {
								HttpClient("2", page);
							} else if (falg == 3) {
								HttpClient("3", page);
							}
							// Notifies the adapter at once, before the new page arrives; the
							// appended rows are notified again in onSuccess.
							Refresh_date.notifyDataSetChanged();
							onLoad();
						}
					}, 2000);
				}
			}
		};
		HttpClient("1", 1); // 打开时加载短篇第一页
	}

	// 初始化
	private void initView() {
		include = findViewById(R.id.main);

		// 短片ImageView
		short_film_ph = (ImageView) findViewById(R.id.short_film_ph);
		san_wen_ph = (ImageView) findViewById(R.id.san_wen_ph);
		multichannel_ph = (ImageView) findViewById(R.id.multichannel_ph);

		tv_short_film_ph = (TextView) findViewById(R.id.tv_short_film_ph);
		tv_san_wen_ph = (TextView) findViewById(R.id.tv_san_wen_ph);
		tv_multichannel_ph = (TextView) findViewById(R.id.tv_multichannel_ph);

		listView = (XListView) findViewById(R.id.xk_library_listview);

		// Replaced in onCreate after initView returns.
		handler = new Handler();

		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Pauses bitmap loading while the list is flung but not during ordinary touch scrolling
		// (pauseOnScroll false, pauseOnFling true).
		listView.setOnScrollListener(new PauseOnScrollListener(new BitmapUtils(
				getApplicationContext()), false, true));

		mTitle = (TextView) include.findViewById(R.id.title);
		mTitle.setText("排行"); // 设置标题

		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader with default settings. The options below show a
		// placeholder avatar while loading and for empty or failed images, cache images in memory
		// and on disk, and round corners with radius 10.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_).showImageForEmptyUri(R.drawable.avatar_)
				.showImageOnFail(R.drawable.avatar_).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * 排行
	 * 
	 * @params bookclass : 基类 1：短篇，2：多篇，3：散文; paging 页码
	 * */
	public void HttpClient(String bookclass, final int paging) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new RequestParams();

		params.put("bookclass", bookclass);
		params.put("paging", paging + "");

		// paging is final so the callback can tell a first page from a later one.
		httpClient.get(Connector.RANKING, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							if (jsonObject != null) {
								List<Books> list = Jsonanalysis
										.getSeek(jsonObject);

								// Page 1 replaces the whole list with a new adapter, so a category
								// switch or refresh drops the old rows; later pages are appended
								// through AddList.
								if (paging == 1) {
									listView.setAdapter(null);
									listViewPageAdapter_p = new ListViewPageAdapter_p(
											Library.this, list, options,
											imageLoader, handler);
									Refresh_date = listViewPageAdapter_p;
									listView.setAdapter(listViewPageAdapter_p);
									listView.clickRefreshingComplete();
								} else {
									listViewPageAdapter_p.AddList(list);
									Refresh_date.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						page--; // 失败的页下次重新请求
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	// 返回事件响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}

		// Returns false for every key, reporting it unhandled, and does not call Activity's own
		// onKeyDown.
		return false;
	}

	private void onLoad() {// 结束刷新和加载
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// After a 2-second delay, onLoad ends the pull-to-refresh header before the page-1 request
		// is even sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				
				// 刷新设置为 1
				if (falg == 1) {
					HttpClient("1", 1);
				} else if (falg == 2) {
					HttpClient("2", 1);
				} else if (falg == 3) {
					HttpClient("3", 1);
				}
				// Runs after the request has started, but HttpClient already received the literal
				// 1, so this order does not change which page is fetched.
				page = 1 ;
				if (Refresh_date != null) { // 第一页到达之前还没有适配器
					Refresh_date.notifyDataSetChanged();
				}
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 loaded, page becomes 3. Before any page has arrived, it
				// becomes 1, so that request builds the adapter.
				page = Refresh_date == null ? 1 : page + 1; // 还没有第一页时先取第一页

				if (falg == 1) {
					HttpClient("1", page);
				} else if (falg == 2) {
					HttpClient("2", page);
				} else if (falg == 3) {
					HttpClient("3", page);
				}
				if (Refresh_date != null) {
					Refresh_date.notifyDataSetChanged();
				}
				// Stops the footer spinner as soon as the request is sent, not when it returns.
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 获取二级分类下的相关文章
	 * 
	 * @params bookclass 基类; secondclass 二级分类; paging 页码
	 * */
	private void HttpClient_LoadMore(String bookclass, String secondclass,
			final String paging) {
		// Follows the same flow as HttpClient but queries BOOKLIST with a second-level class, and
		// paging is a string. Unlike HttpClient, it neither calls clickRefreshingComplete nor
		// changes page.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new RequestParams();
		params.put("bookclass", bookclass);
		params.put("secondclass", secondclass);
		params.put("paging", paging);
		httpClient.get(Connector.BOOKLIST, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							if (jsonObject != null) {
								List<Books> list = Jsonanalysis
										.getSeek(jsonObject);

								// Only the exact string "1" replaces the adapter; any other value,
								// such as "01", is treated as a later page and appended.
								if (paging.equals("1")) {
									listView.setAdapter(null);
									listViewPageAdapter_p = new ListViewPageAdapter_p(
											Library.this, list, options,
											imageLoader, handler);
									Refresh_date = listViewPageAdapter_p;
									listView.setAdapter(listViewPageAdapter_p);
								} else {
									listViewPageAdapter_p.AddList(list);
									Refresh_date.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

}
