/*
 * Bookstore screen with two parts: up to three featured items fetched from the server, and a list
 * of novels read from the local SQLite "novel" table. The remote part is loaded by HttpClient()
 * and drawn by initView(List); the local part is built by initLocalBook into the static novelList
 * and handed to MainActivityMemberBookAdapter. Pull-down repeats the network request, and pull-up
 * rebuilds the local list. The title button switches the local list in and out of delete mode.
 * Tapping a featured tile opens Details_novel_test with the id stored in that tile's hidden text
 * view.
 */
package com.example.elrodex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.MainActivityMemberBookAdapter;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Archives;
import com.elrodex.sqlite.DatabaseHelper;
import com.elrodex.tool.Connector;
import com.elrodex.tool.Utility;
import com.elrodex.view.PullToRefreshView;
import com.elrodex.elrodex.Details_novel_test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookstore extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
    //定义控件
	private LinearLayout bookstore_lin1,bookstore_lin2,bookstore_lin3;
	private TextView bookstore_id1,bookstore_tv1,bookstore_tv1_name,bookstore_id2,bookstore_tv2,bookstore_tv2_name,
	                               bookstore_id3,bookstore_tv3,bookstore_tv3_name;
	private ImageView bookstore_pic1,bookstore_pic2,bookstore_pic3;
	private ListView bookstore_list;
	private  TextView teaStall_btn;
	private View include;
	private ScrollView sv_wk;
	//本地数据库
    private DatabaseHelper database=new DatabaseHelper(this);
    SQLiteDatabase db =null;
	//下拉刷新
	private PullToRefreshView pullToRefreshView_bookstore;
	String downurl; 
    /**
     * Static, so it outlives this activity and is shared by every Bookstore instance; once filled,
     * initLocalBook reuses it instead of querying the database again.
     */
    public static List<Archives> novelList=new ArrayList<Archives>();
    //编辑状态切换标记
    private boolean flag=true;
    //登录ID 
    private SharedPreferences userInfo;
    private String  xk_login_user_id;
    ImageLoader imageLoader; 
    DisplayImageOptions options; 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookstore);
		userInfo=getSharedPreferences("user_info",MODE_PRIVATE);
		// An empty string is used when no user is stored, and that value is still sent as
		// xk_login_user_id by HttpClient().
		xk_login_user_id=userInfo.getString("user_id","");
		
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(Bookstore.this));
	    // All three placeholder states use the same avatar drawable, and images get corners
	    // rounded by 10 px; these options must be built before initView() and initLocalBook(),
	    // which pass them to the image loader and adapter.
	    options = new DisplayImageOptions.Builder() 
	                .showImageOnLoading(R.drawable.avatar_)  
	                .showImageForEmptyUri(R.drawable.avatar_)  
	                .showImageOnFail(R.drawable.avatar_)  
	                .cacheInMemory(true)  
	                .cacheOnDisc(true)  
	                .considerExifParams(true)
	                .displayer(new RoundedBitmapDisplayer(10))  
	                .build(); 
	                
	    // Views must be found before initListener() attaches click handlers and before the refresh
	    // listeners below are set on pullToRefreshView_bookstore.
	    initView();
		initListener();
		pullToRefreshView_bookstore.setOnHeaderRefreshListener(this);
		pullToRefreshView_bookstore.setOnFooterRefreshListener(this);
	
		// The first load fetches the featured items from the network and, independently, builds
		// the local list without delete buttons.
		HttpClient();
		initLocalBook(false);
	}//onCreate-END
	
	public void initView(){
		include = findViewById(R.id.main);
		bookstore_lin1=(LinearLayout) findViewById(R.id.bookstore_lin1);
		bookstore_lin2=(LinearLayout) findViewById(R.id.bookstore_lin2);
		bookstore_lin3=(LinearLayout) findViewById(R.id.bookstore_lin3);
		// The edit button belongs to the included title-bar layout, so it is looked up inside that
		// view.
		teaStall_btn=(TextView) include.findViewById(R.id.title_lift_btn_b);
		//bookstore_lin1  
		bookstore_id1=(TextView) bookstore_lin1.findViewById(R.id.bookstore_id1);
		bookstore_tv1=(TextView) bookstore_lin1.findViewById(R.id.bookstore_tv1);
		bookstore_tv1_name=(TextView) bookstore_lin1.findViewById(R.id.bookstore_tv1_name);
		//bookstore_lin2
		bookstore_id2=(TextView) bookstore_lin2.findViewById(R.id.bookstore_id2);
		bookstore_tv2=(TextView) bookstore_lin2.findViewById(R.id.bookstore_tv2);
		bookstore_tv2_name=(TextView) bookstore_lin2.findViewById(R.id.bookstore_tv2_name);
		//bookstore_lin3
		bookstore_id3=(TextView) bookstore_lin3.findViewById(R.id.bookstore_id3);
		bookstore_tv3=(TextView) bookstore_lin3.findViewById(R.id.bookstore_tv3);
		bookstore_tv3_name=(TextView) bookstore_lin3.findViewById(R.id.bookstore_tv3_name);
		//bookstore_pic
		bookstore_pic1=(ImageView) bookstore_lin1.findViewById(R.id.bookstore_pic1);
		bookstore_pic2=(ImageView) bookstore_lin2.findViewById(R.id.bookstore_pic2);
		bookstore_pic3=(ImageView) bookstore_lin3.findViewById(R.id.bookstore_pic3);
		//bookstore_list
		bookstore_list = (ListView) findViewById(R.id.bookstore_list);
		sv_wk=(ScrollView) findViewById(R.id.sv_wk);  
		bookstore_list.setFocusable(false);
		sv_wk.smoothScrollTo(0, 20);
		//pullToRefreshView
		pullToRefreshView_bookstore=(com.elrodex.view.PullToRefreshView)findViewById(R.id.pullToRefreshView_bookstore);
	}//initView-END
	//加载商城图片和文字
	private void initView(List<Archives> list){
		// Each size from 0 to 3 fills that many tiles and hides the rest with INVISIBLE, which
		// keeps their space in the layout. For example, 2 items fill tiles 1 and 2 and hide tile
		// 3.
		switch (list.size()) {
		case 0:
			bookstore_lin1.setVisibility(View.INVISIBLE);
			bookstore_lin2.setVisibility(View.INVISIBLE);
			bookstore_lin3.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// The item id is written into a hidden text view; the click listeners read it back
			// from there to build the details Intent.
			bookstore_id1.setText(list.get(0).getId());
			bookstore_tv1.setText(list.get(0).getTitle());
			bookstore_tv1_name.setText(list.get(0).getPenname());
			String url=list.get(0).getAvatar();
			// The image is requested only for a non-empty URL; otherwise the ImageView keeps
			// whatever it showed before.
			if (url!=null && !url.equals("")) {
				imageLoader.displayImage(url, bookstore_pic1, options);
			}
			bookstore_lin1.setVisibility(View.VISIBLE);
			bookstore_lin2.setVisibility(View.INVISIBLE);
			bookstore_lin3.setVisibility(View.INVISIBLE);
			break;
		case 2:
			bookstore_id1.setText(list.get(0).getId());
			bookstore_tv1.setText(list.get(0).getTitle());
			bookstore_tv1_name.setText(list.get(0).getPenname());
			url=list.get(0).getAvatar();
			if (url!=null && !url.equals("")) {
				imageLoader.displayImage(url, bookstore_pic1, options);
			}
			bookstore_id2.setText(list.get(1).getId());
			bookstore_tv2.setText(list.get(1).getTitle());
			bookstore_tv2_name.setText(list.get(1).getPenname());
			url=list.get(1).getAvatar();
			if (url!=null && !url.equals("")) {
				imageLoader.displayImage(url, bookstore_pic2, options);
			}
			bookstore_lin1.setVisibility(View.VISIBLE);
			bookstore_lin2.setVisibility(View.VISIBLE);
			bookstore_lin3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			bookstore_id1.setText(list.get(0).getId());
			bookstore_tv1.setText(list.get(0).getTitle());
			bookstore_tv1_name.setText(list.get(0).getPenname());
			url=list.get(0).getAvatar();
			if (url!=null && !url.equals("")) {
				imageLoader.displayImage(url, bookstore_pic1, options);
			}
			bookstore_id2.setText(list.get(1).getId());
			bookstore_tv2.setText(list.get(1).getTitle());
			bookstore_tv2_name.setText(list.get(1).getPenname());
			url=list.get(1).getAvatar();
			if (url!=null && !url.equals("")) {
				imageLoader.displayImage(url, bookstore_pic2, options);
			}
			bookstore_id3.setText(list.get(2).getId());
			bookstore_tv3.setText(list.get(2).getTitle());
			bookstore_tv3_name.setText(list.get(2).getPenname());
			url=list.get(2).getAvatar();
			if (url!=null && !url.equals("")) {
				imageLoader.displayImage(url, bookstore_pic3, options);
			}
			bookstore_lin1.setVisibility(View.VISIBLE);
			bookstore_lin2.setVisibility(View.VISIBLE);
			bookstore_lin3.setVisibility(View.VISIBLE);
			break;
		// A list longer than 3 matches no case, so every tile keeps its previous content and
		// visibility.
		default:
			break;
		}
	}
	//加载本地下载文件列表
	private void initLocalBook(boolean showDelete){
		// The table is read only while the cached list is empty, so rows added later show up only
		// in a process where novelList has not yet been filled.
		if (novelList==null||novelList.size()==0) {
			db= database. getReadableDatabase();
			// Query with all columns; the reads below depend on column order: 0 bookid, 1 id, 2
			// title, 3 author intro, 4 extraname, 5 intro, 6 avatar, 7 penname.
			Cursor c = db.query("novel", null, null, null, null, null, null);
			if(c!=null){
				c.moveToFirst();
				   while (!c.isAfterLast()){
				    Archives book=new Archives();
				       book.setBookid(c.getString(0));
				       book.setTitle(c.getString(2));
				       book.setId(c.getString(1));
				       book.setIntroductionAuthor(c.getString(3));
				       book.setIntroduction(c.getString(5));
				       book.setPenname(c.getString(7));
				       book.setAvatar(c.getString(6));
				       book.setExtraname(c.getString(4));
				       // Each row is inserted at the front, so the list ends up in the reverse of
				       // cursor order; rows A, B, C become C, B, A.
				       novelList.add(0,book);//添加到头部，index 0表示在第一行
				       c.moveToNext();
		    }
		  }
		  c.close();
		} 
			//获取Ceiling通过小数点后进一 8/3 等于3
			int b=(int) Math.ceil(novelList.size()/3.0);
			b=(b<3)?3:b;
			//创建自定义适配器
			MainActivityMemberBookAdapter memberBookAdapter=new MainActivityMemberBookAdapter(getApplicationContext(),
					b/1,novelList,showDelete,options,imageLoader);
			// A new adapter is built on every call, so switching showDelete takes effect by
			// replacing the adapter rather than updating the old one.
			bookstore_list.setAdapter(memberBookAdapter);
			//调整高度
			Utility.setListViewHeightBasedOnChildren(bookstore_list);
			// Ends a pull-up refresh, since onFooterRefresh reaches this method.
			pullToRefreshView_bookstore.onFooterRefreshComplete();
	}//initLocalBook-END
	//加载本地文件列表
	public void initList(List<Archives> list){
		if (novelList==null) {
			db= database. getReadableDatabase();
			Cursor c = db.query("novel", null, null, null, null, null, null);
			  if(c!=null){
				   c.moveToFirst();
					while (!c.isAfterLast()){
				    Archives book=new Archives();
				       book.setBookid(c.getString(0));
				       book.setTitle(c.getString(2));
				       book.setId(c.getString(1));
				       book.setIntroductionAuthor(c.getString(3));
				       book.setIntroduction(c.getString(5));
				       book.setPenname(c.getString(7));
				       book.setAvatar(c.getString(6));
				       book.setExtraname(c.getString(4));
				        novelList.add(book);
				       c.moveToNext();
				  }  
			  }
			  c.close();
		  }
			//每行3本，向上取整，至少3行
			int b=(int) Math.ceil(novelList.size()/3.0);
			b=(b<3)?3:b;
			//创建自定义适配器
			MainActivityMemberBookAdapter memberBookAdapter=new MainActivityMemberBookAdapter(getApplicationContext(),
					b/1,novelList,false,options,imageLoader);
			bookstore_list.setAdapter(memberBookAdapter);
			//调整高度
			Utility.setListViewHeightBasedOnChildren(bookstore_list);
	}//initList_END
	//访问网络
		private void HttpClient(){
			// POSTs the stored user id to Connector.ARCHIVES. A response is parsed by
			// Jsonanalysis.getArchives and drawn into the three tiles; a failure shows a toast.
			// Both outcomes end the pull-down indicator.
			HttpUtils httpUtils=new HttpUtils();
			RequestParams param=new RequestParams();
			 param.addBodyParameter("xk_login_user_id", xk_login_user_id);
			 
			httpUtils.send(HttpRequest.HttpMethod.POST, Connector.ARCHIVES, param, new RequestCallBack<String>() {
				@Override
				public void onStopped() {
					super.onStopped();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("bookstore", "Bookstore"+responseInfo.result);
					try {
						JSONObject jo=new JSONObject(responseInfo.result);
						// Only after this guard are the tiles redrawn and the header refresh
						// closed; a JSONException skips both and is only logged.
						if (!responseInfo.toString().equals("")) {
						List<Archives> list=Jsonanalysis.getArchives(jo);
						initView(list);
						pullToRefreshView_bookstore.onHeaderRefreshComplete();
						}
					} catch (JSONException e) {
						Log.d("C3", "JSONException = "+e);
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// The header indicator is closed here too, so a failed pull-down does not stay
					// spinning.
					pullToRefreshView_bookstore.onHeaderRefreshComplete();
					Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				}
			 });
		};//HttpClient-END
		
	private void initListener() {
		//编辑按钮
		teaStall_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// flag true means normal mode: a click rebuilds the list with delete buttons and
				// changes the label to "完成", and the next click rebuilds it without them and
				// restores "编辑".
				if (flag) {
					initLocalBook(true);
					flag=false;
						teaStall_btn.setText("完成");
					} else {
						initLocalBook(false);
						flag=true;
						teaStall_btn.setText("编辑");
					}
			}
		});
		//item心诀图片的点击事件
		bookstore_lin1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id was put here by initView(List); if the tile was never filled, the text is
				// whatever the layout holds.
				TextView text = (TextView) bookstore_lin1.findViewById(R.id.bookstore_id1);  
				String bookId =text.getText().toString(); 
			  	  	Intent intent =new Intent(Bookstore.this, Details_novel_test.class);
			  	  	intent.putExtra("details_novel", bookId);
					startActivity(intent);
			  }
		});
		//item心诀图片的点击事件
		bookstore_lin2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView text = (TextView) bookstore_lin2.findViewById(R.id.bookstore_id2);
				String bookId =text.getText().toString(); 
			  	  Intent intent =new Intent(Bookstore.this, Details_novel_test.class);
			  	  intent.putExtra("details_novel", bookId);
					startActivity(intent);
			  }
		});
		//item心诀图片的点击事件
		bookstore_lin3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView text = (TextView) bookstore_lin3.findViewById(R.id.bookstore_id3);
				String bookId =text.getText().toString(); 
			  	  Intent intent =new Intent(Bookstore.this, Details_novel_test.class);
			  	  intent.putExtra("details_novel", bookId);
					startActivity(intent);
			  }
		});
	}//initListener-END
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up only rebuilds from the cached novelList (or the database if that list is empty);
		// initLocalBook closes the footer indicator.
		initLocalBook(false);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down repeats the featured-items request; its callback closes the header indicator.
		HttpClient();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The branch is empty and the method returns false for every key without calling super, so
		// no key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return false;
	} 
}
