/*
 * Shows one "special" (a book list) identified by the `special_id` intent extra. It fills a header
 * with title, summary, author and banner image, a row of clickable author names, a block of works,
 * and a paged "related reading" block inside a PullToRefreshView. onCreate starts four independent
 * asynchronous GET requests, one per section, against Connector.GET_SPECIAL_BASE, told apart by
 * the `act` parameter. Each response handler inflates or fills views found by initView. Pull-up
 * loads the next reading page through the shared `special_paging` counter, and pull-down resets it
 * to 1. Clicking an author name resolves the nickname to a user id and opens a profile screen.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.SpecialZuoPinModel;
import com.elrodex.model.Special_UserNameModel;
import com.elrodex.model.Userid;
import com.elrodex.parse.SpecialYueDuParse;
import com.elrodex.parse.SpecialZuoPinParse;
import com.elrodex.parse.Special_UserNameParse;
import com.elrodex.tool.Connector;
import com.elrodex.util.StringLink;
import com.elrodex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both header and footer listener in initView, so pull-down reaches onHeaderRefresh
 * and pull-up reaches onFooterRefresh.
 */
public class SpecialDetailsTest extends Activity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView pullToRefreshView;
	private Handler mHandler;
	private TextView btn_lift;
	private LinearLayout my_linear;
	private LinearLayout linear_add;
	private LinearLayout linear_arrow;
	private LinearLayout linear_add_yuedy;
	private TextView title;
	private List<Special_UserNameModel> list;

	private TextView special_user_name;// 副标题里面作者
	private TextView special_name;
	private TextView special_content;
	private ImageView special_img;
	private boolean MAX_LINES;
	private int TEXT_LINE;
	private BitmapUtils bitmapUtils;
	private List<SpecialZuoPinModel> zuopin_list;
	private List<SpecialZuoPinModel> yuedu_list;
	/**
	 * Page number last requested for the related-reading list; it starts at 1, footer refresh
	 * increments it and header refresh resets it.
	 */
	private int special_paging = 1;
	private SharedPreferences userInfo;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String xk_login_user_id;
	private View henderview;
	private String special_id;
	private boolean IS_FLOD = false;
	private BaseAdapter baseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.special_details_test);
		// The same id is sent as the `id` parameter of all four requests below and of every later
		// refresh.
		special_id = getIntent().getStringExtra("special_id");
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");

		// The requests start before initView, but their handlers run on the main thread only after
		// onCreate returns, by which time initView has assigned the views and lists they use.
		getSpecialDetails(special_id);
		getSpecialDetails_user(special_id);
		getSpecialZuopin(special_id);
		getSpecialYueDu(special_id, special_paging);

		initView();
		initListener();

	}

	private void initView() {

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView_scroll);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		mHandler = new Handler();

		btn_lift = (TextView) findViewById(R.id.title_lift_btn);
		btn_lift.setBackgroundResource(R.drawable.returna);
		btn_lift.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);

		my_linear = (LinearLayout) findViewById(R.id.my_linear);
		linear_add = (LinearLayout) findViewById(R.id.linear_add);
		linear_add_yuedy = (LinearLayout) findViewById(R.id.linear_add_yuedy);

		henderview = getLayoutInflater().inflate(R.layout.special_details_head,
				null);
		special_name = (TextView) findViewById(R.id.special_name);
		special_content = (TextView) findViewById(R.id.special_content);
		special_user_name = (TextView) findViewById(R.id.special_user_name);
		special_img = (ImageView) findViewById(R.id.special_img);
		// Needed so the link spans later put into this TextView react to taps;
		// getSpecialDetails_user sets it again after replacing the text.
		special_user_name.setMovementMethod(LinkMovementMethod.getInstance());

		bitmapUtils = new BitmapUtils(getApplicationContext());
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for the
		// banner at the cost of alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		list = new ArrayList<Special_UserNameModel>();
		zuopin_list = new ArrayList<SpecialZuoPinModel>();
		yuedu_list = new ArrayList<SpecialZuoPinModel>();

		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		// The banner is forced to a 6:1 aspect ratio across the full screen width, e.g. a 720 px
		// wide screen gives a 720 x 120 px image view.
		int height = width / 6;
		ViewGroup.LayoutParams para = special_img.getLayoutParams();
		para.width = width;
		para.height = height;
		special_img.setLayoutParams(para);

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton and must be initialised before the first
		// displayImage call in the works and reading handlers.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Shared by every cover image in both lists: cached in memory and on disk, EXIF
		// orientation respected, corners rounded with radius 10 px.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

	}

	private void initListener() {
		special_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title shows "@" + username, so removing the first "@" gives the nickname.
				// Example: "@abc" becomes "abc". Before the details load the title is empty.
				if (special_name.getText().toString().contains("@")) {
					// An application context is passed here, which is why getUserid starts its
					// activities with FLAG_ACTIVITY_NEW_TASK.
					getUserid(getApplicationContext(), xk_login_user_id, remove(
							special_name.getText().toString(), "@", 1));
				}
			}

		});
		btn_lift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束当前的Activity，回到上个Activity
				finish();
			}
		});

	}

	/**
	 * 书单简介
	 * */
	public void getSpecialDetails(String special_id) {
		// Loads the header section; with no `act` parameter the server returns a single JSON
		// object with title, summary, username and image.
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		AsyncHttpClient client = new AsyncHttpClient();
		// 20000 ms, i.e. a 20 second timeout, the same value used by every request in this class.
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "GET_SPECIAL_BASE onSuccess =" + content);
						try {
							JSONObject object = new JSONObject(content);
							// All four getString calls run before any view is touched, so a
							// missing key throws JSONException and leaves the whole header
							// unchanged.
							String Special_title = object.getString("title");
							String summary = object.getString("summary");
							String username = object.getString("username");
							String image = object.getString("image");

							title.setText(Special_title);
							// The "@" prefix added here is what the special_name click handler
							// checks for and strips before looking up the user.
							special_name.setText("@" + username);
							special_content.setText(summary);
							bitmapUtils.display(special_img, image);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Deprecated
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("C2", "GET_SPECIAL_BASE onFailure =" + content);
						Log.d("C2", "GET_SPECIAL_BASE onFailure Throwable ="
								+ error.getMessage());

					}

					@Override
					public void onStart() {
						super.onStart();
						Log.d("C2", "GET_SPECIAL_BASE onStart");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 相关作者，每个名字都可点击
	 * **/
	public void getSpecialDetails_user(String special_id) {
		// Requests the related authors with act=getralationuser and turns each name into a link
		// that opens that author's profile.
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		params.put("act", "getralationuser");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "GET_SPECIAL_BASE getralationuser onSuccess ="
								+ content);

						// The parser is given the `list` field, and the names below are read from
						// that field by index.
						List<Special_UserNameModel> mylist = Special_UserNameParse
								.getUserNameParse(content, list);
						for (int i = 0; i < mylist.size(); i++) {
							if (i == 0) {
								// The first name replaces any previous text and later names are
								// appended, e.g. two users "a" and "b" give "@a,\t\t@b,\t\t"
								// before HTML conversion by StringLink.getSpeclialAT.
								String atUser = "@" + list.get(i).getUsername()+",\t\t";
								special_user_name.setText(Html
										.fromHtml(StringLink.getSpeclialAT(atUser)));
							} else {
								String atUser = "@" + list.get(i).getUsername()+",\t\t";
								special_user_name.append(Html.fromHtml(StringLink
										.getSpeclialAT(atUser)));
							}
						}
						// Html.fromHtml produces URLSpans; this block swaps each one for a
						// getUserName span so a tap runs the in-app user lookup instead of opening
						// a URL.
						CharSequence userNames = special_user_name.getText();
						if (userNames instanceof Spannable) {
							int end = userNames.length();
							Spannable sp = (Spannable) special_user_name
									.getText();
							// The span positions are read from the TextView's current text before
							// the copy's spans are cleared, so each new span covers exactly the
							// range of the link it replaces.
							URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
							SpannableStringBuilder style = new SpannableStringBuilder(
									userNames);
							// Removes the URLSpans copied into the builder so only the getUserName
							// spans added below remain.
							style.clearSpans();
							for (URLSpan url : urls) {
								// The link target from the HTML becomes the span's user_name, and
								// its click strips the first "@" from it, so the target must
								// contain at least one "@".
								getUserName myURLSpan = new getUserName(url
										.getURL(), SpecialDetailsTest.this, "");
								// EXCLUSIVE_INCLUSIVE means text inserted right after the span's
								// end would become part of the link.
								style.setSpan(myURLSpan, sp.getSpanStart(url),
										sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
							WindowManager windowManager = getWindowManager();
							Display display = windowManager.getDefaultDisplay();
							int screenWidth = display.getWidth();
							Log.d("C5", "screenWidth = " + screenWidth);
							// The span-styled text is passed with the screen width through
							// FaceConversionUtil before being shown.
							SpannableString spannableTemp = FaceConversionUtil
									.getInstace().getExpressionString(
											SpecialDetailsTest.this, style,
											screenWidth, true);
							special_user_name.setText(spannableTemp);
							special_user_name
									.setMovementMethod(LinkMovementMethod
											.getInstance());
						}

					}

					@Deprecated
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("C2", "GET_SPECIAL_BASE getralationuser onFailure ="
								+ content);
						Log.d("C2",
								"GET_SPECIAL_BASE onFailure getralationuser Throwable ="
										+ error.getMessage());

					}

					@Override
					public void onStart() {
						super.onStart();
						Log.d("C2", "GET_SPECIAL_BASE getralationuser onStart");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/************************************ 作者名称 ************************************/
	private static class getUserName extends ClickableSpan {
		/**
		 * Link target taken from a URLSpan; onClick removes its first "@" to get the nickname sent
		 * to getUserid.
		 */
		private String user_name;
		private Context context;
		private String xk_login_user_id;

		getUserName(String user_name, Context context, String xk_login_user_id) {
			this.user_name = user_name;
			this.context = context;
			this.xk_login_user_id = xk_login_user_id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the span in the theme's link colour without the underline that ClickableSpan's
			// default drawing adds.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Log.d("C3", "getUserName onClick");
			// Runs on tap through LinkMovementMethod; the class is static and keeps its own
			// context, since getUserid is static too.
			getUserid(context, xk_login_user_id, remove(user_name, "@", 1));
		}
	}

	/**
	 * 昵称 换ID
	 * **/
	private static void getUserid(final Context context,
			final String xk_login_user_id, final String username) {
		// Converts a nickname to a user id via Connector.GET_USERID, then opens either the
		// logged-in user's own page or another user's page.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("username", username);
		client.get(Connector.GET_USERID, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				super.onStart();
			}

			@Deprecated
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject jsonObject = null;
				try {
					// If parsing fails, jsonObject stays null and is still handed to
					// Jsonanalysis.getuUserid below.
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.d("C2", "返回的userid -》" + content);
				Userid userid = Jsonanalysis.getuUserid(jsonObject);
				// The server answers these two lookup failures with a message in the userid field;
				// they are shown as a toast instead of opening a page.
				if (!userid.getUserid().equals("昵称不能为空!")
						&& !userid.getUserid().equals("昵称不存在")) {
					// When the resolved id equals the logged-in id, More is opened with the
					// profile values cached in the "user_info" preferences.
					if (userid.getUserid().equals(xk_login_user_id)) {
						SharedPreferences userInfo = context
								.getSharedPreferences("user_info",
										Context.MODE_PRIVATE);
						String user_name = userInfo
								.getString("user_name", "");
						String vip = userInfo.getString("vip", "");
						String avatar = userInfo.getString("avatar", "");
						String is_writer = userInfo.getString("is_writer", "");
						Intent intent = new Intent(context, More.class);
						intent.putExtra("id", userid.getUserid());
						intent.putExtra("user_name", user_name);
						intent.putExtra("vip", vip);
						intent.putExtra("avatar", avatar);
						intent.putExtra("is_writer", is_writer);
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						// The context may be an application context, and Android requires
						// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
						intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					} else {

						// Any other user opens Attention with the nickname, the resolved id and
						// type "mine".
						Intent intent = new Intent(context, Attention.class);
						intent.putExtra("user_name", username);
						intent.putExtra("id", userid.getUserid().toString()); // 作者id
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("type", "mine");
						intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} else {
					Toast.makeText(context, userid.getUserid(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(Throwable error) {
				Log.d("C2", "attention error = " + error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("C2", "onFinish");
			}
		});
	}

	/************************************ 作者名称 ************************************/
	/**
	 * 去掉字符串中第 n 个 fh 字符（递归处理）
	 * **/
	public static String remove(String str, String fh, int n) {
		// Removes the n-th occurrence of fh by keeping everything up to and including each earlier
		// occurrence and recursing on the rest. Only one character is dropped at each match, so fh
		// is expected to be a single character, and str must contain it at least n times,
		// otherwise substring gets index -1 and throws. Example: remove("a@b@c", "@", 2) gives
		// "a@" + remove("b@c", "@", 1) = "a@bc".
		String s = null;
		if (n == 1) {
			// Base case, e.g. remove("@abc", "@", 1) gives "" + "abc" = "abc".
			s = str.substring(0, str.indexOf(fh))
					+ str.substring(str.indexOf(fh) + 1);
			return s;
		} else {
			s = str.substring(0, str.indexOf(fh) + 1);
			return s
					+ remove(str.substring(str.indexOf(fh) + 1), fh, n - 1);
		}
	}

	/**
	 * 刷新
	 * **/
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The field is advanced before the request and passed by value, so the response handler
		// knows which page it was asked for.
		special_paging += 1;
		getSpecialYueDu(special_id, special_paging);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Pull-down reloads only the header and the first reading page; the author names and works
		// sections are not requested again.
		special_paging = 1;
		getSpecialDetails(special_id);
		getSpecialYueDu(special_id, special_paging);
	}

	/**
	 * 相关作品
	 * getbook
	 * **/
	public void getSpecialZuopin(String special_id) {
		// Loads the works section (act=getbook) and appends one inflated row per parsed item to
		// linear_add.
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		params.put("act", "getbook");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "GET_SPECIAL_BASE  getbook onSuccess ="
								+ content);

						// The parser fills zuopin_list; the returned list is captured by each
						// row's click listener together with its index.
						final List<SpecialZuoPinModel> list = SpecialZuoPinParse
								.getSpecialZuoPinParse(content, zuopin_list);
						Log.d("C3", "Special list  = " + list.size() + " 条");
						for (int i = 0; i < list.size(); i++) {
							final View v = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.special_zuopin_adapter, null);
							ImageView picture = (ImageView) v
									.findViewById(R.id.picture);
							ImageView view = (ImageView) v
									.findViewById(R.id.zuozhe_state);
							TextView special_zuopin_name = (TextView) v
									.findViewById(R.id.special_zuopin_name);
							TextView special_zuopin_biaoti = (TextView) v
									.findViewById(R.id.special_zuopin_biaoti);
							TextView special_zuopin_zuozhe = (TextView) v
									.findViewById(R.id.special_zuopin_zuozhe);
							TextView special_zuopin_content = (TextView) v
									.findViewById(R.id.special_zuopin_content);
							LinearLayout listview_adapter = (LinearLayout) v
									.findViewById(R.id.listview_adapter);
							special_zuopin_name.setText(list.get(i).getTitle());
							special_zuopin_biaoti.setText(list.get(i)
									.getExtraname());
							special_zuopin_zuozhe
									.setText(list.get(i).getPenname());
							special_zuopin_content.setText(list.get(i)
									.getSummary());

							imageLoader.displayImage(list.get(i).getAvatar(),
									picture, options);

							// The loop index is copied to a final local so each anonymous listener
							// opens the book of its own row.
							final int num = i;
							listview_adapter.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String bookId = list.get(num).getId();
									Intent intent = new Intent();
									intent.setClass(
											SpecialDetailsTest.this,
											Details_novel_test.class);
									intent.putExtra("details_novel", bookId);
									// Started from the activity, but the same NEW_TASK flag
									// pattern as getUserid is kept.
									intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							});

							// Rows are only ever added here; since header refresh does not call
							// getSpecialZuopin, they are not duplicated by pull-down.
							linear_add.addView(v);
						}
					}

					@Deprecated
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("C2", "GET_SPECIAL_BASE getbook onFailure ="
								+ content);
						Log.d("C2", "GET_SPECIAL_BASE getbook onFailure Throwable ="
								+ error.getMessage());

					}

					@Override
					public void onStart() {
						super.onStart();
						Log.d("C2", "GET_SPECIAL_BASE  getbook onStart");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 相关阅读
	 * getrelationbook
	 * **/
	public void getSpecialYueDu(String special_id, final int special_paging) {
		// The parameter shadows the field, so the handler compares against the page that was
		// actually requested, not the field's value when the response arrives.
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		params.put("act", "getrelationbook");
		// Sent as a string, e.g. the second footer refresh sends paging "3".
		params.put("paging", "" + special_paging);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.d("C2",
								"GET_SPECIAL_BASE  getrelationbook onSuccess ="
										+ content);
						Log.d("C2", "GET_SPECIAL_BASE  special_paging ="
								+ special_paging);
						// Page 1 replaces the whole reading block; any other page appends rows
						// below the existing ones.
						if (special_paging == 1) {
							// Clears both the data list and the inflated rows so a pull-down
							// reload starts from empty instead of doubling the list.
							yuedu_list.clear();
							linear_add_yuedy.removeAllViews();
							final List<SpecialZuoPinModel> zuopin = SpecialYueDuParse
									.getSpecialZuoPinParse(content, yuedu_list);
							Log.d("C2", "GET_SPECIAL_BASE  list =" + list.size());
							for (int i = 0; i < zuopin.size(); i++) {
								View convertView = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.listviewpageadpater1, null);
								TextView book_name = (TextView) convertView
										.findViewById(R.id.book_name);// 主标题
								TextView name_pen_s = (TextView) convertView
										.findViewById(R.id.name_pen_s);// 作者
								TextView intro = (TextView) convertView
										.findViewById(R.id.intro);// 简介
								TextView id = (TextView) convertView
										.findViewById(R.id.id);
								ImageView picture = (ImageView) convertView
										.findViewById(R.id.picture);
								ImageView view = (ImageView) convertView
										.findViewById(R.id.xk_vip);
								LinearLayout listview_adapter = (LinearLayout) convertView
										.findViewById(R.id.listview_adapter);

								book_name.setText(zuopin.get(i).getTitle());
								name_pen_s.setText(zuopin.get(i).getPenname());
								intro.setText(zuopin.get(i).getSummary());
								id.setText(zuopin.get(i).getId());
								String url = zuopin.get(i).getAvatar();// 封面
								if (url != null) {
									imageLoader.displayImage(url, picture,
											options);
								}
								// Each listener keeps this response's list and its own index, so
								// rows from earlier pages still open the right book after
								// yuedu_list is cleared for a later page.
								final int num = i;
								listview_adapter
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String bookId = zuopin
														.get(num).getId();
												Intent intent = new Intent();
												intent.setClass(
														SpecialDetailsTest.this,
														Details_novel_test.class);
												intent.putExtra(
														"details_novel",
														bookId);
												intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
											}
										});
								linear_add_yuedy.addView(convertView);
							}

							// Both indicators are ended whichever gesture started the load, since
							// the handler does not know whether header or footer triggered it.
							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();
						} else {
							// yuedu_list only ever holds the latest page; earlier pages stay
							// visible through the rows already added to linear_add_yuedy.
							yuedu_list.clear();
							final List<SpecialZuoPinModel> list = SpecialYueDuParse
									.getSpecialZuoPinParse(content, yuedu_list);

							for (int i = 0; i < list.size(); i++) {
								View convertView = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.listviewpageadpater1, null);
								TextView book_name = (TextView) convertView
										.findViewById(R.id.book_name);// 主标题
								TextView name_pen_s = (TextView) convertView
										.findViewById(R.id.name_pen_s);// 作者
								TextView intro = (TextView) convertView
										.findViewById(R.id.intro);// 简介
								TextView id = (TextView) convertView
										.findViewById(R.id.id);
								ImageView picture = (ImageView) convertView
										.findViewById(R.id.picture);
								ImageView view = (ImageView) convertView
										.findViewById(R.id.xk_vip);
								LinearLayout listview_adapter = (LinearLayout) convertView
										.findViewById(R.id.listview_adapter);

								book_name.setText(list.get(i).getTitle());
								name_pen_s.setText(list.get(i).getPenname());
								intro.setText(list.get(i).getSummary());
								id.setText(list.get(i).getId());
								String url = list.get(i).getAvatar();// 封面
								if (url != null) {
									imageLoader.displayImage(url, picture,
											options);
								}

								final int num = i;
								listview_adapter
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String bookId = list
														.get(num).getId();
												Intent intent = new Intent();
												intent.setClass(
														SpecialDetailsTest.this,
														Details_novel_test.class);
												intent.putExtra(
														"details_novel",
														bookId);
												intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
											}
										});

								// Appended after the existing rows, so pages accumulate in the
								// order their responses arrive.
								linear_add_yuedy.addView(convertView);
							}

							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();

						}

					}

					@Deprecated
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("C2",
								"GET_SPECIAL_BASE getrelationbook onFailure ="
										+ content);
						Log.d("C2",
								"GET_SPECIAL_BASE getrelationbook onFailure Throwable ="
										+ error.getMessage());
						SpecialDetailsTest.this.special_paging--; // 失败的页下次重新请求
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						Log.d("C2", "GET_SPECIAL_BASE  getrelationbook onStart");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

}
