/*
 * Binds a list of MyRattleModle posts to rows of a ListView-style widget, one reusable row per
 * post. Each row shows the post's own text, an optional quoted original post parsed from a JSON
 * string, up to three thumbnails for each part, a date and a forward count. Links produced by
 * Html.fromHtml are swapped for getUserName spans: a link containing "#" opens the book details,
 * and any other link has its username resolved over HTTP before a profile screen opens. The static
 * state flag is shared by those spans and the row's text click listeners, and a Handler message
 * reports when the last row has been bound.
 */
package com.elrodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.MyRattleModle;
import com.elrodex.model.Url_List_Model;
import com.elrodex.model.Userid;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;
import com.elrodex.util.StringLink;
import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.ForwardingRecord;
import com.elrodex.elrodex.ImageViewDetails;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.MyShare;
import com.elrodex.elrodex.Transpond;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionAdapter extends BaseAdapter {
	/**
	 * Backing data; getCount reads its size directly, so changes must be followed by a
	 * data-set-changed notification on the UI thread.
	 */
	public List<MyRattleModle> list;
	private Activity context;
	private String xk_login_user_id;
	/**
	 * Profile fields of the viewer passed in by the caller; avatar, getVip and getIs_writer are
	 * forwarded unchanged to the Details screen.
	 */
	private String avatar, getVip, getIs_writer, getBookId;

	// 避免按钮点击事件与 超链接 点击事件 重复
	public static boolean state = true;
	/**
	 * Shared image loader for all rows, configured once in the constructor.
	 */
	BitmapUtils bitmapUtils;
    private String user_name;
	/**
	 * Receives message 1 each time the final position is bound.
	 */
	private Handler mHandler;
	
	public AttentionAdapter(final Activity context, List<MyRattleModle> list,
			String xk_login_user_id, String user_name,String avatar, String getVip, String getIs_writer, String getBookId, Handler mHandler) {
		this.context = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		this.user_name = user_name;
		// Thumbnails use one placeholder for both loading and failure, decode as RGB_565 and are
		// capped at 50x50, which keeps per-row bitmap memory small.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_bac);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_bac);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(50, 50);
		this.avatar = avatar;
		this.getVip = getVip;
		this.getIs_writer = getIs_writer;
		this.getBookId = getBookId;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers cannot fetch a model through getItem; they must read list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        
		// Holder pattern: views are looked up once per inflated row and stored in the tag, so a
		// recycled convertView skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.atten_tattle_adapter, null);
			holder.item_date = (TextView) convertView.findViewById(R.id.item_date);
			holder.item_user_content = (TextView) convertView.findViewById(R.id.item_user_content);
			holder.my_transmit = (LinearLayout) convertView.findViewById(R.id.my_transmit_is_show);
			holder.item_user_transmit = (TextView) convertView.findViewById(R.id.item_content);
			holder.zf_count = (TextView) convertView.findViewById(R.id.zf_count1);
			holder.my_transpond = (LinearLayout) convertView.findViewById(R.id.mine_transpond);
			holder.mine_share = (LinearLayout) convertView.findViewById(R.id.share);
			holder.one_img = (ImageView) convertView.findViewById(R.id.one_img);
			holder.two_img = (ImageView) convertView.findViewById(R.id.two_img);
			holder.three_img = (ImageView) convertView.findViewById(R.id.three_img);
			
			holder.original_one_img = (ImageView) convertView.findViewById(R.id.original_one_img);
			holder.original_two_img = (ImageView) convertView.findViewById(R.id.original_two_img);
			holder.original_three_img = (ImageView) convertView.findViewById(R.id.original_three_img);
			
			holder.is_false = true;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// StringLink.getAT output is parsed as HTML, and LinkMovementMethod is needed for the
		// resulting link spans to receive taps.
		holder.item_user_content.setText(Html.fromHtml(StringLink.getAT(list.get(position).getComcontent())));//转发的内容
		holder.item_user_content.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The value "0" means there is no original to show. Any other value is parsed as a JSON
		// object holding comcontent, username, urllist and the fields read later by the
		// forward-record click.
		String original = list.get(position).getOriginal();//判断原帖是否删除，等于删除，大于0 为存在
		String original_name = null;
		// 复用的 item 需重置原帖状态
		holder.is_false = true;
		try {
			if(!original.equals("0")){
				holder.my_transmit.setVisibility(View.VISIBLE);
				JSONObject jo = new JSONObject(list.get(position).getOriginal());
				String comcontent = jo.getString("comcontent");
				original_name = jo.getString("username");//原帖用户名
				String str = "@"+original_name+":";
				// The quoted block is built as "@username:" followed by the original's content,
				// and then the book reference when one exists.
				holder.item_user_transmit.setText(Html.fromHtml(StringLink.getAT(str)));
				holder.item_user_transmit.append(Html.fromHtml(StringLink.getAT(comcontent)));//原帖的内容
				holder.item_user_transmit.setMovementMethod(LinkMovementMethod.getInstance());
				String book_title = list.get(position).getTitle();
				String book_id = list.get(position).getBook_id();
				// "no_id" and "##" mark a post with no book attached. Only when both the id and
				// the title are real is "@book_username:" plus the title, passed through
				// getPoundSign, appended.
				if(!book_id.equals("no_id")&&!book_title.equals("##")){
					holder.item_user_transmit.append(Html.fromHtml(StringLink.getAT("@"+list.get(position).getBook_username()+":")));//href to the book's name
					holder.item_user_transmit.append(Html.fromHtml(StringLink.getPoundSign(book_title)));//原贴图书名
				}
				
				//原帖图片
				final JSONArray ja = jo.getJSONArray("urllist");
				final String[] original_imageUrls = new String[ja.length()];
				// With zero URLs all three slots are hidden. Otherwise each index shows its own
				// slot, and index 0 also hides the later two, so a recycled row never keeps stale
				// images. For example, two URLs leave slots one and two visible and slot three
				// gone.
				if(ja.length() == 0){
					holder.original_one_img.setVisibility(View.GONE);
					holder.original_two_img.setVisibility(View.GONE);
					holder.original_three_img.setVisibility(View.GONE);
				}
				// Only indices 0 to 2 are displayed and stored, so at most three thumbnails
				// appear.
				for (int j = 0; j < ja.length(); j++) {
					JSONObject my_url = ja.getJSONObject(j);
					String url = my_url.getString("url");
					if (j == 0) {
						holder.original_one_img.setVisibility(View.VISIBLE);
						holder.original_two_img.setVisibility(View.GONE);
						holder.original_three_img.setVisibility(View.GONE);
						bitmapUtils.display(holder.original_one_img, url);
						original_imageUrls[0] = url;
					}
					if (j == 1) {
						holder.original_two_img.setVisibility(View.VISIBLE);
						holder.original_three_img.setVisibility(View.GONE);
						bitmapUtils.display(holder.original_two_img, url);
						original_imageUrls[1] = url;
					}
					if (j == 2) {
						holder.original_three_img.setVisibility(View.VISIBLE);
						bitmapUtils.display(holder.original_three_img, url);
						original_imageUrls[2] = url;
					}
					
				}
				
				
				// Each thumbnail opens the full URL array at its own index, so the viewer can page
				// through all of the original's images.
				holder.original_one_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 0);
						context.startActivity(intent);
						
					}
				});
				
				holder.original_two_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 1);
						context.startActivity(intent);
						
					}
				});
				
				holder.original_three_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 2);
						context.startActivity(intent);
						
					}
				});
				
			}else{
				// With no original, the quote block is hidden and cleared, and any book reference
				// is appended to the post's own text instead.
				holder.my_transmit.setVisibility(View.GONE);
				holder.item_user_transmit.setText("");
				String book_title = list.get(position).getTitle();
				String book_id = list.get(position).getBook_id();
				if(!book_id.equals("no_id")&&!book_title.equals("##")){
					holder.item_user_content.append(Html.fromHtml(StringLink.getAT("@"+list.get(position).getBook_username()+":")));//href to the book's name
					holder.item_user_content.append(Html.fromHtml(StringLink.getPoundSign(book_title)));//原贴图书名
				}
			}
		}catch (JSONException e1) {
			e1.printStackTrace();
			//显示灰色
			Resources resource = context.getBaseContext().getResources();
		    ColorStateList right_btn = resource.getColorStateList(R.color.gary);
			holder.item_user_transmit.setText("------原帖已删除------");
			holder.item_user_transmit.setTextColor(right_btn);
			holder.is_false = false;
			
			holder.original_one_img.setVisibility(View.GONE);
			holder.original_two_img.setVisibility(View.GONE);
			holder.original_three_img.setVisibility(View.GONE);
		}
		
		// These snapshots hold the plain text after the book references were appended but before
		// the spans are rewritten below. They are passed as intent extras.
		final String item_user_transmit_str = holder.item_user_transmit.getText().toString();
		final String item_user_content_str = holder.item_user_content.getText().toString();
		// cdate may be null or the literal string "null", and both show an empty date. Otherwise
		// the value is parsed as a long timestamp and compared with today's yyyy-MM-dd. A post
		// from today shows only HH:mm:ss, and an older post shows the day.
		if(list.get(position).getCdate()!= null && !list.get(position).getCdate().equals("null")){
			String create_time = list.get(position).getCdate();
			String create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"yyyy-MM-dd");
			String now = DateUtil.date_(new Date(),"yyyy-MM-dd");
			if(create_time_.equals(now)){
				create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"HH:mm:ss");
			}else{
				create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"yyyy-MM-dd");
			}
			holder.item_date.setText(create_time_);
		}else{
			holder.item_date.setText("");
		}
		holder.zf_count.setText(list.get(position).getZf_count());
		List<Url_List_Model> urllist = list.get(position).getUrl_list();
		// Same slot logic as the original's images: at most three are shown, and a size of zero
		// hides all of them.
		final String[] imageUrls = new String[urllist.size()];
		if(urllist.size() == 0){
			holder.one_img.setVisibility(View.GONE);
			holder.two_img.setVisibility(View.GONE);
			holder.three_img.setVisibility(View.GONE);
		}
		for (int i = 0; i < urllist.size(); i++) {
			if (i == 0) {
				holder.one_img.setVisibility(View.VISIBLE);
				holder.two_img.setVisibility(View.GONE);
				holder.three_img.setVisibility(View.GONE);
				bitmapUtils.display(holder.one_img, urllist.get(i).getUrl());
				imageUrls[0] = urllist.get(i).getUrl();
			}
			if (i == 1) {
				holder.two_img.setVisibility(View.VISIBLE);
				holder.three_img.setVisibility(View.GONE);
				bitmapUtils.display(holder.two_img, urllist.get(i).getUrl());
				imageUrls[1] = urllist.get(i).getUrl();
			}
			if (i == 2) {
				holder.three_img.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.three_img, urllist.get(i).getUrl());
				imageUrls[2] = urllist.get(i).getUrl();
			}
		}

		// Opens the forwarding record of the quoted original, rebuilt from the stored JSON. If
		// original is "0", parsing "0" as an object throws, so the click does nothing apart from
		// resetting state.
		holder.item_user_transmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (state) {
						try {
							JSONObject jo = new JSONObject(list.get(position).getOriginal());
							String rid = jo.getString("id");
							Intent intent = new Intent(context, ForwardingRecord.class);
							intent.putExtra("transmit", item_user_transmit_str);
							intent.putExtra("comcontent",
									jo.getString("comcontent"));
							intent.putExtra("xk_login_user_id", xk_login_user_id);
							intent.putExtra("id", rid);
							intent.putExtra("zf_count",
									list.get(position).getZf_count());
							intent.putExtra("avatar",
									jo.getString("avatar"));
							intent.putExtra("cdate",
									jo.getString("cdate"));
							intent.putExtra("username",
									jo.getString("username"));
							intent.putExtra("user_id",
									jo.getString("user_id"));
							intent.putExtra("vip", jo.getString("vip"));
							intent.putExtra("is_writer",
									jo.getString("is_writer"));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Runs whether or not navigation happened, so a span click only blocks the
					// single row click that follows it.
					state = true;
				}
			}); 
		
		holder.one_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ImageViewDetails.class);
					intent.putExtra("imageUrls", imageUrls);
					intent.putExtra("pagerPosition", 0);
					context.startActivity(intent);
					
				}
			});
			holder.two_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ImageViewDetails.class);
					intent.putExtra("imageUrls", imageUrls);
					intent.putExtra("pagerPosition", 1);
					context.startActivity(intent);
					
				}
			});
			holder.three_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ImageViewDetails.class);
					intent.putExtra("imageUrls", imageUrls);
					intent.putExtra("pagerPosition", 2);
					context.startActivity(intent);
					
				}
			});

		// Rewrites the links only when the text is Spannable. Each URLSpan's range is recorded,
		// all spans are cleared from a copy, a getUserName span is set over each recorded range,
		// and FaceConversionUtil then renders expressions at screen width.
		CharSequence user_content = holder.item_user_content.getText();
		if (user_content instanceof Spannable) {
			int end = user_content.length();
			Spannable sp = (Spannable) holder.item_user_content.getText();
			URLSpan url[] = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(user_content);
			// Clearing is needed because the copy inherits the URLSpans, and leaving them would
			// make LinkMovementMethod fire both the browser link and the custom span.
			style.clearSpans();// should clear old spans
			for (URLSpan urlSpan : url) {
				getUserName myURLSpan = new getUserName(urlSpan.getURL(), context,list.get(position).getBook_id(),xk_login_user_id,original_name);
				style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(context, style, screenWidth, true);
			holder.item_user_content.setText(spannableTemp);
		}
		
		
		// Same rewrite for the quoted original. Plain text such as an empty string or the deleted
		// notice is skipped when getText returns a non-Spannable value.
		CharSequence user_transmit = holder.item_user_transmit.getText();
		if (user_transmit instanceof Spannable) {
			int end = user_transmit.length();
			Spannable sp = (Spannable) holder.item_user_transmit.getText();
			URLSpan url[] = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(user_transmit);
			style.clearSpans();// should clear old spans
			for (URLSpan urlSpan : url) {
				getUserName myURLSpan = new getUserName(urlSpan.getURL(), context,list.get(position).getBook_id(),xk_login_user_id,original_name);
				style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(context, style, screenWidth, true);
			holder.item_user_transmit.setText(spannableTemp);
			
		}

		// Captured now because the holder is reused by other positions, and the listener must see
		// this row's parse result at click time.
		final boolean item_state = holder.is_false;
		// Forwarding passes the raw original JSON, this post's id and the text snapshots to
		// Transpond, or shows a toast when the original could not be parsed.
		holder.my_transpond.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!item_state) {
						Toast.makeText(context, "原帖已删除，无法转发", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, Transpond.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("book_id",list.get(position).getBook_id());
						intent.putExtra("transmit", item_user_transmit_str);
						String original = list.get(position).getOriginal();
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("original", original);
						intent.putExtra("zid", list.get(position).getId());
						intent.putExtra("item_user_name", user_name);
						intent.putExtra("item_user_content", item_user_content_str);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});

		holder.mine_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MyShare shrae = new MyShare();
					shrae.Share(context,"","","","","","","","","","");
				}
			});

		// Taken after the date text was set above, so Details receives the same formatted date
		// string shown in the row.
		final String data = holder.item_date.getText().toString();
		// Opens the post details with this row's fields, the viewer's own profile values and the
		// row's image URLs. Like the quote click, it is skipped after a span click and always
		// resets state.
		holder.item_user_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (state) {
						Intent intent = new Intent(context, Details.class);
						intent.putExtra("avatar", avatar);
						intent.putExtra("user_name", user_name);
						intent.putExtra("data", data);
						intent.putExtra("content",
								list.get(position).getComcontent());
						intent.putExtra("transmit", item_user_transmit_str);
						intent.putExtra("original", list.get(position).getOriginal());
						intent.putExtra("book_user_name", list.get(position).getBook_username());
						intent.putExtra("book_title", list.get(position).getTitle());
						intent.putExtra("item_user_content",item_user_content_str);
						intent.putExtra("rid",list.get(position).getId());
						intent.putExtra("transmit_id", list.get(position).getBook_id());
						intent.putExtra("vip", getVip);
						intent.putExtra("is_writer", getIs_writer);
						intent.putExtra("imageUrls", imageUrls);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					state = true;
				}
			});

		// Fires on every bind of the last position, including re-binds while scrolling, so the
		// handler may receive message 1 more than once.
		if (position == list.size() - 1) {
			mHandler.sendEmptyMessage(1);
		}
		return convertView;
	}

	/**
	 * Per-row view cache kept in the row's tag. is_false is true while the row's original parsed
	 * without error.
	 */
	public final class ViewHolder {
		TextView item_date, item_user_content,item_user_transmit;

		TextView zf_count;

		LinearLayout my_transpond, mine_share, my_transmit;

		ImageView one_img, two_img, three_img;
		//原贴图片
		ImageView original_one_img, original_two_img, original_three_img;
		
		boolean is_false = true;

	}

	/**
	 * Asynchronously resolves a username to a user id and opens a profile. The shared App.client
	 * is replaced with a new client on each call, with a 20-second timeout, so any later user of
	 * App.client gets this instance.
	 */
	private static void getUserid(final Context context,
			final String xk_login_user_id, final String username) {
		App.client = new AsyncHttpClient();
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		Log.d("C2", username);
		params.put("username", username);
		App.client.get(Connector.GET_USERID, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					};

					@Override
					@Deprecated
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject jsonObject = null;
						// A parse failure only prints the trace, so Jsonanalysis.getuUserid
						// receives null.
						try {
							jsonObject = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d("C2", "返回的userid -》" + content);
						Userid userid = Jsonanalysis.getuUserid(jsonObject);
						// The server reports failure through two message strings in the userid
						// field. Anything else is treated as an id, and the message itself is
						// shown as a toast otherwise.
						if (!userid.getUserid().equals("昵称不能为空!")
								&& !userid.getUserid().equals("昵称不存在")) {
							// If the resolved id is the logged-in user, More opens with the stored
							// "user_info" preferences, each defaulting to an empty string.
							// Otherwise Attention opens for that user with type "attention".
							if (userid.getUserid().equals(xk_login_user_id)) {
								SharedPreferences mySharedPreferences = context
										.getSharedPreferences(
												"user_info",
												Activity.MODE_PRIVATE);
								String v_user_name = mySharedPreferences
										.getString("user_name", "");
								String v_get_Vip_status = mySharedPreferences
										.getString("vip", "");
								String v_get_avatar = mySharedPreferences
										.getString("avatar", "");
								String v_get_is_Writer = mySharedPreferences
										.getString("is_writer", "");

								Intent intent = new Intent(context,
										More.class);
								intent.putExtra("id", userid.getUserid());
								intent.putExtra("user_name", v_user_name);
								intent.putExtra("vip", v_get_Vip_status);
								intent.putExtra("avatar", v_get_avatar);
								intent.putExtra("is_writer", v_get_is_Writer);
								intent.putExtra("xk_login_user_id",
										xk_login_user_id);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										Attention.class);
								intent.putExtra("user_name", username);
								intent.putExtra("id", userid.getUserid()
										.toString());
								intent.putExtra("xk_login_user_id",
										xk_login_user_id);
								intent.putExtra("type", "attention");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(context, userid.getUserid(), Toast.LENGTH_SHORT)
									.show();
						}
					};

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
	 * Removes the num-th occurrence of flag from str by keeping everything through each earlier
	 * occurrence and recursing on the remainder. For example, remove("a@b@c", "@", 2) keeps "a@"
	 * and returns "a@" + remove("b@c", "@", 1) = "a@bc". Requires num of at least 1 and at least
	 * num occurrences, because a missing flag makes indexOf return -1 and substring throw.
	 */
	public static String remove(String str, String flag, int num) {
		String temp = "";
		int index;
		if (num == 1) {
			index = str.indexOf(flag);// 从左边找到第一个@所在位置
			temp = str.substring(0, index) + str.substring(index + 1);
			num--;
		} else {
			index = str.indexOf(flag);// 从左边找到第一个@所在位置
			temp = str.substring(0, index + 1)
					+ remove(str.substring(index + 1), flag, --num);
		}
		return temp;
	}

	/**
	 * Link span attached in place of each URLSpan. Its url argument is stored as user_name, and id
	 * is the row's book id used for "#" links.
	 */
	private static class getUserName extends ClickableSpan {
		private String user_name;
		private Context context;
		private String id;
		private String xk_login_user_id;

		getUserName(String url, Context context, String id,String xk_login_user_id,String user_id) {
			this.user_name = url;
			this.context = context;
			this.id = id;
			this.xk_login_user_id = xk_login_user_id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the theme's link colour but drops the underline.
			ds.setColor(ds.linkColor); // 设置颜色
			ds.setUnderlineText(false);// 下划线
		}

		@Override
		public void onClick(View widget) {
			// Cleared before navigating so that the TextView's own click listener, reached by the
			// same tap, skips its navigation and resets the flag.
			state = false;
			// A URL containing "#" is treated as a book link and opens the book details for the
			// row's book id. Any other URL has its first "@" stripped, so "@bob" becomes "bob",
			// and is resolved through getUserid.
			if (this.user_name.indexOf("#") != -1) {
				Intent intent = new Intent(context, Details_novel_test.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("details_novel", id);
				context.startActivity(intent);
			} else {
				getUserid(context, xk_login_user_id, remove(this.user_name,"@", 1));
			}
		}
	}

}
