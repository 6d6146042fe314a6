/*
 * Shows a user's profile. With user_type 1 it loads the values from the "user_info" preferences
 * and lets each row open AlertMyInfoActivity for editing; with user_type 2 it fetches them from
 * the server and the rows stay read-only. onCreate reads the intent extras, then initView fills
 * the views and sets state, then initListener attaches the edit handlers only while state is still
 * true, so this order must hold. An edit comes back through onActivityResult with result code 20,
 * which updates the row and commits the value to the preferences.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 个人基本信息界面
@SuppressLint("ShowToast")
public class PersonalInformation extends Activity {

	private View include;

	private TextView title_lift_btn;
	private TextView title_right_btn;
	private TextView mTitle;

	private RelativeLayout rl_phone;
	private RelativeLayout rl_pwd;
	private RelativeLayout rl_username;
	private RelativeLayout rl_penname;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_email;

	private TextView user_name;
	private TextView user_penname;
	private TextView user_gender;
	private TextView user_Email;
	private TextView user_phone;
	private TextView user_begin_time;

	private TextView jibninfo_tv;
	private TextView shouji_tishi_tv;

	private ImageView iv_phone;
	private ImageView iv_pwd;
	private ImageView iv_nicheng;
	private ImageView iv_penname;
	private ImageView iv_sex;
	private ImageView iv_email;
	private View iv_phone_line;
	private View iv_password_line;
	private View iv_email_line;

	private ImageView arrow_nicheng;
	private ImageView arrow_biming;
	private ImageView arrow_sex;

	/**
	 * Declared but never assigned or read in this class.
	 */
	SQLiteDatabase db = null;

	/**
	 * Cleared only in the user_type 2 branch of initView; initListener reads it afterwards to skip
	 * the edit handlers, so it must be set before initListener runs.
	 */
	private boolean state = true;
	/**
	 * Target user id from the intent's "id" extra, sent as "userid" in the friend lookup.
	 */
	private String id;
	/**
	 * Comes from the intent, but in the user_type 1 branch it is overwritten with the "user_id"
	 * stored in preferences.
	 */
	private String xk_login_user_id;
	/**
	 * Holds 2 when the field being edited is empty and 1 when it already has a value; each click
	 * handler recomputes it before passing it to the editor.
	 */
	private int changeType = 1;

	private SharedPreferences userInfo;

	/**
	 * These fields hold the currently loaded values; after a friend lookup they hold the server's
	 * values, and onActivityResult does not update them.
	 */
	public String mobile;
	public String password;
	public String username;
	public String penname;
	public String gender;
	public String create_time;
	public String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_information);

		// Defaults to 0 when the extra is absent, which matches neither the 1 nor the 2 branch in
		// initView.
		int user_type = getIntent().getIntExtra("user_type", 0);
		xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");
		id = getIntent().getStringExtra("id");

		// Must run before initListener because it may clear state, which decides whether edit
		// handlers are attached.
		initView(user_type);

		initListener();

	}// end onCreate

	@SuppressLint("NewApi")
	private void initView(int user_type) {
		Resources resource = getBaseContext().getResources();

		include = findViewById(R.id.main);

		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);

		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);

		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setText("个人信息");
		mTitle.setTextColor(title);

		rl_phone = (RelativeLayout) findViewById(R.id.user_phoneNumber);
		rl_pwd = (RelativeLayout) findViewById(R.id.user_pwd_rl);
		rl_username = (RelativeLayout) findViewById(R.id.rl_nicheng);
		rl_penname = (RelativeLayout) findViewById(R.id.bi_ming);
		rl_sex = (RelativeLayout) findViewById(R.id.xingbie);
		rl_email = (RelativeLayout) findViewById(R.id.user_email);

		user_name = (TextView) findViewById(R.id.user_name);
		user_penname = (TextView) findViewById(R.id.user_penname);
		user_gender = (TextView) findViewById(R.id.user_gender);
		user_Email = (TextView) findViewById(R.id.user_Email);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_begin_time = (TextView) findViewById(R.id.user_begin_time);

		jibninfo_tv = (TextView) findViewById(R.id.jibeninfo_tv);
		shouji_tishi_tv = (TextView) findViewById(R.id.shouji_tv_tishi);

		arrow_nicheng = (ImageView) findViewById(R.id.arrow_nicheng);
		arrow_biming = (ImageView) findViewById(R.id.arrow_biming);
		arrow_sex = (ImageView) findViewById(R.id.arrow_sex);

		iv_phone = (ImageView) findViewById(R.id.iv1);
		iv_pwd = (ImageView) findViewById(R.id.iv2);
		iv_nicheng = (ImageView) findViewById(R.id.iv3);
		iv_penname = (ImageView) findViewById(R.id.iv4);
		iv_sex = (ImageView) findViewById(R.id.iv5);
		iv_email = (ImageView) findViewById(R.id.iv6);
		iv_phone_line = findViewById(R.id.user_phone_line);
		iv_password_line = findViewById(R.id.password_line);
		iv_email_line = findViewById(R.id.email_line);

		if (user_type == 1) {
			userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			xk_login_user_id = userInfo.getString("user_id", "");
			username = userInfo.getString("user_name", "");
			penname = userInfo.getString("penname", "");
			gender = userInfo.getString("gender", "");
			Log.d("ddd", "gender-----" + gender);
			// The "+86" default applies only when the key is missing, so the empty-phone branch
			// below runs only when an empty string was stored.
			mobile = userInfo.getString("mobile", "+86");
			password = userInfo.getString("password", "");
			create_time = userInfo.getString("createTime", "");
			email = userInfo.getString("email", "");

			jibninfo_tv.setVisibility(View.GONE);

			// Each of the following blocks overwrites changeType, so after initView it reflects
			// only the email check; the click handlers recompute it anyway.
			if (mobile.isEmpty()) {
				iv_phone.setVisibility(View.VISIBLE);
				shouji_tishi_tv.setVisibility(View.VISIBLE);
				changeType = 2;
			} else {
				iv_phone.setVisibility(View.GONE);
				shouji_tishi_tv.setVisibility(View.GONE);
				user_phone.setText(mobile);
				changeType = 1;
			}

			if (password.isEmpty()) {
				changeType = 2;
				iv_pwd.setVisibility(View.VISIBLE);
			} else {
				iv_pwd.setVisibility(View.GONE);
				changeType = 1;
			}

			if (username.isEmpty()) {
				changeType = 2;
				iv_nicheng.setVisibility(View.VISIBLE);
			} else {
				iv_nicheng.setVisibility(View.GONE);
				user_name.setText(username);
				changeType = 1;
			}

			if (penname.isEmpty()) {
				changeType = 2;
				iv_penname.setVisibility(View.VISIBLE);
			} else {
				iv_penname.setVisibility(View.GONE);
				user_penname.setText(penname);
				changeType = 1;
			}

			if (gender.isEmpty()) {
				changeType = 2;
				iv_sex.setVisibility(View.VISIBLE);
			} else {
				changeType = 1;
				iv_sex.setVisibility(View.GONE);
				// Stored codes map "F" to 女 and "M" to 男; any other non-empty code shows a blank.
				if (gender.equals("F")) {
					user_gender.setText("女");
				} else if (gender.equals("M")) {
					user_gender.setText("男");
				} else {
					user_gender.setText("");
				}
			}

			if (email.isEmpty()) {
				changeType = 2;
				iv_email.setVisibility(View.VISIBLE);
			} else {
				changeType = 1;
				iv_email.setVisibility(View.GONE);
				user_Email.setText(email);
			}
			// The stored value is expected to be a numeric timestamp; the literal text "null" is
			// skipped here, but other non-numeric text makes Long.valueOf throw
			// NumberFormatException.
			if (create_time != null && !create_time.isEmpty() && !create_time.equals("null")) {
				String create_time_a = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "yyyy-MM-dd");
				user_begin_time.setText(create_time_a);
			}

		} else if (user_type == 2) {
			// Friend view: the email, phone and password rows and their dividers are hidden, and
			// the edit arrows are removed.
			jibninfo_tv.setVisibility(View.VISIBLE);
			rl_email.setVisibility(View.GONE);
			rl_phone.setVisibility(View.GONE);
			rl_pwd.setVisibility(View.GONE);
			iv_phone_line.setVisibility(View.GONE);
			iv_password_line.setVisibility(View.GONE);
			iv_email_line.setVisibility(View.GONE);

			state = false;

			arrow_nicheng.setVisibility(View.GONE);
			arrow_biming.setVisibility(View.GONE);
			arrow_sex.setVisibility(View.GONE);

			// Asynchronous; the views are filled when the response arrives, after initView has
			// returned.
			getFriendMessage(id, xk_login_user_id);
		}

		// These run for every user_type; in the friend case the fields are still unset here
		// because the network reply has not arrived yet.
		user_name.setText(username);
		user_penname.setText(penname);
		user_Email.setText(email);
		user_phone.setText(mobile);

	}// end initView()

	private void initListener() {
		title_lift_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the own-profile case gets edit handlers; each row launches AlertMyInfoActivity with
		// a "type" code from 1 (phone) to 6 (email) and request code 100.
		if (state) {
			rl_phone.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The phone row checks the stored preference, while the other rows check the
					// text currently displayed.
					if (userInfo.getString("mobile", "").equals("")) {
						changeType = 2;
					} else {
						changeType = 1;
					}
					// Changing an existing value requires a stored password; setting an empty
					// field for the first time does not.
					if (changeType == 1) {
						if (userInfo.getString("password", "").equals("")) {
							Toast.makeText(PersonalInformation.this, "请先设置密码，才能修改！", 200).show();
							return;
						}
					}
					Intent intent = new Intent(PersonalInformation.this, AlertMyInfoActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("password", userInfo.getString("password", ""));
					intent.putExtra("changeType", changeType);
					Log.d("ddd", "mobile------" + changeType);
					startActivityForResult(intent, 100);

				}
			});

			rl_pwd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The password row has no password precondition; it only reports through
					// changeType whether a password already exists.
					Intent intent = new Intent(PersonalInformation.this, AlertMyInfoActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("password", userInfo.getString("password", ""));

					if (userInfo.getString("password", "").equals("")) {
						changeType = 2;
					} else {
						changeType = 1;
					}
					intent.putExtra("changeType", changeType);
					Log.d("ddd", "password------" + changeType);
					startActivityForResult(intent, 100);
				}
			});

			rl_username.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user_name.getText().toString().trim().equals("")) {
						changeType = 2;
					} else {
						changeType = 1;
					}
					if (changeType == 1) {
						if (userInfo.getString("password", "").equals("")) {
							Toast.makeText(PersonalInformation.this, "请先设置密码，才能修改昵称！", 200).show();
							return;
						}
					}
					Intent intent = new Intent(PersonalInformation.this, AlertMyInfoActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("username", user_name.getText().toString().trim());
					intent.putExtra("password", userInfo.getString("password", ""));
					intent.putExtra("changeType", changeType);
					Log.d("ddd", "username------" + changeType);
					startActivityForResult(intent, 100);
				}
			});

			rl_penname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user_penname.getText().toString().trim().equals("")) {
						changeType = 2;
					} else {
						changeType = 1;
					}
					if (changeType == 1) {
						if (userInfo.getString("password", "").equals("")) {
							Toast.makeText(PersonalInformation.this, "请先设置密码，才能修改！", 200).show();
							return;
						}
					}

					Intent intent = new Intent(PersonalInformation.this, AlertMyInfoActivity.class);
					intent.putExtra("type", 4);
					intent.putExtra("penname", user_penname.getText().toString().trim());
					intent.putExtra("password", userInfo.getString("password", ""));
					intent.putExtra("changeType", changeType);
					Log.d("ddd", "penname------" + changeType);
					startActivityForResult(intent, 100);

				}
			});

			rl_sex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// user_gender shows the Chinese label, not the stored code, so the "sex" extra
					// carries 男 or 女.
					if (user_gender.getText().toString().trim().equals("")) {
						changeType = 2;
					} else {
						changeType = 1;
					}
					if (changeType == 1) {
						if (userInfo.getString("password", "").equals("")) {
							Toast.makeText(PersonalInformation.this, "请先设置密码，才能修改！", 200).show();
							return;
						}
					}
					Intent intent = new Intent(PersonalInformation.this, AlertMyInfoActivity.class);
					intent.putExtra("type", 5);
					intent.putExtra("password", userInfo.getString("password", ""));
					intent.putExtra("changeType", changeType);
					intent.putExtra("sex", user_gender.getText().toString().trim());
					Log.d("ddd", "sexx------" + changeType);
					startActivityForResult(intent, 100);
				}
			});

			rl_email.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user_Email.getText().toString().trim().equals("")) {
						changeType = 2;
					} else {
						changeType = 1;
					}
					if (changeType == 1) {
						if (userInfo.getString("password", "").equals("")) {
							Toast.makeText(PersonalInformation.this, "请先设置密码，才能修改！", 200).show();
							return;
						}
					}

					Intent intent = new Intent(PersonalInformation.this, AlertMyInfoActivity.class);
					intent.putExtra("type", 6);
					intent.putExtra("password", userInfo.getString("password", ""));
					intent.putExtra("changeType", changeType);
					intent.putExtra("email", user_Email.getText().toString().trim());
					startActivityForResult(intent, 100);
				}
			});
		}
	}

	/**
	 * Posts the user id and the logged-in id to the friend-info endpoint on the shared client with
	 * a 20 second timeout, then copies the JSON fields into the views on the main callback.
	 */
	private void getFriendMessage(String userid, String xk_login_user_id) {
		App.client.setTimeout(20 * 1000);
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("xk_login_user_id", xk_login_user_id);

		App.client.post(Connector.FRIEND_MESSAGE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				super.onStart();
			}

			@Deprecated
			@Override
			public void onSuccess(String content) {
				Log.d("C2", "好友身份信息  = " + content);
				if (content != null) {
					try {
						JSONObject jo = new JSONObject(content);

						// getString throws JSONException when a key is missing; the fields
						// assigned before the missing key keep their new values, but no view is
						// updated because all setText calls come after the parsing.
						username = jo.getString("username");
						penname = jo.getString("penname");
						gender = jo.getString("gender");
						mobile = jo.getString("mobile");
						create_time = jo.getString("create_time");
						email = jo.getString("email");

						user_name.setText(username);
						user_penname.setText(penname);
						user_Email.setText(email);
						user_phone.setText(mobile);
						// Unlike initView, this check does not test for null, so a JSON object
						// without "create_time" fails earlier in getString.
						if (!create_time.isEmpty() && !create_time.equals("null")) {
							String create_time_a = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "yyyy-MM-dd");
							user_begin_time.setText(create_time_a);
						}
						// Here an unknown gender code leaves the label unchanged instead of
						// blanking it.
						if (gender.equals("F")) {
							user_gender.setText("女");
						} else if (gender.equals("M")) {
							user_gender.setText("男");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.d("C2", "好友身份信息JSONException  = " + e);
					}
				} else {
					// A null body shows the generic error string.
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A local copy of the preferences, so this also works when the userInfo field was never
		// assigned.
		SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Only result code 20 from the editor is handled, and the request code is not checked;
		// "value" is the new text for the edited field chosen by "type".
		if (resultCode == 20) {
			int send_type = data.getExtras().getInt("type", 0);
			String send_value = data.getExtras().getString("value");
			switch (send_type) {
			case 1:// 手机号码
				user_phone.setText(send_value);
				// commit writes synchronously, so the value is already stored when a later click
				// handler reads it from preferences.
				userInfo.edit().putString("mobile", send_value).commit();

				if (iv_phone.getVisibility() == View.VISIBLE) {
					iv_phone.setVisibility(View.GONE);
					shouji_tishi_tv.setVisibility(View.GONE);
				}
				break;
			case 2:// 密码
				// The password is stored but not shown; storing it lets the password checks in the
				// click handlers pass on later edits.
				userInfo.edit().putString("password", send_value).commit();
				Log.d("ddd", "cun---");
				if (iv_pwd.getVisibility() == View.VISIBLE) {
					iv_pwd.setVisibility(View.GONE);
				}
				break;
			case 3:// 用户昵称
				user_name.setText(send_value);
				userInfo.edit().putString("user_name", send_value).commit();

				if (iv_nicheng.getVisibility() == View.VISIBLE) {
					iv_nicheng.setVisibility(View.GONE);
				}
				break;
			case 4:// 笔名
				user_penname.setText(send_value);
				userInfo.edit().putString("penname", send_value).commit();

				if (iv_penname.getVisibility() == View.VISIBLE) {
					iv_penname.setVisibility(View.GONE);
				}
				break;
			case 5:// 性别
				// Any value other than "M" is shown as 女 and stored unchanged.
				if (send_value.equals("M")) {
					user_gender.setText("男");
					userInfo.edit().putString("gender", send_value).commit();
				} else {
					user_gender.setText("女");
					userInfo.edit().putString("gender", send_value).commit();
				}

				if (iv_sex.getVisibility() == View.VISIBLE) {
					iv_sex.setVisibility(View.GONE);
				}
				break;
			case 6:// 邮箱
				user_Email.setText(send_value);
				userInfo.edit().putString("email", send_value).commit();

				if (iv_email.getVisibility() == View.VISIBLE) {
					iv_email.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on; repeated key events from a held key are ignored.
		// False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PersonalInformation.this.finish();
		}
		return false;
	}

}
