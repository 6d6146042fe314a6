/*
 * Renders a list of comment and repost records as ListView rows, each with avatar, name, date,
 * badge, an optional block quoting the original post, one image and a repost count. getView binds
 * each row through a cached ViewHolder and attaches listeners that start other activities with the
 * row's fields as extras. Links in the content and quoted text are replaced with getUserName
 * spans, which either open the topic screen or resolve a username through getUserid before opening
 * a profile. Long presses go to AttintionWindow, which shows a delete prompt only for the
 * logged-in user's own rows; dilete_daodao then posts the deletion and drops the row. The static
 * state flag links a span tap to the click listener of the text view that holds the span.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.NovelComment;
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
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.MyShare;
import com.elrodex.elrodex.Transpond;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Details_novelAdapter extends BaseAdapter  {
	/**
	 * Shared by every adapter instance and span. A span click sets it to false so the enclosing
	 * text view's click listener skips its navigation that once. Those listeners always set it
	 * back to true.
	 */
	public static boolean state = true;
	private Activity context;
	/**
	 * Replaced by the constructor argument, so the caller and the adapter share one list. AddList,
	 * AddList1 and a successful delete all change it in place.
	 */
	private List<NovelComment> list= new ArrayList<NovelComment>();
	DisplayImageOptions options; 
	/**
	 * Login id fixed at construction. It picks the own-profile or other-profile screen and gates
	 * the delete prompt. The repost and share listeners instead reread the id from the "user_info"
	 * preferences at click time.
	 */
	private String xk_login_user_id;
	ImageLoader imageLoader;
	 BitmapUtils bitmapUtils ;
	public Details_novelAdapter(Activity context,List<NovelComment> list,String xk_login_user_id,DisplayImageOptions options, ImageLoader imageLoader) {
		this.context=context;
		this.list=list;
		this.xk_login_user_id=xk_login_user_id;
		this.options=options;
		this.imageLoader=imageLoader;
		// Configured once for the row image: the same placeholder shows while loading and on
		// failure. RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and decoding is
		// capped at 50x50.
		bitmapUtils = new BitmapUtils(context);  
	    bitmapUtils.configDefaultLoadingImage(R.drawable.img_bac);  
	    bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_bac);  
	    bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);  
	    bitmapUtils.configDefaultBitmapMaxSize(50, 50);  
	}
	//加载后面的
	public void AddList(List<NovelComment> list){
		// Appends for paging forward. It does not call notifyDataSetChanged, so the caller must.
		this.list.addAll(list);
	}
	//加载前面的
	public void AddList1(List<NovelComment> list){
		// Prepends the batch and keeps its order: existing [c, d] plus [a, b] gives [a, b, c, d].
		// The caller must refresh the list view.
		this.list.addAll(0, list);
	}
	/**
	 * Row count is the shared list's size, so removals in dilete_daodao shrink it after
	 * notifyDataSetChanged.
	 */
	@Override
	public int getCount() {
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
	 * Caches a row's views so findViewById runs only when a row is first inflated, not on every
	 * rebind of a recycled view.
	 */
	public final class ViewHolder{
		TextView  item_user_name; //用户名
		TextView  item_user_data; //用户时间
		ImageView item_user_vip; //用户是否为vip
		LinearLayout  my_transpond; //转发布局
		TextView  item_user_transmit; //用户转发内容
		TextView  item_user_content; //用户内容
		LinearLayout my_transmit; //我转发的布局是显示
		LinearLayout mine_details;
		TextView zf_count; //转发量
		LinearLayout mine_share; //我的分享
		ImageView mine_picture;
		ImageView one_img;
		LinearLayout longtime_delete; //长按删除
		LinearLayout icon_layout;
		/**
		 * True while the quoted original post exists. getView resets it on every bind because
		 * holders are reused across positions.
		 */
		boolean is_false=true; //判断原帖是否已经删除
	}
	/**
	 * Binds position into a new or recycled row: it fills texts and images, then attaches
	 * listeners that capture position and snapshots of the row's text. Span rewriting runs last so
	 * it sees the final text, including the deleted-original placeholder.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null) {
			holder=new ViewHolder();
			// Inflated without a parent, so layout parameters of the layout's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_adapter, null);
			holder.mine_picture = (ImageView)convertView.findViewById(R.id.mine_picture);
			holder.item_user_name = (TextView)convertView.findViewById(R.id.item_user_name);
			holder.item_user_data = (TextView)convertView.findViewById(R.id.item_user_data);
			holder.item_user_vip = (ImageView)convertView.findViewById(R.id.mine_xk_vip);
			holder.my_transpond = (LinearLayout)convertView.findViewById(R.id.mine_transpond);
			holder.item_user_transmit = (TextView)convertView.findViewById(R.id.item_content);
			holder.item_user_content = (TextView)convertView.findViewById(R.id.item_user_content);
			holder.my_transmit = (LinearLayout)convertView.findViewById(R.id.my_transmit_is_show);
			holder.mine_details = (LinearLayout)convertView.findViewById(R.id.mine_details);
			holder.zf_count = (TextView)convertView.findViewById(R.id.zf_count1);
			holder.mine_share = (LinearLayout)convertView.findViewById(R.id.mine_share);
			holder.one_img = (ImageView)convertView.findViewById(R.id.one_img);
			holder.longtime_delete = (LinearLayout)convertView.findViewById(R.id.longtime_delete);
			holder.icon_layout = (LinearLayout)convertView.findViewById(R.id.icon_layout);
			holder.is_false = true; 
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.zf_count.setText(list.get(position).getZf_count());
			//判断图片
				List<Url_List_Model>  urllist = list.get(position).getUrl_list();
				// An empty URL list hides the image view; any entry shows it.
				if (urllist.size() == 0) {
					holder.one_img.setVisibility(View.GONE);
				} else {
					holder.one_img.setVisibility(View.VISIBLE);
				}
				// Every URL is sent to the same single ImageView, so a row has one image slot
				// however many URLs it carries.
				for (int i = 0; i < urllist.size(); i++) {
					bitmapUtils.display(holder.one_img, urllist.get(i).getUrl());  
				}
			//转发内容
			holder.item_user_transmit.setText(Html.fromHtml(StringLink.getAT("@"+list.get(position).getFrist_user_name()+":"+list.get(position).getFrist_message())));
			//头像
			imageLoader.displayImage(list.get(position).getAvatar(), holder.mine_picture, options);
		//名字
		holder.item_user_name.setText(list.get(position).getUser_name());
		// The content goes through the same StringLink.getAT and Html.fromHtml pass as the quoted
		// line above, which is built as "@" + original name + ":" + original message. Any anchors
		// this produces become URLSpans that the link step near the end replaces.
		holder.item_user_content.setText(Html.fromHtml(StringLink.getAT(list.get(position).getCommentent())));
		//日期
		if(list.get(position).getCdate()==null||list.get(position).getCdate().equals("null")){
			// A missing date arrives either as Java null or as the literal text "null", and both
			// leave the field blank.
			holder.item_user_data.setText("");
		}else{
			// The date must be a numeric epoch string, or Long.valueOf throws. A timestamp on
			// today's calendar date shows as HH:mm:ss, and any other day shows as yyyy-MM-dd.
			String create_time = list.get(position).getCdate();
			String create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"yyyy-MM-dd");
			String now = DateUtil.date_(new Date(),"yyyy-MM-dd");
			if(create_time_.equals(now)){
				create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"HH:mm:ss");
			}else{
				create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time),"yyyy-MM-dd");
			}
			holder.item_user_data.setText(create_time_);
		}
		
		//vip
		if(list.get(position).getIs_writer().equals("1")){
			// The writer badge wins over VIP when both flags are "1".
			holder.item_user_vip.setVisibility(View.VISIBLE);
			holder.item_user_vip.setImageResource(R.drawable.registration);
		}else if(list.get(position).getVip().equals("1")){
			holder.item_user_vip.setVisibility(View.VISIBLE);
			holder.item_user_vip.setImageResource(R.drawable.vip);
		}else{
			// INVISIBLE rather than GONE keeps the badge's space, so the name line stays in the
			// same place with or without a badge.
			holder.item_user_vip.setVisibility(View.INVISIBLE);
		}
		final String book = list.get(position).getId();
	    final String original = list.get(position).getFrist_userid();
	   // An empty original user id means the row is not a repost, so the quoted block is hidden.
	   if(original.equals("")){
		   holder.my_transmit.setVisibility(View.GONE);
	   }else{
		   holder.my_transmit.setVisibility(View.VISIBLE);
	   }
	   String unable = list.get(position).getUnable();
	   // These snapshots are taken after the HTML pass but before the deleted placeholder and span
	   // rewriting. So the transmit extra still carries the "@name:message" text even when the
	   // original is gone.
	   final String item_user_transmit_str = holder.item_user_transmit.getText().toString();
	   final String item_user_content_str = holder.item_user_content.getText().toString();
	   final String item_user_name_str = holder.item_user_name.getText().toString();
	   final String item_user_data_str = holder.item_user_data.getText().toString();
	  //最开始转发点击转发
	  holder.item_user_transmit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Skips opening the repost record when a link span in this text took the tap, then
			// resets the flag whichever way it went.
			if(state ==true){
				Intent it = new Intent(context,ForwardingRecord.class);
				it.putExtra("transmit",item_user_transmit_str );
				it.putExtra("comcontent",list.get(position).getFrist_message() );
				it.putExtra("xk_login_user_id",xk_login_user_id );
				it.putExtra("id", list.get(position).getFrist_comment_id());
				it.putExtra("zf_count", list.get(position).getZf_count());
				
				it.putExtra("avatar", list.get(position).getFrist_avatar());
				it.putExtra("cdate", list.get(position).getFrist_cdate());
				it.putExtra("username", list.get(position).getFrist_user_name());
				it.putExtra("user_id", list.get(position).getFrist_userid());
				it.putExtra("vip", list.get(position).getFrist_vip());
				it.putExtra("is_writer",  list.get(position).getFrist_is_writer());
				// Needed because startActivity may be reached through contexts outside an activity
				// task, for example a span's context.
				it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
			state=true;
		}
      });
	   //最开始转发长按
	  holder.item_user_transmit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AttintionWindow(v,position);
				return true;
			}
		});
	   
	   holder.is_false = true; // 复用的行需重新标记原帖状态
	   // An unable value of "1" marks the original as deleted. The quoted text becomes a gray
	   // placeholder and is_false turns false, which blocks reposting.
	   if(unable.equals("1")){
		   Resources resource=context.getBaseContext().getResources();
		   ColorStateList right_btn=resource.getColorStateList(R.color.gary);
		   holder.item_user_transmit.setText("------原帖已删除------");
		   holder.item_user_transmit.setTextColor(right_btn);
		   holder.is_false = false; 
	   }
	   // Copied into a final local so the listener keeps this bind's value, not whatever a later
	   // rebind of the reused holder writes.
	   final boolean item_state = holder.is_false; 
	//转发
		  holder.my_transpond.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View arg0) {
				 if(item_state ==false){
					 Toast.makeText(context, "原帖已删除，无法转发", Toast.LENGTH_SHORT).show();
				 }else{
				 // The login id is read fresh from preferences. An empty id sends the user to
				 // Login instead of reposting.
				 SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);  
			     String xk_login_user_id = preferences.getString("user_id", "");
			     if(xk_login_user_id.equals("")){
			    	Toast.makeText(context, "请先登录才可以转发！", Toast.LENGTH_SHORT).show();
					Intent it = new Intent(context, Login.class);
					context.startActivity(it);
			     }else{
			    	 JSONObject member1 = new JSONObject();
			    	 try {
			    		 // A repost of a repost points at the root: the original comment id when
			    		 // present, otherwise this row's own id. It is wrapped as {"id": ...} and
			    		 // passed as the "original" extra.
			    		 if(!list.get(position).getFrist_comment_id().equals("")){
			    			 member1.put("id",list.get(position).getFrist_comment_id());
			    		 }else{
			    			 member1.put("id",list.get(position).getId());
			    		 }
							
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(NullPointerException e){
							Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
						}
			    	 Intent it = new Intent(context, Transpond.class);
					 it.putExtra("book_id", list.get(position).getBid());
					 it.putExtra("transmit", item_user_transmit_str);
					 it.putExtra("zid", "0");
					 it.putExtra("original", member1.toString());
					 it.putExtra("xk_login_user_id", xk_login_user_id);
					 it.putExtra("item_user_name", list.get(position).getUser_name());
					 it.putExtra("item_user_content", item_user_content_str);
					 
					 it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
				     context.startActivity(it);
				}
				 }
			}
		  });
		  
		  //转发长按
		  holder.my_transpond.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AttintionWindow(v,position);
				return true;
			}
		});
		  //点击进入用户主页
		  holder.mine_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The logged-in user's own row opens More with profile extras; any other user
				// opens Attention tagged with type "details".
				if(list.get(position).getUser_id().equals(xk_login_user_id)){
					Intent it = new Intent(context, More.class);
				    it.putExtra("id", list.get(position).getUser_id());
					it.putExtra("user_name", list.get(position).getUser_name());
					it.putExtra("vip", list.get(position).getVip());
					it.putExtra("avatar", list.get(position).getAvatar());
					it.putExtra("is_writer", list.get(position).getIs_writer());
					it.putExtra("xk_login_user_id", xk_login_user_id);
					it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}else{
					Intent it = new Intent(context, Attention.class);
				    it.putExtra("user_name", list.get(position).getUser_name());
					it.putExtra("xk_login_user_id", xk_login_user_id);
					it.putExtra("id", list.get(position).getUser_id());
					it.putExtra("type", "details");
					it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			  }
		  });
		
		  //详情长按
		  holder.mine_details.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AttintionWindow(v,position);
					return true;
				}
			});
		  
		  //分享
		  holder.mine_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 // Same login check as reposting: an empty stored id routes to Login.
					 SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);  
				     String xk_login_user_id = preferences.getString("user_id", "");
				     if(xk_login_user_id.equals("")){
				    	Toast.makeText(context, "请先登录才可以分享！", Toast.LENGTH_SHORT).show();
						Intent it = new Intent(context, Login.class);
						context.startActivity(it);
				     }else{
						MyShare shrae = new MyShare();
						shrae.Share(context,"", "", "", "","", "", "", "", "", "");
				     }
				}
			  });
		  
		//分享长按
		  holder.mine_share.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AttintionWindow(v,position);
					return true;
				}
			});
		  
		  //点击内容进入评论
		  holder.item_user_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same span gate as the quoted text: a link tap inside the content suppresses
				// opening Details once.
				if(state ==true){
					  Intent it = new Intent(context,Details.class);
						  it.addFlags(it.FLAG_ACTIVITY_NEW_TASK);
						  it.putExtra("avatar",list.get(position).getAvatar());
						  it.putExtra("user_name",item_user_name_str);
						  it.putExtra("data", item_user_data_str);
						  it.putExtra("content", list.get(position).getCommentent());
						  it.putExtra("transmit", item_user_transmit_str);
						  it.putExtra("rid", list.get(position).getId());
						  it.putExtra("item_user_content",item_user_content_str);
						  it.putExtra("frist_userid",list.get(position).getFrist_userid());
						  it.putExtra("book_title", "");
						  it.putExtra("transmit_id", list.get(position).getBid());
						  it.putExtra("vip", list.get(position).getVip());
						  it.putExtra("is_writer", list.get(position).getIs_writer());
						  
					  context.startActivity(it);
				}
				state=true;
			}
			});
		  //评论点击评论长按
		  holder.item_user_content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AttintionWindow(v,position);
					return true;
				}
			});
		  
		  if(!book.equals("no_id")){
			  
		  }
		 
		   //最开始转发点击长按
		   holder.my_transmit.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long press on the quoted block opens the prompt only when the row belongs to
					// the logged-in user; otherwise it still consumes the press.
					if(xk_login_user_id.equals(list.get(position).getUser_id())){
						AttintionWindow(v,position);
					}
					return true;
				}
			});
		   //隐藏的长按
		   holder.my_transmit.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(xk_login_user_id.equals(list.get(position).getUser_id())){
						AttintionWindow(v,position);
					}
					return true;
				}
			});
		   //图标下面的长按
		   holder.longtime_delete.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Same owner check for the area under the icons. Returning true keeps the
					// press from also firing a click.
					if(xk_login_user_id.equals(list.get(position).getUser_id())){
						AttintionWindow(v,position);
					}
					return true;
				}
			});
		  
	 //处理话题
	   holder.item_user_content.setMovementMethod(LinkMovementMethod.getInstance());
	   // LinkMovementMethod makes spans in both text views respond to taps; without it the
	   // getUserName spans below would never be clicked.
	   holder.item_user_transmit.setMovementMethod(LinkMovementMethod.getInstance());
	   CharSequence user_content = holder.item_user_content.getText();
	   // Only Spannable text carries URLSpans. The text is copied and every span cleared, which
	   // also drops other HTML styling. Then a getUserName span goes over each original link's
	   // exact range, so a tap calls this adapter instead of launching a URL. The result passes
	   // through FaceConversionUtil.getExpressionString with the screen width before it is set.
	   if (user_content instanceof Spannable) { 
           int end = user_content.length();
           Spannable sp = (Spannable)holder.item_user_content.getText();  
           URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
           SpannableStringBuilder style=new SpannableStringBuilder(user_content);  
           style.clearSpans();//should clear old spans 
           for(URLSpan url : urls){  
        	   getUserName myURLSpan = new getUserName(url.getURL(),context,xk_login_user_id);   
               // EXCLUSIVE_INCLUSIVE makes text inserted at the span's end join the span, while
               // text inserted at its start does not.
               style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
           }   
           int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace()
					.getExpressionString(context, style, screenWidth, true);
			holder.item_user_content.setText(spannableTemp);
	   }
	   
	   // The same rewrite runs for the quoted text, using the current text, which for a deleted
	   // original is the placeholder.
	   CharSequence user_transmit = holder.item_user_transmit.getText();
	   if (user_transmit instanceof Spannable) { 
          int end = user_transmit.length();
          Spannable sp = (Spannable)holder.item_user_transmit.getText();  
          URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
          SpannableStringBuilder style=new SpannableStringBuilder(user_transmit);  
          style.clearSpans();//should clear old spans 
          for(URLSpan url : urls){  
       	   	   getUserName myURLSpan = new getUserName(url.getURL(),context,xk_login_user_id);   
              style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
          }   
          int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			SpannableString spannableTemp = FaceConversionUtil.getInstace()
					.getExpressionString(context, style, screenWidth, true);
			holder.item_user_transmit.setText(spannableTemp);
	   }
	//用户图片点击
		holder.mine_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				  // Unlike the details area, the avatar always opens Attention, even on the
				  // logged-in user's own row.
				  Intent it = new Intent(context,Attention.class);
					  it.putExtra("user_name", item_user_name_str);
					  it.putExtra("xk_login_user_id",xk_login_user_id);
					  it.putExtra("id", list.get(position).getUser_id());
					  it.putExtra("type", "details");
					  it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
				  context.startActivity(it);
			  }
		  });
		return convertView;
	}
	//进入个人动态
	private void getUserid(final String username){
		// Resolves a username to a user id with a GET request and a 20-second timeout. It replaces
		// the shared App.client, so any later user of that field gets this client. The result
		// decides between More and Attention, as the details area does.
		App.client = new AsyncHttpClient();
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		Log.d("C2", username);
		params.put("username", username);
		App.client.get(Connector.GET_USERID, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				super.onStart();
			}
			@Deprecated
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// If the body is not valid JSON, the stack trace is printed and null is passed on
				// to Jsonanalysis.getuUserid.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("C2", "返回的userid -》"+content);
				Userid userid = Jsonanalysis.getuUserid(jsonObject);
				// The server returns its error text in the userid field for an empty or unknown
				// nickname. Those two messages are shown as a toast instead of navigating.
				if(userid.getUserid().equals("昵称不能为空!")||userid.getUserid().equals("昵称不存在")){
					Toast.makeText(context, userid.getUserid(), Toast.LENGTH_SHORT).show();
				}else{
					// The resolved id equals the login id, so the profile fields come from the
					// "user_info" preferences rather than from the row.
					if(userid.getUserid().equals(xk_login_user_id)){
						SharedPreferences settings = context.getSharedPreferences("user_info",
								Context.MODE_PRIVATE);
						String user_name = settings.getString("user_name", "");
						String vip = settings.getString("vip", "");
						String avatar = settings.getString("avatar", "");
						String is_writer = settings.getString("is_writer", "");
						Intent it = new Intent(context, More.class);
					    it.putExtra("id", userid.getUserid());
						it.putExtra("user_name", user_name);
						it.putExtra("vip", vip);
						it.putExtra("avatar", avatar);
						it.putExtra("is_writer", is_writer);
						it.putExtra("xk_login_user_id", xk_login_user_id);
						it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}else{
						Intent it = new Intent(context,Attention.class);
						it.putExtra("user_name", username);
						it.putExtra("id", userid.getUserid().toString());
						it.putExtra("xk_login_user_id",xk_login_user_id);
						it.putExtra("type", "details");
						it.setFlags(it.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				}
			}
			@Deprecated
			@Override
			public void onFailure(Throwable error) {
				Log.d("C2", "attention error = " + error);
				super.onFailure(error);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("C2", "onFinish");
			}
		});
	}
	
	
	/**
	 * Click span built from a link's URL text. It draws in the paint's link color without an
	 * underline, and its click routes either to the topic screen or to username lookup.
	 */
	private class getUserName extends ClickableSpan {  
        private String user_name;  
        private Context context;
        /**
         * Keeps the URL text and the context. The outer adapter supplies the login id used later.
         */
        getUserName(String user_name ,Context context,String xk_login_user_id) {  
            this.user_name = user_name;  
            this.context = context;
        }  
        @Override  
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);  
            ds.setUnderlineText(false); // 去掉下划线  
        }  
        @Override  
        public void onClick(View widget) {// 重写父类点击事件  
        	// Cleared before anything else so the text view's own click listener, which follows
        	// this span tap, skips its navigation.
        	state = false;
        	// A URL containing "#" counts as a topic. It opens Details_novel_test and passes along
        	// the current activity's "details_novel" extra, so the context must be an Activity for
        	// the cast.
        	if(user_name.indexOf("#")!=-1){
        		Intent it = new Intent(context,Details_novel_test.class);
        		// Any other link is a mention: the first "@" is removed before lookup, for example
        		// "@name" becomes "name".
        		it.putExtra("details_novel", ((Activity) context).getIntent().getStringExtra("details_novel"));
        		it.addFlags(it.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(it);
        	}else{
        		getUserid(remove(user_name,"@",1));
        	}
        }  
    }
	 //删除第n次出现的str（只删除一个字符）
	public static String remove(String bigStr,String str, int n) {
		// Removes one character at the nth match of str; only the first character of a longer str
		// is removed. Each step keeps everything up to and including the first match and recurses
		// on the rest with n minus 1. remove("a@b@c", "@", 2) keeps "a@", then turns "b@c" into
		// "bc", giving "a@bc". At least n matches are required, or indexOf returns -1 and
		// substring throws.
		String head, newStr;
		if(n==1) {
			int index=bigStr.indexOf(str);
			return bigStr.substring(0, index)+bigStr.substring(index+1);
		} else {
			int index=bigStr.indexOf(str);
			head=bigStr.substring(0,index+1);
			newStr=bigStr.substring(index+1);
			return head+remove(newStr,str, --n);
		}
	}
	/**
	 * A new dialog is built on every long press, but it is shown only when the row belongs to the
	 * logged-in user. Its buttons are wired either way, and yes sends the row's id to
	 * dilete_daodao.
	 */
	@SuppressLint("ResourceAsColor")
	private void AttintionWindow(View parent,final int position) {
		final Dialog popupWindowView = new MyDialog(context, R.style.My_Dialog);
		popupWindowView.setContentView(R.layout.my_dialog);  
		//只有自己发的才显示删除对话框
		if(list.get(position).getUser_id().equals(xk_login_user_id)){
			popupWindowView.show();
		}	
		final TextView dialog_tishi = (TextView) popupWindowView.findViewById(R.id.dialog_tishi);
		dialog_tishi.setText("是否删除此醒客?");
		TextView dialog_yes = (TextView) popupWindowView.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView.findViewById(R.id.dialog_no);
		dialog_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("111", "rattle id = " + list.get(position).getUser_id());
				dilete_daodao(xk_login_user_id, list.get(position).getId(),popupWindowView,dialog_tishi,position);
			}
		});
		dialog_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindowView.dismiss();
			}
		});
	}
	/**
	 * Posts the login id and the record id with a 20-second timeout. The prompt switches to
	 * "deleting" text on start. Any success response is only logged, and the row at the position
	 * captured during binding is removed.
	 */
	private void dilete_daodao(String user_id,String mid, final Dialog popupWindowView ,final TextView dialog_tishi,final int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", user_id);
		params.put("mid", mid);
		client.post(Connector.DELETE_DAODAO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				dialog_tishi.setText("正在删除...");
				super.onStart();
			}
			@Deprecated
			@Override
			public void onSuccess(String content) {
				Log.d("C2", "DELETE_DAODAO content = " + content);
				// Dismisses first, then removes the row and calls notifyDataSetChanged so getCount
				// and the visible rows match the shortened list. On failure the dialog stays open.
				popupWindowView.dismiss();
				list.remove(position);
				notifyDataSetChanged();
			}
			@Deprecated
			@Override
			public void onFailure(Throwable error) {
				Log.d("C2", "DELETE_DAODAO error = " + error);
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
