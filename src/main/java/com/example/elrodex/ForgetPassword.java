/*
 * Runs a two-step password reset. First the user enters an 11-digit phone number and taps the
 * get-code label, which starts a 90-second countdown and posts the number to the code-request
 * endpoint. Then the user types the received code and taps next, which posts the number and code
 * to the reset endpoint. The fields canGetCode and yanzhengma link the steps: the countdown blocks
 * a second request until it ends, and next only proceeds after a code-request reply has been
 * parsed. When the reset reply's error field is "0", the returned user id is saved to the
 * user_info preferences and ChangePassword is opened.
 */
package com.example.elrodex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Errors;
import com.elrodex.tool.Connector;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity {

	private EditText phone_no_s, verification_code;// 手机号，验证码
	private ImageView xk_next;
	private TextView title;

	private TextView testgetcode_tv;//获取
	private MyCount myCount;//倒计时
	/**
	 * Stays false from the moment a code is requested until MyCount.onFinish, so taps during the
	 * countdown are ignored.
	 */
	private boolean canGetCode = true;

	/**
	 * Set from the "mes" field of the code-request reply. It is only tested for emptiness, as a
	 * sign that a request came back, and is never compared with the typed code.
	 */
	private String yanzhengma = "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);

		initView(); //活动组件初始化

		//set text
		title.setText("修改密码");

		//获取验证码
		testgetcode_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(canGetCode){
					String phone_n_s = phone_no_s.getText().toString() ;
					if(phone_n_s.length() == 11){
						// 90*1000 ms in total with a 1000 ms tick gives a 90-second lockout, shown
						// as a countdown on the get-code label.
						myCount = new MyCount(90*1000, 1000); 
						myCount.start();
						// Cleared before the request is sent, so even a request that fails keeps
						// the label locked for the full 90 seconds.
						canGetCode = false ;
	
						HttpClient(phone_n_s);
						
					}else{
						Toast.makeText(ForgetPassword.this, "号码格式不对，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}) ;
		
		xk_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone_n_s = phone_no_s.getText().toString() ;
				String code = verification_code.getText().toString() ;
				if(!phone_n_s.equals("") && !code.equals("")){
					// Still empty means no code-request reply has been parsed yet in this
					// activity.
					if(yanzhengma.equals("")){
						Toast.makeText(getApplicationContext(), "请获取验证码", Toast.LENGTH_SHORT).show();
					}else{
						HttpClient_remember(phone_n_s, code); // 验证码由服务器核对
					}
				}else{
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		phone_no_s = (EditText) findViewById(R.id.phone_no_s);
		verification_code = (EditText) findViewById(R.id.verification_code);
		xk_next = (ImageView) findViewById(R.id.xk_next);

		title = (TextView) findViewById(R.id.title);
		testgetcode_tv = (TextView) findViewById(R.id.testgetcode_tv);

	}

	/**
	 * 获取验证码
	 * @param mobile ：用户手机号
	 * */
	private void HttpClient(String mobile) {
		Log.d("C3", "验证码获取。。");

		HttpUtils httpUtils = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("mobile",mobile);

		// A failure is ignored, which leaves yanzhengma empty, so the next button keeps asking the
		// user to get a code.
		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.REMEMBER_PASSWORD, rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("C2", "return  : " +responseInfo.result);
				JSONObject jsonObject ;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					yanzhengma = jsonObject.getString("mes") ; // 已发送：验证码只在短信里
					Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("C3", "验证码获取JSONException-->" + e);
				}
			}
		});
	}

	/**
	 * 重置密码
	 * 
	 * @params mobile，code
	 * */
	private void HttpClient_remember(String mobile,String code) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		httpClient.post(Connector.REMEMBER_SET, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.d("C3", "验证码获取-->"+ content);
				System.out.println("params-验证码获取-->"+ content.toString());
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
					Errors errors = Jsonanalysis.getError(jsonObject) ;
					String err =errors.getErrors();
					// Error "0" means success; any other value is shown to the user as the Toast
					// text.
					if(err.equals("0")){
						// The id goes to preferences rather than into the Intent, which carries
						// only an empty password and type "0".
						SharedPreferences activity_infor = getSharedPreferences("user_info", MODE_PRIVATE);
						SharedPreferences.Editor editor = activity_infor.edit() ;
						editor.putString("user_id", errors.getXk_login_user_id().toString());
						editor.commit();

						Intent intent = new Intent(getApplicationContext(), ChangePassword.class) ;
						intent.putExtra("password", "");
						intent.putExtra("type", "0");
						startActivity(intent);
						// Finishing removes the reset screen, so Back from ChangePassword does not
						// return here.
						finish() ;
					}else{
						Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("C3", "JSONException = " + e);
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

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时完毕时触发
			testgetcode_tv.setText("获取验证码");
			// Re-enables code requests once the 90 seconds have elapsed.
			canGetCode = true ;
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Shows whole seconds left, truncated; for example, 45300 ms remaining is shown as
			// (45).
			testgetcode_tv.setText("("+ millisUntilFinished / 1000 + ")");
		}
	}

}
