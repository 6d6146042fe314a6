/*
 * Renders a private-message conversation as chat rows, picking one layout when the sender id
 * equals the logged-in user id and another otherwise, each with a badge, an optional time label
 * and emoticon-converted text. A long press shows one shared popup above the message and stores
 * its text and index in message and delete_id; the popup's copy and delete buttons read those
 * fields. A confirmed delete is posted to the caller's Handler with the index as the message code
 * and the model as its object. Times in mdate are epoch seconds, formatted by getTime.
 */
package com.elrodex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.model.CalendarModel;
import com.elrodex.model.GetPrivateMessageModel;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;
import com.elrodex.elrodex.Attention;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCommunicationAdapter extends BaseAdapter {
	/**
	 * Holds only the popup's copy and delete buttons, looked up once in the constructor; it is not
	 * a per-row holder.
	 */
	ViewHolder holder = new ViewHolder();
	private List<GetPrivateMessageModel> list;
	private Context context;
	/**
	 * Compared with each message's sender id to choose the row layout, and sent as a body
	 * parameter when deleting.
	 */
	private String xk_login_user_id;
	private String my_avatar;
	private String friend_avatar;
	/**
	 * The four badge flags are compared with "1": the writer flag wins over the vip flag, and a
	 * side with neither gets an invisible badge.
	 */
	private String friend_vip_;
	private String my_is_writer;
	private String my_vip_;
	private String user_name;
	private String friend_is_writer;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * One popup instance serves every row; each long press re-anchors it to the pressed message.
	 */
	private PopupWindow pop;
	private View popview;
	private Handler handler;
	/**
	 * Text of the last long-pressed message; the popup's copy button puts it on the clipboard.
	 */
	private String message;
	/**
	 * List index of the last long-pressed message; the delete button uses it to pick the mid and
	 * passes it to delete_message. It stays set after the popup closes until the next long press.
	 */
	private int delete_id;

	/**
	 * Keeps the caller's list reference; popview must contain the copy and delete ids, because the
	 * buttons are looked up here and their listeners are attached later in getView.
	 */
	public FriendCommunicationAdapter(Context context,
			List<GetPrivateMessageModel> list, String xk_login_user_id,
			String my_avatar, String friend_avatar, String user_name,
			DisplayImageOptions options, ImageLoader imageLoader,
			PopupWindow pop, View popview, Handler handler, String my_vip_,
			String my_is_writer, String friend_vip_, String friend_is_writer) {
		this.context = context;
		this.list = list;
		this.xk_login_user_id = xk_login_user_id;
		this.my_avatar = my_avatar;
		this.friend_avatar = friend_avatar;
		this.user_name = user_name;
		this.options = options;
		this.imageLoader = imageLoader;
		this.my_vip_ = my_vip_;
		this.my_is_writer = my_is_writer;
		this.friend_vip_ = friend_vip_;
		this.friend_is_writer = friend_is_writer;
		this.pop = pop;
		this.popview = popview;
		holder.copy = (ImageView) popview.findViewById(R.id.copy);
		holder.delete = (ImageView) popview.findViewById(R.id.delete);
		this.handler = handler;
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

	/**
	 * Inflates a new row on every call instead of reusing convertView, so listeners and visibility
	 * are set on a fresh view each time.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		String send_persion_id = list.get(position).getSenduserid();
		// A message sent by the logged-in user takes this branch; any other sender, including a
		// null sender id, takes the else branch.
		if (xk_login_user_id.equals(send_persion_id)) {
			view = LayoutInflater.from(context).inflate(
					R.layout.friend_communication_adapter_friend, null);
			final TextView my_data;
			final TextView my_message;
			ImageView my_img;
			my_data = (TextView) view.findViewById(R.id.my_data);
			my_message = (TextView) view.findViewById(R.id.my_message);
			my_img = (ImageView) view.findViewById(R.id.my_img);
			ImageView my_vip = (ImageView) view.findViewById(R.id.my_vip);
			// The writer flag is checked first, so a user flagged as both writer and vip shows the
			// registration badge.
			if (my_is_writer.equals("1")) {
				my_vip.setImageResource(R.drawable.registration);
				my_vip.setVisibility(View.VISIBLE);
			} else if (my_vip_.equals("1")) {
				my_vip.setImageResource(R.drawable.vip);
				my_vip.setVisibility(View.VISIBLE);
			} else {
				my_vip.setVisibility(View.INVISIBLE);
			}
			// Later rows show the time only when timeChaTenMinute returns true for this row's and
			// the previous row's mdate; if either mdate is null or "null" the label keeps its
			// layout state.
			if (position >= 1) {
				if (list.get(position).getMdate() != null
						&& !list.get(position).getMdate().equals("null")
						&& list.get(position - 1).getMdate() != null
						&& !list.get(position - 1).getMdate().equals("null")) {
					// mdate is read as seconds and scaled to milliseconds, for example "60"
					// becomes 60000.
					boolean time_value = DateUtil.timeChaTenMinute(Long
							.valueOf(list.get(position).getMdate()) * 1000L,
							Long.valueOf(list.get(position - 1).getMdate()) * 1000L);
					if (time_value) {
						String create_time = getTime(Long.valueOf(list.get(
								position).getMdate()));
						my_data.setText(create_time);
						my_data.setVisibility(View.VISIBLE);
					} else {
						my_data.setVisibility(View.GONE);
					}
				}
			} else if (list.get(position).getMdate() != null
					&& !list.get(position).getMdate().equals("null")) {
				// The first row shows its time whenever it has one; a null or "null" mdate leaves
				// the time view as the layout gives it, as on later rows.
				String create_time = getTime(Long.valueOf(list.get(position)
						.getMdate()));
				my_data.setText(create_time);
				my_data.setVisibility(View.VISIBLE);
			}
			// The plain text is set first and then replaced by the emoticon span from
			// FaceConversionUtil.
			my_message.setText(list.get(position).getMessages());
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context,
							list.get(position).getMessages(), false);
			my_message.setText(spannableString);
			my_message.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The negative y offset, message height plus popup view height, lifts the
					// popup from below the anchor to just above it.
					pop.showAsDropDown(v, 0, -(v.getHeight() + popview
							.getHeight()));

					// Recorded for the popup's copy button, while delete_id tells the delete
					// button which row to act on.
					message = my_message.getText().toString();
					delete_id = position;

					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			imageLoader.displayImage(my_avatar, my_img, options);
		} else {
			// Rows from any other sender use this layout with the friend flags and the friend
			// avatar.
			view = LayoutInflater.from(context).inflate(
					R.layout.friend_communication_adapter_me, null);
			TextView friend_data;
			final TextView friend_message;
			ImageView friend_img;
			friend_data = (TextView) view.findViewById(R.id.friend_data);
			friend_message = (TextView) view.findViewById(R.id.friend_message);
			friend_img = (ImageView) view.findViewById(R.id.friend_img);
			ImageView friend_vip = (ImageView) view
					.findViewById(R.id.friend_vip);
			if (friend_is_writer.equals("1")) {
				friend_vip.setImageResource(R.drawable.registration);
				friend_vip.setVisibility(View.VISIBLE);
			} else if (friend_vip_.equals("1")) {
				friend_vip.setImageResource(R.drawable.vip);
				friend_vip.setVisibility(View.VISIBLE);
			} else {
				friend_vip.setVisibility(View.INVISIBLE);
			}
			if (position >= 1) {
				if (list.get(position).getMdate() != null
						&& !list.get(position).getMdate().equals("null")
						&& list.get(position - 1).getMdate() != null
						&& !list.get(position - 1).getMdate().equals("null")) {
					boolean time_value = DateUtil.timeChaTenMinute(Long
							.valueOf(list.get(position).getMdate()) * 1000L,
							Long.valueOf(list.get(position - 1).getMdate()) * 1000L);
					if (time_value) {
						String create_time = getTime(Long.valueOf(list.get(
								position).getMdate()));
						friend_data.setText(create_time);
						friend_data.setVisibility(View.VISIBLE);
					} else {
						friend_data.setVisibility(View.GONE);
					}
				}
			} else if (list.get(position).getMdate() != null
					&& !list.get(position).getMdate().equals("null")) {
				String create_time = getTime(Long.valueOf(list.get(position)
						.getMdate()));
				friend_data.setText(create_time);
				friend_data.setVisibility(View.VISIBLE);
			}
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context,
							list.get(position).getMessages(), false);
			friend_message.setText(spannableString);
			friend_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the other party's avatar opens Attention with the sender id and type
					// "communication"; FLAG_ACTIVITY_NEW_TASK lets the start work from a
					// non-Activity context.
					Intent intent = new Intent(context, Attention.class);
					intent.putExtra("user_name", user_name);
					intent.putExtra("id", list.get(position).getSenduserid());
					intent.putExtra("xk_login_user_id", xk_login_user_id);
					intent.putExtra("type", "communication");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			friend_message.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					pop.showAsDropDown(v, 0,
							-(v.getHeight() + popview.getHeight()));
					message = friend_message.getText().toString();
					delete_id = position;
					return false;
				}
			});
			imageLoader.displayImage(friend_avatar, friend_img, options);
		}
		// Each getView call replaces the popup buttons' listeners; since they read only the shared
		// message and delete_id fields, every attached version behaves alike.
		holder.copy.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("ShowToast")
					public void onClick(View v) {
						ClipboardManager cm;
						cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the stored text, then closes the popup.
						cm.setText(message);
						pop.dismiss();
					}
				});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				// 调用删除
				pop.dismiss();
				// This adapter never removes the item from list itself; after a success it only
				// sends the Handler message and refreshes.
				delete_message(
						list.get(delete_id).getMid(),
						delete_id);
				Log.d("C3",
						"delete mid = " + list.get(position).getMid());
				
			}
		});

		return view;
	}

	public final class ViewHolder {
		ImageView copy;
		ImageView delete;

		
	}

	/**
	 * Compares the timestamp's calendar fields with now. An earlier year gives "yyyy-MM-dd", a tab
	 * and "HH:mm:ss"; the same day gives HH:mm; one day back gives the yesterday prefix plus
	 * HH:mm; two to six days back gives the weekday name, a tab and HH:mm; anything else in the
	 * same year gives MM-dd, a tab and HH:mm. Example: now on day 100 and the message on day 97 is
	 * a difference of 3, so the weekday form is used.
	 */
	private String getTime(long time) {
		CalendarModel newtime = DateUtil.longToCalendar(System
				.currentTimeMillis());
		int newyear = newtime.getYear();
		int newday_of_year = newtime.getDay_of_year();
		int newday_of_week = newtime.getDay_of_week();

		// time is in seconds, so it is scaled to milliseconds for the calendar, while
		// pTimeStampToJDatetime receives the seconds value unchanged.
		CalendarModel oldtime_model = DateUtil.longToCalendar(time * 1000);
		int oldyear = oldtime_model.getYear();
		int oldday_of_year = oldtime_model.getDay_of_year();
		int oldday_of_week = oldtime_model.getDay_of_week();

		String create_time = "";
		if (newyear != oldyear) {
			// A timestamp in a later year than now leaves create_time empty.
			if (oldyear > newyear) {
			} else {
				create_time = DateUtil.pTimeStampToJDatetime(time,
						"yyyy-MM-dd\tHH:mm:ss");
			}
		} else {
			if (newday_of_year == oldday_of_year) {
				create_time = DateUtil.pTimeStampToJDatetime(time, "HH:mm");
			} else {
				if (newday_of_year - oldday_of_year == 1) {
					create_time = "昨天"
							+ DateUtil.pTimeStampToJDatetime(time, "HH:mm");
				} else {
					// A later day in the same year gives a negative difference and falls through
					// to the MM-dd form.
					if ((newday_of_year - oldday_of_year) > 1
							&& (newday_of_year - oldday_of_year) < 7) {
						create_time = getWeek(oldtime_model.getDay_of_week())
								+ "\t"
								+ DateUtil.pTimeStampToJDatetime(time, "HH:mm");
					} else {
						create_time = DateUtil.pTimeStampToJDatetime(time,
								"MM-dd\tHH:mm");
					}
				}
			}
		}
		return create_time;
	}

	/**
	 * Maps 1 to 7 onto the names for Sunday through Saturday; any other value returns an empty
	 * string.
	 */
	private String getWeek(int day_of_week) {
		String week = "";
		switch (day_of_week) {
		case 1:
			week = "星期日";
			break;
		case 2:
			week = "星期一";
			break;
		case 3:
			week = "星期二";
			break;
		case 4:
			week = "星期三";
			break;
		case 5:
			week = "星期四";
			break;
		case 6:
			week = "星期五";
			break;

		case 7:
			week = "星期六";
			break;
		}
		return week;
	}
	
	/**
	 * 删除单条私信
	 * */
	private void delete_message(String mid, final int item_id) {
		// Only standard "1" counts as success. Then the handler receives the deleted message as the
		// message object, and the adapter refreshes.
		final GetPrivateMessageModel item = list.get(item_id);
		// The model is taken from the list before the request is sent, so the Handler gets that
		// object whatever the list holds when the response arrives.
		RequestParams params = new RequestParams();
		// Posts the logged-in user id and the message mid as form body fields.
		params.addBodyParameter("xk_login_user_id", xk_login_user_id);
		params.addBodyParameter("mid", mid);
		HttpUtils utils = new HttpUtils();
		// 发送http请求
		utils.send(HttpRequest.HttpMethod.POST,
				Connector.REMORE_ONE_PRIVATE_MESSAGES, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String json = responseInfo.result;
						Log.d("C3", "删除单条数据返回值：= " + json);
						try {
							JSONObject obj = new JSONObject(json);
							// A missing standard key or unparsable JSON throws JSONException,
							// which is caught and only printed.
							String standard = obj.getString("standard");
							if (standard.equals("1")) {
								handler.sendMessage(handler.obtainMessage(item_id, item));
								FriendCommunicationAdapter.this
										.notifyDataSetChanged();
							} else {
								// Any other standard value shows a failure toast and sends no
								// Handler message.
								Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A transport failure ends here with no toast and no Handler message.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

}
