/*
 * Runs a book search screen that first shows a grid of suggested keywords and switches to a paged
 * result list once a search runs. onCreate fetches the keywords, and tapping one or pressing the
 * search button requests page 1 of the results for the edit text. Pull-to-refresh and pull-up
 * loading on the list call back into onRefresh and onLoadMore, which share the page counter with
 * the request callbacks. Later pages are appended to the adapter built for page 1, so a first-page
 * response must arrive before any load-more.
 */
package com.example.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
import com.elrodex.adapter.SeekAdapter;
import com.elrodex.adapter.SeekAdapter2;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Books;
import com.elrodex.model.SeekKeyword;
import com.elrodex.tool.Connector;
import com.elrodex.view.Keyboard;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Seek extends Activity implements XListView.IXListViewListener {

	private ImageView xk_back_iv;
	private EditText title_lift_edt;
	private TextView xk_hint1, xk_hint2, xk_seek;
	private GridView xk_seek_gridview;
	private ImageView xk_seek_sc;
	private XListView xk_seek_listview;

	/**
	 * Holds the keywords last fetched. The grid click handler looks them up by position, so they
	 * must match what the grid adapter shows.
	 */
	private List<SeekKeyword> SeekKeywordList;
	/**
	 * Set together with seekAdapter2 in initView2 to the same adapter object. One is used to
	 * append pages and the other to notify the list.
	 */
	private BaseAdapter Refresh_date;
	private SeekAdapter2 seekAdapter2;

	private Handler handler;
	/**
	 * Page of the last load-more request: onRefresh resets it to 1, onLoadMore raises it, and a
	 * failed request lowers it.
	 */
	private int page = 1;
	/**
	 * Total result count taken from the latest search response and read by initView2 for the hint
	 * text.
	 */
	private String result_count;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek);
		imageLoader = ImageLoader.getInstance();
		// Sets up the shared ImageLoader instance before any adapter uses it to display covers.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Loading, empty and failed images all use the avatar drawable, with memory and disk
		// caching and corners rounded by 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_)
				.showImageForEmptyUri(R.drawable.avatar_)
				.showImageOnFail(R.drawable.avatar_).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		init();
		// The screen starts on the keyword grid rather than on results.
		HttpClient("");

		xk_back_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		title_lift_edt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		xk_seek_sc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 删除
				title_lift_edt.setText("");
				// Clearing the text reloads the keywords, and initView1 then swaps the grid back
				// in for the list.
				HttpClient("");
			}
		});
		xk_seek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 搜索
				Keyboard.collapseSoftInputMethod(getApplicationContext(),
						xk_seek_listview);// 隐藏软键盘
				String lift_edtString = title_lift_edt.getText().toString();
				// Always asks for page 1, so the response replaces the list rather than appending
				// to it.
				HttpClient(lift_edtString, 1);
			}
		});
		xk_seek_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {// 关键字——详细书名
				String keyword = SeekKeywordList.get(position).getKeyword();
				title_lift_edt.setText(keyword);
				HttpClient(keyword, 1);
			}

		});

	}

	private void init() {
		xk_back_iv = (ImageView) findViewById(R.id.left_return_iv);
		title_lift_edt = (EditText) findViewById(R.id.title_lift_edt);
		xk_seek_sc = (ImageView) findViewById(R.id.xk_seek_sc);
		xk_hint1 = (TextView) findViewById(R.id.xk_hint1);
		xk_hint2 = (TextView) findViewById(R.id.xk_hint2);
		xk_seek = (TextView) findViewById(R.id.xk_seek);

		xk_seek_listview = (XListView) findViewById(R.id.xk_seek_listview);
		xk_seek_gridview = (GridView) findViewById(R.id.xk_seek_gridview);
		handler = new Handler();

		// Enables pull-up loading and makes this activity the target of the list's refresh and
		// load-more callbacks.
		xk_seek_listview.setPullLoadEnable(true);
		xk_seek_listview.setXListViewListener(this);
		// The two flags are the xUtils pause-on-scroll and pause-on-fling settings, here off and
		// on.
		xk_seek_listview.setOnScrollListener(new PauseOnScrollListener(
				new BitmapUtils(getApplicationContext()), false, true));

	}

	public void HttpClient(String url) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);

		httpClient.get(Connector.SEEK_KEYWORD, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					// Builds a JSONObject first as a format check: malformed content throws here
					// and leaves the current grid unchanged.
					new JSONObject(content);
					SeekKeywordList = Jsonanalysis.getSeekJson(content);
					initView1(SeekKeywordList);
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

	/**
	 * Sends seek and paging as query parameters with a 20 second timeout.
	 */
	private void HttpClient(String seek, final int paging) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("seek", seek);
		params.put("paging", paging + "");
		httpClient.get(Connector.SEEK, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				// Stays null if parsing fails, which skips the whole update below.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					List<Books> BooksList = new ArrayList<Books>();
					try {
						// If the field is missing, the previous count is kept and the books are
						// still shown.
						result_count = jsonObject
								.getString("result_count");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BooksList = Jsonanalysis.getSeek(jsonObject);
					// With paging 2 or more, books are added to the existing adapter. Refresh_date
					// points to that same object, so notifying it redraws the added rows.
					if (paging == 1) {
						initView2(BooksList);
					} else {
						seekAdapter2.Addlist(BooksList);
						Refresh_date.notifyDataSetChanged();
					}

				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Undoes onLoadMore's increment so the same page is asked for again; for example,
				// page 3 failing drops the counter to 2, and the next load-more asks for 3.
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

	private void initView1(List<SeekKeyword> SeekKeywordList) {
		SeekAdapter sa = new SeekAdapter(this, SeekKeywordList);
		xk_seek_gridview.setAdapter(null);
		xk_seek_listview.setVisibility(View.GONE);
		xk_seek_gridview.setVisibility(View.VISIBLE);
		xk_hint2.setVisibility(View.VISIBLE);
		xk_hint1.setVisibility(View.GONE);
		xk_seek_gridview.setAdapter(sa);
	}

	private void initView2(List<Books> booksList) {
		// A fresh adapter is built for every first page, and both fields point to it so that later
		// pages append to it.
		Refresh_date = seekAdapter2 = new SeekAdapter2(this, booksList, options,
				imageLoader);

		xk_seek_listview.setAdapter(null);
		xk_seek_listview.setDividerHeight(0);
		xk_seek_listview.setVisibility(View.VISIBLE);
		xk_seek_gridview.setVisibility(View.GONE);
		xk_hint2.setVisibility(View.GONE);
		xk_hint1.setVisibility(View.VISIBLE);
		// Reads the edit text when the response arrives, so the hint shows the text at that
		// moment, not the text that was searched.
		xk_hint1.setText("找到" + result_count + "本与“"
				+ title_lift_edt.getText().toString() + "”相关的书");
		xk_seek_listview.setAdapter(seekAdapter2);
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the refresh time label.
	 */
	private void onLoad() {
		xk_seek_listview.stopRefresh();
		xk_seek_listview.stopLoadMore();
		xk_seek_listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The work runs 2000 ms after the pull gesture.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting the counter makes the next load-more ask for page 2.
				page = 1;
				onLoad();
				String lift_edtString = title_lift_edt.getText().toString();
				HttpClient(lift_edtString, 1);
				// This notify runs before the new response arrives; the page 1 response then
				// replaces the adapter through initView2.
				Refresh_date.notifyDataSetChanged();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Raised before the request, so after the first page the first load-more sends
				// paging 2.
				page++;
				String lift_edtString = title_lift_edt.getText().toString();
				HttpClient(lift_edtString, page);
				Refresh_date.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeat events from holding the key do
		// nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
			}

			return false;
		}
		return false;
	}

}
