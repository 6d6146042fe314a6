/*
 * Collects a new account's nickname, email, gender and optional avatar, then registers and signs
 * the user in. Nickname and email are checked against the server when their fields lose focus,
 * which shows or hides hint1 and hint2. Submitting sends a first POST with mobile, password and
 * email. Its success triggers a multipart POST of all fields plus the saved avatar file, and an
 * error of "0" from that starts a login with the phone and pass from the launching intent. Login
 * stores the profile in the "user_info" preferences, broadcasts a login action and opens
 * MainActivity.
 */
package com.example.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.LoginModel;
import com.elrodex.model.Standard;
import com.elrodex.tool.Connector;
import com.elrodex.util.MD5Utils;
import com.elrodex.util.PatternUtil;
import com.elrodex.elrodex.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面接口
 */
public class UserMessage extends Activity {
	private ImageView xk_head_picture;
	private ImageView man;
	private ImageView girl;
	private ImageView landing;
	/**
	 * Gender code sent at registration; it starts as "F", and taps on man and girl switch it
	 * between "M" and "F" along with their check images.
	 */
	private String sex = "F";
	private EditText register_nicheng;
	private EditText register_email;
	private TextView title;
	private TextView hint1;
	private TextView hint2;
	/**
	 * phone and pass come from the launching intent and are reused both for the first registration
	 * step and for the automatic login after registration.
	 */
	private String phone;
	private String pass;
	private String register_register;

	/**
	 * MIME filter for the gallery picker, also used as the data type of the crop intent.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * 请求Gallery程序
	 */
	public static final int PHOTOHRAPH = 1; // 拍照
	/**
	 * Request code for the gallery pick; its result Uri is forwarded to the crop step.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code for the crop activity, whose result carries the cropped bitmap in the "data"
	 * extra; its value 3 differs from CAMERA_WITH_DATA, so camera and crop results land in
	 * different switch cases.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Request code for the camera capture; the returned thumbnail is stored and then cropped.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	// -----------------相机头像开始-----------------------------//
	private PopupWindow window;// 拍照头像面板
	private TextView more_popup_camera;
	private TextView more_popup_photo;
	private TextView more_popup_cancel;
	private View popupWindowView;
	/**
	 * Account id from the launching intent; only send puts it into a request.
	 */
	private String xk_login_user_id;
	/**
	 * Path of the saved cropped avatar; it stays the initial empty literal until a crop succeeds,
	 * and the full registration request adds a file part only once it has been replaced.
	 */
	private String avatarString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		Intent intent1 = getIntent();
		xk_login_user_id = intent1.getStringExtra("user_id");
		phone = intent1.getStringExtra("phone");
		pass = intent1.getStringExtra("pass");
		register_register = intent1.getStringExtra("register");
		
		// initView must run before the listeners below are attached, since it assigns every view
		// field they use, including the popup's three buttons.
		initView();
		title.setText("填写个人信息");
		hint1.setVisibility(View.GONE);
		hint2.setVisibility(View.GONE);
		register_nicheng.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		// The nickname check fires when the field loses focus and only for non-empty text; the
		// server reply decides whether hint1 shows.
		register_nicheng.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String nicheng = register_nicheng.getText().toString();
					if(!nicheng.equals(""))
					{
						HttpClient(nicheng);
					}
				}
			}
		});
		register_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String email = register_email.getText().toString();
				
					// Empty email is ignored here, a malformed one only gets a toast, and only a
					// well-formed address is sent to the server check.
					if(!email.equals(""))
					{
						if(PatternUtil.isEmail(email))
						{
							HttpClientemail(email);
						}else{
							Toast.makeText(UserMessage.this, "请输入正确的邮箱格式！", 200).show();
						}
						
					}
				}
			}
		});
	
		xk_head_picture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
			// Anchors the avatar source popup just below the tapped picture.
			window.showAsDropDown(v);
			
			}
		});

		man.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				man.setImageDrawable(getResources().getDrawable(R.drawable.select_yes));
				girl.setImageDrawable(getResources().getDrawable(R.drawable.select_no));
				sex = "M";
			}
		});
		girl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				man.setImageDrawable(getResources().getDrawable(R.drawable.select_no));
				girl.setImageDrawable(getResources().getDrawable(R.drawable.select_yes));
				sex = "F";
			}
		});
		landing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = register_nicheng.getText().toString();
				String email = register_email.getText().toString();

				// Clears both availability hints before submitting, so a warning from an earlier
				// check no longer shows once registration starts.
				hint1.setVisibility(View.GONE);
				hint2.setVisibility(View.GONE);

				// Only emptiness blocks submission; a shown hint1 or hint2 does not stop the
				// request.
				if (!name.equals("") && !email.equals("") ) {					
					HttpClientRegister(phone, register_register, pass, name, email,sex);

					
				}else{
					Toast.makeText(UserMessage.this, "昵称，邮箱不能为空！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		//----------------------头像获取开始---------------------//
		more_popup_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();		
			}
		});
		//拍照
		more_popup_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launches the camera without an output Uri, so the result carries only a small
				// bitmap in the "data" extra, handled in onActivityResult under CAMERA_WITH_DATA.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, CAMERA_WITH_DATA);
			}
		});
		more_popup_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPicFromContent();
				
				
			}
		});
	}
	/**
	 * 选择图片
	 */
	private void getPicFromContent() {
		// ACTION_GET_CONTENT with an image type lets any picker app return a content Uri; when no
		// such app exists the exception is swallowed and the tap does nothing.
		try {
			Intent intent = new Intent();			
			intent.setType(IMAGE_UNSPECIFIED);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PHOTOZOOM);
		} catch (ActivityNotFoundException e) {
			
		}
	}
	@SuppressLint("InflateParams")
	private void initView() {
		xk_head_picture = (ImageView) this.findViewById(R.id.xk_head_picture);
		man = (ImageView) this.findViewById(R.id.man);
		girl = (ImageView) this.findViewById(R.id.girl);
		register_nicheng = (EditText) this.findViewById(R.id.register_nicheng);
		register_email = (EditText) this.findViewById(R.id.register_email);
		hint1 = (TextView) this.findViewById(R.id.hint1);
		hint2 = (TextView) this.findViewById(R.id.hint2);
		title = (TextView) this.findViewById(R.id.title);
		landing = (ImageView) this.findViewById(R.id.landing);
		// Inflated without a parent because the layout becomes the popup's content view rather
		// than part of this activity's hierarchy.
		popupWindowView = getLayoutInflater().inflate(
				R.layout.uploading_head, null);
		// Full width and wrap-content height; the last argument makes the popup focusable so it
		// receives touch and key input.
		window = new PopupWindow(popupWindowView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setTouchable(true);
		// Outside touches, together with the background drawable set below, let a tap outside the
		// panel dismiss it; on older platform versions a popup needs a non-null background for
		// that.
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.popupAnimation);
		// 设置背景
		window.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		
		// The three option views are looked up in the inflated popup view, not in the activity
		// layout, because they belong to uploading_head.
		more_popup_cancel = (TextView) popupWindowView
				.findViewById(R.id.more_popup_cancel);
		more_popup_photo = (TextView) popupWindowView
				.findViewById(R.id.more_popup_photo);
		more_popup_camera = (TextView) popupWindowView
				.findViewById(R.id.more_popup_camera);
		
	}

	// 验证账号昵称是否存在
	private void HttpClient(final String name) {
		// App.client is shared, so this 20 s timeout also applies to any other request made
		// through it.
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("name", name);
		App.client.get(Connector.NICKNAME, params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println("params-1-->" + response.toString());
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Standard standard = Jsonanalysis
								.getStandard(jsonObject);
						// A standard of "1" is taken as the nickname being free and hides the
						// warning; any other value shows hint1.
						if (standard.getStandrad().equals("1")) {
							hint1.setVisibility(View.GONE);
						} else {
							hint1.setVisibility(View.VISIBLE);
						}

					}

					public void onStart() {
						super.onStart();
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}

  //验证邮箱是否存在
	private void HttpClientemail(String email) {
		// Same flow as the nickname check, but against the email endpoint and driving hint2.
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		params.put("email", email);
		App.client.get(Connector.EMAIL, params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(String response) {
						super.onSuccess(response);
						System.out.println("params-EMAIL-->" + response.toString());
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Standard standard = Jsonanalysis
								.getStandard(jsonObject);
						// "1" hides hint2; any other value shows it.
						if (standard.getStandrad().equals("1")) {
							
							hint2.setVisibility(View.GONE);
						} else {
							
							hint2.setVisibility(View.VISIBLE);
						}

					}

					public void onStart() {
						super.onStart();
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}

	//添加上传头像
	private void HttpClient(String username,String email,String gender,String mobile,String password,String avatarString) throws FileNotFoundException{
		// A fresh client rather than App.client, so the timeouts set here do not affect other
		// requests.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(100000);
		
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("email", email);
		params.put("gender", gender);
		params.put("mobile", mobile);
		params.put("password", password);
		// Per avatarString, the file part is added only after a crop has been saved.
		if(avatarString != ""){
			File myFile = new File(avatarString);			
			params.put("myFile", myFile);
			Log.d("C3", "myFile = " + myFile);
		}
		httpClient.setTimeout(10000);
		httpClient.post(Connector.REGISTER, params, new AsyncHttpResponseHandler(){

			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d("C3", "REGISTER onSuccess "+ content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					String error =jsonObject.getString("error");
					// Error "0" means registration succeeded and starts the login; any other value
					// is shown directly as a toast.
					if(error.equals("0")){
						LoginHttpClient(phone, pass);
					}else{
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}

			// Network failures here are only logged; the user sees no message.
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("C3", "REGISTER onFailure "+ error.getMessage());
			}
			
			
			public void onStart() {
				super.onStart();
			}
			
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}

	@Override
	@SuppressLint({"ShowToast", "SdCardPath"})
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored in every case, so a cancelled crop leaves the
		// previous avatar and the popup as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOHRAPH:// 调用照相机返回图片文件
				break;
			case PHOTOZOOM:// 用户重新选择图片返回数据
				// The gallery Uri goes straight to cropping.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_WITH_DATA:// 照相机程序返回的数据
				
				// The camera thumbnail is inserted into the MediaStore to obtain a content Uri
				// that the crop activity can read.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(),photo,null, null));
				startPhotoZoom(uri);
				break;
			case PHOTORESOULT:// 处理结果
				@SuppressWarnings("deprecation")
				Bitmap croppedPhoto = data.getParcelableExtra("data");
				if (croppedPhoto != null) {
					// The path is taken before saving, and avatarString is set even when
					// saveMyBitmap only logs an IOException; the popup is dismissed only for a
					// non-null crop result.
					String imagePath = avatarFile().getAbsolutePath();
					saveMyBitmap(croppedPhoto);
					xk_head_picture.setImageBitmap(croppedPhoto);
					window.dismiss();
					avatarString = imagePath;
				}
				break;
			}
			
		}
	}
	private void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 150 by 150 pixels; return-data true makes the crop
		// activity return the bitmap in the "data" extra, read under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	//---------------------------------------------------------------
	private File avatarFile() {
		// Every avatar is written to the same name in internal storage, so a new crop overwrites
		// the previous one.
		return new File(getFilesDir(), "xk_ls_image.png");
	}

	@SuppressLint("SdCardPath")
	private void saveMyBitmap(Bitmap mBitmap){
		File f = avatarFile();
		try {
			// createNewFile returns false when the file already exists; FileOutputStream then
			// truncates it, so either way the file holds only the new image.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			Log.d("C6", "在保存图片时出错：" + e.toString());
		}

	}
	/**
	 * 上传头像
	 */
	private void send(String url) throws FileNotFoundException{
		// Uploads a local image with the account id; on success the JSON "standard" field is taken
		// as the image URL and stored as "avatar" in user_info.
		File myFile = new File(url);
		RequestParams params = new RequestParams();
		
		params.put("myFile", myFile);
		params.put("xk_login_user_id", xk_login_user_id);
		App.client.post(Connector.USER_IMG_UPLOAD, params, new AsyncHttpResponseHandler(){

			@SuppressLint("CommitPrefEdits") @Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// A body of exactly "0" is treated as failure before any JSON parsing is
				// attempted.
				if(content.equals("0")){
					Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
				}else{
					try { 
						Log.d("C2", "上传头像 onSuccess");
						JSONObject jsonObject = new JSONObject(content);
						String img_url =jsonObject.getString("standard");
						SharedPreferences sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
						sp.edit().putString("avatar",img_url).commit();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d("C2", "上传头像 JSONException = "+ e);
					}
				}
				

			}

			@Override @Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.d("C2", "上传头像 onFailure");
			}
		
			@Override
			public void onStart() {
				super.onStart();
				Log.d("C2", "上传头像 onStart");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}
	/**
	 * 自动登录
	 */
	@SuppressLint("CommitPrefEdits") 
	private void LoginHttpClient(final String phone,final String pass){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Dedicated client with a 20 s timeout for the login request.
		httpClient.setTimeout(20000);
		
		RequestParams params = new RequestParams();
		params.put("userphone", phone);
		params.put("password", pass);
		httpClient.post(Connector.LOG_IN, params, new AsyncHttpResponseHandler(){

			@SuppressLint("CommitPrefEdits") 
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d("C2", "Mine \ufffd\ufffd\u00bd   = "+content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					String error = jsonObject.getString("error");
					// Error "1" means the credentials were rejected; any other value is treated as
					// success and the body is parsed into a LoginModel.
					if(error.equals("1")){
						Toast.makeText(getApplicationContext(), "账户或者密码不存在，请核对后重新输入", Toast.LENGTH_SHORT).show();
					}else{
						LoginModel lm = Jsonanalysis.getLoginModels(jsonObject);
						String id = lm.getId();
						String vip = lm.getVip();
						String is_writer = lm.getIs_writer();
						String user_name = lm.getUsername();
						String penname = lm.getPenname();
						String gender = lm.getGender();
						String mobile = lm.getMobile();
						String createTime = lm.getCreate_time();
						String email = lm.getEmail();
						String avatar = lm.getAvatar();
						
						//保存并传递广播
						SharedPreferences sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
						// Each field is committed in its own edit; the password is handed to
						// MD5Utils.savePassword instead of being written here.
						sp.edit().putString("phone", phone).commit();
						MD5Utils.savePassword(UserMessage.this, pass);
						sp.edit().putString("user_name",user_name).commit();
						sp.edit().putString("penname",penname).commit();
						sp.edit().putString("vip",vip).commit();
						sp.edit().putString("user_id",id).commit();
						sp.edit().putString("gender",gender).commit();
						sp.edit().putString("createTime",createTime).commit();
						sp.edit().putString("email",email).commit();
						sp.edit().putString("avatar",avatar).commit();
						sp.edit().putString("mobile",mobile).commit();
						sp.edit().putString("is_writer",is_writer).commit();
						// The broadcast is sent only after every commit above, so a receiver
						// reading user_info sees the new profile.
						Intent intent = new Intent();
						intent.setAction("com.elrodex.elrodex.Login");
						sendBroadcast(intent);
						
						// Opens MainActivity and closes this screen, then toggles the soft
						// keyboard with HIDE_NOT_ALWAYS.
						Intent intent1 = new Intent(UserMessage.this, MainActivity.class);
						UserMessage.this.startActivity(intent1);
						UserMessage.this.finish();
						InputMethodManager imm = (InputMethodManager) UserMessage.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// 隐藏软键盘
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}

			@Override @Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// Login network failures show the raw throwable text in a toast.
				Toast.makeText(getApplicationContext(), "Throwable error = "+error, Toast.LENGTH_SHORT).show();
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
	 * 注册第一步接口
	 */
	@SuppressLint("CommitPrefEdits") 
	private void HttpClientRegister(String phone,String register ,String pass,String name,String email,final String sex ){
		// Only mobile, password and email go into this first request; nickname, gender and avatar
		// are sent by the second request started from onSuccess.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("mobile", phone);
		
		params.addBodyParameter("password", pass);
		
		params.addBodyParameter("email", email);
		Log.d("C3", "mobile = "+ phone);
		Log.d("C3", "email = "+ email);
		
		// Copied into finals so the anonymous callback can read them.
		final String name_final = name;
		final String email_final = email;
		final String phone_final = phone;
		final String pass_final = pass;
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20000);
		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.REGISTER_FRIST, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException exception, String message) {
				// A failed first step is only logged, so the second stage and the login never
				// start.
				Log.d("C3", "HttpException：" + message);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				// Any HTTP success starts the second stage; the response body is only logged, not
				// parsed.
				Log.d("C3", "注册第一步返回值：" + responseinfo.result);
				
				try {
					// avatarString is read when this callback runs, so a crop finished before then
					// is included in the upload.
					HttpClient(name_final, email_final,sex,phone_final,pass_final,avatarString);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.d("C3", "注册第一步返回值 FileNotFoundException " + e);
				}}
			
		});
	}
}
