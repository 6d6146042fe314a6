/*
 * Binds a list of AttentionDataModel users to rows that show a name, an avatar, a fan count, a
 * badge and a follow button. Tapping the avatar or the name opens the Attention screen for that
 * user. Tapping the button either posts a follow request, or asks for confirmation and then posts
 * an unfollow request. The user_state value "is_me" selects which model field holds the follow
 * code: is_attention if it matches, my_attention otherwise. getView reads that field to draw the
 * button and to pick the click action, and the response handlers write the new code back and call
 * notifyDataSetChanged so the rows are redrawn.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.AttentionDataModel;
import com.elrodex.tool.Connector;
import com.elrodex.util.NetWorkUtil;
import com.elrodex.view.MyDialog;
import com.elrodex.elrodex.Attention;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Attention_And_Fans_Adapter extends BaseAdapter {
	private Context context;
	private String userid;
	/**
	 * The adapter stores the caller's list reference, so getCount, every row and every request
	 * callback index into the same items the caller holds.
	 */
	public List<AttentionDataModel> list;
	/**
	 * user_state is only ever compared with "is_me"; any other value makes every read and write
	 * use my_attention instead of is_attention.
	 */
	private String xk_login_user_id, user_state;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * One loading dialog is shared by Add_Attention and Delete_Attention, which set its dialog_tv
	 * text before each show and dismiss it in onFinish.
	 */
	private Dialog dialog;

	public Attention_And_Fans_Adapter(Context context,
			List<AttentionDataModel> list, String userid, String type,
			String xk_login_user_id, String user_state,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.userid = userid;
		this.xk_login_user_id = xk_login_user_id;
		this.user_state = user_state;
		this.options = options;
		this.imageLoader = imageLoader;
		dialog = new Dialog(context, R.style.AlertDialgWriteBg);
		View views = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_loading, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(views);
		// Tapping outside only hides the dialog; the pending request keeps running and its handler
		// still updates the list.
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public int getCount() {
		// The row count follows the list size, so items added to or removed from the shared list
		// show after the next notifyDataSetChanged.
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
		/**
		 * 可删除的与我相关的用户页面适配器
		 */
		View views = LayoutInflater.from(context).inflate(
				R.layout.attention_and_fans_adapter, null);
		// 点击显示此用户资料名字
		TextView new_fans_name = (TextView) views
				.findViewById(R.id.new_fans_name);
		// Concatenating with "" turns the username into a String for setText; a null username is
		// shown as the text "null".
		new_fans_name.setText("" + list.get(position).getUsername());
		// 显示头像
		ImageView user_picture = (ImageView) views
				.findViewById(R.id.user_picture);
		// 粉丝数量
		TextView new_fans_count = (TextView) views
				.findViewById(R.id.new_fans_count);

		ImageView xk_vip = (ImageView) views.findViewById(R.id.xk_vip);
		LinearLayout layout = (LinearLayout) views.findViewById(R.id.data);

		new_fans_count.setText("粉丝  " + list.get(position).getFanscount());
		// 每个人的关注状态
		final Button button = (Button) views.findViewById(R.id.user_Attention);

		// The badge checks run in order, so a later match overrides an earlier one. For example,
		// vip "1" with is_wirte "1" ends with the registration drawable. If neither is "1", the
		// badge keeps the visibility set in the layout.
		String vip = list.get(position).getVip();
		String is_wirte = list.get(position).getIs_wirte();
		if (vip.equals("1")) {
			xk_vip.setVisibility(View.VISIBLE);
			xk_vip.setBackgroundResource(R.drawable.vip);
		}
		if (is_wirte.equals("1")) {
			xk_vip.setVisibility(View.VISIBLE);
			xk_vip.setBackgroundResource(R.drawable.registration);
		}

		// 根据关注状态设置按钮背景
		if (user_state.equals("is_me")) {
			// The state codes are "0" (not followed), "1" (followed), "2" (the hufen drawable) and
			// "-1" (not logged in).
			// This block must read the same field that the click handler reads and that the
			// request callbacks write.
			final String state = list.get(position).getIs_attention();
			if (state.equals("0")) {
				button.setBackgroundResource(R.drawable.attention_btn_click);
			} else if (state.equals("1")) {
				button.setBackgroundResource(R.drawable.new_fans_btn);
			} else if (state.equals("2")) {
				button.setBackgroundResource(R.drawable.hufen);
			} else if (state.equals("-1")) {
				Toast.makeText(context, R.string.please_login,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// This branch uses the same code-to-drawable mapping as the is_me branch, but reads
			// my_attention.
			final String state = list.get(position).getMy_attention();
			if (state.equals("0")) {
				button.setBackgroundResource(R.drawable.attention_btn_click);
			} else if (state.equals("1")) {
				button.setBackgroundResource(R.drawable.new_fans_btn);
			} else if (state.equals("2")) {
				button.setBackgroundResource(R.drawable.hufen);
			} else if (state.equals("-1")) {
				Toast.makeText(context, R.string.please_login,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 加载该用户的头像
		 */
		imageLoader.displayImage(list.get(position).getAvatar(), user_picture,
				options);

		// 点击头像事件
		user_picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not
				// an Activity. The type extra is always "fans" here, whichever list is shown.
				Intent intent = new Intent(context, Attention.class);
				intent.putExtra("user_name", list.get(position).getUsername());
				intent.putExtra("id", list.get(position).getUser_id());
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.putExtra("type", "fans");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		// 点击名字事件
		new_fans_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler starts the same screen with the same extras as the avatar click.
				Intent intent = new Intent(context, Attention.class);
				intent.putExtra("type", "fans");
				intent.putExtra("user_name", list.get(position).getUsername());
				intent.putExtra("id", list.get(position).getUser_id());
				intent.putExtra("xk_login_user_id", xk_login_user_id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// 点击关注取消按钮事件
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 判断是不是自己
				 */
				if (user_state.equals("is_me")) {
					// Code "0" sends a follow request, while "1" and "2" both open the unfollow
					// confirmation. Any other code, such as "-1", does nothing on click.
					String state = list.get(position).getIs_attention();
					if (state.equals("0")) {
						Add_Attention(list.get(position).getUser_id(), button,
								position);
					} else if (state.equals("1")) {
						AttintionWindow(v, list.get(position).getUser_id(),
								button, position);
					} else if (state.equals("2")) {
						AttintionWindow(v, list.get(position).getUser_id(),
								button, position);
					}
				} else {

					String state = list.get(position).getMy_attention();
					if (state.equals("0")) {
						Add_Attention(list.get(position).getUser_id(), button,
								position);
					} else if (state.equals("1")) {
						AttintionWindow(v, list.get(position).getUser_id(),
								button, position);
					} else if (state.equals("2")) {
						AttintionWindow(v, list.get(position).getUser_id(),
								button, position);
					}
				}
			}
		});
		return views;
	}

	/**
	 * 添加关注
	 */
	private void Add_Attention(String id, final Button button, final int position) {
		// Without a network the method returns silently: no dialog is shown and no toast appears.
		if (NetWorkUtil.isNetwork(context)) {
			TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
			dialog_tv.setText("正在关注中···");
			dialog.show();
			// A new client is made for each request, with a 20000 ms (20 s) timeout.
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(20000);
			RequestParams params = new RequestParams();
			params.put("id", id + "");
			params.put("xk_login_user_id", xk_login_user_id);
			httpClient.post(Connector.ADD_ATTENTION, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							Log.d("C2", "onStart");
							super.onStart();
						}

						@Override
						@Deprecated
						public void onSuccess(String content) {
							Log.d("tag", "添加关注返回值  = " + content);
							// A null or empty body produces the generic error toast, and the
							// item's state is left unchanged.
							if (content == null || content.equals("")) {
								Toast.makeText(context, R.string.error,
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONObject json = new JSONObject(content);
									// If the response has no "standard" key, getString throws
									// JSONException; the catch below only prints it, so nothing
									// changes on screen.
									String returnState = json
											.getString("standard");
									// The server code is stored as the new follow code. "1"
									// redraws the button with new_fans_btn, "2" redraws it with
									// hufen, "0" only shows a failure toast, and any other code
									// shows the error toast.
									if (returnState.equals("0")) {
										Toast.makeText(context,
												R.string.request_failure,
												Toast.LENGTH_SHORT).show();
									} else if (returnState.equals("1")) {
										if (user_state.equals("is_me")) {
											// position is the list index captured when the button
											// was clicked, so the result is written to whatever
											// item sits at that index now.
											list.get(position).setIs_attention(
													"1");
										} else {
											list.get(position).setMy_attention(
													"1");
										}
										// The button is not restyled directly.
										// notifyDataSetChanged makes getView rebuild the row from
										// the updated model field.
										notifyDataSetChanged();
									} else if (returnState.equals("2")) {
										if (user_state.equals("is_me")) {
											list.get(position).setIs_attention(
													"2");
										} else {
											list.get(position).setMy_attention(
													"2");
										}
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, R.string.error,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						@Deprecated
						public void onFailure(Throwable error) {
							// A transport failure is only logged; the user sees no toast, and
							// onFinish still closes the dialog.
							super.onFailure(error);
							Log.d("tag", "attention error = " + error);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after either success or failure, so the shared dialog
							// is closed in both cases.
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * 删除关注
	 */
	private void Delete_Attention(String id, final Button button,
			final int position) {
		if (NetWorkUtil.isNetwork(context)) {
			TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
			dialog_tv.setText("正在取消···");
			dialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(20000);
			RequestParams params = new RequestParams();
			params.put("id", id + "");
			params.put("xk_login_user_id", xk_login_user_id);
			Log.d("C2", "取消关注");
			httpClient.post(Connector.DELETE_ATTENTION, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							Log.d("C2", "onStart");
							super.onStart();
						}

						@Override
						@Deprecated
						public void onSuccess(String content) {
							Log.d("C2", "取消关注返回值  = " + content);
							// Only a null body is rejected here. An empty or non-JSON body fails
							// in the JSONObject constructor and ends in the catch.
							if (content != null) {
								try {
									JSONObject json = new JSONObject(content);
									String returnState = json
											.getString("standard");
									if (returnState.equals("0")) {
										Toast.makeText(context,
												R.string.request_failure,
												Toast.LENGTH_SHORT).show();
									} else if (returnState.equals("1")) {
										if (user_state.equals("is_me")) {
											// On success the code is reset to "0", so the next
											// redraw shows attention_btn_click and the next tap
											// follows again.
											list.get(position).setIs_attention(
													"0");
										} else {
											list.get(position).setMy_attention(
													"0");
										}
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, R.string.error,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, R.string.error,
										Toast.LENGTH_SHORT).show();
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
							dialog.dismiss();
							Log.d("C2", "onFinish");
						}
					});
		}

	}

	/**
	 * 关注取消弹出窗口
	 */
	private void AttintionWindow(View v, final String id,
			final Button button, final int position) {
		// A new confirmation dialog is built on every tap of a followed user's button, so nothing
		// is shared between taps.
		final Dialog popupWindowView = new MyDialog(context, R.style.My_Dialog);
		popupWindowView.setContentView(R.layout.my_dialog);
		popupWindowView.show();
		TextView dialog_yes = (TextView) popupWindowView
				.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) popupWindowView
				.findViewById(R.id.dialog_no);
		dialog_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete_Attention only starts an asynchronous request, so the confirmation closes
				// at once and the loading dialog takes over.
				Delete_Attention(id, button, position);
				popupWindowView.dismiss();
			}
		});
		dialog_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing no closes the confirmation and leaves the follow code unchanged.
				popupWindowView.dismiss();
			}
		});
	}

}
