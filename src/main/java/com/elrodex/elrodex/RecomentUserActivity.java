/*
 * Shows a paged grid of recommended users to follow and lets the user continue only after choosing
 * at least five. onCreate sets up the image loader, reads the logged-in user id from the
 * "user_info" preferences and requests page 1. httpRectUser posts the page number, parses the
 * "recs" array into list and builds a new RecUserAdapter each time. Each adapter gets id_list, num
 * and a new MyHandler. MyHandler writes a what-0 message's id list and count back into those
 * fields, and the confirm button checks that count. The back and confirm buttons both send a
 * broadcast with action "com.elrodex.elrodex.Login" and then close the activity.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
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
import com.elrodex.adapter.RecUserAdapter;
import com.elrodex.model.RectUserModel;
import com.elrodex.tool.Connector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐关注的用户
 */
public class RecomentUserActivity extends Activity  implements View.OnClickListener{
	/**
	 * Page requested from the server, starting at 1 and raised only by the next button.
	 */
	private int paging=1;
	/**
	 * One ArrayList reused for every page: cleared on each successful response and indexed by grid
	 * position in the follow-all loop.
	 */
	private ArrayList<RectUserModel> list;
	/**
	 * Empty at first, then replaced by the list carried in a MyHandler message and passed on to
	 * each new adapter.
	 */
	private ArrayList<String> id_list;
	private GridView gridView;
	private View include;
	private Button bt_next, bt_all,bt_sure;
	private TextView title,title_lift_btn;
	private String xk_login_user_id;
	private RecUserAdapter mAdapter;
	/**
	 * Count set from MyHandler messages, 0 until one arrives; confirming needs it to be at least
	 * 5.
	 */
	private int num;
	
	// 从sharedPreferences中取出用户信息
	SharedPreferences userInfo;
	Handler myHandler;
	// 使用异步加载图片类
	ImageLoader imageLoader;
	// 配置类
	DisplayImageOptions options;
	/**
	 * 接口回调
	 */
	public interface MyCallBack {
		public int getNum(int num);
	}
	private MyCallBack myCallBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recoment_user);
		
		// 使用异步加载图片类
		imageLoader = ImageLoader.getInstance();
		// The image loader is set up with the default configuration before any adapter uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 配置类
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		
		// 实例化sharedPreferences
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user id has been stored.
		xk_login_user_id = userInfo.getString("user_id", "");
		id_list = new ArrayList<String>();
		
		initViews();

		httpRectUser(paging);
	}
	private void initViews() {
		list = new ArrayList<RectUserModel>();
		
		include = findViewById(R.id.recomm_title);
		bt_next = (Button) findViewById(R.id.recomm_next_bt);
		bt_all = (Button) findViewById(R.id.recomm_all_bt);
		bt_sure = (Button) findViewById(R.id.recomm_sure_bt);
		title_lift_btn=(TextView) findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title = (TextView) include.findViewById(R.id.title);
		title.setText("推荐关注");
		gridView = (GridView) findViewById(R.id.recomm_gridview);
		bt_next.setOnClickListener(this);
		bt_all.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
		title_lift_btn.setOnClickListener(this);
		// Tapping a grid cell does nothing; actions come from the buttons inside each cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lift_btn:
			Intent intent_ = new Intent();
			intent_.setAction("com.elrodex.elrodex.Login");
			// Passes on the caller's "mine_dian" and "sendAvatar" extras, each defaulting to 0.
			intent_.putExtra("mine_dian", getIntent().getIntExtra("mine_dian", 0));
			intent_.putExtra("sendAvatar", getIntent().getIntExtra("sendAvatar", 0));
			sendBroadcast(intent_);
			finish();
			break;
		case R.id.recomm_next_bt:
			// The page is raised before the request, so after a failure the next tap asks for the
			// page after it.
			paging++;
			httpRectUser(paging);
			break;
		case R.id.recomm_all_bt:
			// 关注本页每个还未关注的人，与点按其关注按钮一样
			for (int i = 0; i < gridView.getChildCount(); i++) {
				if (list.get(gridView.getFirstVisiblePosition() + i).getIs_attention().equals("0")) {
					gridView.getChildAt(i).findViewById(R.id.gv_add_attention).performClick();
				}
			}
			break;
		case R.id.recomm_sure_bt:
			
			if (num < 5){
				Toast.makeText(this, "必须选中5个推荐的人才可进入", 200).show();
			}else{
				Toast.makeText(this, "可进入", 200).show();
				Intent intent = new Intent();
				intent.setAction("com.elrodex.elrodex.Login");
				intent.putExtra("mine_dian", getIntent().getIntExtra("mine_dian", 0));
				// Unlike the back button, this broadcast carries only "mine_dian".
				sendBroadcast(intent);
				finish();
				// Called after finish() to toggle the soft keyboard with the HIDE_NOT_ALWAYS flag.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			
			break;
		default:
			break;
		}
	}
	
	private void httpRectUser(int paging){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paging",paging+"");

		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.REC_USER, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("ddd", "推荐关注-------onFailure="+msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("ddd", "推荐关注-------onSuccess!");
						// Cleared before parsing so the grid shows only the newly loaded page.
						list.clear();
				        try {
				        	JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONArray jsonArray = jsonObject.getJSONArray("recs");
							for (int i = 0; i < jsonArray.length(); i++) {
								RectUserModel rec = new RectUserModel();
								JSONObject object = (JSONObject) jsonArray.get(i);
								String id = object.getString("id");
								
								// Every entry is built with "0" as its last argument.
								RectUserModel bean = new RectUserModel(object.getString("id"), object.getString("username"), object.getString("vip"), object.getString("is_writer"), object.getString("avatar"), "0");
								list.add(bean);
							}
							mAdapter = null;
							// A new adapter and a new MyHandler are made per page; id_list and num
							// are passed in so the chosen users carry over between pages.
							mAdapter = new RecUserAdapter(RecomentUserActivity.this, list,id_list, options, imageLoader,xk_login_user_id,new MyHandler(),num);
							gridView.setAdapter(mAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
			// Only what 0 is handled; both fields are replaced with whatever the message bundle
			// holds.
			if (msg.what == 0) {
				id_list = msg.getData().getStringArrayList("id_list");
				num = msg.getData().getInt("num");
			} 
		}
	}
}
