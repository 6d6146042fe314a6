/*
 * Runs a compose-and-post screen where the user types up to 140 characters, inserts emoji from a
 * paged grid, and attaches up to three images from the camera, the gallery or a multi-select list.
 * An attached image is shrunk, rotated when its EXIF orientation calls for it, shown in the first
 * free preview slot and uploaded at once through send. send shows progress in that slot's loading
 * label and stores the returned URL in ImagePath_one, ImagePath_two or ImagePath_three. The title
 * bar's send action posts the text with the comma-joined URLs of the visible slots through
 * sendMessage, and only while no loading label is visible. The state flag is shared by the text
 * watcher, the send button and sendMessage's callbacks to allow or block posting. After a
 * successful post the screen broadcasts layout_state, clears the shared MyAdapter.mSelectedImage
 * list and closes.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrodex.face.ChatEmoji;
import com.elrodex.face.FaceAdapter;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.face.FaceRelativeLayout;
import com.elrodex.face.ViewPagerAdapter;
import com.elrodex.tool.Connector;
import com.elrodex.util.BMapUtil;
import com.elrodex.util.MD5Utils;
import com.elrodex.view.ImageUtils;
import com.elrodex.view.XhConstants;
import com.zhy.imgageloder.util.MyAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener itself, so each emoji GridView built in Init_viewPager can pass
 * its clicks straight to onItemClick.
 */
public class Send extends Activity implements OnItemClickListener {

	private TextView mTitle;
	private TextView title_lift_btn, title_right_btn;
	private EditText my_send;
	private TextView text_num;

	/** 表情ImageButton */
	private ImageButton btn_face;
	// View 表情ViewPage容器
	private View view;
	private ViewPager vp_face;// 表情pageview内容
	private LinearLayout layout_point;// 表情页的小圆点
	private InputMethodManager imm;// 软键盘管理类
	private ArrayList<View> pageViews; // 显示的表情页
	private List<List<ChatEmoji>> emojis; // 存放的是总共表情
	private List<FaceAdapter> faceAdapters; // 表情适配器
	private ArrayList<ImageView> pointViews;// 表情页的小圆点图片

	/** 标题栏布局 */
	private View include;

	/** 设置监听 */
	private FaceRelativeLayout.OnCorpusSelectedListener mListener;

	/** 当前选中项 */
	private int current = 0;

	/**
	 * Per-slot toggles for the delete labels. true means the next tap on that preview shows its
	 * delete label, and false means the next tap hides it. The delete handlers do not reset these
	 * flags.
	 */
	boolean Img_state_one = true;
	boolean Img_state_two = true;
	boolean Img_state_three = true;

	/**
	 * The three preview slots. A slot counts as holding an image exactly when its view is VISIBLE:
	 * the result handlers fill the first GONE slot, and the send handler collects URLs only from
	 * VISIBLE ones.
	 */
	private ImageView one_img, two_img, three_img;
	private ImageView btn_picture, btn_camera;

	/**
	 * Tap targets that remove the image in the matching slot; three_delele belongs to the third
	 * slot.
	 */
	private TextView one_delete, two_delete, three_delele;

	/** 照相 */
	private Uri photoUri;

	/**
	 * Per-slot upload status labels. While any of them is VISIBLE, because an upload is running or
	 * has failed, the send handler does nothing, so a post cannot go out without that slot's URL.
	 */
	private TextView one_loading, two_loading, three_loading;

	private BitmapUtils bitmapUtils;

	/**
	 * Holds the URL from the most recent successful upload of any slot; each success also copies
	 * it into the field for its own slot.
	 */
	private String ImagePath;
	/**
	 * URL of the latest successful upload for each slot. The send handler joins only the ones
	 * whose preview is VISIBLE, so a stale value in a hidden slot is ignored.
	 */
	private String ImagePath_one, ImagePath_two, ImagePath_three;

	// 加载网络图片用到的
	ImageLoader imageLoader;
	DisplayImageOptions options;

	/** 用于发送请求需要的参数 */
	private String xk_login_user_id;

	/** 用于发布完成，然后通知刷新 */
	private String layout_state;

	/** 发布按钮，防止相应快速点击事件 */
	private boolean state;

	/**
	 * Order matters here. initView must bind the views before initListener attaches handlers to
	 * them, and Init_viewPager must build pageViews before Init_Point sizes the dot row and
	 * Init_Data hands the pages to the pager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send);

		imageLoader = ImageLoader.getInstance();
		// ImageLoader.init runs with a default configuration each time this screen is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.avatar_)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.avatar_)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(0))// 设置用户加载图片task(这里是圆角图片显示)
				.build();

		ImagePath = "";
		photoUri = null;
		// Read from the starting Intent and sent as a request parameter with every post in
		// sendMessage.
		xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");

		/** 用于发布完成，判断是刷新谁 */
		layout_state = getIntent().getStringExtra("layout_state");

		// state starts true although the text is empty, because the text watcher only runs on a
		// change. The send handler's own trimmed-length check covers that case and shows a toast.
		state = true;

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();// 初始化页面
		Init_viewPager();// 初始化表情选择
		Init_Point();// 初始化小圆点
		Init_Data();// 初始化数据
		initListener();
	}

	/**
	 * Binds the title bar and compose views, sets the title texts and colors, prepares the xUtils
	 * BitmapUtils used to show local preview files, and sizes the three previews as squares.
	 */
	private void initView() {
		Resources resource = getBaseContext().getResources();
		include = findViewById(R.id.main);

		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		ColorStateList lift_btn = resource.getColorStateList(R.color.red);
		title_lift_btn.setText("取消");
		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setTextColor(lift_btn);

		title_right_btn = (TextView) include
				.findViewById(R.id.title_right_btn);
		ColorStateList right_btn = resource.getColorStateList(R.color.text_color2);
		title_right_btn.setText("发送");
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTextColor(right_btn);

		mTitle = (TextView) include.findViewById(R.id.title);
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setText("发布");
		mTitle.setTextColor(title);

		my_send = (EditText) findViewById(R.id.my_message);
		my_send.setFocusable(true);
		my_send.setFocusableInTouchMode(true);
		// The text field takes focus immediately, so the cursor is ready without a tap.
		my_send.requestFocus();// 让EditText获取焦点，也即光标。
		text_num = (TextView) findViewById(R.id.text_num);
		btn_face = (ImageButton) findViewById(R.id.btn_face);
		view = findViewById(R.id.ll_facechoose);
		one_img = (ImageView) findViewById(R.id.one_img);
		two_img = (ImageView) findViewById(R.id.two_img);
		three_img = (ImageView) findViewById(R.id.three_img);
		btn_picture = (ImageView) findViewById(R.id.btn_picture);
		btn_camera = (ImageView) findViewById(R.id.btn_camera);
		one_delete = (TextView) findViewById(R.id.one_delete);
		two_delete = (TextView) findViewById(R.id.two_delete);
		three_delele = (TextView) findViewById(R.id.three_delete);
		one_loading = (TextView) findViewById(R.id.one_loading);
		two_loading = (TextView) findViewById(R.id.two_loading);
		three_loading = (TextView) findViewById(R.id.three_loading);

		// 实例化图片加载工具
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// 配置默认加载中图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.avatar_);
		// 配置默认加载错误时显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar_);
		// 配置默认显示图片的格式
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		WindowManager wm = this.getWindowManager();

		// Worked example: on a display 1080 pixels wide, width is 1060, so each preview becomes
		// 1060 / 3 = 353 pixels square by integer division.
		int width = wm.getDefaultDisplay().getWidth() - 20;

		ViewGroup.LayoutParams para = one_img.getLayoutParams();
		para.width = width / 3;
		para.height = para.width;
		// The same LayoutParams object is set on all three previews, so a later change to its size
		// applies to each of them.
		one_img.setLayoutParams(para);
		two_img.setLayoutParams(para);
		three_img.setLayoutParams(para);

	}

	/**
	 * Installs the handlers for the text field, the title buttons, the emoji toggle, the preview
	 * and delete labels, the gallery button and the camera button. It reads fields bound in
	 * initView, so it has to run after initView.
	 */
	private void initListener() {

		// 触摸内容
		my_send.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The touch forces the soft keyboard up. Only when the keyboard actually opens is
				// the emoji panel hidden, so the panel closes as the keyboard appears.
				boolean shown = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if (shown) {
					if (view.getVisibility() == View.VISIBLE) {// 当软键盘弹起时，隐藏表情选择
						view.setVisibility(View.GONE);
					}
				}
				// Returning false lets the EditText handle the touch as well, so focus and cursor
				// placement still work.
				return false;
			}
		});

		my_send.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 显示已输入字数，并根据字数是否合法设置发送按钮和字数的颜色
				text_num.setText(s.length() + "/140");
				Resources resources = getBaseContext()
						.getResources();
				ColorStateList textNumColor = resources
						.getColorStateList(R.color.red);
				text_num.setTextColor(textNumColor);
				// Empty text, or text over 140 characters, clears state and sets the send action
				// to text_color2 with a red counter. Otherwise state is set, the action turns
				// my_orange and the counter turns gary. Example: 141 characters shows "141/140" in
				// red, and a tap on send does nothing.
				if (s.length() <= 0.5 || s.length() > 140) {// 当没有输入内容或者超过140字时
					state = false;
					Resources resource = getBaseContext()
							.getResources();
					ColorStateList right_btn = resource
							.getColorStateList(R.color.text_color2);
					title_right_btn.setTextColor(right_btn);
					ColorStateList text_num_btn = resource
							.getColorStateList(R.color.red);
					text_num.setTextColor(text_num_btn);
				} else {
					Resources resource = getBaseContext()
							.getResources();
					ColorStateList right_btn = resource
							.getColorStateList(R.color.my_orange);
					title_right_btn.setTextColor(right_btn);
					ColorStateList text_num_btn = resource
							.getColorStateList(R.color.gary);
					text_num.setTextColor(text_num_btn);
					state = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 取消按钮点击事件
		title_lift_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后，关闭输入法
				imm.hideSoftInputFromWindow(my_send.getWindowToken(), 0);
				// MyAdapter.mSelectedImage is a static list shared with the multi-select screen.
				// Clearing it here means a later PHOTORESOULT result does not see this visit's
				// picks.
				if (MyAdapter.mSelectedImage.size() > 0) {// 当有照片被选中时，进行清空
					MyAdapter.mSelectedImage.clear();
				}
				finish();

			}
		});

		// 发送按钮事件
		title_right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当内容不为空时才发布
				if (state) {
					if (my_send.getText().toString().trim().length() != 0) {

						String sendPath = null;
						if (one_loading.getVisibility() != View.VISIBLE
								&& two_loading.getVisibility() != View.VISIBLE
								&& three_loading.getVisibility() != View.VISIBLE) {
							// URLs are gathered in slot order from VISIBLE previews and joined
							// with commas. Example: slots one and three showing gives "url1,url3",
							// and with no images sendPath stays null.
							if (one_img.getVisibility() == View.VISIBLE) {
								sendPath = ImagePath_one;
							}
							if (two_img.getVisibility() == View.VISIBLE) {
								sendPath = sendPath == null ? ImagePath_two : sendPath + "," + ImagePath_two;
							}
							if (three_img.getVisibility() == View.VISIBLE) {
								sendPath = sendPath == null ? ImagePath_three : sendPath + "," + ImagePath_three;
							}
							// bid and rid are always sent as "0". state is cleared right away so
							// that a second tap before the request's onStart cannot start another
							// post.
							sendMessage("0", "0", my_send.getText().toString(),
									sendPath, my_send);
							state = false;
						}
					} else {
						Toast.makeText(getApplicationContext(), "发送失败！请输入合法字符.", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		// 表情点击事件处理
		btn_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the emoji panel; opening it also hides the keyboard so the two do not
				// stack.
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(my_send.getWindowToken(), 0);
				}
			}
		});

		// 预览图片--显示删除按钮
		one_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a preview toggles its delete label through Img_state_one; the other two
				// slots repeat this with their own flags.
				if (Img_state_one) {
					Img_state_one = false;
					one_delete.setVisibility(View.VISIBLE);
				} else {
					Img_state_one = true;
					one_delete.setVisibility(View.GONE);
				}
			}
		});

		two_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Img_state_two) {
					Img_state_two = false;
					two_delete.setVisibility(View.VISIBLE);
				} else {
					Img_state_two = true;
					two_delete.setVisibility(View.GONE);
				}
			}
		});

		three_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Img_state_three) {
					Img_state_three = false;
					three_delele.setVisibility(View.VISIBLE);
				} else {
					Img_state_three = true;
					three_delele.setVisibility(View.GONE);
				}
			}
		});

		// 当点击删除按钮时，隐藏后重置图片来源
		// 删除第一张
		one_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the preview is what drops the image from the post, because the send
				// handler reads only VISIBLE slots. ImagePath_one keeps its old URL until another
				// slot-one upload succeeds. Hiding one_loading also clears a failed upload's block
				// on the send handler.
				one_img.setBackgroundResource(0);
				one_img.setVisibility(View.GONE);
				one_delete.setVisibility(View.GONE);
				one_loading.setVisibility(View.GONE);
			}
		});
		// 删除第二张
		two_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				two_img.setBackgroundResource(0);
				two_img.setVisibility(View.GONE);
				two_delete.setVisibility(View.GONE);
				two_loading.setVisibility(View.GONE);
			}
		});
		// 删除第三张
		three_delele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				three_img.setBackgroundResource(0);
				three_img.setVisibility(View.GONE);
				three_delele.setVisibility(View.GONE);
				three_loading.setVisibility(View.GONE);
			}
		});

		// 图片点击事件--从相册中选择图片
		btn_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery pick with request code 2; onActivityResult reads the file path from the
				// MediaStore DATA column of the returned URI.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				startActivityForResult(intent, 2);
			}
		});

		// 照相按钮事件处理，打开系统相机，并且获取照片存储路径
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 利用系统自带的相机应用:拍照
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// An empty MediaStore row is inserted first so the camera writes the full photo to
				// that URI. photoUri is kept in a field because onActivityResult queries it to
				// find the file path.
				photoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);

			}
		});
	}

	/**
	 * Acts only on RESULT_OK, and handles three sources: the camera (CAMERA_WITH_DATA), the
	 * gallery (2) and the multi-select screen (PHOTORESOULT). Camera and gallery images go to the
	 * first GONE slot, checked in the order one, two, three. When all three are VISIBLE, the new
	 * image replaces the one in slot three.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				// 拍照请求码
				case CAMERA_WITH_DATA :
					// 分别有三个位置，若第一个位子是空的，优先选择第一个位置显示
					if (one_img.getVisibility() == View.GONE) {
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(photoUri,
								null, null, null,
								null);
						if (cursor != null && cursor.moveToFirst()) {
							// Column index 1 of the row for photoUri is used as the image file
							// path. A null cursor or an empty row leaves every slot unchanged.
							String getFilePath = cursor.getString(1);
							cursor.close();
						
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
									
									// getThumbUploadPath writes a shrunken JPEG and returns its
									// path. The rotated bitmap is then saved as another file and
									// the unrotated thumbnail is deleted, so the upright copy is
									// what gets shown and uploaded.
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = rotaingImageView(degree,
											bitmap);
									
									// The rotated file's name comes from MD5Utils.md5 applied to
									// the thumbnail path.
									String path = MD5Utils
											.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
								
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									Log.d("C5", "getFilePath if = " + getFilePath);
					
									one_img.setVisibility(View.VISIBLE);
									
									bitmapUtils.display(one_img, getFilePath);
									send(getFilePath, 1);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"内存溢出异常", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								// With no rotation needed, the shrunken copy is shown and uploaded
								// directly.
								try {
									Log.d("C5", "readPictureDegree(getFilePath) = "
											+ readPictureDegree(getFilePath));
									int degree = readPictureDegree(getFilePath);
									
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Log.d("C5", "getFilePath else = "
											+ getFilePath);
								
									one_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(one_img, getFilePath);
									send(getFilePath, 1);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT).show();
								}

							}
						}
					} else if (two_img.getVisibility() == View.GONE) {
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(photoUri,
								null, null, null,
								null);
						if (cursor != null && cursor.moveToFirst()) {
							String getFilePath = cursor.getString(1);
							cursor.close();
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
									
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = rotaingImageView(degree,
											bitmap);
									
									String path = MD5Utils
											.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
									
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									Log.d("C5", "getFilePath if = " + getFilePath);
									two_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(two_img, getFilePath);
									send(getFilePath, 2);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"OutOfMemoryError", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									Log.d("C5", "readPictureDegree(getFilePath) = "
											+ readPictureDegree(getFilePath));
									int degree = readPictureDegree(getFilePath);
							
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Log.d("C5", "getFilePath else = "
											+ getFilePath);
							
									two_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(two_img, getFilePath);
									send(getFilePath, 2);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else if (three_img.getVisibility() == View.GONE) {
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(photoUri,
								null, null, null,
								null);
						if (cursor != null && cursor.moveToFirst()) {
							String getFilePath = cursor.getString(1);
							cursor.close();
							
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
							
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = rotaingImageView(degree,
											bitmap);
								
									String path = MD5Utils
											.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
								
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									Log.d("C5", "getFilePath if = " + getFilePath);
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"OutOfMemoryError", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									Log.d("C5", "readPictureDegree(getFilePath) = "
											+ readPictureDegree(getFilePath));
									int degree = readPictureDegree(getFilePath);
									
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Log.d("C5", "getFilePath else = "
											+ getFilePath);
									
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					} else {
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(photoUri,
								null, null, null,
								null);
						if (cursor != null && cursor.moveToFirst()) {
							String getFilePath = cursor.getString(1);
							cursor.close();
			
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
									
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = rotaingImageView(degree,
											bitmap);
									
									String path = MD5Utils
											.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"OutOfMemoryError", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									Log.d("C5", "readPictureDegree(getFilePath) = "
											+ readPictureDegree(getFilePath));
									int degree = readPictureDegree(getFilePath);
									
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Log.d("C5", "getFilePath else = "
											+ getFilePath);
							
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					}
					break;

				// Gallery results use the picked URI's MediaStore DATA column as the file path,
				// then run the same rotate, shrink and upload steps into the first GONE slot.
				case 2 :
					// 当从相册中获取照片的时候
					if (one_img.getVisibility() == View.GONE) {
						// In the slot-one case the whole query sits inside an extra
						// OutOfMemoryError catch; the other slots depend on the inner catches
						// alone.
						try {
							Uri uri = data.getData();
							ContentResolver cr = getContentResolver();
							Cursor cursor = cr.query(uri, null,
									null, null, null);
							if (cursor.moveToFirst()) {
								String getFilePath = cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
								Log.d("ddd", "getFilePath=" + getFilePath);
								// 角度不为0时，先旋转图片再保存
								if (readPictureDegree(getFilePath) != 0) {
									try {
										int degree = readPictureDegree(getFilePath);
										getFilePath = getThumbUploadPath(
												getFilePath, App.PIC_WIDTH);
										Bitmap bitmap = BitmapFactory
												.decodeFile(getFilePath);
										Bitmap new_bitmap = this.rotaingImageView(
												degree, bitmap);
										String path = MD5Utils
												.md5(getFilePath);
										String newFilePath = BMapUtil.saveImg(
												new_bitmap, path);
										// 删除未旋转的缩略图
										delFilePhoto(getFilePath);
										getFilePath = newFilePath;
										Log.d("ddd", "getFilePath if = "
												+ getFilePath);
										one_img.setVisibility(View.VISIBLE);
										bitmapUtils.display(one_img,
												getFilePath);
										send(getFilePath, 1);
									} catch (OutOfMemoryError e) {
										Toast.makeText(getApplicationContext(),
												"OutOfMemoryError", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Toast.makeText(getApplicationContext(),
												"Exception", Toast.LENGTH_SHORT).show();
									}
								} else {
									try {
										int degree = readPictureDegree(getFilePath);
										getFilePath = getThumbUploadPath(
												getFilePath, App.PIC_WIDTH);
										one_img.setVisibility(View.VISIBLE);
										bitmapUtils.display(one_img,
												getFilePath);
										send(getFilePath, 1);
									} catch (Exception e) {
										Toast.makeText(getApplicationContext(),
												"Exception " + e, Toast.LENGTH_SHORT).show();
									}

								}
							}
						} catch (OutOfMemoryError e) {
							Toast.makeText(getApplicationContext(),
									"OutOfMemoryError", Toast.LENGTH_SHORT).show();
						}

					} else if (two_img.getVisibility() == View.GONE) {
						Uri uri = data.getData();
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(uri, null,
								null, null, null);
						if (cursor.moveToFirst()) {
							String getFilePath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = this.rotaingImageView(
											degree, bitmap);
									String path = MD5Utils.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									two_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(two_img, getFilePath);
									send(getFilePath, 2);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"OutOfMemoryError", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									int degree = readPictureDegree(getFilePath);
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Log.d("C5", "getFilePath else = "
											+ getFilePath);
									two_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(two_img, getFilePath);
									send(getFilePath, 2);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT).show();
								}

							}

						}
					} else if (three_img.getVisibility() == View.GONE) {
						Uri uri = data.getData();
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(uri, null,
								null, null, null);
						if (cursor.moveToFirst()) {
							String getFilePath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = this.rotaingImageView(
											degree, bitmap);
									String path = MD5Utils.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"OutOfMemoryError", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									int degree = readPictureDegree(getFilePath);
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT).show();
								}

							}

						}
					} else {
						// All slots are full, so as with the camera the picked image replaces slot
						// three.
						Uri uri = data.getData();
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(uri, null,
								null, null, null);
						if (cursor.moveToFirst()) {
							String getFilePath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							// 角度不为0时，先旋转图片再保存
							if (readPictureDegree(getFilePath) != 0) {
								try {
									int degree = readPictureDegree(getFilePath);
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									Bitmap bitmap = BitmapFactory
											.decodeFile(getFilePath);
									Bitmap new_bitmap = this.rotaingImageView(
											degree, bitmap);
									String path = MD5Utils.md5(getFilePath);
									String newFilePath = BMapUtil.saveImg(new_bitmap,
											path);
									// 删除未旋转的缩略图
									delFilePhoto(getFilePath);
									getFilePath = newFilePath;
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (OutOfMemoryError e) {
									Toast.makeText(getApplicationContext(),
											"OutOfMemoryError", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception", Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									int degree = readPictureDegree(getFilePath);
									getFilePath = getThumbUploadPath(
											getFilePath, App.PIC_WIDTH);
									three_img.setVisibility(View.VISIBLE);
									bitmapUtils.display(three_img, getFilePath);
									send(getFilePath, 3);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Exception " + e, Toast.LENGTH_SHORT).show();
								}

							}

						}
					}
					break;

				// 多选图退出回来的数据
				case PHOTORESOULT :
					// Multi-select results are read from the static MyAdapter.mSelectedImage list,
					// not from data. One to three entries fill slots one to three in list order,
					// whatever those slots held before, and a count of zero or more than three
					// does nothing. The list is not cleared here; the cancel handler or a
					// successful post clears it.
					int picCount = MyAdapter.mSelectedImage.size();
					if (picCount == 1) {
						HandleImageBeforeSend(
								MyAdapter.mSelectedImage.get(0), one_img, 1);
					} else if (picCount == 2) {
						HandleImageBeforeSend(
								MyAdapter.mSelectedImage.get(0), one_img, 1);
						// The first image is handled at once, the second 1000 ms later and the
						// third 2000 ms later. All of them run through Handler posts on the main
						// thread, so the shrink steps do not run back to back in this callback.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								HandleImageBeforeSend(
										MyAdapter.mSelectedImage.get(1),
										two_img, 2);
							}
						}, 1000 * 1);
					} else if (picCount == 3) {
						HandleImageBeforeSend(
								MyAdapter.mSelectedImage.get(0), one_img, 1);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								HandleImageBeforeSend(
										MyAdapter.mSelectedImage.get(1),
										two_img, 2);
							}
						}, 1000 * 1);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								HandleImageBeforeSend(
										MyAdapter.mSelectedImage.get(2),
										three_img, 3);
							}
						}, 1000 * 2);
					}

					break;
			}
		}

	}

	/**
	 * <li>函数名称:HandleImageBeforeSend
	 * <li>功能说明:处理图片后显示并上传
	 * <li>参数说明:@param url 图片路径
	 * <li>参数说明:@param imageView 显示图片的控件
	 * <li>参数说明:@param slot 图片位置
	 * <li>返回类型:void
	 */
	private void HandleImageBeforeSend(String url, ImageView imageView, int slot) {
		// Same shrink, rotate and upload steps as for camera and gallery images. slot is the slot
		// number 1 to 3, which chooses the preview and loading label.
		String getFilePath = url;
		Log.d("ddd", "1个图片--------getFilePath=" + getFilePath);
		// 角度不为0时，先旋转图片再保存
		if (readPictureDegree(getFilePath) != 0) {
			try {
				int degree = readPictureDegree(getFilePath);
				getFilePath = getThumbUploadPath(getFilePath, App.PIC_WIDTH);
				Bitmap bitmap = BitmapFactory.decodeFile(getFilePath);
				Bitmap new_bitmap = this.rotaingImageView(degree, bitmap);
				String path = MD5Utils.md5(getFilePath);
				String newFilePath = BMapUtil.saveImg(new_bitmap, path);
				// 删除未旋转的缩略图
				delFilePhoto(getFilePath);
				getFilePath = newFilePath;
				Log.d("ddd", "getFilePath if = " + getFilePath);
				imageView.setVisibility(View.VISIBLE);
				bitmapUtils.display(imageView, getFilePath);
				// slot must be 1, 2 or 3. Any other value still uploads the file, but no loading
				// label or URL field is updated.
				send(getFilePath, slot);
			} catch (OutOfMemoryError e) {
				Toast.makeText(getApplicationContext(), "OutOfMemoryError", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				int degree = readPictureDegree(getFilePath);
				getFilePath = getThumbUploadPath(getFilePath, App.PIC_WIDTH);
				Log.d("C5", "getFilePath else = " + getFilePath);
				imageView.setVisibility(View.VISIBLE);
				bitmapUtils.display(imageView, getFilePath);
				send(getFilePath, slot);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Exception " + e, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param url
	 * @param slot
	 */
	private void send(String url, final int slot) {
		// Uploads one local file as the multipart field myFile to Connector.IMAGE_UPLOAD with a
		// 20-second timeout, using a new HttpUtils for each call. slot chooses which loading label
		// and URL field the callbacks touch.
		File file = new File(url);
		RequestParams params = new RequestParams();
		params.addBodyParameter("myFile", file);
		HttpUtils httpUtils = new HttpUtils();
		// 设置请求超时时间，单位毫秒
		httpUtils.configTimeout(20 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, Connector.IMAGE_UPLOAD,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						Log.d("C4", "上传头像 HttpException :" + message);
						// On failure the loading label stays VISIBLE and shows the failure text.
						// This keeps the send handler blocked until the user deletes that image.
						if (slot == 1) {
							Toast.makeText(getApplicationContext(), "上传失败!",
									Toast.LENGTH_SHORT).show();
							one_loading.setText("上传失败!");
						} else if (slot == 2) {
							Toast.makeText(getApplicationContext(), "上传失败!",
									Toast.LENGTH_SHORT).show();
							two_loading.setText("上传失败!");
						} else if (slot == 3) {
							Toast.makeText(getApplicationContext(), "上传失败!",
									Toast.LENGTH_SHORT).show();
							three_loading.setText("上传失败!");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jsPath = new JSONObject(response.result);
							// The response has to be JSON with a url string; it is stored in
							// ImagePath and in the field for this slot.
							ImagePath = jsPath.getString("url");
							if (slot == 1) {
								ImagePath_one = ImagePath;
								one_loading.setVisibility(View.GONE);
							} else if (slot == 2) {
								ImagePath_two = ImagePath;
								two_loading.setVisibility(View.GONE);
							} else if (slot == 3) {
								ImagePath_three = ImagePath;
								three_loading.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error also hides the label, which lifts the send block for
							// this slot, but its URL field is not updated.
							if (slot == 1) {
								one_loading.setVisibility(View.GONE);
							} else if (slot == 2) {
								two_loading.setVisibility(View.GONE);
							} else if (slot == 3) {
								three_loading.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// The label is shown before any progress arrives. A VISIBLE label is what
						// blocks posting while the upload runs.
						if (slot == 1) {
							one_loading.setVisibility(View.VISIBLE);
						} else if (slot == 2) {
							two_loading.setVisibility(View.VISIBLE);
						} else if (slot == 3) {
							three_loading.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if (isUploading) {
							// Worked example: 51,200 of 204,800 bytes gives 25.0, which the "#.00"
							// pattern formats as "25.00%". Below 1 the pattern drops the leading
							// zero, so 0.5 becomes ".50%", and a "0" is added in front to show
							// "0.50%".
							double temp = (double) current / total * 100;
							DecimalFormat format = new DecimalFormat("#.00");
							String value = String.valueOf(format.format(temp));
							String percent = value + "%";
							if (".".equals(percent.substring(0, 1))) {
								percent = "0" + percent;
							}

							if (slot == 1) {
								one_loading.setText(percent);
							} else if (slot == 2) {
								two_loading.setText(percent);
							} else if (slot == 3) {
								three_loading.setText(percent);
							}
						}
					}

				});
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(String bid, String rid, String content,
			String url, final EditText my_send) {
		// Posts the text and the joined image URLs with loopj's AsyncHttpClient and a 20-second
		// timeout. Success needs a JSON body whose standard field is "1"; any other value, or a
		// null body, shows R.string.error. A JSONException is only printed, with no toast.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(20 * 1000);
		// 绑定参数
		com.loopj.android.http.RequestParams entiry = new com.loopj.android.http.RequestParams();
		entiry.put("xk_login_user_id", xk_login_user_id);
		entiry.put("bid", bid);
		entiry.put("rid", rid);
		entiry.put("url", url);
		entiry.put("comcontent", content);
		httpClient.post(Connector.SEND_MESSAGE, entiry,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
						// onStart clears state, and onFinish sets it back to true after either
						// success or failure, so after a failed post the user can tap send again.
						state = false;
					}

					@Deprecated
					@Override
					public void onSuccess(String content) {
						Log.d("C2", "发布内容 返回值 =" + content);
						if (content != null) { // 返回值不为空
							try {

								JSONObject object = new JSONObject(content);
								String standard = object.getString("standard");
								if (standard.equals("1")) {
									// The broadcast with layout_state tells the other screen which
									// list to refresh, and the page reports success and closes.
									Intent intent = new Intent();
									intent.setAction("com.elrodex.elrodex.Send"); // 消息的标签
									intent.putExtra("layout_state", layout_state);
									sendBroadcast(intent);
									// 关闭输入法
									InputMethodManager imm = (InputMethodManager) getApplicationContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(my_send.getWindowToken(), 0);

									// finish() only schedules closing the screen, so the lines
									// after it still run: the send action's color is reset and the
									// shared selection list is cleared.
									Toast.makeText(Send.this, "发送成功", 100).show();
									// 关闭页面
									finish();

									Resources resource = getBaseContext()
											.getResources();
									ColorStateList right_btn = resource
											.getColorStateList(R.color.text_color2);
									title_right_btn.setTextColor(right_btn);

									if (MyAdapter.mSelectedImage.size() > 0) {// 当有照片被选中时，进行清空
										MyAdapter.mSelectedImage.clear();
									}
								} else {
									Toast.makeText(
											getApplicationContext(),
											R.string.error,
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else { // 返回值为空
							Toast.makeText(getApplicationContext(),
									R.string.error, Toast.LENGTH_SHORT).show();
						}
					}

					@Deprecated
					@Override
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
						Toast.makeText(getApplicationContext(),
								R.string.error, Toast.LENGTH_SHORT).show();
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
						state = true;
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * <li>函数名称:Init_viewPager
	 * <li>功能说明:初始化表情选择界面的相关参数
	 * <li>参数说明:
	 * <li>返回类型:void
	 */
	private void Init_viewPager() {
		// 这里的emojis 集合中装的是表情列表
		emojis = FaceConversionUtil.getInstace().emojiLists;
		// pageViews holds a blank page, then one GridView per emoji list, then another blank page,
		// so pager position p shows emoji list p - 1. Example: 3 emoji lists give 5 pages at
		// positions 0 to 4, with the lists at 1, 2 and 3.
		pageViews = new ArrayList<View>();
		// 左右各加一个内容为空的页面，目的是实现表情列表滑动到边界后隐藏表情选择界面
		View nullView1 = new View(this);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		// 中间添加表情页
		faceAdapters = new ArrayList<FaceAdapter>();
		
		Log.d("tag", "emojis.size()=" + emojis.size());
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			// Each grid sends its clicks to this activity's onItemClick, which uses current to
			// find the adapter of the visible page.
			view.setOnItemClickListener(this);
			// Seven columns per grid; the number of cells comes from that page's emoji list.
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 5, 5, 5);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 左右各加一个内容为空的页面，目的是实现表情列表滑动到边界后隐藏表情选择界面
		View nullView2 = new View(this);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * <li>函数名称:Init_Point
	 * <li>功能说明:初始化表情页的小圆点
	 * <li>参数说明:
	 * <li>返回类型:void
	 */
	private void Init_Point() {
		// Receives one dot per page, each 8 by 8 pixels with 10-pixel margins on the left and
		// right.
		layout_point = (LinearLayout) findViewById(R.id.iv_image);

		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		// One dot is made for every page, blanks included, so dot indexes match pager positions.
		// The dots for the two blank pages are GONE, and dot 1 starts highlighted because
		// Init_Data opens the pager at position 1.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * <li>函数名称:Init_Data
	 * <li>功能说明:填充ViewPager的数据适配器
	 * <li>参数说明:
	 * <li>返回类型:void
	 */
	private void Init_Data() {
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));

		// Opening at position 1 skips the leading blank page, and current = 0 is the matching
		// index into faceAdapters.
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// While a blank edge page is selected, current is briefly -1 or one past the last
				// adapter. Selecting a real page again through the setCurrentItem calls below sets
				// it back to a valid index.
				current = position - 1;
				// 描绘分页点
				draw_Point(position);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(position - 1);// 倒数第二屏
						pointViews.get(position - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}
		});
	}

	/**
	 * <li>函数名称:draw_Point
	 * <li>功能说明:绘制小圆点
	 * <li>参数说明:@param index
	 * <li>返回类型:void
	 */
	public void draw_Point(int index) {
		// The loop starts at 1, so dot 0 (the hidden first blank) is never changed here. The dot
		// at index gets d2 and every other dot gets d1.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * <li>函数名称:onItemClick
	 * <li>功能说明:表情列表的点击事件处理
	 * <li>参数说明:@param parent
	 * <li>参数说明:@param view
	 * <li>参数说明:@param position
	 * <li>参数说明:@param id
	 * <li>返回类型:void
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// current maps the visible page to its adapter, so position indexes that page's own emoji
		// list.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(
				position);
		// The delete entry removes text before the cursor. tail is everything from the character
		// before the cursor to the end of the text, so it equals "]" only when the cursor sits
		// right after a "]" that ends the text. In that case the span from the last "[" in the
		// text up to the cursor is removed. Example: "hi[smile]" with the cursor at 9 removes
		// positions 2 to 9 and leaves "hi". Otherwise one character before the cursor is removed.
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = my_send.getSelectionStart();
			String text = my_send.getText().toString();
			// With the cursor at 0 there is nothing before it, so the delete entry removes
			// nothing.
			if (selection > 0) {
				String tail = text.substring(selection - 1);
				if ("]".equals(tail)) {
					int start = text.lastIndexOf("[");
					int end = selection;
					my_send.getText().delete(start, end);
					return;
				}
				my_send.getText().delete(selection - 1, selection);
			}
		}
		// Entries with empty character text insert nothing. mListener is called only when it has
		// been set.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addFace(this, emoji.getId(), emoji.getCharacter());
			int index = my_send.getSelectionStart();// 获取光标所在位置
			Editable edit = my_send.getEditableText();// 获取EditText的文字
			// A cursor that is negative or at or past the end of the text appends the emoji span;
			// otherwise the span is inserted at the cursor.
			if (index < 0 || index >= edit.length()) {
				edit.append(spannableString);
			} else {
				edit.insert(index, spannableString);// 光标所在位置插入文字
			}
		}
	}

	/**
	 * <li>函数名称:saveBitmap
	 * <li>功能说明:先判断后创建目录，之后在进行压缩，最后将压缩图存储
	 * <li>参数说明:@param filePath
	 * <li>返回类型:String
	 */
	private String saveBitmap(String filePath) {
		// 创建缓存目录
		ImageUtils.createDir(getApplicationContext());
		// Creates the cache directory, writes a copy resized by ImageUtils for a 480 by 800 target
		// into XhConstants.PhotoPath under the original file name, and returns that path. It
		// returns null when ImageUtils.saveBitmap reports failure. Two source files with the same
		// name map to the same target path.
		File file = new File(filePath);
		// 设置显示图片大小
		int[] wh = {480, 800};
		// 瘦身后的图片，一方面统一尺寸，另一方面就是放心显示了
		Bitmap bitmap = ImageUtils.createNewBitmapAndCompressByFile(filePath,
				wh);
		String newFilePath = XhConstants.PhotoPath + file.getName();
		if (ImageUtils.saveBitmap(newFilePath, bitmap)) {
			Log.d("image", "");
		} else {
			Log.d("image", "");
			newFilePath = null;
		}
		return newFilePath;
	}

	/**
	 * <li>函数名称:readPictureDegree
	 * <li>功能说明:读取图片属性：旋转的角度
	 * <li>参数说明:@param path
	 * <li>参数说明:@return
	 * <li>返回类型:int
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to an angle: ROTATE_90, ROTATE_180 and ROTATE_270 give 90,
		// 180 and 270. A missing tag reads as ORIENTATION_NORMAL. That value, the mirrored values,
		// and an IOException while opening the file all give 0, which makes callers skip rotation.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			Log.d("C4", "orientation = " + orientation);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90 : // 90 6

					degree = 90;

					break;

				case ExifInterface.ORIENTATION_ROTATE_180 : // 180 3

					degree = 180;

					break;

				case ExifInterface.ORIENTATION_ROTATE_270 : // 270 8

					degree = 270;

					break;

				default :

					break;

			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.d("C90", "IOException--IOException--IOException--IOException");
		}
		return degree;
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {

		// Returns the input unchanged for 0 degrees or a null bitmap. Otherwise it builds a
		// rotated copy, and when that copy is a different object the input is recycled, so callers
		// must not use their old reference afterward.
		if (degrees != 0 && degrees != 0 && bitmap != null) {

			Matrix m = new Matrix();

			m.setRotate(degrees, (float) bitmap.getWidth(),

			(float) bitmap.getHeight());

			try {

				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,

				bitmap.getWidth(), bitmap.getHeight(), m, true);

				if (bitmap != rotated) {

					bitmap.recycle();

					bitmap = rotated;

				}

			} catch (OutOfMemoryError ex) {

				Log.d("C90",

				"// Android123建议大家如何出现了内存不足异常，最好return 原始的bitmap对象。.");

			}

		}

		return bitmap;

	}

	// 对图片进行旋转

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {

		// 旋转图片 动作

		Matrix matrix = new Matrix();

		// Unlike rotate, this leaves the input bitmap alive, and it throws when bitmap is null or
		// memory runs out. Its callers in onActivityResult and HandleImageBeforeSend catch both
		// cases. With angle 90, a 600 by 800 input gives an 800 by 600 result.
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);

		// 创建新的图片

		return Bitmap.createBitmap(bitmap, 0, 0,

		bitmap.getWidth(), bitmap.getHeight(),

		matrix, true);

	}

	private void delFilePhoto(String path) {
		// Deletes path only when it names an existing regular file; directories and missing paths
		// are left alone, and the result of the delete is only printed.
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				System.out.println("fileDel--->is-->" + file.delete());
			}
		}
	}

	/**
	 * <li>函数名称:getThumbUploadPath
	 * <li>功能说明:通过将大图压缩，来得到小图存储的路径
	 * <li>参数说明:@param oldPath
	 * <li>参数说明:@param bitmapMaxWidth
	 * <li>参数说明:@return
	 * <li>参数说明:@throws Exception
	 * <li>返回类型:String
	 */
	private String getThumbUploadPath(String oldPath, int bitmapMaxWidth)
			throws Exception {
		// Decodes twice. The first pass, with inJustDecodeBounds, reads only the size; the second
		// decodes at a reduced sample size. createScaledBitmap then forces the width to exactly
		// bitmapMaxWidth with the aspect ratio kept, so an image narrower than that is scaled up.
		// Any failure propagates to the caller, whose catch shows a toast.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		BitmapFactory.decodeFile(oldPath, options);

		int h = options.outHeight;

		int w = options.outWidth;

		// 重新设置width和height;
		int width = bitmapMaxWidth;
		// Worked example with bitmapMaxWidth 600: a 3000 by 4000 photo gives height 600 * 4000 /
		// 3000 = 800 and inSampleSize round(3000 / 600) = 5. The decoder may round that down to a
		// power of two, and the result is then scaled to exactly 600 by 800.
		int height = width * h / w;
		options.inSampleSize = calculateInSampleSize(options,
				bitmapMaxWidth, height);
		options.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(oldPath, options);
		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		bitmap = compressImage(bitmap);
		// uniqueName changes only once per second, so calls within the same second pass the same
		// string to MD5Utils.md5.
		String uniqueName = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String path = MD5Utils.md5(uniqueName);
		return BMapUtil.saveImg(bitmap, path);
	}

	/**
	 * <li>函数名称:calculateInSampleSize
	 * <li>功能说明:计算比例大小
	 * <li>参数说明:@param options
	 * <li>参数说明:@param reqWidth
	 * <li>参数说明:@param reqHeight
	 * <li>参数说明:@return
	 * <li>返回类型:int
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Uses the ratio of the shorter side. For wide images it divides height by reqHeight; for
		// tall or square ones it divides width by reqWidth, rounding to the nearest integer.
		// Example: 4000 by 3000 with reqWidth 600 and reqHeight 450 gives round(3000 / 450) =
		// round(6.67) = 7. An image within both limits keeps 1.
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * <li>函数名称:compressImage
	 * <li>功能说明:质量压缩
	 * <li>参数说明:@param image
	 * <li>参数说明:@return
	 * <li>返回类型:Bitmap
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass encodes at quality 80. While the output is over 100 KB counted in whole
		// kilobytes (103,424 bytes or more), the buffer is cleared and the image is encoded again
		// at 90, then 80, 70 and so on. The returned Bitmap is decoded from the final JPEG bytes,
		// so it carries that quality loss into the file the caller saves.
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 100) {
			// 重置baos即清空baos
			baos.reset();
			quality -= 10;
			// 这里压缩quality%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * Request code 3, handled in onActivityResult for multi-select results; it is public, so other
	 * classes can refer to it.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Request code for the camera intent started by btn_camera and matched in onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
}
