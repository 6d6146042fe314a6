/*
 * Password change screen: it checks the inputs locally, then POSTs the new password with the
 * stored user id through the shared App.client. The "type" extra decides whether the old-password
 * field is shown and checked: "0" hides it, and "1" requires it to match the "password" extra.
 * When the server returns status "1", the screen broadcasts the action
 * "com.example.elrodex.ChangePassword" and closes; for any other status it shows that status text.
 */
package com.example.elrodex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Standard;
import com.elrodex.tool.Connector;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class ChangePassword extends Activity {

	private EditText password,password_again,old_password;//密码，密码确认，旧密码
	private ImageView xk_present;//完成按钮
	private String user_password,is_show_old;
	private TextView title,title_lift_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// Must be read before initView(), which uses it to decide whether to hide the old-password
		// field.
		is_show_old=getIntent().getStringExtra("type");
		user_password=getIntent().getStringExtra("password");
		Log.d("C3", "user_password getIntent received");
		Log.d("C3", "user_password getIntent = "+is_show_old);
		initView();
		title.setText("修改密码");
		xk_present.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass=password.getText().toString();
				String pass_again=ChangePassword.this.password_again.getText().toString();
				String old=ChangePassword.this.old_password.getText().toString();
				// The old password is compared only in mode "1"; a mismatch stops here and sends
				// nothing.
				if (is_show_old.equals("1") && !old.equals(user_password)) {
					Toast.makeText(getApplicationContext(), "旧密码输入错误！", Toast.LENGTH_SHORT).show();
				}else {
					// If either new-password field is empty, no branch runs, so the click does
					// nothing and shows no message.
					if (!pass.equals("")&&!pass_again.equals("")) {
						if (pass.equals(pass_again)) {
							// The length is taken from the confirmation field, which equals pass
							// at this point; 6 to 17 characters pass, so 5 is rejected and 17 is
							// accepted.
							if (ChangePassword.this.password_again.length()>=6&&ChangePassword.this.password_again.length()<=17) {
								HttpClient(pass);
							}else {
								String hint="密码长度不合法";
								Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
							}
						}else {
							String hint="密码不一致";
							Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		//返回上一级
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChangePassword.this.finish();
			}
		});
	}
	private void initView(){
		password=(EditText) findViewById(R.id.password);
		password_again=(EditText) findViewById(R.id.password_again);
		xk_present=(ImageView) findViewById(R.id.xk_present);
		title=(TextView) findViewById(R.id.title);
		title_lift_btn=(TextView) findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);
		old_password=(EditText) findViewById(R.id.old_password);
		if (is_show_old.equals("0")) {
			old_password.setVisibility(View.GONE);
		}
	}
	private void HttpClient(String password) {
		// Sets a 20000 ms timeout on the shared client, which stays in effect for other requests
		// made through App.client.
		App.client.setTimeout(20000); 
		RequestParams params = new RequestParams();
		params.put("act", "password_fix");
		params.put("password", password);
		SharedPreferences pref = getSharedPreferences("user_info",MODE_PRIVATE);
		// When no user is stored, the literal "defValue" is sent as the user id.
		params.put("xk_login_user_id",pref. getString("user_id", "defValue"));
		App.client.post(Connector.PASSWORD_ADENT,params,new AsyncHttpResponseHandler() {

					public void onStart() {
						super.onStart();
					}

					public void onSuccess(String content) {
						JSONObject jo=null;
						try {
							jo = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Standard standard = Jsonanalysis.getStandard(jo);
						String sta = standard.getStandrad();
						// Only the status "1" counts as success; any other value is shown to the
						// user as it is.
						if (sta.equals("1")) {
							Toast.makeText(getApplicationContext(), "请求成功！欢迎回来！", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							// Listeners for this action are told the change succeeded before this
							// screen finishes.
							intent.setAction("com.example.elrodex.ChangePassword");
							intent.putExtra("a", "a");
							sendBroadcast(intent);
							
							ChangePassword.this.finish();
						}else {
							Toast.makeText(getApplicationContext(), sta, Toast.LENGTH_SHORT).show();
						}
					}
					public void onFinish() {
						super.onFinish();
					}
				});
	}//HttpClient-END
}//ChangePassword-END
