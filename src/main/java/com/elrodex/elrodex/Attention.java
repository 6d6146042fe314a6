/*
 * Shows another user's profile page: a header with name, pen name, avatar, badge, follow button
 * and four counters, above a paged list of that user's rattle posts. onCreate reads the intent
 * extras, builds the loading dialog and image loader, wires views and listeners, and then, when id
 * is non-empty, starts three independent async requests for profile and follow state, the
 * counters, and page 1 of posts. The profile response fills avater, vip, is_writer and
 * isAttenttion, which later clicks hand to other screens or use to choose between following at
 * once and confirming an unfollow. Paging runs through onRefresh, onLoadMore and message 1 on
 * mHandler, with i, flag and last_num tracking the page and the end of data.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elrodex.adapter.AttentionAdapter;
import com.elrodex.model.MyRattleModle;
import com.elrodex.parse.FriendRattleParse;
import com.elrodex.tool.Connector;
import com.elrodex.util.NetWorkUtil;
import com.elrodex.view.MyDialog;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:别人的个人主页
 */
public class Attention extends Activity implements XListView.IXListViewListener {
	/**
	 * Title bar container found by R.id.main; the back button, chat button and title are looked up
	 * inside it rather than in the whole layout.
	 */
	private View include;
	private TextView mTitle, add_attention;
	private String userName, avater, vip, is_writer;
	/**
	 * List handed to FriendRattleParse on every page; only a loadType 1 response clears it, and
	 * its size after a load-more is what the end-of-data check compares against.
	 */
	private List<MyRattleModle> rattle_list = null;
	/**
	 * Null until the first loadType 1 response installs an AttentionAdapter; load-more responses
	 * only notify it when it is set.
	 */
	private BaseAdapter adapter;
	private XListView mListView;
	/**
	 * Intent extra that must be present, since initView calls equals on it; "communication" hides
	 * the chat button.
	 */
	private String type;
	private Handler mHandler;
	private View henderview;
	private LinearLayout more_attention, production, more_fans, rattle;
	private ImageView personal_information, user_img;
	private TextView more_attention_count, more_fans_count, more_works_count, more_rattle_count;
	ImageLoader imageLoader;
	private TextView tea_stall_name;
	private TextView tea_stall_pen_name;
	private ImageView mine_xk_vip;
	/**
	 * List size recorded after the previous load-more; onRefresh resets it to 0.
	 */
	private int last_num = 0;
	/**
	 * Becomes true when a load-more brings no growth; while true, message 1 ends the footer
	 * instead of fetching another page.
	 */
	private boolean flag = false;
	private int i;// 当前页
	/**
	 * User id of the profile shown, from the "id" extra; every request and every screen opened
	 * from here uses it.
	 */
	private String id;
	private TextView title_right_btn;
	private TextView title_lift_btn;
	/**
	 * Loading dialog shared by follow and unfollow; each sets its dialog_tv text before showing
	 * it, and each request's onFinish dismisses it.
	 */
	private Dialog dialog;
	/**
	 * True when the viewer does not follow this user (is_attention "0" or after an unfollow), so a
	 * click follows; false opens the unfollow confirmation.
	 */
	private boolean isAttenttion;
	/**
	 * Viewer id from the intent; the chat button compares it with "" so it must be non-null, and
	 * it is forwarded to the profile request, the adapter and other screens.
	 */
	private String xk_login_user_id;
	DisplayImageOptions options;
	/**
	 * List returned by the parser and given to each new AttentionAdapter.
	 */
	List<MyRattleModle> myatten_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);

		// The loading dialog is built once here so the follow and unfollow requests can reuse it;
		// it has no title and closes on an outside touch.
		dialog = new Dialog(this, R.style.AlertDialgWriteBg);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_loading, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		i = 1;
		userName = getIntent().getStringExtra("user_name");
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");
		rattle_list = new ArrayList<MyRattleModle>();
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised with the default configuration each time this
		// screen is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Avatars load from memory and disk caches, are drawn with rounded corners of radius 10,
		// and show the avatar_ drawable while loading, on failure or for an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.showImageOnLoading(R.drawable.avatar_)
				.showImageOnFail(R.drawable.avatar_)
				.showImageForEmptyUri(R.drawable.avatar_)
				.displayer(new RoundedBitmapDisplayer(10))

				.build();

		myatten_list = new ArrayList<MyRattleModle>();
		initView();
		initListener();
		// Without a non-empty id no request is made, so the header keeps only the name from the
		// intent and the list stays empty.
		if (id != null && !id.equals("")) {
			getUserPenname_Attention_State(id);
			getFans_Attention_Works_Data(id);
			// Page 1 with loadType 1 is the call that creates and sets the list adapter.
			getMyRattleData(id, 1, 1);
		}
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		include = findViewById(R.id.main);
		// Message 1 asks for the next page: if flag is false the footer shows its loading state,
		// and after 2000 ms the indicators stop, i advances and that page is fetched with loadType
		// 2; once flag is true the footer is marked complete instead.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (!flag) {
						mListView.ziDongfooterRefreshing();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onLoad();
								i++;
								getMyRattleData(id, i, 2);
							}
						}, 2000);
					} else {
						mListView.ziDongfooterRefreshingComplete();
					}
					break;
				}
			};
		};

		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setText("私聊");
		// The header layout is inflated without a parent so it can be added to the list as its
		// header view.
		henderview = getLayoutInflater().inflate(R.layout.attention_head, null);
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.orange);
		title_right_btn.setTextColor(csl);
		
		// Chat is hidden when this screen is opened with type "communication" and shown for every
		// other type.
		if(type.equals("communication")){
			title_right_btn.setVisibility(View.GONE);
		}else{
			title_right_btn.setVisibility(View.VISIBLE);
		}
		
		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList csl_ = resource
				.getColorStateList(R.color.text_color1);
		mTitle.setText(userName + "的醒客");
		mTitle.setTextColor(csl_);

		mListView = (XListView) findViewById(R.id.listView);
		// The header is added here, before any adapter is set on the list, which older platform
		// ListViews require.
		mListView.addHeaderView(henderview);
		mListView.setPullLoadEnable(true);
		// This activity receives the pull gestures through onRefresh and onLoadMore.
		mListView.setXListViewListener(this);
		more_attention = (LinearLayout) henderview
				.findViewById(R.id.more_attention);
		production = (LinearLayout) henderview.findViewById(R.id.production);
		more_fans = (LinearLayout) henderview.findViewById(R.id.more_fans);
		rattle = (LinearLayout) henderview.findViewById(R.id.rattle);
		personal_information = (ImageView) henderview
				.findViewById(R.id.personal_information);
		more_attention_count = (TextView) henderview
				.findViewById(R.id.more_attention_count);
		more_fans_count = (TextView) henderview
				.findViewById(R.id.more_fans_count);
		more_works_count = (TextView) henderview
				.findViewById(R.id.more_works_count);
		more_rattle_count = (TextView) henderview
				.findViewById(R.id.more_rattle_count);
		tea_stall_name = (TextView) henderview
				.findViewById(R.id.tea_stall_name);
		tea_stall_name.setText(userName);
		tea_stall_pen_name = (TextView) henderview
				.findViewById(R.id.tea_stall_pen_name);
		user_img = (ImageView) henderview.findViewById(R.id.user_img);
		add_attention = (TextView) henderview.findViewById(R.id.add_attention);
		mine_xk_vip = (ImageView) henderview.findViewById(R.id.mine_xk_vip);
	}

	@SuppressLint("NewApi")
	private void initListener() {

		// 查看叨叨
		rattle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// avater, vip and is_writer stay null until the profile request succeeds, so an
				// early click forwards nulls.
				Intent intent = new Intent(Attention.this,
						AttentionRattle.class);
				intent.putExtra("user_id", id);
				intent.putExtra("user_name", userName);
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("avater", avater);
				intent.putExtra("vip", vip);
				intent.putExtra("is_writer", is_writer);
				startActivity(intent);
			}
		});

		// 跟他聊天
		title_right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Login here is judged from the intent's viewer id, while the other handlers read
				// "user_id" from the user_info preferences.
				if(xk_login_user_id.equals("")){
					Toast.makeText(Attention.this, "请先登录！", 150).show();
				}else{
					Intent intent = new Intent(getApplicationContext(),
							FriendCommunication.class);
					intent.putExtra("username", userName);
					intent.putExtra("xk_login_user_id", xk_login_user_id);
					intent.putExtra("resuserid", id);
					intent.putExtra("friend_avatar", avater);
					intent.putExtra("friend_vip", vip);
					intent.putExtra("friend_is_writer", is_writer);
					startActivity(intent);
				}
				
			}
		});

		// 查看个人信息
		personal_information.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Attention.this,
						PersonalInformation.class);
				// user_type 2 is sent to PersonalInformation together with the viewed user's id.
				intent.putExtra("user_type", 2);
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});

		production.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Attention.this, Production.class);
				intent.putExtra("user_name", userName);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});

		more_fans.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Fans open only for a logged-in viewer, judged by a non-empty "user_id" in
				// user_info preferences.
				SharedPreferences share = getSharedPreferences("user_info",
						Activity.MODE_PRIVATE);
				String user_id = share.getString("user_id", "");
				if (user_id.equals("")) {
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Attention.this,
							MoreAttention.class);
					intent.putExtra("id", id);
					// MoreAttention gets type "1" here for fans and "2" from the follows click,
					// both with user_state "friend".
					intent.putExtra("type", "1");
					intent.putExtra("user_state", "friend");
					startActivity(intent);
				}
			}
		});

		// 查看更多关注
		more_attention.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences share = getSharedPreferences("user_info",
						Activity.MODE_PRIVATE);
				String user_id = share.getString("user_id", "");
				if (user_id.equals("")) {
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				} else {
					Log.d("C5", "id = " + id);
					Intent intent = new Intent(Attention.this,
							MoreAttention.class);
					intent.putExtra("user_state", "friend");
					intent.putExtra("id", id);
					intent.putExtra("type", "2");
					startActivity(intent);
				}
			}
		});

		// 返回
		title_lift_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 添加或取消关注
		add_attention.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The choice follows the last known state: a direct follow when not following,
				// otherwise a confirmation dialog that leads to the unfollow.
				if (isAttenttion) {
					Add_Attention(id, add_attention);
				} else {
					AttintionWindow(v, id, add_attention);
				}
			}
		});

		// 查看头像
		user_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (avater != null) {
					// The full-size avatar opens only for a non-null avater longer than 30
					// characters; shorter values do nothing on click.
					if (avater.length() > 30) {
						Intent intent = new Intent(Attention.this,
								ShowHisImageActivity.class);
						intent.putExtra("avater", avater);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 获取别人的粉丝,关注,作品,叨叨数量
	 */
	private void getFans_Attention_Works_Data(String id) {
		// GETs the counters with a 20000 ms timeout; it runs on create and again after each
		// successful follow or unfollow so the numbers match the new state.
		AsyncHttpClient client_ = new AsyncHttpClient();
		client_.setTimeout(20000);
		RequestParams params_ = new RequestParams();
		params_.put("userid", id);
		client_.get(Connector.FANS_ATTENTION_WORKS, params_,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "关注 粉丝 作品 数量  = " + content);
						if (content != null) {
							try {
								JSONObject jo = new JSONObject(content);
								// Keys f, a, w and m fill fans, follows, works and posts; if any
								// key is missing, getString throws, the exception is logged and no
								// counter changes.
								String fans = jo.getString("f");
								String attentionCount = jo.getString("a");
								String works = jo.getString("w");
								String rattleCount = jo.getString("m");
								more_rattle_count.setText(rattleCount);
								more_attention_count.setText(attentionCount);
								more_fans_count.setText(fans);
								more_works_count.setText(works);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("C2", "JSONException = " + e);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT).show();
						}
					}

					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
					}

					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
					}

				});
	}

	/**
	 * 获取别人的叨叨
	 * @param loadType
	 *            1 刷新, 2 加载更多
	 */
	private void getMyRattleData(String id, final int page, final int loadType) {
		// The viewer id comes from preferences, and "0" is sent in its place when nobody is logged
		// in.
		SharedPreferences share = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		String user_id = share.getString("user_id", "");
		if (user_id.equals("")) {
			user_id = "0";
		}
		AsyncHttpClient client_ = new AsyncHttpClient();
		client_.setTimeout(20000);
		RequestParams params_ = new RequestParams();
		params_.put("userid", id);
		// The page number goes as a string in "paging"; refresh sends 1, and load-more sends the
		// incremented i.
		params_.put("paging", page + "");
		params_.put("xk_login_user_id", user_id);
		client_.get(Connector.FRIEND_RATTLE, params_,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "别人的叨叨数据" + content);
						"NULL".equals(content);
						// A null body is ignored without any message, so the list keeps what it
						// had.
						if (content != null) {
							// loadType 1 clears rattle_list and installs a fresh AttentionAdapter.
							// loadType 2 parses into the same rattle_list and only notifies the
							// existing adapter; before a loadType 1 response has set the adapter
							// field there is none to notify.
							if (loadType == 1) {
								rattle_list.clear();
								myatten_list = FriendRattleParse
										.getFriendRattleParse(content,
												rattle_list);
								// A new adapter is built on each refresh with the profile fields
								// as they are at that moment; because the profile and posts
								// requests run concurrently, these may still be null.
								AttentionAdapter adapter_ = new AttentionAdapter(
										Attention.this, myatten_list,
										xk_login_user_id, userName, avater,
										vip, is_writer, "", mHandler);
								mListView.setAdapter(adapter_);
								adapter = adapter_;

							} else {
								myatten_list = FriendRattleParse
										.getFriendRattleParse(content,
												rattle_list);
								// End-of-data check: with last_num 30 and rattle_list still at 30
								// after parsing, flag turns true and message 1 stops paging until
								// onRefresh clears it.
								if (rattle_list.size() == last_num) {
									flag = true;
								}
								last_num = myatten_list.size();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}

					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
						super.onFailure(error);
					}

					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
					}

				});
	}

	/**
	 * @param userid
	 *            id
	 *            func:获取别人的笔名,头像,关注状态,身份
	 */
	private void getUserPenname_Attention_State(String userid) {
		// POSTs the viewed id and the viewer id; the response carries a "user" object that is read
		// back as a string and parsed again.
		AsyncHttpClient client_ = new AsyncHttpClient();
		client_.setTimeout(20000);
		RequestParams params_ = new RequestParams();
		params_.put("userid", userid);
		params_.put("xk_login_user_id", xk_login_user_id);
		client_.post(Connector.USER_PENNAME_ATTENTIJON_STATE, params_,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						Log.d("attention", "onStart");
						super.onStart();
					}

					@Deprecated
					public void onSuccess(String content) {
						Log.d("tag", "别人的笔名 昵称 关注状态 数据" + content);
						if (content != null) {
							try {
								JSONObject jo = new JSONObject(content);
								String user = jo.getString("user");
								JSONObject user_jo = new JSONObject(user);
								String penname = user_jo.getString("penname");
								// avater, vip and is_writer are stored in fields because later
								// clicks and adapters reuse them.
								avater = user_jo.getString("avatar");
								String is_attention = user_jo
										.getString("is_attention");
								vip = user_jo.getString("vip");
								is_writer = user_jo.getString("is_writer");
								tea_stall_pen_name.setText(penname + "");
								imageLoader.displayImage(avater, user_img,
										options);
								// "0" means not following and shows the follow button, "1"
								// following, "2" mutual; any other value leaves the button as laid
								// out and isAttenttion unchanged.
								if (is_attention.equals("0")) {
									add_attention
											.setBackgroundResource(R.drawable.attention_btn_click);
									add_attention.setVisibility(View.VISIBLE);
									isAttenttion = true;
								} else if (is_attention.equals("1")) {
									add_attention
											.setBackgroundResource(R.drawable.new_fans_btn);
									isAttenttion = false;
									add_attention.setVisibility(View.VISIBLE);
								} else if (is_attention.equals("2")) {
									add_attention
											.setBackgroundResource(R.drawable.hufen);
									isAttenttion = false;
									add_attention.setVisibility(View.VISIBLE);
								}
								// Writer status takes priority over VIP: with is_writer "1" and
								// vip "1" the registration badge shows, and with neither the badge
								// is hidden.
								if (is_writer.equals("1")) {
									mine_xk_vip.setVisibility(View.VISIBLE);
									mine_xk_vip
											.setBackgroundResource(R.drawable.registration);
								} else {
									if (vip.equals("1")) {
										mine_xk_vip.setVisibility(View.VISIBLE);
										mine_xk_vip
												.setBackgroundResource(R.drawable.vip);
									} else {
										mine_xk_vip
												.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("tag", "JSONException = " + e);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT).show();
						}
					}

					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("tag", "attention error = " + error);
						super.onFailure(error);
					}

					public void onFinish() {
						super.onFinish();
						Log.d("tag", "onFinish");
					}

				});

	}

	/**
	 * 添加关注
	 * */
	private void Add_Attention(String id, final TextView button) {
		// Nothing happens, not even a message, when NetWorkUtil reports no network.
		if (NetWorkUtil.isNetwork(Attention.this)) {
			SharedPreferences share = getSharedPreferences("user_info",
					Activity.MODE_PRIVATE);
			String user_id = share.getString("user_id", "");
			// A logged-out viewer gets a toast and no request is sent.
			if (user_id.equals("")) {
				Toast.makeText(getApplicationContext(), "无法添加关注，请先登录",
						Toast.LENGTH_SHORT).show();
			} else {
				TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv);
				tv.setText("正在关注中···");
				dialog.show();
				AsyncHttpClient client_ = new AsyncHttpClient();
				client_.setTimeout(20000);
				RequestParams params_ = new RequestParams();
				// The followed user's id is sent as "id" together with the viewer id from
				// preferences.
				params_.put("id", id + "");
				params_.put("xk_login_user_id", user_id);
				client_.post(Connector.ADD_ATTENTION, params_,
						new AsyncHttpResponseHandler() {
							public void onStart() {
								Log.d("C2", "onStart");
								super.onStart();
							}

							@Deprecated
							public void onSuccess(String content) {
								Log.d("C2", "添加关注返回值  = " + content);
								if (content != null) {
									try {
										JSONObject jo = new JSONObject(content);
										String returnState = jo
												.getString("standard");
										// "standard" is "0" for a refused request, "1" for
										// following and "2" for mutual, and anything else is
										// treated as an error. On "1" or "2" the button flips, the
										// counters reload and the broadcast goes out.
										if (returnState.equals("0")) {
											Toast.makeText(
													getApplicationContext(),
													R.string.request_failure,
													Toast.LENGTH_SHORT).show();
										} else if (returnState.equals("1") || returnState.equals("2")) {
											isAttenttion = false;
											// The button's text is cleared and its background
											// alone shows the new state, mutual or plain
											// following.
											button.setText("");
											button.setBackgroundResource(returnState.equals("2") ? R.drawable.hufen : R.drawable.new_fans_btn);
											getFans_Attention_Works_Data(id);
											Intent intent = new Intent();
											// The broadcast carries only the action string so that
											// receivers registered for it can reload their own
											// follow data.
											intent.setAction("com.elrodex.elrodex.Attention");
											sendBroadcast(intent);
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.error, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.error, Toast.LENGTH_SHORT).show();
								}
							}

							@Deprecated
							public void onFailure(Throwable error) {
								Log.d("C2", "attention error = " + error);
								super.onFailure(error);
							}

							public void onFinish() {
								super.onFinish();
								// Dismissing in onFinish closes the loading dialog after both
								// success and failure.
								dialog.dismiss();
								Log.d("C2", "onFinish");
							}

						});
			}
		}
	}

	/**
	 * 取消关注
	 * */
	private void Delete_Attention(String id, final TextView button) {
		// Same flow as Add_Attention: it needs a network and a logged-in viewer from preferences,
		// and it shows and dismisses the shared dialog.
		if (NetWorkUtil.isNetwork(Attention.this)) {
			SharedPreferences share = getSharedPreferences("user_info",
					Activity.MODE_PRIVATE);
			String user_id = share.getString("user_id", "");
			if (user_id.equals("")) {
				Toast.makeText(getApplicationContext(), "无法取消关注，请先登录",
						Toast.LENGTH_SHORT).show();
			} else {
				TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv);
				tv.setText("正在取消···");
				dialog.show();
				AsyncHttpClient client_ = new AsyncHttpClient();
				client_.setTimeout(20000);
				RequestParams params_ = new RequestParams();
				params_.put("id", id + "");
				params_.put("xk_login_user_id", user_id);
				client_.post(Connector.DELETE_ATTENTION, params_,
						new AsyncHttpResponseHandler() {
							public void onStart() {
								Log.d("C2", "onStart");
								super.onStart();
							}

							@Deprecated
							public void onSuccess(String content) {
								Log.d("C2", "取消关注返回值  = " + content);
								if (content != null) {
									try {
										JSONObject jo = new JSONObject(content);
										String returnState = jo
												.getString("standard");
										// Here only "1" counts as success; "2" falls through to
										// the error toast.
										if (returnState.equals("0")) {
											Toast.makeText(
													getApplicationContext(),
													R.string.request_failure,
													Toast.LENGTH_SHORT).show();
										} else if (returnState.equals("1")) {
											// On success the follow button returns, isAttenttion
											// becomes true so the next click follows again, the
											// counters reload and the same broadcast is sent.
											button.setBackgroundResource(R.drawable.attention_btn_click);
											isAttenttion = true;
											getFans_Attention_Works_Data(id);
											Intent intent = new Intent();
											intent.setAction("com.elrodex.elrodex.Attention");
											sendBroadcast(intent);
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.error, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.error, Toast.LENGTH_SHORT).show();
								}
							}

							@Deprecated
							public void onFailure(Throwable error) {
								Log.d("C2", "attention error = " + error);
								super.onFailure(error);
							}

							public void onFinish() {
								super.onFinish();
								dialog.dismiss();
								Log.d("C2", "onFinish");
							}

						});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press, with repeat count 0, finishes the screen; every key returns false
		// and the superclass handler is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	// 取消关注确认框
	private void AttintionWindow(View view, final String id, final TextView button) {
		// Confirmation dialog for unfollowing: yes runs Delete_Attention and then closes the
		// dialog, no only closes it.
		final Dialog popupWindowView = new MyDialog(Attention.this, R.style.My_Dialog);
		popupWindowView.setContentView(R.layout.my_dialog);
		popupWindowView.show();
		TextView dialog_yes = (TextView) popupWindowView.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView.findViewById(R.id.dialog_no);
		dialog_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Delete_Attention(id, button);
				popupWindowView.dismiss();
			}
		});
		dialog_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindowView.dismiss();
			}
		});
	}

	/**
	 * Clearing flag and the count it compares against lets automatic paging run again. After 2000
	 * ms page 1 is reloaded, the list is rebuilt and the page counter starts again from 1.
	 */
	public void onRefresh() {
		flag = false;
		last_num = 0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				i = 1;
				getMyRattleData(id, 1, 1);
			}
		}, 2000);
	}

	/**
	 * Unlike message 1, this path does not check flag: after 2000 ms it stops the indicators,
	 * advances i and fetches that page with loadType 2.
	 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				i++;
				getMyRattleData(id, i, 2);
			}
		}, 2000);
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators and sets the refresh time label
	 * to an empty string.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}
}
