/*
 * Builds the signed-in user's personal center from cached identity in the "user_info" preferences
 * plus intent extras, then wires each row to another screen or to a network call.
 * android-async-http requests fetch the counters, check for a new version, log out and upload the
 * avatar, while an xUtils request refreshes the VIP state; each callback updates views and writes
 * results back to preferences. Changing the avatar chains startActivityForResult calls: camera or
 * gallery, then a crop request, then onActivityResult saves the cropped bitmap to a cache file and
 * uploads it. onResume re-reads preferences every time the screen shows, to set the red dots and
 * the bound-account icon. A receiver registered in init refreshes the counters or re-runs init
 * when other screens broadcast.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.tool.Connector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多页面
 * 
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class More extends Activity {
	/**
	 * Request code for the camera capture. It differs from PHOTOZOOM and PHOTORESOULT so that
	 * onActivityResult can tell the three results apart.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTOHRAPH = 1;// 拍照
	/**
	 * Used as the request code for the gallery pick, whose returned URI is then sent on to
	 * cropping.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code for the crop result, which triggers saving and uploading the new avatar.
	 */
	public static final int PHOTORESOULT = 3;// 结果

	private View include, popupWindowView;// 包含标题
	private TextView mTitle, title_right_btn, title_lift_btn, user_exit,
			more_attention_count, more_fans_count, more_works_count,
			more_rattle_count, tv_info_dian, feedback, more_about, qiehuan_user;
	private TextView bind_weixin;
	private TextView tea_stall_name, tea_stall_pen_name;
	private RelativeLayout rl_personl_info, rl_bind_wx;
	private LinearLayout more_attention, more_fans, production, rattle;
	private RelativeLayout version_updating;
	private ImageView more_head_img;// 头像

	private ImageView version_dian;
	private String user_name, penname, gender, mobile, password, create_time,
			email, vip;
	/**
	 * The user ID comes from preferences, and an empty string means no saved user. It is sent with
	 * every request this screen makes.
	 */
	private String xk_login_user_id, avatar; // 用户ID ，头像url

	private PopupWindow window;
	private TextView more_popup_cancel, more_popup_photo, more_popup_camera;
	private TextView go_become_vip, is_vip;// 成为vip , 是vip

	private ImageView mine_xk_vip, iv_bind_wx;

	/**
	 * versionUp holds the "needUpdate" flag that versionUp() writes and onResume reads for the red
	 * dot. userInfo is the cached profile that both init and onResume read.
	 */
	private SharedPreferences versionUp, userInfo;
	private SharedPreferences bind_standard;
	/**
	 * flagDian starts true in init and is cleared after the hide-dot broadcast is sent, so that
	 * broadcast goes out at most once per init.
	 */
	private boolean needUpdate, flagDian;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	MyBroadcastReciver broadcastReciver;

	private String id, is_writer;
	private TextView more_help;
	/**
	 * Filled only in onResume. An empty value means the account is not bound, and the bind row's
	 * click handler uses it to choose bind_type.
	 */
	private String openid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Sets the layout, configures the shared image loader, reads cached user data and intent
	 * extras, then looks up views, attaches listeners, starts the counter and VIP requests and
	 * registers the receiver. The receiver calls it again on the BeComeVIP action, so every step
	 * here runs again at that point.
	 */
	private void init() {
		setContentView(R.layout.more);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Clearing both caches forces the avatar to be fetched again instead of showing a copy
		// cached under the same URL.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		// Shows the default avatar drawable while loading and for an empty URI, respects EXIF
		// orientation and rounds corners with a radius of 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.xk_usertouxing)
				.showImageOnLoading(R.drawable.xk_usertouxing)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		versionUp = getSharedPreferences("versionUp", Context.MODE_PRIVATE);
		flagDian = true;
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");
		user_name = userInfo.getString("user_name", "");
		vip = userInfo.getString("vip", "");
		avatar = getIntent().getStringExtra("avatar");
		is_writer = getIntent().getStringExtra("is_writer");
		id = getIntent().getStringExtra("id");
		more_head_img = (ImageView) findViewById(R.id.more_head_img);
		mine_xk_vip = (ImageView) findViewById(R.id.mine_xk_vip);
		is_vip = (TextView) findViewById(R.id.is_vip);
		go_become_vip = (TextView) findViewById(R.id.go_become_vip);
		// Only the exact string "1" counts as VIP. Any other value, including the empty default,
		// shows the become-VIP button.
		if (vip.equals("1")) {
			mine_xk_vip.setVisibility(View.VISIBLE);
			go_become_vip.setVisibility(View.GONE);
			is_vip.setVisibility(View.VISIBLE);
		} else {
			mine_xk_vip.setVisibility(View.GONE);
			go_become_vip.setVisibility(View.VISIBLE);
			is_vip.setVisibility(View.GONE);
		}
		// The writer flag shows the badge even for non-VIP users and swaps its background to the
		// registration drawable.
		if (is_writer.equals("1")) {
			mine_xk_vip.setVisibility(View.VISIBLE);
			mine_xk_vip.setBackgroundResource(R.drawable.registration);
		}
		// Avatars starting with "user" are server-relative paths and get prefixed with
		// Connector.BASE + "/static/". For example, "user/12.png" becomes BASE +
		// "/static/user/12.png". Any other value is loaded as a full URL.
		if (avatar.startsWith("user")) {
			imageLoader.displayImage(Connector.BASE + "/static/" + avatar,
					more_head_img, options);
		} else {
			imageLoader.displayImage(avatar, more_head_img, options);
		}
		// 初始化界面
		initView();
		// 初始化监听器
		initListener();

		// Counters are requested only when an ID is stored. Otherwise a toast reports the empty ID
		// and the counters keep their layout text.
		if (xk_login_user_id.equals("")) {
			Toast.makeText(getApplicationContext(), "用户ID为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// 动态获取粉丝，关注，发表的信息
			getFans_Attention_Works_Data(xk_login_user_id);
		}

		// Registered here and unregistered in onDestroy, so each registration needs a matching
		// unregister when the activity ends.
		broadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrodex.elrodex.MoreAttention");
		intentFilter.addAction("com.elrodex.elrodex.BeComeVIP");
		registerReceiver(broadcastReciver, intentFilter);

		// Runs whether or not the ID is empty, and its result can later override the VIP display
		// set above from preferences.
		getVIP_State(xk_login_user_id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReciver);
	}

	/**
	 * Looks up every view, sets up the title bar with only the back button visible, fills in the
	 * name and pen name, and builds the popup that offers the avatar sources.
	 */
	private void initView() {
		Resources resource = getBaseContext().getResources();
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList title = resource
				.getColorStateList(R.color.text_color1);
		mTitle.setText("我的醒客");
		mTitle.setTextColor(title);

		tea_stall_name = (TextView) findViewById(R.id.tea_stall_name);
		tea_stall_name.setText(user_name);
		tea_stall_pen_name = (TextView) findViewById(R.id.tea_stall_pen_name);
		// This local pen name shadows the field of the same name. The field is filled only in
		// onResume.
		String penname = userInfo.getString("penname", "");
		if (!penname.equals("")) {
			tea_stall_pen_name.setVisibility(View.VISIBLE);
			tea_stall_pen_name.setText(penname);
		} else {
			tea_stall_pen_name.setVisibility(View.INVISIBLE);
		}

		rl_personl_info = (RelativeLayout) findViewById(R.id.rl_personl_info);
		tv_info_dian = (TextView) findViewById(R.id.personl_info_dian);
		more_attention_count = (TextView) findViewById(R.id.more_attention_count);
		more_fans_count = (TextView) findViewById(R.id.more_fans_count);
		more_works_count = (TextView) findViewById(R.id.more_works_count);
		more_rattle_count = (TextView) findViewById(R.id.more_rattle_count);
		more_attention = (LinearLayout) findViewById(R.id.more_attention);
		production = (LinearLayout) findViewById(R.id.production);
		more_fans = (LinearLayout) findViewById(R.id.more_fans);
		rattle = (LinearLayout) findViewById(R.id.rattle);

		// 图片头像布局
		popupWindowView = getLayoutInflater().inflate(
				R.layout.uploading_head, null);
		more_popup_cancel = (TextView) popupWindowView
				.findViewById(R.id.more_popup_cancel);
		more_popup_photo = (TextView) popupWindowView
				.findViewById(R.id.more_popup_photo);
		more_popup_camera = (TextView) popupWindowView
				.findViewById(R.id.more_popup_camera);

		// 图片头像选择的popupWindow
		window = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// Together with the focusable flag passed to the constructor, these settings let a tap
		// outside the popup close it.
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// 加入动画效果
		window.setAnimationStyle(R.style.popupAnimation);
		// A background drawable, even one wrapping a null bitmap, is what lets the popup react to
		// outside touches and the back key on older platform versions.
		window.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		// 版本更新
		version_updating = (RelativeLayout) findViewById(R.id.rl_version_updating);

		version_dian = (ImageView) findViewById(R.id.iv_version_dian);

		// 意见反馈
		feedback = (TextView) findViewById(R.id.feed_back);
		more_about = (TextView) findViewById(R.id.more_about);
		// 切换用户
		qiehuan_user = (TextView) findViewById(R.id.xiehuan_user);
		// 帮助
		more_help = (TextView) findViewById(R.id.help);
		user_exit = (TextView) findViewById(R.id.user_exit);
		bind_weixin = (TextView) findViewById(R.id.bind_weixin);
		rl_bind_wx = (RelativeLayout) findViewById(R.id.rl_bing_weixin);
		iv_bind_wx = (ImageView) findViewById(R.id.iv_bind_weixin);
	}

	/**
	 * Attaches click handlers. Most of them start another activity and pass the user ID under the
	 * key that screen reads.
	 */
	private void initListener() {
		// 用户退出
		user_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserExit(xk_login_user_id);
			}
		});
		// getVIP_State replaces this listener with one that behaves the same, once its response
		// arrives.
		go_become_vip.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (vip.equals("1")) {

				} else {
					Intent intent = new Intent(More.this, BeComeVIP.class);
					intent.putExtra("xk_login_user_id", xk_login_user_id);
					startActivity(intent);
				}
			}
		});
		// Broadcasts "com.elrodex.elrodex.More-qiehuan" so that listening screens can react, opens
		// Login, and finishes so that back navigation cannot return here.
		qiehuan_user.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 这个no往回回退不到此页面
				Intent intent = new Intent();
				intent.setAction("com.elrodex.elrodex.More-qiehuan");
				sendBroadcast(intent);
				Intent intent1 = new Intent(More.this, Login.class);
				startActivity(intent1);
				finish();
			}
		});
		more_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		// 返回
		title_lift_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 个人信息
		rl_personl_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this,
						PersonalInformation.class);
				intent.putExtra("user_type", 1);
				intent.putExtra("id", "");
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				startActivity(intent);
			}
		});
		// 作品
		production.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, Production.class);
				intent.putExtra("user_name", user_name);
				intent.putExtra("id", xk_login_user_id);
				startActivity(intent);
			}
		});
		// 关注
		more_attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, MoreAttention.class);
				intent.putExtra("id", xk_login_user_id);
				// The attention and fans rows open the same MoreAttention screen. Their intents
				// differ only in type: "2" here and "1" for fans.
				intent.putExtra("type", "2");
				intent.putExtra("user_state", "is_me");
				startActivity(intent);
			}
		});
		// 粉丝
		more_fans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, MoreAttention.class);
				intent.putExtra("id", xk_login_user_id);
				intent.putExtra("type", "1");
				intent.putExtra("user_state", "is_me");
				startActivity(intent);
			}
		});
		// 摇色子 个人中心
		rattle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, MoreRattle.class);
				intent.putExtra("user_id", xk_login_user_id);
				intent.putExtra("user_name", user_name);
				// The avatar is sent under the key "avater", so MoreRattle must read it with that
				// spelling.
				intent.putExtra("avater", avatar);
				intent.putExtra("vip", vip);
				intent.putExtra("is_writer", is_writer);
				startActivity(intent);
			}
		});
		// 点击选择图片
		more_head_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示图片选择的popolwindow
				window.showAsDropDown(v);
			}
		});
		// 取消
		more_popup_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// 照相机
		more_popup_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No output URI is given, so the camera returns only a small bitmap in the "data"
				// extra, which onActivityResult reads.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			}
		});
		// 相册
		more_popup_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPicFromContent();
			}
		});

		// 版本更新
		version_updating.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Any exception from versionUp, such as a failed package lookup in getVersionName,
				// is only printed and the tap does nothing.
				try {
					versionUp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 意见反馈
		feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, FeedBack.class);
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				startActivity(intent);
			}
		});
		// 关于醒客
		more_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More.this, AboutElroDex.class);
				startActivity(intent);
			}
		});
		rl_bind_wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int bind_type;
				//0 代表没绑定，1代表已绑定
				if(openid.equals("")){
					bind_type = 0;
				} else {
					bind_type = 1;
				}
				Intent intent = new Intent(More.this, BindWeiXinActivity.class);
				intent.putExtra("bind_type", bind_type);
				startActivity(intent);
			}
		});

	}

	/**
	 * Shows the dialog_help layout in a dialog with no title that closes on an outside tap.
	 */
	private void showHelpDialog() {
		Dialog dialog = new Dialog(this, R.style.AlertDialgWriteBg);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_help,
				null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 版本更新
	 * 
	 * @throws Exception
	 */
	private void versionUp() throws Exception {
		// Sends the installed versionName as "versionscode". An "is_new" of "1" means the app is
		// current. Otherwise the reply's "downurl" is opened with ACTION_VIEW. For example, is_new
		// "0" stores needUpdate true, shows the need-update toast and opens the link.
		AsyncHttpClient httpClient = new AsyncHttpClient();

		// Timeout of 20000 ms, the same as the counter and logout requests.
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("versionscode", getVersionName());
		httpClient.get(Connector.VERSION_UPDATING, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String content) {
						if (content != null) {
							try {
								JSONObject jo = new JSONObject(content);
								// The flag is committed before branching, so the red dot state is
								// saved even if reading "downurl" later throws.
								versionUp.edit().putBoolean("needUpdate", !jo.getString("is_new").equals("1")).commit();
								if (jo.getString("is_new").equals("1")) {// 无更新
									Toast.makeText(getApplicationContext(),
											R.string.version_need_no,
											Toast.LENGTH_SHORT).show();
								} else {
									// The value is discarded, but a missing "versionscode" key
									// still throws JSONException and skips opening the download
									// link.
									jo.getString("versionscode");
									String downurl = jo.getString("downurl");
									Toast.makeText(getApplicationContext(),
											R.string.version_need_yes,
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(downurl);
									intent.setData(content_url);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT)
									.show();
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
					}
				});
	}

	/**
	 * 获取关注，粉丝，作品，摇色子数量
	 */
	private void getFans_Attention_Works_Data(String id) {
		// Fetches the four counters for the user ID. The reply keys map as f to fans, a to
		// attention, w to works and m to rattle, and the strings are shown as received.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		httpClient.setTimeout(20000);
		params.put("userid", id);
		httpClient.get(Connector.FANS_ATTENTION_WORKS, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String content) {
						if (content != null) {
							try {
								JSONObject jo = new JSONObject(content);
								String f = jo.getString("f");
								String a = jo.getString("a");
								String w = jo.getString("w");
								String m = jo.getString("m");
								// A missing key throws on getString before any setText, so either
								// all four counters update or none do.
								more_rattle_count.setText(m);
								more_attention_count.setText(a);
								more_fans_count.setText(f);
								more_works_count.setText(w);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT)
									.show();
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
					}
				});
	}

	/**
	 * 退出登陆
	 */
	private void UserExit(String id) {
		// Posts the ID to the logout endpoint. Only when the reply's "error" equals "0" does it
		// clear phone, password and user_id, broadcast "com.elrodex.elrodex.More" with
		// layout_state "more" and finish. Any other reply leaves the session as it was.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		httpClient.setTimeout(20000);
		params.put("xk_login_user_id", id);
		httpClient.post(Connector.USER_EXIT, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "USER_EXIT  onSuccess = " + content);
						// A reply that is not JSON throws JSONException, which is only printed.
						try {
							if (new JSONObject(content).getString("error")
									.equals("0")) {
								SharedPreferences userInfo = getSharedPreferences(
										"user_info", Context.MODE_PRIVATE);
								userInfo.edit().putString("phone", "").commit();
								userInfo.edit().putString("password", "")
										.commit();
								userInfo.edit().putString("user_id", "")
										.commit();
								Toast.makeText(getApplicationContext(), "已经退出账号",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction("com.elrodex.elrodex.More");
								intent.putExtra("layout_state", "more");
								sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable error) {
						Log.d("C2", "USER_EXIT error = " + error);

						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 处理返回的图片
	 */
	@SuppressLint("ShowToast")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so backing out of the camera, gallery or crop
		// leaves the current avatar as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:// 拍照
				// The camera thumbnail is inserted into the media store to get a content URI,
				// because the crop activity takes a URI rather than a bitmap.
				Bitmap photo = data.getParcelableExtra("data");
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						this.getContentResolver(), photo, null, null));
				startPhotoZoom(uri);
				break;
			case PHOTOZOOM:
				// 相册
				startPhotoZoom(data.getData());
				break;
			case PHOTORESOULT:// 图片上传
				// The crop request set return-data, so the cropped 300x300 bitmap arrives in the
				// "data" extra.
				Bitmap photo3 = data.getParcelableExtra("data");
				if (photo3 != null) {
					// This path must name the same cache file that saveMyBitmap writes, because
					// send uploads whatever is at this path.
					String path = new File(getCacheDir(), "xk_ls_image.png")
							.getPath();
					saveMyBitmap(photo3);// 保存下来
					window.dismiss(); // 关闭窗口
					try {
						send(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Log.d("C6", "FileNotFoundException = " + e);
					}
				}
				break;
			}
		}
	}

	// 从相册得到图片
	private void getPicFromContent() {
		try {
			Intent intent = new Intent();
			intent.setType(IMAGE_UNSPECIFIED);
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, PHOTOZOOM);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Requests a square crop (aspect 1:1) scaled to 300x300, with return-data set so that the
		// bitmap comes back in the result extras and not as a file. The result goes to
		// PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	// 获得应用的版本号
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// The versionName string from the manifest, used as the version check parameter. Flag 0
		// asks for no extra package details.
		return packInfo.versionName;
	}

	// 将头像保存在本地
	@SuppressLint("SdCardPath")
	private void saveMyBitmap(Bitmap mBitmap) {
		// Writes to the same cache file each time, replacing the previous avatar image.
		// IOException is only logged.
		File f = new File(getCacheDir(), "xk_ls_image.png");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			Log.d("C6", "在保存图片时出错：" + e.toString());
		}
	}

	// 上传
	private void send(String url) throws FileNotFoundException {
		// Posts the saved image as multipart field "myFile" together with the user ID. The longer
		// 200000 ms timeout allows for the file transfer.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		File myFile = new File(url);
		RequestParams params = new RequestParams();
		// Putting a File throws FileNotFoundException when the file is absent. The exception
		// propagates to onActivityResult, which logs it.
		params.put("myFile", myFile);
		params.put("xk_login_user_id", xk_login_user_id);
		httpClient.setTimeout(200000);
		httpClient.post(Connector.USER_IMG_UPLOAD, params,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d("C2", "上传头像 onSuccess=" + content);
						// A reply of exactly "0" means the upload failed, so the previous avatar
						// URL is reloaded after clearing the caches.
						if (content.equals("0")) {
							Toast.makeText(getApplicationContext(), "头像上传失败",
									Toast.LENGTH_SHORT).show();
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							imageLoader.displayImage(avatar, more_head_img,
									options);
						} else {
							String img_url;
							try {
								// On success the reply is JSON whose "standard" field is the new
								// avatar URL. It is saved as "avatar" in user_info and displayed.
								img_url = new JSONObject(content).getString("standard");
								SharedPreferences userInfo = getSharedPreferences(
										"user_info", Context.MODE_PRIVATE);
								userInfo.edit().putString("avatar", img_url)
										.commit();
								imageLoader.clearMemoryCache();
								imageLoader.clearDiscCache();
								imageLoader.displayImage(img_url, more_head_img,
										options);// 工具类加载头像
								SharedPreferences sp = getSharedPreferences(
										"changeAvatar", Context.MODE_PRIVATE);
								// Records in the "changeAvatar" preferences that the avatar
								// changed.
								sp.edit().putBoolean("flag", true).commit();

							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("C2","上传头像 JSONException = " + e);
							}

						}
					};

					@SuppressWarnings("deprecation")
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.d("C2", "上传头像 onFailure");
					}

					@Override
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onFinish() {
						super.onFinish();
					};
				});

	}


	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onResume() {
		// Re-reads the profile fields every time the screen comes to the front, so edits made on
		// other screens show here on return.
		super.onResume();
		// 获取用户信息
		user_name = userInfo.getString("user_name", "");
		penname = userInfo.getString("penname", "");
		gender = userInfo.getString("gender", "");
		mobile = userInfo.getString("mobile", "");
		password = userInfo.getString("password", "");
		create_time = userInfo.getString("createTime", "");
		email = userInfo.getString("email", "");
		openid = userInfo.getString("openid", "");

		// 根据启动信息显示小红点
		needUpdate = versionUp.getBoolean("needUpdate", false);

		// Shows the version dot when the last version check stored needUpdate true. The default of
		// false hides it before any check has run.
		if (needUpdate) {
			Log.d("ddd", "more  true  显示红点");
			version_dian.setVisibility(View.VISIBLE);
		} else {
			Log.d("ddd", "more  false  不显示红点");
			version_dian.setVisibility(View.GONE);
		}
		// 判断个人信息里面的条件是否具备显示小红点
		if (user_name.equals("") || penname.equals("") || gender.equals("")
				|| mobile.equals("") || password.equals("") || email.equals("")) {
			// 如果个人信息里面的任何一个有不充实的情况则显示小红点
			tv_info_dian.setVisibility(View.VISIBLE);
		} else {
			// 如果所有条件都满足则影藏小红点
			if (!user_name.isEmpty() && !penname.isEmpty() && !gender.isEmpty()
					&& !mobile.isEmpty() && !password.isEmpty()
					&& !email.isEmpty()) {
				// Reaching here means all six profile fields are non-empty. createTime is read but
				// not part of the check.
				tv_info_dian.setVisibility(View.GONE);
				// Tells the Mine screen to hide its red dot only when no update is pending and the
				// broadcast has not yet been sent since init.
				if (!needUpdate && flagDian) {
					Intent intent = new Intent();
					intent.setAction("com.elrodex.elrodex.Mine.hongdian");
					intent.putExtra("show", false);
					sendBroadcast(intent);
					flagDian = false;
				}
			}
		}

		// 设置用户名和笔名
		if (!userInfo.getString("user_name", "").equals("")) {
			// The name view changes only when a name is stored. An empty value keeps whatever text
			// was there before.
			tea_stall_name.setVisibility(View.VISIBLE);
			tea_stall_name.setText(userInfo.getString("user_name", ""));
		}
		if (!penname.equals("")) {
			tea_stall_pen_name.setVisibility(View.VISIBLE);
			tea_stall_pen_name.setText(penname);
		} else {
			tea_stall_pen_name.setVisibility(View.INVISIBLE);
		}
		
		//判断是否绑定了微信
		if (openid.equals("")) {
			// Picks the unbound or bound icon from whether openid is empty.
			iv_bind_wx.setImageResource(R.drawable.wxicon_n);
		} else {
			iv_bind_wx.setImageResource(R.drawable.wxicon_y);
		}
	}

	/**
	 * Posts the ID as both "userid" and "xk_login_user_id" to the PERSONAGE endpoint. On success
	 * it parses "vip" and "is_writer", stores vip for the next init and updates the badge and the
	 * button. A failure is only logged.
	 */
	private void getVIP_State(String userid) {
		com.lidroid.xutils.http.RequestParams rp = new com.lidroid.xutils.http.RequestParams();
		rp.addBodyParameter("userid", userid);
		rp.addBodyParameter("xk_login_user_id", userid);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Connector.PERSONAGE, rp,
				new RequestCallBack<String>() {
					@Override
					public void onStopped() {
						super.onStopped();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 请求失败提醒
						Log.d("C3", "PERSONAGE onFailure：" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("C3", "PERSONAGE onSuccess："
								+ arg0.result + "\n userid = " + userid);
						// Clicking opens BeComeVIP unless vip is "1". For VIP replies,
						// setClickable(false) below also stops the button from taking clicks.
						go_become_vip.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								if (vip.equals("1")) {

								} else {
									Intent intent = new Intent(More.this,
											BeComeVIP.class);
									intent.putExtra("xk_login_user_id",
											xk_login_user_id);
									startActivity(intent);
								}
							}
						});
						try {
							JSONObject object = new JSONObject(arg0.result);
							String Myvip = object.getString("vip");
							String Myis_writer = object.getString("is_writer");
							// Saving vip makes the next init show the badge without waiting for
							// this request.
							userInfo.edit().putString("vip", Myvip).commit();
							if (Myvip.equals("1")) {
								mine_xk_vip.setVisibility(View.VISIBLE);
								go_become_vip.setText("VIP");
								go_become_vip.setFocusable(false);
								go_become_vip.setClickable(false);
							} else {
								mine_xk_vip.setVisibility(View.GONE);
								go_become_vip.setText("成为VIP");
								go_become_vip.setFocusable(true);
								go_become_vip.setClickable(true);
							}
							// As in init, the writer flag forces the badge to show with the
							// registration background, whatever the VIP value.
							if (Myis_writer.equals("1")) {
								mine_xk_vip.setVisibility(View.VISIBLE);
								mine_xk_vip
										.setBackgroundResource(R.drawable.registration);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Handles the two actions registered in init. The MoreAttention action refreshes the counters,
	 * and the BeComeVIP action rebuilds the screen and shows it as VIP.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String str = arg1.getAction();
			Log.d("ddd", "more 收到的广播=" + str);
			if (str.equals("com.elrodex.elrodex.MoreAttention")) {
				// 动态获取粉丝，关注，发表的信息
				getFans_Attention_Works_Data(xk_login_user_id);
			} else if (str.equals("com.elrodex.elrodex.BeComeVIP")) {
				// init re-runs setContentView and every lookup, so the lines below act on the
				// fresh views. They apply the VIP look at once, before getVIP_State replies.
				init();
				mine_xk_vip.setVisibility(View.VISIBLE);
				go_become_vip.setText("VIP");
				go_become_vip.setFocusable(false);
			}
		}
	}
}
