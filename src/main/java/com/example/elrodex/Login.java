/*
 * Signs a user in, either with phone and password posted to the login endpoint or through WeChat
 * authorization via ShareSDK. On success it copies the returned profile into the "user_info"
 * preferences, broadcasts whether the profile is incomplete, posts the user id to a
 * push-registration endpoint and finishes. The password path runs from the login click through
 * HttpClient and insert. The WeChat path runs from authorize through the ShareSDK callbacks and
 * myWxHandler to HttpWXLogin. When the server has no avatar, myWxHandler downloads the WeChat
 * avatar on a worker thread, caches it as a PNG and uploads it with sendUrl, using the shared
 * weixin_avatar and xk_login_user_id fields.
 */
package com.example.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.LoginModel;
import com.elrodex.sqlite.DatabaseHelper;
import com.elrodex.tool.Connector;
import com.elrodex.util.MD5Utils;
import com.elrodex.elrodex.Register;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements Handler.Callback,
		PlatformActionListener {
	/**
	 * MSG_LOGIN goes to two handlers: login() posts it to UIHandler, which runs handleMessage,
	 * while HttpWXLogin and sendUrl post it to myWxHandler, where it starts the avatar download
	 * and upload.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private TextView title, title_lift_btn;
	private EditText phone_no, password;
	private ImageView landing;
	/**
	 * Built at field initialization with the activity as context; db is opened from it in
	 * onCreate, and insert() writes through that handle, so db must be open before any login
	 * succeeds.
	 */
	private DatabaseHelper database = new DatabaseHelper(this);
	SQLiteDatabase db = null;
	private TextView register;
	private TextView password_forget;
	private TextView weiXinLanding;
	private LinearLayout ll_wx_login;
	private String weixin_avatar;
	/**
	 * Only ever incremented in sendUrl and never reset, so the retry budget covers the whole life
	 * of this activity instance.
	 */
	private int avatar_retry; // 头像上传失败后已重传的次数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.teastall);

		db = database.getReadableDatabase();
		initView();
		title.setText(R.string.longin);
		title_lift_btn.setVisibility(View.VISIBLE);
		landing.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String phone = phone_no.getText().toString();
				String pass = password.getText().toString();

				// Only blank fields are rejected here; any non-blank pair goes to the server,
				// which decides whether the credentials are valid.
				if (phone.equals("") || pass.equals("")) {
					Toast.makeText(getApplicationContext(), "用户名或密码错误，请重新输入", Toast.LENGTH_SHORT)
							.show();
				} else {
					HttpClient(phone, pass);
				}
			}
		});
		ll_wx_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new Wechat platform object is created for each click, and authorize decides
				// whether a fresh authorization is needed.
				authorize(new Wechat(Login.this));
			}
		});
		password_forget.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent1 = new Intent(Login.this, ForgetPassword.class);
				startActivity(intent1);

			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Register.class);
				startActivity(intent);

			}
		});
		title_lift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initView() {
		phone_no = (EditText) findViewById(R.id.phone_no);
		password = (EditText) findViewById(R.id.password);
		password_forget = (TextView) findViewById(R.id.password_forget);
		title = (TextView) findViewById(R.id.title);
		register = (TextView) findViewById(R.id.register);
		landing = (ImageView) findViewById(R.id.landing);
		title_lift_btn = (TextView) findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);		
		ll_wx_login = (LinearLayout) findViewById(R.id.ll_wx_login);
	}

	/**
	 * Replaces the shared App.client with a new client that has a 20000 ms (20 s) timeout, then
	 * posts the phone and password as form fields to the login endpoint.
	 */
	private void HttpClient(String phone, String pass) {
		App.client = new AsyncHttpClient();
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("userphone", phone);
		params.put("password", pass);
		App.client.post(Connector.LOG_IN, params,
				new AsyncHttpResponseHandler() {
					@SuppressLint("NewApi")
					@Override
					public void onSuccess(String content) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							// An "error" value of "1" means rejected; any other value is treated
							// as success. If the key is missing, getString throws JSONException,
							// which is only printed below, so the user sees no message.
							String loginError = jsonObject.getString("error");
							if (loginError.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"账户或者密码不存在，请核对后重新输入", Toast.LENGTH_SHORT).show();
							} else {
								LoginModel loginModel = Jsonanalysis
										.getLoginModels(jsonObject);
								// The inputs are cleared as soon as the reply parses, before the
								// profile is stored and the screen closes.
								phone_no.setText("");
								password.setText("");
								String id = loginModel.getId();
								String vip = loginModel.getVip();
								String user_name = loginModel.getUsername();
								String penname = loginModel.getPenname();
								String gender = loginModel.getGender();
								String mobile = loginModel.getMobile();
								String createTime = loginModel.getCreate_time();
								String email = loginModel.getEmail();
								String avatar = loginModel.getAvatar();
								// The profile is written as a row in the local "user" table before
								// it is mirrored into the preferences.
								insert(user_name, penname, gender, mobile,
										createTime, email);
								// Each field is written with its own editor and commit(), so every
								// line is a separate synchronous write of the preferences file.
								SharedPreferences userInfo = getSharedPreferences(
										"user_info", Activity.MODE_PRIVATE);
								userInfo.edit().putString("phone", phone)
										.commit();
								// The password is handed to MD5Utils.savePassword instead of being
								// put into user_info with the other fields.
								MD5Utils.savePassword(Login.this, pass);
								userInfo.edit().putString("user_name", user_name)
										.commit();
								userInfo.edit().putString("penname", penname)
										.commit();
								userInfo.edit().putString("vip", vip).commit();
								userInfo.edit().putString("user_id", id)
										.commit();
								userInfo.edit().putString("gender", gender)
										.commit();
								userInfo.edit()
										.putString("createTime", createTime)
										.commit();
								userInfo.edit().putString("email", email)
										.commit();
								userInfo.edit().putString("avatar", avatar)
										.commit();
								userInfo.edit().putString("mobile", mobile)
										.commit();
								userInfo.edit()
										.putString("is_writer",
												loginModel.getIs_writer())
										.commit();
								userInfo.edit()
										.putString("openid",
												loginModel.getOpenid())
										.commit();

								// 1 marks an incomplete profile
								int mine_dian = 0;
								// If any one of the six fields is empty, mine_dian becomes 1; for
								// example, email "" with all others filled gives 1. The else-if is
								// the exact complement, so every other case leaves 0. pass cannot
								// be empty here, because the click handler already rejected
								// blanks.
								if (user_name.isEmpty() || penname.isEmpty()
										|| gender.isEmpty() || mobile.isEmpty()
										|| pass.isEmpty() || email.isEmpty()) {
									mine_dian = 1;
								} else if (!user_name.isEmpty()
										&& !penname.isEmpty()
										&& !gender.isEmpty()
										&& !mobile.isEmpty()
										&& !pass.isEmpty() && !email.isEmpty()) {
									mine_dian = 0;
								}
								// Any receiver registered for this action string gets the
								// completeness flag in the "mine_dian" extra.
								Intent intent = new Intent();
								intent.setAction("com.elrodex.elrodex.Login");
								intent.putExtra("mine_dian", mine_dian);
								sendBroadcast(intent);

								// The server user id is posted to the push-registration endpoint
								// before the keyboard is hidden and the screen closes.
								sendBaiduMessage(id);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(password
										.getWindowToken(), 0);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						// Shows the raw Throwable text in a toast; a failed request writes nothing
						// to the preferences.
						super.onFailure(error);
						Toast.makeText(getApplicationContext(),
								"Throwable error = " + error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();

					};

					@Override
					public void onFinish() {
						super.onFinish();

					}
				});

	}

	/**
	 * Stores the mobile number with a "+86" prefix, unlike user_info, which keeps it without the
	 * prefix; the other values are copied as given.
	 */
	public void insert(String user_name, String penname, String gender,
			String mobile, String createTime, String email) {
		ContentValues cv = new ContentValues();
		cv.put("username", user_name);
		cv.put("penname", penname);
		cv.put("gender", gender);
		cv.put("mobile", "+86"+mobile);
		cv.put("create_time", createTime);
		cv.put("email", email);
		db.insert("user", null, cv);
	}

	/**
	 * Reads userId and channelId from the "baidu_user_message" preferences, which default to empty
	 * strings when absent, and posts them with the login user id. Both callbacks are empty, so the
	 * outcome is not acted on.
	 */
	private void sendBaiduMessage(String xk_login_user_id) {
		SharedPreferences userInfo = getSharedPreferences("baidu_user_message",
				Activity.MODE_PRIVATE);
		String baidu_userId = userInfo.getString("userId", "");
		String baidu_channelId = userInfo.getString("channelId", "");
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("xk_login_user_id", xk_login_user_id);
		params.addBodyParameter("baidu_userid", baidu_userId);
		params.addBodyParameter("baidu_channelid", baidu_channelId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Connector.BAIDU_MESSAGE,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {

					}

				});
	}

	/**
	 * Confirming calls System.exit(0), which ends the whole process rather than just this
	 * activity; cancelling only dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setMessage("确认退出？").setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * Filled by authorize from the platform's stored profile when an existing session is reused.
	 */
	private String dbUsername;
	private String dbUserId;
	private String dbGender;
	/**
	 * Set from the server reply in HttpWXLogin and read by sendUrl, which falls back to
	 * user_info's "user_id" when this holds an empty string.
	 */
	private String xk_login_user_id;
	/**
	 * If the platform already has a valid session with a non-empty user id, it logs in straight
	 * from the cached profile and records the cached icon for a later upload. Otherwise it
	 * registers this activity as listener and calls showUser(null), whose result arrives through
	 * onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				dbUsername = plat.getDb().getUserName();
				dbGender = plat.getDb().getUserGender();
				weixin_avatar = plat.getDb().getUserIcon();				
				HttpWXLogin(dbUsername,userId,dbGender,"",true);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Only the platform name is used; userId and userInfo are not read. The message goes to
	 * UIHandler with this activity as callback, so handleMessage receives it, not myWxHandler.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {

		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * The toast and the login message are sent only for the user-info action, but res is posted to
	 * myWxHandler as MSG_USERID_FOUND for every action, and that handler calls HttpWXLogin.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		Message msg = Message.obtain();
        msg.what = MSG_USERID_FOUND;
        msg.obj = res;
        myWxHandler.sendMessage(msg);
	}

	/**
	 * The error toast is limited to the user-info action, while the stack trace is printed for
	 * every action.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/**
	 * Turns the ShareSDK outcome codes into toasts and returns false in every case.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN: {
			getString(R.string.logining, msg.obj);
		}
			break;
		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
		}
		break;
		}
		return false;
	}

	/**
	 * Anonymous Handler bound to the looper of the thread that constructs the activity. It turns
	 * the WeChat profile into a server login and runs the avatar download and upload.
	 */
	Handler myWxHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERID_FOUND:
				// The map is the WeChat user-info result: nickname, openid, headimgurl and sex are
				// read from it, and headimgurl replaces any avatar URL stored earlier.
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				String username = (String) res.get("nickname");//昵称
				String openid = (String) res.get("openid");//id
				weixin_avatar = (String) res.get("headimgurl");//头像
				String sex = res.get("sex").toString();//性别，值为1时是男性，值为2时是女性，值为0时是未知
				// Maps 2 to "F", 1 to "M" and 0 to ""; any other value is sent unchanged.
				if(sex.equals("2") ){
					sex = "F";
				}
				else if(sex.equals("1")){
					sex = "M";
				}else if(sex.equals("0")){
					sex = "";
				}
				HttpWXLogin(username,openid,sex,"",false);
				break;
			case MSG_LOGIN:
				Log.d("C2", "2----weixin_url="+weixin_avatar);
				// The download is network I/O, so it runs on a new thread. A null bitmap, from a
				// bad URL, an I/O error or undecodable data, stops the flow after logging.
				new Thread(new Runnable() {
					public void run() {
						Bitmap bitmap_image = returnBitMap(weixin_avatar);
						Log.d("C2", bitmap_image+"");
						if (bitmap_image != null) {
							// Builds the same cache-file path that saveMyBitmap writes, so sendUrl
							// uploads the file that was just saved.
							String myPicture = new File(getCacheDir(), "xk_ls_image.png").getPath();
							saveMyBitmap(bitmap_image);
							try {
								sendUrl(myPicture);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							Log.d("C2", "bitmap_image=null");
						}
					}
				}).start();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Opens an HttpURLConnection to the URL and decodes the response body. It returns null on a
	 * malformed URL, an IOException, or data BitmapFactory cannot decode.
	 */
	public final Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn;
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Always writes to the same cache file, overwriting earlier contents: FileOutputStream
	 * truncates the file even when createNewFile finds it already exists. PNG is lossless, so the
	 * quality value 100 has no effect. Errors are only logged.
	 */
	@SuppressLint("SdCardPath")
	private void saveMyBitmap(Bitmap mBitmap) {
		File f = new File(getCacheDir(), "xk_ls_image.png");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			Log.d("C6", "在保存图片时出错：" + e.toString());
		}
	}

	/**
	 * Sends the file as a multipart field together with the user id, using a 200000 ms (200 s)
	 * timeout.
	 */
	private void sendUrl(String url) throws FileNotFoundException {
		if(xk_login_user_id.equals("")){
			SharedPreferences userInfo = getSharedPreferences("user_info",Activity.MODE_PRIVATE);
			xk_login_user_id = userInfo.getString("user_id", "");
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		File myFile = new File(url);
		RequestParams params = new RequestParams();
		params.put("myFile", myFile);
		params.put("xk_login_user_id", xk_login_user_id);
		httpClient.setTimeout(200000);
		httpClient.post(Connector.USER_IMG_UPLOAD, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.d("C2", "上传头像 onSuccess=" + response);
						if (response.equals("0")) {
							Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
							// The check uses the value before the increment. The first failure
							// sees 0 < 2 and retries, the second sees 1 < 2 and retries, and the
							// third sees 2 < 2 and stops, so at most three uploads are made.
							if (avatar_retry++ < 2) { // 至多再传两次
								myWxHandler.sendEmptyMessage(MSG_LOGIN);
							}
						} else {
							// Any reply other than "0" is parsed as JSON, and its "standard" URL
							// becomes the stored avatar; a parse error leaves the old avatar in
							// place.
							try {
								JSONObject jsonObject = new JSONObject(response);
								String img_url = jsonObject.getString("standard");
								SharedPreferences userInfo = getSharedPreferences("user_info",Activity.MODE_PRIVATE);
								userInfo.edit().putString("avatar", img_url).commit();
							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("C2", "上传头像 JSONException = "+e);
							}
						}
					}
					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.d("C2", "上传头像 onFailure");
					}
					@Override
					public void onStart() {
						super.onStart();
					};
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	/**
	 * Posts the WeChat profile with state "1" to the WeChat login endpoint. avatar is always
	 * passed as "" by the shown callers, and isClick is not read in this method.
	 */
	private void HttpWXLogin(String username,String openid,String sex,String avatar,final boolean isClick) {
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("openid", openid);
		params.addBodyParameter("gender", sex);
		params.addBodyParameter("avatar", avatar);
		params.addBodyParameter("state", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Connector.WEIXIN_LOGIN, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d("ddd", "微信登录  查询后台  onFailure-------HttpException="+msg);
					}
					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> res) {
						Log.d("ddd", "微信登录直接登录  查询后台  onSuccess");						
						Toast.makeText(Login.this, "登录成功！", 200).show();
						LoginModel loginModel = Jsonanalysis
								.parseLoginModel(res.result);							
						// The upload is only queued here; the download and upload run later, so
						// xk_login_user_id, which is assigned just below, is in place for sendUrl.
						if(loginModel.getAvatar().equals("")){
							myWxHandler.sendEmptyMessage(MSG_LOGIN);
						}
						xk_login_user_id = loginModel.getId();
						SharedPreferences userInfo = getSharedPreferences("user_info",
								Activity.MODE_PRIVATE);
						// Unlike the password path, the password comes from the server model and
						// is stored in user_info directly.
						userInfo.edit().putString("password", loginModel.getPassword()).commit();
						userInfo.edit().putString("user_name", loginModel.getUsername()).commit();
						userInfo.edit().putString("penname", loginModel.getPenname()).commit();
						userInfo.edit().putString("vip", loginModel.getVip()).commit();
						userInfo.edit().putString("user_id", loginModel.getId()).commit();
						userInfo.edit().putString("gender", loginModel.getGender()).commit();
						userInfo.edit().putString("createTime", loginModel.getCreate_time()).commit();
						userInfo.edit().putString("email", loginModel.getEmail()).commit();
						userInfo.edit().putString("avatar", loginModel.getAvatar()).commit();
						userInfo.edit().putString("mobile", loginModel.getMobile()).commit();
						userInfo.edit().putString("is_writer", loginModel.getIs_writer()).commit();
						userInfo.edit().putString("openid", loginModel.getOpenid()).commit();
						
						SharedPreferences bing_standard = getSharedPreferences(
								"bing_standard", Activity.MODE_PRIVATE);
						// The "weiapi" and "iswx" flags are set to "1" only on the WeChat path,
						// not on the password path.
						bing_standard.edit().putString("weiapi", "1").commit();
						
						SharedPreferences is_wx_login = getSharedPreferences(
								"iswxlogin", Activity.MODE_PRIVATE);
						is_wx_login.edit().putString("iswx", "1").commit();
										
					    int mine_dian = 0;
						// Applies the same six-field completeness rule as the password path, but
						// takes the password from the server model.
						if (loginModel.getUsername().isEmpty() || loginModel.getPenname().isEmpty()
								|| loginModel.getGender().isEmpty() || loginModel.getMobile().isEmpty()
								|| loginModel.getPassword().isEmpty() || loginModel.getEmail().isEmpty()) {
							mine_dian = 1;
						} else if (!loginModel.getUsername().isEmpty() && !loginModel.getPenname().isEmpty()
								&& !loginModel.getGender().isEmpty()
								&& !loginModel.getMobile().isEmpty()
								&& !loginModel.getPassword().isEmpty() && !loginModel.getEmail().isEmpty()) {
							mine_dian = 0;
						}
						Intent intent = new Intent();
						intent.setAction("com.elrodex.elrodex.Login");
						intent.putExtra("mine_dian", mine_dian);
						sendBroadcast(intent);
						// finish() only schedules closing, so sendBaiduMessage still runs, and any
						// queued avatar upload still reaches myWxHandler.
						finish();
						sendBaiduMessage(loginModel.getId());
					}
				});
	}
}
