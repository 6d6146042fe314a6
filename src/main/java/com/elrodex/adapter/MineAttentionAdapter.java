/*
 * Binds a list of posts to list rows, filling in the avatar, name, date, text and up to three
 * thumbnails. A row can also hold an embedded original post, read from a JSON string on the model;
 * if that string does not parse, the row shows a deleted-post placeholder instead. Click listeners
 * open other activities, passing row data as intent extras. Link spans in the post text are
 * replaced with spans that open a topic screen or look up a username over HTTP. A shared static
 * flag stops a link tap from also firing the row's own text click. Binding the last row sends
 * message 1 to the caller's handler.
 */
package com.elrodex.adapter;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.MyAttentionModel;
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
 * The list is held by reference, not copied. Every click handler reads list.get(position) when the
 * click happens, so it sees the list as it is at that moment, not as it was when the row was
 * bound.
 */
public class MineAttentionAdapter extends BaseAdapter
{
	public Activity context;
	public List<MyAttentionModel> list;
	private String xk_login_user_id;
	/**
	 * Static, so every adapter instance and every span share it. getUserName.onClick sets it
	 * false. The content and forwarded-text listeners navigate only while it is true, and then set
	 * it back to true. When a tap lands on a link, the span's handler clears it, so the row
	 * listener for that same tap skips its own navigation and re-arms the flag.
	 */
	public static boolean state = true;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private Handler myHandler;
	BitmapUtils bitmapUtils;
	/**
	 * Sets up BitmapUtils for the post thumbnails. Images are shown with img_bac while they load
	 * and if loading fails. They are decoded as RGB_565 (2 bytes per pixel) and capped at 50x50.
	 * Avatars use the ImageLoader and options passed in, not this instance.
	 */
	public MineAttentionAdapter(Activity context,
			List<MyAttentionModel> list, String xk_login_user_id,
			DisplayImageOptions options, ImageLoader imageLoader, Handler myHandler)
	{
		this.context = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		this.options = options;
		this.imageLoader = imageLoader;
		this.myHandler = myHandler;
		
		bitmapUtils = new BitmapUtils(context);		
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_bac);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_bac);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(50, 50);
	}

	@Override
	public int getCount() {
		// Counts the rows straight from the list, so the list must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Nothing here depends on getItem or getItemId. Every handler and binding step reads the
		// model directly through list.get(position).
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Reuses or inflates a row through ViewHolder and resets every piece of state that varies per
	 * row, because a recycled view still holds the previous post's visibility and text. It then
	 * attaches listeners that capture final copies of this row's strings and URL arrays. Last, it
	 * rewrites the link spans and may request more data.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// Stays null unless this row has a parseable original post. It is passed to every
		// getUserName span built below.
		String original_name = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// Inflating with a null parent means the root view's layout_* attributes in the XML
			// are not resolved against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_adapter, null);
			holder.mine_picture = (ImageView) convertView.findViewById(R.id.mine_picture);
			holder.item_user_name = (TextView) convertView.findViewById(R.id.item_user_name);
			holder.item_user_data = (TextView) convertView.findViewById(R.id.item_user_data);
			holder.mine_xk_vip = (ImageView) convertView.findViewById(R.id.mine_xk_vip);
			holder.my_transpond = (LinearLayout) convertView.findViewById(R.id.mine_transpond);
			holder.item_user_transmit = (TextView) convertView.findViewById(R.id.item_content);
			holder.zf_count = (TextView) convertView.findViewById(R.id.zf_count);
			holder.item_user_content = (TextView) convertView.findViewById(R.id.item_user_content);
			holder.mine_details = (LinearLayout) convertView.findViewById(R.id.mine_details);
			holder.mine_share = (LinearLayout) convertView.findViewById(R.id.mine_share);
			holder.my_transmit = (LinearLayout) convertView.findViewById(R.id.my_transmit_is_show);
			holder.one_img = (ImageView) convertView.findViewById(R.id.one_img);
			holder.two_img = (ImageView) convertView.findViewById(R.id.two_img);
			holder.three_img = (ImageView) convertView.findViewById(R.id.three_img);
			holder.original_one_img = (ImageView) convertView.findViewById(R.id.original_one_img);
			holder.original_two_img = (ImageView) convertView.findViewById(R.id.original_two_img);
			holder.original_three_img = (ImageView) convertView.findViewById(R.id.original_three_img);
			holder.is_false = true;
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// getUrl_list() must not be null; only its size and entries are used.
		List<Url_List_Model> urllist = list.get(position).getUrl_list();
		final int img_num = urllist.size();
	
		// Sized to the full URL count, but only indexes 0 to 2 are filled. With 5 URLs the array
		// has length 5 and entries 3 and 4 stay null. The image viewer receives those nulls as
		// well.
		final String[] imageUrls = new String[img_num];
		// The thumbnails are hidden explicitly because a recycled row may still show images from
		// another post.
		if(urllist.size() == 0)
		{
			holder.one_img.setVisibility(View.GONE);
			holder.two_img.setVisibility(View.GONE);
			holder.three_img.setVisibility(View.GONE);
		}
		// Each step hides the slots after itself, so the final visibility matches the count. With
		// 2 URLs, i=0 shows one and hides two and three, then i=1 shows two and leaves three
		// hidden. The break at i == 2 ignores any further URLs.
		for(int i = 0; i < urllist.size(); i++)
		{
			if(i == 0)
			{
				holder.one_img.setVisibility(View.VISIBLE);
				holder.two_img.setVisibility(View.GONE);
				holder.three_img.setVisibility(View.GONE);
				bitmapUtils.display(holder.one_img, urllist.get(i).getUrl());
				imageUrls[0] = urllist.get(i).getUrl();
			}
			if(i == 1)
			{
				holder.two_img.setVisibility(View.VISIBLE);
				holder.three_img.setVisibility(View.GONE);
				bitmapUtils.display(holder.two_img, urllist.get(i).getUrl());
				 imageUrls[1] = urllist.get(i).getUrl();
			}
			if(i == 2)
			{
				holder.three_img.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.three_img, urllist.get(i).getUrl());
				imageUrls[2] = urllist.get(i).getUrl();
				break;
			}
		}
		this.imageLoader.displayImage(list.get(position).getAvatar(), holder.mine_picture, options);
		
		holder.item_user_name.setText(list.get(position).getUsername());  //名字
		
		holder.zf_count.setText(list.get(position).getZf_count()); //转发数
		
		// StringLink.getAT returns HTML, and Html.fromHtml turns it into spans. Its links become
		// the URLSpans that are rewritten near the end of this method.
		holder.item_user_content.setText(Html.fromHtml(StringLink.getAT(list.get(position).getComcontent())));  //内容
		// A missing date and the literal text "null" both clear the field, so a recycled row does
		// not keep the old date.
		if(list.get(position).getCdate() != null && !list.get(position).getCdate().equals("null"))
		{
			String create_time = list.get(position).getCdate();
			// cdate must be a numeric timestamp string. A non-numeric value throws
			// NumberFormatException, which the code here does not catch.
			String create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"yyyy-MM-dd");
			String now = DateUtil.date_(new Date(), "yyyy-MM-dd");
			// A post from today shows only its time, as HH:mm:ss. Any other day shows the date in
			// yyyy-MM-dd form.
			if(create_time_.equals(now))
			{
				create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"HH:mm:ss");
			}else
			{
				create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"yyyy-MM-dd");
			}
			holder.item_user_data.setText(create_time_);  //时间
		}else
		{
			holder.item_user_data.setText("");
		}
		
		//复用的行需重新标记原帖状态
		holder.is_false = true;
		// The value "0" marks a post with no original. Anything else is treated as a JSON object
		// string.
		String original = list.get(position).getOriginal();
		try
		{
			// my_transmit is made visible before parsing starts. If parsing fails, the catch block
			// still shows this block, now holding the placeholder.
			if(!original.equals("0"))  //转发帖子不为空
			{	
				holder.my_transmit.setVisibility(View.VISIBLE);
				// The JSON needs comcontent, username and urllist. If any of them is missing, or
				// the text is not valid JSON, a JSONException sends control to the catch block
				// below.
				JSONObject jo=new JSONObject(original);	//原转发信息
				String original_comcontent = jo.getString("comcontent");
				original_name = jo.getString("username");
				// The "@name:" form is what getAT turns into a link. The span created for it later
				// strips the "@" and looks up the user.
				String str = "@"+ original_name + ":";
				holder.item_user_transmit.setText(Html.fromHtml(StringLink.getAT(str)));  //转发名字
				holder.item_user_transmit.append(Html.fromHtml(StringLink.getAT(original_comcontent))); //转发内容
				
				String book = list.get(position).getBookId();
				
				// "no_id" means the post has no book. Otherwise the book author and title are
				// appended as links. A link whose URL contains '#' is sent by getUserName to
				// Details_novel_test, with this row's book id.
				if(!book.equals("no_id"))  //是不是转发的帖子
				{
					holder.item_user_transmit.append(Html.fromHtml(StringLink.getAT("@"+list.get(position).getBook_username()+":")));
					holder.item_user_transmit.append(Html.fromHtml(StringLink.getPoundSign(list.get(position).getTitle())));
				}
				
				
				JSONArray ja = jo.getJSONArray("urllist");
				// This array has its own size, separate from imageUrls, and is captured by the
				// three click listeners for original-post images.
				final String[] original_imageUrls  = new String[ja.length()];
				if(ja.length() == 0)
				{
					holder.original_one_img.setVisibility(View.GONE);
					holder.original_two_img.setVisibility(View.GONE);
					holder.original_three_img.setVisibility(View.GONE);
				}
				// Uses the same visibility cascade as the post's own images. There is no break, so
				// entries past index 2 are read but not shown.
				for(int i = 0; i < ja.length(); i++)
				{
					JSONObject my_url = ja.getJSONObject(i);
					String url = my_url.getString("url");   
					
					if(i == 0)
					{
						holder.original_one_img.setVisibility(View.VISIBLE);
						holder.original_two_img.setVisibility(View.GONE);
						holder.original_three_img.setVisibility(View.GONE);
						bitmapUtils.display(holder.original_one_img, url);
						original_imageUrls[0] = url;
					}
					if(i == 1)
					{
						holder.original_two_img.setVisibility(View.VISIBLE);
						holder.original_three_img.setVisibility(View.GONE);
						bitmapUtils.display(holder.original_two_img, url);
						original_imageUrls[1] = url;
					}
					if(i == 2)
					{
						holder.original_three_img.setVisibility(View.VISIBLE);
						bitmapUtils.display(holder.original_three_img, url);
						original_imageUrls[2] = url;
					}
				}
				//查看大图
				holder.original_one_img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Each thumbnail passes the whole array plus its own index as
						// pagerPosition, so the viewer opens at the image that was tapped.
						Intent intent = new Intent(context,ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition",0);
						context.startActivity(intent);
					}
				});
				holder.original_two_img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(context,ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition",1);
						context.startActivity(intent);
					}
				});
				holder.original_three_img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(context,ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition",2);
						context.startActivity(intent);
					}
				});
				
			}
			else  //否则不是转发帖子(无原帖)
			{	
				// With no original, book information is appended to the post's own content instead
				// of the forwarded block.
				holder.my_transmit.setVisibility(View.GONE);
				
				String book = list.get(position).getBookId();
				if(!book.equals("no_id"))
				{
					holder.item_user_content.append(Html.fromHtml(StringLink.getAT("@"+list.get(position).getBook_username()+":")));
					holder.item_user_content.append(Html.fromHtml(StringLink.getPoundSign(list.get(position).getTitle())));
				}
			}	
		} catch (JSONException e)
		{
			// A missing or malformed original is shown as deleted: grey placeholder text, all
			// original images hidden, and is_false set to false so forwarding is refused.
			e.printStackTrace();
			Resources resource = context.getBaseContext().getResources(); 
            ColorStateList right_btn = resource.getColorStateList(R.color.gary);
            holder.item_user_transmit.setText("------原帖已删除------");
            holder.item_user_transmit.setTextColor(right_btn);
            holder.is_false = false;
            holder.original_one_img.setVisibility(View.GONE);
			holder.original_two_img.setVisibility(View.GONE);
			holder.original_three_img.setVisibility(View.GONE);
		}
		// Plain-text copies of the finished row text, captured by the listeners below. They are
		// taken before the span rewrite, which leaves the characters unchanged.
		final String item_user_name_str = holder.item_user_name.getText().toString();
		final String item_user_transmit_str = holder.item_user_transmit.getText().toString();
		final String item_user_content_str = holder.item_user_content.getText().toString();
		final String item_user_data_str = holder.item_user_data.getText().toString();
		// vip and is_writer must not be null. A writer badge replaces the VIP badge, so when both
		// are "1" the registration drawable is shown.
		final String isVIP = list.get(position).getVip();
		final String is_writer = list.get(position).getIs_writer();
		
		if(isVIP.equals("1"))
		{
			holder.mine_xk_vip.setVisibility(View.VISIBLE);
			holder.mine_xk_vip.setBackgroundResource(R.drawable.vip);
		}else
		{
			holder.mine_xk_vip.setVisibility(View.GONE);
		}
		if(is_writer.equals("1"))
		{
			holder.mine_xk_vip.setVisibility(View.VISIBLE);
			holder.mine_xk_vip.setBackgroundResource(R.drawable.registration);
		}
		
		//转发内容
		holder.item_user_transmit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				// The forwarded block only shows on rows with an original, so this click re-parses
				// that JSON. It needs id, username, avatar, cdate, vip, is_writer, user_id and
				// comcontent. A missing key is only logged, and nothing opens.
				if(state)
				{
					try 
					{
						
						JSONObject jo=new JSONObject(list.get(position).getOriginal());	//原转发信息
						
						String rid = jo.getString("id");   		//转发id
						String username = jo.getString("username");  //真实用户名
						String avatar = jo.getString("avatar");  		//头像
						String cdate = jo.getString("cdate");  			//时间
						String vip = jo.getString("vip");  //VIP
						String is_writer = jo.getString("is_writer"); 
						String user_id = jo.getString("user_id"); 
						String comcontent = jo.getString("comcontent");  //内容
						Intent intent = new Intent(context, ForwardingRecord.class);
						intent.putExtra("transmit", item_user_transmit_str);
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("id", rid);
						intent.putExtra("zf_count",list.get(position).getZf_count());
						intent.putExtra("username", username);
						intent.putExtra("avatar", avatar);
						intent.putExtra("cdate", cdate);
						intent.putExtra("vip", vip);
						intent.putExtra("is_writer", is_writer);
						intent.putExtra("user_id", user_id);
						intent.putExtra("comcontent",comcontent);
						
						intent.putExtra("book_id", list.get(position).getBookId());
						intent.putExtra("book_user_name", list.get(position).getBook_username());
						intent.putExtra("book_title",list.get(position).getTitle());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The flag is re-armed even when this click was suppressed, so the next plain tap
				// works.
				state = true;
					
			}
		});
		
		// Copied into a final local because the holder's field changes when the row is reused.
		// This pins the listener to this binding's parse result.
		final boolean item_state = holder.is_false;
		//转发 item
		holder.my_transpond.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(!item_state)
				{
					Toast.makeText(context, "原帖已删除，无法转发", Toast.LENGTH_SHORT).show();
				}else{
					// Passes the raw original JSON along with the display strings and this post's
					// own image URLs to the forwarding screen.
					Intent intent = new Intent(context,Transpond.class);
					
					intent.putExtra("book_id", list.get(position).getBookId());   //帖子id
					intent.putExtra("transmit", item_user_transmit_str);  //转发名字和内容
					intent.putExtra("zid", list.get(position).getId());  //转发的zid
					String original = list.get(position).getOriginal();  //被转发的内容
					intent.putExtra("original", original);
					intent.putExtra("xk_login_user_id", xk_login_user_id);
					intent.putExtra("item_user_name", item_user_name_str);
					intent.putExtra("item_user_content", item_user_content_str);
					intent.putExtra("imageUrls", imageUrls);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		//用户详情
		holder.mine_details.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the author's profile with type "mine". The avatar listener below does the
				// same but takes the name from the rendered text.
				Intent intent = new Intent(context,Attention.class);
				intent.putExtra("user_name", list.get(position).getUsername());
				intent.putExtra("id", list.get(position).getUser_id());
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("type", "mine");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		holder.mine_share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyShare shrae = new MyShare();
				shrae.Share(context, "address", "title", "titleUrl", "text", "img_path", "img_url", "Url", "myComment", "Site", "SiteUrl");
			}
		});
		//评论
		holder.item_user_content.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				// The content text opens the post details only when the tap did not hit a link
				// span, as explained for state.
				if(state)
				{
					Intent intent = new Intent(context,Details.class);
					intent.putExtra("avatar",list.get(position).getAvatar());
					intent.putExtra("user_name", item_user_name_str);
					intent.putExtra("data",item_user_data_str);
					intent.putExtra("content",list.get(position).getComcontent());
					intent.putExtra("transmit",item_user_transmit_str);
					intent.putExtra("original", list.get(position).getOriginal());
					intent.putExtra("book_user_name", list.get(position).getBook_username());
					intent.putExtra("book_title", list.get(position).getTitle());
					intent.putExtra("item_user_content", item_user_content_str);
					intent.putExtra("rid",list.get(position).getId());
					intent.putExtra("transmit_id", list.get(position).getBookId());
					intent.putExtra("vip", list.get(position).getVip());
					intent.putExtra("is_writer", list.get(position).getIs_writer());
					
					intent.putExtra("imageUrls", imageUrls);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				state = true;
			}
		});
		holder.mine_picture.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Log.d("tag", "MineAttentionAdapter--514--xk_login_user_id = " + xk_login_user_id);
				Intent intent = new Intent(context, Attention.class);
				intent.putExtra("user_name", item_user_name_str);
				intent.putExtra("id", list.get(position).getUser_id());
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("type", "mine");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		

		
		//查看大图
		holder.one_img.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// The post's own thumbnails open the viewer with imageUrls, starting at their own
				// slot.
				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition",0);
				context.startActivity(intent);
			}
		});
		holder.two_img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition",1);
				context.startActivity(intent);
			}
		});
		holder.three_img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition",2);
				context.startActivity(intent);
			}
		});
		
		
		//设置超链接可点击
		holder.item_user_content.setMovementMethod(LinkMovementMethod.getInstance());
		holder.item_user_transmit.setMovementMethod(LinkMovementMethod.getInstance());
		
		//用户名、话题、表情点击
		CharSequence user_content = holder.item_user_content.getText();
		// Collects the URLSpans produced by Html.fromHtml and copies the text. It then clears
		// every span and adds a getUserName span over each old link's range. Last,
		// FaceConversionUtil turns expression text into images, sized using the screen width. Any
		// other HTML styling is lost in the clearSpans step.
		if (user_content instanceof Spannable)
		{
			int end = user_content.length();
			Spannable sp = (Spannable)holder.item_user_content.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(user_content);
			style.clearSpans();// should clear old spans
			for (URLSpan urlSpan : urls)
			{
				// Every link in the row gets the row's book id. It only matters for '#' links,
				// which open that book's topic.
				getUserName clickSpan = new getUserName(urlSpan.getURL(), context, list.get(position).getBookId(), xk_login_user_id, original_name);
				
				style.setSpan(clickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(context, style, screenWidth, true);
			holder.item_user_content.setText(spannableTemp);
		}
		
		// Applies the same span rewrite to the forwarded text, which may also be the deleted-post
		// placeholder with no spans.
		CharSequence user_transmit = holder.item_user_transmit.getText();
		if (user_transmit instanceof Spannable)
		{
			int end = user_transmit.length();
			Spannable sp = (Spannable)holder.item_user_transmit.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(user_transmit);
			style.clearSpans();// should clear old spans
			for (URLSpan urlSpan : urls)
			{
				getUserName clickSpan = new getUserName(urlSpan.getURL(), context, list.get(position).getBookId(), xk_login_user_id, original_name);
				
				style.setSpan(clickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(context, style, screenWidth, true);
			holder.item_user_transmit.setText(spannableTemp);
		}

		//滑动到最后一个自动加载数据
		if(position == list.size() - 1)
		{
			myHandler.sendEmptyMessage(1);
		}
		return convertView;
	}
		
		//内容点击事件
		private static class getUserName extends ClickableSpan
		{
			private String user_name;
			private Context context;
			private String id;
			private String xk_login_user_id;
			getUserName(String name, Context context, String id, String xk_login_user_id, String user_id)
			{
				this.user_name = name;
				this.context = context;
				this.id = id;
				this.xk_login_user_id = xk_login_user_id;
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the link colour but drops the underline.
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) 
			{	
				// Cleared before navigating so the TextView click listener for the same tap skips
				// its own navigation.
				state = false;
				// A '#' anywhere in the URL marks a topic link. All other URLs are treated as
				// @usernames.
				if(user_name.indexOf("#") != -1) //是不是转发的帖子(话题)
				{
					Intent intent = new Intent(context,Details_novel_test.class);
					intent.putExtra("details_novel", id);   //小说帖子id
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				else
				{

					// Strips the first "@". For example, "@alice" gives "alice". The URL must
					// contain "@": with none, indexOf returns -1 and substring(0, -1) throws.
					String user_name_id = MineAttentionAdapter.remove(user_name, "@", 1);
		
					getUserid(context, xk_login_user_id, user_name_id);
				}
			}
      }
		/**
		 * Makes an asynchronous GET to Connector.GET_USERID with the username and a 20-second
		 * timeout. On success it opens either the logged-in user's own More screen or another
		 * user's Attention screen. It returns at once; the result arrives through the handler
		 * callbacks.
		 */
		private static void getUserid(final Context context, final String xk_login_user_id, final String username)
		{
			
			AsyncHttpClient client = new AsyncHttpClient();
		    client.setTimeout(20 * 1000);
		    RequestParams params = new RequestParams();
		    params.put("username", username); //参数名 和参数
		    client.get(Connector.GET_USERID, params, new AsyncHttpResponseHandler()
		    {
		    	
		    	@Override
				public void onStart() 
		    	{
			    	super.onStart();
		    	
				}
		    	
		 
		         @Override
		         public void onSuccess(String content)
		         {
		             super.onSuccess(content);
		             // If the body is not JSON, jsonObject stays null and is still passed to
		             // Jsonanalysis.getuUserid.
		             JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		             Userid userid = Jsonanalysis.getuUserid(jsonObject);
		             // The server returns its error text in the same field as the id. Two fixed
		             // messages (empty name, unknown name) are shown as a toast instead of being
		             // treated as an id.
		             if(!userid.getUserid().equals("昵称不能为空!") && !userid.getUserid().equals("昵称不存在"))
		             {
		            	 if(userid.getUserid().equals(xk_login_user_id))
		 		        {
		            			// The user's own profile comes from the "user_info" preferences,
		            			// with "" for any missing key, not from the server response.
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
		 		        }else
		 		        {
		 		        	Intent intent = new Intent(context,Attention.class);
							intent.putExtra("user_name", username);
							intent.putExtra("id", userid.getUserid().toString());
							intent.putExtra("xk_login_user_id", xk_login_user_id);
							intent.putExtra("type", "mine");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
		 		        }
		             }else
		             {
		            	 Toast.makeText(context,userid.getUserid(),Toast.LENGTH_SHORT).show();
		             }
		               
		         }
		         @SuppressLint("ShowToast")
				@Override
		         public void onFailure(Throwable error)
		         {
		         	// A failed request is only logged, so the tap shows no feedback.
		         	Log.d("C2", "attention error = " + error);
		         }
		         @Override
				public void onFinish() {
					super.onFinish();
					Log.d("C2", "onFinish");
				}
		    });
		}
	
		
		//移除指定字符串
		public static String remove(String str, String key, int n)
		{
			String reStr = "";
			if (n == 1)
			{
				int i = str.indexOf(key);
				reStr = str.substring(0, i) + str.substring(i + 1);
				n--;
			}
			else
			{
				int i = str.indexOf(key);
				reStr = str.substring(0, i + 1) + remove(str.substring(i + 1), key, n - 1);
			}
			return reStr;
		}
		
		/**
		 * Holds the row's looked-up views so findViewById runs only when a row is first inflated.
		 */
		public final class ViewHolder
		{
			public LinearLayout my_transpond;
			public TextView zf_count;
			public LinearLayout mine_details;
			public LinearLayout mine_share;
			public LinearLayout my_transmit;
			public ImageView one_img;
			public ImageView two_img;
			public ImageView three_img;
			public ImageView mine_picture = null;
			public TextView item_user_name = null;
			public TextView item_user_data = null;
			public ImageView mine_xk_vip;
			public TextView item_user_transmit = null;
			public TextView item_user_content = null;
			public ImageView original_one_img;	
			public ImageView original_two_img;	
			public ImageView original_three_img;
			/**
			 * True while the row's original post is readable or absent. The JSON catch in getView
			 * sets it false, and getView resets it to true at the start of every binding.
			 */
			public boolean is_false = true;
		}
		
}
