/*
 * Renders a list of users, each with avatar, name, fan count and a follow button, and lets the
 * viewer follow or unfollow them. Each row reads its follow state, a string code "0", "1" or "2",
 * from the model to pick the button image and, on tap, the action: "0" posts a follow request at
 * once, while "1" and "2" first open a confirm dialog whose yes button posts an unfollow request.
 * Both requests show one shared loading dialog built in the constructor, write the server's new
 * state back into the list model and call notifyDataSetChanged so the row is redrawn. Tapping the
 * avatar or text area opens the Attention screen for that user.
 */
package com.elrodex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.MyNewFansModel;
import com.elrodex.tool.Connector;
import com.elrodex.util.NetWorkUtil;
import com.elrodex.view.MyDialog;
import com.elrodex.elrodex.Attention;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFansAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MyNewFansModel> list;
		/**
		 * Loading dialog reused by every follow and unfollow request; its text is reset before
		 * each show and it is dismissed in onFinish.
		 */
		private Dialog dialog;
		/**
		 * Id of the signed-in user, sent with every request and passed on to the Attention screen.
		 */
		private String xk_login_user_id;
		
		/* ImageLoader */
		DisplayImageOptions options;
		ImageLoader imageLoader;
		
		public NewFansAdapter(Context context, List<MyNewFansModel> list,String xk_login_user_id,
				DisplayImageOptions options,ImageLoader imageLoader) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.xk_login_user_id = xk_login_user_id;
			/* ImageLoader */
			this.options = options;
			this.imageLoader = imageLoader;
			
			// Built once here so Add_Attention and Delete_Attention only set its text and show it;
			// tapping outside closes it without stopping the request in flight.
			dialog = new Dialog(context,R.style.AlertDialgWriteBg);
			View dialog_view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialog_view);
			dialog.setCanceledOnTouchOutside(true);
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners bound to its own position.
			View view = LayoutInflater.from(context).inflate(R.layout.new_fans, null);
			ImageView user_pictures = (ImageView) view.findViewById(R.id.user_picture);
			imageLoader.displayImage(list.get(position).getAvatar(), user_pictures,options);
			
			TextView new_fans_name = (TextView) view.findViewById(R.id.new_fans_name);
			new_fans_name.setText(list.get(position).getUsername());
			TextView new_fans_count = (TextView) view.findViewById(R.id.new_fans_count);
			new_fans_count.setText("粉丝  "+list.get(position).getFanscount());
			final Button btn = (Button) view.findViewById(R.id.user_Attention);
			// State "0" shows the follow image, "1" and "2" each their own image; any other value
			// leaves the layout's default background.
			String state = list.get(position).getIs_attention();
			RelativeLayout xk_icon = (RelativeLayout) view.findViewById(R.id.xk_icon);
			LinearLayout context_layout = (LinearLayout)view.findViewById(R.id.context);
			// Avatar and text area both open the Attention screen with the same extras, with type
			// fixed to "newfans".
			xk_icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,Attention.class);
					intent.putExtra("user_name", list.get(position).getUsername());
					intent.putExtra("id", list.get(position).getUser_id());
					intent.putExtra("xk_login_user_id", xk_login_user_id);
					intent.putExtra("type", "newfans");
					// Needed because context may not be an Activity, and starting an activity from
					// such a context without this flag throws.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			context_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,Attention.class);
					intent.putExtra("user_name", list.get(position).getUsername());
					intent.putExtra("id", list.get(position).getUser_id());
					intent.putExtra("xk_login_user_id", xk_login_user_id);
					intent.putExtra("type", "newfans");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			
			
			if(state.equals("0")){
				btn.setBackgroundResource(R.drawable.attention_btn_click);
			}else if(state.equals("1")){
				btn.setBackgroundResource(R.drawable.new_fans_btn);
			}else if(state.equals("2")){
				btn.setBackgroundResource(R.drawable.hufen);
			}
			
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Read again at tap time rather than using the state captured above, so a
					// state written by a finished request is seen even before the row is redrawn.
					String state = list.get(position).getIs_attention();
					if(state.equals("0")){
						Add_Attention(list.get(position).getUser_id(),btn,  position);
					}else if(state.equals("1")){
						AttintionWindow(view,list.get(position).getUser_id(),btn, position);
					}else if(state.equals("2")){
						AttintionWindow(view,list.get(position).getUser_id(),btn, position);
					}
				}
			});
			return view;
		}
		
		/**
		 * position is a list index, not a follow state. Only the yes button sends the unfollow
		 * request; both buttons close the dialog.
		 */
		private void AttintionWindow(View view,final String id,final Button button,final int position){
        	// A new confirm dialog is built for each tap and is not reused.
        	final Dialog popupWindowView = new MyDialog(context, R.style.My_Dialog);
        	popupWindowView.setContentView(R.layout.my_dialog);
        	popupWindowView.show();
        	TextView dialog_yes = (TextView) popupWindowView.findViewById(R.id.dialog_yes);
        	TextView dialog_no = (TextView) popupWindowView.findViewById(R.id.dialog_no);
        	dialog_yes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The request is sent first and the dialog closes right after; the response
					// arrives later and updates the row by its index.
					Delete_Attention(id,button,  position);
					 popupWindowView.dismiss();
				}
			});
        	 dialog_no.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindowView.dismiss();
				}
			});
		}
		
		 /**
			 * 类表内容，添加关注操作
			 */
			private void Add_Attention(String id,final Button button,final int position){
				// With no network the method returns without showing the dialog or sending
				// anything, so the tap has no visible effect.
				if(NetWorkUtil.isNetwork(context)){
					TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
					dialog_tv.setText("正在关注中···");
				dialog.show();
				AsyncHttpClient client = new AsyncHttpClient();
				// 20000 ms, that is 20 seconds.
				client.setTimeout(20000);
				RequestParams params = new RequestParams();
				params.put("id", id+"");
				params.put("xk_login_user_id", xk_login_user_id);
				
				// The handler runs after this method returns; the list is read again when the
				// response arrives, so the model at position is the one updated.
				client.post(Connector.ADD_ATTENTION, params, new AsyncHttpResponseHandler(){

					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "添加关注返回值  = "+content);
						// A null body shows the generic error toast; an empty body goes to the
						// JSON parser, which throws, and the exception is only printed.
						if(content == null){
							Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
						}else{
							try {
								JSONObject obj = new JSONObject(content);
								String returnState = obj.getString("standard");
								// The reply field "standard" drives the result: "0" is a refusal
								// toast, "1" or "2" becomes the row's new follow state, e.g. "2"
								// after a follow makes the button show the third image and the
								// next tap open the confirm dialog; anything else is the generic
								// error.
								if(returnState.equals("0")){
									Toast.makeText(context, R.string.request_failure, Toast.LENGTH_SHORT).show();
								}else if(returnState.equals("1")){
									/**改变状态*/
									list.get(position).setIs_attention("1");
									notifyDataSetChanged();
									
								}else if(returnState.equals("2")){
									/**改变状态*/
									list.get(position).setIs_attention("2");
									notifyDataSetChanged();
								}else{
									Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = "+error);
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure alike, so the loading dialog closes either
						// way; a failure itself only logs.
						dialog.dismiss();
						
					}
				});
				}
			}
			
			/**
			 * 类表内容，取消关注操作
			 */
			private void Delete_Attention(String id,final Button button,final int position){
				// Same flow as Add_Attention, posting to the delete endpoint with the same two
				// parameters.
				if(NetWorkUtil.isNetwork(context)){
					TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
					dialog_tv.setText("正在取消···");
					dialog.show();
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(20000);
				RequestParams params = new RequestParams();
				params.put("id", id+"");
				params.put("xk_login_user_id", xk_login_user_id);
				
				client.post(Connector.DELETE_ATTENTION, params, new AsyncHttpResponseHandler(){

					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "取消关注返回值  = "+content);
						// Unlike the follow handler, an empty body is also treated as an error
						// here.
						if(content == null || content.equals("")){
							Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
						}else{
							try {
								JSONObject obj = new JSONObject(content);
								String returnState = obj.getString("standard");
								// Only "1" counts as success and sets the state to "0", so the
								// button returns to the follow image and the next tap follows
								// again.
								if(returnState.equals("0")){
									Toast.makeText(context, R.string.request_failure, Toast.LENGTH_SHORT).show();
								}else if(returnState.equals("1")){
									/**改变状态*/
									list.get(position).setIs_attention("0");
									notifyDataSetChanged();
								}else{
									Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.d("C2", "attention error = "+error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dialog.dismiss();
					}
				});
				}
			}

}
