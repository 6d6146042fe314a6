/*
 * Shows the user's private-message conversations, one row per correspondent, with avatar, name,
 * last message rendered with emoticons, a writer or VIP badge, a relative time label and an unread
 * count. Unread counts come from an optional list of per-sender entries matched to rows by user
 * id. A tap on a row either hides the delete button, if shown, or clears that sender's unread
 * entry, broadcasts its count and opens the chat screen; a long press reveals the delete button,
 * which posts a delete request and removes the row on success. Rows are recycled through a
 * ViewHolder kept as the view tag.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.model.MyPrivateMessageModel;
import com.elrodex.model.SiLiaoUnRedModel;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;
import com.elrodex.elrodex.FriendCommunication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetterAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyPrivateMessageModel> list;
	private String xk_login_user_id;
	/**
	 * Unread count of the sender last matched in getView or on tap; the broadcast carries this
	 * value.
	 */
	private int siliaonum=0;
	private int toatalNum=0;
	/* imageLoader */
	DisplayImageOptions options;
	ImageLoader imageLoader;
	//未读私聊数据
	private ArrayList<SiLiaoUnRedModel> unredList;

	/**
	 * Leaves unredList null, so getView sets no unread counts and a tap opens the chat without any
	 * broadcast.
	 */
	public PrivateLetterAdapter(Context context, List<MyPrivateMessageModel> list,
			String xk_login_user_id,DisplayImageOptions options,ImageLoader imageLoader) {
		this.mContext = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		/* imageLoader */
		this.options = options;
		this.imageLoader = imageLoader;
	}

	public PrivateLetterAdapter(Context mContext, List<MyPrivateMessageModel> list,
			String xk_login_user_id,DisplayImageOptions options,ImageLoader imageLoader,
			ArrayList<SiLiaoUnRedModel> newMessageList) {
		this.mContext = mContext;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		/* imageLoader */
		this.options = options;
		this.imageLoader = imageLoader;
		// The caller's list object is kept, not copied, so entries removed on tap disappear from
		// the caller's list too.
		unredList=newMessageList;
	}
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
		return position;
	}

	/**
	 * Holds a row's child views so a recycled convertView skips the findViewById lookups.
	 */
	public final class ViewHolder {
		TextView item_user_name;
		TextView item_user_content;
		TextView item_user_data;
		ImageView mine_xk_vip;
		ImageView picture;
		Button delete_show;
		TextView num_tv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		   ViewHolder holder = null;  
	        View view = convertView;  
	        // First use of a row view: inflate it and cache its children in the tag; later calls
	        // reuse both.
	        if (view == null) {  
	            holder = new ViewHolder();
	            view = LayoutInflater.from(mContext).inflate(R.layout.private_letter, null);  
	            holder.item_user_name = (TextView) view.findViewById(R.id.item_user_name);
	            holder.item_user_content = (TextView) view.findViewById(R.id.item_user_content);
	            holder.item_user_data = (TextView) view.findViewById(R.id.item_user_data);
	            holder.mine_xk_vip = (ImageView) view.findViewById(R.id.mine_xk_vip);
	            holder.picture = (ImageView) view.findViewById(R.id.picture);
	            holder.delete_show = (Button) view.findViewById(R.id.del);
	            holder.num_tv = (TextView) view.findViewById(R.id.sl_num_tv);
	            view.setTag(holder);  
	        } else {  
	            holder = (ViewHolder) view.getTag();  
	        } 
	        // Scans unread entries for one whose sender id equals this row's correspondent; each
	        // non-matching entry before it hides the badge, and a match sets the text and shows
	        // it. E.g. entries [A:3, B:5] on row B: A hides the badge, then B shows "5".
	        if(unredList!=null&&unredList.size()>0){
	        	for (int i =0; i <unredList.size(); i++) {
	        		if(unredList.get(i).getSenduserid().equals(list.get(position).getResuserid())){
	              	  holder.num_tv.setText(unredList.get(i).getNum());
	              	  siliaonum=Integer.valueOf(unredList.get(i).getNum());
	              	holder.num_tv.setVisibility(View.VISIBLE);
	              	// stop here so later entries do not hide this sender's badge
	              	break;
	                }else{
	                	holder.num_tv.setVisibility(View.GONE);
	                }
			    }
	        }
			imageLoader.displayImage(list.get(position).getAvatar(), holder.picture,options);
			holder.item_user_name.setText(list.get(position).getUsername());
	        // Turns emoticon codes in the message text into image spans.
	        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, list.get(position).getMessages(),false);
            holder.item_user_content.setText(spannableString);
          
			String isVIP = list.get(position).getVip();
			String  is_writer=list.get(position).getIs_writer();
			
			// Writer status wins over VIP.
			if(is_writer.equals("1")){
				holder.mine_xk_vip.setVisibility(View.VISIBLE);
				holder.mine_xk_vip.setBackgroundResource(R.drawable.registration);
			}else if(isVIP.equals("1")){
				holder.mine_xk_vip.setVisibility(View.VISIBLE);
				holder.mine_xk_vip.setBackgroundResource(R.drawable.vip);
			}else{
				holder.mine_xk_vip.setVisibility(View.GONE);
			}
			
			String create_time = null;
			// Mdate holds seconds, hence the multiplication by 1000; null or the text "null" gives
			// an empty label.
			if(list.get(position).getMdate() != null && !list.get(position).getMdate().equals("null")){
				long currentTime = System.currentTimeMillis();
				@SuppressWarnings("unused")
				double date = (currentTime-Long.valueOf(list.get(position).getMdate())*1000)/(60*60*24*1000);
				
				Calendar c = Calendar.getInstance();
				int current_year = c.get(Calendar.YEAR);
				int current_day = c.get(Calendar.DAY_OF_YEAR);
				
				Calendar message_time = Calendar.getInstance();
				message_time.setTimeInMillis(Long.valueOf(list.get(position).getMdate())*1000);
				int year = message_time.get(Calendar.YEAR);
				int day = message_time.get(Calendar.DAY_OF_YEAR);
				
				// Compares calendar year and day-of-year: same day gives HH:mm, the day before
				// gives the yesterday label, other days of the year MM-dd, other years yyyy-MM-dd.
				// E.g. today day 120, message day 119 gives yesterday, day 110 gives MM-dd; a
				// message from 31 Dec seen on 1 Jan differs in year and gets the full date.
				if(current_year == year){
					if(current_day == day){
						create_time = DateUtil.pTimeStampToJDatetime(Long.valueOf(list.get(position).getMdate()), "HH:mm");
					}else if((current_day-day) == 1){
						create_time = "昨天";
					}else{
						create_time = DateUtil.pTimeStampToJDatetime(Long.valueOf(list.get(position).getMdate()), "MM-dd");
					}
				}else {
					create_time = DateUtil.pTimeStampToJDatetime(Long.valueOf(list.get(position).getMdate()), "yyyy-MM-dd");
				}
				holder.item_user_data.setText(create_time);
			}else{
				holder.item_user_data.setText("");
			}
			// Final copies of this row's views for the listeners below; listeners are set again on
			// every getView, so on a recycled view they follow the current position.
			final Button btn = holder.delete_show;
			final TextView tvshow=holder.num_tv;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap while the delete button is visible only hides it, so the first tap
					// after a long press leaves delete mode instead of opening the chat.
					if(btn.isShown()){
						btn.setVisibility(View.GONE);
					}else{
						// Hides the badge, drops the matching unread entry and broadcasts its
						// count with state "gone" under this action for any registered receiver.
						if(unredList!=null&&unredList.size()>0){
							tvshow.setVisibility(View.GONE);
							for (int i =0; i <unredList.size(); i++) {
								if(unredList.get(i).getSenduserid().equals(list.get(position).getResuserid())){
						        	siliaonum=Integer.valueOf(unredList.get(i).getNum());
						        	unredList.remove(i);
						        	Intent in =new Intent();
									in.setAction("com.example.elrodex.siliao");  
									String state="gone";
								    in.putExtra("state", state);
									in.putExtra("siliao_total_num", siliaonum);
						        	mContext.sendBroadcast(in);
						        }
							}
						}
						
						// Opens the chat with this correspondent, passing name, ids, avatar and
						// badge flags; NEW_TASK lets this start from a context that is not an
						// Activity.
						Intent intent = new Intent(mContext,FriendCommunication.class);
						intent.putExtra("username", list.get(position).getUsername());
						intent.putExtra("xk_login_user_id", xk_login_user_id);
						intent.putExtra("resuserid", list.get(position).getResuserid());
						intent.putExtra("friend_avatar", list.get(position).getAvatar());
						intent.putExtra("friend_vip", list.get(position).getVip());
						intent.putExtra("friend_is_writer", list.get(position).getIs_writer());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			});
			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so no click is delivered after it.
					btn.setVisibility(View.VISIBLE);
					return true;
				}
			});
			
			
			holder.delete_show.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn.setVisibility(View.GONE);
					// The button is hidden at once, before the server replies.
					remore_privateMessage(xk_login_user_id, list.get(position).getResuserid(), position);
				}
			});
		return view;
	}
	
	
	/**
	 * 删除单条与某人的私信
	 */
	private void remore_privateMessage(String xk_login_user_id,String userid,final int position){
		// The model is taken now, while position still refers to it, because the list may change
		// before the reply arrives.
		final MyPrivateMessageModel item = list.get(position);
		// Uses the app-wide client, so this 20-second timeout is set on that shared instance.
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("xk_login_user_id", xk_login_user_id);
		params.put("userid", userid);
		App.client.post(Connector.REMORE_ONE_PRIVATE_MESSAGE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
				Log.d("C2", "删除单条数据 返回值  = " + content);
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						// Field "standard": "0" is a refusal toast, "1" success, anything else the
						// generic error; a body that is not JSON is only printed.
						String returnState = obj.getString("standard");
						if (returnState.equals("0")) {
							Toast.makeText(mContext,	R.string.request_failure,Toast.LENGTH_SHORT).show();
						} else if (returnState.equals("1")) {
							// A successful reply removes the entry that was tapped, wherever
							// earlier deletes have moved it, and redraws the list; no loading
							// dialog is shown.
							list.remove(item);
							notifyDataSetChanged();
						}else{
							Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, R.string.error,	Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			@Deprecated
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
	
}
