/*
 * Lets the signed-in user type feedback and post it. The send layout is reused with its face,
 * picture and camera buttons hidden, and the soft keyboard is raised about a second after the
 * screen is created. The right title button posts the text and the xk_login_user_id from the
 * Intent through the shared App.client to Connector.OPINION. A JSON reply whose "standard" is "1"
 * shows a success toast and closes the screen, while any other value shows the error string.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class FeedBack extends Activity {

	private View include;
	private ImageView btn_camera, btn_picture;
	private TextView	 mTitle, title_lift_btn, title_right_btn;
	private EditText my_send;
	private ImageButton btn_face;
	private String xk_login_user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send);
		// Sent unchanged with every post; it comes only from the launching Intent.
		xk_login_user_id=getIntent().getStringExtra("xk_login_user_id");
		initView();
		initListener();
		PopupKeyBoard();
	}

	private void initView() {
		Resources resource = getBaseContext().getResources();
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
    	ColorStateList lift_btn = resource.getColorStateList(R.color.red);
    	title_lift_btn.setText("取消");
    	title_lift_btn.setVisibility(View.VISIBLE);
    	title_lift_btn.setTextColor(lift_btn);
    	
    	title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		ColorStateList right_btn = resource.getColorStateList(R.color.my_orange);
		title_right_btn.setText("发送");
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTextColor(right_btn);
		
		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setText("意见反馈");
		mTitle.setTextColor(title);
		
		my_send=(EditText)findViewById(R.id.my_message);
		my_send.setFocusable(true);
		my_send.setFocusableInTouchMode(true);
		// Focus is placed on the text box so that the keyboard raised by PopupKeyBoard types into
		// it.
		my_send.requestFocus();
		
		btn_face = (ImageButton) findViewById(R.id.btn_face);
		btn_picture=(ImageView)findViewById(R.id.btn_picture);
		btn_camera=(ImageView)findViewById(R.id.btn_camera);
		// Feedback is text only, so the attachment and face buttons of the shared layout are
		// hidden.
		btn_face.setVisibility(View.GONE);
		btn_picture.setVisibility(View.GONE);
		btn_camera.setVisibility(View.GONE);
		
	}

	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_right_btn.setOnClickListener(new View.OnClickListener() {//处理发布事件
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty box is refused; whitespace such as "  " is still sent.
				if (!my_send.getText().toString().equals("")) {
					sendMessage(my_send.getText().toString());
				} else {
					Toast.makeText(getApplicationContext(),"请先输入要发布的内容..", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	private void sendMessage(final String content) {
		// The timeout is set on the shared App.client, so it also holds for other requests made
		// through that client.
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("xk_login_user_id", xk_login_user_id);
		App.client.post(Connector.OPINION, params,new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.d("C2", "onStart");
				super.onStart();
			}

			@SuppressWarnings("deprecation")
			public void onSuccess(String content) {
				Log.d("C2", "发布内容 返回值 =" + content);
				// A null or empty body counts as a failure and shows the error string.
				if (content==null||content.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.error,Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject jsonObject=new JSONObject(content);
						// A reply without "standard", or one that is not JSON, throws
						// JSONException. That is only printed, so no toast appears and the screen
						// stays open.
						String standard=jsonObject.getString("standard");
						if (standard.equals("1")) {
							Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), R.string.error,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(java.lang.Throwable error) {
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
	
	
	// 弹出软键盘
	private void PopupKeyBoard() {
		// The Timer runs its task on its own background thread after 998 ms, which gives the view
		// time to attach before showSoftInput is asked to open the keyboard.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) my_send.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(my_send, 0);
			}
		}, 998);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	// The exit animation is set just before finish so that it applies to this close; like
        	// Details, the method returns false for every key.
        	overridePendingTransition(R.anim.right_begin_exit, R.anim.right_end_exit);
        	finish();
        } 
        return false;
	}
}
