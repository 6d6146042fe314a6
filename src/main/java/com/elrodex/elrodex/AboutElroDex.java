/*
 * Shows the about screen: it loads the about layout, sets up the shared title bar so that only its
 * left back button shows, sets a fixed title and shows this app's installed version name. onCreate
 * calls initView before initListener, because the listener is attached to title_lift_btn, which
 * initView looks up. If reading the package info throws, the exception is printed and the version
 * text stays as the layout defines it.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.elrodex.R;

public class AboutElroDex extends Activity{

	private View include;
	private TextView title_lift_btn;
	private TextView title_right_btn;
	private TextView mTitle;
	private TextView version_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		initView();
		initListener();
	}

	private void initView() {

		Resources resource = getBaseContext().getResources();
		// The title bar views are looked up inside the included R.id.main view, while
		// version_number is looked up from the whole activity.
		include = findViewById(R.id.main);
		title_lift_btn = (TextView) include.findViewById(R.id.title_lift_btn);
		title_lift_btn.setBackgroundResource(R.drawable.returna);
		title_lift_btn.setVisibility(View.VISIBLE);

		title_right_btn = (TextView) include.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);

		mTitle = (TextView) include.findViewById(R.id.title);

		ColorStateList title = resource
				.getColorStateList(R.color.text_color1);
		mTitle.setText("关于醒客");
		mTitle.setTextColor(title);

		version_number = (TextView) findViewById(R.id.version_number);
		// getVersionName declares Exception, so this try is needed for the call to compile.
		try {
			version_number.setText("版本号："+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		title_lift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			finish();

			}
		});

	}
	/**
	 * Asks PackageManager for this app's own package with flags 0 and returns its versionName.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}



}
