/*
 * Edits one user profile field, chosen by the intent extra "type" (1 phone, 2 password, 3
 * nickname, 4 pen name, 5 gender, 6 email), in either modify mode or first-time fill-in mode, set
 * by "changeType" 1 or 2. onCreate reads the user id, the extras and the "iswx" flag, initViews
 * binds the widgets, and initData reshapes one shared form for the chosen field and sets the
 * act/key pair. onClick and the handler validate the input, often by comparing a typed password,
 * hashed with MD5Utils.md5 and a fixed suffix when "iswx" is "1", against the password extra. They
 * then submit through SendMessage, or for a nickname through httpClientNiCheng. Nickname and email
 * first pass a server availability check whose answer returns through the handler; a successful
 * save usually ends with result code 20 carrying type and value.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.Standard;
import com.elrodex.tool.Connector;
import com.elrodex.util.MD5Utils;
import com.elrodex.util.PatternUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改我的信息类
 */
public class AlertMyInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Title bar container; the back button, the right-hand confirm button and the title are looked
	 * up inside it rather than in the whole layout.
	 */
	private View include;
	private TextView title_lift_btn;
	private TextView title_right_btn;
	private TextView mTitle;
	// 布局中的各种 旧密码,替代手机号
	private EditText et1;
	// 新密码，验证码
	private EditText et2;
	// 确认新密码
	private EditText et3;
	// 修改笔名时
	private EditText et_penname;
	// 性别修改时的密码
	private EditText et4;
	// 笔名修改时的字数提示
	private TextView tv_penname_zifu;
	// 密码修改时的提示信息
	private TextView tv_pwd;
	// 验证码
	private TextView tv_yzm;
	// 确认按钮
	private Button bt;
	// 修改性别的线性布局
	private LinearLayout ll_sex;
	// 修改性别的文本显示
	private TextView tv_sex;

	// 各种判断，标识 姓名，密码，电话，笔名，等等
	int type;
	// 标识修改还是填写
	private int changeType;
	// RadioGroup选中的值
	private String selectedSex;
	// RadioButton
	private RadioButton rb1;
	private RadioButton rb2;

	private RadioGroup radioGroup;
	// 接收传递过来的密码数值
	String password;

	// 接收是否是微信登录的数值，取出来
	private SharedPreferences isWXLoginSP;

	/**
	 * Gate for the verification-code button: set false when a countdown starts, and set true again
	 * by MyCount.onFinish or when the code response cannot be parsed.
	 */
	boolean canGetCode = true;
	private MyCount myCount;
	// 验证码
	private String yzm = "";

	/**
	 * Value of the "act" parameter SendMessage posts, set by initData for types 1, 2, 4, 5 and 6;
	 * the nickname path uses httpClientNiCheng and does not read it.
	 */
	private String act;
	/**
	 * Name of the request parameter that carries the new value, e.g. "mobile" for type 1 or
	 * "gender" for type 5.
	 */
	private String key;

	/**
	 * Preferences holding the logged-in user id; after a password change on a WeChat-bound account
	 * the new hashed password is also written here.
	 */
	private SharedPreferences userInfo;
	private String xk_login_user_id;
	/**
	 * Re-read from preferences at each click and handler message, because SendMessage can switch
	 * the stored flag to "1" during this screen's life.
	 */
	private String iswxlogin;
	/**
	 * 1 when a WeChat account is bound; this changes how a successful password change ends in
	 * SendMessage.
	 */
	private int bind_wx;
	private String state;
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_info);

		// An empty user id is used when none is stored; it is still sent as xk_login_user_id or
		// id.
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		xk_login_user_id = userInfo.getString("user_id", "");
		type = getIntent().getIntExtra("type", 0);
		changeType = getIntent().getIntExtra("changeType", 0);
		// Reference value for all password checks on this screen; typed passwords are compared to
		// it directly or after hashing, depending on iswxlogin.
		password = getIntent().getStringExtra("password");
		// 微信是否已绑定账号
		bind_wx = getIntent().getIntExtra("bind_wx", 0);
		
		//修改微信绑定状态
		isWXLoginSP = getSharedPreferences("iswxlogin", MODE_PRIVATE);
		iswxlogin = isWXLoginSP.getString("iswx", "0");

		initViews();
		initData();
	}

	private void initViews() {
		// Title bar views are found inside include, because the title layout is embedded in the
		// main layout.
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setText("确定");
		ColorStateList back1 = getBaseContext().getResources()
				.getColorStateList(R.color.orange);
		title_right_btn.setTextColor(back1);
		mTitle = (TextView) include.findViewById(R.id.title);

		et1 = (EditText) findViewById(R.id.alert_et1);
		et2 = (EditText) findViewById(R.id.alert_et2);
		et3 = (EditText) findViewById(R.id.alert_et3);
		et_penname = (EditText) findViewById(R.id.alert_penname_et);
		et4 = (EditText) findViewById(R.id.alert_et4);
		tv_penname_zifu = (TextView) findViewById(R.id.alert_penname_tishi);
		tv_pwd = (TextView) findViewById(R.id.alert_pwd_tishi_tv);
		tv_yzm = (TextView) findViewById(R.id.alert_yzm_tv);
		bt = (Button) findViewById(R.id.alert_bt);

		// 性别修改
		ll_sex = (LinearLayout) findViewById(R.id.alert_sex_ll);
		tv_sex = ((TextView) findViewById(R.id.tv_sex));

		// This listener fills selectedSex and the sex label; for type 5 the preset check made in
		// initData fires it, so selectedSex is already set when the "sex" extra is "男" or "女".
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
		// 绑定一个匿名监听器
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取选中的单选按钮
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) AlertMyInfoActivity.this
						.findViewById(radioButtonId);
				// 获取选中RadioButton的文本
				selectedSex = rb.getText().toString();
				tv_sex.setText("您的性别是：" + rb.getText());
			}
		});

		title_lift_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		bt.setOnClickListener(this);
		tv_yzm.setOnClickListener(this);
	}

	/**
	 * 根据type的不同，二次修改界面数据的显示
	 */
	private void initData() {
		// The same three edit texts take different roles per type, so every later read of
		// et1/et2/et3 depends on the branch taken here.
		switch (type) {
		case 1:
			if (changeType == 1) {
				mTitle.setText("修改手机号");
			} else if (changeType == 2) {
				mTitle.setText("填写手机号");
				et3.setVisibility(View.GONE);
				bt.setText("提交");
			}
			title_right_btn.setVisibility(View.INVISIBLE);
			tv_yzm.setVisibility(View.VISIBLE);
			et1.setHint("请输入手机号");
			et2.setHint("请输入验证码");
			et3.setHint("请输入登录密码");
			et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Restricts the phone field to digits (no sign; the flags also allow a decimal point),
			// so the 11-character check in onClick counts digits.
			et1.setKeyListener(new DigitsKeyListener(false, true));
			et3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			// For type 1, et1 is the new phone, et2 the SMS code and et3 the login password (et3
			// hidden in fill-in mode).
			act = "mobile_fix";
			key = "mobile";
			PopupKeyBoard();

			break;
		case 2:
			if (changeType == 1) {
				mTitle.setText("修改密码");
				tv_pwd.setVisibility(View.GONE);
				// Modify mode: et1 old password, et2 new, et3 confirmation; fill-in mode shifts
				// new/confirm up to et1/et2 and needs no old password.
				et1.setHint("请输入旧密码");
				et2.setHint("请输入新密码");
				et3.setHint("请再一次输入新密码");
			} else if (changeType == 2) {
				mTitle.setText("填写密码");
				tv_pwd.setVisibility(View.VISIBLE);
				et1.setHint("请输入新密码");
				et2.setHint("请再一次输入新密码");
				et3.setVisibility(View.INVISIBLE);
				bt.setText("提交");
			}
			
			title_right_btn.setVisibility(View.INVISIBLE);
			et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			act = "password_fix";
			key = "password";
			PopupKeyBoard();

			break;
		case 3:
			if (changeType == 1) {
				mTitle.setText("修改昵称");
			} else if (changeType == 2) {
				mTitle.setText("填写昵称");
				bt.setText("提交");
			}

			title_right_btn.setVisibility(View.INVISIBLE);
			// The "username" extra must be present, since its length is taken to put the cursor at
			// the end of the prefilled text.
			String username = getIntent().getStringExtra("username");
			et1.setText(username);
			et1.setHint("请输入昵称");
			et1.setFocusable(true);
			et1.setSelection(username.length());
			et2.setHint("请输入登录密码");
			et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et3.setVisibility(View.GONE);

			PopupKeyBoard();

			break;
		case 4:
			if (changeType == 1) {
				mTitle.setText("修改笔名信息");
				et_penname.setVisibility(View.VISIBLE);
			} else if (changeType == 2) {
				mTitle.setText("填写笔名信息");
				bt.setText("提交");
			}

			// Pen name is submitted with the title bar's right button, since bt is hidden for this
			// type.
			title_right_btn.setVisibility(View.VISIBLE);
			et1.setText(getIntent().getStringExtra("penname"));
			et1.setHint("请输入笔名");
			et1.setSelection(getIntent().getStringExtra("penname").length());
			tv_penname_zifu.setVisibility(View.VISIBLE);
			// The pen-name field here receives the login password, which onClick compares in
			// modify mode.
			et_penname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			et2.setVisibility(View.GONE);
			et3.setVisibility(View.GONE);
			bt.setVisibility(View.GONE);
			PopupKeyBoard();
			act = "penname_fix";
			key = "penname";

			break;
		case 5:
			if (changeType == 1) {
				mTitle.setText("修改性别信息");
				et4.setVisibility(View.VISIBLE);
			} else if (changeType == 2) {
				mTitle.setText("选择性别");
				bt.setText("提交");
			}

			// Gender is also submitted with the title bar button; in modify mode the password goes
			// into et4.
			title_right_btn.setVisibility(View.VISIBLE);
			bt.setVisibility(View.GONE);
			et1.setVisibility(View.GONE);
			et2.setVisibility(View.GONE);
			et3.setVisibility(View.GONE);
			et4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ll_sex.setVisibility(View.VISIBLE);

			act = "sex_fix";
			key = "gender";

			// setOnCheckedChangeListener below replaces the listener set in initViews on this same
			// group; both update selectedSex the same way.
			radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			rb1 = (RadioButton) findViewById(R.id.radioMale);
			rb2 = (RadioButton) findViewById(R.id.radioFemale);

			// The "sex" extra must be non-null; a value other than "女" or "男" leaves both buttons
			// unchecked and selectedSex null.
			String sex = getIntent().getStringExtra("sex");
			if (sex.equals("女")) {
				rb2.setChecked(true);
			} else if (sex.equals("男")) {
				rb1.setChecked(true);
			}
			// 绑定一个匿名监听器
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// 获取选中的单选按钮
					int radioButtonId = group.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) AlertMyInfoActivity.this
							.findViewById(radioButtonId);
					// 获取选中RadioButton的文本
					selectedSex = rb.getText().toString();
					tv_sex.setText("您的性别是：" + rb.getText());
				}
			});


			break;
		case 6:
			if (changeType == 1) {
				mTitle.setText("修改邮箱信息");
			} else if (changeType == 2) {
				mTitle.setText("填写邮箱");
				et2.setVisibility(View.GONE);
				bt.setText("提交");
			}

			title_right_btn.setVisibility(View.VISIBLE);
			// The "email" extra must be non-null for the length call; et2 holds the login password
			// in modify mode and is hidden in fill-in mode.
			et1.setText(getIntent().getStringExtra("email"));
			et1.setSelection(getIntent().getStringExtra("email").length());
			et1.setHint("请输入邮箱");
			et3.setVisibility(View.GONE);
			et2.setHint("填写登录密码");
			et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			bt.setVisibility(View.GONE);

			act = "email_fix";
			key = "email";

			break;

		}

	}

	/**
	 * 弹出显示键盘
	 */
	private void PopupKeyBoard() {
		// Waits 998 ms before asking the input method to show the keyboard for et1; the request
		// runs on the Timer's own thread, not the UI thread.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et1
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et1, 0);

			}
		};
		timer.schedule(task, 998);
	}

	@Override
	public void onClick(View v) {
		// Refreshes the flag so the hashing choice below matches what SendMessage may have stored
		// earlier.
		iswxlogin = isWXLoginSP.getString("iswx", "0");
		switch (v.getId()) {
		case R.id.alert_yzm_tv:
			if(canGetCode) {
				String phone = et1.getText().toString();
				// Only the length is checked, e.g. "1380013800" (10 digits) is rejected with a
				// toast and no countdown starts.
				if(phone.length()==11) {
					// 100000 ms total with 1000 ms ticks gives a 100-second lockout of the code
					// button.
					myCount = new MyCount(100000, 1000);
					myCount.start();
					canGetCode = false;
					getYanzhengma(phone);
				}else{
					Toast.makeText(AlertMyInfoActivity.this, "请填写正确的手机号", 100).show();
				}
			}
			break;
		case R.id.alert_bt:// 手机号，密码，昵称修改
			switch (type) {
			case 1:
				// 修改手机号
				String phone = et1.getText().toString().trim();
				if (changeType == 1) {
					// yzm is filled only when the code request returned error "0"; the typed code
					// in et2 is not compared locally but sent as "code" by SendMessage.
					if (yzm == null || yzm.equals("")) {
						Toast.makeText(AlertMyInfoActivity.this, "请输入验证码！", 200)
								.show();
					}else if(et2.getText().toString().trim().equals("")){
						Toast.makeText(AlertMyInfoActivity.this, "请输入验证码！", 100)
						.show();
					} else {
						if (!et3.getText().toString().trim().equals("")) {
							
							String pwd = "";
							
							 // When iswx is "1" the stored password is a hash, so the typed
							 // password is hashed with the same suffix before comparing.
							 if(iswxlogin.equals("1")){
								  pwd=MD5Utils.md5(et3.getText().toString().trim()+"@4!@#$%@");
							  }else{
								  pwd =et3.getText().toString().trim();
							  }
							
							if (pwd.equals(password)) {
								SendMessage(act,key,phone);
							} else {
								Toast.makeText(AlertMyInfoActivity.this, "密码不正确！",
										200).show();
							}
						} else {
							Toast.makeText(AlertMyInfoActivity.this, "密码不能为空！",
									200).show();
						}

					}

				} else {
					if (yzm == null || yzm.equals("")) {
					} else if(et2.getText().toString().trim().equals("")){
						Toast.makeText(AlertMyInfoActivity.this, "请输入验证码！", 200)
						.show();
					} else {
						SendMessage(act,key,phone);
					}

				}

				break;
			case 2:

				//判断，修改密码还是第一次设置密码
				if(changeType == 1){
					//判断是否按照本地旧密码  修改
					String new_pwd = et2.getText().toString().trim();
					
					if (!et1.getText().toString().trim().equals("")) {
						String pwd = "";
						 if(iswxlogin.equals("1")){
							  pwd=MD5Utils.md5(et1.getText().toString().trim()+"@4!@#$%@");
						  }else{
							  pwd =et1.getText().toString().trim();
						  }
						
						// 先判断旧密码，再看两次输入新密码
						if (pwd.equals(password)) {
							//判断密码是否符合规范
							if(new_pwd.length()>=6 && new_pwd.length()<17) {
								if(new_pwd.equals(et3.getText().toString().trim())) {
									SendMessage(act, key, new_pwd);
								} else {
									Toast.makeText(AlertMyInfoActivity.this, "两次输入的密码不一致！", 200).show();
								}
							}else {
								Toast.makeText(AlertMyInfoActivity.this, "请输入6~16位字符的密码！", 200).show();
							}
						}else {
							Toast.makeText(AlertMyInfoActivity.this, "旧密码不正确！", 200).show();
						}
					} else {
						Toast.makeText(AlertMyInfoActivity.this, "旧密码不能为空！", 200)
								.show();
					}
				}else if(changeType == 2) {
					//第一次设置密码，不需要老密码
					String new_pwd = et1.getText().toString().trim();
					String ensure_pwd = et2.getText().toString().trim();
					
					//判断密码是否符合规范
					if(new_pwd.length()>=6 && new_pwd.length()<17) {
						// 再看两次输入新密码是否一致
						if(ensure_pwd.equals(new_pwd)) {
							Log.d("ddd", "设置新密码  ");
							SendMessage(act, key, new_pwd);
						} else {
							Toast.makeText(AlertMyInfoActivity.this, "两次输入的密码不一致！", 200).show();
						}
					}else {
						Toast.makeText(AlertMyInfoActivity.this, "请输入6~16位字符的密码！", 200).show();
					}
					
				}
				
				break;
			case 3:
				// 昵称修改
				String nicheng = et1.getText().toString().trim();
				
				if (!nicheng.equals("")) {
					// Submission waits for the availability check; the password comparison and the
					// save happen later in handler case 1.
					HttpClient(nicheng);
				} else {
					Toast.makeText(AlertMyInfoActivity.this, "昵称不能为空！", 200)
							.show();
				}
				break;
			}

			break;

		case R.id.title_lift_btn:
			finish();
			break;
		case R.id.title_right_btn:
			switch (type) {
			// 笔名
			case 4:
				// Modify mode needs both a pen name in et1 and the password typed in et_penname;
				// fill-in mode only needs the pen name.
				if (changeType == 1) {
					if (!et1.getText().toString().trim().equals("")) {
						if (!et_penname.getText().toString().trim().equals("")) {
							String pwd = "";

							 if(iswxlogin.equals("1")){
								  pwd=MD5Utils.md5(et_penname.getText().toString().trim()+"@4!@#$%@");
							  }else{
								  pwd =et_penname.getText().toString().trim();
							  }
							if (pwd.equals(password)) {
								SendMessage(act, key, et1.getText().toString()
										.trim());
							} else {
								Toast.makeText(AlertMyInfoActivity.this,
										"密码不正确！", 200).show();
							}

						} else {
							Toast.makeText(AlertMyInfoActivity.this, "密码不能为空！",
									200).show();
						}
					} else {
						Toast.makeText(AlertMyInfoActivity.this, "笔名不能为空！",
								200).show();
					}

				} else {
					if (!et1.getText().toString().trim().equals("")) {
						SendMessage(act, key, et1.getText().toString().trim());
					} else {
						Toast.makeText(AlertMyInfoActivity.this, "笔名不能为空！",
								200).show();
					}

				}
				break;
			// 性别信息
			case 5:
				// Null only when no radio button was ever checked, i.e. neither preset nor user
				// choice.
				if (selectedSex == null) { // 还没有选性别
					Toast.makeText(AlertMyInfoActivity.this, "请选择性别！", 200).show();
				} else if (changeType == 1) {
					String pwd = "";
					 if(iswxlogin.equals("1")){
						  pwd=MD5Utils.md5(et4.getText().toString().trim()+"@4!@#$%@");
					  }else{
						  pwd =et4.getText().toString().trim();
					  }
					if (pwd.equals(password)) {
						String value = "";
						// Any selection other than "男" is sent as "F".
						if (selectedSex.equals("男")) {
							value = "M";
						} else {
							value = "F";
						}
						SendMessage(act, key, value);
					} else {
						Toast.makeText(AlertMyInfoActivity.this, "密码不正确！",
								200).show();
					}
				} else if (changeType == 2) {
					String value = "";
					if (selectedSex.equals("男")) {
						value = "M";
					} else {
						value = "F";
					}
					SendMessage(act, key, value);
				}
				break;
			// 邮箱验证
			case 6:
				String email = et1.getText().toString().trim();

				// An empty email is ignored with no toast; a non-empty one must pass
				// PatternUtil.isEmail before the availability check.
				if (!email.equals("")) {
					// 判断是否是邮箱格式
					if (PatternUtil.isEmail(email)) {
						HttpClientemail(email);
					} else {
						Toast.makeText(AlertMyInfoActivity.this, "请输入正确的邮箱格式！",
								200).show();
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * 设置密码的接口
	 * @param new_pwd
	 */
	private void HttpSetPwd(final String new_pwd) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", xk_login_user_id);
		params.addBodyParameter("password", new_pwd);
		Log.d("ddd", " 设置密码---o-----");
		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.SET_PASSWORD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("ddd", " 设置密码---onFailure-----" + msg.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("ddd", " 设置密码---onSuccess-----" + responseInfo.result);

						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String password = jsonObject.getString("password");

							if (password.equals("1")) {
								
								iswxlogin = isWXLoginSP.getString("iswx", "0");
								if(iswxlogin.equals("1")){
									  isWXLoginSP.edit().putString("iswx", "0");
									  Log.d("ddd", "修改密码的  iswxlogin的值为0");
								  }								
								Intent intent = new Intent();
								intent.putExtra("type", type);
								intent.putExtra("value", new_pwd);
								setResult(20, intent);
								finish();

							} else if (password.equals("-1")) {
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 昵称http请求
	 */
	private void httpClientNiCheng() {
		// Posts the id and the trimmed nickname from et1; the response field "username" equal to
		// "1" means saved, and the activity then returns result 20 with that nickname.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", xk_login_user_id);
		params.addBodyParameter("username", et1.getText().toString().trim());

		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);
		http.send(HttpRequest.HttpMethod.POST, Connector.FIX_USER_NAME, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("C3", "HttpException：" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("C3", "验证码：" + responseInfo.result);

						if (responseInfo.result != null) {
							try {
								JSONObject json2 = new JSONObject(responseInfo.result);
								String state = json2.getString("username");

								if (state.equals("1")) {
									Toast.makeText(getApplicationContext(),
											"发送成功", Toast.LENGTH_SHORT).show();

									Intent intent = new Intent();
									intent.putExtra("type", type);
									intent.putExtra("value", et1.getText()
											.toString().trim());
									setResult(20, intent);
									finish();
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.error, Toast.LENGTH_SHORT)
											.show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * 向服务器提交修改的用户信息
	 */
	private void SendMessage(String act, String key, String value) {
		// App.client is shared, so this timeout of 20000 ms also applies to its later requests
		// elsewhere.
		App.client.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("act", act);
		// key/value carry the new field value, e.g. key "gender" with value "M".
		params.put(key, value);
		// Only a phone change sends the SMS code typed in et2 for the server to verify.
		if (type == 1) {
			params.put("code", et2.getText().toString().trim()); // 新手机号的验证码，由服务器核对
		}
		params.put("xk_login_user_id", xk_login_user_id);

		App.client.post(Connector.FIX_USER_MESSAGE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					// 成功
					@Deprecated
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "发布内容 返回值 =" + content);
						if (content != null) {
							try {
								JSONObject json = new JSONObject(content);
								// Success is signalled by "standard" equal to "1"; any other value
								// shows the error toast, and a malformed body is only logged.
								String state = json.getString("standard");

								if (state.equals("1")) {
									Toast.makeText(getApplicationContext(),
											"发送成功", Toast.LENGTH_SHORT).show();

									// 新密码在本地只存摘要（同登录），iswx 为 1 时按摘要核对
									String saved = type == 2 ? MD5Utils.md5(value + "@4!@#$%@") : value;
									if(type == 2){
										// After a password change the flag is stored as "1", so
										// later checks on this screen hash typed passwords first.
										isWXLoginSP.edit().putString("iswx", "1").commit();
										//判断之前保存的绑定微信的状态,已绑定时将修改成功的密码保存到本地
										if(bind_wx == 1) {
											userInfo.edit().putString("password", saved).commit();
											Log.d("ddd", "cun-alert--");
											finish();
											return;
										}
									}
									
									// Result code 20 with "type" and "value" lets the caller
									// update the one field that changed.
									Intent intent = new Intent();
									intent.putExtra("type", type);
									intent.putExtra("value", saved);
									setResult(20, intent);
									finish();

								} else {
									Toast.makeText(getApplicationContext(),
											R.string.error, Toast.LENGTH_SHORT)
											.show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT).show();
						}
					}

					// 失败
					@Deprecated
					@Override
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);

						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 获取验证码,用到参数(手机号)
	 */
	private void getYanzhengma(String phone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);

		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);
		http.send(HttpRequest.HttpMethod.POST, Connector.VERIFICATION_CODE, params,
				new RequestCallBack<String>() {

					// A network failure is only logged, so the code button stays locked until the
					// countdown finishes.
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("C3", "HttpException：" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json2 = new JSONObject(responseInfo.result);
							// "error" "1" means the server refused, and its "mes" text is shown;
							// "0" stores "mes" in yzm, which enables submission.
							String state = json2.getString("error");
							String message = json2.getString("mes");

							if (state.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"" + message, Toast.LENGTH_SHORT).show();

							} else if (state.equals("0")) {
								yzm = message; // 已发送：验证码只在短信里
							}

							Log.d("C3", "验证码：");
						} catch (JSONException e) {
							// On a malformed reply the button is re-enabled at once, even though
							// the countdown started in onClick keeps ticking.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"获取验证码失败，请重新获取！", Toast.LENGTH_SHORT)
									.show();
							tv_yzm.setText("获取验证码");
							canGetCode = true;
						}
					}
				});
	}

	/**
	 * 用于判断用户名是否存在在数据库中（改变昵称之前先要进行判断）
	 */
	private void HttpClient(String name) {
		App.client.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("name", name);

		// GET availability check: a standard value of "1" posts message 1 (name free), any other
		// posts message 2 (taken).
		App.client.get(Connector.NICKNAME, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.d("ddd", "---nicheng------" + response.toString());

						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Standard standard = Jsonanalysis.getStandard(jsonObject);
						if (standard.getStandrad().equals("1")) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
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
	 * 用于判断邮箱是否存在在数据库中（改变邮箱之前先要进行判断）
	 */
	private void HttpClientemail(String email) {
		App.client.setTimeout(20000);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("email", email);

		App.client.get(Connector.EMAIL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							JSONObject json = new JSONObject(content);
							// Here the availability flag is read from the "email" field; "1" means
							// the address can be used.
							String state = json.getString("email");

							if (state.equals("1")) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	 * Created as an activity field, so it is bound to the main thread's looper and its toasts and
	 * finish run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iswxlogin = isWXLoginSP.getString("iswx", "0");
			switch (msg.what) {
			// Message 1 means the name or email is free; the password is then checked against et2,
			// which holds it for both type 3 and type 6 modify mode.
			case 1: // 邮箱或昵称可用，校验密码后提交
				if (type == 6) {
					if(changeType==1) {
						String pwd = "";
						
						if(iswxlogin.equals("1")){
							  pwd=MD5Utils.md5(et2.getText().toString().trim()+"@4!@#$%@");
						  }
						else{
							  pwd =et2.getText().toString().trim();
						  }
						
						if(pwd.equals(password)) {
							SendMessage(act,key,et1.getText().toString().trim());
						}else {
							Toast.makeText(AlertMyInfoActivity.this, "密码不正确！", 200)
							.show();
						}
					}else {
						// Email fill-in mode submits without a password check.
						SendMessage(act,key,et1.getText().toString().trim());
					}
				} else if (type == 3) {
					String pwd = "";
					
					if(iswxlogin.equals("1")){
						  pwd=MD5Utils.md5(et2.getText().toString().trim()+"@4!@#$%@");
					  }
					else{
						  pwd =et2.getText().toString().trim();
					  }
					
					if(pwd.equals(password)) {
						// For a nickname the password is always checked, in both modes, before
						// httpClientNiCheng posts the name.
						httpClientNiCheng();
					}else {
						Toast.makeText(AlertMyInfoActivity.this, "密码不正确！", 200).show();
					}
				}

				break;
			// Message 2 means the server reported the name or email as already taken.
			case 2:
				if (type == 6) {
					Toast.makeText(AlertMyInfoActivity.this, "邮箱已存在，请再修改！", 200)
							.show();
				} else if (type == 3) {
					Toast.makeText(AlertMyInfoActivity.this, "昵称已存在，请再修改！", 200)
							.show();
				}
				break;
				
			case 3:
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("value", et1.getText().toString().trim());
				setResult(20, intent);
				finish();
				
				break;
			}
		}
	};

	/**
	 * Countdown for the code button: it shows remaining seconds and restores the label and
	 * canGetCode when done.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_yzm.setText("获取验证码");
			canGetCode = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds: 99999 ms shows "(99)" and 4500 ms shows "(4)".
			tv_yzm.setText("(" + millisUntilFinished / 1000 + ")");
		}

	}
}
