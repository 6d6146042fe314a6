/*
 * Shows a private conversation between the logged-in user and one friend. The friend's ids, name,
 * avatar and flags arrive as Intent extras, and the user's own avatar and flags come from the
 * user_info preferences. onCreate builds the views, popup and image options, then loads page 1
 * through getMessage in mode 1, which rebuilds the adapter over the parsed list; mode 2, used by
 * pull-down, puts an older page in front of the same list. Sending appends a local row, posts the
 * text and reloads page 1 on success. A receiver, registered in onCreate and unregistered in
 * onDestroy, calls getNewMessageData for two broadcast actions so that new messages are merged
 * into list.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.elrodex.adapter.FriendCommunicationAdapter;
import com.elrodex.face.FaceRelativeLayout;
import com.elrodex.model.GetPrivateMessageModel;
import com.elrodex.parse.GetNewPrivateMessage;
import com.elrodex.parse.GetPrivateMessageParse;
import com.elrodex.tool.Connector;
import com.elrodex.view.CommunicationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as listener of message_list, so a pull-down calls onRefresh and a load-more
 * calls onLoadMore.
 */
public class FriendCommunication extends Activity implements CommunicationListView.CommunicationListViewListener{

    private Button mBtnSend;  // 发送btn
    private EditText et_sendmessage;  // 输入框
    /**
     * Null until the first mode 1 success in getMessage assigns it, and every notify call checks
     * for null first, so a send or a push before that only changes list.
     */
    private BaseAdapter baseAdapter;
    private CommunicationListView message_list;    // 消息listView
    /**
     * Created once in initView and cleared, not replaced, on each mode 1 load; the send, delete
     * and push paths all edit this same object.
     */
    private List<GetPrivateMessageModel> list;  //  消息list集合
    /**
     * Used only to delay the pull-down fetch in onRefresh; deletes go through handler instead.
     */
    private Handler mHandler;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private PopupWindow pop;
    private View view;
    private View include; // 标题栏
    private TextView mTitle, send;
    private TextView title_lift_btn, title_right_btn;
    private String username; // 用户昵称 
    private String friend_avatar; // 好友头像
    private String my_avatar; // 我的头像
    private String xk_login_user_id; // 我的id
    private String resuserid; // 好友的id
    private String my_vip; // 我的会员
    private String my_is_writer; // 我的写手
    private String friend_is_writer, friend_vip; //朋友的信息
    private BitmapUtils bitmapUtils;
    /**
     * Page number sent as paging: it starts at 1, onRefresh raises it before asking for an older
     * page, and a successful send sets it back to 1.
     */
    private int state_i; //第几页
    private Handler handler;
	/**
	 * Whatever getPrivateMessageParse returns for list; this is the list the adapter is built
	 * over.
	 */
	private List<GetPrivateMessageModel> my_list;
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	MyBroadcastReciver broadcastReciver;
	private SharedPreferences userInfo;
	
	
	@SuppressLint("InlinedApi") @Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_communication);
		// Handed to the adapter (see the adapter built in getMessage). msg.obj is the deleted
		// message, removed from list wherever earlier deletes have moved it.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				list.remove(msg.obj);
				baseAdapter.notifyDataSetChanged();
				return true;
			}
		});
		
		// A missing extra gives null, and that null is stored and passed on as it is.
		username = this.getIntent().getStringExtra("username");
		xk_login_user_id = this.getIntent().getStringExtra("xk_login_user_id");
		resuserid = this.getIntent().getStringExtra("resuserid");
		friend_avatar = this.getIntent().getStringExtra("friend_avatar"); // 好友的头像
		friend_vip = this.getIntent().getStringExtra("friend_vip");   // 好友的vip
		friend_is_writer = this.getIntent().getStringExtra("friend_is_writer");  // 朋友的写手
		userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
		my_avatar = userInfo.getString("avatar", "");
		// The "0" defaults apply when the preferences hold no vip or is_writer value yet.
		my_vip = userInfo.getString("vip", "0");
		my_is_writer = userInfo.getString("is_writer", "0");
		state_i = 1;
		// init runs on every onCreate with a default configuration; the same imageLoader and
		// options are then handed to the adapter.
		imageLoader = ImageLoader.getInstance();
		 
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);

		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.avatar_) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.avatar_) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
				.build();// 构建完成

		// Must run before the PopupWindow is built, because initView inflates view, and before
		// initListener, which needs the buttons and list it finds.
		initView();
		pop = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// A background drawable together with outside-touchable lets a tap outside close the
		// popup; pop and view are both passed to the adapter.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		initListener();
		// First load: page 1 in mode 1, which clears list and installs the adapter.
		getMessage(xk_login_user_id, resuserid, state_i + "", 1);
        broadcastReciver = new MyBroadcastReciver();
		
		IntentFilter intentFilter = new IntentFilter();
		// Both actions lead to the same call, so either one fetches new messages and merges them
		// into list.
		intentFilter.addAction("com.example.elrodex.MyPushMessageReceiver");
		intentFilter.addAction("com.example.elrodex.Mine");
		registerReceiver(broadcastReciver, intentFilter);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// Activity.
		unregisterReceiver(broadcastReciver);
	}
		
		private class MyBroadcastReciver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only the two actions in the filter reach this receiver, so action is not null
				// here.
				if( action.equals("com.example.elrodex.MyPushMessageReceiver")) {
					getNewMessageData(xk_login_user_id, resuserid);
				} else if( action.equals("com.example.elrodex.Mine")) {
					getNewMessageData(xk_login_user_id, resuserid);
				}
				
			}
			
		}

	private void initView() {
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.avatar_);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar_);
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		Resources resource = getBaseContext().getResources();
		include = this.findViewById(R.id.main); // 标题栏
		title_lift_btn = (TextView)include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView)include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		mTitle = (TextView) include.findViewById(R.id.title);	
		ColorStateList titleColor = resource.getColorStateList(R.color.text_color1);
		mTitle.setText(username);
		mTitle.setTextColor(titleColor);
		
		send = (TextView) findViewById(R.id.send);
		message_list = (CommunicationListView) findViewById(R.id.message_list);
		// Only pull-down is active here; load-more is switched off for this list.
		message_list.setPullLoadEnable(false);
		message_list.setXListViewListener(this);
		message_list.setSelected(true);
		// Pauses bitmapUtils loads while the list is flung but not during an ordinary scroll.
		message_list.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		list = new ArrayList<GetPrivateMessageModel>();

		mHandler = new Handler();
		
		view = LayoutInflater.from(FriendCommunication.this).inflate(
				R.layout.popupwindow_communication, null); // 自定义菜单
		mBtnSend = (Button) findViewById(R.id.btn_send);
		
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setFocusable(true);
		et_sendmessage.setFocusableInTouchMode(true);
		// Focus goes to the input box, but the keyboard is then hidden, so the cursor waits there
		// without the keyboard opening.
		et_sendmessage.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
		
		
	}

	@SuppressWarnings("unused")
	private void initListener() {

		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击列表时收起软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
			}
		});

		title_lift_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});

		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only a fully empty box is refused; text made only of spaces is sent.
				if (et_sendmessage.getText().toString().equals("")) {
					Toast.makeText(FriendCommunication.this, "请编辑发送内容", 300).show();
				} else {

					et_sendmessage.setSelection(et_sendmessage.getText().toString().trim().length());
					mBtnSend.setFocusable(false);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
					// FaceRelativeLayout.view is a static field, so this hides one shared view
					// whichever screen set it visible.
					if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
						FaceRelativeLayout.view.setVisibility(View.GONE);
					}

					// Local echo: the row shows at once with me as sender, the current time in
					// seconds as mdate and no mid, before the server answers.
					GetPrivateMessageModel gm = new GetPrivateMessageModel();
					gm.setSenduserid(xk_login_user_id);
					gm.setMdate(System.currentTimeMillis() / 1000 + "");
					gm.setMessages(et_sendmessage.getText().toString());
					list.add(gm);
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
					// Scrolls to the last row so the echoed message is in view.
					message_list.setSelection(message_list.getCount()-1);
					// The text is read again here, before onStart in sendMessage clears the box,
					// so the order of these calls matters.
					sendMessage(xk_login_user_id, resuserid, et_sendmessage.getText().toString());

				}
				
				
			}
			
		});

	}

	// 发消息
	private void sendMessage(final String xk_login_user_id, final String resuserid, final String my_content) {

		AsyncHttpClient client = new AsyncHttpClient();
		// 20000 ms, a 20 second timeout, the same as every other request in this class.
		client.setTimeout(20000);
		RequestParams param = new RequestParams();
		param.put("xk_login_user_id", xk_login_user_id);
		param.put("resuserid", resuserid);
		param.put("messages", my_content);
		client.post(Connector.SEND_PRIVATE_MESSAGE, param, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				// The box is cleared as soon as the request starts, whatever the result.
				et_sendmessage.setText("");               // 清空输入框
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
		
				Log.d("C2", "私信发布内容 返回值 =" + content);
				try {
					
					if (content != null) {
						// An "error" of "0" means success and any other value shows
						// R.string.error; a reply without that key throws JSONException, which is
						// only printed.
						String status_error = new JSONObject(content).getString("error");
						if (status_error.equals("0")) {
							Log.d("C2", "发送成功");
							
							// 刷新
							Intent intent = new Intent();
							// Sends this screen's own action, which is not one of the two actions
							// its receiver listens for.
							intent.setAction("com.elrodex.elrodex.FriendCommunication");
							sendBroadcast(intent);
							send.setFocusable(true);
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
							// Reloads page 1 in mode 1. That replaces the local echo with the
							// server's list, so the next pull-down asks for page 2 again.
							state_i = 1;
							getMessage(xk_login_user_id, resuserid, "1", 1);
						} else {
							Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error) {
				Log.d("C2", "attention error = " + error);

				// Failure is only logged; the echoed row stays in list.
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("C2", "onFinish");
			}
		});

	}

	// 好友与我 的私信内容  相关的网络请求
	private void getMessage(final String xk_login_user_id, String resuserid, String paging, final int shuaxin_state_i) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams param = new RequestParams();
		param.put("xk_login_user_id", xk_login_user_id);
		// The friend id goes as userid here, while sendMessage sends it as resuserid.
		param.put("userid", resuserid);
		param.put("paging", paging);
		client.post(Connector.GET_PRIVATE_MESSAGE, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.d("C2", "aa私信通讯内 onStart");
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						Log.d("C2", "aa私信通讯内容 = " + content);
						if (content != null) {
							// Mode 1 clears list, lets the parser fill it, and replaces the
							// adapter with a new one built over my_list, so earlier pages shown
							// are dropped.
							if (shuaxin_state_i == 1) {
								list.clear();
								my_list = GetPrivateMessageParse.getPrivateMessageParse(content, list);
								FriendCommunicationAdapter adapter = new FriendCommunicationAdapter(getApplicationContext(), my_list, 
										xk_login_user_id, my_avatar, friend_avatar, username, options, imageLoader, 
										pop, view, handler, my_vip, my_is_writer, friend_vip, friend_is_writer);
								message_list.setAdapter(adapter);
								baseAdapter = adapter;
								message_list.setSelection(message_list.getCount());
								}
							else {
										try {
											JSONObject json = new JSONObject(content);
											JSONArray array = json.getJSONArray("messagelist");
											// Walks the page from its end and inserts each row at
											// index 0, so the page keeps its order above the old
											// rows: for [a, b, c], c then b then a go to the
											// front, giving a, b, c, then the older rows.
											for (int i=array.length()-1; i>=0; i--) {
												JSONObject object = array.getJSONObject(i);
												GetPrivateMessageModel gm = new GetPrivateMessageModel();
												// getString throws for any missing field; the loop
												// then stops and the rows already inserted stay in
												// list.
												gm.setMid(object.getString("mid"));
												gm.setSenduserid(object.getString("senduserid"));
												gm.setResuserid(object.getString("resuserid"));
												gm.setMessages(object.getString("messages"));
												gm.setMdate(object.getString("mdate"));
												Log.d("tag", "442-----gm.setMdate="+object.getString("mdate"));
												list.add(0, gm);
											}
											if (baseAdapter != null) {
												baseAdapter.notifyDataSetChanged();
											}
											// Selects the row just after the inserted page: with
											// 10 new rows, position 11.
											message_list.setSelection(array.length()+1);
											
								} catch (JSONException e) {
									e.printStackTrace();
								}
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
					}
				});

	}
	
	// 好友与我 的新私信内容 相关的网络请求
		private void getNewMessageData(String xk_login_user_id, String resuserid) {

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(20000);
			RequestParams param = new RequestParams();
			param.put("xk_login_user_id", xk_login_user_id);
			param.put("userid", resuserid);
			// Unlike getMessage, no paging value is sent.
			client.post(Connector.GET_PRIVATE_NEW_MESSAGE, param,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							Log.d("C2", "onStart");
							super.onStart();
						}

						@Override
						@Deprecated
						public void onSuccess(String content) {
							Log.d("C3", "私信通讯内容 = " + content);
								// The return value is ignored, so rows only appear if the parser
								// adds them to list itself; content is passed on even when null.
								GetNewPrivateMessage.getPrivateMessageParse(content, list);
								if (baseAdapter != null) {
									baseAdapter.notifyDataSetChanged();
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
						}
					});
		}

	// 下拉刷新 加载更多  完成之后恢复文字
		private void onLoad() {
			// Ends both the refresh and the load-more states and sets the refresh time text to an
			// empty string.
			message_list.stopRefresh();
			message_list.stopLoadMore();
			message_list.setRefreshTime("");
		}

		@Override
		public void onRefresh() {  // 下拉刷新
			// The fetch starts two seconds after the pull.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					state_i++;
					getMessage(xk_login_user_id, resuserid, state_i + "", 2);
					// onLoad runs right after the request is started, not when it ends, so the
					// spinner stops before the older page arrives.
					onLoad();
				}
			}, 2000); // 延时两秒
			
		}

		@Override
		public void onLoadMore() { //加载更多
			// Sends state_i without raising it, so it asks again for the last requested page, in
			// mode 2.
			getMessage(xk_login_user_id, resuserid, state_i + "", 2);
			onLoad();
		}
		
}
