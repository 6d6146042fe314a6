/*
 * Fills a list of posts that mention the logged-in user, one row per entry in list. getView binds
 * each row: avatar and badge, a relative timestamp, up to three post images, and the reposted
 * original or book when present. It then turns the link spans produced by StringLink into
 * getUserName spans and replaces emoticon text with images. Taps open image viewers, repost
 * records, post details or reposting screens, or resolve a user name through getUserid. The static
 * state flag lets a link tap stop the enclosing TextView's own click from also navigating.
 */
package com.elrodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.MyMentionModel;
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

/**
 * "@我的"列表的适配器
 */
public class MineMentionAdapter extends BaseAdapter {

	/**
	 * Id of the logged-in user; forwarded to every screen opened from a row, and compared in
	 * getUserid to choose between the own-profile and other-user screens.
	 */
	private String xk_login_user_id;
	/**
	 * Must be an Activity because getView reads the screen width from its window manager and
	 * inflates rows with it.
	 */
	public Activity context;

	/**
	 * Holds the caller's list by reference, so getCount and every bind, as well as the click
	 * handlers that run later, read the caller's current contents by position.
	 */
	public List<MyMentionModel> list;

	/**
	 * Shared by every adapter instance and row: a link span sets it to false, and the click
	 * listeners on the two text views reset it to true after checking it.
	 */
	public static boolean state = true;
	
    /**
     * Loads post and original-post images; avatars go through imageLoader with options instead.
     */
    BitmapUtils bitmapUtils;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	/**
	 * selectPosition is accepted but not stored; options and imageLoader are kept only for avatar
	 * loading.
	 */
	public MineMentionAdapter(Activity context, int selectPosition,
			List<MyMentionModel> list, String xk_login_user_id,
			DisplayImageOptions options, ImageLoader imageLoader) {

		super();
		this.context = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		this.options = options;
		this.imageLoader = imageLoader;
		// Post thumbnails use a shared placeholder while loading and on failure, and are decoded
		// as RGB_565 at no more than 50 by 50 pixels to keep memory low.
		this.bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_bac);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_bac);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(50, 50);

	}

	/**
	 * Row count follows the backing list directly.
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * getView reads rows from list by position itself and does not call getItem or getItemId.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every bind resets visibility, text and all click listeners, because a recycled convertView
	 * still carries the previous row's state and closures.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		String original_name = null; // 原帖里的用户名
		String id = null; // 原帖或书的id
		// On first inflation, view lookups are cached in a ViewHolder stored as the tag; recycled
		// rows reuse it.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.mine_adapter, null);

			// 个人头像
			holder.mine_picture = (ImageView) convertView
					.findViewById(R.id.mine_picture);
			// 用户名字
			holder.item_user_name = (TextView) convertView
					.findViewById(R.id.item_user_name);
			// 用户发表的时间
			holder.item_user_data = (TextView) convertView
					.findViewById(R.id.item_user_data);
			// 点击转发
			holder.my_transpond = (LinearLayout) convertView
					.findViewById(R.id.mine_transpond);

			// 点击个人介绍
			holder.mine_details = (LinearLayout) convertView
					.findViewById(R.id.mine_details);
			// 分享
			holder.mine_share = (LinearLayout) convertView
					.findViewById(R.id.mine_share);

			// 用户发表的内容
			holder.item_user_content = (TextView) convertView
					.findViewById(R.id.item_user_content);
			// 转发的内容
			holder.item_user_transmit = (TextView) convertView
					.findViewById(R.id.item_content);
			// 转发的原帖部分
			holder.my_transmit = (LinearLayout) convertView
					.findViewById(R.id.my_transmit_is_show);
			// 转发数
			holder.zf_count = (TextView) convertView
					.findViewById(R.id.zf_count);

			holder.mine_xk_vip = (ImageView) convertView
					.findViewById(R.id.mine_xk_vip);

			holder.one_img = (ImageView) convertView.findViewById(R.id.one_img);
			holder.two_img = (ImageView) convertView.findViewById(R.id.two_img);
			holder.three_img = (ImageView) convertView
					.findViewById(R.id.three_img);

			holder.original_one_img = (ImageView) convertView
					.findViewById(R.id.original_one_img);
			holder.original_two_img = (ImageView) convertView
					.findViewById(R.id.original_two_img);
			holder.original_three_img = (ImageView) convertView
					.findViewById(R.id.original_three_img);

			// Assumes the original post is available until this bind finds otherwise.
			holder.is_false = true;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Repost count of this row, also passed on to the repost record screen.
		holder.zf_count.setText(list.get(position).getZf_count());

		// 显示图片的字符串
		final String imageUrls[];

		// imageUrls has one slot per URL, but only indexes 0 to 2 are filled, so with five URLs
		// the array passed to the viewer has its last two entries null.
		final List<Url_List_Model> urllist = list.get(position).getUrl_list();
		imageUrls = new String[urllist.size()];

		// With no images all three slots are hidden; otherwise the loop below sets them.
		if (urllist.size() == 0) {
			holder.one_img.setVisibility(View.GONE);
			holder.two_img.setVisibility(View.GONE);
			holder.three_img.setVisibility(View.GONE);
		}

		// Each index shows its slot and hides the later ones, so the final count wins: two URLs
		// leave slots one and two visible and slot three gone.
		for (int i = 0; i < urllist.size(); i++) {
			if (i == 0) {
				holder.one_img.setVisibility(View.VISIBLE);
				holder.two_img.setVisibility(View.GONE);
				holder.three_img.setVisibility(View.GONE);
				
				bitmapUtils.display(holder.one_img, urllist.get(i).getUrl());
				Log.d("C4", "urllist.url = " + urllist.get(i).getUrl());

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

				Log.d("C4", "urllist.url = " + urllist.get(i).getUrl());

				imageUrls[2] = urllist.get(i).getUrl();
			}

		}

		holder.item_user_name.setText(list.get(position).getUsername());

		// 是否显示VIP
		String isVIP = list.get(position).getVip();
		String is_writer = list.get(position).getIs_writer();
		// getVip and getIs_writer must be non-null, since equals is called on them.
		if (isVIP.equals("1")) {
			holder.mine_xk_vip.setVisibility(View.VISIBLE);
			holder.mine_xk_vip.setBackgroundResource(R.drawable.vip);
		} else {
			holder.mine_xk_vip.setVisibility(View.GONE);
		}

		// Checked after the VIP test, so a writer who is also VIP shows the registration badge
		// instead of the VIP one.
		if (is_writer.equals("1")) {
			holder.mine_xk_vip.setVisibility(View.VISIBLE);
			holder.mine_xk_vip.setBackgroundResource(R.drawable.registration);
		}

		ImageView iv = holder.mine_picture;
		// The avatar goes through the universal image loader with the caller's options, not
		// bitmapUtils.
		imageLoader.displayImage(list.get(position).getAvatar(), iv, options);

		// Both a null date and the literal text "null" give an empty date label.
		if (list.get(position).getMdate() == null
				|| list.get(position).getMdate().equals("null")) {
			holder.item_user_data.setText("");
		} else {

			String create_time = list.get(position).getMdate();
			String create_time_ = DateUtil.pTimeStampToJDatetime(
					Long.valueOf(create_time), "yyyy-MM-dd");

			// If the post falls on today's calendar day only the time of day is shown, otherwise
			// only the yyyy-MM-dd day; the formatted day strings are compared as text.
			String now = DateUtil.date_(new Date(), "yyyy-MM-dd");

			if (create_time_.equals(now)) {
				create_time_ = DateUtil.pTimeStampToJDatetime(
						Long.valueOf(create_time), "HH:mm:ss");
			} else {
				create_time_ = DateUtil.pTimeStampToJDatetime(
						Long.valueOf(create_time), "yyyy-MM-dd");
			}
			holder.item_user_data.setText(create_time_);

		}

		// StringLink.getAT produces HTML whose links Html.fromHtml turns into URLSpans; these are
		// swapped for getUserName spans further down.
		holder.item_user_content.setText(Html.fromHtml(StringLink
				.getAT(list.get(position).getComcontent())));

		// book and original hold either the text "0" (none) or a JSON object string; both must be
		// non-null.
		String book_str = list.get(position).getBook();
		String original = list.get(position).getOriginal();

		// Any JSON failure in the repost branch below, outside the inner book try, lands in the
		// catch that shows the original post as deleted.
		try {
			// 判断是否是转发的文章
			if (original.equals("0") == false) {

				// "@我的"转发view显示
				holder.my_transmit.setVisibility(View.VISIBLE);

				// The container was made visible just above, so if this parse fails the
				// deleted-post placeholder is shown inside a visible container.
				JSONObject jo = new JSONObject(original);
				String original_comcontent = jo.getString("comcontent");
				id = jo.getString("id");
				// original_name is handed to each getUserName span.
				original_name = jo.getString("username");
				String str = "@" + original_name + ":";
				holder.item_user_transmit.setText(Html.fromHtml(StringLink
						.getAT(str)));
				holder.item_user_transmit.append(Html.fromHtml(StringLink
						.getAT(original_comcontent)));
			
				// A malformed book object is only logged and does not mark the original as
				// deleted.
				try {
					if (book_str.equals("0") == false) {
						JSONObject object = new JSONObject(book_str);
						String book_title = object.getString("title");
						String book_id = object.getString("id");
						String book_name = object.getString("username");
						// When a book is attached, its id replaces the original post's id, so '#'
						// link taps open that book.
						id = book_id;
						holder.item_user_transmit.append(Html.fromHtml(
								StringLink.getAT("@" + book_name + " ")));
						holder.item_user_transmit.append(Html.fromHtml(
								StringLink.getPoundSign("#" + book_title + "#")));
					}
				} catch (JSONException e1) {
					Log.d("C2","@我的  取书名异常 ="+e1);
					e1.printStackTrace();
				}
				
				// A missing urllist key throws into the outer catch, so the post counts as deleted
				// even if its text parsed.
				final JSONArray ja = jo.getJSONArray("urllist");

				// Same slot scheme as the row's own images: one array entry per URL, only the
				// first three filled and shown.
				final String original_imageUrls[] = new String[ja.length()];

				if (ja.length() == 0) {
					holder.original_one_img.setVisibility(View.GONE);
					holder.original_two_img.setVisibility(View.GONE);
					holder.original_three_img.setVisibility(View.GONE);
				}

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

				// 原贴图片

				holder.original_one_img.setOnClickListener(new OnClickListener() {

					// Each original image opens the viewer on the original's URL array at its own
					// index.
					public void onClick(View v) {

						Intent intent = new Intent(context,
								ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 0);
						context.startActivity(intent);
					}
				});

				holder.original_two_img.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						Intent intent = new Intent(context,
								ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 1);
						context.startActivity(intent);

					}
				});

				holder.original_three_img
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								Intent intent = new Intent(context,
										ImageViewDetails.class);
								intent.putExtra("imageUrls", original_imageUrls);
								intent.putExtra("pagerPosition", 2);
								context.startActivity(intent);
							}
						});

			} else {
				// Not a repost: the repost block is hidden and any book mention is appended to the
				// row's own content text.
				holder.my_transmit.setVisibility(View.GONE);
				holder.item_user_transmit.setText("");
				try {
					// Parse errors here are only logged and leave the row marked as not deleted.
					if (book_str.equals("0") == false) {
						JSONObject object = new JSONObject(book_str);
						String book_title = object.getString("title");
						String book_id = object.getString("id");
						String book_name = object.getString("username");
						id = book_id;
						holder.item_user_content.append(Html.fromHtml(
								StringLink.getAT("@" + book_name + " ")));
						holder.item_user_content.append(Html.fromHtml(
								StringLink.getPoundSign("#" + book_title + "#")));
					}
				} catch (JSONException e1) {
					Log.d("C2","@我的  取书名异常 ="+e1);
					e1.printStackTrace();
				}
			}

			// Reached only when nothing above threw, so the repost button stays enabled.
			holder.is_false = true;

		} catch (JSONException e1) {
			// The grey colour is resolved through the activity's base context; is_false becomes
			// false so the repost button shows a toast instead of opening the repost screen.
			e1.printStackTrace();
			Resources resource = context.getBaseContext().getResources();
			ColorStateList right_btn = resource.getColorStateList(R.color.gary);

			holder.item_user_transmit.setText("------原帖已删除------");
			holder.item_user_transmit.setTextColor(right_btn);
			holder.is_false = false;

			holder.original_one_img.setVisibility(View.GONE);
			holder.original_two_img.setVisibility(View.GONE);
			holder.original_three_img.setVisibility(View.GONE);

		}

		// Link movement makes spans clickable, and it makes each TextView keep its text as
		// Spannable, which the instanceof checks below rely on.
		holder.item_user_content
				.setMovementMethod(LinkMovementMethod.getInstance());
		holder.item_user_transmit
				.setMovementMethod(LinkMovementMethod.getInstance());

		// Plain-text snapshots taken after the repost and book text are appended but before the
		// span rewrite; the click handlers forward these strings.
		final String item_user_transmit_str = holder.item_user_transmit
				.getText().toString();

		final String item_user_content_str = holder.item_user_content.getText()
				.toString();

		final String item_user_name_str = holder.item_user_name.getText()
				.toString();

		final String item_user_data_str = holder.item_user_data.getText()
				.toString();

		// These closures capture this bind's imageUrls, so a recycled view opens the current row's
		// images.
		holder.one_img.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition", 0);
				context.startActivity(intent);
			}
		});

		holder.two_img.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition", 1);
				context.startActivity(intent);
			}
		});

		holder.three_img.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition", 2);
				context.startActivity(intent);
			}
		});

		// 转发记录
		holder.my_transmit.setOnClickListener(new OnClickListener() {

			// Opens the repost record for the original post; when original is "0" nothing is
			// started.
			public void onClick(View v) {
				Intent intent = new Intent(context, ForwardingRecord.class);
				intent.putExtra("transmit", item_user_transmit_str);
				intent.putExtra("xk_login_user_id", xk_login_user_id);

				String original = list.get(position).getOriginal();
				String original_id = null;
				try {
					// When original is "0" the handler returns before the Intent is started.
					if (original.equals("0")) {
						Log.d("C2", "original = 0");
						return;
					} else {
						original_id = new JSONObject(original).getString("id");
						Log.d("C2", "a = " + original_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("C2", "JSONException = " + e);
				}

				// If the original JSON fails to parse, original_id stays null and the screen is
				// still started with a null id.
				intent.putExtra("id", original_id);
				intent.putExtra("zf_count", list.get(position).getZf_count());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// The HTML link spans are replaced so that link taps go to getUserName rather than opening
		// the URL.
		CharSequence content_text = holder.item_user_content.getText();

		if (content_text instanceof Spannable) {
			int end = content_text.length();
			Spannable sp = (Spannable) holder.item_user_content.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(content_text);
			// clearSpans removes every span from the copy, so only the rebuilt link spans remain
			// before emoticon conversion.
			style.clearSpans();
			// Each new span keeps the old span's URL text and range and shares this row's id and
			// original_name.
			for (URLSpan url : urls) {
				MineMentionAdapter.getUserName myURLSpan = new MineMentionAdapter.getUserName(
						url.getURL(), context, id, xk_login_user_id,
						original_name);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			// The screen width is passed to the emoticon converter together with the rebuilt text.
			int screenWidth = context.getWindowManager().getDefaultDisplay()
					.getWidth();
			// 把表情字符串变换为表情
			SpannableString spannableTemp = FaceConversionUtil.getInstace()
					.getExpressionString(context, style, screenWidth, true);
			holder.item_user_content.setText(spannableTemp);
		}

		// Same rewrite for the repost text, so names and book titles inside the original are
		// clickable too.
		CharSequence transmit_text = holder.item_user_transmit.getText();

		if (transmit_text instanceof Spannable) {
			int end = transmit_text.length();
			Spannable sp = (Spannable) holder.item_user_transmit.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(transmit_text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MineMentionAdapter.getUserName myURLSpan = new MineMentionAdapter.getUserName(
						url.getURL(), context, id, xk_login_user_id,
						original_name);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			int screenWidth = context.getWindowManager().getDefaultDisplay()
					.getWidth();
			Log.d("C5", "screenWidth = " + screenWidth);
			// 把表情字符串变换为表情
			SpannableString spannableTemp = FaceConversionUtil.getInstace()
					.getExpressionString(context, style, screenWidth, true);
			holder.item_user_transmit.setText(spannableTemp);
		}

		// 点击个人中心
		holder.mine_details.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The name shown on the row is resolved to a user id on the server before a
				// profile opens.
				getUserid(context, xk_login_user_id, item_user_name_str);

			}
		});

		holder.mine_picture.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				getUserid(context, xk_login_user_id, item_user_name_str);

			}
		});

		// Copied into a final local so the listener sees this bind's deleted flag, not a later
		// rebind's.
		final boolean item_state = holder.is_false;

		// 点击转发
		holder.my_transpond.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 原贴被删除

				String book_id = null;

				// A deleted or unparsable original cannot be reposted.
				if (item_state == false) {

					Toast.makeText(context, "原帖已删除，无法转发", Toast.LENGTH_SHORT)
							.show();
				} else {
					// book_id is "0" with no book, the parsed id otherwise, and null if the book
					// JSON fails to parse.
					if (book_str.equals("0") == false) {
						try {
							JSONObject object = new JSONObject(book_str);
							book_id = object.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						book_id = "0";
					}

					Intent intent = new Intent(context, Transpond.class);
					intent.putExtra("book_id", book_id);
					intent.putExtra("transmit", item_user_transmit_str);

					// 最原始的那条评论
					final String original = list.get(position).getOriginal();
					// The raw original JSON, or "0", is forwarded unchanged with this row's id as
					// zid.
					intent.putExtra("original", original);

					intent.putExtra("xk_login_user_id", xk_login_user_id);
					intent.putExtra("item_user_content", item_user_content_str);
					intent.putExtra("zid", list.get(position).getId());
					intent.putExtra("item_user_name", list.get(position)
							.getUsername());
					intent.putExtra("imageUrls", imageUrls);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		holder.mine_share.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Passes an empty string for all ten share arguments.
				MyShare shrae = new MyShare();
				shrae.Share(context, "", "", "", "", "", "", "", "", "", "");
			}
		});

		holder.item_user_transmit.setOnClickListener(new OnClickListener() {

			// Opens the original post's repost record with its author fields taken from the
			// original JSON; a missing field or "0" makes the parse throw and nothing opens.
			public void onClick(View v) {
				// 点击的是链接时 state 为 false，不跳转
				if (state == true) {
					// Skipped when a link span in this text has just set state to false for this
					// tap.
					try {
						JSONObject jo = new JSONObject(list.get(position)
								.getOriginal());

						String rid = jo.getString("id");
						String username = jo.getString("username");
						String avatar = jo.getString("avatar");
						String cdate = jo.getString("cdate");
						String vip = jo.getString("vip");
						String user_id = jo.getString("user_id");
						String comcontent = jo.getString("comcontent");

						// 转发记录
						Intent intent = new Intent(context,
								ForwardingRecord.class);
						intent.putExtra("transmit", item_user_transmit_str);
						intent.putExtra("comcontent", comcontent);
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("id", rid);
						intent.putExtra("zf_count", list.get(position)
								.getZf_count());
						intent.putExtra("avatar", avatar);
						intent.putExtra("cdate", cdate);

						intent.putExtra("username", username);
						intent.putExtra("user_id", user_id);
						intent.putExtra("vip", vip);
						intent.putExtra("is_writer", "");

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Reset on every tap so the next plain tap on the text navigates again.
				state = true;

			}
		});

		holder.item_user_content.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A tap on a link span sets state to false first, so the details screen is not
				// opened on top of the link target.
				if (state == true) {

					Intent intent = new Intent(context, Details.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("avatar", list.get(position).getAvatar());
					intent.putExtra("user_name", item_user_name_str);
					intent.putExtra("data", item_user_data_str);
					intent.putExtra("content", list.get(position)
							.getComcontent());
					intent.putExtra("transmit", item_user_transmit_str);
					intent.putExtra("original", list.get(position).getOriginal());
					intent.putExtra("book_title", "");
					intent.putExtra("item_user_content", item_user_content_str);
					intent.putExtra("rid", list.get(position).getId());
					intent.putExtra("imageUrls", imageUrls);
					intent.putExtra("vip", list.get(position).getVip());
					intent.putExtra("is_writer", list.get(position)
							.getIs_writer());

					context.startActivity(intent);
				}
				// Reset regardless of branch so the suppression lasts for one tap only.
				state = true;
			}
		});

		return convertView;

	}

	/*
	 * 从字符串中删除掉某个字符 s 原字符串 string 要删除的字符串 i 第几个出现的字符串
	 */
	public static String remove(String s, String string, int i) {
		// Removes one character at the i-th occurrence of string, so it suits single-character
		// targets: remove("@Tom", "@", 1) gives "Tom"; remove("a@b@c", "@", 2) keeps "a@" and
		// recurses on "b@c" to give "a@bc". With fewer than i occurrences indexOf gives -1 and
		// substring throws.
		if (i == 1) {
			int j = s.indexOf(string);
			s = s.substring(0, j) + s.substring(j + 1);
			--i;
		} else {
			int j = s.indexOf(string);
			s = s.substring(0, j + 1)
					+ remove(s.substring(j + 1), string, i - 1);
		}

		return s;
	}

	/**
	 * Looks up the id for a user name over HTTP and opens the logged-in user's own profile or
	 * another user's page; nothing happens until the response arrives.
	 */
	private static void getUserid(final Context context,
			final String xk_login_user_id, final String item_user_name_str) {

		// A fresh client with a 20 second timeout is created on every call and stored in the
		// shared App.client field.
		App.client = new AsyncHttpClient();

		App.client.setTimeout(20 * 1000); // 设置链接超时

		RequestParams params = new RequestParams();
		Log.d("C2", item_user_name_str);
		params.put("username", item_user_name_str);
		// Uses the String-based onSuccess and Throwable-only onFailure callbacks of the async HTTP
		// library.
		App.client.get(Connector.GET_USERID, params,
				new AsyncHttpResponseHandler() {
					// 请求发送之前, 开始等待的过程
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@Deprecated
					public void onSuccess(final String content) {

						super.onSuccess(content);

						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.d("C2", "返回的userid -》" + content);

						final Userid userid = Jsonanalysis
								.getuUserid(jsonObject);

						// When the parsed id equals either of these two fixed server messages, it
						// is shown as a toast instead of being treated as an id.
						if (userid.getUserid().equals("昵称不能为空!")
								|| userid.getUserid().equals("昵称不存在")) {
							Toast.makeText(context, userid.getUserid(),
									Toast.LENGTH_SHORT).show();
						} else {

							// Own account: the profile fields come from the "user_info"
							// preferences, defaulting to empty strings.
							if (userid.getUserid().equals(xk_login_user_id)) {

								// NEW_TASK is added because this static method may be given a
								// plain Context rather than an Activity.
								SharedPreferences preferences = context
										.getSharedPreferences("user_info", Context.MODE_PRIVATE);
								String user_name = preferences.getString(
										"user_name", "");
								String vip = preferences.getString("vip", "");
								String avatar = preferences.getString("avatar",
										"");
								String is_writer = preferences.getString(
										"is_writer", "");

								Intent intent = new Intent(context, More.class);
								intent.putExtra("id", userid.getUserid());
								intent.putExtra("user_name", user_name);
								intent.putExtra("vip", vip);
								intent.putExtra("avatar", avatar);
								intent.putExtra("is_writer", is_writer);
								intent.putExtra("xk_login_user_id",
										xk_login_user_id);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}

							else {
								// Another user's page is opened with type "mine" and the name as
								// shown in the row.
								Intent intent = new Intent(context,
										Attention.class);
								intent.putExtra("user_name",
										item_user_name_str);
								intent.putExtra("id", userid.getUserid()
										.toString());
								intent.putExtra("xk_login_user_id",
										xk_login_user_id);
								intent.putExtra("type", "mine");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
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
	 * Caches a row's views; is_false is rewritten on every bind and read through item_state by the
	 * repost listener.
	 */
	public final class ViewHolder {
		ImageView mine_picture;
		TextView item_user_name, item_user_data, item_user_content,
				item_user_transmit, zf_count;

		LinearLayout my_transpond, mine_details, my_transmit, mine_share;

		ImageView mine_xk_vip, one_img, two_img, three_img, original_one_img,
				original_two_img, original_three_img;

		/**
		 * True when the original parsed, false after the deleted placeholder was shown.
		 */
		boolean is_false = true; // 判断原帖是否被删除
	}

	// 点击转发中的用户或书名,跳转到个人中心或书籍界面
	private static class getUserName extends ClickableSpan {

		private String user_name; // 内容
		private Context context;
		private String xk_login_user_id;
		private String id;

		/**
		 * The last argument is accepted but not stored.
		 */
		getUserName(String name, Context context, String id,
				String xk_login_user_id, String user_id) {

			this.user_name = name;
			this.context = context;
			this.id = id;
			this.xk_login_user_id = xk_login_user_id;
		}

		/**
		 * Keeps the theme's link colour but removes the underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) { // 设置链接样式
			ds.setColor(ds.linkColor); // 设置文本颜色
			// 去掉下划线
			ds.setUnderlineText(false);
		}

		/**
		 * Sets the shared state flag to false before navigating, so the TextView's own click
		 * listener skips its navigation for this tap.
		 */
		@Override
		public void onClick(View widget) { // 重写父类点击事件
			state = false;
			// A '#' in the URL text means a book and opens it by the row's id; otherwise the first
			// '@' is stripped and the name is resolved through getUserid.
			if (user_name.indexOf("#") != -1) {// 跳转到书籍界面

				Intent intent = new Intent(context, Details_novel_test.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("details_novel", id);
				context.startActivity(intent);

			} else
				// 进入个人中心
				getUserid(context, xk_login_user_id,
						MineMentionAdapter.remove(user_name, "@", 1));

		}
	}
}
