/*
 * Shows the image at the URL passed as the "avater" extra full screen, and closes on any tap. A
 * "flag" boolean in the "changeAvatar" preferences controls caching: when it is true, BitmapUtils
 * drops its memory and disk copies for that URL before displaying, so the image is fetched fresh.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowHisImageActivity extends Activity {
	private ImageView iv;
	private BitmapUtils bitmapUtils;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	String avater="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_his_image);
		iv = (ImageView) findViewById(R.id.iv);
		avater=getIntent().getStringExtra("avater");
		//清除Bitmaputils得缓存
		SharedPreferences sp=getSharedPreferences("changeAvatar", Context.MODE_PRIVATE);
		boolean flag=sp.getBoolean("flag",false);
		bitmapUtils=new BitmapUtils(getApplicationContext());
		if (flag) {
			bitmapUtils.clearCache(avater);
			bitmapUtils.clearDiskCache(avater);
			bitmapUtils.flushCache();
			// Clearing the flag means later openings reuse the cache until the flag is set again;
			// commit writes it synchronously.
			sp.edit().putBoolean("flag", false).commit();
		}
		bitmapUtils.display(iv, avater);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	} 
}
