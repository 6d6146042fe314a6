/*
 * Shows a list of users with avatar, user name, fan count, pen name, a writer or VIP badge and a
 * follow button, and turns taps into follow, unfollow or navigation. A tap on the follow button
 * reads the row's current is_attention code. "0" posts a follow request through Add_Attention. "1"
 * or "2" first opens a confirm dialog from AttintionWindow, whose yes button runs
 * Delete_Attention. "-1" opens Login. Both requests share the loading dialog built in the
 * constructor, read user_id from the "user_info" preferences, and on success write the new code
 * into the list item and call notifyDataSetChanged so getView redraws the button.
 */
package com.elrodex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.Stablers;
import com.elrodex.tool.Connector;
import com.elrodex.util.NetWorkUtil;
import com.elrodex.view.MyDialog;
import com.elrodex.elrodex.Attention;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekStablerAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The initial ArrayList is replaced by the caller's list in the constructor, so AddList and
	 * the follow callbacks change the caller's own list object.
	 */
	private List<Stablers> list = new ArrayList<Stablers>();
	/**
	 * Only passed on to the Attention screen; the follow requests send the user_id read from
	 * preferences instead.
	 */
	private String xk_login_user_id;
	private Handler handler;
	/**
	 * One loading dialog shared by both requests: each request sets its text before showing it,
	 * and onFinish dismisses it.
	 */
	private Dialog dialog;
	 ImageLoader imageLoader;
	DisplayImageOptions options;
	public SeekStablerAdapter(Context context, List<Stablers> list,
			String xk_login_user_id,Handler handler,DisplayImageOptions options,ImageLoader imageLoader) {
		super();
		this.context = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id ;
		this.handler = handler;
		// 请稍后 进度条
		dialog = new Dialog(context,R.style.AlertDialgWriteBg);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_loading, null);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		// Touching outside closes the spinner while the request is still running; the later
		// dismiss in onFinish is then simply a no-op on a hidden dialog.
		dialog.setCanceledOnTouchOutside(true);
		this.options=options;
		this.imageLoader=imageLoader;
	}
	/**
	 * Appends a further page of users but does not notify; the caller has to call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public void AddList(List<Stablers> addlist){
		list.addAll(addlist);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so nothing carries over
		// from an earlier row; that is why bottom_line is only ever hidden and never made visible
		// again.
		View v = LayoutInflater.from(context).inflate(
				R.layout.seek_stable_listview, null);
		TextView book_name = (TextView) v.findViewById(R.id.book_name);
		 TextView intro = (TextView) v.findViewById(R.id.intro);
		 TextView username = (TextView) v.findViewById(R.id.username);
		 final ImageView attention_g = (ImageView) v.findViewById(R.id.attention_g);
		ImageView picture = (ImageView) v.findViewById(R.id.picture);
		ImageView xk_vip = (ImageView) v.findViewById(R.id.xk_vip);
		LinearLayout  stabler_linear = (LinearLayout ) v.findViewById(R.id.stabler_linear);
		final String url = list.get(position).getAvatar();
		// With a null avatar URL no load is started and the layout's default picture stays.
		if (url != null) {
			imageLoader.displayImage(url, picture, options);
		}
		book_name.setText(list.get(position).getUsername());
		intro.setText("粉丝:"+list.get(position).getFanscount());
		username.setText(list.get(position).getPenname());
		View line = v.findViewById(R.id.bottom_line);
		   // 如果该item是最后一条，隐藏底线
        	if(position == (list.size() -1)){
        		line.setVisibility(View.INVISIBLE);
        	}
		// 判断关注的标志
		final String gz = list.get(position).getIs_attention();
		// Any code other than "0", "1" or "2" (such as "-1") leaves the button with the layout's
		// default image.
		if (gz.equals("0")) {
			attention_g.setImageResource(R.drawable.attention_btn_click);
		} else if (gz.equals("1")) {
			attention_g.setImageResource(R.drawable.new_fans_btn);
		} else if (gz.equals("2")) {
			attention_g.setImageResource(R.drawable.hufen);
		}
		// 显示v 文学家 注册  平台注册
		if (list.get(position).getIs_writer().equals("1")) {
			xk_vip.setImageResource(R.drawable.registration);
			xk_vip.setVisibility(View.VISIBLE);
		} else {
			if (list.get(position).getVip().equals("1")) {
				xk_vip.setImageResource(R.drawable.vip);
				xk_vip.setVisibility(View.VISIBLE);
			} else {
				xk_vip.setVisibility(View.INVISIBLE);
			}
		}
		
		// 关注或取消关注状态
		attention_g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read at click time, not taken from gz, so it reflects any change
				// made by an earlier request. "1" and "2" both need confirmation; "0" follows at
				// once; "-1" opens the login screen; other codes do nothing.
				String state = list.get(position).getIs_attention();
				if (state.equals("0")) {
					// 添加关注
						Add_Attention(list.get(position).getId(),attention_g, position);
				} else if (state.equals("1")) {
					// 删除关注
					AttintionWindow(v, list.get(position).getId(),
							attention_g, position);
				} else if (state.equals("2")) {
					// 删除关注
					AttintionWindow(v, list.get(position).getId(),
							attention_g, position);
				} else if (state.equals("-1")) {
					// 跳到登录界面
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				}
			}
		});
		// 关注状态：未关注 0，已关注 1，互粉 2，未登录 -1
		// item 点击事件
		stabler_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 作者或读者 个人页面
				Intent intent = new Intent(context, Attention.class);
				// The Attention screen receives the user name, the target id, the viewer id and
				// "stabler" as the type.
				intent.putExtra("user_name", list.get(position)
						.getUsername());
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("type", "stabler");
				context.startActivity(intent);
			}
		});
		return v;
	}
	
	/**
	 * 添加关注
	 * 
	 * @param id
	 */
	private void Add_Attention(final String id, final ImageView imageView,final int position) {

		if (NetWorkUtil.isNetwork(context)) {
			//从sharepreference读取用户id
			SharedPreferences userInfo = context.getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			String user_id = userInfo.getString("user_id", "");
			if (user_id.equals("")) {
				Intent intent = new Intent(context, Login.class);
				context.startActivity(intent);
				Toast.makeText(context.getApplicationContext(),
						"无法添加关注，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				TextView textView = (TextView) dialog.findViewById(R.id.dialog_tv);
				textView.setText("正在关注中···");
				dialog.show();
				// The timeout is in milliseconds, so 20 * 1000 gives 20 seconds; it is set on the
				// shared App.client before each post.
				App.client.setTimeout(20 * 1000);
				// 通过Params传入参数
				RequestParams params = new RequestParams();
				// Concatenating with "" turns a null id into the text "null" rather than throwing.
				params.put("id", "" + id);
				params.put("xk_login_user_id", user_id);
				// 发送post请求
				App.client.post(Connector.ADD_ATTENTION, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								Log.d("C2", "onStart");
								super.onStart();
							}

							@Override
							@Deprecated
							public void onSuccess(String content) {
								Log.d("tag", "添加关注返回值  === " + content);
								// A null or empty body is treated like an unknown reply and gets
								// the generic error toast.
								if (content == null || content.equals("")) {
									Toast.makeText(context,
											R.string.error,
											Toast.LENGTH_SHORT).show();
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										String returnState = jsonObject
												.getString("standard");
										if (returnState.equals("0")) {
											Toast.makeText(context, R.string.request_failure, Toast.LENGTH_SHORT).show();
										}else if(returnState.equals("1")){
											// 关注
											list.get(position).setIs_attention("1");
											notifyDataSetChanged();
											}
										else if(returnState.equals("2")){
											// 互粉
											list.get(position).setIs_attention("2");
											notifyDataSetChanged();
											}
										else {
											Toast.makeText(context,
													R.string.error,
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Log.d("C3", "add  JSONException = " + e);
									}
								}
							}

							// 获取数据失败
							@Override
							@Deprecated
							public void onFailure(Throwable error) {
								Log.d("C2", "attention error = " + error);
								super.onFailure(error);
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

	/**
	 * 删除关注
	 * 
	 * @param id
	 */
	private void Delete_Attention(final String id, final ImageView imageView,final int position) {

		if (NetWorkUtil.isNetwork(context)) {
			//从sharepreference读取用户id
			SharedPreferences userInfo = context.getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			String user_id = userInfo.getString("user_id", "");
			if (user_id.equals("")) {
				Intent intent = new Intent(context, Login.class);
				context.startActivity(intent);
				Toast.makeText(context.getApplicationContext(),
						"无法取消关注，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv);
				tv.setText("正在取消···");
				dialog.show();
				App.client.setTimeout(20 * 1000);
				// 通过Params传入参数
				RequestParams params = new RequestParams();
				params.put("id", "" + id);
				params.put("xk_login_user_id", user_id);
				// 发送post请求
				App.client.post(Connector.DELETE_ATTENTION, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							@Deprecated
							public void onSuccess(String content) {
								Log.d("C2", "取消关注返回值  = " + content);
								if (content == null || content.equals("")) {
									Toast.makeText(context,
											R.string.error,
											Toast.LENGTH_SHORT).show();
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										//{"standard":"0"}
										String returnState = jsonObject
												.getString("standard");
										if (returnState.equals("0")) {
											Toast.makeText(context, R.string.request_failure, Toast.LENGTH_SHORT).show();
										}
										// 取消关注成功
										else if(returnState.equals("1")){
											list.get(position).setIs_attention("0");
											notifyDataSetChanged();
											}
										else {
											Toast.makeText(context,
													R.string.error,
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Log.d("C3", "Delete JSONException = "
												+ e);
									}
								}
							}

							// 获取数据失败
							@Override
							@Deprecated
							public void onFailure(Throwable error) {
								Log.d("C2", "attention error = " + error);
								super.onFailure(error);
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
	/**
	 * 取消关注前询问确认
	 */
	private void AttintionWindow(View v, final String id,
			final ImageView button,final int position) {
		final Dialog popupWindowView = new MyDialog(context, R.style.My_Dialog);
		
		popupWindowView.setContentView(R.layout.my_dialog);
		popupWindowView.show();
		// 是否取消关注
		
		TextView dialog_yes = (TextView) popupWindowView.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView.findViewById(R.id.dialog_no);
		
		// 取消关注
		dialog_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Delete_Attention(id, button,position);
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
