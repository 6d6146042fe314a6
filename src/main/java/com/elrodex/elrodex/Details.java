/*
 * Shows one post in full and, below it, a paged list of the records forwarded from it. onCreate
 * reads the post's fields from the launching Intent, initView fills a header view added to an
 * XListView, and getForwardingRecordData fetches pages by first-post id and page number. @name and
 * #book links in the post text become getUserName spans: a # link opens the novel screen, and an @
 * link goes through getUserid, which asks the server for that user's id and opens either the
 * signed-in user's own page or another user's page. The static userInfo preferences are shared by
 * the activity and those spans.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.elrodex.adapter.ForwardingRecordAdapter;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.ForwardingRecordModel;
import com.elrodex.model.Userid;
import com.elrodex.parse.ForwardingRecordParse;
import com.elrodex.tool.Connector;
import com.elrodex.util.StringLink;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Details extends Activity implements XListView.IXListViewListener {

	private String content;
	private String user_name, book_user_name, book_title;
	private ImageView picture, mine_xk_vip, one_img, two_img, three_img;
	/**
	 * Post fields copied from the Intent in onCreate; frist_nvitation_id is the key sent with
	 * every forwarding-record request.
	 */
	private String data, avatar, id, xk_login_user_id, original,
			transmit_id, transmit,rid,frist_nvitation_id, is_writer;
	private TextView item_user_content, tx_data, tx_user_name, title_lift_btn,
			title_right_btn, mTitle;	
	private LinearLayout my_transmit_linear,my_linearlayout;
	private String[] imageUrls;
	private BitmapUtils bitmapUtils;
	/**
	 * Static so the static getUserName span can read the signed-in user id; it is assigned in
	 * initView, so a span tap needs a Details onCreate to have run first in this process.
	 */
	static SharedPreferences userInfo;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private String vip;
	private XListView mListView;
	private List<ForwardingRecordModel> list;
	private Handler mHandler;
	/**
	 * Number of the last page requested; it starts at 1, onLoadMore raises it and onRefresh sets
	 * it back to 1.
	 */
	private int data_i=1;
	/**
	 * Adapter made by a page-1 reply; it stays null until one arrives.
	 */
	private BaseAdapter Refresh_date;
	private View include;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		avatar = getIntent().getStringExtra("avatar");
		user_name = getIntent().getStringExtra("user_name");
		data = getIntent().getStringExtra("data");
		content = getIntent().getStringExtra("content");
		transmit = getIntent().getStringExtra("transmit");
		book_user_name=getIntent().getStringExtra("book_user_name");
		book_title=getIntent().getStringExtra("book_title");
		original = getIntent().getStringExtra("original");
		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		vip = getIntent().getStringExtra("vip");
		is_writer=getIntent().getStringExtra("is_writer");
		Log.d("ddd", "正文   content====="+ content);
		rid=getIntent().getStringExtra("rid");
		
		//如果原轮邀ID为空 把原轮邀ID 值 赋为0
		if(rid.equals("")){
			rid="0";
			frist_nvitation_id=rid;
		}else {
			frist_nvitation_id=rid;
		}
		
		// The id handed to the tappable spans (the #book link) is the row's book id, "transmit_id".
		transmit_id = getIntent().getStringExtra("transmit_id");
		id=transmit_id;
		initView();
		initListener();	
		// The first page is requested by the first-post id; its reply comes later on the callback,
		// after the header is already filled.
		getForwardingRecordData(frist_nvitation_id,1);
	}

	private void initView() {
		mHandler = new Handler();
		list = new ArrayList<ForwardingRecordModel>();
		mListView = (XListView)findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		// The header is added before any adapter is set, which older ListView versions require;
		// the adapter only arrives with the page-1 reply.
		View dialogHead = LayoutInflater.from(getApplicationContext()).inflate(R.layout.details_head, null);
		mListView.addHeaderView(dialogHead);

		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");

		imageLoader = ImageLoader.getInstance();
		// init runs on the shared ImageLoader singleton each time this screen is created; the
		// options built below serve the avatar here and are also passed to the list adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_)
				// 加载图片时的图片
				.showImageForEmptyUri(R.drawable.avatar_)
				// 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.avatar_)
				// 加载失败时的图片
				.cacheInMemory(true)
				// 启用内存缓存
				.cacheOnDisc(true)
				// 启用外存缓存
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(10))// 圆角显示
				.build();

		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setBackgroundResource(R.drawable.returna);
		title_right_btn.setVisibility(View.GONE);
		Resources resource = getBaseContext().getResources();
		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setText("正文");
		mTitle.setTextColor(title);
		
		
		tx_user_name = (TextView) dialogHead.findViewById(R.id.user_name);
		tx_user_name.setText(user_name);
		picture = (ImageView) dialogHead.findViewById(R.id.picture);
		imageLoader.displayImage(avatar, picture, options);
		
		tx_data = (TextView) dialogHead.findViewById(R.id.data);
		tx_data.setText(data);
		item_user_content = (TextView) dialogHead.findViewById(R.id.item_user_content);
		my_linearlayout=(LinearLayout)dialogHead.findViewById(R.id.my_linearlayout);
		mine_xk_vip = (ImageView) dialogHead.findViewById(R.id.mine_xk_vip);
		if (content == null || !content.equals("")) {
			item_user_content.setText(Html.fromHtml(StringLink.getAT(content)));
		}
		// Nothing is appended when book_title is empty or "##"; otherwise the post text is
		// followed by an @ link for "@book_user_name:" and the title as formatted by
		// StringLink.getPoundSign.
		if (!book_title.equals("")) {
			if (!book_title.equals("##")) {
				item_user_content.append(
						Html.fromHtml(StringLink.getAT("@"+book_user_name+":")));
				item_user_content.append(
						Html.fromHtml(StringLink.getPoundSign(book_title)));
			}
		}
		// Without LinkMovementMethod the spans in this text would not respond to taps.
		item_user_content.setMovementMethod(LinkMovementMethod.getInstance());
		
		my_transmit_linear = (LinearLayout) dialogHead.findViewById(R.id.my_transmit_linear);
		TextView item_user_transmit = (TextView) dialogHead.findViewById(R.id.item_transmit);
		
		// A null or "0" original hides the forwarded block; any other value shows the forwarded
		// text with tappable links.
		if((original==null)||original.equals("0")){
			my_transmit_linear.setVisibility(View.GONE);
		}else {
			item_user_transmit.setText(Html.fromHtml(StringLink.getAT((transmit))));
			item_user_transmit.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (vip.equals("1")) {
			mine_xk_vip.setVisibility(View.VISIBLE);
			mine_xk_vip.setBackgroundResource(R.drawable.vip);
		} else {
			mine_xk_vip.setVisibility(View.GONE);
		}

		// Checked after vip, so the writer badge replaces the VIP badge: with vip "1" and
		// is_writer "1", the registration drawable is shown.
		if (is_writer.equals("1")) {
			mine_xk_vip.setVisibility(View.VISIBLE);
			mine_xk_vip.setBackgroundResource(R.drawable.registration);
		}

		CharSequence user_content = item_user_content.getText();
		int start1;
		int end1;
		// Runs only when fromHtml produced spannable text. Each URLSpan's range is copied onto a
		// span-free builder and covered by a getUserName span instead, so taps go to the in-app
		// handler rather than opening the URL. clearSpans also drops every other span that
		// fromHtml made. The rebuilt text is then passed through FaceConversionUtil together with
		// the screen width.
		if (user_content instanceof Spannable) {
			end1 = user_content.length();
			Spannable sp = (Spannable) item_user_content.getText();
			URLSpan[] urls = sp.getSpans(0, end1 , URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder( user_content);
			style.clearSpans();
			for (int i = 0, l = urls.length; i < l; ++i) {
				URLSpan span = urls[i];
				// The application context is passed here, which is why getUserName and getUserid
				// start their activities with FLAG_ACTIVITY_NEW_TASK.
				getUserName myURLSpan = new getUserName(span.getURL(), getApplicationContext(),id);

				start1 = sp.getSpanStart(span);
				end1 = sp.getSpanEnd(span);
				style.setSpan(myURLSpan, start1, end1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(this, style, screenWidth, true);
			item_user_content.setText(spannableTemp);
		}
		
		CharSequence user_transmit = item_user_transmit.getText();
		int start;
		int end;
		// The same span rewrite for the forwarded text, this time with the activity as the
		// context.
		if (user_transmit instanceof Spannable) {
			end = user_transmit.length();
			Spannable sp = (Spannable) item_user_transmit.getText();
			URLSpan[] urls = sp.getSpans(0, end , URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(user_transmit);
			style.clearSpans();
			for (int i = 0, l = urls.length; i < l; ++i) {
				URLSpan span = urls[i];
				getUserName myURLSpan = new getUserName(span.getURL(), this,id);

				start = sp.getSpanStart(span);
				end = sp.getSpanEnd(span);
				style.setSpan(myURLSpan, start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(this, style, screenWidth, true);
			item_user_transmit.setText(spannableTemp);
		}

				one_img = (ImageView) dialogHead.findViewById(R.id.one_img);
				two_img = (ImageView) dialogHead.findViewById(R.id.two_img);
				three_img = (ImageView) dialogHead.findViewById(R.id.three_img);
				bitmapUtils = new BitmapUtils(getApplicationContext());
				bitmapUtils.configDefaultLoadingImage(R.drawable.avatar_);// 图片默认加载图
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar_);
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				// At most three URLs are shown, in order. With two URLs, i=0 shows one_img and
				// hides the other two, then i=1 shows two_img, so three_img stays hidden. Any URL
				// past the third is ignored.
				if (imageUrls != null) {
					for (int i = 0; i < imageUrls.length; i++) {
						if (i == 0) {
							one_img.setVisibility(View.VISIBLE);
							two_img.setVisibility(View.GONE);
							three_img.setVisibility(View.GONE);
							bitmapUtils.display(one_img, imageUrls[0]);
						}
						if (i == 1) {
							two_img.setVisibility(View.VISIBLE);
							three_img.setVisibility(View.GONE);
							bitmapUtils.display(two_img, imageUrls[1]);
						}
						if (i == 2) {
							three_img.setVisibility(View.VISIBLE);
							bitmapUtils.display(three_img, imageUrls[2]);
						}

					}
				}
	}
	
	
	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		my_linearlayout.setOnClickListener(new View.OnClickListener() {//发布者 用户名的点击事件监听
			
			@Override
			public void onClick(View v) {
				// The user id is read again at tap time, and the poster's display name is turned
				// into an id by getUserid.
				String xk_login_user_id = userInfo.getString("user_id", "");
				getUserid(Details.this,xk_login_user_id, user_name);
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press finishes the screen. The method returns false for
        // every key and never calls the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	finish();
        } 
        return false;
	}	
	
	// 点击#话题进入小说详情,点击@后面的名字进入该用户的个人主页
	private static class getUserName extends ClickableSpan {
		/**
		 * Holds the span's URL text from fromHtml, which can be a # link as well as an @ name; id
		 * is the book id that # links open.
		 */
		private String user_name;
		private Context context;
		private String id;

		getUserName(String user_name, Context context, String id) {
			this.user_name = user_name;
			this.context = context;
			this.id = id;
		}

		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xff5C5CFF);
			ds.setUnderlineText(false); // 除去下划线
		}

		public void onClick(View widget) {			
			// Any '#' in the text makes it a book link. Otherwise the first '@' is cut out and the
			// rest is looked up as a user name, so "@bob" becomes "bob".
			if (user_name.indexOf("#") != -1) {
				Intent intent = new Intent(context, Details_novel_test.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("details_novel", id);
				context.startActivity(intent);
			} else {
				// Reads the static userInfo, so it relies on Details.initView having assigned it.
				String xk_login_user_id = userInfo	.getString("user_id", "");
				String name = remove(user_name, "@", 1);
				getUserid(context,xk_login_user_id, name);
			}

		}
	}

	// 删除字符串a中第n个出现的字符b
	public static String remove(String a, String b, int n) {
		// Cuts one character at the n-th match of b, keeping each earlier match and recursing with
		// n-1 on the text after it. For example, remove("a@b@c", "@", 2) keeps "a@" and appends
		// remove("b@c", "@", 1) = "bc", giving "a@bc". Only one character is cut, so b is meant to
		// be a single character. a must hold at least n matches, because indexOf returns -1 and
		// substring(0, -1) throws.
		String s;
		if (n == 1) {
			s = a.substring(0, a.indexOf(b))
					+ a.substring(a.indexOf(b) + 1);
		} else {
			s = a.substring(0, a.indexOf(b) + 1)
					+ remove(a.substring(a.indexOf(b) + 1), b, n - 1);
		}
		return s;
	}

	/**
	 * Asks Connector.GET_USERID for the id of username, with a 20-second timeout, and routes on
	 * the reply. The two server messages are shown as a toast. The signed-in user's own id opens
	 * More with profile fields from user_info. Any other id opens Attention with type "mine".
	 */
	private static void getUserid(final Context context,
			final String xk_login_user_id, final String username) {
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
			public void onSuccess(String content) {
				super.onSuccess(content);

				// If the body is not valid JSON, the stack trace is printed and jsonObject is
				// still null when it is handed to Jsonanalysis.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("C2", "返回的userid -》" + content);
				Userid userid = Jsonanalysis.getuUserid(jsonObject);
				// Error text comes back in the same field as an id, so these two exact strings are
				// what separate a failed lookup from a real id.
				if (userid.getUserid().equals("昵称不能为空!")||(userid.getUserid().equals("昵称不存在"))) {
					Toast.makeText(context, userid.getUserid(), Toast.LENGTH_SHORT).show();
				} else {
					if (userid.getUserid().equals(xk_login_user_id)) {
						SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						String user_name = userInfo.getString("user_name", "");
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
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, Attention.class);
						intent.putExtra("user_name", username);
						intent.putExtra("id", userid.getUserid().toString());
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("type", "mine");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}

			@SuppressLint("ShowToast") 
			@Override
			public void onFailure(java.lang.Throwable error) {
				Log.d("C2", "attention error = " + error);	
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("C2", "onFinish");
			}
		});
	}
	
	/**
	 * Page 1 clears the list and installs a new adapter over it. Later pages pass the same list to
	 * the parser and only notify the adapter kept in Refresh_date, once a page-1 reply has made it.
	 */
	private void getForwardingRecordData(String id,final int page){
		// Each call builds its own client with a 20-second timeout; page is final so the callback
		// knows which page it answers.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("frist_nvitation_id", id);
		params.put("paging", page+"");
		httpClient.get(Connector.FORWARDING_RECORD, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2","onStart");
				super.onStart();
			}

			@SuppressWarnings("deprecation")
			public void onSuccess(String content) {
				Log.d("C2", "我的转发界面数据="+content);
				// A null body shows the error toast, while a failed request only logs.
				if (content!=null) {
					if (page==1) {
						list.clear();
						// The parser is given the cleared list, and its return value backs the new
						// adapter, which is kept in Refresh_date for later pages.
						List<ForwardingRecordModel> fr_list=ForwardingRecordParse.getForwardingRecordParse(content, list);
						ForwardingRecordAdapter recordAdapter=new ForwardingRecordAdapter(Details.this, fr_list, xk_login_user_id, options, imageLoader);
						mListView.setAdapter(recordAdapter);
						Refresh_date=recordAdapter;
					}else {
						// Later pages fill the shared list. If no page-1 reply has made an adapter
						// yet, nothing is notified.
						ForwardingRecordParse.getForwardingRecordParse(content, list);
						if (Refresh_date!=null) {
							Refresh_date.notifyDataSetChanged();
						}
					}					
				}else {
					Toast.makeText(getApplicationContext(), R.string.error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(java.lang.Throwable error) {
				Log.d("C2", "attention error = " + error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("C2", "onFinish");
			}
		});
	}
	
	/**
	 * Stops both pull indicators and clears the refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}
	
	@Override
	public void onRefresh() {
		// After 2000 ms the counter goes back to 1 and page 1 is requested. onLoad runs right
		// after the request is sent, so the indicator stops before the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data_i=1;
				getForwardingRecordData(frist_nvitation_id,data_i);
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		// The counter rises at once, but the delayed task reads data_i only when it runs. Starting
		// from page 1, one pull requests page 2.
		data_i++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getForwardingRecordData(frist_nvitation_id,data_i);
				onLoad();
			}
		}, 2000);
	}
	
}
