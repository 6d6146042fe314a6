/*
 * Shows a paged list of help entries fetched from Connector.HELP. The first load and each
 * pull-down go through getHttpShiDian_header, which parses the page into a new list and a new
 * HelpAdapter. Each load-more raises page and goes through getHttpShiDian_footer, which appends
 * the parsed rows or shows a toast when none come back. Both listener callbacks wait two seconds
 * on mHandler before posting, and the success and failure handlers stop the matching spinner.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.elrodex.adapter.HelpAdapter;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.ShiDianModel;
import com.elrodex.tool.Connector;
import com.elrodex.view.XListView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 帮助   显示常见问题界面
 *
 */
public class HelpActivity extends Activity implements XListView.IXListViewListener{

	/**
	 * The first load and every pull-down ask for page 1.
	 */
	private int page = 1;//页数
	/**
	 * Never changed in this class, so every load-more raises page.
	 */
	private boolean isAutoLoad = true;
	/**
	 * Used only to delay the refresh and load-more requests.
	 */
	private Handler mHandler;//更新视图的handler
	private XListView mListView;//列表展示视图    自定义刷新视图
	private ArrayList<ShiDianModel> list;//视点的list集合
	private HelpAdapter adapter;//视点的adapter
	private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private TextView title_lift_btn, mTiTle; // 标题头  返回按钮 标题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.help);
	
	// init runs on every onCreate with a default configuration.
	imageLoader = ImageLoader.getInstance();
	ImageLoaderConfiguration configuration = ImageLoaderConfiguration
			.createDefault(this);
	imageLoader.init(configuration);

	// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
	options = new DisplayImageOptions.Builder()
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
			.build();// 构建完成
	initViews();
	// Must come after initViews, because the response handlers use mListView.
	getHttpShiDian_header();
    }
    private void initViews() {
    	mHandler = new Handler();
    	list = new ArrayList<ShiDianModel>();
    	mTiTle = (TextView)findViewById(R.id.title);
    	mTiTle.setText("常见问题");
		title_lift_btn = (TextView)findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
    	mListView = (XListView)findViewById(R.id.help_listview);
    	mListView.setPullRefreshEnable(true);//设置允许刷新
    	mListView.setPullLoadEnable(true);//设置允许加载
    	mListView.setXListViewListener(this);//设置监听器
    	title_lift_btn.setOnClickListener(new View.OnClickListener(){

    		@Override
    		public void onClick(View v) {
    			finish();
    			
    		}
    		
    	});
	}
	
    private void getHttpShiDian_header(){//下拉刷新接口信息拿取
    	System.out.println("getHttpShiDian");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams param = new RequestParams();
		// page is read when the delayed call runs, so a load-more between onRefresh and this call
		// makes it send that higher page.
		param.put("paging", String.valueOf(page));
		client.post(Connector.HELP, param, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("tag", "帮助----onStart");
				Log.d("url", Connector.SHIDIAN);
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
				Log.d("tag", "帮助数据"+content);
				// Replaces list with a new object and builds a new adapter over it, so pages
				// appended earlier are dropped.
				list = Jsonanalysis.parseShiDian(HelpActivity.this, content);
				adapter = new HelpAdapter(HelpActivity.this, list, options, imageLoader);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mListView.stopRefresh();
				super.onFailure(statusCode, headers, responseBody, error);
				Log.d("tag", "onFailure---httpException="+error.toString());
			}
		});
    }
    
    private void getHttpShiDian_footer(){//上拉加载更多
    	System.out.println("getHttpShiDian");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams param = new RequestParams();
		param.put("paging", String.valueOf(page));
		client.post(Connector.HELP, param, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("tag", "视点----onStart");
				Log.d("url", Connector.SHIDIAN);
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
				Log.d("tag", "视点数据"+content);
				ArrayList<ShiDianModel> datas = Jsonanalysis.parseShiDian(HelpActivity.this, content);
				// A null or empty page counts as the end: nothing is appended and page stays
				// raised, so after an empty page 3 the next load-more asks for page 4.
				if (datas!=null&&datas.size()>0) {
					list.addAll(datas);
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}else{
						adapter = new HelpAdapter(HelpActivity.this, list, options, imageLoader);
						mListView.setAdapter(adapter);
					}
					mListView.stopLoadMore();
				}else{
					mListView.stopLoadMore();
					Toast.makeText(HelpActivity.this, "最后一页",2).show();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				mListView.stopLoadMore();
				Log.d("tag", "onFailure---httpException="+error.toString());
			}
		});
    }

	@Override
	public void onRefresh() {//监听下拉刷新 ，采用延迟操作
		// Reset before the delay, so a load-more fired during the two seconds counts up from 1.
		page = 1;
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				getHttpShiDian_header();
			}     		
		}, 2000);
	}

	@Override
	public void onLoadMore() {//监听加载更多，采用延迟操作 记住页数+1       上拉刷新
            // page is raised at once, before the delayed request reads it, so two load-mores
            // within two seconds both send the later value: from page 1, both ask for page 3.
            if (isAutoLoad == true) {
				page++;
			}
    		mHandler.postDelayed(new Runnable(){
    			@Override
    			public void run() {
    				getHttpShiDian_footer();
    			}
    			
    		}, 2000);
		
	}
}
