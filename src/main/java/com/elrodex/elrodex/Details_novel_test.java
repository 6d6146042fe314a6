/*
 * Shows one book's detail screen: a header with the book's data, a paged list of reader comments,
 * a comment box, a share button, a read/download action and an advert carousel. onCreate reads the
 * user from the "user_info" preferences and the book id from the "details_novel" extra. It then
 * starts four separate network requests, whose callbacks fill the header, the comments, the stored
 * VIP flag and the carousel. Reading either downloads the text directly or first asks the server
 * whether the user is free. The downloaded text is saved to a file, added to SQLite and the shared
 * bookshelf list, and opened in the reader. The carousel runs on a background thread and a
 * main-thread Handler, which share the page index in what.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.elrodex.App;
import com.example.elrodex.Bookstore;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.example.elrodex.TextActivity;
import com.lidroid.xutils.BitmapUtils;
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
import com.elrodex.adapter.Details_novelAdapter;
import com.elrodex.face.FaceRelativeLayout;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Advertisement;
import com.elrodex.model.Archives;
import com.elrodex.model.BookCityImageModle;
import com.elrodex.model.Novel;
import com.elrodex.model.NovelComment;
import com.elrodex.model.NovelText;
import com.elrodex.model.Standard;
import com.elrodex.model.Url_List_Model;
import com.elrodex.parse.NovelCommentParse;
import com.elrodex.sqlite.DatabaseHelper;
import com.elrodex.tool.Connector;
import com.elrodex.tool.ConstString;
import com.elrodex.tool.DataTime;
import com.elrodex.view.XListView;
import com.elrodex.view.XListView.IXListViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list's pull gestures call onRefresh and onLoadMore.
 * initView switches pull-to-refresh off and leaves pull-up loading on.
 */
public class Details_novel_test extends Activity implements IXListViewListener {
	private SharedPreferences userInfo;
	private TextView download, appreciate,fiction,book_yinwen;
	private String intros,is_writer,my_user_name,mobile;
	private String avatar;
	public  static  boolean IS_VIP = true;
	/**
	 * bookId is set from the intent's book id when HttpClient runs. xk_login_user_id is read again
	 * from preferences in every onResume, so a login made elsewhere is picked up on return.
	 */
	private String content,bookId,xk_login_user_id,uid;
	/**
	 * vip holds the book's isfree flag from the detail reply, and vipid holds the user's VIP flag
	 * stored in preferences. bid is the book id the server returns, used when posting comments.
	 * url is the cover address, and link, title and content are filled by set() for sharing.
	 */
	private String url,details,vip,bid,vipid,link,title,img_url;
	ImageLoader imageLoader;
	private ImageView picture;
	DisplayImageOptions options;
	private TextView book_name, name_pen,intro,commentnum,words;
	private BitmapUtils bitmapUtils;
	private int commentPage=1;
	private View henderview;
	private EditText et_sendmessage,review;
	private TextView send,title_lift_btn,mTitle, title_right_btn,title_right_share_btn;
	private XListView xListView;
	private String src,htmltitle;
	private Handler mHandler;
	private View include;
	/**
	 * Holds the comments shown below the header. The parser receives this same list on each load,
	 * and a locally sent comment is inserted at index 0.
	 */
	private List<NovelComment> list;
	private Details_novelAdapter details_novelAdapter;
	/**
	 * Set from is_attention in details_show: true when the server reports "0", false for any other
	 * value.
	 */
	private boolean attentions=true;
	private SQLiteDatabase db = null;
	/**
	 * Stays null until the first comment page installs an adapter, then refers to that same
	 * adapter. The send button checks for null so it can run before any comments have loaded.
	 */
	private BaseAdapter adapter;
	private Button mBtnSend;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_novel_test);
		ShareSDK.initSDK(this);
		// The helper must exist before insert() runs, which only happens after a download
		// succeeds.
		database = new DatabaseHelper(this);
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");
		mobile = userInfo.getString("mobile", "");
		is_writer=userInfo.getString("is_writer", "");
		my_user_name=userInfo.getString("user_name", "");
		avatar=userInfo.getString("avatar", "");

		// The book id from the launching intent. It is the key for the detail, comment and
		// download requests alike.
		details = getIntent().getStringExtra("details_novel");
		// commentPage is the last requested comment page. onLoadMore increments it before
		// requesting, so the first load-more asks for page 2.
		commentPage = 1;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The rounded-corner image options (radius 10) with the avatar_ placeholder for loading
		// and empty URIs. They are used for the cover here and are also handed to the comment
		// adapter.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.avatar_)
				.showImageOnLoading(R.drawable.avatar_)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		// initView must run first because initListener attaches listeners to the views it looks
		// up.
		initView();
		initListener();
		// These four requests run in parallel and their replies can arrive in any order. The
		// header, comments, VIP flag and carousel are each filled whenever their own reply lands.
		HttpClient(details);
		getAttentionData(details,1);
		// The reply stores "vip" in preferences, but vipid is only read in onResume. A new value
		// therefore reaches vipid on the next resume, not at once.
		getVIP_State(xk_login_user_id);
		getInternetImage();

	}

	/**
	 * Inflates the header that holds the cover, title, pen name, counts and summary, and adds it
	 * to the list as a header row. It also looks up the title bar, the comment editor and the send
	 * button, and creates the empty comment list.
	 */
	private void initView(){
		mHandler = new Handler();
		henderview=getLayoutInflater().inflate(R.layout.details_novel_test_henderview, null);
		xListView=(XListView) findViewById(R.id.listView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.addHeaderView(henderview);
		include=findViewById(R.id.main);
		title_lift_btn=(TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_right_btn=(TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setBackgroundResource(R.drawable.icon_more);
		// The "more" button is hidden, and only back and share are shown in the title bar.
		title_right_btn.setVisibility(View.GONE);
		title_right_share_btn = (TextView) include.findViewById(R.id.title_right_share_btn);
		title_right_share_btn.setVisibility(View.VISIBLE);
		Resources resource = getBaseContext().getResources();
		mTitle=(TextView) include.findViewById(R.id.title);
		ColorStateList title=resource.getColorStateList(R.color.text_color1);
		mTitle.setTextColor(title);
		mTitle.setText("作品详情");
		picture=(ImageView) henderview.findViewById(R.id.picture);
		download=(TextView) henderview.findViewById(R.id.download);
		appreciate=(TextView) henderview.findViewById(R.id.appreciate);
		fiction=(TextView) henderview.findViewById(R.id.fiction);
		intro=(TextView) henderview.findViewById(R.id.intro);
		book_name=(TextView) henderview.findViewById(R.id.book_name);
		name_pen=(TextView) henderview.findViewById(R.id.name_pen);
		commentnum=(TextView) henderview.findViewById(R.id.commentnum);
		words=(TextView) henderview.findViewById(R.id.words);
		book_yinwen=(TextView) henderview.findViewById(R.id.book_yinwen);
		review=(EditText) findViewById(R.id.review);
		send=(TextView) findViewById(R.id.send);
		list=new ArrayList<NovelComment>();
		mBtnSend=(Button)findViewById(R.id.btn_send);
		et_sendmessage=(EditText)findViewById(R.id.et_sendmessage);//评论编辑框


	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// When the screen is opened with the extra "comments" equal to "comments", the keyboard
		// opens at once and the window resizes above it.
		if(getIntent().getStringExtra("comments")!=null&&getIntent().getStringExtra("comments").equals("comments")){
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |  
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// "default" is used when no flag has been stored. It is not "1", so download falls through
		// to the server's free check.
		vipid=userInfo.getString("vip","default");
		xk_login_user_id = userInfo.getString("user_id", "");
		mobile = userInfo.getString("mobile", "");
	}

	private void initListener(){
		title_right_share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(false, null);				
			}
		});

		// Tapping any list row closes the soft keyboard opened for the comment editor.
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
			}
		});

		// Opens the author's page with the uid taken from the detail reply. Before that reply
		// arrives, uid is still null.
		picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Attention.class);
				intent.putExtra("user_name", name_pen.getText().toString());
				intent.putExtra("id", uid);
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("type", "edtails");
				startActivity(intent);


			}
		});
		title_lift_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the preferences again instead of using the field, so the login check
				// reflects the state at click time.
				SharedPreferences sp = getSharedPreferences("user_info",Context.MODE_PRIVATE);
				String user_id = sp.getString("user_id", "");
				// Checks run in this order: not logged in opens Login; a free book (vip "1" from
				// getIsfree) or a stored user VIP flag "1" downloads directly; otherwise the
				// server decides through isFreeUser. Until HttpClient's reply sets vip, a
				// logged-in user who is not VIP reaches isFreeUser.
				if (user_id.equals("")) {
					Toast.makeText(getApplicationContext(),"未登录，请先登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(Details_novel_test.this,Login.class);
					startActivity(intent);
				}else if(vip!=null&&vip.equals("1")){
					HttpClient_download_free(details);

				}else if(vipid!=null&&vipid.equals("1")){
					HttpClient_download_free(details);
				}else{
					System.out.println("jinruzheli");
					isFreeUser();
				}
			}
		});
		// Sending rejects empty text, sends a logged-out user to Login, and otherwise shows the
		// comment at once before posting it to the server.
		mBtnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataTime dataTime=new DataTime();
				String  lift_edtString=et_sendmessage.getText().toString();
				if (lift_edtString.equals("")) {
					Toast.makeText(getApplicationContext(),"发布内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					SharedPreferences sp = getSharedPreferences("user_info",Context.MODE_PRIVATE);
					String user_id = sp.getString("user_id", "");
					if(user_id.equals("")){
						Toast.makeText(getApplicationContext(),"未登录，请先登录", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(Details_novel_test.this,Login.class);
						startActivity(intent);				}
					else{
						// Clears the editor, hides the keyboard, and closes the emoji panel held
						// in FaceRelativeLayout's static view if it is open.
						et_sendmessage.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
						if (FaceRelativeLayout.view.getVisibility()==View.VISIBLE) {
							FaceRelativeLayout.view.setVisibility(View.GONE);
						}
						// Builds the local copy of the comment with an empty id, the current
						// timestamp and the user's own name, avatar, VIP and writer flags. It gets
						// an empty url list, not null. The copy stays at the top of the list
						// whatever the server answers.
						NovelComment  novel1=new NovelComment();
						novel1.setId("");
						novel1.setBid(bid);
						novel1.setUser_id(xk_login_user_id);
						novel1.setCommentent(lift_edtString);
						novel1.setCdate(dataTime.getTimeStamp());
						novel1.setFrist_message("");
						novel1.setFrist_user_name("");
						novel1.setFrist_userid("");
						novel1.setVip(vipid);
						novel1.setIs_writer(is_writer);
						novel1.setUser_name(my_user_name);
						novel1.setAvatar(avatar);
						novel1.setUnable("");	
						List<Url_List_Model> list_Model = new ArrayList<Url_List_Model>();
						novel1.setUrl_list(list_Model);
						list.add(0,novel1);
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
						// The post uses bid from the detail reply, so comments sent before that
						// reply go out with a null book id.
						getReview(bid, lift_edtString);
					}

				}
			}
		});


	}
	/**
	 * Asks the FREE_AREA endpoint, keyed by the stored mobile number, whether this user reads for
	 * free. A progress dialog stays up while the request runs.
	 */
	private void isFreeUser() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在验证是否免费");
		progressDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		client.get(Connector.FREE_AREA, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressWarnings("unused")
			@Override
			public void onSuccess(String params) {
				super.onSuccess(params);
				System.out.println("params-details-->" + params.toString());
				try {
					JSONObject jsonObject2 = new JSONObject(params);
					// "city" is expected as a JSON string holding an integer. For example, "1"
					// leads to the free download and "0" to the VIP dialog. A missing key goes to
					// the JSONException catch.
					int freeCityResult = Integer.parseInt((String)jsonObject2.get("city"));
					System.out.println("free_city__"+freeCityResult);
					Log.e("freeCityResult","" + freeCityResult);
					if(1 == freeCityResult){
						progressDialog.hide();
						Toast.makeText(Details_novel_test.this.getApplicationContext(), "您是免费用户", 1).show();
						HttpClient_download_free(details);
					}else {
						progressDialog.hide();
						Toast.makeText(Details_novel_test.this.getApplicationContext(), "您不是免费用户", 2).show();
						// The VIP prompt appears 2000 ms after the "not free" toast.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								showVipDialog();				    	
							}
						}, 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					Log.d("C90", "NullPointerException = " + e);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0);
				System.out.println("error__"+arg1);
				// On a network failure the dialog is hidden and a failure toast is shown. No
				// download starts.
				progressDialog.hide();
				Toast.makeText(Details_novel_test.this.getApplicationContext(), "请求失败", 2).show();
			}
		});
	}
	//非免费用户弹出开通VIP的提示
	private void showVipDialog() {
		// The dialog is untitled and closes on an outside tap. "Not VIP" only closes it. "Become
		// VIP" opens BeComeVIP with the user id, then closes it.
		final Dialog dialog = new Dialog(this, R.style.AlertDialgWriteBg);
		final View view = LayoutInflater.from(this).inflate(R.layout.not_vip_dialog, null);
		TextView tv_no_vip = (TextView) view.findViewById(R.id.tv_not_vip);
		TextView tv_be_vip = (TextView) view.findViewById(R.id.tv_be_vip);
		tv_no_vip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_be_vip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Details_novel_test.this,BeComeVIP.class);
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features requested after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Loads one page of comments. Page 1 builds a new adapter and installs it. Later pages only
	 * notify the existing adapter, or install one when page 1 has not arrived. A failure leaves
	 * the list unchanged and takes the page number back.
	 */
	private void getAttentionData(String bookid,final int page){


		// The POST body carries the user id, the book id and the page number as a decimal string
		// in "paging", for example "2".
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("xk_login_user_id", xk_login_user_id);
		params.addBodyParameter("bookid", bookid);
		params. addBodyParameter("paging", page+"");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Connector.BOOKCOMMENT , params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Log.d("tag","评论返回 -》"+responseInfo.result.toString());
					List<NovelComment> novelComment=NovelCommentParse.getNovelCommentParse(responseInfo.result,list);
					if (!novelComment.equals("")) {
						if (page==1 || adapter==null) {
							details_novelAdapter=new Details_novelAdapter(Details_novel_test.this, novelComment,xk_login_user_id,options, imageLoader);
							xListView.setAdapter(details_novelAdapter); 
							adapter = details_novelAdapter;

						}else {
							adapter.notifyDataSetChanged();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				commentPage--; // 失败的页下次重新请求
			}
			@Override
			public void onStopped() {
				super.onStopped();
			}



		});
	}


	/**
	 * Fetches the book's details from FICTION and passes them to details_show. The book id is kept
	 * in bookId for the later SQLite insert and bookshelf entry.
	 */
	private void HttpClient(String bookid) {
		bookId  =bookid;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("bookid", bookid);
		client.post(Connector.FICTION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				System.out.println("params-details-->" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					Novel novel=Jsonanalysis.getNovel(jsonObject);
					// Only an error code of "0" updates the header. Any other code leaves the
					// screen as it is, with no message.
					if(novel.getError().equals("0")){
						if (!novel.equals("")) {
							details_show(novel);
						}else{
							Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					Log.d("C90", "NullPointerException = " + e);
				}
			}
		});
	}
	/**
	 * Copies the detail reply into the header and keeps vip, bid, uid and attentions for later
	 * clicks. The team type maps "normal" to 短篇, "seconds" to 评论 and any other value to 散文.
	 */
	private void details_show(Novel novel) {
		book_name.setText(novel.getTitle());
		name_pen.setText(novel.getPenname());
		book_yinwen.setText(novel.getExtraname());
		// A null or empty extra name hides the subtitle line, so no blank row remains.
		if (novel.getExtraname()==null||novel.getExtraname().equals("")) {
			book_yinwen.setVisibility(View.GONE);
		}
		commentnum.setText("评论："+novel.getCommentcount());
		url = novel.getAvatar();
		// The cover address is kept in url so that set() can copy it when building the share data.
		imageLoader.displayImage(url, picture, options);
		vip=novel.getIsfree();
		if (vip.equals("1")) {
			download.setText("阅读");
		}else {
			download.setText("阅读");

		}
		words.setText("字数："+novel.getWordnum());
		bid=novel.getId();
		String teamType=novel.getTeam_type();
		uid=novel.getUid();
		if (novel.getIs_attention().equals("0")) {
			attentions=true;
		}else{
			attentions=false;
		}
		if (teamType.equals("normal")) {
			fiction.setText("短篇");
		}else if(teamType.equals("seconds")) {
			fiction.setText("评论");
		}else{
			fiction.setText("散文");
		}
		intro.setText(novel.getSummary());

	}
	private DatabaseHelper database;

	/**
	 * Posts the book id to DOWNLOAD on the shared App.client. On success it saves the text,
	 * records the book and opens the reader, exactly as HttpClient_download_free does.
	 */
	private void HttpClient_download(String bookid) {
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("bookid", bookid);
		App.client.post(Connector.DOWNLOAD, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d("C4","小说下载 返回值 ："+content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					NovelText text = Jsonanalysis.getNovelText(jsonObject);
					final String detial = text.getDetail();
					final String name = text.getTitle()+".xk";
					// The text is saved as "<title>.xk" in the app's book folder. writeFileData
					// refuses titles that would resolve outside that folder.
					writeFileData(name, detial);
					if(!name.equals("")){
						insert(bookId,details,text.getTitle(),text.getIntroductionauthor(),text.getExtraname(),
								text.getIntroduction(),text.getAvatar(),text.getPenname());
						Boolean tag = false;
						// Scans the shared static bookshelf list by id, so a book already on the
						// shelf is not added twice.
						for(Archives archives:Bookstore.novelList){
							if(archives.getId().equals(bookId)){
								tag = true;
							}
						}
						if(tag == false){//未添加过
							// The activity registered under "1" in MainActivity's manager is cast
							// to Bookstore. The new book is put at index 0, so it appears first
							// once initList runs again.
							Bookstore bookstore = (Bookstore) MainActivity.manager.getActivity("1");
							bookstore.initList(Bookstore.novelList);
							Archives book = new Archives();
							book.setId(bookId);
							book.setTitle(text.getTitle());
							book.setPenname(text.getPenname());
							book.setAvatar(text.getAvatar());
							book.setIntroductionAuthor(text.getIntroductionauthor());
							book.setIntroduction(text.getIntroduction());
							book.setExtraname(text.getExtraname());
							Bookstore.novelList.add(0,book);
							bookstore.initList(Bookstore.novelList);
						}	
						TextView name_pen  =(TextView) findViewById(R.id.name_pen);
						String penName = name_pen.getText().toString();
						Intent intent = new Intent(getApplicationContext(),TextActivity.class);
						intent.putExtra("title", text.getTitle());
						intent.putExtra("extraname",text.getExtraname());
						intent.putExtra("introduction", text.getIntroduction());
						intent.putExtra("introductionauthor", text.getIntroductionauthor());
						intent.putExtra("name", penName);
						intent.putExtra("text", text.getTitle());
						// "id" passes the intent's book id. "name" passes the pen name currently
						// shown in the header.
						intent.putExtra("id", details);
						startActivity(intent);
						// Finishing means Back from the reader skips this detail screen.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("C4","小说下载-JSONException-->> "+e);
				}
			}
		});
	}

	/**
	 * Same flow as HttpClient_download, but posts to DOWNLOAD_free. Each download path in this
	 * screen calls it: a free book, a stored VIP flag of "1", or a "city" of 1 from isFreeUser.
	 */
	private void HttpClient_download_free(String bookid) {
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("bookid", bookid);
		App.client.post(Connector.DOWNLOAD_free, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d("C4","小说下载 返回值 ："+content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					NovelText text = Jsonanalysis.getNovelText(jsonObject);
					final String detial = text.getDetail();
					final String name = text.getTitle()+".xk";
					writeFileData(name, detial);
					if(!name.equals("")){
						insert(bookId,details,text.getTitle(),text.getIntroductionauthor(),text.getExtraname(),
								text.getIntroduction(),text.getAvatar(),text.getPenname());
						Boolean tag = false;
						for(Archives archives:Bookstore.novelList){//判断书架中是否已有当前小说
							if(archives.getId().equals(bookId)){
								tag = true;
							}
						}
						if(tag == false){//未添加过
							Bookstore bookstore = (Bookstore) MainActivity.manager.getActivity("1");
							bookstore.initList(Bookstore.novelList);
							Archives book = new Archives();
							book.setId(bookId);
							book.setTitle(text.getTitle());
							book.setPenname(text.getPenname());
							book.setAvatar(text.getAvatar());
							book.setIntroductionAuthor(text.getIntroductionauthor());
							book.setIntroduction(text.getIntroduction());
							book.setExtraname(text.getExtraname());
							Bookstore.novelList.add(0,book);
							bookstore.initList(Bookstore.novelList);
						}	
						TextView name_pen  =(TextView) findViewById(R.id.name_pen);
						String penName = name_pen.getText().toString();
						Intent intent = new Intent(getApplicationContext(),TextActivity.class);
						intent.putExtra("title", text.getTitle());
						intent.putExtra("extraname",text.getExtraname());
						intent.putExtra("introduction", text.getIntroduction());
						intent.putExtra("introductionauthor", text.getIntroductionauthor());
						intent.putExtra("name", penName);
						intent.putExtra("text", text.getTitle());
						intent.putExtra("id", details);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("C4","小说下载-JSONException-->> "+e);
				}
			}
		});
	}

	/**
	 * Writes message to a file named fileName in ConstString.FilePath, creating the folder if
	 * needed. Any exception is printed and the write is dropped.
	 */
	public void writeFileData(String fileName, String message) {
		try {
			File path = new File(ConstString.FilePath);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(path, fileName);
			// Compares canonical paths to keep the file inside the folder. With folder /a/b, the
			// name "../x.xk" resolves to /a/x.xk, which does not start with "/a/b/", so the write
			// is logged and skipped.
			String basePath = path.getCanonicalPath();
			// The trailing separator stops a sibling folder such as /a/bc from passing the prefix
			// test for /a/b.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				Log.d("C4", "invalid file name: " + fileName);
				return;
			}
			FileOutputStream fout = new FileOutputStream(file);
			// getBytes() uses the platform default charset.
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Adds a row to the "novel" table only when no row with this bookid exists. Downloading the
	 * same book again keeps the first row unchanged.
	 */
	public void insert(String bookid, String id, String title, String introductionAuthor,
			String extraName, String introduction, String avatar, String pername) {
		db = database.getWritableDatabase();        
		String sql = "select title from novel where bookid = ?";
		Cursor c = db.rawQuery(sql, new String[]{bookid.toString()});        
		if(!c.moveToFirst()){
			ContentValues cv = new ContentValues();
			cv.put("bookid", bookid);
			cv.put("id",id);
			cv.put("title", title);
			cv.put("introductionAuthor",introductionAuthor);
			cv.put("extraName",extraName);
			cv.put("introduction", introduction);
			cv.put("avatar", avatar);
			cv.put("pername", pername);
			db.insert("novel", null, cv); 
		}
	}
	/**
	 * The user id is read from preferences at send time. A "1" result broadcasts
	 * "com.elrodex.elrodex.Details_novel" so listeners can reload. Network failures are silent.
	 */
	private void getReview(String bid ,String comcontent) {
		SharedPreferences sp = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		final  String user_id = sp.getString("user_id", "");
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("comcontent", comcontent);
		params.addBodyParameter("bid", bid);
		params.addBodyParameter("xk_login_user_id", user_id);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Connector.SEND_MESSAGE , params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Standard standard=Jsonanalysis.getStandard(jsonObject);
					// Only a standard value of "1" counts as published. Any other value shows the
					// failure toast, but the locally added comment stays in the list.
					if(standard.getStandrad().equals("1")){
						Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();	
						Intent intent =new Intent();   
						intent.setAction("com.elrodex.elrodex.Details_novel");   
						sendBroadcast(intent); 
					}else {
						Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

		});

	}

	/**
	 * This reloads page 1 after 2000 ms. It does not reset commentPage, so load-more continues from
	 * the last page number.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getAttentionData(details,1);

				onLoad();
			}
		},2000);

	}

	/**
	 * After 2000 ms, moves to the next page and requests it. onLoad runs right after the request
	 * starts, not when the reply arrives, so the footer stops before the new rows appear.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page number advances before the request; a failed request takes it back.
				commentPage++;
				getAttentionData(details,commentPage);
				onLoad();
			}
		},2000);

	}
	/**
	 * Ends both the refresh and load-more indicators and sets the refresh time label to an empty
	 * string.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}
	// ShareSDK
	private void set(){
		title = "醒客";
		link = "http://www.novel-share.example/download/";
		content = name_pen.getText().toString()+"的"+"\n《"+book_name.getText().toString()+"》："+"\n"+intro.getText().toString()+"【分享自醒客】\n"+"http://www.novel-share.example/download/";
		// Share text over 140 characters is rebuilt with the intro cut to at most its first 53
		// characters plus "...".
		if(content.length()>140){
			intros = intro.getText().toString();
			// For example, a 200-character intro becomes its first 53 characters plus "...", 56 in
			// all. A 30-character intro is kept whole, with "..." added. The rebuilt text is not
			// checked against 140 again.
			intros = intros.substring(0,Math.min(53,intros.length()))+"...";
			content=name_pen.getText().toString()+"的"+"\n《"+book_name.getText().toString()+"》："+"\n"+intros+"【分享自醒客】\n"+"http://www.novel-share.example/download/";
		}
		img_url = url;

	}
	/**
	 * set() runs first so the share fields match the current header. A null platform means none is
	 * fixed, and silent is passed straight to OnekeyShare.
	 */
	private void showShare(boolean silent, String platform) {
		set();
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(link);
		oks.setText(content);
		String url_shareImage = "http://www.novel-share.example/static/shidian/logoz.jpg";
		oks.setImageUrl(url_shareImage);
		oks.setUrl(link);
		oks.setSite("醒客");
		oks.setSiteUrl(link);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}


	/**
	 * Posts the user id as both "userid" and "xk_login_user_id" to PERSONAGE and stores the
	 * returned "vip" string in the preferences. A reply without "vip" goes to the JSONException
	 * catch and nothing is stored. A failure is only logged.
	 */
	private void getVIP_State(final String userid) {
		com.lidroid.xutils.http.RequestParams rp = new com.lidroid.xutils.http.RequestParams();
		rp.addBodyParameter("userid", userid);
		rp.addBodyParameter("xk_login_user_id", userid);
		HttpUtils httpu = new HttpUtils();
		httpu.send(HttpRequest.HttpMethod.POST, Connector.PERSONAGE, rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("C3", "PERSONAGE onFailure：" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d("C3", "PERSONAGE onSuccess：" + arg0.result + "\n userid = " + userid);
				try {
					JSONObject object = new JSONObject(arg0.result);
					String Myvip = object.getString("vip");
					userInfo.edit().putString("vip", Myvip).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStopped() {
				super.onStopped();
			}
		});
	}
	// 广告
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Cleared while a finger is down or moving on the pager, so the auto-advance pauses during a
	 * manual swipe.
	 */
	private boolean isContinue = true;
	/**
	 * Builds up to three banner pages from the first three adverts. Each one is added only if its
	 * index exists, so a list of two gives two pages and two dots. The banner is one sixth of the
	 * screen width tall, for example 180 px on a 1080 px screen.
	 */
	private void initViewPager(List<Advertisement> imgList){
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		banner_relative = (RelativeLayout)findViewById(R.id.banner_relative);
		//获取屏幕参数
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		//获得屏幕宽度(像素)
		int width = metric.widthPixels;     
		//广告栏高度为屏幕宽度的1/6
		int height = width/6;
		banner_relative.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		final List<View> advPics = new ArrayList<View>();

		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		try {
			final ImageView img1 = new ImageView(this);
			img1.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片充满控件
			img1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));//设置图片的长宽
			bitmapUtils.display(img1, imgList.get(0).getHdp_image());
			advPics.add(img1);
		} catch (IndexOutOfBoundsException e) {

		}
		try {
			final ImageView img2 = new ImageView(this);
			img2.setScaleType(ImageView.ScaleType.FIT_XY);
			img2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			bitmapUtils.display(img2, imgList.get(1).getHdp_image());
			advPics.add(img2);
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			final ImageView img3 = new ImageView(this);
			img3.setScaleType(ImageView.ScaleType.FIT_XY);
			img3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			bitmapUtils.display(img3, imgList.get(2).getHdp_image());
			advPics.add(img3);
		} catch (IndexOutOfBoundsException e) {

		}
		// The first dot starts red to match page 0. All the other dots use select_no.
		imageViews = new ImageView[advPics.size()];
		group.removeAllViews();
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(20, 20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.round_red);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.select_no);
			}
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new AdvAdapter(advPics,imgList));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returns false so the pager still receives the touch and can scroll.
		advPager.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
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
		// 轮播图
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				// The thread runs until the screen is destroyed. While not paused, it posts the
				// current index to the main thread, then advances and sleeps 3000 ms inside whatOption.
				while (!isDestroyed()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}
	/**
	 * Serves the prebuilt banner views as pages. Each page's own view is its key, so
	 * isViewFromObject compares by identity. A tap on page n opens WebViewActivity with the
	 * hdp_href of advert n, and a missing advert is only logged.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;
		private List<Advertisement> myimgList;

		public AdvAdapter(List<View> views,List<Advertisement> myimgList1) {
			this.views = views;
			this.myimgList = myimgList1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {

			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Details_novel_test.this,WebViewActivity.class);
						intent.putExtra("url", myimgList.get(position).getHdp_href());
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
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {


		}
	}

	private RelativeLayout banner_relative;
	/**
	 * Keeps what in step with manual swipes so the timer continues from the page shown. It also
	 * moves the red dot to the selected page.
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {


		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {


		}

		@Override
		public void onPageSelected(int position) {

			// 在滑动ViewPager的时候，将当前图的索引赋值给AtomicInterger what
			what.getAndSet(position);    
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.round_red);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.select_no);
				}
			}
		}
	}

	/**
	 * 当前广告页的索引，轮播线程和主线程共用
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * 在主线程中切换广告页
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	/**
	 * 索引加1，超出范围时回到第一张，然后等待3秒
	 */
	private void whatOption(){
		// With three pages, what goes 0→1→2, then reaches 3, which is past the last index 2, and
		// is reset to 0. With no pages, what is reset to 0 on every pass.
		what.incrementAndGet(); //先加1再返回
		if (what.get() > imageViews.length-1) {
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}
	private List<BookCityImageModle> imgList;
	/**
	 * Fetches the advert list from TOPIC_AD with a GET and builds the carousel from it. On failure
	 * the error is only logged, no carousel is built and no rotation thread starts.
	 */
	private void getInternetImage(){
		imgList = new ArrayList<BookCityImageModle>();
		HttpUtils httpu = new HttpUtils();
		httpu.send(HttpRequest.HttpMethod.GET, Connector.TOPIC_AD , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("C3", "TOPIC_AD 图片地址 HttpException :"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("C3", "TOPIC_AD 图片地址 "+responseInfo.result);
				imgList.clear();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					List<Advertisement> imgList =Jsonanalysis.getaAdvertisements(jsonObject);
					initViewPager(imgList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
