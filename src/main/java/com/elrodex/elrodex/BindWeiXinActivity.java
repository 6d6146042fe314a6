/*
 * Binds or unbinds a WeChat account for the user stored in the "user_info" preferences, with the
 * mode taken from the "bind_type" extra. Unbinding POSTs to WEIXIN_BIND_RELESE, but only when a
 * password is stored. Otherwise it opens AlertMyInfoActivity. Binding goes through the ShareSDK
 * Wechat platform. A valid stored session binds at once with the platform's user id. Otherwise
 * showUser reports back through the PlatformActionListener callbacks, and onComplete hands the
 * result map to myWxHandler, which reads "openid" and POSTs to WEIXIN_BIND. A successful server
 * reply writes or blanks "openid" in the preferences and finishes the activity.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.elrodex.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mob.tools.utils.UIHandler;
import com.elrodex.tool.Connector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWeiXinActivity extends Activity implements Handler.Callback,
		PlatformActionListener {

	/**
	 * The "user_info" preferences. They are read for "user_id" and "password" and written with
	 * "openid" after a bind or unbind succeeds.
	 */
	private SharedPreferences userInfoa;
	/**
	 * openid is set only by myWxHandler from the platform result map.
	 */
	private String xk_login_user_id, openid, password;
	private TextView title, title_back;
	private Button bt_bind;
	/**
	 * Filled from the platform's stored profile on the fast path of authorize.
	 */
	private String dbUserId, dbUsername, dbGender, dbIcon;
	/**
	 * Defaults to 0, so a missing extra means bind mode. Any value other than 0 or 1 keeps the
	 * layout's button text but still takes the bind path on click.
	 */
	private int bind_type;// 1 ：解绑，0：绑定

	/**
	 * MSG_USERID_FOUND is handled by myWxHandler. The other codes go to handleMessage through
	 * UIHandler.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bing_weixin);

		userInfoa = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Empty when no user is stored, and then sent as an empty "id".
		xk_login_user_id = userInfoa.getString("user_id", "");// 用户ID
		password = userInfoa.getString("password", "");

		bind_type = getIntent().getIntExtra("bind_type", 0);

		title = (TextView) findViewById(R.id.title);
		bt_bind = (Button) findViewById(R.id.bind_bt);
		title.setText("绑定微信");

		if (bind_type == 1) {
			bt_bind.setText("解除绑定");
		} else if (bind_type == 0) {
			bt_bind.setText("开始绑定");
		}

		title_back = (TextView) findViewById(R.id.title_lift_btn);
		title_back.setBackgroundResource(R.drawable.returna);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				finish();
			}
		});

		bt_bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bind_type == 1) {
					// Read again at click time rather than reused from onCreate, so a password
					// saved after this screen opened counts.
					password = userInfoa.getString("password", "");
					if (password.equals("")) {
						Toast.makeText(BindWeiXinActivity.this, "请先设置密码，才可解除绑定", 200)
								.show();
						// The extras shown are passed as fixed values. This screen stays open
						// underneath.
						Intent intent = new Intent(BindWeiXinActivity.this,AlertMyInfoActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("changeType", 2);
						intent.putExtra("bind_wx",1);
						startActivity(intent);
					} else {
						httpJieBang();
					}
				} else {
					authorize(new Wechat(BindWeiXinActivity.this));
				}
			}
		});
	}

	// 解除绑定
	private void httpJieBang() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", xk_login_user_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.WEIXIN_BIND_RELESE, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d("ddd", "onFailure--------" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("ddd", "onSuccess--------" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// Only "relieve" equal to "0" counts as success. Any other value does
							// nothing, and a missing key throws JSONException, which is caught and
							// printed.
							if (((String)json.get("relieve")).equals("0")) {
								Toast.makeText(BindWeiXinActivity.this,
										"解除成功！", 200).show();
								// 解绑成功
								userInfoa.edit().putString("openid", "").commit();
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	// 微信登录
	private void authorize(Platform plat) {
		// Fast path: a valid session with a non-empty user id skips authorization and binds using
		// that user id as the openid.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				dbUsername = plat.getDb().getUserName();
				dbGender = plat.getDb().getUserGender();
				dbIcon = plat.getDb().getUserIcon();
				HttpBindWeiXin(userId);
				return;
			}
		}
		// Slow path: results arrive through onComplete, onError or onCancel on this activity.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	private void HttpBindWeiXin(final String openid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", xk_login_user_id);
		params.addBodyParameter("openid", openid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Connector.WEIXIN_BIND, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d("tag", "绑定微信---失败" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "绑定微信---成功===" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String weiapi = (String) json.get("weiapi");
							// Codes from the "weiapi" field: "1" or "3" mean success, "2" shows a
							// failure toast, and "4" shows an already-bound toast. Any other value
							// is ignored.
							if (weiapi.equals("1") || weiapi.equals("3")) {
								Toast.makeText(BindWeiXinActivity.this, "绑定成功！",
										200).show();
								// 绑定成功
								userInfoa.edit().putString("openid", openid)
										.commit();
								finish();
							} else if (weiapi.equals("2")) {
								Toast.makeText(BindWeiXinActivity.this, "绑定失败！",
										200).show();
							} else if (weiapi.equals("4")) {
								Toast.makeText(
										BindWeiXinActivity.this,
										"本微信账户已经绑定醒客另一账户，先对其解除绑定才可以进行。",
										200).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Maps UIHandler codes to toasts and always returns false. MSG_USERID_FOUND is not handled
	 * here and falls to default.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN:
			getString(R.string.logining, msg.obj);
			break;
		case MSG_AUTH_CANCEL:
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Only the user-info action produces the cancel toast.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Only the user-info action shows the toast and posts MSG_LOGIN. The result map goes to
		// myWxHandler for every action, so the bind request starts from that handler.
		if (action == Platform.ACTION_USER_INFOR ) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(plat.getName(), plat.getDb().getUserId(), res);
		}
		Message msg = Message.obtain();
		msg.what = MSG_USERID_FOUND;
		msg.obj = res;
		myWxHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for every action, and the toast shows only for user info.
		t.printStackTrace();
	}

	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Posts MSG_LOGIN carrying the platform name to handleMessage through UIHandler.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on that
	 * thread's looper. It takes "openid" from the result map and starts the bind.
	 */
	Handler myWxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERID_FOUND:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				openid = (String) res.get("openid");
				HttpBindWeiXin(openid);
				break;
			default:
				break;
			}

		};
	};
}
