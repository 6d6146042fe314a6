/*
 * Edits one profile field, chosen by the "type" extra ("1" to "4"). The type sets a display label
 * (state), a server action (act) and a request parameter name (key). onCreate must set state
 * before initView, because initView builds the title and hint from it. initListener uses views
 * that initView found. On confirm, the input is checked for its type, then SendMessage posts act,
 * key, the value and the user id through the shared App.client. If the response's "standard" field
 * is "1", it returns result code 20 with type and value and finishes. Gender (type 2) uses a radio
 * group instead of the text box.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.tool.Connector;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterMessage extends Activity{

	private View include;
	private TextView title_lift_btn;
	private TextView title_right_btn;
	private TextView mTitle;
	/**
	 * Label for the chosen field, used in the title and in the input hint.
	 */
	private String state;
	private EditText my_transpond;
	private LinearLayout xingbie,zhuanfa;
	/**
	 * Label text of the checked gender radio button; it is mapped to M or F on confirm.
	 */
	private String sex;
	String type;
	/**
	 * act and key are the request's action value and the parameter name that carries the new
	 * value.
	 */
	private String act;
	private String key;

	private TextView messgae;
	private TextView tv;
	private String xk_login_user_id;
	
	private LinearLayout face_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transpond);
		// Sent with every update request as xk_login_user_id.
		xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");
		messgae = (TextView) findViewById(R.id.message);
		
		face_layout = (LinearLayout) findViewById(R.id.face_layout);
		face_layout.setVisibility(View.GONE);
		
		type = getIntent().getStringExtra("type");

		// Any type other than "1" to "4" leaves state, act and key null, so the title reads with
		// "null" in it.
		if (type.equals("1")) {
			state = "笔名";
			act="penname_fix";
			key="penname";
			messgae.setVisibility(View.VISIBLE);
			messgae.setText("请输入1-20个字符");
		} else if (type.equals("2")) {
			state = "性别";
			// Gender is sent with the same act as the pen name, under the key gender.
			act="penname_fix";
			key="gender";
			messgae.setVisibility(View.GONE);
		} else if (type.equals("3")) {
			state = "邮箱";
			act="email_fix";
			key="email";
			messgae.setVisibility(View.GONE);
		} else if (type.equals("4")) {
			state = "电话";
			act="mobile_fix";
			key="mobile";
			messgae.setVisibility(View.GONE);
		}
		
		initView();
		initListener();
		PopupKeyBoard();
		// Runs after initView, because xingbie, zhuanfa and my_transpond are only assigned there;
		// for gender the text box is hidden and the radio block is shown.
		if(type.equals("2")){
			xingbie.setVisibility(View.VISIBLE);
			zhuanfa.setVisibility(View.GONE);
			my_transpond.setVisibility(View.GONE);
		}
	}

	private void initView() {
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");

		Resources resource = getBaseContext().getResources();
		ColorStateList back1 = resource.getColorStateList(R.color.orange);
		title_right_btn.setTextColor(back1);


		mTitle = (TextView) include.findViewById(R.id.title);

		ColorStateList title = resource
				.getColorStateList(R.color.text_color1);
		mTitle.setText("修改"+state+"信息");
		mTitle.setTextColor(title);

		my_transpond = (EditText) findViewById(R.id.my_transpond);
		my_transpond.setHint("修改"+state+"信息");
		my_transpond.setFocusable(true);
		my_transpond.setFocusableInTouchMode(true);
		my_transpond.requestFocus();
		zhuanfa = (LinearLayout) findViewById(R.id.my_transmit);
		zhuanfa.setVisibility(View.GONE);
		xingbie = (LinearLayout) findViewById(R.id.xingbie);
		// Default that matches the text compared at 249, so confirming gender without touching the
		// radio group sends M.
		sex="男";
		if(type.equals("1")||type.equals("2")){
			
		}
		else if(type.equals("3")){
			my_transpond.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else if(type.equals("4")){
			// The number and phone input classes are OR'ed together for the phone field.
			my_transpond.setInputType(InputType.TYPE_CLASS_NUMBER
					 | InputType.TYPE_CLASS_PHONE);//设置输入框内容为数字和电话号码
		}

	}

	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sendvalue=my_transpond.getText().toString();
				// 性别由单选框选择，不需要输入框内容
				if(type.equals("2")||!my_transpond.getText().toString().equals("")){
					if(type.equals("1")){
						// Pen name length must be 1 to 20 chars: "abc" (3) is sent, a 21-char name
						// only shows a toast.
						if(sendvalue.length()>=1&&sendvalue.length()<=20){//昵称限制
							SendMessage(act, key, sendvalue);
						}
						else{
							Toast.makeText(AlterMessage.this.getApplicationContext(), "请输入1-20个字符", Toast.LENGTH_SHORT).show();
						}
				
					}
					else if(type.equals("2")){//性别
						String gender;
						if(sex.equals("男")){
							gender="M";
						}
						else{
							gender="F";
						}
						SendMessage(act, key, gender);
						
					}
					else if(type.equals("3")){//邮箱限制
						// Only checks that an "@" is present, so "a@b" passes and "ab" is
						// rejected.
						if(sendvalue.indexOf("@")!=-1){
							SendMessage(act, key, sendvalue);
						}
						else{
							Toast.makeText(AlterMessage.this.getApplicationContext(), "邮箱地址不合法", Toast.LENGTH_SHORT).show();
						}
					}
					else if(type.equals("4")){//手机号码限制
						// Both bounds are 11, so only exactly 11 chars pass; for example a
						// 10-digit entry is rejected.
						if(sendvalue.length()>=11&&sendvalue.length()<=11){
							SendMessage(act, key, sendvalue);
						}
						else{
							Toast.makeText(AlterMessage.this.getApplicationContext(), "手机号填写错误", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(AlterMessage.this.getApplicationContext(), "请先输入要修改的内容..", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv = (TextView)findViewById(R.id.tvSex);
		RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroup);
		//添加事件Listener 
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
		// sex takes the checked button's label; only a label equal to the default text maps to M,
		// and any other label maps to F.
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			//获取变更后的选中项的ID
			int radioButtonId = radioGroup.getCheckedRadioButtonId();
			//根据ID获取RadioButton的实例
			RadioButton rb = (RadioButton)AlterMessage.this.findViewById(radioButtonId);
			//更新文本内容，以符合选中项
			sex=rb.getText().toString();
			tv.setText("您的性别是：" + rb.getText());
			}
		});
	}
	private void SendMessage(String act,final String key,final String value){
		  // Sets a 20000 ms timeout on the shared static client, so it also applies to other
		  // requests made through App.client.
		  App.client.setTimeout(20000);
			RequestParams params=new RequestParams();
			params.put("act", act);
			params.put(key, value);
			params.put("xk_login_user_id",xk_login_user_id);
			
			Log.d("tag", "---------id="+xk_login_user_id);
			
			//api调用
			App.client.post(Connector.FIX_USER_MESSAGE, params, new AsyncHttpResponseHandler(){

				@Override 
				public void onStart() {
					Log.d("C2", "onStart");
					super.onStart();
			
				}

				@Override
				@Deprecated
				public void onSuccess(String content) {
					Log.d("C2", "发布内容 返回值 =" + content);	
					if (content != null) {
						
						try {
							JSONObject jsonObject = new JSONObject(content);
							String msg=jsonObject.getString("standard");
							if(msg.equals("1")){
								Toast.makeText(AlterMessage.this.getApplicationContext(),"发送成功",Toast.LENGTH_SHORT).show();
								Intent data = new Intent();
								data.putExtra("type", type);
								data.putExtra("value", value);
								// The caller gets result code 20 with the type and the sent value;
								// for gender the value is "M" or "F", not the label.
								AlterMessage.this.setResult( 20,data);
								
								AlterMessage.this.finish();
								
								
							}
							else{
								Toast.makeText(AlterMessage.this.getApplicationContext(),R.string.error,Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(AlterMessage.this.getApplicationContext(),R.string.error,Toast.LENGTH_SHORT).show();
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
					Log.d("C2", "onFinish");
			
				}

		    });
	}
	private void PopupKeyBoard() {
		// Shows the soft keyboard for my_transpond 998 ms after onCreate; run() runs on the
		// Timer's background thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) my_transpond
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(my_transpond, 0);
			}

		}, 998);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes; returning false for every key lets the default key
		// handling go on as well.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
		} 
		return false;
	}


}
