/*
 * Loads and shows one special page. It reads `special_id` from the launching intent and sends four
 * independent GET requests to `Connector.GET_SPECIAL_BASE`: base info, related users (act
 * `getralationuser`), books (act `getbook`) and a paged list of related books (act
 * `getrelationbook`). Each response handler inflates row layouts by hand and appends them to a
 * `LinearLayout` instead of using an adapter. Pull-to-refresh drives the shared `special_paging`
 * counter: a header pull reloads base info and page 1, and a footer pull asks for the next page.
 * Tapping a user name resolves it to an id through `getUserid`, and tapping a book opens
 * `Details_novel_test`.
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
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.SpecialZuoPinModel;
import com.elrodex.model.Special_UserNameModel;
import com.elrodex.model.Userid;
import com.elrodex.parse.SpecialYueDuParse;
import com.elrodex.parse.SpecialZuoPinParse;
import com.elrodex.parse.Special_UserNameParse;
import com.elrodex.tool.Connector;
import com.elrodex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own header and footer listener for the pull-to-refresh view, so the two
 * callbacks below are the only entry points for paging.
 */
public class SpecialDetails extends Activity implements PullToRefreshView.OnFooterRefreshListener ,PullToRefreshView.OnHeaderRefreshListener{

	private TextView btn_lift;
	private LinearLayout linear_add;
	private LinearLayout special_linear;
	private String special_id;
	private TextView title;
	private PullToRefreshView pullToRefreshView;
	private Handler mHandler;
	private View henderview;
	private ImageView special_img;
	private BitmapUtils bitmapUtils;
	private TextView special_name; 
	private TextView special_content;
	private List<Special_UserNameModel> list;
	private List<SpecialZuoPinModel> zuopin_list;
	private List<SpecialZuoPinModel> yuedu_list;
	private LinearLayout my_linear;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinearLayout linear_add_yuedy;
	private BaseAdapter baseAdapter;
	private LinearLayout linear_arrow;
	/**
	 * Set only by the summary arrow. When true, the next tap expands the summary to `TEXT_LINE`
	 * lines; when false, it collapses the summary to three lines.
	 */
	private boolean IS_FLOD = false;
	private ImageView special_arrow;
	/**
	 * Line count of the summary, captured in the post-layout check in `getSpecialDetails`; used as
	 * the expanded `maxLines`.
	 */
	private int TEXT_LINE;
	/**
	 * One flag written by the summary check in `getSpecialDetails` and read and flipped by every
	 * book row's arrow in `getSpecialZuopin`.
	 */
	private boolean MAX_LINES;
	private SharedPreferences userInfo;
	private String xk_login_user_id;
	/**
	 * Page number sent as `paging` for the related-book list; starts at 1 and is changed only by
	 * the refresh callbacks and the failure handler.
	 */
	private int special_paging=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.special_details);
		
		special_id = getIntent().getStringExtra("special_id");
		userInfo = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to an empty string when no user id is stored; `getUserid` compares the resolved
		// id against it to choose between the own-profile and other-user screens.
		xk_login_user_id = userInfo.getString("user_id", "");
		
		// The requests start before `initView` assigns the views and lists their handlers use.
		// This works because AsyncHttpClient delivers callbacks to the main thread's queue, so
		// they run only after `onCreate` has returned.
		getSpecialDetails(special_id);
		getSpecialDetails_user(special_id);
		getSpecialZuopin(special_id);
		getSpecialYueDu(special_id,special_paging);
		initView();
		initListener();
	}


	/**
	 * Looks up every view used by the response handlers, creates the three model lists, sizes the
	 * banner image and configures both image loaders.
	 */
	private void initView() {
				pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView_scroll);
				pullToRefreshView.setOnHeaderRefreshListener(this);
				pullToRefreshView.setOnFooterRefreshListener(this);
				mHandler = new Handler();
				//title
				btn_lift = (TextView) findViewById(R.id.title_lift_btn);
				btn_lift.setBackgroundResource(R.drawable.returna);
				btn_lift.setVisibility(View.VISIBLE);
				title = (TextView) findViewById(R.id.title);
				my_linear = (LinearLayout)findViewById(R.id.my_linear);
				linear_add = (LinearLayout)findViewById(R.id.linear_add);
				linear_add_yuedy = (LinearLayout)findViewById(R.id.linear_add_yuedy);
				henderview = this.getLayoutInflater().inflate(R.layout.special_details_head, null);
				special_name = (TextView) findViewById(R.id.special_name);
				special_content = (TextView) findViewById(R.id.special_content);
				special_img = (ImageView) findViewById(R.id.special_img);
				special_arrow =	(ImageView)findViewById(R.id.special_arrow);
				special_linear = (LinearLayout)findViewById(R.id.special_linear);
				bitmapUtils = new BitmapUtils(getApplicationContext());
				// `BitmapUtils` is used only for the banner; `avatar_` shows while loading and
				// after a failure, and `RGB_565` stores 2 bytes per pixel instead of 4.
				bitmapUtils.configDefaultLoadingImage(R.drawable.avatar_);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar_);
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				list = new ArrayList<Special_UserNameModel>();
				zuopin_list = new ArrayList<SpecialZuoPinModel>();
				yuedu_list = new ArrayList<SpecialZuoPinModel>();
				// banner image: full screen width, a quarter of that high
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				// For a 1080-pixel-wide screen this gives a 1080 x 270 banner.
				int height = width / 4 ;
				ViewGroup.LayoutParams para = special_img.getLayoutParams();
				para.width = width;
				para.height = height;
				special_img.setLayoutParams(para);
				imageLoader = ImageLoader.getInstance();
				// The loader must be initialised before the `displayImage` calls in
				// `getSpecialZuopin` and `getSpecialYueDu`.
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				 // Book avatars show `avatar_` while loading, for an empty URI and on failure;
				 // they are cached in memory and on disk and drawn with corners rounded by a
				 // 10-pixel radius.
				 options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.avatar_) 
							.showImageForEmptyUri(R.drawable.avatar_) 
							.showImageOnFail(R.drawable.avatar_) 
							.cacheInMemory(true)     
							.cacheOnDisc(true)   
							.considerExifParams(true)   
							.displayer(new RoundedBitmapDisplayer(10)) 
							.build();    
	}


	/**
	 * Wires the back button to close the activity and the summary arrow to toggle between
	 * collapsed and expanded summary heights.
	 */
	private void initListener() {
		btn_lift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpecialDetails.this.finish();
			}
		});
		special_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips `IS_FLOD` and swaps the arrow icon to match the new height;
				// `requestLayout` makes the new `maxLines` take effect.
				if(IS_FLOD){
					IS_FLOD = false;
					special_content.setMaxLines(TEXT_LINE);
					special_content.requestLayout();
					special_arrow.setBackgroundResource(R.drawable.wenku_arrow_up);
				}else{
					IS_FLOD = true;
					special_content.setMaxLines(3);
					special_content.requestLayout();
					special_arrow.setBackgroundResource(R.drawable.wenku_arrow_down);
				}
			}
		});
	}

	/**
	 * Fetches the special's title, summary, author name and banner image URL. All four `getString`
	 * reads run before any view is set, so a missing key throws `JSONException` and leaves every
	 * view unchanged.
	 */
	public void getSpecialDetails(String special_id){
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		AsyncHttpClient client = new AsyncHttpClient();
		// 20000 ms, so a request that gets no answer within 20 seconds ends in `onFailure`.
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,
				new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String msg) {
					Log.d("C2", "GET_SPECIAL_BASE onSuccess ="+ msg);
					try {
						JSONObject object = new JSONObject(msg);
						String Special_title = object.getString("title");
						String summary = object.getString("summary");
						String username = object.getString("username");
						String image = object.getString("image");
						title.setText(Special_title);
						special_name.setText(username);
						special_content.setText(summary);
						// Loads the banner URL asynchronously into the resized image view, showing
						// `avatar_` until it arrives.
						bitmapUtils.display(special_img, image);
						// line count is only known after layout
						special_content.post(new Runnable() {
							@Override
							public void run() {
								Log.d("C2", "special_zuopin_content.getLineCount()     R     = "+(special_content.getLineCount()));
								// For example, a summary that wraps to 5 lines shows the arrow and
								// is clipped to 3, while a 2-line summary hides the arrow. Because
								// a header refresh calls this method again, the check reruns after
								// each reload.
								if(special_content.getLineCount()>3){
									special_arrow.setVisibility(View.VISIBLE);
									special_content.setMaxLines(3);
									TEXT_LINE = special_content.getLineCount();
									MAX_LINES = true;
								}else{
									special_arrow.setVisibility(View.GONE);
									MAX_LINES = false;
								}
								
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Failure is only logged; the views keep their layout defaults and nothing is
				// retried.
				@Deprecated
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					Log.d("C2", "GET_SPECIAL_BASE onFailure ="+ strMsg);
					Log.d("C2", "GET_SPECIAL_BASE onFailure Throwable ="+ t.getMessage());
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


	public void getSpecialDetails_user(String special_id){
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		params.put("act", "getralationuser");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,
									 new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String msg) {
	        	Log.d("C2", "GET_SPECIAL_BASE getralationuser onSuccess ="+ msg);
	        	// The parsed list is captured as final so that each click listener can read its
	        	// own entry after the loop ends.
	        	final List<Special_UserNameModel> mylist = Special_UserNameParse.getUserNameParse(msg, list);
	        	for (int i = 0; i < mylist.size(); i++) {
	        		
						View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.special_user_name_view, null);
						final TextView special_user_name = (TextView) view.findViewById(R.id.special_user_name);
						special_user_name.setText("@"+mylist.get(i).getUsername()+"\t\t");
						// Copies the loop index into a final local because the anonymous listener
						// can only capture effectively final variables.
						final int num = i;
						special_user_name.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Passes the bare user name from the model, not the label text, so
								// no "@" has to be stripped here.
								getUserid(getApplicationContext(),xk_login_user_id,mylist.get(num).getUsername());
								}
						});
						special_linear.addView(view);
					}
	        }
	        @Deprecated
	        @Override
	        public void onFailure(Throwable t, String strMsg) {
	            super.onFailure(t, strMsg);
	            Log.d("C2", "GET_SPECIAL_BASE getralationuser onFailure ="+ strMsg);
	            Log.d("C2", "GET_SPECIAL_BASE onFailure getralationuser Throwable ="+ t.getMessage());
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

	
	
	
	/**
	 * A static `ClickableSpan`, so it keeps only the context it is given rather than the activity.
	 * On click it strips the first "@" from its text and resolves the user through `getUserid`.
	 */
	private static class getUserName extends ClickableSpan {
		private String user_name;
		private Context context;
		private String xk_login_user_id;
		getUserName(String user_name, Context context, String id,String xk_login_user_id) {
		     this.user_name = user_name;
		     this.context = context;
		     this.xk_login_user_id = xk_login_user_id;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the span in the theme's link colour without the usual underline.
			ds.setColor(ds.linkColor);
		    ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			Log.d("C3", "getUserName onClick");
			// For example, "@reader" becomes "reader" before the lookup.
			getUserid(context, xk_login_user_id, remove(user_name, "@", 1));
		}
		
		
	}

	
	/**
	 * Static so that the static span can call it. It looks up the id for a user name at
	 * `Connector.GET_USERID`, then opens `More` for the logged-in user's own id and `Attention`
	 * for anyone else.
	 */
	private static void getUserid(final Context context,final String xk_login_user_id,final String username) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("username", username);
		client.get(Connector.GET_USERID,params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2","onStart");
				super.onStart();
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("C2","\u8fd4\u56de\u7684userid -\u300b"+content);
				// `Jsonanalysis.getuUserid` turns the response into a `Userid`, whose `getUserid`
				// holds either the id or an error text.
				Userid userid = Jsonanalysis.getuUserid(jsonObject);
				// the server answers with an error text instead of an id when the name is empty or unknown
				if(userid.getUserid().equals("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a!")||userid.getUserid().equals("\u6635\u79f0\u4e0d\u5b58\u5728")){
					// The error text is shown as is.
					Toast.makeText(context, userid.getUserid(), Toast.LENGTH_SHORT).show();
				}else{
					// A match means the tapped name is the logged-in user, so the own-profile
					// screen is filled from the cached `user_info` preferences rather than the
					// server.
					if(userid.getUserid().equals(xk_login_user_id)){
						// Each missing key reads as an empty string.
						SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			    		String user_name = userInfo.getString("user_name", "");
			    		String vip = userInfo.getString("vip", "");
			    		String avatar = userInfo.getString("avatar", "");
			    		String is_writer = userInfo.getString("is_writer", "");
						Intent intent = new Intent(context,More.class);
						intent.putExtra("id", userid.getUserid());
						intent.putExtra("user_name", user_name);
						intent.putExtra("vip", vip);
						intent.putExtra("avatar", avatar);
						intent.putExtra("is_writer", is_writer);
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						// `FLAG_ACTIVITY_NEW_TASK` is required because callers pass the
						// application context, and starting an activity from a non-activity
						// context needs this flag.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
					}else{
						// Another user's page receives the name as typed, the resolved id, the
						// viewer's id and the type "mine".
						Intent intent = new Intent(context,Attention.class);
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
			public void onFailure(Throwable t) {
				Log.d("C2","attention error = " + t);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("C2","onFinish");
			}

		});
	}
	
	// Removes the n-th occurrence of the single character c from s.
	public static String remove(String s, String c, int n){
	    // Recurses on the text after each earlier match. For example, `remove("a@b@c", "@", 2)`
	    // finds `j=1`, keeps "a@" and returns "a@" + `remove("b@c", "@", 1)`, which is "a@bc". If
	    // `c` is absent, `indexOf` returns -1 and `substring` throws.
	    if (n == 1) {
	        int j = s.indexOf(c);
	        return s.substring(0, j) + s.substring(j + 1);
	    } else {
	        int j = s.indexOf(c);
	        return s.substring(0, j + 1) + remove(s.substring(j + 1), c, n - 1);
	    }
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each footer pull asks for the next page, e.g. 1 -> 2 -> 3. The counter only goes back
		// down through a header refresh or a failed request.
		special_paging+=1;
		// The new value is passed by argument, so the response handler sees the page it asked for
		// even if the field changes before the response arrives.
		getSpecialYueDu(special_id, special_paging);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 1 makes the response handler take the replace branch. Users and `getbook`
		// rows are not reloaded and stay as first built.
		special_paging=1;
		getSpecialDetails(special_id);
		getSpecialYueDu(special_id, special_paging);
	}
	
	
	/**
	 * Fetches the special's books and appends one row each to `linear_add`, with work name, title,
	 * author, summary and rounded avatar. A row tap opens `Details_novel_test` with the book id
	 * under "details_novel". Each row's arrow toggles its summary between 3 and 100 lines.
	 */
	public void getSpecialZuopin(String special_id){
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		params.put("act", "getbook");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String msg) {
	        	Log.d("C2", "GET_SPECIAL_BASE  getbook onSuccess ="+ msg);
	        	// This local `list` is the parsed book list and shadows the user-list field of the
	        	// same name.
	        	final List<SpecialZuoPinModel> list = SpecialZuoPinParse.getSpecialZuoPinParse(msg, zuopin_list);
	        	Log.d("C3", "Special list  = "+list.size() + " \u6761");
	        	for (int i = 0; i < list.size(); i++) {
					View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.special_zuopin_adapter, null);
					ImageView picture = (ImageView)v.findViewById(R.id.picture);
					ImageView view = (ImageView)v.findViewById(R.id.zuozhe_state);
					TextView special_zuopin_name = (TextView)v.findViewById(R.id.special_zuopin_name);
					TextView special_zuopin_biaoti = (TextView)v.findViewById(R.id.special_zuopin_biaoti);
					TextView special_zuopin_zuozhe = (TextView)v.findViewById(R.id.special_zuopin_zuozhe);
					final TextView special_zuopin_content = (TextView)v.findViewById(R.id.special_zuopin_content);
					LinearLayout listview_adapter = (LinearLayout)v.findViewById(R.id.listview_adapter);
					final ImageView arrow = (ImageView)v.findViewById(R.id.arrow);
					special_zuopin_name.setText("\u4f5c\u54c1\uff1a"+list.get(i).getExtraname());
					special_zuopin_biaoti.setText(list.get(i).getTitle());
					special_zuopin_zuozhe.setText("\u4f5c\u8005\uff1a"+list.get(i).getPenname());
					special_zuopin_content.setText(list.get(i).getSummary());
					imageLoader.displayImage(list.get(i).getAvatar(), picture, options);
					final int num = i;
					listview_adapter.setOnClickListener(new View.OnClickListener() {
							@Override
						public void onClick(View v) {
								String bookId = list.get(num).getId();
								Intent intent =new Intent();
								intent.setClass(SpecialDetails.this, Details_novel_test.class); //activity
									intent.putExtra("details_novel", bookId);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
									startActivity(intent);
									

							}
						});
					arrow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Because the shared `MAX_LINES` is read here, a row's next state
							// depends on the last arrow tapped anywhere, including the summary
							// check, not on that row's own history.
							if(MAX_LINES){
								special_zuopin_content.setMaxLines(100);
								arrow.setBackgroundResource(R.drawable.wenku_arrow_up);
								MAX_LINES = false;
							}else{
								special_zuopin_content.setMaxLines(3);
								arrow.setBackgroundResource(R.drawable.wenku_arrow_down);
								MAX_LINES = true;
							}
						}
					});
					linear_add.addView(v);
				}
	        }
	        @Deprecated
	        @Override
	        public void onFailure(Throwable t, String strMsg) {
	            super.onFailure(t, strMsg);
	            Log.d("C2", "GET_SPECIAL_BASE getbook onFailure ="+ strMsg);
	            Log.d("C2", "GET_SPECIAL_BASE getbook onFailure Throwable ="+ t.getMessage());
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
	 * The parameter shadows the field and is final, so the handler chooses its branch by the page
	 * requested, not by the field's value when the response arrives.
	 */
	public void getSpecialYueDu(String special_id,final int special_paging){
		RequestParams params = new RequestParams();
		params.put("id", special_id);
		params.put("act", "getrelationbook");
		// Sent as text, e.g. page 3 becomes "3".
		params.put("paging", special_paging+"");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.get(Connector.GET_SPECIAL_BASE, params,new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String msg) {
	        	Log.d("C2", "GET_SPECIAL_BASE  getrelationbook onSuccess ="+ msg);
	        	Log.d("C2", "GET_SPECIAL_BASE  special_paging ="+special_paging);
	        	// Page 1 rebuilds the list from scratch. Both branches inflate the same row layout
	        	// and bind title, pen name, summary, id and avatar the same way.
	        	if(special_paging==1){
	        		// first page replaces everything shown so far
	        		yuedu_list.clear();
	        		linear_add_yuedy.removeAllViews();
	        		final List<SpecialZuoPinModel> zuopin = SpecialYueDuParse.getSpecialZuoPinParse(msg, yuedu_list);
		        	Log.d("C2", "GET_SPECIAL_BASE  list ="+ list.size());
		        	for (int i = 0; i < zuopin.size(); i++) {
						View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listviewpageadpater1, null);
						TextView book_name = (TextView)convertView.findViewById(R.id.book_name);
						TextView name_pen_s = (TextView)convertView.findViewById(R.id.name_pen_s);
						TextView intro = (TextView)convertView.findViewById(R.id.intro);
						TextView id = (TextView)convertView.findViewById(R.id.id);
						ImageView picture = (ImageView)convertView.findViewById(R.id.picture);
						ImageView view = (ImageView)convertView.findViewById(R.id.xk_vip);
						LinearLayout listview_adapter = (LinearLayout)convertView.findViewById(R.id.listview_adapter);
						book_name.setText(zuopin.get(i).getTitle());
						name_pen_s.setText(zuopin.get(i).getPenname());
						intro.setText(zuopin.get(i).getSummary());
						id.setText(zuopin.get(i).getId());
						String url = zuopin.get(i).getAvatar();

							// Rows without an avatar URL skip the loader and keep whatever image
							// the layout provides.
							if(url!=null){
								imageLoader.displayImage(url, picture,options);
							}
						final int num = i;
						// Each click reads the book id from the list returned for this response,
						// which the final `zuopin` keeps even after `yuedu_list` is cleared for a
						// later page.
						listview_adapter.setOnClickListener(new View.OnClickListener() {
							@Override
						public void onClick(View v) {
								String bookId = zuopin.get(num).getId();	
								Intent intent =new Intent();
								intent.setClass(SpecialDetails.this, Details_novel_test.class); //activity
									intent.putExtra("details_novel", bookId);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
									startActivity(intent);
							}
						});
						linear_add_yuedy.addView(convertView);
					}
		        	// Both completion calls are made whichever pull started the request, so the
		        	// indicator stops for either.
		        	pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
	        	}else{
	        		// later pages are appended below the existing views
	        		yuedu_list.clear();
	        		final List<SpecialZuoPinModel> list = SpecialYueDuParse.getSpecialZuoPinParse(msg, yuedu_list);
	        		for (int i = 0; i < list.size(); i++) {
						View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listviewpageadpater1, null);
						TextView book_name = (TextView)convertView.findViewById(R.id.book_name);
						TextView name_pen_s = (TextView)convertView.findViewById(R.id.name_pen_s);
						TextView intro = (TextView)convertView.findViewById(R.id.intro);
						TextView id = (TextView)convertView.findViewById(R.id.id);
						ImageView picture = (ImageView)convertView.findViewById(R.id.picture);
						ImageView view = (ImageView)convertView.findViewById(R.id.xk_vip);
						LinearLayout listview_adapter = (LinearLayout)convertView.findViewById(R.id.listview_adapter);
						book_name.setText(list.get(i).getTitle());
						name_pen_s.setText(list.get(i).getPenname());
						intro.setText(list.get(i).getSummary());
						id.setText(list.get(i).getId());
						String url = list.get(i).getAvatar();
							if(url!=null){
								imageLoader.displayImage(url, picture,options);
							}
						final int num = i;
						// Listeners bind to this page's returned list, so a tap opens the right
						// book even after later pages replace `yuedu_list`'s contents.
						listview_adapter.setOnClickListener(new View.OnClickListener() {
							@Override
						public void onClick(View v) {
								String bookId = list.get(num).getId();	
								Intent intent =new Intent();
								intent.setClass(SpecialDetails.this, Details_novel_test.class); //activity
									intent.putExtra("details_novel", bookId);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
									startActivity(intent);
							}
						});
						linear_add_yuedy.addView(convertView);
						
					}
		        	pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
	        	}
	        }
	        @Deprecated
	        @Override
	        public void onFailure(Throwable t, String strMsg) {
	            super.onFailure(t, strMsg);
	            Log.d("C2", "GET_SPECIAL_BASE getrelationbook onFailure ="+ strMsg);
	            Log.d("C2", "GET_SPECIAL_BASE getrelationbook onFailure Throwable ="+ t.getMessage());
	            SpecialDetails.this.special_paging--; // 失败的页下次重新请求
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
