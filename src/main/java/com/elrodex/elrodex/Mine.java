package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.elrodex.App;
import com.example.elrodex.ForgetPassword;
import com.example.elrodex.R;
import com.example.elrodex.UserMessage;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.adapter.MineAttentionAdapter;
import com.elrodex.adapter.MineMentionAdapter;
import com.elrodex.adapter.MineRattleAdapter;
import com.elrodex.adapter.NewFansAdapter;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Advertisement;
import com.elrodex.model.BookCityImageModle;
import com.elrodex.model.LoginModel;
import com.elrodex.model.MyAttentionModel;
import com.elrodex.model.MyMentionModel;
import com.elrodex.model.MyNewFansModel;
import com.elrodex.model.MyPrivateMessageModel;
import com.elrodex.model.MyRattleModle;
import com.elrodex.parse.Mine_AttentionParse;
import com.elrodex.parse.Mine_MentionParse;
import com.elrodex.parse.Mine_MyNewFansParse;
import com.elrodex.parse.Mine_MyRattleParse;
import com.elrodex.parse.Mine_PrivateMessageParse;
import com.elrodex.sqlite.DatabaseHelper;
import com.elrodex.tool.Connector;
import com.elrodex.util.MD5Utils;
import com.elrodex.view.ExitDialog;
import com.elrodex.view.MyDialog;
import com.elrodex.view.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(9)
@SuppressLint("NewApi")
public class Mine extends Activity implements
		com.elrodex.view.XListView.IXListViewListener, Handler.Callback,
		PlatformActionListener {
	private Dialog dialog;
	private TextView register;
	private TextView password_forget;
	private EditText phone_no;
	private EditText password;
	private ImageView landing;
	private LinearLayout ll_wx_login;
	SharedPreferences userInfo;
	private CookieStore cookieStore = null;
	private Drawable title_img;
	private TextView title_right_btn;// 标题栏右边按钮
	private TextView title_lift_btn;// 标题栏左边按钮
	private TextView title_right_dian;// 红点显示
	private TextView title_number;// 红点显示在标题上
	private TextView mTitle;// v标题内容
	private RelativeLayout banner_relative;// 广告图片
	private BitmapUtils bitmapUtils;

	private TextView title; // 登录的标题
	int i = 1;// 记录item页数
	List<MyAttentionModel> atten_list; // 关注
	List<MyAttentionModel> attenton_list = null; // 关注
	List<MyRattleModle> rattle_list = null; // 叨叨
	List<MyMentionModel> mention_list = null; // 提到
	List<MyNewFansModel> newfans_list = null; // 粉丝
	List<MyPrivateMessageModel> private_message_list = null; // 私信
	List<MyPrivateMessageModel> old_private_message = null;
	boolean title_click_bac = true;
	private int refresh_type = 0;// 0、代表关注 1、代表叨叨 2、代表提到 3、代表私信 4、代表新粉丝
	private DatabaseHelper database = new DatabaseHelper(this); // 数据库
	SQLiteDatabase db = null; // 数据库
	private LinearLayout pop_layout; // 弹出层点击的背景
	private LinearLayout pop_attention; // 弹出层选项的关注
	private LinearLayout pop_Rattle; // 弹出层选项的叨叨
	private LinearLayout pop_mentions; // 弹出层选项的提到
	private LinearLayout pop_PrivateLetter;// 弹出层选项的私信
	private LinearLayout pop_new_fans;// 弹出层选项的新粉丝
	private TextView new_message_tixing;// 消息提醒
	private TextView new_fans_tixing;// 新粉丝提醒
	private TextView new_at_tixing;// @提醒
	private View popupWindowView;
	private PopupWindow window;
	private XListView mListView;
	private Handler mHandler;
	private View mineHeadView;
	private BaseAdapter Refresh_date; // 刷新数据
	private MineAttentionAdapter attentionAdapter;
	private MineMentionAdapter mentionAdapter;

	private View include;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	private boolean isContinue = true;
	private volatile Thread advThread; // 当前的广告轮播线程
	private AtomicInteger what = new AtomicInteger(0);
	private int last_num = 0; // 记录上次加载后的条数
	private boolean flag = false;
	private Handler myHandler;
	private LinearLayout no_data;
	private ProgressBar mine_progressBar;
	private int mine_dian = 0;
	private SharedPreferences versionUp;
	private boolean needUpdate;// 应用内更新
	private int new_message_num;// 私信未读数量
	private int new_fans_num;// 新粉丝未读数量
	private int new_at_num;// 提到未读数量
	private List<BookCityImageModle> imgList; // 图片地址的List
	private int type;
	// 登录后得到ID
	private String xk_login_user_id;
	// ---------------------微信授权登录------------------------
	private String dbUsername;
	private String dbGender;
	private String weixin_avatar;
	private int avatar_retry; // 头像上传失败后已重传的次数
	private String dbUserId;
	private String dbIcon;
	String id;
	String vip;
	String is_writer;
	String user_name;
	private String my_usernme;
	String avatar;
	// Universal Image Loader 核心类
    ImageLoader imageLoader;
    // DisplayImageOptions 是用于设置图片显示的类
    DisplayImageOptions options;

	private static final int MSG_USERID_FOUND = 1;
	/** 登录中 */
	private static final int MSG_LOGIN = 2;
	/** 授权取消 */
	private static final int MSG_AUTH_CANCEL = 3;
	/** 授权错误 */
	private static final int MSG_AUTH_ERROR = 4;
	/** 授权成功 */
	private static final int MSG_AUTH_COMPLETE = 5;
	Handler myWxHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Toast.makeText(Mine.this, "登录成功！", 200).show();
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				Log.d("C2", "微信授权登录-----" + res.toString());
				String username = (String) res.get("nickname");
				String openid = (String) res.get("openid");
				weixin_avatar = (String) res.get("headimgurl");
				Log.d("C2", "微信授权登录-----" + weixin_avatar);
				String sex = res.get("sex").toString();
				if (sex.equals("2")) {
					sex = "F";
				} else if (sex.equals("1")) {
					sex = "M";
				} else if (sex.equals("0")) {
					sex = "";
				}
				// 微信授权过后  直接注册登录
				HttpWXLogin(username, openid, sex, "", false);
				break;
			}
			case 2: {
				Log.d("C2", "2----weixin_url="+weixin_avatar);
				// 把URL转换成bitmap
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap_image = returnBitMap(weixin_avatar);
						Log.d("C2", bitmap_image+"");
						if (bitmap_image != null) {
							// 把转换后的bitmap数据保存为一个PNG的图像
							String url = new File(getCacheDir(), "xk_ls_image.png").getPath();
							saveMyBitmap(bitmap_image);
							try {
								sendUrl(url);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}else{
							Log.d("C2", "bitmap_image=null");
						}
					}
				}).start();
				break;
			}
			default:
				break;
			}

		}
	};
	
	
	
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	// 广播
	MyBroadcastReciver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建默认的ImageLoader配置参数
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
      				.cacheInMemory(true)
      				.showImageOnLoading(R.drawable.avatar_)			//设置图片在下载期间显示的图片
      				.showImageForEmptyUri(R.drawable.avatar_)			//设置图片Uri为空或是错误的时候显示的图片
      				.showImageOnFail(R.drawable.avatar_)			//设置图片加载/解码过程中错误时候显示的图片
      				.cacheOnDisc(true)							//设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(10))			//是否设置为圆角，弧度为多少
					.build();
        versionUp = getSharedPreferences("versionUp", Context.MODE_PRIVATE);
		AddBroadCastReceive();
		initContentView();
	}

	/**
	 * 动态注册广播
	 */
	private void AddBroadCastReceive() {
		broadcastReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrodex.elrodex.Send");
		intentFilter.addAction("com.elrodex.elrodex.More");
		intentFilter.addAction("com.example.elrodex.MyPushMessageReceiver");
		intentFilter.addAction("com.elrodex.elrodex.Transpond");
		intentFilter.addAction("com.elrodex.elrodex.Details_novel");
		intentFilter.addAction("com.elrodex.elrodex.Login");
		intentFilter.addAction("com.elrodex.elrodex.Mine.hongdian");
		intentFilter.addAction("duan_wang_chonglian");
		intentFilter.addAction("com.example.elrodex.ChangePassword");
		intentFilter.addAction("com.elrodex.elrodex.FriendCommunication");
		intentFilter.addAction("com.elrodex.elrodex.More-qiehuan");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		advThread = null;
	}

	private void initContentView() {
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (!flag) {
					if (msg.what == 1) {
						i++;
						mListView.ziDongfooterRefreshing();
						myHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getAttentionData(i, 2);
								Refresh_date.notifyDataSetChanged();
								onLoad();
							}
						}, 2000);
					}
				} else {
					if (msg.what == 1) {
						mListView.ziDongfooterRefreshingComplete();
					}
				}

			};
		};
		dialog = new Dialog(this, R.style.AlertDialgWriteBg);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_loading, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");
		my_usernme = userInfo.getString("user_name", "");
		userInfo.getString("userId", "");
		if (xk_login_user_id.equals("")) {
			setContentView(R.layout.teastall);
			loginInitView();
			title_right_dian = (TextView) findViewById(R.id.title_tight_dian);
		} else {
			getView();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	private void showHongDian() {
		String username = userInfo.getString("user_name", "");
		String penname = userInfo.getString("penname", "");
		String gender = userInfo.getString("gender", "");
		String mobile = userInfo.getString("mobile", "+86");
		String password = userInfo.getString("password", "");
		userInfo.getString("createTime", "");
		String email = userInfo.getString("email", "");
		needUpdate = versionUp.getBoolean("needUpdate", false);
		if (username.equals("") || penname.equals("") || gender.equals("")
				|| mobile.equals("") || password.equals("")
				|| email.equals("") || needUpdate) {
			title_right_dian.setVisibility(View.VISIBLE);
		} else {
			if (username.isEmpty() || penname.isEmpty() || gender.isEmpty()
					|| mobile.isEmpty() || password.isEmpty()
					|| email.isEmpty() || needUpdate) {

			} else {
				title_right_dian.setVisibility(View.GONE);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		Log.d("ddd", "mine  onResume");
		showHongDian();
	};

	private void getView() {
		setContentView(R.layout.mine);
		bitmapUtils=new BitmapUtils(this.getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		type = getIntent().getIntExtra("type", 0);
		attenton_list = new ArrayList<MyAttentionModel>();
		rattle_list = new ArrayList<MyRattleModle>();
		mention_list = new ArrayList<MyMentionModel>();
		newfans_list = new ArrayList<MyNewFansModel>();
		old_private_message = new ArrayList<MyPrivateMessageModel>();
		private_message_list = new ArrayList<MyPrivateMessageModel>();

		id = getIntent().getStringExtra("id");
		user_name = getIntent().getStringExtra("user_name");
		vip = getIntent().getStringExtra("vip");
		avatar = getIntent().getStringExtra("avatar");
		title_click_bac = true;
		mHandler = new Handler();
		initView();
		initListener();
		setAdapter(type);
		getInternetImage(); // 获取顶部图片的地址
		getMessageCount(xk_login_user_id, true); // 未读数量与主页红点
	}

	@SuppressLint("InflateParams")
	private void initView() {
		xk_login_user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(
				"user_id", "");
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.icon_publish);
		title_lift_btn.setText("发布");
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setBackgroundResource(R.drawable.icon_more);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_dian = (TextView) findViewById(R.id.title_tight_dian);
		title_number = (TextView) include.findViewById(R.id.title_number);
		needUpdate = versionUp.getBoolean("needUpdate", false);
		if (mine_dian == 1 || needUpdate) {
			title_right_dian.setVisibility(View.VISIBLE);
		} else if (mine_dian == 0 && !needUpdate) {
			title_right_dian.setVisibility(View.GONE);
		}

		Resources resource = getBaseContext().getResources();
		mTitle = (TextView) include.findViewById(R.id.title);
		imgList = new ArrayList<BookCityImageModle>();
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setTextColor(title);
	
		popupWindowView = getLayoutInflater().inflate(
				R.layout.title_popupwindow, null);
		window = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);// 让其他的控件失去焦点，除去弹出去的
		window.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));// 不去话会点击什么地方回不去
		pop_layout = (LinearLayout) popupWindowView
				.findViewById(R.id.my_title_popupwindow);
		pop_attention = (LinearLayout) popupWindowView
				.findViewById(R.id.pop_guanzhu);
		pop_Rattle = (LinearLayout) popupWindowView
				.findViewById(R.id.pop_daodao);
		pop_mentions = (LinearLayout) popupWindowView
				.findViewById(R.id.pop_wode);
		pop_PrivateLetter = (LinearLayout) popupWindowView
				.findViewById(R.id.pop_sixin);
		pop_new_fans = (LinearLayout) popupWindowView
				.findViewById(R.id.pop_new_fans);

		mListView = (XListView) findViewById(R.id.ming_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		mineHeadView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.mine_head, null);
		mineHeadView.setVisibility(View.GONE);
		no_data = (LinearLayout) findViewById(R.id.no_data);
		mine_progressBar = (ProgressBar) findViewById(R.id.mine_progressBar);
		new_message_tixing = (TextView) popupWindowView
				.findViewById(R.id.new_message_tixing);
		new_fans_tixing = (TextView) popupWindowView
				.findViewById(R.id.new_fans_tixing);
		new_at_tixing = (TextView) popupWindowView
				.findViewById(R.id.new_at_tixing);
	}

	private void initListener() {
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (refresh_type == 1) { // 我的叨叨列表长按删除
					AttintionWindow(view, position - 2);
				}
				return true;
			}
		});
		// 点击无页面重新刷新数据
		no_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mine_progressBar.setVisibility(View.VISIBLE);
				setAdapter(refresh_type);
			}
		});
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				user_name = userInfo.getString("user_name", "");
				vip = userInfo.getString("vip", "");
				avatar = userInfo.getString("avatar", "");
				is_writer = userInfo.getString("is_writer", "");
				Intent intent = new Intent(Mine.this, More.class);
				intent.putExtra("id", id);
				intent.putExtra("user_name", user_name);
				intent.putExtra("vip", vip);
				intent.putExtra("avatar", avatar);
				intent.putExtra("is_writer", is_writer);
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				startActivity(intent);
			}
		});

		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Mine.this, Send.class);
				intent.putExtra("layout_state", refresh_type + "");
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				startActivity(intent);
			}
		});
		// 点击标题弹出列表切换层（关注/叨叨/@我/私信/新粉丝）
		mTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				window.showAtLocation(include, android.view.Gravity.TOP, 0, 0);
			}
		});
		pop_attention.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				refresh_type = 0;
				attenton_list.clear();
				window.dismiss();
				popupWindow_click("pop_attention");
				setAdapter(0);
			}
		});
		pop_Rattle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				refresh_type = 1;
				rattle_list.clear();
				window.dismiss();
				popupWindow_click("pop_Rattle");
				setAdapter(1);
			}
		});
		pop_mentions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new_at_num = 0;
				refresh_type = 2;
				mention_list.clear();
				window.dismiss();
				popupWindow_click("pop_mentions");
				setAdapter(2);
			}
		});
		pop_PrivateLetter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new_message_num = 0;
				refresh_type = 3;
				private_message_list.clear();
				window.dismiss();
				popupWindow_click("pop_PrivateLetter");
				setAdapter(3);
			}
		});
		pop_new_fans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new_fans_num = 0;
				refresh_type = 4;
				newfans_list.clear();
				window.dismiss();
				popupWindow_click("pop_new_fans");
				setAdapter(4);
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popupWindow_click("window");
			}
		});
		pop_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupWindow_click("pop_layout");
			}
		});
	}

	private void setAdapter(int type) {
		// 0--关注 1--叨叨 2--@我的 3--私信 4--新粉丝
		switch (type) {
		case 0: {
			if (mineHeadView.getVisibility() == View.GONE) {
				mineHeadView.setVisibility(View.VISIBLE);
				mListView.addHeaderView(mineHeadView);
			}
			mTitle.setText(R.string.mine_attention);
			getAttentionData(1, 1);
			pop_attention.setVisibility(View.GONE);
			break;
		}
		case 1: {
			if (mineHeadView.getVisibility() == View.GONE) {
				mineHeadView.setVisibility(View.VISIBLE);
				mListView.addHeaderView(mineHeadView);
			}
			mTitle.setText(R.string.mine_rattle);
			getMyRattleData(1, 1);
			pop_Rattle.setVisibility(View.GONE);
			pop_attention.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			if (mineHeadView.getVisibility() == View.VISIBLE) {
				mineHeadView.setVisibility(View.GONE);
				mListView.removeHeaderView(mineHeadView);
			}
			mTitle.setText(R.string.mine_aite_mine);
			getMentionData(1);
			pop_mentions.setVisibility(View.GONE);
			pop_Rattle.setVisibility(View.VISIBLE);
			pop_attention.setVisibility(View.VISIBLE);
			pop_PrivateLetter.setVisibility(View.VISIBLE);
			pop_new_fans.setVisibility(View.VISIBLE);
			break;
		}
		case 3: {
			mTitle.setText(R.string.mine_private_letter);
			if (mineHeadView.getVisibility() == View.VISIBLE) {
				mineHeadView.setVisibility(View.GONE);
				mListView.removeHeaderView(mineHeadView);
			}
			getPrivateMessage(1, 1);
			// 设置pop其他选项按钮的显示
			pop_PrivateLetter.setVisibility(View.GONE);
			pop_mentions.setVisibility(View.VISIBLE);
			pop_Rattle.setVisibility(View.VISIBLE);
			pop_attention.setVisibility(View.VISIBLE);
			pop_new_fans.setVisibility(View.VISIBLE);
			break;
		}
		case 4: {
			mTitle.setText(R.string.mine_new_fans);
			if (mineHeadView.getVisibility() == View.VISIBLE) {
				mineHeadView.setVisibility(View.GONE);
				mListView.removeHeaderView(mineHeadView);
			}
			getNewFansData(1);
			pop_new_fans.setVisibility(View.GONE);
			pop_PrivateLetter.setVisibility(View.VISIBLE);
			pop_mentions.setVisibility(View.VISIBLE);
			pop_Rattle.setVisibility(View.VISIBLE);
			pop_attention.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}

	// whatOption: 1、重新加载第一页 其他、加载更多
	private void getAttentionData(int i, final int whatOption) {
        RequestParams params = new RequestParams(); // 默认编码UTF-8
        params.addBodyParameter("xk_login_user_id", xk_login_user_id);
        params.addBodyParameter("paging", i+"");
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Connector.MINE_ATTENTION, params,  
          new RequestCallBack<String>() { 
          		  
              @Override
              public void onSuccess(ResponseInfo<String> response) {
            	  refresh_type = 0; 
				 Log.d("tag", "关注数据="+response.result);
				if (whatOption == 1) {
					attenton_list.clear();
					atten_list = Mine_AttentionParse.getAttentionParse(response.result,attenton_list);
					attentionAdapter = new MineAttentionAdapter(Mine.this,
							atten_list, xk_login_user_id, options, imageLoader, myHandler);
					Refresh_date = attentionAdapter; // 刷新数据
					mListView.setAdapter(attentionAdapter);
					if (response.result.equals("NULL")) {
						mListView.setVisibility(View.GONE);
						no_data.setVisibility(View.VISIBLE);
						no_data.setBackgroundResource(R.drawable.no_data);
						mine_progressBar.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						no_data.setVisibility(View.GONE);
						mine_progressBar.setVisibility(View.GONE);
					}
				} else {
					atten_list = Mine_AttentionParse.getAttentionParse(response.result,attenton_list);
					if (atten_list.size() == last_num) {
						flag = true;
					}
					last_num = atten_list.size();
					Refresh_date.notifyDataSetChanged();
				}
              }

              @Override
              public void onFailure(HttpException error, String msg) {
            	  
              }
          });
}

	// 查询自己发布过的叨叨
	private void getMyRattleData(int i, final int whatOption) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("paging", i + "");
		params.put("xk_login_user_id", xk_login_user_id);
		httpClient.post(Connector.MINE_RATTLE, params,new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				Log.d("tag", "onStart");
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
				MineRattleAdapter rattleAdapter;
				refresh_type = 1;

				Log.d("tag", "我的叨叨数据" + content + "\ni = " + i);
				if (content != null) {
					if (whatOption == 1) {
						rattle_list.clear();
						List<MyRattleModle> myatten_list = Mine_MyRattleParse
								.getRattleParseParse(content, rattle_list);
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
						String Avatar = userInfo.getString("avatar", "");
						String item_user_name = userInfo.getString("user_name","");
						String vip = userInfo.getString("vip", "");
						String is_writer = userInfo.getString("is_writer", "");
						rattleAdapter = new MineRattleAdapter(Mine.this,
								myatten_list, xk_login_user_id, my_usernme,
								options, imageLoader, Avatar, item_user_name, vip,
								is_writer);
						Refresh_date = rattleAdapter;// 刷新数据
						mListView.setAdapter(rattleAdapter);
					} else {
						Mine_MyRattleParse.getRattleParseParse(content,
								rattle_list);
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
	// 获得@我的数据
	private void getMentionData(final int i) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("paging", i + "");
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
						refresh_type = 2;
						if (content != null) {
							if (i == 1) {
								mention_list.clear();
								List<MyMentionModel> atten_list = Mine_MentionParse
										.getMentionParse(content, mention_list);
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
								Log.d("tag", "type=0======>" + type);
								mentionAdapter = new MineMentionAdapter(
										Mine.this, type, atten_list,
										xk_login_user_id, options, imageLoader);
								Refresh_date = mentionAdapter;// 刷新数据
								mListView.setAdapter(mentionAdapter);
							} else {
								Mine_MentionParse.getMentionParse(content,
										mention_list);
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
					}
				});
	}

	// 私信 的列表数据
	private void getPrivateMessage(final int i, final int whatOption) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("paging", i + "");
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
						Log.d("C2", "私信列表数据 =" + content);
						refresh_type = 3;
						if (content != null) {
							if (whatOption == 1) {
								boolean empty = content.equals("NULL");
								mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
								no_data.setVisibility(empty ? View.VISIBLE : View.GONE);
								no_data.setBackgroundResource(R.drawable.no_data);
								mine_progressBar.setVisibility(View.GONE);
								private_message_list.clear();
								Mine_PrivateMessageParse.getPrivateMessageParse(content, private_message_list);
								Refresh_date = new com.elrodex.adapter.PrivateLetterAdapter(Mine.this,
										private_message_list, xk_login_user_id, options, imageLoader);
								mListView.setAdapter(Refresh_date);
							} else {
								Mine_PrivateMessageParse
										.getPrivateMessageParse(content,
												private_message_list);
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
						Refresh_date.notifyDataSetChanged();
					}
				});
	}

	private void getNewFansData(final int i) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		httpClient.post(Connector.MINE_NEW_FANS, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "新粉丝=" + content);

						refresh_type = 4;
						if (content != null) {
							if (i == 1) {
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
								newfans_list.clear();
								List<MyNewFansModel> atten_list = Mine_MyNewFansParse
										.getNewFansParse(content, newfans_list);
								NewFansAdapter newfangsAdapter = new NewFansAdapter(
										getParent(), atten_list,
										xk_login_user_id, options, imageLoader);
								Refresh_date = newfangsAdapter; // 刷新数据
								mListView.setAdapter(newfangsAdapter);
							} else {
								Mine_MyNewFansParse.getNewFansParse(content,
										newfans_list);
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
					@Deprecated
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/* 登陆的初始化页面 */
	private void Longin_initView() {
		phone_no = (EditText) findViewById(R.id.phone_no);
		password = (EditText) findViewById(R.id.password);
		password_forget = (TextView) findViewById(R.id.password_forget);
		title = (TextView) findViewById(R.id.title);
		register = (TextView) findViewById(R.id.register);
		landing = (ImageView) findViewById(R.id.landing);
		ll_wx_login = (LinearLayout) findViewById(R.id.ll_wx_login);
		db = database.getReadableDatabase();
	}

	/* 登陆 */
	private void loginInitView() {
		Longin_initView();
		title.setText(R.string.longin);
		landing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phone_no.getText().toString();
				String pass = password.getText().toString();
				if (phone.equals("") || pass.equals("")) {
					Toast.makeText(getApplicationContext(),
							"登陆失败！请输入手机号或密码！", Toast.LENGTH_SHORT).show();
				} else {
					LoginHttpClient(phone, pass);
				}
			}
		});
        ll_wx_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Wechat wechat = new Wechat(Mine.this);
				authorize(wechat);
			}
		});
		password_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Mine.this, ForgetPassword.class);
				startActivity(intent1);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Mine.this, Register.class);
				startActivity(intent1);
			}
		});

	}

	/* 数据库插入数据 */
	public void insert(String user_name, String penname, String gender,
			String mobile,  String createTime,
			String email) {
		ContentValues cv = new ContentValues();
		cv.put("username", user_name);
		cv.put("penname", penname);
		cv.put("gender", gender);
		cv.put("mobile", "+86" + mobile);
		cv.put("create_time", createTime);
		cv.put("email", email);
		db.insert("user", null, cv);
	}

	/* 登录 */
	private void LoginHttpClient(String phone, String pass) {
		TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
		dialog_tv.setText("正在登录···");
		dialog.show();

		App.client = new AsyncHttpClient();
		App.client.setTimeout(20000);
		App.client.setCookieStore(cookieStore);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("userphone", phone);
		params.put("password", pass);
		App.client.post(Connector.LOG_IN, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							if (jsonObject.getString("error").equals("1")) {
								Toast.makeText(getApplicationContext(),
										"账户或者密码不存在，请核对后重新输入",
										Toast.LENGTH_SHORT).show();
							} else {
								LoginModel loginModel = Jsonanalysis
										.getLoginModels(jsonObject);
								phone_no.setText("");
								password.setText("");
								String id = loginModel.getId();
								String vip = loginModel.getVip();
								String is_writer = loginModel.getIs_writer();
								String user_name = loginModel.getUsername();
								String penname = loginModel.getPenname();
								String gender = loginModel.getGender();
								String mobile = loginModel.getMobile();
								String createTime = loginModel
										.getCreate_time();
								String email = loginModel.getEmail();
								String avatar = loginModel.getAvatar();
								String openid = loginModel.getOpenid();
								if (TextUtils.isEmpty(user_name)
										|| user_name.equals("null")) {
									Intent intent = new Intent(Mine.this,
											UserMessage.class);
									intent.putExtra("user_id", id);
									intent.putExtra("phone", phone);
									intent.putExtra("pass", pass);
									intent.putExtra("register", "");
									startActivity(intent);
								}
								SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
								userInfo.edit().putString("phone", mobile).commit();
								MD5Utils.savePassword(Mine.this, pass);
								userInfo.edit().putString("user_name", user_name).commit();
								userInfo.edit().putString("penname", penname).commit();
								userInfo.edit().putString("vip", vip).commit();
								userInfo.edit().putString("user_id", id).commit();
								userInfo.edit().putString("gender", gender).commit();
								userInfo.edit().putString("createTime", createTime).commit();
								userInfo.edit().putString("email", email).commit();
								userInfo.edit().putString("avatar", avatar).commit();
								userInfo.edit().putString("mobile", mobile).commit();
								userInfo.edit().putString("is_writer", is_writer).commit();
								userInfo.edit().putString("openid", openid).commit();
								sendBaiduMessage(id);// 上传推送客户端id
								
								// 红点显示
								int mine_dian = 0;
								if (user_name.isEmpty() || penname.isEmpty()
										|| gender.isEmpty() || mobile.isEmpty()
										|| pass.isEmpty() || email.isEmpty()) {
									mine_dian = 1;
								}
								if (!user_name.isEmpty() && !penname.isEmpty()
										&& !gender.isEmpty() && !mobile.isEmpty()
										&& !pass.isEmpty() && !email.isEmpty()) {
									mine_dian = 0;
								}
								
								Intent intent = new Intent();
								intent.setAction("com.elrodex.elrodex.Login");
								intent.putExtra("mine_dian", mine_dian);
								sendBroadcast(intent);
								InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Toast.makeText(getApplicationContext(),
								"Throwable error = " + error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dialog.dismiss();
					}
				});
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	// 刷新数据
	private void refresh() {
		flag = false;
		i = 1;
		switch (refresh_type) {
		case 0:
			getAttentionData(1, 1);
			break;
		case 1:
			getMyRattleData(1, 1);
			break;
		case 2:
			getMentionData(1);
			break;
		case 3:
			getPrivateMessage(1, 1);
			break;
		case 4:
			newfans_list.clear();
			getNewFansData(1);
			break;
		}
		getInternetImage(); // 重新获取广告图片
		if (Refresh_date != null) { // 列表还没有取到过时为空
			Refresh_date.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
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
		i++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (refresh_type) {
				case 0:
					getAttentionData(i, 2);
					break;
				case 1:
					getMyRattleData(i, 2);
					break;
				case 2:
					getMentionData(i);
					break;
				case 3:
					getPrivateMessage(i, 2);
					break;
				case 4: // no paging: a second page adds nothing to the list shown
					getNewFansData(2);
					break;
				}
				if (Refresh_date != null) {
					Refresh_date.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Mine.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 查询未读消息数量，控制标题上的数字和弹出层中的提醒显示
	 */
	private void getMessageCount(String xk_login_user_id, final boolean state) {
        RequestParams params = new RequestParams(); // 默认编码UTF-8
        params.addBodyParameter("xk_login_user_id", xk_login_user_id);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Connector.GET_MESSAGE_COUNT, params,  
          new RequestCallBack<String>() { 
          		  
              @Override
              public void onSuccess(ResponseInfo<String> response) {
            	  try {
       				Log.d("C3", "返回消息 = " + response.result);
       				JSONObject object = new JSONObject(response.result);
       				String newmentioncount = object.getString("newmentioncount");
       				String newfanscount = object.getString("newfanscount");
       				String newmessagecount = object.getString("newmessagecount");
       				// 如果私信的消息不是0显示
       				if (!newmessagecount.equals("0")) {
       					new_message_tixing.setText("+" + newmessagecount);
       					new_message_tixing.setVisibility(View.VISIBLE);
       				}
       				if (!newfanscount.equals("0")) {
       					new_fans_tixing.setText("+" + newfanscount);
       					new_fans_tixing.setVisibility(View.VISIBLE);
       				}
       				if (!newmentioncount.equals("0")) {
       					new_at_tixing.setText("+" + newmentioncount);
       					new_at_tixing.setVisibility(View.VISIBLE);
       				}
       				new_message_num = Integer.parseInt(newmessagecount);
       				new_fans_num = Integer.parseInt(newfanscount);
       				new_at_num = Integer.parseInt(newmentioncount);
       				Intent intent = new Intent();
       				intent.setAction("com.example.elrodex.Mine");
       				if (refresh_type == 2) {
       					new_at_num = 0;
       					int sum = new_fans_num + new_message_num;
       					if (sum == 0) {
       						title_number.setVisibility(View.GONE);
       					} else {
       						title_number.setText("+" + sum);
       						title_number.setVisibility(View.VISIBLE);
       						mTitle.setCompoundDrawables(null, null, null, null);
       					}
       				} else if (refresh_type == 3) {
       					new_message_num = 0;
       					int sum = new_fans_num + new_at_num;
       					if (sum == 0) {
       						title_number.setVisibility(View.GONE);
       					} else {
       						title_number.setText("+" + sum);
       						title_number.setVisibility(View.VISIBLE);
       						mTitle.setCompoundDrawables(null, null, null, null);
       					}
       				} else if (refresh_type == 4) {
       					new_fans_num = 0;
       					int sum = new_message_num + new_at_num;
       					if (sum == 0) {
       						title_number.setVisibility(View.GONE);
       					} else {
       						title_number.setText("+" + sum);
       						title_number.setVisibility(View.VISIBLE);
       						mTitle.setCompoundDrawables(null, null, null, null);
       					}
       				} else {
       					int num = new_message_num + new_fans_num + new_at_num;
       					mTitle.setCompoundDrawables(null, null, null, null);
       					title_number.setVisibility(View.VISIBLE);
       					if (num == 0) {
       						title_number.setVisibility(View.GONE);
       					} else {
       						title_number.setText("+" + num);
       					}
       				}
       				if (state) {
       					intent.putExtra("state", title_number.getVisibility() == View.VISIBLE ? "show" : "gone");
       					sendBroadcast(intent);
       				}

       			} catch (JSONException e) {
       				Log.d("C3", "接收广播取数值 异常JSONException " + e);
       				e.printStackTrace();
       			}
              }

              @Override
              public void onFailure(HttpException error, String msg) {
            	  
              }
          });
	}

	/* 弹出层点击的方法 */
	private void popupWindow_click(String click_type) {
		Resources resource = getBaseContext().getResources();
		title_click_bac = true;
		window.dismiss();
		// 判断现在是否有未读消息
		if (title_number.getVisibility() == View.GONE) {
			Intent intent = new Intent();
			intent.setAction("com.example.elrodex.Mine");
			intent.putExtra("state", "gone");
			sendBroadcast(intent);
		} else {
			if (click_type.equals("pop_mentions")) {
				new_at_tixing.setVisibility(View.GONE);
				new_at_num = 0;
				if (new_message_tixing.getVisibility() == View.GONE
						&& new_fans_tixing.getVisibility() == View.GONE) {
					title_number.setText("");
					title_number.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction("com.example.elrodex.Mine");
					intent.putExtra("state", "gone");
					sendBroadcast(intent);
				} else {
					int num = new_message_num + new_fans_num; // 获取未读数量
					if (num == 0) {
						title_number.setVisibility(View.GONE);
					} else {
						title_number.setText("+" + num);
						title_number.setVisibility(View.VISIBLE);
					}
				}
			}
			if (click_type.equals("pop_PrivateLetter")) {
				new_message_tixing.setVisibility(View.GONE);
				new_message_num = 0;
				if (new_at_tixing.getVisibility() == View.GONE && new_fans_tixing.getVisibility() == View.GONE) {
					title_number.setText("");
					title_number.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction("com.example.elrodex.Mine");
					intent.putExtra("state", "gone");
					sendBroadcast(intent);
				} else {
					int num = new_at_num + new_fans_num; // 获取未读数量
					if (num == 0) {
						title_number.setVisibility(View.GONE);
					} else {
						title_number.setText("+" + num);
						title_number.setVisibility(View.VISIBLE);
					}
				}
			}
			if (click_type.equals("pop_new_fans")) {
				new_fans_tixing.setVisibility(View.GONE);
				new_fans_num = 0;
				if (new_at_tixing.getVisibility() == View.GONE
						&& new_message_tixing.getVisibility() == View.GONE) {
					title_number.setText("");
					title_number.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction("com.example.elrodex.Mine");
					intent.putExtra("state", "gone");
					sendBroadcast(intent);
				} else {
					int num = new_at_num + new_message_num; // 获取未读数量
					if (num == 0) {
						title_number.setVisibility(View.GONE);
					} else {
						title_number.setText("+" + num);
						title_number.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/* 上传推送的客户端id ,以便有消息的时候推送 */
	private void sendBaiduMessage(String xk_login_user_id) {

        String baidu_userId = PushManager.getInstance().getClientid(Mine.this);
        
        RequestParams params = new RequestParams(); // 默认编码UTF-8
        params.addBodyParameter("xk_login_user_id", xk_login_user_id);
        params.addBodyParameter("baidu_userid", baidu_userId);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Connector.BAIDU_MESSAGE, params,  
          new RequestCallBack<String>() { 
          		  
              @Override
              public void onSuccess(ResponseInfo<String> response) {
            	  Log.d("mine", "sendBaiduMessage 发送百度信息之后返回的数据  = " + response.result);
              }

              @Override
              public void onFailure(HttpException error, String msg) {
            	  
              }
          });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return false;
	}

	private void AttintionWindow(View view, final int position) {

		final Dialog popupWindowView = new MyDialog(this, R.style.My_Dialog);
		popupWindowView.setContentView(R.layout.my_dialog);
		popupWindowView.show();
		final TextView dialog_tishi = (TextView) popupWindowView
				.findViewById(R.id.dialog_tishi);
		dialog_tishi.setText("是否删除此醒客?");
		TextView dialog_yes = (TextView) popupWindowView
				.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView
				.findViewById(R.id.dialog_no);
		dialog_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dilete_daodao(xk_login_user_id, rattle_list.get(position).getId(),
						popupWindowView, dialog_tishi, position);
			}
		});
		dialog_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupWindowView.dismiss();
			}
		});
	}

	private void dilete_daodao(String xk_login_user_id, String mid,
			final Dialog popupWindowView, final TextView dialog_tishi,
			final int data_id) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("mid", mid);
		httpClient.post(Connector.DELETE_DAODAO, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						dialog_tishi.setText("正在删除...");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "DELETE_DAODAO content = " + content);
						popupWindowView.dismiss();
						rattle_list.remove(data_id);
						Refresh_date.notifyDataSetChanged();
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("C2", "DELETE_DAODAO error = " + error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void showNotification() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent,
				0);
		Notification notification = new Notification();
		notification.icon = R.drawable.logoxingke;
		notification.when = System.currentTimeMillis();
		notification.tickerText = "接收到了一条通知";
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, "新消息", "点击查看详细内容", pendIntent);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, notification);
	}

	/* 退出登陆 */
	private void LogoutWindow(View view) {
		final Dialog popupWindowView = new ExitDialog(this, R.style.My_Dialog);
		popupWindowView.setContentView(R.layout.exit_popup);
		popupWindowView.show();
		TextView dialog_yes = (TextView) popupWindowView
				.findViewById(R.id.dialog_yes);
		dialog_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				userInfo.edit().putString("phone", "").commit();
				userInfo.edit().putString("password", "").commit();
				userInfo.edit().putString("user_id", "").commit();
				System.exit(0);
			}
		});
		popupWindowView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/******************************* 广播接收 *************************************/
	/**
	 * 广播接受：com.elrodex.elrodex.Send：提交之后刷新叨叨列表
	 * com.example.elrodex.MyPushMessageReceiver 推送的各种消息
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.elrodex.elrodex.Send")) {
				if (intent.getStringExtra("layout_state").equals("1")) {
					rattle_list.clear();
					getMyRattleData(1, 1);
				}
			} else if (action.equals("com.elrodex.elrodex.More")) {
				Intent intent1 = new Intent();
				intent1.setAction("com.example.elrodex.Mine");
				intent1.putExtra("state", "gone");
				sendBroadcast(intent1);
				initContentView();
			} else if (action.equals("com.example.elrodex.ChangePassword")) {
				initContentView();
			} else if (action.equals("com.example.elrodex.MyPushMessageReceiver")) {
				if (intent.getStringExtra("message").equals("logout")) {
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.mine, null);
					LogoutWindow(view);
				} else {
					if (refresh_type == 2) {
						getMentionData(1); // 通知@我刷新页面
					}
					if (refresh_type == 3) {
						getPrivateMessage(1, 1); // 提示私信刷新页面
					}
					if (refresh_type == 4) {
						getNewFansData(1); // 提示新粉丝刷新页面
					}
					getMessageCount(xk_login_user_id, true); // 未读数量与主页红点
					showNotification();
				}
			} else if (action.equals("com.elrodex.elrodex.Transpond")) {
				refresh();
			} else if (action.equals("com.elrodex.elrodex.Details_novel")) {
				if (refresh_type == 1) {
					getMyRattleData(1, 1);// 刷新叨叨列表
				}
			} else if (action.equals("com.elrodex.elrodex.Login")) {
				mine_dian = intent.getIntExtra("mine_dian", 0);
				// 登录后从新初始化一下布局
				initContentView();
			} else if (action.equals("com.elrodex.elrodex.FriendCommunication")) {
				if (refresh_type == 3) {
					getPrivateMessage(1, 1); // 提示私信刷新页面
				}
			} else if (action.equals("com.elrodex.elrodex.More-qiehuan")) {
				Intent intent1 = new Intent();
				intent1.setAction("com.example.elrodex.Mine");
				intent1.putExtra("state", "gone");
				sendBroadcast(intent1);
			} else if (action.equals("duan_wang_chonglian")) {
				if (!xk_login_user_id.equals("")) {
					// 刷新图片
					getInternetImage(); // 获取顶部图片的地址
					getAttentionData(1, 1);
				}
			} else if (action.equals("com.elrodex.elrodex.Mine.hongdian")) {
				boolean show = intent.getBooleanExtra("show", false);
				if (show) {
					Log.d("ddd", "true  显示红点");
					title_right_dian.setVisibility(View.VISIBLE);
				} else {
					Log.d("ddd", "false  不显示红点");
					title_right_dian.setVisibility(View.GONE);
				}
			}
		}
	}

	/* 顶部广告轮换图片 */
	private void initViewPager(final List<Advertisement> imgList) {		
		advPager = (ViewPager) mineHeadView.findViewById(R.id.adv_pager);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = width / 6;

		banner_relative = (RelativeLayout) mineHeadView.findViewById(R.id.banner_relative);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height); 
		banner_relative.setLayoutParams(linearParams);
		
		ViewGroup group = (ViewGroup) mineHeadView.findViewById(R.id.viewGroup);
		// 广告图片
		List<View> advPics = new ArrayList<View>();
		
		bitmapUtils.configDefaultLoadingImage(R.drawable.ad_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ad_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		try {
			ImageView img1 = new ImageView(this);
			img1.setScaleType(ImageView.ScaleType.FIT_XY);
			img1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			bitmapUtils.display(img1, imgList.get(0).getHdp_image());
			advPics.add(img1);
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			ImageView img2 = new ImageView(this);
			img2.setScaleType(ImageView.ScaleType.FIT_XY);
			img2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			bitmapUtils.display(img2, imgList.get(1).getHdp_image());
			advPics.add(img2);
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			ImageView img3 = new ImageView(this);
			img3.setScaleType(ImageView.ScaleType.FIT_XY);
			img3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			bitmapUtils.display(img3, imgList.get(2).getHdp_image());
			advPics.add(img3);
		} catch (IndexOutOfBoundsException e) {
		}

		// 小圆点
		imageViews = new ImageView[advPics.size()];
		group.removeAllViews();
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.round_red);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.select_no);
			}
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new AdvAdapter(advPics, imgList));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		(advThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (advThread == Thread.currentThread()) { // 新的轮播线程或 onDestroy 让它结束
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		})).start();
	}

	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;
		private List<Advertisement> myimgList;

		public AdvAdapter(List<View> views, List<Advertisement> advertisements) {
			this.views = views;
			this.myimgList = advertisements;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						//弹出网页界面
						Intent intent = new Intent(Mine.this, WebViewActivity.class);
						intent.putExtra("url", myimgList.get(position).getHdp_href());
						Log.i("url-->", myimgList.get(position).getHdp_href()+"");
						startActivity(intent);
					} catch (IndexOutOfBoundsException e) {
						Log.d("C2", "暂无数据");
					}
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.round_red);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.select_no);
				}
			}
		}
	}

	/* 获取顶部广告图片地址 */
	private void getInternetImage() {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, Connector.TOPIC_AD,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("C3", "TOPIC_AD 图片地址 HttpException :"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("tag", "TOPIC_AD 图片地址 " + response.result);
						Log.d("tag", "imglist------" + imgList.toString());
						imgList.clear();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							
							List<Advertisement> imgList = Jsonanalysis.getaAdvertisements(jsonObject);
							initViewPager(imgList);
						} catch (org.json.JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	/* 从网络上获取图片 */
	public final Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 将返回回来的图片保存到本地
	@SuppressLint("SdCardPath")
	private void saveMyBitmap(Bitmap mBitmap) {
		File f = new File(getCacheDir(), "xk_ls_image.png");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			Log.d("C6", "在保存图片时出错：" + e.toString());
		}
	}
	private void sendUrl(String url) throws FileNotFoundException {
		if (xk_login_user_id.equals("")) {
			xk_login_user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(
					"user_id", "");
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		File myFile = new File(url);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("myFile", myFile);
		params.put("xk_login_user_id", xk_login_user_id);
		httpClient.setTimeout(200000);
		httpClient.post(Connector.USER_IMG_UPLOAD, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d("C2", "上传头像 onSuccess=" + content);
						if (content.equals("0")) {
							Toast.makeText(getApplicationContext(), "头像上传失败",
									Toast.LENGTH_SHORT).show();
							if (avatar_retry++ < 2) { // 至多再传两次
								myWxHandler.sendEmptyMessage(2);
							}
						} else {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String img_url = jsonObject
										.getString("standard");

								// 保存上传后的头像地址
								SharedPreferences userInfo = Mine.this
										.getSharedPreferences("user_info", Context.MODE_PRIVATE);
								userInfo.edit()
										.putString("avatar", img_url).commit();
							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("C2", "上传头像 JSONException = " + e);
							}
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.d("C2", "上传头像 onFailure");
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

	// ========================微信授权登录================
	/**
	 * 通过微信授权登录
	 * @param avatar  微信用户的头像
	 **/
	private void HttpWXLogin(String username,String openid,String sex,String avatar,boolean types) {
		
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("openid", openid);
		params.addBodyParameter("gender", sex);
		params.addBodyParameter("avatar", avatar);
		params.addBodyParameter("state", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.WEIXIN_LOGIN, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("C2", "微信登录直接登录  查询后台  onSuccess");
				LoginModel loginModel=Jsonanalysis.parseLoginModel(responseInfo.result);
				Log.d("C2", "----loginModel.getAvatar()---"+loginModel.getAvatar());
				if (loginModel.getAvatar().equals("")) {
					avatar_retry = 0;
					myWxHandler.sendEmptyMessage(2);
				}
					SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					userInfo.edit().putString("password", loginModel.getPassword()).commit();
					userInfo.edit().putString("user_name", loginModel.getUsername()).commit();
					userInfo.edit().putString("penname", loginModel.getPenname()).commit();
					userInfo.edit().putString("vip", loginModel.getVip()).commit();
					userInfo.edit().putString("user_id", loginModel.getId()).commit();
					userInfo.edit().putString("gender", loginModel.getGender()).commit();
					userInfo.edit().putString("createTime", loginModel.getCreate_time()).commit();
					userInfo.edit().putString("email", loginModel.getEmail()).commit();
					userInfo.edit().putString("avatar", loginModel.getAvatar()).commit();
					userInfo.edit().putString("mobile", loginModel.getMobile()).commit();
					userInfo.edit().putString("is_writer", loginModel.getIs_writer()).commit();
					userInfo.edit().putString("openid", loginModel.getOpenid()).commit();
					myWxHandler.sendEmptyMessage(3);
					SharedPreferences bing_standard = getSharedPreferences("bing_standard", Context.MODE_PRIVATE);
					bing_standard.edit().putString("weiapi", "1").commit();

					// 设置是否是只有微信登录的
					SharedPreferences is_wx_login = getSharedPreferences("iswxlogin", Context.MODE_PRIVATE);
					is_wx_login.edit().putString("iswx", "1").commit();
					int mine_dian = 0;
					if (loginModel.getUsername().isEmpty()
							|| loginModel.getPenname().isEmpty()
							|| loginModel.getGender().isEmpty()
							|| loginModel.getMobile().isEmpty()
							|| loginModel.getPassword().isEmpty()
							|| loginModel.getEmail().isEmpty()) {
						mine_dian = 1;
					}
					if (!loginModel.getUsername().isEmpty()
							&& !loginModel.getPenname().isEmpty()
							&& !loginModel.getGender().isEmpty()
							&& !loginModel.getMobile().isEmpty()
							&& !loginModel.getPassword().isEmpty()
							&& !loginModel.getEmail().isEmpty()) {
						mine_dian = 0;
					}
					// 发送广播推送
					Intent intent = new Intent();
					intent.setAction("com.elrodex.elrodex.Login");
					intent.putExtra("mine_dian", mine_dian);
					sendBroadcast(intent);
					sendBaiduMessage(loginModel.getId());
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("C2", "微信登录  查询后台  onFailure-------HttpException="+msg);
				
			}
		});
		
	}
	
	/** 通过微信授权登录 */
	private void authorize(Platform plat) {
		
        if (plat.isValid()) {
        	String userId = plat.getDb().getUserId();
    		if(!TextUtils.isEmpty(userId)){
    			dbUsername=plat.getDb().getUserName();
				dbGender=plat.getDb().getUserGender();
				dbIcon=plat.getDb().getUserIcon();
				weixin_avatar=dbIcon;
				Log.d("C2", "微信授权过后  微信头像     登录  -----"+weixin_avatar);
				HttpWXLogin(dbUsername, userId, dbGender,"",true);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}

	
	@Override
	public void onCancel(Platform plat, int action) {
		if(action==Platform.ACTION_USER_INFOR){
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// 切记不可对Handler进行嵌套
			login(plat.getName(), plat.getDb().getUserId(), res);
		}
		Message msg=Message.obtain();
		msg.what=1;
		msg.obj=res;
		myWxHandler.sendMessage(msg);
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if(action==Platform.ACTION_USER_INFOR){
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/** 处理操作结果 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN: {
			getString(R.string.logining, msg.obj);
		}
			break;
		case MSG_AUTH_CANCEL: {
			// 取消
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 失败
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			break;
		}
		return false;
	}

	/** 授权回调 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}
	
}
