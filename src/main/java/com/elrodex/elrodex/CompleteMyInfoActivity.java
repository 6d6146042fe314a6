/*
 * Shows the complete-profile layout and prepares image loading. initViews clears the shared
 * ImageLoader's memory and disc caches, initializes it with default settings, builds display
 * options and looks up only the title view.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.elrodex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**完善个人资料页*/
public class CompleteMyInfoActivity extends Activity {
	private TextView mTitle;
	private ImageView mAvatarIv;
	private EditText et_UserName, et_penname, et_pwd, et_confirm, et_email,
			et_mobile;
	private ImageView iv_man, iv_woman, bt_sure;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	private TextView title_lift_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_myinfo);
		initViews();
	}

	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Only an empty URI gets a placeholder, and these options turn on no caching. Corners are
		// rounded with radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.xk_usertouxing) // resource
																	// or
																	// drawable
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build();
		mTitle = (TextView) findViewById(R.id.title);
	}

	

}
