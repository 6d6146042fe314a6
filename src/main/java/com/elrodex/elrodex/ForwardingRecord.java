/*
 * Shows one post at the top of a pull-to-refresh list, with the post's forwards loaded page by
 * page below it. onCreate reads every header value from the launching Intent, then initView builds
 * the header and list, initListener wires the taps, and getForwardingRecordData loads page 1. Page
 * 1 clears the shared list and builds a fresh adapter, kept in Refresh_date, and later pages parse
 * into that same list and notify it. Links in the post text become getUserName spans, which open
 * either a book page or, after a server lookup of the user id, a profile screen.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.elrodex.adapter.ForwardingRecordAdapter;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.ForwardingRecordModel;
import com.elrodex.model.Userid;
import com.elrodex.parse.ForwardingRecordParse;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;
import com.elrodex.util.StringLink;
import com.elrodex.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardingRecord extends Activity implements XListView.IXListViewListener{
	/**
	 * Values copied from the launching Intent's extras; each is null if the caller left that extra
	 * out.
	 */
	private  String id,user_id,avatar,username,create_time,book_id,transmit,book_user_name,book_title,zf_count,xk_login_user_id,comcontent,vip,is_writer;
	private View include;
	private TextView title_lift_btn,title_right_btn,mTitle,tv_username,tv_cdate,tv_content,transmit_content;
	private ImageView iv_avatar,iv_vip;
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Adapter built by the last successful page-1 load; it stays null until then, and later pages
	 * only notify it.
	 */
	private BaseAdapter Refresh_date;
	/**
	 * Row list shared by every page: page 1 clears it, and later pages pass it to the parser to be
	 * filled.
	 */
	private List<ForwardingRecordModel> list;
	/**
	 * data_i is the page number sent with the next request; refresh sets it to 1 and load-more
	 * raises it by one.
	 */
	private int data_i=1,myFlag=0;
	private View henderview;
	// 定义UniversalImageLoader（缓存图片）
	ImageLoader imageLoader;
	// 定义imageLoader图片展示配置
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forwarding_record);
		// The "cdate" extra carries the post's creation timestamp as a string and fills
		// create_time.
		transmit=getIntent().getStringExtra("transmit");
		xk_login_user_id=getIntent().getStringExtra("xk_login_user_id");
		id=getIntent().getStringExtra("id");
		user_id=getIntent().getStringExtra("user_id");
		avatar=getIntent().getStringExtra("avatar");
		username=getIntent().getStringExtra("username");
		create_time=getIntent().getStringExtra("cdate");
		book_id=getIntent().getStringExtra("book_id");
		book_user_name=getIntent().getStringExtra("book_user_name");
		book_title=getIntent().getStringExtra("book_title");
		comcontent=getIntent().getStringExtra("comcontent");
		vip=getIntent().getStringExtra("vip");
		is_writer="";
		try {
			is_writer=getIntent().getStringExtra("is_writer");
		} catch (Exception e) {
			Log.d("ddd", e.getMessage());
		}
	
		zf_count=getIntent().getStringExtra("zf_count");
		list=new ArrayList<ForwardingRecordModel>();
		mHandler = new Handler();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ForwardingRecord.this));
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.avatar_) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.avatar_) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象
		// Order matters: initListener and the first request use views that initView finds and
		// assigns.
		initView();
		initListener();
		getForwardingRecordData(id, 1);
	}

	private void initView() {
		Resources resource=getBaseContext().getResources();
		include=findViewById(R.id.main);
		title_lift_btn=(TextView)include.findViewById(R.id.title_lift_btn);
		// Left title button acts as back (see initListener); the right one is hidden.
		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_right_btn=(TextView)include.findViewById(R.id.title_right_btn);
		ColorStateList right_btn=resource.getColorStateList(R.color.my_orange);
		title_right_btn.setVisibility(View.GONE);
		title_right_btn.setTextColor(right_btn);
		mTitle=(TextView)include.findViewById(R.id.title);
		ColorStateList title=resource.getColorStateList(R.color.text_color1);
		mTitle.setText("叨叨正文");
		mTitle.setTextColor(title);
		/*----------加载标题内容-----------*/
		henderview=getLayoutInflater().inflate(R.layout.forwarding_record_header, null);
		iv_avatar=(ImageView)henderview.findViewById(R.id.orginal_picture);
		iv_vip=(ImageView)henderview.findViewById(R.id.orginal_xk_vip);
		tv_username=(TextView)henderview.findViewById(R.id.orginal_username_);
		tv_cdate=(TextView)henderview.findViewById(R.id.orginal_create);
		tv_content=(TextView)henderview.findViewById(R.id.orginal_content);
		imageLoader.displayImage(avatar, iv_avatar,options);
		tv_username.setText(username);
		tv_username.setText(username);
		// Either flag equal to "1" shows the badge; when is_writer is "1" the badge background
		// switches to the registration drawable, so a user with both flags shows the writer badge.
		if ("1".equals(vip)) {
			iv_vip.setVisibility(View.VISIBLE);
		}
		if ("1".equals(is_writer)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setBackgroundResource(R.drawable.registration);
		}
		
		// A missing value or the literal string "null" leaves the date blank. Otherwise the day is
		// compared with today: a timestamp from today shows as HH:mm:ss, one from any other day as
		// yyyy-MM-dd.
		if (create_time!=null&&!create_time.equals("null")) {
			String create_time_=DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "yyyy-MM-dd");
			String now=DateUtil.date_(new Date(), "yyyy-MM-dd");
			if(create_time_.equals(now)){
				create_time_=DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "HH:mm:ss");
			}else{
				create_time_=DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "yyyy-MM-dd");
			}
			tv_cdate.setText(create_time_);
		}else{tv_cdate.setText("");}
		/*-------加载转发列表-------*/
		transmit_content=(TextView)henderview.findViewById(R.id.transmit_content);
		mListView=(XListView)findViewById(R.id.listView);
		// Enables the load-more footer; this activity receives onRefresh and onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
			mListView.addHeaderView(henderview);
		
		// Starts from the count passed in the Intent; each successful page load replaces it with
		// the adapter's row count.
		transmit_content.setText(zf_count+"转发");
		// transmit is shown unless comcontent is non-empty, in which case comcontent replaces it
		// with its @ mentions rendered through StringLink.getAT as HTML.
		tv_content.setText(transmit);
		if (comcontent!=null&&!comcontent.equals("")) {
			tv_content.setText(Html.fromHtml(StringLink.getAT(comcontent)));
		}
		// A title of "##" means no book is attached; otherwise "@author:" and the title processed
		// by getPoundSign are appended. A null title throws here and is only logged, leaving the
		// text without the book part.
		try {
			if (!book_title.equals("##")) {
				tv_content.append(Html.fromHtml(StringLink.getAT("@"+book_user_name+":")));
			
				tv_content.append(Html.fromHtml(StringLink.getPoundSign(book_title)));
			}
		} catch (Exception e) {
			Log.d("ddd", "ForwardingRecord----book_title 异常="+e.getMessage());
		}
		// Needed so the clickable spans set below receive taps.
		tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence user_content = tv_content.getText();
		// Each URLSpan produced by the HTML is swapped for a getUserName span over the same range,
		// so a tap opens an in-app screen. clearSpans removes every span from the copy, not only
		// the links. The result then goes through FaceConversionUtil with the screen width before
		// being set back.
		if (user_content instanceof Spannable) {
			int end = user_content.length();
			Spannable sp = (Spannable) tv_content.getText();
			URLSpan[] urls = sp.getSpans(0,end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(user_content);
			style.clearSpans(); // should clear old spans
			for (URLSpan url : urls) {
				getUserName myURLSpan = new getUserName(url.getURL(),ForwardingRecord.this,book_id,xk_login_user_id);
				// EXCLUSIVE_INCLUSIVE lets text inserted at a span's end join that span.
				style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			WindowManager wm = ForwardingRecord.this.getWindowManager();
	    	Display display = wm.getDefaultDisplay();
	    	int screenWidth = display.getWidth();
	    	SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(ForwardingRecord.this, style, screenWidth,false);
			tv_content.setText(spannableTemp);
		}
		
	}
	
	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Tapping the avatar opens the poster's page in Attention with type "mine".
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForwardingRecord.this,Attention.class);
				intent.putExtra("user_name",username);
				intent.putExtra("id",user_id);
				intent.putExtra("xk_login_user_id",xk_login_user_id);
				intent.putExtra("type", "mine");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Click span holding a link's URL (in user_name), the post's book id and the logged-in user
	 * id; updateDrawState draws it in the link color with no underline.
	 */
	private static class getUserName extends ClickableSpan {
		private String user_name;
		private Context context;
		private String bookid,xk_login_user_id;
		getUserName(String name, Context context,String id,String xk_login_user_id) {
			user_name = name;
			this.context = context;
			this.bookid=id;
			this.xk_login_user_id=xk_login_user_id;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Any URL containing '#' opens the book details for the post's own book_id, not for a
			// value taken from the URL. Otherwise the first '@' is removed, for example "@bob"
			// gives "bob", and that name is looked up.
			if(user_name.indexOf("#")!=-1){
				Intent intent=new Intent(context,Details_novel_test.class);
				intent.putExtra("details_novel", bookid);//书籍id
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else{
				getUserid(context, xk_login_user_id, remove(user_name, "@", 1));
			}
		}
	}
	
	 /**
	  * Removes the num-th occurrence of flag, assuming flag is one character and occurs at least
	  * num times. Example: remove("a@b@c", "@", 2) keeps "a@", recurses on "b@c" with num 1 to get
	  * "bc", and returns "a@bc".
	  */
	 public static String remove(String input, String flag, int num) {
	        if (num == 1)
	            return input.substring(0,input.indexOf(flag)) + input.substring(input.indexOf(flag)+1);
	        else
	            return input.substring(0, input.indexOf(flag)+1) + remove(input.substring(input.indexOf(flag)+1), flag, num-1);
	    }
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first, non-repeated Back press finishes with the slide-out animation; false is
		 // returned for every key, so no event is marked handled.
		 if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
    		overridePendingTransition(R.anim.right_begin_exit,R.anim.right_end_exit);
    		finish();
		 }
		return false;
	 }
	/**
	 * Looks up a user id by name with a GET to Connector.GET_USERID, using a 20000 ms timeout, and
	 * opens a profile screen from the response.
	 */
	private static void getUserid(final Context context,final String xk_login_user_id,final String username){
		AsyncHttpClient httpClient=new AsyncHttpClient();
		//设置连接超时时间  
		httpClient.setTimeout(20000);
		final RequestParams params = new RequestParams(); 
		params.put("username", username);
		httpClient.get(Connector.GET_USERID,params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				Log.d("C2","onStart");
				super.onStart();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject jsonObject=null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("C2","返回的userid -》"+content);		
				Userid userid =Jsonanalysis.getuUserid(jsonObject);
				// The server returns these two messages in place of an id; they are shown to the
				// user exactly as received.
				if (userid.getUserid().equals("昵称不能为空!")||userid.getUserid().equals("昵称不存在")) {
					Toast.makeText(context,userid.getUserid(),Toast.LENGTH_SHORT).show();
				}else{
					// The user's own id opens More, filled with name, vip, avatar and writer flag
					// from the "user_info" preferences, each defaulting to ""; any other id opens
					// Attention.
					if (userid.getUserid().equals(xk_login_user_id)) {
						SharedPreferences mSharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						String user_name = mSharedPreferences.getString("user_name", "");
						String vip = mSharedPreferences.getString("vip", "");
						String avatar = mSharedPreferences.getString("avatar", "");
						String is_writer = mSharedPreferences.getString("is_writer", "");
						Intent intent=new Intent(context,More.class);
						intent.putExtra("id", userid.getUserid());
						intent.putExtra("user_name",user_name);
						intent.putExtra("vip", vip);
						intent.putExtra("avatar", avatar);
						intent.putExtra("is_writer", is_writer);
						intent.putExtra("xk_login_user_id",xk_login_user_id);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						context.startActivity(intent);
					} else {
						Intent intent=new Intent(context,Attention.class);
						intent.putExtra("user_name", username);
						intent.putExtra("id", userid.getUserid().toString());
						intent.putExtra("xk_login_user_id",xk_login_user_id);
						intent.putExtra("type", "mine");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						context.startActivity(intent);
					}
				}
				
			}
			@SuppressLint("ShowToast")
			@Override
			public void onFailure(Throwable error) {				
				Log.d("C2","attention error = "+error);
			}
			@Override
			public void onFinish() {				
				super.onFinish();
				Log.d("C2","onFinish");
			}			
		});
	}
	/*--------获取我的转发界面-----------*/
	 private void getForwardingRecordData(String id,final int page) {	 
		// Requests one page of forwards: "frist_nvitation_id" carries the post id and "paging"
		// carries the page number as text.
		AsyncHttpClient httpClient=new AsyncHttpClient();
		//设置连接超时时间  
		httpClient.setTimeout(20000);
		final RequestParams params = new RequestParams(); 
		params.put("frist_nvitation_id", id);
		params.put("paging", ""+page);
		httpClient.get(Connector.FORWARDING_RECORD, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				super.onStart();
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String content) {
				Log.d("tag", "我的转发界面数据="+content);
				// A null body only shows the error toast. The count label shows rows loaded so
				// far; for example, a 10-row page 1 followed by a 10-row page 2 gives "20 转发".
				if (content!=null) {
					if(page==1){
						list.clear();
						List<ForwardingRecordModel> fr_list=ForwardingRecordParse.getForwardingRecordParse(content,list);
						ForwardingRecordAdapter recordAdapter = new ForwardingRecordAdapter(ForwardingRecord.this,fr_list,xk_login_user_id,options,imageLoader);
						mListView.setAdapter(recordAdapter);	
						Refresh_date=recordAdapter;
						transmit_content.setText(recordAdapter.getCount()+" 转发");
					}else{
						// Later pages only notify the page-1 adapter, once page 1 has built it. New
						// rows appear only if the parser adds into the list it is given and that
						// list is the one the adapter holds.
						ForwardingRecordParse.getForwardingRecordParse(content,list);
						if (Refresh_date!=null) {
							Refresh_date.notifyDataSetChanged();
							transmit_content.setText(Refresh_date.getCount()+" 转发");
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
				}	
			}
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
	 
	 /**
	  * Closes both the refresh header and the load-more footer and blanks the refresh time. It
	  * runs right after the request is issued, not when the response arrives.
	  */
	 private void onLoad() {
		 mListView.stopRefresh();
		 mListView.stopLoadMore();
		 mListView.setRefreshTime("");
	 }
	 

 
	 @Override
	 public void onRefresh() {
		 // Resets to page 1 after a 2000 ms delay, so the next success rebuilds the list and its
		 // adapter.
		 mHandler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 data_i=1;
				 getForwardingRecordData(id, data_i);
				 onLoad();
			 }
		 }, 2000);
	 }

	 @Override
	 public void onLoadMore() {
		 // The page number rises at once, before the 2000 ms delay; starting from 1, the first
		 // load-more asks for page 2.
		 data_i++;
		 mHandler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 getForwardingRecordData(id, data_i);
				 onLoad();
			 }
		 }, 2000);
	 }
}
