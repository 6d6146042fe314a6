package com.elrodex.elrodex;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.elrodex.Bookstore;
import com.example.elrodex.Library;
import com.example.elrodex.R;

/**
 * 主界面: the tab host. Each tab is a child activity of this group, kept by the
 * LocalActivityManager under the ids "1".."5" (书架 Bookstore, 排行 Library, 搜索 SeekActivity,
 * 视点 ShiDianActivity, 我的 Mine). The current tab's window fills the content frame.
 */
public class MainActivity extends ActivityGroup {

	public static LocalActivityManager manager;
	private static final Class<?>[] TAB_CLASSES = { Bookstore.class, Library.class,
			SeekActivity.class, ShiDianActivity.class, Mine.class };
	private FrameLayout main_tabs_content;
	private TextView[] tabs;
	private TextView main_tab_dot;
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		manager = getLocalActivityManager();
		main_tabs_content = (FrameLayout) findViewById(R.id.main_tabs_content);
		main_tab_dot = (TextView) findViewById(R.id.main_tab_dot);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_1),
				(TextView) findViewById(R.id.main_tab_2),
				(TextView) findViewById(R.id.main_tab_3),
				(TextView) findViewById(R.id.main_tab_4),
				(TextView) findViewById(R.id.main_tab_5) };
		for (int i = 0; i < tabs.length; i++) {
			final String tabId = String.valueOf(i + 1);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(tabId);
				}
			});
		}
		// 未读消息红点
		broadcastReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.elrodex.Mine");
		registerReceiver(broadcastReceiver, intentFilter);
		setCurrentTab("1");
	}

	/**
	 * Shows tab "1".."5". The tab's activity is created the first time and reused afterwards
	 * (LocalActivityManager keeps it while the intent stays the same apart from extras).
	 */
	public void setCurrentTab(String tabId) {
		int index = Integer.parseInt(tabId) - 1;
		Intent intent = new Intent(this, TAB_CLASSES[index]);
		if (TAB_CLASSES[index] == Mine.class) {
			SharedPreferences userInfo = getSharedPreferences("user_info", 0);
			intent.putExtra("type", 0);
			intent.putExtra("id", userInfo.getString("user_id", ""));
			intent.putExtra("user_name", userInfo.getString("user_name", ""));
			intent.putExtra("vip", userInfo.getString("vip", ""));
			intent.putExtra("avatar", userInfo.getString("avatar", ""));
		}
		View view = manager.startActivity(tabId, intent).getDecorView();
		main_tabs_content.removeAllViews();
		main_tabs_content.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? 0xFFEF6C00 : 0xFF666666);
			tabs[i].setBackgroundColor(i == index ? 0xFFFFFFFF : 0xFFF5F5F5);
		}
	}

	// The tab screens return false from onKeyDown, so Back reaches the host and leaves the app.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			if ("show".equals(state)) {
				main_tab_dot.setVisibility(View.VISIBLE);
			} else if ("gone".equals(state)) {
				main_tab_dot.setVisibility(View.GONE);
			}
		}
	}
}
