/*
 * Binds a user's list of posts into list rows and wires each row's taps to other screens. getView
 * fills a recycled ViewHolder with the post text, its date and forward count, and up to three
 * thumbnails. When the post's original field is not "0", it parses that field as JSON to show the
 * forwarded post with its own thumbnails. Link markup in both texts is swapped for getUserName
 * spans. Tapping an @name span resolves a user id over HTTP through getUserid and opens either the
 * logged-in user's page or another user's page, and a span containing "#" opens a book page. The
 * static state flag lets a span tap suppress the row-level click that the same tap would also
 * fire.
 */
package com.elrodex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.elrodex.model.MyRattleModle;
import com.elrodex.model.Url_List_Model;
import com.elrodex.model.Userid;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;
import com.elrodex.util.StringLink;
import com.elrodex.view.MyDialog;
import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.ForwardingRecord;
import com.elrodex.elrodex.ImageViewDetails;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.MyShare;
import com.elrodex.elrodex.Transpond;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over the public list of posts; each row is read from it by position.
 */
public class MineRattleAdapter extends BaseAdapter{

	private Activity context;
	/**
	 * Shared by every instance and every span. getUserName.onClick sets it to false. The content
	 * and transmit click handlers open a page only while it is true, and they reset it to true
	 * afterwards, so a link tap does not also open the row's detail page.
	 */
	public static boolean state = true;     //控制 item--content和transmit 的点击事件
	public List<MyRattleModle> list;
	/**
	 * xk_login_user_id goes into most launched intents and into getUserid to decide whose page to
	 * open; user_name is only sent to the forward screen.
	 */
	private String xk_login_user_id,user_name;
	
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Loads every thumbnail in the rows and is configured once in the constructor.
	 */
	BitmapUtils bitmapUtils;
	/**
	 * Profile values of the list's owner, passed unchanged to Details when the post text is
	 * tapped.
	 */
	private String Avatar,item_user_name,vip,is_writer;
	public MineRattleAdapter(Activity context, List<MyRattleModle> list,String xk_login_user_id,
			String user_name,DisplayImageOptions options,ImageLoader imageLoader, String Avatar,String item_user_name,String vip,String is_writer) {

		this.context = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		this.user_name = user_name;          //转发实用
		this.options=options;
		this.imageLoader=imageLoader;
		
		// Thumbnails show img_bac while loading and on failure. They are decoded as RGB_565 (2
		// bytes per pixel) and limited to 50x50 to keep memory low for small row images.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_bac);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_bac);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(50, 50);
		
		this.Avatar = Avatar;
		this.item_user_name = item_user_name;  //点击头像之后显示的user_name
		this.vip = vip;
		this.is_writer = is_writer;
	}
	
	//item的数量-
	@Override
	public int getCount() {
		// One row per post in list; list must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Fills the row for list[position]: text, forwarded original, date, images, link spans and
	 * click handlers, in that order. Text snapshots are taken between the text and span steps
	 * because later handlers use them.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Stays null unless the post is a forward whose JSON carries a username; it is handed to
		// every span built for this row.
		String original_name = null;
		ViewHolder holder;
		// Views are inflated and looked up once per new row; a recycled row reuses the holder
		// stored in its tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_rattle_adapter, null);
			holder.item_date = (TextView)convertView.findViewById(R.id.item_date);      //发表日期
			holder.item_user_content = (TextView)convertView.findViewById(R.id.item_user_content);
			holder.my_transmit = (LinearLayout)convertView.findViewById(R.id.my_transmit_is_show);
			holder.item_user_transmit = (TextView)convertView.findViewById(R.id.item_content);
			holder.zf_count = (TextView)convertView.findViewById(R.id.zf_count1);
			holder.my_transpond = (LinearLayout)convertView
                    .findViewById(R.id.mine_transpond);
			holder.mine_share = (LinearLayout)convertView.findViewById(R.id.share);
			holder.one_img = (ImageView)convertView.findViewById(R.id.one_img);
			holder.two_img = (ImageView)convertView.findViewById(R.id.two_img);
			holder.three_img = (ImageView)convertView.findViewById(R.id.three_img);
			holder.original_one_img = (ImageView)convertView.findViewById(R.id.original_one_img);
			holder.original_two_img = (ImageView)convertView.findViewById(R.id.original_two_img);
			holder.original_three_img = (ImageView)convertView.findViewById(R.id.original_three_img);
			holder.sanjiao_top = convertView.findViewById(R.id.sanjiao_top);
			holder.longtime_delete = (LinearLayout)convertView.findViewById(R.id.longtime_delete);
			
			// Assumes the original post exists; the JSON catch below clears it.
			holder.is_false = true;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
			// Reset on every bind so a recycled row does not keep the deleted-original mark of the
			// row it showed before.
			holder.is_false = true;
		}
		
		//userContent
		holder.item_user_content.setText(Html.fromHtml(StringLink.getAT(list.get(position).getComcontent())));
		// Lets the anchors produced by StringLink.getAT respond to taps; the URLSpans found later
		// come from this markup.
		holder.item_user_content.setMovementMethod(LinkMovementMethod.getInstance());     //让内容中的链接可以点击
		
		// "0" marks an own post. Anything else is treated as a JSON object of the forwarded post
		// with comcontent, username, urllist, id, avatar, cdate, user_id, vip and is_writer.
		String original = list.get(position).getOriginal();
		try {
			// Any parse failure or missing key from here on jumps to the catch, which shows the
			// deleted-original notice.
			if(!original.equals("0")){
				holder.sanjiao_top.setVisibility(View.VISIBLE);
				holder.my_transmit.setVisibility(View.VISIBLE);
				JSONObject jo = new JSONObject(
						list.get(position).getOriginal());
				String comcontent = jo.getString("comcontent");
				original_name = jo.getString("username");
				// For a username of abc the prefix becomes "@abc:", and getAT turns it into link
				// markup ahead of the forwarded text.
				String username = "@" + original_name + ":";
				holder.item_user_transmit.setText(Html
						.fromHtml(StringLink.getAT(username)));    //被转发者的userName！！显示内容
				holder.item_user_transmit.append(Html
						.fromHtml(StringLink.getAT(comcontent)));  //@被转发者：后面的被转发内容
				holder.item_user_transmit.setMovementMethod(LinkMovementMethod.getInstance());

				// A book_id of "no_id" means no book is attached. Otherwise "@book_username:" and
				// the title wrapped by getPoundSign are appended to the forwarded text.
				String book_title = list.get(position).getTitle();
				String book_id = list.get(position).getBook_id();      
				//是否是转发作品
				if (!book_id.equals("no_id")) {
					holder.item_user_transmit.append(Html.fromHtml(StringLink
							.getAT("@"
									+ list.get(position).getBook_username()
									+ ":")));
					holder.item_user_transmit.append(Html.fromHtml(StringLink
							.getPoundSign(book_title)));
				}
				
				/****************************原文里面的图片******************************/

				JSONArray ja = jo.getJSONArray("urllist");
				// Sized to the number of urls, but only slots 0 to 2 are filled, so any entries
				// past index 2 stay null and are passed to the viewer as they are.
				final String original_imageUrls[] = new String[ja.length()];
				// With no urls all three original thumbnails are hidden; otherwise the loop sets
				// each one.
				if(ja.length()==0){                                       //根据url是否存在来控制图片
					holder.original_one_img.setVisibility(View.GONE);
					holder.original_two_img.setVisibility(View.GONE);
					holder.original_three_img.setVisibility(View.GONE);
				}
				for (int j = 0; j < ja.length(); j++) {
					JSONObject my_url = ja.getJSONObject(j);
					String url = my_url.getString("url");
					// Each step shows its own view and hides the ones after it. With two urls, j=0
					// shows one and hides two and three, then j=1 shows two and hides three, so
					// three stays hidden even on a recycled row.
					if(j==0){
						holder.original_one_img.setVisibility(View.VISIBLE);
						holder.original_two_img.setVisibility(View.GONE);
						holder.original_three_img.setVisibility(View.GONE);
						bitmapUtils.display(holder.original_one_img, url);
						original_imageUrls[0]=url;
					}
					if(j==1){
						holder.original_two_img.setVisibility(View.VISIBLE);
						holder.original_three_img.setVisibility(View.GONE);
						bitmapUtils.display(holder.original_two_img, url);
						original_imageUrls[1]=url;
					}
					if(j==2){
						holder.original_three_img.setVisibility(View.VISIBLE);
						bitmapUtils.display(holder.original_three_img, url);
						original_imageUrls[2]=url;
					}
				}

				/************************点击原文里面的图片************************/
				
				holder.original_one_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// Each original thumbnail opens the image viewer on the whole url array,
						// starting at that thumbnail's index.
						Intent intent = new Intent(context,ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 0);
						context.startActivity(intent);
					}
				});
				holder.original_two_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						Intent intent = new Intent(context,ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 1);
						context.startActivity(intent);
					}
				});
				holder.original_three_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						Intent intent = new Intent(context,ImageViewDetails.class);
						intent.putExtra("imageUrls", original_imageUrls);
						intent.putExtra("pagerPosition", 2);
						context.startActivity(intent);
					}
				});
			}else{  //如果不是转发的，就不显示下面框框
				// Hides the forward frame and empties its text so a recycled row does not carry
				// the previous row's forward into item_user_transmit_str.
				holder.sanjiao_top.setVisibility(View.GONE);
				holder.my_transmit.setVisibility(View.GONE);
				holder.item_user_transmit.setText("");
				/****************************显示书名******************************/
				String book_title = list.get(position).getTitle();
				String book_id = list.get(position).getBook_id();
				Log.d("C2", "book_title = " + book_title);
				// For an own post, the book reference is appended to the post text instead of the
				// forward frame.
				if (!book_id.equals("no_id")) {
					holder.item_user_content.append(Html.fromHtml(StringLink
							.getAT("@" + list.get(position).getBook_username()
									+ ":")));
					holder.item_user_content.append(Html.fromHtml(StringLink
							.getPoundSign(book_title)));
				}
			}
		} catch (JSONException e) {
			// Reached when the original is not valid JSON or lacks a key. The frame was already
			// made visible above, so it shows a gray deleted notice, hides the original thumbnails
			// and marks the row so forwarding is refused.
			e.printStackTrace();
			Resources resource = context.getBaseContext()  
	                .getResources();  
	        ColorStateList right_btn = resource  
	                .getColorStateList(R.color.gary); 
			holder.item_user_transmit.setText("------原帖已删除------");  
			holder.item_user_transmit.setTextColor(right_btn);  
			holder.is_false = false;
			holder.original_one_img.setVisibility(View.GONE);
			holder.original_two_img.setVisibility(View.GONE);
			holder.original_three_img.setVisibility(View.GONE);
		}
		// Plain-text copies taken before the link and emoticon spans are rebuilt; the click
		// handlers below capture these values.
		final String item_user_transmit_str = holder.item_user_transmit.getText().toString();
		final String item_user_content_str = holder.item_user_content.getText().toString();
		
		/************************显示日期******************************/
		
		if(list.get(position).getCdate()==null||list.get(position).getCdate().equals("null")){
			holder.item_date.setText("");
		}else{
			String create_time = DateUtil.pTimeStampToJDatetime(Long.valueOf(list.get(position).getCdate()), "yyyy-MM-dd\tHH:mm:ss");
			holder.item_date.setText(create_time);
		}
		holder.zf_count.setText(list.get(position).getZf_count());
		/********************************显示图片***************************/
		
		List<Url_List_Model> urllist = list.get(position).getUrl_list();
		// Same three-slot scheme as the original images, filled from the post's own url list.
		final String imageUrls[] = new String[urllist.size()];
		if(urllist.size()==0){                                       //根据url是否存在来控制图片
			holder.one_img.setVisibility(View.GONE);
			holder.two_img.setVisibility(View.GONE);
			holder.three_img.setVisibility(View.GONE);
		}
		for (int i = 0; i < urllist.size(); i++) {
			// Same cascade as above: each shown image hides the ones after it, so leftover views
			// from a recycled row are cleared.
			if(i==0){
				holder.one_img.setVisibility(View.VISIBLE);
				holder.two_img.setVisibility(View.GONE);
				holder.three_img.setVisibility(View.GONE);
				bitmapUtils.display(holder.one_img, urllist.get(i).getUrl());
				Log.d("C4", "urllist.url = " + urllist.get(i).getUrl());
				imageUrls[0] = urllist.get(i).getUrl();
			}
			if(i==1){
				holder.two_img.setVisibility(View.VISIBLE);
				holder.three_img.setVisibility(View.GONE);
				bitmapUtils.display(holder.two_img, urllist.get(i).getUrl());
				imageUrls[1] = urllist.get(i).getUrl();
			}
			if(i==2){
				holder.three_img.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.three_img, urllist.get(i).getUrl());
				Log.d("C4", "urllist.url = " + urllist.get(i).getUrl());
				imageUrls[2] = urllist.get(i).getUrl();
			}
		}
		// Tapping the forwarded text opens ForwardingRecord, reading the extras from the forwarded
		// post's JSON, which is parsed again here. If parsing fails, nothing opens.
		holder.item_user_transmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// False only when a link span in this text was just tapped; see the state field.
				if (state) {
					try {
						JSONObject jo = new JSONObject(
								list.get(position).getOriginal());
						String rid = jo.getString("id");
						Intent intent = new Intent(context,
								ForwardingRecord.class);
						intent.putExtra("transmit", item_user_transmit_str); //把对方整条显示内容传过去
						intent.putExtra("comcontent", jo.getString("comcontent"));
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("id", rid);
						intent.putExtra("zf_count", list.get(position)
								.getZf_count());
						intent.putExtra("avatar", jo.getString("avatar"));
						intent.putExtra("cdate", jo.getString("cdate"));
						intent.putExtra("username", jo.getString("username"));
						intent.putExtra("user_id", jo.getString("user_id"));
						intent.putExtra("vip", jo.getString("vip"));
						intent.putExtra("is_writer", jo.getString("is_writer"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Cleared for the next tap whether or not a page opened.
				state = true;
			}
		});
		/****************************点击图片之后**********************/
		
		
		holder.one_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Own thumbnails open the viewer on this post's url array at the tapped index.
				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition", 0);
				context.startActivity(intent);
			}
		});

		holder.two_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition", 1);
				context.startActivity(intent);
			}
		});
		
		holder.three_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, ImageViewDetails.class);
				intent.putExtra("imageUrls", imageUrls);
				intent.putExtra("pagerPosition", 2);
				context.startActivity(intent);
			}
		});
		
		// Returning false leaves the long press unconsumed, so other long-click handling still
		// runs.
		holder.longtime_delete.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return false;
			}
		});
		
		// Also returns false for the whole row, so the long press is not consumed here.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return false;
			}
		});
		
		
		/*************************把链接换成自定义的可点击span*****************************************/
		
		CharSequence user_content = holder.item_user_content.getText();
		// Only spannable text carries the URLSpans from the link markup; plain text skips the
		// rebuild.
		if (user_content instanceof Spannable) {  
	        int end = user_content.length();  
	        Spannable sp = (Spannable) holder.item_user_content.getText();  
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
	        SpannableStringBuilder style = new SpannableStringBuilder(  
	        		user_content);  
	        // Removes every span copied from the old text, including any HTML styling, so only the
	        // new getUserName spans and the emoticon spans remain.
	        style.clearSpans();// should clear old spans  
	        for (URLSpan url : urls) {  
	        	// The span keeps the anchor's URL as its name; this is what onClick later searches
	        	// for "#" or strips of "@".
	        	getUserName myURLSpan = new getUserName(url.getURL(), context,list.get(position).getBook_id(),  
	        			xk_login_user_id,original_name);  
	            // Each new span covers exactly the range the old URLSpan covered in the same text.
	            style.setSpan(myURLSpan, sp.getSpanStart(url),  
	                    sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        }
	        //表情设置		
    		WindowManager wm = context.getWindowManager();
    		Display display = wm.getDefaultDisplay(); 
    		// The screen width is passed to the emoticon conversion.
    		int screenWidth = display.getWidth();
    		Log.d("C5", "screenWidth = " + screenWidth);
    		SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(context, style, screenWidth, true);
	        holder.item_user_content.setText(spannableTemp);  
	    }  
		
		CharSequence user_transmit = holder.item_user_transmit.getText();
		// Same rebuild for the forwarded text, using the same book_id and original_name.
		if (user_transmit instanceof Spannable) {  
	        int end = user_transmit.length();  
	        Spannable sp = (Spannable) holder.item_user_transmit.getText();  
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
	        SpannableStringBuilder style = new SpannableStringBuilder(  
	        		user_transmit);  
	        style.clearSpans();// should clear old spans  
	        for (URLSpan url : urls) {  
	        	getUserName myURLSpan = new getUserName(url.getURL(), context,list.get(position).getBook_id(),
	        			xk_login_user_id,original_name);  
	            style.setSpan(myURLSpan, sp.getSpanStart(url),  
	                    sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        }  
	        //表情设置		
    		WindowManager wm = context.getWindowManager();
    		Display display = wm.getDefaultDisplay(); 
    		int screenWidth = display.getWidth();
    		Log.d("C5", "screenWidth = " + screenWidth);
    		SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(context, style, screenWidth, true);
	        holder.item_user_transmit.setText(spannableTemp);  
	    } 
		/*************************点击转发框框之后*****************************************/
		final boolean item_state = holder.is_false;
		holder.my_transpond.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A forward whose original failed to parse cannot be forwarded again; only a toast
				// appears.
				if(item_state!=true){
					Toast.makeText(context, "原帖已删除，无法转发", Toast.LENGTH_SHORT).show();
				}else{
				Log.d("C2","book_id = " + list.get(position).getBook_id());
				Log.d("C2","transmit = " + item_user_transmit_str);
				Log.d("C2","zid = " + list.get(position).getId());
				Log.d("C2","xk_login_user_id = " + xk_login_user_id);
				Log.d("C2","item_user_name = " + user_name);
				Log.d("C2","item_user_content =" + item_user_content_str);
				// The forward screen receives the raw original JSON, this post's id as zid, and
				// the text snapshots and image urls taken during binding.
				Intent intent = new Intent(context, Transpond.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("book_id", list.get(position).getBook_id());
				intent.putExtra("transmit", item_user_transmit_str);
				String original = list.get(position).getOriginal();
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("original", original);
				intent.putExtra("zid", list.get(position).getId());
				intent.putExtra("item_user_name", user_name);
				intent.putExtra("item_user_content", item_user_content_str);
				intent.putExtra("imageUrls", imageUrls); //此条item的图片
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				}
			}
		});
		
		/*******************************分享出去*************************************/
		
		holder.mine_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyShare shrae = new MyShare();
				shrae.Share(context, "", "", "", "", "", "", "", "", "","");
			}
		});
		/*******************************点击item_content－－进入详情页****************************/
		
		final String item_user_data_str=holder.item_date.getText().toString(); 
		
		// Tapping the post text opens Details with the owner's profile fields and this row's data,
		// unless a link span in the text was just tapped.
		holder.item_user_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(state){
				Intent intent = new Intent(context, Details.class);
				intent.putExtra("avatar", Avatar);
				intent.putExtra("user_name", item_user_name);
				intent.putExtra("data", item_user_data_str);
				intent.putExtra("content", list.get(position).getComcontent());
				intent.putExtra("transmit", item_user_transmit_str);
				intent.putExtra("original", list.get(position).getOriginal());
				intent.putExtra("book_title", list.get(position).getTitle());
				intent.putExtra("item_user_content", item_user_content_str);
				// rid is this post's id, while transmit_id carries its book_id.
				intent.putExtra("rid", list.get(position).getId());		//这个转发的ID
				intent.putExtra("transmit_id", list.get(position).getBook_id());
				intent.putExtra("vip", vip);
				intent.putExtra("is_writer", is_writer);
				intent.putExtra("imageUrls", imageUrls); //此条item的图片
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				}
				state = true;
			}
		});
		
		return convertView;
	}

	
	/**
	 * Looks up a user id by nickname. Each call puts a new AsyncHttpClient with a 20 second
	 * timeout into App.client and sends a GET to Connector.GET_USERID with a username parameter.
	 * The reply decides which page opens.
	 */
	private static void getUserid(final Context context,final String xk_login_user_id, final String username) {
		App.client = new AsyncHttpClient();
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		Log.d("C2",username);
		params.put("username", username);
		App.client.get(Connector.GET_USERID, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("C2","onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
						Log.d("C2", "返回的userid -》" + content);
						Userid userid = Jsonanalysis
								.getuUserid(jsonObject);
						// These two messages come back in the userid field instead of an id and
						// are shown as a toast.
						if (userid.getUserid().equals("昵称不能为空!")
								|| userid.getUserid().equals("昵称不存在")) {
							Toast.makeText(context, userid.getUserid(),
									Toast.LENGTH_SHORT).show();
						} else {
							// The logged-in user's own id opens More, filled from the "user_info"
							// preferences; any other id opens Attention with type "mine".
							if (userid.getUserid()
									.equals(xk_login_user_id)) {
								SharedPreferences user_info = context
										.getSharedPreferences("user_info",
												Context.MODE_PRIVATE);
								String user_name = user_info.getString("user_name",
										"");
								String vip = user_info.getString("vip",
										"");
								String avatar = user_info.getString("avatar","");
								String is_writer = user_info.getString("is_writer", "");
								Intent intent = new Intent(context,
										More.class);
								intent.putExtra("id", userid.getUserid());
								intent.putExtra("user_name", user_name);
								intent.putExtra("vip", vip);
								intent.putExtra("avatar", avatar);
								intent.putExtra("is_writer", is_writer);
								intent.putExtra("xk_login_user_id",
										xk_login_user_id);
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

					@Override
					public void onFailure(Throwable error) {
						// A failed request is only logged; no page opens and no message is shown.
						Log.d("C2","attention error = " + error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("C2","onFinish");
					}
				});
	}

	/**
	 * Link span for one anchor: user_name holds the anchor's URL text and id holds the row's
	 * book_id.
	 */
	private static class getUserName extends ClickableSpan {  

		private String user_name;
		private Context context;
		private String id;
		private String xk_login_user_id;
	    getUserName(String name, Context context,String id,String xk_login_user_id,String original_name) {  
	        user_name = name;
	        this.context = context;
	        this.id = id;
	        this.xk_login_user_id = xk_login_user_id;
	    } 
	    
	    @Override  
	    public void updateDrawState(TextPaint ds) {  
	        // Draws in the link color without an underline.
	        ds.setColor(ds.linkColor);  
	        ds.setUnderlineText(false); // 去掉下划线  
	    }  
	  
	    @Override  
	    public void onClick(View widget) {
	    	// Set first so the TextView's own click handler, which runs on the same tap, skips its
	    	// navigation.
	    	state = false;
	    	// A URL containing "#" opens the book page for the row's book_id. Otherwise the first
	    	// "@" is cut and the rest is looked up as a nickname; for "@abc" the lookup uses
	    	// "abc".
	    	if(user_name.indexOf("#")!=-1){
	    		Intent intent = new Intent(context,Details_novel_test.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("details_novel", id);
				context.startActivity(intent);
	    	}else{
				getUserid(context, xk_login_user_id, remove(user_name, "@", 1));
	    	}
		}  
	} 
	
	//去掉source中第times次出现的target
	public static String remove(String source, String target, int times) {
		String result;
		if (times == 1) {
			int index = source.indexOf(target);
			result = source.substring(0, index) + source.substring(index + 1);
			times--;
		} else {
			int index = source.indexOf(target);
			result = source.substring(0, index + 1) + remove(source.substring(index + 1), target, times - 1);
		}
		return result;
	}
	/*****************************弹出删除确认对话框****************************************/
	
	public void  AttintionWindow(View view,final int id){
		final Dialog popupWindowView = new MyDialog(context, R.style.My_Dialog);
		popupWindowView.setContentView(R.layout.my_dialog);
		popupWindowView.show();
		TextView dialog_tishi = (TextView) popupWindowView.findViewById(R.id.dialog_tishi);
		dialog_tishi.setText("是否删除此醒客?");
		TextView dialog_yes = (TextView) popupWindowView.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView.findViewById(R.id.dialog_no);
		//是
		dialog_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("111", "搜索rattle id = " + list.get(id).getId());
			}
		});
		//否
		dialog_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowView.dismiss();
			}
		});
	}
	
	//总item中可复用的东西
	public   final class ViewHolder{    
		/**
		 * Own post thumbnails; the three views below hold the forwarded post's thumbnails.
		 */
		ImageView one_img;                //系统图片框征                                 
	    ImageView two_img;                //系统图片框征
	    ImageView three_img;              //系统图片框征   	  
	    ImageView original_one_img;       //转发图片
	    ImageView original_two_img;       //转发图片
	    ImageView original_three_img;     //转发图片
	    TextView item_date;                  //每一条下面的日期显示
	    TextView item_user_content;     //item显示的内容 
	    TextView item_user_transmit;    //转发的内容
	    LinearLayout my_transmit;  
	    TextView zf_count;              //转发次数   
	    LinearLayout my_transpond;      //转发框
	    LinearLayout mine_share;		//分享
	    View sanjiao_top;                //转发的三角形
	    LinearLayout longtime_delete;    //长按条目
	    /**
	     * Cleared when the forwarded original cannot be parsed; read once per bind to decide
	     * whether forwarding is allowed.
	     */
	    boolean is_false = true;
	}



}
