/*
 * Shows one book's details and comments, using the book id passed in the "details_novel" intent
 * extra. It also lets the user download the book, follow or unfollow its author, and post
 * comments. onCreate reads the login profile from the "user_info" preferences. It then calls
 * HttpClient, which creates the shared App.client and fills the header through show(). show() also
 * caches vip, bid, uid and attentions, which the click handlers read later. Comments arrive page
 * by page through getAttentionData, driven by commentPage and the pull-to-refresh callbacks. A
 * download writes the text to a file, records the book in SQLite and in Bookstore.novelList, and
 * opens TextActivity.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.Bookstore;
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
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Archives;
import com.elrodex.model.MyAttentionModel;
import com.elrodex.model.Novel;
import com.elrodex.model.NovelComment;
import com.elrodex.model.NovelText;
import com.elrodex.model.Standard;
import com.elrodex.model.Url_List_Model;
import com.elrodex.sqlite.DatabaseHelper;
import com.elrodex.tool.Connector;
import com.elrodex.tool.ConstString;
import com.elrodex.tool.DataTime;
import com.elrodex.tool.Utility;
import com.elrodex.view.MyDialog;
import com.elrodex.view.PullToRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header pull reloads the details and the first comment page. The footer pull loads the next
 * comment page.
 */
public class Details_novel extends Activity  implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Built at field initialisation with this activity as its context. insert() opens it for
	 * writing on each download.
	 */
	private DatabaseHelper database = new DatabaseHelper(this);
	private TextView title;
	private ImageView picture, download, attention;
	private TextView book_name, name_pen, words, serialize, intro, fiction,jurisdiction,commentnum,appreciate;
	private ListView comment; 
	private BitmapUtils bitmapUtils;
	private ScrollView sv_s;
	private TextView title_lift_btn;
	private ImageView send;
	private Details_novelAdapter details_novelAdapter;

	private PullToRefreshView pullToRefreshView_details;

	private String details;
	/**
	 * Holds the writable database obtained in insert(). It stays null until the first download
	 * succeeds.
	 */
	SQLiteDatabase db = null;
	List<MyAttentionModel> attenton_list = null;
	private String xk_login_user_id;
	/**
	 * true means the author is not followed yet, so a click sends a follow request. false opens
	 * the unfollow confirmation dialog instead. show(), Add_Attention and Delete_Attention keep it
	 * in step with the button image.
	 */
	private boolean attentions = true;
	/**
	 * Author id taken from the details response and sent as "id" in follow requests. It is null
	 * until show() has run.
	 */
	private String uid = null;
	/**
	 * Book id as returned by the details response, used when posting a comment. It is null before
	 * show() runs.
	 */
	private String bid = null;
	private String is_writer;
	private String my_user_name;
	private String avatar;
	private boolean balg = true;
	/**
	 * Last comment page requested, starting at 1. The footer refresh increments it before each
	 * request (or asks page 1 while none is shown), and a failed request takes it back.
	 */
	private int commentPage = 1;
	/**
	 * Free flag from the details response, where "1" lets anyone download. It holds "0" until the
	 * details load.
	 */
	private String vip = "0";
	/**
	 * The user's own VIP flag from preferences. It reads "default" when the key was never stored,
	 * which fails the "1" check.
	 */
	private String vipid; 
	private EditText review; 
	private String user_name = null;
	/**
	 * Id of the book last requested by HttpClient. The download callback uses it for the database
	 * row and for the duplicate check in Bookstore.novelList.
	 */
	private String bookId;



	ImageLoader imageLoader;
	DisplayImageOptions options;
	private String url = null;

	private List<String> list;




	/**
	 * The order matters here. The image loader and options must exist before any comment adapter
	 * is built, and initView must run before any view is touched. The preferences must be read
	 * before the first requests, because every request sends xk_login_user_id.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_novel);	




		imageLoader = ImageLoader.getInstance();
		// Initialised with the default configuration so the comment adapters can use the shared
		// ImageLoader instance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));



		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.avatar_)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.avatar_) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build(); // 创建配置过


		initView();	

		comment.setDividerHeight(15);

		// Missing keys fall back to "", so "not logged in" is tested below as xk_login_user_id
		// equal to "".
		SharedPreferences sf = getSharedPreferences("user_info",MODE_PRIVATE);
		xk_login_user_id = sf.getString("user_id", "");
		vipid = sf.getString("vip", "default");
		is_writer = sf.getString("is_writer", "");
		my_user_name = sf.getString("user_name", "");
		avatar = sf.getString("avatar", "");


		bitmapUtils = new BitmapUtils(getApplicationContext());


		Intent intent = getIntent();
		// This extra is the book id used for every request on this screen. It is also stored as
		// the "id" column and passed on to TextActivity.
		details = intent.getStringExtra("details_novel");

		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		sv_s.smoothScrollTo(0,0);

		title.setText("作品详情");

		// Must run before any other use of App.client, because HttpClient is where that client is
		// created. The download and follow requests reuse it.
		HttpClient(details);

		// Fetches the first comment page, matching the initial commentPage of 1.
		getAttentionData(details, 1);

		pullToRefreshView_details.setOnHeaderRefreshListener(this);
		pullToRefreshView_details.setOnFooterRefreshListener(this);



		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Download is allowed when either flag is "1". Example: a book with vip "0" still
				// downloads for a user whose stored vip is "1". With vip "0" and vipid "default"
				// only the toast appears.
				if (vip.equals("1")) {
					HttpClient_download(details);
				} else {
					if (vipid.equals("1")) {
						HttpClient_download(details);
					} else {
						Toast.makeText(getApplicationContext(), "VIP会员阅读书籍，请注册会员", Toast.LENGTH_SHORT).show();
					}
				} 
			}
		});


		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button adds a follow directly but asks for confirmation before removing
				// one.
				if (attentions) {
					Add_Attention(uid,attention);
				} else {
					AttintionWindow(v,uid,attention);
				}

			}		
		});


		title_lift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				title_lift_btn.setVisibility(View.GONE);
				finish();

			}
		});


		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lift_edtString = review.getText().toString();
				// Posting needs non-empty text and a stored user id. Otherwise a toast is shown
				// and no request is made.
				if (!lift_edtString.equals("")) {
					if (!xk_login_user_id.equals("")) {
						getReview(bid,lift_edtString);
					} else {
						Toast.makeText(getApplicationContext(), "未登录", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "发布内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void initView() {
		picture = (ImageView) findViewById(R.id.picture);
		download = (ImageView) findViewById(R.id.download);
		attention = (ImageView) findViewById(R.id.attention);
		appreciate = (TextView) findViewById(R.id.appreciate);

		fiction = (TextView) findViewById(R.id.fiction);
		book_name = (TextView) findViewById(R.id.book_name);
		name_pen = (TextView) findViewById(R.id.name_pen);
		serialize = (TextView) findViewById(R.id.serialize);
		jurisdiction = (TextView) findViewById(R.id.jurisdiction);
		words = (TextView) findViewById(R.id.words);
		intro = (TextView) findViewById(R.id.intro);
		title = (TextView) findViewById(R.id.title);
		commentnum = (TextView) findViewById(R.id.commentnum);
		comment = (ListView) findViewById(R.id.comment);
		sv_s = (ScrollView) findViewById(R.id.sv_s);
		title_lift_btn = (TextView) findViewById(R.id.title_lift_btn);
		review = (EditText) findViewById(R.id.review);
		send = (ImageView) findViewById(R.id.send);
		pullToRefreshView_details = (PullToRefreshView) findViewById(R.id.pullToRefreshView_details);
	}

	/**
	 * Replaces App.client with a fresh client that has a 20-second timeout. It then posts the user
	 * id and book id to Connector.FICTION. The header is filled only when the parsed Novel reports
	 * error "0".
	 */
	private void HttpClient (String bookid) {

		// Remembered here so the download callback can later tell which book was requested.
		bookId = bookid;

		App.client = new AsyncHttpClient();	
		App.client.setTimeout(20000);

		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("bookid", bookid);
		App.client.post(Connector.FICTION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Novel novel = Jsonanalysis.getNovel(jsonObject);
				if (novel.getError().equals("0")) {
					if (!novel.equals("")) {
						show(novel);
					} else {
						Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Reuses the client created by HttpClient. On success it saves the returned text as
	 * "<title>.txt" and records the book locally. It then starts TextActivity for it.
	 */
	private void HttpClient_download (String bookid) {

		App.client.setTimeout(20000);

		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("bookid", bookid);
		App.client.post(Connector.DOWNLOAD, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				NovelText novelText = Jsonanalysis.getNovelText(jsonObject);
				String detial = novelText.getDetail();
				String name = novelText.getTitle()+".txt";

				// writeFileData catches its own exceptions, so the steps below still run even if
				// the file could not be written.
				writeFileData(name, detial);
				if (!name.equals("")) {
					insert(bookId,details,novelText.getTitle(),novelText.getIntroductionauthor(),novelText.getExtraname(),
							novelText.getIntroduction(), novelText.getAvatar(), novelText.getPenname());

					/* 是否重复标志 */
					Boolean tag = false;
					// Marks the book as present when any existing entry has the same id. The check
					// keeps the shelf free of duplicates when the same book is downloaded again.
					for (Archives archives : Bookstore.novelList) {
						if (archives.getId().equals(bookId)) {
							tag = true;
						}
					}
					if (!tag) {
						// Looks up the bookstore screen by the key "1" so its list can be
						// refreshed around the insertion at the front.
						Bookstore bookstore = (Bookstore) MainActivity.manager.getActivity("1");
						bookstore.initList(Bookstore.novelList);

						Archives archives = new Archives();
						archives.setId(bookId);
						archives.setTitle(novelText.getTitle());
						archives.setPenname(novelText.getPenname());
						archives.setAvatar(novelText.getAvatar());
						archives.setIntroductionAuthor(novelText.getIntroductionauthor());
						archives.setIntroduction(novelText.getIntroduction());
						archives.setExtraname(novelText.getExtraname());

						// Placed at index 0 so the newest download appears first in
						// Bookstore.novelList.
						Bookstore.novelList.add(0, archives);
						bookstore.initList(Bookstore.novelList);
					}

					// The pen name is read from the screen, where show() placed it, rather than
					// from the download response.
					String penName = ((TextView)findViewById(R.id.name_pen)).getText().toString();

					Intent intent = new Intent(getApplicationContext(), TextActivity.class);
					intent.putExtra("title", novelText.getTitle());
					intent.putExtra("extraname", novelText.getExtraname());
					intent.putExtra("introduction", novelText.getIntroduction());
					intent.putExtra("introductionauthor", novelText.getIntroductionauthor());
					intent.putExtra("name", penName);
					intent.putExtra("text", novelText.getTitle());
					intent.putExtra("id", details);
					startActivity(intent);
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Inserts a row into the "novel" table only when no row with this bookid exists yet. A
	 * repeated download therefore keeps the first stored values.
	 */
	public void insert(String bookId,String id,String title,String introductionAuthor,String extraName,String introduction,String avatar,String penname) {
		db = database.getWritableDatabase();
		String sql = "select title from novel where bookid = ?"; 
		Cursor c = db.rawQuery(sql, new String[] {bookId.toString()});  
		if (!c.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("bookid", bookId);
			cv.put("id", id);
			cv.put("title",title);
			cv.put("introductionAuthor", introductionAuthor);
			cv.put("extraName",extraName);
			cv.put("introduction",introduction);
			cv.put("avatar", avatar);
			cv.put("pername", penname);

			db.insert("novel", null, cv);
		}
	}



	@SuppressWarnings("deprecation")
	private void show(Novel novel) {
		user_name = novel.getPenname();
		book_name.setText(novel.getTitle());
		name_pen.setText(novel.getPenname());
		commentnum.setText("评论："+novel.getCommentcount());
		url = novel.getAvatar();
		// The cover is loaded only when the response carries an avatar URL.
		if (url!=null) {
			bitmapUtils.display(picture,url);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}


		vip = novel.getIsfree();
		if (vip.equals("1")) {			
			download.setImageResource(R.drawable.free_btn_click);
		} else {
			download.setImageResource(R.drawable.vipdownload_btn_click);
		}

		words.setText("字数："+ novel.getWordnum());
		bid = novel.getId();
		String teamType = novel.getTeam_type();
		uid = novel.getUid();
		// is_attention "0" means not followed, which shows the follow image. Any other value is
		// treated as followed.
		if (novel.getIs_attention().equals("0")) {
			attentions = true;
			attention.setImageResource(R.drawable.attention_btn_click);
		} else {
			attentions = false;
			attention.setImageResource(R.drawable.new_fans_btn);
		}

		// Only the exact team type "normal" selects the first label. Every other value, including
		// an empty string, selects the second.
		if (teamType.equals("normal")) {
			fiction.setText("金短篇");
		} else {
			fiction.setText("多声道");
		}

		intro.setText(novel.getSummary());
	}

	/** 写文件 **/
	public void writeFileData(String fileName, String message) {

		// Creates the target directory on first use, then writes the whole message into one file,
		// replacing any earlier file of that name.
		try {
			File file_sdcar=new File(ConstString.FilePath);
			if(!file_sdcar.exists()){
				file_sdcar.mkdirs();
			}

			File file = new File(file_sdcar,fileName);
			// The name comes from the server, so the canonical path must stay inside the
			// directory. Example: "../x.txt" resolves outside it and is rejected with an
			// IOException.
			String basePath = file_sdcar.getCanonicalPath();
			// The trailing separator stops a sibling such as "<dir>2/a.txt" from passing the
			// prefix test against "<dir>".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + fileName);
			}

			FileOutputStream fout = new FileOutputStream(file);
			// Encodes the text with the platform default charset.
			byte [] bytes = message.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts a comment for book bid. When the server answers standard "1", the method builds a
	 * local NovelComment from the cached profile fields and appends it to the list without
	 * reloading from the server. A network failure does nothing, so the text stays in the box.
	 */
	private void getReview(final String bid,final String comcontent){
		final DataTime dataTime = new DataTime(); 

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams(); 
		params.addBodyParameter("comcontent", comcontent); 
		params.addBodyParameter("bid", bid);
		params.addBodyParameter("xk_login_user_id", xk_login_user_id); 
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Connector.SEND_MESSAGE,params,  
				new RequestCallBack<String>() {  

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result.result);

					Standard standard = Jsonanalysis.getStandard(jsonObject);
					if (standard.getStandrad().equals("1")) {
						review.setText("");


						NovelComment novel = new NovelComment();
						// The id, reply fields and unable field are empty because the comment
						// exists only locally until the list is reloaded.
						novel.setId("");
						novel.setBid(bid);//小说id
						novel.setUser_id(xk_login_user_id);//用户id
						novel.setCommentent(comcontent);//评论内容
						novel.setCdate(dataTime.getTimeStamp());
						novel.setFrist_message("");//回复内容
						novel.setFrist_user_name("");
						novel.setFrist_userid("");//回复评论的id
						novel.setVip(vipid);
						novel.setIs_writer(is_writer);
						novel.setUser_name(my_user_name);//用户
						novel.setAvatar(avatar);//头像
						novel.setUnable("");
						novel.setUrl_list(new ArrayList<Url_List_Model>());

						List<NovelComment> novels = new ArrayList<>();
						novels.add(novel);

						Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
						

						// Until a first comment page is shown the list has no adapter, so one is set
						// for this entry.
						Details_novelAdapter detailadAdapter = (Details_novelAdapter) comment.getAdapter();
						if (detailadAdapter == null) {
							comment.setAdapter(detailadAdapter = new Details_novelAdapter(Details_novel.this, new ArrayList<NovelComment>(), xk_login_user_id, options, imageLoader));
						}
						// AddList1 adds the new entry to the adapter. The list height is then
						// recalculated so that the list, which sits inside the ScrollView, shows
						// the extra row.
						detailadAdapter.AddList1(novels);
						detailadAdapter.notifyDataSetChanged();
						Utility.setListViewHeightBasedOnChildren(comment);
						pullToRefreshView_details.onFooterRefreshComplete();



						Intent intent = new Intent();
						// Announces the new comment with this action string to any registered
						// receiver.
						intent.setAction("com.elrodex.elrodex.Details_novel");
						sendBroadcast(intent);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Toggles the soft keyboard, which closes it after typing. HIDE_NOT_ALWAYS
						// is passed as the hide flag.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}   
		});

	}

	/**
	 * Fetches one page of comments, sending the page number as "paging". Page 1 replaces the
	 * adapter. Later pages are appended to the adapter already on the list.
	 */
	private void getAttentionData(String bookid, final int page) {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("xk_login_user_id", xk_login_user_id);
		params.addBodyParameter("bookid", bookid); 
		params.addBodyParameter("paging", "" + page); 
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Connector.BOOKCOMMENT,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {	
				// Only pages after the first are rolled back. Example: when commentPage 3 fails it
				// becomes 2, so the next footer pull asks for 3 again.
				if (page > 1) {
					commentPage--; // 失败的页下次重新请求
				}
				// Both refresh indicators are closed on failure, whichever pull started the
				// request.
				pullToRefreshView_details.onHeaderRefreshComplete();
				pullToRefreshView_details.onFooterRefreshComplete();
			}

			@Override
			public void onStopped() {
				super.onStopped();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				try {

					jsonObject = new JSONObject(responseInfo.result);
					Log.d("C2", "评论返回 -》"+responseInfo.result.toString());
					List<NovelComment> novelComment = Jsonanalysis.getComments(jsonObject);

					if (!novelComment.equals("")) {
						if (page == 1) {
							// A new adapter drops any comments shown before, including locally
							// posted ones. After that the height is re-measured for the
							// ScrollView.
							details_novelAdapter = new Details_novelAdapter(Details_novel.this, novelComment, xk_login_user_id, options, imageLoader);
							comment.setAdapter(details_novelAdapter);
							Utility.setListViewHeightBasedOnChildren(comment);

							pullToRefreshView_details.onHeaderRefreshComplete();
							pullToRefreshView_details.onFooterRefreshComplete();

						} else {
							// Relies on a page-1 adapter already being set. onFooterRefresh
							// ensures this by asking for page 1 whenever the list has no adapter.
							Details_novelAdapter detailadAdapter = (Details_novelAdapter) comment.getAdapter();
							detailadAdapter.AddList(novelComment);
							detailadAdapter.notifyDataSetChanged();
							Utility.setListViewHeightBasedOnChildren(comment);
							pullToRefreshView_details.onFooterRefreshComplete();
						}


					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		});
	}





	/**
	 * Sends a follow request for author id. It reads the user id from preferences again instead of
	 * using the cached field. Only a result of "1" switches the button to the followed state.
	 */
	private void Add_Attention(String id,final ImageView imageView){
		SharedPreferences sf = getSharedPreferences("user_info",MODE_PRIVATE);
		String user_id = sf.getString("user_id", "");
		if(user_id.equals("")){
			Toast.makeText(getApplicationContext(), "无法添加关注，请先登录", Toast.LENGTH_SHORT).show();
		}else{

			App.client.setTimeout(20000);


			RequestParams params = new RequestParams();
			params.put("id",""+id);
			params.put("xk_login_user_id",user_id);
			App.client.post(Connector.ADD_ATTENTION, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					Log.d("C2", "onStart");
					super.onStart();
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(String content) {
					if (content != null && !content.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String returnState = null;
							// Takes "standard" unless it is empty, in which case "error" is used.
							// A missing key throws a JSONException, which the catch below logs.
							if(!jsonObject.getString("standard").toString().equals("")){
								returnState = jsonObject.getString("standard");
							}else{
								returnState = jsonObject.getString("error");
							}
							if(returnState.equals("0")){
								Toast.makeText(getApplicationContext(), R.string.request_failure, Toast.LENGTH_SHORT).show();
							}else if(returnState.equals("1")){
								attentions = false;
								imageView.setImageResource(R.drawable.new_fans_btn);
							}
							else{
								// Any status other than "0" or "1" is shown to the user as the raw
								// value.
								Toast.makeText(getApplicationContext(), returnState, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("C3", "add  JSONException = "+e);
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
					}
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onFailure(Throwable error) {
					Log.d("C2", "attention error = "+error);
					super.onFailure(error);				
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}


	/**
	 * Sends an unfollow request for author id. Unlike the follow request it reads only "standard".
	 * A result of "1" restores the follow image and sets attentions to true.
	 */
	private void Delete_Attention(String id,final ImageView imageView){
		SharedPreferences sf = getSharedPreferences("user_info",MODE_PRIVATE);
		String user_id = sf.getString("user_id", "");
		if(user_id.equals("")){
			Toast.makeText(getApplicationContext(), "无法取消关注，请先登录", Toast.LENGTH_SHORT).show();
		}else{

			App.client.setTimeout(20000);

			RequestParams params = new RequestParams();
			params.put("id",""+id);
			params.put("xk_login_user_id",user_id);
			App.client.post(Connector.DELETE_ATTENTION, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					Log.d("C2", "onStart");
					super.onStart();
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(String content) {
					Log.d("C2", "取消关注返回值  = "+content);
					if (content != null && !content.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String returnState = jsonObject.getString("standard");
							if(returnState.equals("0")){
								Toast.makeText(getApplicationContext(), R.string.request_failure, Toast.LENGTH_SHORT).show();
							}else if(returnState.equals("1")){
								imageView.setImageResource(R.drawable.attention_btn_click);
								attentions = true;
							}
							else{
								Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("C3", "Delete JSONException = "+e);
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
					}
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onFailure(Throwable error) {
					Log.d("C2", "attention error = "+error);
					super.onFailure(error);				
				}

				@Override
				public void onFinish() {
					super.onFinish();
					Log.d("C2", "onFinish");
				}
			});
		}
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The adapter is cleared so that a footer pull made before page 1 returns asks for page 1
		// and not the next page.
		comment.setAdapter(null);
		commentPage = 1;
		// Reloads the details as well, which also replaces App.client.
		HttpClient(details);
		getAttentionData(details, 1);
	}



	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with no adapter the request is for page 1. With page 2 already loaded the
		// request is for page 3.
		commentPage = comment.getAdapter() == null ? 1 : commentPage+1; // 还没有第一页时先取第一页
		getAttentionData(details, commentPage);
	}


	/**
	 * Shows a confirmation dialog. "Yes" sends the unfollow request and closes the dialog; "no"
	 * only closes it. The follow state changes only when the request succeeds.
	 */
	private void AttintionWindow(View v, final String id, final ImageView button){

		final Dialog popupWindowView = new MyDialog(Details_novel.this,R.style.My_Dialog);

		popupWindowView.setContentView(R.layout.my_dialog);

		popupWindowView.show();

		TextView dialog_yes = (TextView) popupWindowView.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView.findViewById(R.id.dialog_no);


		dialog_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Delete_Attention(id, button);

				popupWindowView.dismiss();

			}
		});

		dialog_no.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				popupWindowView.dismiss();
			}
		});
	}
}
