/*
 * Runs a user-registration screen: it checks the nickname with the server when the name field
 * loses focus, requests an SMS verification code for a valid mobile number, and posts the
 * registration form once local checks pass. A successful registration stores the returned profile
 * in the "user_info" preferences, broadcasts the login action, uploads the stored push ids, and
 * opens the recommended-users screen with a profile-completeness flag. The nickname check sets
 * name_flag, the code request sets yzm, and the complete button reads both, so those requests must
 * return before registration can go ahead. A countdown timer and the canGetYzm flag together limit
 * code requests to one per countdown. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, closes this screen whenever the login action is broadcast.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.LoginModel;
import com.elrodex.model.Standard;
import com.elrodex.tool.Connector;
import com.elrodex.util.MD5Utils;
import com.elrodex.util.PatternUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class Register extends Activity {

	private TextView title, tv_show_pwd, tv_get_yzm, title_lift_btn;
	private EditText et_name, et_pwd, et_pwd2, et_phone, et_yzm;
	private Button bt_complete;
	/**
	 * pwdHidden records whether the password field is masked. canGetYzm gates the code button: it
	 * is cleared when a countdown starts and set again when the timer finishes or the code request
	 * fails.
	 */
	boolean pwdHidden = true, canGetYzm = true;
	/**
	 * Set only by the nickname-check response and false at start, so the complete button refuses
	 * to register until the server has reported the current nickname as free.
	 */
	boolean name_flag = false;
	private MyCount myCount;
	/**
	 * Holds the server's "mes" value after a successful code send; the complete button treats a
	 * non-empty value as proof that a code was sent.
	 */
	private String yzm = "";
	/**
	 * Kept as a field so onDestroy can unregister the same receiver instance that onCreate
	 * registered.
	 */
	MyBroadcastReciver broadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// 注册广播接收者
		broadcastReciver = new MyBroadcastReciver();
		// The registration success path sends this same action, so this screen also receives its
		// own broadcast and finishes through the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrodex.elrodex.Login");
		registerReceiver(broadcastReciver, intentFilter);

		initView();
		initListenter();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		title_lift_btn = (TextView) findViewById(R.id.title_lift_btn);
		title_lift_btn
				.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);

		et_name = (EditText) findViewById(R.id.et_register_name);
		et_pwd = (EditText) findViewById(R.id.et_register_pwd);
		et_pwd2 = (EditText) findViewById(R.id.et_register_pwd2);
		et_phone = (EditText) findViewById(R.id.et_register_phone);
		et_yzm = (EditText) findViewById(R.id.et_register_yzm);
		tv_show_pwd = (TextView) findViewById(R.id.tv_show_pwd);
		tv_get_yzm = (TextView) findViewById(R.id.tv_phone_yzm);
		bt_complete = (Button) findViewById(R.id.bt_register_complete);

	}

	/**
	 * set Listenter of component
	 */
	private void initListenter() {
		// 关闭当前页面
		title_lift_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Register.this.finish();
			}
		});

		// The nickname is checked only when focus leaves the field and the field is not empty, so
		// name_flag reflects the last name checked.
		et_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String name = et_name.getText().toString();
					if (!name.equals("")) {
						HttpClientName(name);
					}
				}
			}
		});

		tv_show_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch swaps the masking method, updates the label and flips pwdHidden;
				// setSelection puts the cursor back at the end of the text so typing continues
				// after the last character.
				if (pwdHidden) {
					tv_show_pwd.setText("隐藏密码");
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					et_pwd.setSelection(et_pwd.getText().toString().length());
					pwdHidden = false;
				} else {
					tv_show_pwd.setText("显示密码");
					et_pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					et_pwd.setSelection(et_pwd.getText().toString().length());
					pwdHidden = true;
				}
			}
		});

		tv_get_yzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a countdown is running, canGetYzm is false and taps do nothing; an invalid
				// number only shows a toast and starts no timer.
				if (canGetYzm) {
					String phone = et_phone.getText().toString();
					if (PatternUtil.isMobileNO(phone)) {
						// Runs 100 seconds with a tick every second, and the label shows the
						// remaining seconds. The timer starts before the request, so the button
						// stays locked even while the request is still pending.
						myCount = new MyCount(100000, 1000);
						myCount.start();
						canGetYzm = false;
						Log.d("C3", "getYanzhengma phone = " + phone);
						// get yanzhengma
						getYanzhengma(phone);
					} else {
						Toast.makeText(Register.this, "您输入的手机号不正确，请重新输入!",
								100).show();
					}
				}
			}
		});

		bt_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = et_name.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String code = et_yzm.getText().toString().trim();
				String pass = et_pwd.getText().toString().trim();

				// Checks run in a fixed order: nickname, password length, password match, phone,
				// code, then whether a code was sent. Each failure shows one message and stops,
				// and only full success calls HttpClientRegister.
				if (name_flag && !username.equals("")) {

					// Accepted lengths are 6 to 16 after trimming: "abc12" (5) and a 17-character
					// password fall into this empty branch, and "abc123" goes on to the match
					// check.
					if (pass.length() < 6 || pass.length() >= 17) {
						// 密码长度不在 6~16 位时不做处理
					} else {
						if (pass.equals(et_pwd2.getText().toString().trim())) {

							if (phone.equals("")) {
								Toast.makeText(Register.this, "手机号不能为空！", 100)
										.show();
							} else {
								if (code.equals("")) {
									Toast.makeText(Register.this, "验证码不能为空！",
											100).show();
								} else {
									Log.d("ddd", "yzm checked");
									if (!yzm.equals("")) { // 验证码已发出，由服务器核对
										HttpClientRegister(phone, pass,
												username, code);
									} else {
										Toast.makeText(getApplicationContext(),
												"验证码错误!", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}

						} else {
							Toast.makeText(Register.this, "两次输入密码不一致，请重新输入！",
									100).show();
						}
					}

				} else {
					if (username.equals("")) {
						Toast.makeText(Register.this, "昵称不能为空！", 100).show();
					} else {
						Toast.makeText(Register.this, "该昵称已被注册，请更换！", 100).show();
					}
				}
			}
		});
	}

	/**
	 * 登录
	 */
	private void LoginHttpClient(final String phone, final String pass) {
		// Posts the phone and password with a 20-second timeout. A response "error" of "1" means
		// bad credentials; any other value is parsed as a LoginModel and its profile is stored.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("userphone", phone);
		params.put("password", pass);
		httpClient.post(Connector.LOG_IN, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d("C2", "Mine \ufffd\ufffd\u00bd   = " + content);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(content);
							// getString throws if "error" is absent; the catch below only prints
							// the trace, so no message is shown in that case.
							String error = jsonObject.getString("error");
							if (error.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"账户或者密码不存在，请核对后重新输入", Toast.LENGTH_SHORT)
										.show();
							} else {
								LoginModel login = Jsonanalysis
										.getLoginModels(jsonObject);
								String user_id = login.getId();
								String vip = login.getVip();
								String is_writer = login.getIs_writer();
								String user_name = login.getUsername();
								String penname = login.getPenname();
								String gender = login.getGender();
								String mobile = login.getMobile();
								String createTime = login.getCreate_time();
								String email = login.getEmail();
								String avatar = login.getAvatar();

								// 将用户信息存入本地
								SharedPreferences user_infoPreferences = getSharedPreferences(
										"user_info", MODE_PRIVATE);
								// Each key is written through its own editor and commit, so each
								// value is saved to disk before the next one.
								user_infoPreferences.edit()
										.putString("phone", phone).commit();
								MD5Utils.savePassword(Register.this, pass);
								user_infoPreferences.edit()
										.putString("user_name", user_name)
										.commit();
								user_infoPreferences.edit()
										.putString("penname", penname)
										.commit();
								user_infoPreferences.edit()
										.putString("vip", vip).commit();
								user_infoPreferences.edit()
										.putString("user_id", user_id)
										.commit();
								user_infoPreferences.edit()
										.putString("gender", gender).commit();
								user_infoPreferences.edit()
										.putString("createTime", createTime)
										.commit();
								user_infoPreferences.edit()
										.putString("email", email).commit();
								user_infoPreferences.edit()
										.putString("avatar", avatar).commit();
								user_infoPreferences.edit()
										.putString("mobile", mobile).commit();
								user_infoPreferences.edit()
										.putString("is_writer", is_writer)
										.commit();

								// 发出登录广播
								Intent intent1 = new Intent();
								intent1.setAction("com.elrodex.elrodex.Login");
								sendBroadcast(intent1);

								Intent intent = new Intent(Register.this,
										MainActivity.class);
								startActivity(intent);
								finish();

								// 收回键盘
								InputMethodManager imm = (InputMethodManager) Register.this
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Toast.makeText(getApplicationContext(),
								"Throwable error = " + error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 注册
	 */
	private void HttpClientRegister(final String phone, final String pass,
			final String username, String code) {
		// Sends the four form fields as a POST body. A failure is only logged, so the user gets no
		// message on a network error.
		HttpUtils utils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("password", pass);
		params.addBodyParameter("username", username);
		params.addBodyParameter("code", code);
		utils.send(HttpMethod.POST, Connector.REGISTER_NEW, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d("ddd","注册请求数据失败--"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("ddd","注册成功！--"+responseInfo.result);
						LoginModel register = Jsonanalysis
								.parseRegisterModel(responseInfo.result);
						String user_id = register.getId();
						if (user_id == null) { // 注册被拒：显示服务器的说明
							// Uses the server's "error" text when it exists; if the body has no
							// "error" key, the default text is shown instead.
							String error = "注册失败";
							try {
								error = new JSONObject(responseInfo.result).getString("error");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
							return;
						}
						String vip = register.getVip();
						String is_writer = register.getIs_writer();
						String user_name = register.getUsername();
						String penname = register.getPenname();
						String gender = register.getGender();
						String mobile = register.getMobile();
						String createTime = register.getCreate_time();
						String email = register.getEmail();
						String avatar = register.getAvatar();

						// 将用户信息存入本地
						SharedPreferences user_infoPreferences = getSharedPreferences(
								"user_info", MODE_PRIVATE);
						// The mobile number returned by the server, not the typed one, is stored
						// under both "phone" and "mobile".
						user_infoPreferences.edit().putString("phone", mobile)
								.commit();
						MD5Utils.savePassword(Register.this, pass);
						user_infoPreferences.edit().putString("user_name", user_name)
								.commit();
						user_infoPreferences.edit().putString("penname", penname)
								.commit();
						user_infoPreferences.edit().putString("vip", vip)
								.commit();
						user_infoPreferences.edit().putString("user_id", user_id)
								.commit();
						user_infoPreferences.edit().putString("gender", gender)
								.commit();
						user_infoPreferences.edit()
								.putString("createTime", createTime).commit();
						user_infoPreferences.edit().putString("email", email)
								.commit();
						user_infoPreferences.edit().putString("avatar", avatar)
								.commit();
						user_infoPreferences.edit().putString("mobile", mobile)
								.commit();
						user_infoPreferences.edit()
								.putString("is_writer", is_writer).commit();

						// mine_dian is 1 when any of the six values is empty and 0 when none are.
						// For example, an empty email gives 1, and all six filled gives 0. The
						// second test is the exact complement of the first, so it never changes
						// the result of the first.
						int mine_dian = 0;
						if (user_name.isEmpty() || penname.isEmpty()
								|| gender.isEmpty() || mobile.isEmpty()
								|| pass.isEmpty() || email.isEmpty()) {
							mine_dian = 1;
						}
						if (!user_name.isEmpty() && !penname.isEmpty()
								&& !gender.isEmpty() && !mobile.isEmpty()
								&& !pass.isEmpty() && !email.isEmpty()) {
							mine_dian = 0;
						}

						// 发出登录广播
						Intent intent1 = new Intent();
						intent1.setAction("com.elrodex.elrodex.Login");
						intent1.putExtra("mine_dian", mine_dian);
						sendBroadcast(intent1);

						// 上传百度推送 id
						sendBaiduMessage(user_id);

						// 收回键盘
						InputMethodManager imm = (InputMethodManager) Register.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

						// 推荐关注
						Intent intent2 = new Intent(Register.this, RecomentUserActivity.class);
						intent2.putExtra("mine_dian", mine_dian);
						startActivity(intent2);

						// 返回
						Register.this.finish();
					}
				});
	}

	/**
	 * 注册判断昵称是否被注册
	 */
	private void HttpClientName(final String name) {
		// Uses the app-wide client, so the 20-second timeout set here also applies to every other
		// request made through App.client.
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("name", name);
		App.client.get(Connector.NICKNAME, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d("ddd", "昵称唯一性判断：" + content.toString());
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Standard standard = Jsonanalysis
								.getStandard(jsonObject);
						String standrad = standard.getStandrad();
						// A standard value of "1" means the nickname is free. Any other value
						// clears name_flag, so a name rejected earlier blocks registration until a
						// new check returns "1".
						if (standrad.equals("1")) {
							name_flag = true;
						} else {
							Toast.makeText(Register.this, "该昵称已被注册，请更换!",
									100).show();
							name_flag = false;
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * get yanzhengma
	 * 
	 * @param phone
	 */
	private void getYanzhengma(String phone) {

		// Posts the mobile number with a 20-second timeout. A network failure is only logged, so
		// the countdown keeps running and the button stays locked until the timer ends.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("mobile", phone);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20000);
		httpUtils.send(HttpMethod.POST, Connector.VERIFICATION_CODE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d("C3", "HttpException：" + msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("ddd", "验证码请求已返回");
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String error = jsonObject.getString("error");
							String mes = jsonObject.getString("mes");

							// An "error" of "1" shows the server message, cancels the countdown
							// and unlocks the button at once. An "error" of "0" records "mes" in
							// yzm, and any other value changes nothing.
							if (error.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"" + mes, Toast.LENGTH_SHORT).show();
								myCount.cancel();
								tv_get_yzm.setText("获取验证码");
								canGetYzm = true;
							} else if (error.equals("0")) {
								yzm = mes; // 已发送：验证码只在短信里
							}

						} catch (JSONException e) {
							// A malformed body, or one missing "error" or "mes", unlocks the
							// button. The countdown is not cancelled here, so its ticks keep
							// rewriting the label until it finishes.
							e.printStackTrace();
							Log.d("ddd", "验证码 JSONException：" + e);
							Toast.makeText(Register.this, "获取验证码失败，请重新获取！",
									Toast.LENGTH_SHORT).show();
							tv_get_yzm.setText("获取验证码");
							canGetYzm = true;
						}

					}
				});
	}

	/**
	 * 验证码倒计时
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Both callbacks run on the thread that created the timer, here the UI thread, so they can
		 * update tv_get_yzm directly.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_get_yzm.setText("获取验证码");
			canGetYzm = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 45300 ms remaining shows "(45)".
			tv_get_yzm.setText("(" + millisUntilFinished / 1000 + ")");
		}
	}

	// 广播接收者
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the login action closes this screen, whether it comes from this
			// screen's register or login path or from elsewhere in the app.
			if (intent.getAction().equals("com.elrodex.elrodex.Login")) {
				// 关闭注册界面
				Register.this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with registerReceiver in onCreate. Without it, the finished
		// activity would still be registered as a receiver.
		super.onDestroy();
		unregisterReceiver(broadcastReciver);
	}

	/**
	 * 上传百度推送 id
	 */
	private void sendBaiduMessage(String xk_login_user_id) {
		// 百度推送id
		SharedPreferences preferences = getSharedPreferences(
				"baidu_user_message", Context.MODE_PRIVATE);
		// Reads the push ids saved in the "baidu_user_message" preferences. If an id was never
		// stored, an empty string is sent in its place.
		String baidu_userId = preferences.getString("userId", "");
		String baidu_channelId = preferences.getString("channelId", "");
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("xk_login_user_id", xk_login_user_id);
		params.addBodyParameter("baidu_userid", baidu_userId);
		params.addBodyParameter("baidu_channelid", baidu_channelId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, Connector.BAIDU_MESSAGE, params,
				new RequestCallBack<String>() {

					// Both callbacks are empty, so the upload result is never checked or reported.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
					}

				});
	}
}
